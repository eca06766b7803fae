package com.briretra.coffeewithlovephotoframes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone does (the manifest's launcher activity, then each activity it hands
 * on to) and writes a PNG of the screen it lands on to target/start.png. Not part of the test run:
 * the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		Intent intent = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity activity = null;
		// Follows the hand-offs between the app's own activities (not, say, the permission request).
		while (intent != null && intent.getComponent() != null) {
			activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
			System.out.println("Started " + activity.getClass().getSimpleName());
			intent = shadowOf(activity).getNextStartedActivity();
		}
		shadowOf(Looper.getMainLooper()).idle();
		writePng(activity.getWindow().getDecorView(), "target/start.png");
	}

	static void writePng(View view, String path) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + path);
	}
}
