/*
 * Drives FinalScreenActivity under Robolectric on a 200 by 150 blue JPEG stored behind a media
 * row, opened as a just-saved picture, online or offline. Tests check the full-width display and
 * the file-provider share. They check that delete removes the file, media row and album entry
 * before the screen closes. They check that the app strip and rate menu open store pages only with
 * a connection and toast otherwise.
 */
package com.briretra.coffeewithlovephotoframes;

import static com.briretra.coffeewithlovephotoframes.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FinalScreenTest {

	private Uri row;
	private File picture;

	@Before
	public void savePicture() throws Exception {
		TestSupport.forgetFileProviderRoots();
		row = TestSupport.insertMediaRow();
		picture = TestSupport.writeJpeg(new File(TestSupport.mediaPath(row)), 200, 150, Color.BLUE);
	}

	private FinalScreenActivity open(boolean online) {
		// Clearing the active network makes the screen's connection check report no connection.
		if (!online) {
			shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		// finalStarted true selects the saved_path extra rather than final_image_path.
		EditScreen.finalStarted = true;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalScreenActivity.class)
				.putExtra("saved_path", picture.getPath()).putExtra("saved", "true");
		FinalScreenActivity screen = Robolectric.buildActivity(FinalScreenActivity.class, intent)
				.setup().get();
		idle();
		return screen;
	}

	@Test
	public void showsThePictureFullWidthAndSharesItThroughTheFileProvider() throws Exception {
		FinalScreenActivity screen = open(true);
		assertEquals(200, ((BitmapDrawable) screen.savedImage.getDrawable()).getBitmap().getWidth());
		// The bitmap keeps its 200 px width while the view stretches to 320, the test display's
		// width.
		assertEquals(320, screen.savedImage.getWidth());

		screen.shareButton.performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.briretra.coffeewithlovephotoframes.fileprovider", stream.getAuthority());
		// Reading the shared Uri back through the resolver shows the provider serves the same
		// picture.
		try (InputStream in = TestSupport.resolver().openInputStream(stream)) {
			assertEquals(200, BitmapFactory.decodeStream(in).getWidth());
		}
	}

	@Test
	public void deleteRemovesTheFileItsMediaRowAndItsAlbumEntryThenCloses() throws Exception {
		// The album list is static, so the path can be added before the screen exists.
		AlbumFragment.update(picture.getPath(), false);
		final FinalScreenActivity screen = open(true);
		screen.deleteButton.performClick();
		// Idles until the screen reports finishing, then checks the file, the media row and the
		// album list.
		TestSupport.idleUntil(screen::isFinishing);
		assertTrue(screen.isFinishing());
		assertFalse(picture.exists());
		assertNull(TestSupport.mediaPath(row));
		assertFalse(AlbumFragment.imagePaths.contains(picture.getPath()));
	}

	private void tapApp(FinalScreenActivity screen, int position) {
		View icon = screen.appsList.getChildAt(position);
		// Aims at the item's centre; a DOWN then UP at one spot is the single tap
		// RecyclerItemClickListener reports.
		float x = icon.getLeft() + icon.getWidth() / 2f, y = icon.getTop() + icon.getHeight() / 2f;
		TestSupport.touch(screen.appsList, MotionEvent.ACTION_DOWN, x, y);
		TestSupport.touch(screen.appsList, MotionEvent.ACTION_UP, x, y);
	}

	private void rate(FinalScreenActivity screen) {
		// Calls the toolbar menu's first item, the rate entry, directly.
		screen.onOptionsItemSelected(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().getItem(0));
	}

	@Test
	public void onlineTheAppStripAndTheMenuOpenStorePages() {
		FinalScreenActivity screen = open(true);
		assertEquals(4, screen.appsList.getAdapter().getItemCount());
		tapApp(screen, 1);
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Position 1 opens the second app's store page over https.
		assertEquals("https://play.google.com/store/apps/details?id=com.examplestudio.peacockphotoframeshd",
				store.getDataString());
		rate(screen);
		// Rating opens the market scheme for this app's own package.
		assertEquals("market://details?id=" + screen.getPackageName(),
				shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void offlineTheAppStripAndTheMenuOnlyToast() {
		FinalScreenActivity screen = open(false);
		tapApp(screen, 1);
		// The two toasts differ only in a capital letter, which shows which path raised each one.
		assertEquals("please check internet connection", ShadowToast.getTextOfLatestToast());
		rate(screen);
		assertEquals("Please check internet connection", ShadowToast.getTextOfLatestToast());
		// Offline, neither action starts any activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
