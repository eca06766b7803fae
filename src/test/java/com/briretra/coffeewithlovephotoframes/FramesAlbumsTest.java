/*
 * Robolectric tests of the photo-frames screen, which holds a frames tab and an albums tab as
 * fragments whose root views are GridViews. Each test builds the activity, finds a tab's grid
 * through the fragment manager and clicks an item. It then reads the intent the screen started and
 * builds the next activity from that intent. Static fields carry data between screens:
 * ImageHolder.photoBitmap is set before a frame tap, EditScreen.finalStarted before an album tap,
 * and AlbumFragment.imagePaths is read and changed through AlbumFragment.update.
 */
package com.briretra.coffeewithlovephotoframes;

import static com.briretra.coffeewithlovephotoframes.TestSupport.idle;
import static com.briretra.coffeewithlovephotoframes.TestSupport.saveFolder;
import static com.briretra.coffeewithlovephotoframes.TestSupport.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FramesAlbumsTest {

	/**
	 * setup() runs create, start and resume; idling the main looper afterwards runs work posted
	 * during those steps, so the tab fragments are attached when grid() looks for them.
	 */
	private Frames_Alubums_Activity open() {
		Frames_Alubums_Activity screen = Robolectric.buildActivity(Frames_Alubums_Activity.class)
				.setup().get();
		idle();
		return screen;
	}

	/**
	 * Returns the root view of the first attached fragment of the given class; failing with the
	 * class name gives a clear test failure instead of a null or a bad cast later on.
	 */
	private GridView grid(Frames_Alubums_Activity screen, Class<? extends Fragment> tab) {
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(fragment)) {
				return (GridView) fragment.getView();
			}
		}
		throw new AssertionError("no " + tab.getSimpleName());
	}

	@Test
	public void twoTabsAndABackArrowThatFinishes() {
		Frames_Alubums_Activity screen = open();
		assertEquals(2, screen.tabLayout.getTabCount());
		assertEquals("FRAMES", ((TextView) screen.tabLayout.getTabAt(0).getCustomView()
				.findViewById(R.id.tabtext)).getText().toString());
		assertEquals("ALBUMS", ((TextView) screen.tabLayout.getTabAt(1).getCustomView()
				.findViewById(R.id.tabtext)).getText().toString());
		assertEquals("Photo Frames", screen.toolbar.getTitle().toString());
		// The toolbar's navigation arrow is an ImageButton child, so clicking each ImageButton
		// reaches it without needing its id.
		for (int i = 0; i < screen.toolbar.getChildCount(); i++) {
			if (screen.toolbar.getChildAt(i) instanceof ImageButton) {
				screen.toolbar.getChildAt(i).performClick();
			}
		}
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theBannerIsAddedOnceHoweverOftenTheScreenResumes() {
		// A pause and resume after setup would leave a second banner child if the banner were
		// added on every resume, so exactly one child is expected.
		Frames_Alubums_Activity screen = Robolectric.buildActivity(Frames_Alubums_Activity.class)
				.setup().pause().resume().get();
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.banner)).getChildCount());
	}

	@Test
	public void tappingAFrameOpensTheEditorWithItOverThePhoto() {
		Bitmap photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		ImageHolder.photoBitmap = photo;
		Frames_Alubums_Activity screen = open();
		GridView frames = grid(screen, ImageHolder.class);
		assertEquals(16, frames.getCount());

		// Positions 0 and 5 give frame1 and frame5 below, so the ad slot at position 4 takes no
		// frame number, and its click starts nothing.
		frames.performItemClick(null, 4, 4);
		assertNull("an ad slot opens nothing", shadowOf(screen).getNextStartedActivity());

		frames.performItemClick(null, 5, 5);
		Intent edit = shadowOf(screen).getNextStartedActivity();
		EditScreen editor = Robolectric.buildActivity(EditScreen.class, edit).setup().get();
		assertEquals(R.drawable.frame5, shadowOf(editor.frameView.getDrawable()).getCreatedFromResId());
		// assertSame checks that the editor shows the very Bitmap object held in ImageHolder, not
		// another one.
		assertSame(photo, ((BitmapDrawable) editor.photoView.getDrawable()).getBitmap());
	}

	@Test
	public void withNoPhotoTheEditorShowsTheStatusMessage() {
		ImageHolder.photoBitmap = null;
		Frames_Alubums_Activity screen = open();
		grid(screen, ImageHolder.class).performItemClick(null, 0, 0);
		EditScreen editor = Robolectric.buildActivity(EditScreen.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertNull(editor.photoView.getDrawable());
		assertEquals(R.drawable.frame1, shadowOf(editor.frameView.getDrawable()).getCreatedFromResId());
		// The toast text is two spaces followed by the status message.
		assertEquals("  " + ImageHolder.statusMessage, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void albumsListsSavedPicturesNewestFirstAndFollowsUpdates() throws Exception {
		File older = writeJpeg(new File(saveFolder(), "Image-1.jpg"), 40, 30, Color.RED);
		File newer = writeJpeg(new File(saveFolder(), "Image-2.jpg"), 40, 30, Color.BLUE);
		// Timestamps of 1000000 and 2000000 ms fix the order, so the file with the higher one must
		// come first in imagePaths.
		older.setLastModified(1000000);
		newer.setLastModified(2000000);
		GridView albums = grid(open(), AlbumFragment.class);
		assertEquals(Arrays.asList(newer.getPath(), older.getPath()), AlbumFragment.imagePaths);
		assertEquals(2, albums.getCount());

		// Passing false puts the path at the front of the list, and passing true removes it, so
		// the count goes 2, 3, then back to 2. The adapter follows the static list without a
		// reload.
		AlbumFragment.update("/saved.jpg", false);
		assertEquals("/saved.jpg", albums.getAdapter().getItem(0));
		AlbumFragment.update(newer.getPath(), true);
		assertEquals(Arrays.asList("/saved.jpg", older.getPath()), AlbumFragment.imagePaths);
		assertEquals(2, albums.getCount());
	}

	@Test
	public void tappingAPictureAfterASaveOpensItOnTheFinalScreen() throws Exception {
		File saved = writeJpeg(new File(saveFolder(), "Image-3.jpg"), 90, 70, Color.GREEN);
		Frames_Alubums_Activity screen = open();
		// Set as it would be after a save; the tap then starts FinalScreenActivity with the
		// picture's path under "final_image_path".
		EditScreen.finalStarted = true;
		grid(screen, AlbumFragment.class).performItemClick(null, 0, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(saved.getPath(), intent.getStringExtra("final_image_path"));
		FinalScreenActivity finalScreen = Robolectric.buildActivity(FinalScreenActivity.class, intent)
				.setup().get();
		Bitmap shown = ((BitmapDrawable) finalScreen.savedImage.getDrawable()).getBitmap();
		// A width of 90 shows the saved picture is decoded at its full width.
		assertEquals(90, shown.getWidth());
	}
}
