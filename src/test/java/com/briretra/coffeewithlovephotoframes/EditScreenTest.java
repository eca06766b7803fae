/*
 * Drives EditScreen under Robolectric, starting each test from a 150 by 200 green photo and the
 * first frame. Tests click the editor's buttons and dialogs, then check the photo, frame, clip art
 * and saved JPEG through the activity's fields. They cover frame swaps, gallery and camera photos,
 * the back confirmation, text with a font and colour, dragging clip art, and saving, including an
 * unwritable folder and the third save in a row.
 */
package com.briretra.coffeewithlovephotoframes;

import static com.briretra.coffeewithlovephotoframes.TestSupport.idle;
import static com.briretra.coffeewithlovephotoframes.TestSupport.touch;
import static com.briretra.coffeewithlovephotoframes.TestSupport.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditScreenTest {

	private EditScreen editor;

	@Before
	public void openEditor() throws Exception {
		TestSupport.forgetFileProviderRoots();
		Bitmap photo = Bitmap.createBitmap(150, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		// The editor takes its photo from ImageHolder.selectedBitmap and its frame from
		// AppConstants.selectedPosition, so both are set before the activity is built.
		ImageHolder.selectedBitmap = photo;
		AppConstants.selectedPosition = 0;
		editor = Robolectric.buildActivity(EditScreen.class).setup().get();
		idle();
	}

	private Bitmap photo() {
		return ((BitmapDrawable) editor.photoView.getDrawable()).getBitmap();
	}

	@Test
	public void framesListSwapsTheFrame() {
		editor.framesButton.performClick();
		assertEquals(View.VISIBLE, editor.frameList.getVisibility());
		assertEquals(14, editor.frameList.getAdapter().getCount());
		// The editor's list holds all 14 frames with no ad slots, so index 2 maps straight to
		// frame3.
		editor.frameList.performItemClick(null, 2, 2);
		assertEquals(R.drawable.frame3, shadowOf(editor.frameView.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, editor.frameList.getVisibility());
	}

	@Test
	public void galleryResultReplacesThePhoto() throws Exception {
		Uri row = TestSupport.insertMediaRow();
		// A 300 by 450 red JPEG is written to the file behind a media row, so the pick result only
		// has to carry the row's Uri.
		writeJpeg(new File(TestSupport.mediaPath(row)), 300, 450, Color.RED);
		editor.galleryButton.performClick();
		editor.galleryOption.performClick();
		Intent pick = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
		// The chosen picture arrives scaled down to 100 wide, and (50, 75) falls inside it.
		assertEquals(100, photo().getWidth());
		assertTrue(TestSupport.near(Color.RED, photo().getPixel(50, 75)));
	}

	@Test
	@Config(shadows = TestSupport.PlatformGetBitmap.class)
	public void cameraResultReplacesThePhoto() throws Exception {
		editor.galleryButton.performClick();
		editor.cameraOption.performClick();
		Intent camera = shadowOf(editor).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The capture result carries no data, so the photo comes from EditScreen.photoFile. The
		// JPEG is written there after the camera option is tapped, and the 120 width shows it is
		// used unscaled.
		writeJpeg(EditScreen.photoFile, 120, 90, Color.BLUE);
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(120, photo().getWidth());
	}

	@Test
	public void backAsksBeforeLeaving() {
		editor.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		idle();
		assertFalse(editor.isFinishing());
		editor.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idle();
		assertTrue(editor.isFinishing());
	}

	/** Opens the text dialog, types the text and taps Ok; returns the clip art it placed. */
	private ClipArt addText(String text) {
		editor.textButton.performClick();
		idle();
		editor.textInput.setText(text);
		editor.okButton.performClick();
		idle();
		// Scanning every canvas child and failing on a second ClipArt checks that new text
		// replaces any earlier clip.
		ClipArt clip = null;
		for (int i = 0; i < editor.canvasLayout.getChildCount(); i++) {
			if (editor.canvasLayout.getChildAt(i) instanceof ClipArt) {
				assertNull("one clip art at a time", clip);
				clip = (ClipArt) editor.canvasLayout.getChildAt(i);
			}
		}
		return clip;
	}

	private static Bitmap bitmapOf(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void textOkPlacesOneClipArtOfTheRenderedText() {
		ClipArt hello = addText("Hello");
		Bitmap expected = editor.textAsBitmap("Hello", Color.BLACK, editor.previewText.getTypeface());
		assertEquals(expected.getWidth(), bitmapOf(hello).getWidth());
		assertEquals(expected.getHeight(), bitmapOf(hello).getHeight());

		// Empty input falls back to a default text, and the clip matches that text's rendered
		// width; the earlier Hello clip has left the canvas.
		ClipArt fallback = addText("");
		assertEquals(editor.textAsBitmap("Harbor Works", Color.BLACK,
				editor.previewText.getTypeface()).getWidth(), bitmapOf(fallback).getWidth());
		assertEquals(null, hello.getParent());
	}

	@Test
	public void cancelAddsNothingAndAFontChoiceIsRemembered() {
		editor.textButton.performClick();
		idle();
		// Spinner index 3 is the fourth font, font4.
		editor.fontSpinner.setSelection(3);
		idle();
		assertSame(editor.font4, editor.currentFont);
		editor.cancelButton.performClick();
		idle();
		assertFalse(EditScreen.textDialog.isShowing());
		// Cancel leaves the canvas with the four children it starts with, and reopening the dialog
		// still shows the chosen font.
		assertEquals(4, editor.canvasLayout.getChildCount());

		editor.textButton.performClick();
		idle();
		assertEquals(3, editor.fontSpinner.getSelectedItemPosition());
	}

	@Test
	public void aPickedColourColoursThePreviewAndTheText() {
		editor.textButton.performClick();
		idle();
		editor.colorButton.performClick();
		idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		ViewGroup content = picker.findViewById(android.R.id.content);
		// The colour field is the first child of the picker's vertical layout; the row with the
		// swatch and OK button is its second.
		View field = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		// The left edge halfway down is the full first hue: red.
		touch(field, MotionEvent.ACTION_DOWN, 0, field.getHeight() / 2f);
		assertEquals(Color.RED, editor.previewText.getCurrentTextColor());
		// At the bottom edge y is 1, so the value 2 - 2y is 0, which gives black.
		touch(field, MotionEvent.ACTION_MOVE, 0, field.getHeight());
		assertEquals(Color.BLACK, editor.selectedColor);
		// Back to red at mid-height, then the row's second child, the OK button, closes the
		// picker.
		touch(field, MotionEvent.ACTION_MOVE, 0, field.getHeight() / 2f);
		((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1)).getChildAt(1).performClick();
		assertFalse(picker.isShowing());

		// The editor's OK renders textBitmap in the picked colour, so at least one pixel is
		// exactly red.
		editor.okButton.performClick();
		Bitmap text = EditScreen.textBitmap;
		boolean red = false;
		for (int x = 0; x < text.getWidth() && !red; x++) {
			for (int y = 0; y < text.getHeight() && !red; y++) {
				red = text.getPixel(x, y) == Color.RED;
			}
		}
		assertTrue(red);
	}

	@Test
	public void clipArtMovesWhileActiveAndTheToolsOrPhotoDeactivateIt() {
		ClipArt clip = addText("Hi");
		// The clip starts at the origin, so grabbing at (10, 10) and moving to (40, 50) puts its
		// corner at (30, 40).
		touch(clip, MotionEvent.ACTION_DOWN, 10, 10);
		assertSame(clip, ClipArt.activeClip);
		touch(clip, MotionEvent.ACTION_MOVE, 40, 50);
		assertEquals(30, clip.getX(), 0);
		assertEquals(40, clip.getY(), 0);
		// A point far outside the canvas clamps the clip to the right edge (canvas width minus
		// clip width) and to the top.
		touch(clip, MotionEvent.ACTION_MOVE, 5000, -5000);
		assertEquals(editor.canvasLayout.getWidth() - clip.getWidth(), clip.getX(), 0);
		assertEquals(0, clip.getY(), 0);

		// A touch on the frame deactivates the clip, and so does a tap on a tool button.
		touch(editor.frameView, MotionEvent.ACTION_DOWN, 5, 5);
		assertNull(ClipArt.activeClip);
		touch(clip, MotionEvent.ACTION_DOWN, 10, 10);
		editor.framesButton.performClick();
		assertNull(ClipArt.activeClip);
	}

	@Test
	public void saveWritesThePictureAreaAndOpensTheFinalScreen() {
		editor.saveButton.performClick();
		String path = shadowOf(editor).getNextStartedActivity().getStringExtra("saved_path");
		File saved = new File(path);
		// The JPEG lands in the save folder with a numeric name and the canvas layout's size. Its
		// middle shows the green photo, and a pixel 3 in from the left edge shows the frame.
		assertEquals(TestSupport.saveFolder(), saved.getParentFile());
		assertTrue(saved.getName().matches("Image-\\d+\\.jpg"));
		Bitmap jpeg = BitmapFactory.decodeFile(path);
		assertEquals(editor.canvasLayout.getWidth(), jpeg.getWidth());
		assertEquals(editor.canvasLayout.getHeight(), jpeg.getHeight());
		int middle = jpeg.getHeight() / 2;
		assertTrue("photo", TestSupport.near(Color.GREEN, jpeg.getPixel(jpeg.getWidth() / 2, middle)));
		assertTrue("frame", TestSupport.near(Color.parseColor("#D32F2F"), jpeg.getPixel(3, middle)));
	}

	@Test
	public void aSaveThatCannotBeWrittenStaysOnTheEditor() throws Exception {
		// A file where the folder should be, so the picture cannot be written.
		assertTrue(TestSupport.saveFolder().delete());
		// A plain file with the folder's name blocks the write, so no screen opens and a toast
		// reports the failure.
		assertTrue(TestSupport.saveFolder().createNewFile());
		editor.saveButton.performClick();
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertEquals(" Image not saved ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void everyThirdOnlineSaveStaysOnTheEditor() {
		// With a connection, the first two saves open the final screen and the third does not.
		for (int save = 1; save <= 3; save++) {
			editor.saveButton.performClick();
			assertEquals(save < 3, shadowOf(editor).getNextStartedActivity() != null);
		}
	}
}
