/*
 * Robolectric tests of the start path. SplashScreen must finish and hand on to MainActivity, which
 * asks for storage permission and shows a non-cancelable dialog on refusal. A gallery pick or a
 * camera shot is decoded into ImageHolder.photoBitmap before MainActivity starts
 * Frames_Alubums_Activity. start() replays the hand-off for each test, and pick() plays the
 * gallery by writing a JPEG and returning its file URI as the activity result. The camera test
 * swaps in a shadow that really decodes the file, so the photo's size can be checked.
 */
package com.briretra.coffeewithlovephotoframes;

import static com.briretra.coffeewithlovephotoframes.TestSupport.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Clears FileProvider's cached roots first, so the camera's content URI is built against this
	 * test's storage folder. It then checks that the splash made its interstitial ad, finished,
	 * and named MainActivity in its intent.
	 */
	private MainActivity start() throws Exception {
		TestSupport.forgetFileProviderRoots();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertNotNull(SplashScreen.interstitialAd);
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TestSupport.idle();
		return main;
	}

	@Test
	public void splashHandsOnToButtonsAFifthWideAndAsksForStorage() throws Exception {
		MainActivity main = start();
		// 64 is a fifth of the 320-pixel width that the sample-size example below also works to;
		// the camera button's height is checked against the same 64.
		assertEquals(64, main.findViewById(R.id.gallery_1).getWidth());
		assertEquals(64, main.findViewById(R.id.cam).getHeight());
		// Storage is requested as soon as MainActivity has started.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void refusedPermissionDialogOpensSettingsOrExits() throws Exception {
		MainActivity main = start();
		String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		int[] denied = { PackageManager.PERMISSION_DENIED };
		// Request code 0 with a denial plays the user refusing storage.
		main.onRequestPermissionsResult(0, permissions, denied);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Because the dialog can't be cancelled, the user must choose settings or exit.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		// The positive button opens this app's details page in Settings, named by a package: URI,
		// and the activity stays open.
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + main.getPackageName(), settings.getDataString());
		assertFalse(main.isFinishing());

		// A second refusal shows the dialog again, and this time its negative button finishes the
		// activity.
		main.onRequestPermissionsResult(0, permissions, denied);
		((AlertDialog) ShadowAlertDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertTrue(main.isFinishing());
	}

	/** Picks a JPEG of the given size from the gallery and returns the decoded photo. */
	private Bitmap pick(MainActivity main, int width, int height) throws Exception {
		// Naming the file by its width gives each call its own file in the cache folder.
		File jpeg = writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(),
				width + ".jpg"), width, height, Color.BLUE);
		main.findViewById(R.id.gallery_1).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns the file URI as the picker's result; the activity decodes it and hands on to the
		// frames screen.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		assertEquals(Frames_Alubums_Activity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		return ImageHolder.photoBitmap;
	}

	@Test
	public void galleryPickDecodesWithTheSampleSizeRule() throws Exception {
		MainActivity main = start();
		// 1600/423 and 1200/320 round to 4: sampled to 300x400, then stretched to 320x423.
		Bitmap large = pick(main, 1200, 1600);
		assertEquals(320, large.getWidth());
		assertEquals(423, large.getHeight());
		// 600/423 rounds to 1: decoded whole and not stretched.
		Bitmap small = pick(main, 800, 600);
		assertEquals(800, small.getWidth());
		assertEquals(600, small.getHeight());
	}

	@Test
	public void aPathThatDecodesToNothingFallsBackToTheContentResolver() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.gallery_1).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		// /unreadable.jpg does not exist, so decoding the path gives nothing and the URI goes to
		// the content resolver instead.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("/unreadable.jpg"))));
		// Robolectric's getBitmap answers every URI with a blank 100x100 picture.
		assertEquals(100, ImageHolder.photoBitmap.getWidth());
		// The frames screen still starts with the fallback picture.
		assertNotNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * PlatformGetBitmap replaces Robolectric's blank answer, so the 240-pixel width of the written
	 * photo can be read back.
	 */
	@Test
	@Config(shadows = TestSupport.PlatformGetBitmap.class)
	public void cameraShotIsReadBack() throws Exception {
		MainActivity main = start();
		// Before storage is granted the folder is not made; the camera makes it again.
		assertTrue(ImageHolder.photoFile.getParentFile().delete());
		main.findViewById(R.id.cam).performClick();
		// Clicking the camera button makes the folder again before the capture intent is sent.
		assertTrue(ImageHolder.photoFile.getParentFile().isDirectory());
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output URI is a content URI from the app's FileProvider, which is why start()
		// cleared its cache.
		assertEquals("com.briretra.coffeewithlovephotoframes.fileprovider", output.getAuthority());
		// The test plays the camera: it writes the shot to photoFile after the intent is sent,
		// then reports success with no data, so the photo is read from photoFile alone.
		writeJpeg(ImageHolder.photoFile, 240, 180, Color.RED);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(240, ImageHolder.photoBitmap.getWidth());
		// imageUri holds the plain file URI of photoFile, not the provider URI given to the
		// camera.
		assertEquals(Uri.fromFile(ImageHolder.photoFile), AppConstants.imageUri);
		assertEquals(Frames_Alubums_Activity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
