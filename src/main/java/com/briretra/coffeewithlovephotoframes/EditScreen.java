/*
 * Lets the user put a chosen frame over a photo, add styled text on top, swap the photo from the
 * camera or gallery, and save the composed layout as a JPEG. onCreate takes the starting photo
 * from ImageHolder and a frame position from AppConstants, sizes every control from the screen
 * dimensions, loads the typefaces and wires the toolbar listeners. The text dialog renders its
 * preview through textAsBitmap into a ClipArt view, or into a draggable, pinch-scaled TextView on
 * older devices. save captures canvasLayout, writes it to external storage, registers it with
 * MediaStore and then opens FinalScreenActivity, either directly or after an interstitial ad
 * closes. Static fields (appContext, photoFile, textBitmap, screen size) carry state between these
 * steps and onActivityResult.
 */
package com.briretra.coffeewithlovephotoframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.briretra.coffeewithlovephotoframes.color.ColorPickerDialog;
import com.briretra.coffeewithlovephotoframes.util.ConnectionDetector;
import com.google.android.gms.ads.AdListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class EditScreen extends Activity {

	public static boolean adShown = false;
	private ImageLoader imageLoader;
	/**
	 * Filled from the display metrics in onCreate; every size in this class, including those in
	 * the dialogs, is a fraction of these two values.
	 */
	static int screenHeight;
	static int screenWidth;
	static Dialog textDialog;
	ImageView framesButton, galleryButton, textButton, saveButton;
	ListView frameList, secondaryList;
	Uri photoUri;
	Bitmap photoBitmap;
	ImageView photoView, frameView, thirdView;
	/**
	 * Target file for camera captures: createDialog hands it to the camera app and
	 * onActivityResult reads it back, so it has to stay the same between those two calls.
	 */
	public static File photoFile;
	File savedFile;
	public static LinearLayout toolbarLayout;
	ImageView okButton, cancelButton, colorButton;
	Typeface font1, font2, font3, font4, font5, font6, font7, font8, font9,
			font10, font11, font12, font13, font14, font15, font17, font18,
			font19, font20, currentFont;
	TextView previewText;
	EditText textInput;
	Spinner fontSpinner, styleSpinner;
	String[] fontNames;
	ArrayList<String> spinnerItems;
	RelativeLayout textRelative, canvasLayout, sideLayout;
	LinearLayout textLinear;
	/**
	 * Pinch scale for the fallback text view; the text size applied is textScale + 20, so the
	 * starting value of 5 gives 25.
	 */
	float textScale = 5, pinchStartScale;
	int adCounter, pinchStartDistance;
	/**
	 * Gap between the raw finger position and the dragged view's left and top margins, taken on
	 * ACTION_DOWN so that moving keeps the same grab point under the finger.
	 */
	private int touchOffsetX, touchOffsetY;
	/**
	 * Latest rendered text from the text dialog, handed to a new ClipArt when OK is pressed.
	 */
	public static Bitmap textBitmap;
	TextView overlayTextView;
	/**
	 * Set to this activity in onCreate; createDialog builds and inflates its chooser with it, so
	 * it must be set before any gallery button click.
	 */
	public static Context appContext;
	int shadowRadius;
	boolean isOnline, forceStart;
	ContextHolder contextHolder;
	ConnectionDetector networkChecker;
	AlertDialog.Builder dialogBuilder;
	AlertDialog chooseDialog;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * The two request codes tell camera results apart from gallery results in onActivityResult.
	 */
	int galleryRequestCode = 35, cameraRequestCode = 12, sdkVersion, shadowDx = 1,
			shadowDy = 1, defaultTextColor = Color.BLACK;
	String saveDirectory, savedPath, overlayText;
	Bitmap defaultBitmap;
	boolean adClosed = false;
	static boolean finalStarted = false;
	LinearLayout galleryOption, cameraOption;
	/**
	 * Chosen once in onCreate; it decides whether the OK button adds a ClipArt view or falls back
	 * to overlayTextView.
	 */
	Boolean hasClipArtSupport;
	ClipArt clipArt;
	int frameIndex;
	int rotateDegrees = 90, currentIndex = 0;

	String[] colorHexes = { "", "#293375", "#4f70b0", "#489ebf", "#87ccde",
			"#a4cde3", "#ef5a24", "#f5911e", "#000000", "#333333", "#65b200" };
	/**
	 * Colour chosen in the colour picker; read by the OK button both for the rendered bitmap and
	 * for the fallback text view.
	 */
	int selectedColor = Color.BLACK;
	float[] touchState = null;
	float defaultTextSize = 13;

	/**
	 * The order of this array is shared by the starting frame index, FrameAdapter's rows and
	 * FrameItemClickListener, which indexes it directly by list position.
	 */
	int[] frameResIds = { R.drawable.frame1, R.drawable.frame2,
			R.drawable.frame3, R.drawable.frame4, R.drawable.frame5,
			R.drawable.frame6, R.drawable.frame7, R.drawable.frame8,
			R.drawable.frame9, R.drawable.frame10, R.drawable.frame11,
			R.drawable.frame12, R.drawable.frame13, R.drawable.frame14 };

	/**
	 * Both callback variants do the same thing: store the colour and tint the preview, so the next
	 * OK press renders text in it.
	 */
	private void showColorPicker() {
		new ColorPickerDialog(this, selectedColor,
				new ColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
						selectedColor = color;
						previewText.setTextColor(selectedColor);
					}

					@Override
					public void onColorSelected(int color, Boolean colChanged) {
						selectedColor = color;
						previewText.setTextColor(selectedColor);
					}
				}).show();
	}

	/**
	 * Inserts a MediaStore row that points at the written JPEG by its absolute path, with the
	 * current time as the date taken, so gallery apps can list the saved image; the returned row
	 * URI is not used.
	 */
	public static void addImageToGallery(final String filePath,
			final Context context) {

		ContentValues values = new ContentValues();

		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.MediaColumns.DATA, filePath);

		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);
	}

	/**
	 * Builds the whole screen in one pass; the listeners at the end are attached only after every
	 * view, font and the image loader exist, because each of them uses those fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_screen);
		// Cleared so that the disableAll checks in this class do not act on a clip left active
		// from an earlier instance.
		ClipArt.activeClip = null;
		// Static reference that createDialog uses to build and inflate the chooser.
		appContext = this;

		spinnerItems = new ArrayList<String>();
		spinnerItems.add("Normal");
		spinnerItems.add("Italic");
		spinnerItems.add("Bold");
		spinnerItems.add("Bold Italic");

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		networkChecker = new ConnectionDetector(getApplicationContext());
		isOnline = networkChecker.isConnectingToInternet();
		contextHolder = new ContextHolder(EditScreen.this);
		prefs = getSharedPreferences(getPackageName(),
				android.content.Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// These keys go into the package-named preferences and are rewritten with the same values
		// on every onCreate, each commit being synchronous.
		prefsEditor.putInt("case2", 25).commit();
		prefsEditor.putInt("case3", 80).commit();
		prefsEditor.putInt("case5", 64).commit();
		prefsEditor.putInt("case6", 40).commit();
		prefsEditor.putInt("case18", 100).commit();
		prefsEditor.putInt("case19", 100).commit();
		prefsEditor.putInt("case12", 10).commit();
		prefsEditor.putInt("case13", 10).commit();
		prefsEditor.putInt("case14", 10).commit();
		prefsEditor.putInt("border", 0).commit();
		overlayTextView = (TextView) findViewById(R.id.userImageTextView);
		sdkVersion = Build.VERSION.SDK_INT;
		// Devices at Honeycomb or newer use the ClipArt overlay; older ones use the plain TextView
		// path in the OK handler.
		if(sdkVersion>=Build.VERSION_CODES.HONEYCOMB){
			hasClipArtSupport=true;
		}
		else{
			hasClipArtSupport=false;
		}

		// The save folder named after the app is created up front; save calls mkdirs on the same
		// path again before writing.
		File folder = new File(Environment.getExternalStorageDirectory()
				.toString() + File.separator + getString(R.string.app_name));

		if(!folder.isDirectory()){
			folder.mkdirs();
		}

		// Folder for camera captures; it is deleted and recreated on each onCreate before
		// photoFile is placed inside it.
		File filePath = new File(Environment.getExternalStorageDirectory()
				+ File.separator + getString(R.string.hello_world)
				+ File.separator);

		if (filePath.exists()) {
			filePath.delete();
			filePath.mkdirs();
		} else {
			filePath.mkdirs();
		}
		// The current time in milliseconds plus "frame.jpg" gives each activity instance its own
		// capture file name.
		photoFile = new File(filePath, String.valueOf(System
				.currentTimeMillis()) + "frame.jpg");
		toolbarLayout = (LinearLayout) findViewById(R.id.hlinear1);
		galleryButton = (ImageView) findViewById(R.id.gallery);
		// All four toolbar icons are a twelfth of the screen width square; on a 1080 px wide
		// screen that is 90 px, with the toolbar at 135 px (width / 8) and the side layout at 270
		// px (width / 4).
		galleryButton.getLayoutParams().height = screenWidth / 12;
		galleryButton.getLayoutParams().width = screenWidth / 12;
		framesButton = (ImageView) findViewById(R.id.frames);
		framesButton.getLayoutParams().height = screenWidth / 12;
		framesButton.getLayoutParams().width = screenWidth / 12;
		textButton = (ImageView) findViewById(R.id.text);
		textButton.getLayoutParams().height = screenWidth / 12;
		textButton.getLayoutParams().width = screenWidth / 12;
		saveButton = (ImageView) findViewById(R.id.save);
		saveButton.getLayoutParams().height = screenWidth / 12;
		saveButton.getLayoutParams().width = screenWidth / 12;
		toolbarLayout.getLayoutParams().height = screenHeight;
		toolbarLayout.getLayoutParams().width = screenWidth / 8;
		frameList = (ListView) findViewById(R.id.Listview);
		secondaryList = (ListView) findViewById(R.id.Listview2);
		// Starts on the same asset as font1, so the preview matches font spinner position 0 before
		// any choice is made.
		currentFont = Typeface.createFromAsset(getAssets(), "font/f1.otf");
		canvasLayout = (RelativeLayout) findViewById(R.id.hrelative1);
		sideLayout = (RelativeLayout) findViewById(R.id.hrelative2);
		sideLayout.getLayoutParams().height = screenHeight;
		sideLayout.getLayoutParams().width = screenWidth / 4;
		photoView = (ImageView) findViewById(R.id.imageView1);
		frameView = (ImageView) findViewById(R.id.imageView2);

		// Map the position chosen on the previous screen to an index in frameResIds
		if (AppConstants.selectedPosition > 4 && AppConstants.selectedPosition < 11) {
			frameIndex = AppConstants.selectedPosition - 1;
		} else if (AppConstants.selectedPosition > 11 && AppConstants.selectedPosition < 18) {
			frameIndex = AppConstants.selectedPosition - 2;
		} else if (AppConstants.selectedPosition > 18) {
			frameIndex = AppConstants.selectedPosition - 3;
		} else {
			frameIndex = AppConstants.selectedPosition;
		}
		// For example a chosen position of 7 gives frame index 6 and 13 gives 11; positions up to
		// 4 use the position as it is.
		frameView.setImageResource(frameResIds[frameIndex]);
		thirdView = (ImageView) findViewById(R.id.imageView3);
		// defaultBitmap keeps a reference to the photo the screen opened with, while photoBitmap
		// is replaced by later camera or gallery picks.
		photoBitmap = ImageHolder.selectedBitmap;
		defaultBitmap = photoBitmap;
		if (photoBitmap != null) {
			photoView.setImageBitmap(photoBitmap);
			photoView.setOnTouchListener(new PhotoTouchListener());
		} else {
			// With no bitmap handed over, the photo view stays empty and ImageHolder's status
			// message is shown instead.
			Toast.makeText(getApplicationContext(), "  "+ImageHolder.statusMessage, Toast.LENGTH_SHORT).show();
		}
		font1 = Typeface.createFromAsset(getAssets(), "font/f1.otf");
		font2 = Typeface.createFromAsset(getAssets(), "font/f2.otf");
		font3 = Typeface.createFromAsset(getAssets(), "font/f3.ttf");
		font4 = Typeface.createFromAsset(getAssets(), "font/f4.ttf");
		font5 = Typeface.createFromAsset(getAssets(), "font/f5.ttf");
		font6 = Typeface.createFromAsset(getAssets(), "font/f6.ttf");
		font7 = Typeface.createFromAsset(getAssets(), "font/f7.ttf");
		font8 = Typeface.createFromAsset(getAssets(), "font/f8.ttf");
		font9 = Typeface.createFromAsset(getAssets(), "font/f9.ttf");
		font10 = Typeface.createFromAsset(getAssets(), "font/f10.ttf");
		font11 = Typeface.createFromAsset(getAssets(), "font/f11.ttf");
		font12 = Typeface.createFromAsset(getAssets(), "font/f12.ttf");
		font13 = Typeface.createFromAsset(getAssets(), "font/f13.ttf");
		font14 = Typeface.createFromAsset(getAssets(), "font/f14.ttf");
		font15 = Typeface.createFromAsset(getAssets(), "font/f15.ttf");
		font17 = Typeface.createFromAsset(getAssets(), "font/f17.ttf");
		font18 = Typeface.createFromAsset(getAssets(), "font/f18.otf");
		font19 = Typeface.createFromAsset(getAssets(), "font/f19.ttf");
		font20 = Typeface.createFromAsset(getAssets(), "font/f20.otf");
		// The loader is set up here with 50 MB memory and disk caches, five threads and the app
		// icon as placeholder for loading, failure and empty URIs, then passed to each
		// FrameAdapter.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(
						new DisplayImageOptions.Builder()
								.showImageForEmptyUri(R.drawable.appicon)
								.showImageOnFail(R.drawable.appicon)
								.showImageOnLoading(R.drawable.appicon)
								.cacheInMemory(true).cacheOnDisk(true).build())
				.memoryCacheSize(50 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)
				.threadPoolSize(5).writeDebugLogs().build());
		// The frame overlay gets the same listener as the photo, so a touch on either closes the
		// open lists and deselects clip art.
		frameView.setOnTouchListener(new PhotoTouchListener());
		textButton.setOnClickListener(new TextClickListener());
		galleryButton.setOnClickListener(new GalleryClickListener());
		framesButton.setOnClickListener(new FramesClickListener());
		frameList.setOnItemClickListener(new FrameItemClickListener());
		saveButton.setOnClickListener(new SaveClickListener());

	}

	/**
	 * Closes the side lists and resets the icons before capture, because the drawing cache records
	 * canvasLayout exactly as it is drawn at that moment.
	 */
	public void save() {
		
		frameList.setVisibility(View.GONE);
		secondaryList.setVisibility(View.GONE);
		framesButton.setImageResource(R.drawable.frames);
		textButton.setImageResource(R.drawable.text);
		galleryButton.setImageResource(R.drawable.gallery);

		// Runs before the drawing cache is taken, so whatever state disableAll leaves the clips in
		// is what ends up in the saved image.
		if(ClipArt.activeClip!=null){
			ClipArt.disableAll();
		}

		canvasLayout.setDrawingCacheEnabled(true);
		Bitmap bitmap = canvasLayout.getDrawingCache();

		saveDirectory = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ getString(R.string.app_name);
		File direct = new File(saveDirectory);
		direct.mkdirs();
		// The file name holds the current time in milliseconds, so a name clash, and with it the
		// delete below, only happens if two saves land in the same millisecond.
		savedFile = new File(direct, "Image-"
				+ System.currentTimeMillis() + ".jpg");

		if (savedFile.exists()) {
			savedFile.delete();
		}

		// Cleared first, so a failed write leaves no path from an earlier save.
		savedPath = null;
		// The stream is closed by try-with-resources whether or not compress succeeds; JPEG
		// quality 100 keeps the least lossy output.
		try (FileOutputStream out = new FileOutputStream(savedFile)) {

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			canvasLayout.setDrawingCacheEnabled(false);
			savedPath = savedFile.getAbsolutePath();
			// savedPath is set before the gallery insert and the album update, so if either of
			// those throws, the catch below sees a path and the flow still goes on to the final
			// screen.
			addImageToGallery(savedPath, EditScreen.this);
			Toast.makeText(getApplicationContext(), " Image saved successfully ", Toast.LENGTH_SHORT).show();
			AlbumFragment.update(savedPath, false);

		} catch (Exception e) {
			e.printStackTrace();
			// Only a written picture goes on to the final screen.
			if (savedPath == null) {
				Toast.makeText(getApplicationContext(), " Image not saved ", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// isOnline is taken once in onCreate, so a connection change after that does not alter
		// this branch.
		if (isOnline) {
			adCounter = adCounter + 1;
			if (SplashScreen.interstitialAd != null && SplashScreen.interstitialAd.isLoaded()) {
				SplashScreen.interstitialAd.show();
				// The listener is attached after show; AdClosedListener opens the final screen
				// only once the ad is dismissed.
				SplashScreen.interstitialAd.setAdListener(new AdClosedListener());
			}

			else {
				// With no ad ready, saves one and two open the final screen; on the third, unless
				// forceStart is true, the counter goes back to 0 and the screen stays here.
				if (adCounter != 3) {
					startIntent();
				} else {
					if (forceStart) {
						startIntent();
					} else {
						adCounter = 0;
					}
				}
			}
		}

		else {
			startIntent();
		}

	}

	/**
	 * The saved path and the string "true" go to FinalScreenActivity as extras; the static
	 * finalStarted flag records that the final screen was launched.
	 */
	public void startIntent() {
		Intent intent = new Intent(EditScreen.this, FinalScreenActivity.class);
		intent.putExtra("saved_path", savedPath);
		intent.putExtra("saved", "true");
		finalStarted = true;
		startActivity(intent);
	}

	class SaveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			save();
		}
	}

	/**
	 * Opens the final screen once the interstitial shown by save is closed, and marks adClosed.
	 */
	class AdClosedListener extends AdListener {
		@Override
		public void onAdClosed() {
			super.onAdClosed();
			adClosed = true;
			startIntent();
		}
	}

	/**
	 * Closes both side lists, resets the frame and gallery icons and deselects clip art on any
	 * touch of the photo or frame.
	 */
	class PhotoTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			frameList.setVisibility(View.GONE);
			secondaryList.setVisibility(View.GONE);
			framesButton.setImageResource(R.drawable.photoframesicon);
			galleryButton.setImageResource(R.drawable.gallery);

			if(ClipArt.activeClip!=null){
				ClipArt.disableAll();
			}
			// Returning false leaves the event unconsumed, so the touched view and its parents
			// still handle it.
			return false;
		}

	}

	class FrameItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The position indexes frameResIds directly, which works because FramesClickListener
			// builds the adapter from that same array.
			frameView.setImageResource(frameResIds[position]);

			frameList.setVisibility(View.GONE);
			framesButton.setImageResource(R.drawable.frames);
		}

	}

	class TextClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(ClipArt.activeClip!=null){
				ClipArt.disableAll();
			}
			frameList.setVisibility(View.GONE);
			secondaryList.setVisibility(View.GONE);
			textButton.setImageResource(R.drawable.text);
			framesButton.setImageResource(R.drawable.frames);
			galleryButton.setImageResource(R.drawable.gallery);
			showTextDialog();
		}
	}

	FrameAdapter frameAdapter;

	/**
	 * A new FrameAdapter is built on every click, then the click toggles the frame list: hidden
	 * becomes visible with the other list closed, visible becomes hidden.
	 */
	class FramesClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			frameAdapter = new FrameAdapter(EditScreen.this, frameResIds,
					screenHeight, screenWidth, imageLoader);
			frameList.setAdapter(frameAdapter);

			if(ClipArt.activeClip!=null){
				ClipArt.disableAll();
			}

			if (frameList.getVisibility() == View.GONE) {
				frameList.setVisibility(View.VISIBLE);
				secondaryList.setVisibility(View.GONE);
				framesButton.setImageResource(R.drawable.frames);
				textButton.setImageResource(R.drawable.text);
				galleryButton.setImageResource(R.drawable.gallery);
			} else {

				frameList.setVisibility(View.GONE);
				framesButton.setImageResource(R.drawable.frames);
			}
		}

	}

	class GalleryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// The chooser is shown first; the lines after it only reset selection state and icons
			// behind the dialog.
			createDialog();
			if(ClipArt.activeClip!=null){
				ClipArt.disableAll();
			}

			frameList.setVisibility(View.GONE);
			secondaryList.setVisibility(View.GONE);
			galleryButton.setImageResource(R.drawable.gallery);
			framesButton.setImageResource(R.drawable.frames);
			textButton.setImageResource(R.drawable.text);

		}

	}

	/**
	 * Inflates the camera-or-gallery chooser with appContext; each option dismisses the dialog and
	 * starts an activity for result, handled in onActivityResult by its request code.
	 */
	public void createDialog() {
		dialogBuilder = new AlertDialog.Builder(appContext);
		LayoutInflater inflater = (LayoutInflater) appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflate = inflater.inflate(
				R.layout.opencaremagarllerylayout, null);
		dialogBuilder.setView(inflate);
		dialogBuilder.setTitle(Html
				.fromHtml("<font color='#141414'>Choose</font>"));
		cameraOption = (LinearLayout) inflate
				.findViewById(R.id.OpenCamera);
		// Both option rows are a sixth of the screen width tall and their icons a ninth of it
		// square, e.g. 180 px and 120 px on a 1080 px wide screen.
		cameraOption.getLayoutParams().height = screenWidth / 6;
		galleryOption = (LinearLayout) inflate
				.findViewById(R.id.OpenGallery);
		galleryOption.getLayoutParams().height = screenWidth / 6;
		ImageView cameraImage = (ImageView) inflate
				.findViewById(R.id.cameraimg);
		cameraImage.getLayoutParams().width = screenWidth / 9;
		cameraImage.getLayoutParams().height = screenWidth / 9;
		ImageView galleryImage = (ImageView) inflate
				.findViewById(R.id.galleryimage);
		galleryImage.getLayoutParams().width = screenWidth / 9;
		galleryImage.getLayoutParams().height = screenWidth / 9;
		dialogBuilder.setNegativeButton("Cancel",
				new CancelListener());
		chooseDialog = dialogBuilder.create();
		// The dialog only closes through Cancel or one of the two options, not by a touch outside.
		chooseDialog.setCanceledOnTouchOutside(false);
		chooseDialog.setOnShowListener(new DialogShowListener());
		chooseDialog.show();
		// These click listeners are attached after show, which works because the views already
		// exist in the inflated layout passed to setView.
		cameraOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				chooseDialog.dismiss();
				photoUri = Uri.fromFile(photoFile);
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera app gets a FileProvider content URI for photoFile; the authority
				// string must match the provider declared for this package or getUriForFile
				// throws.
				intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						FileProvider.
								getUriForFile(EditScreen.this,"com.briretra.coffeewithlovephotoframes.fileprovider", photoFile));
				intent.putExtra("return-data", true);
				startActivityForResult(intent, cameraRequestCode);

			}

		});

		galleryOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				chooseDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, galleryRequestCode);

			}

		});
	}

	/**
	 * Cancels the chooser and restores the gallery icon.
	 */
	class CancelListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int arg1) {
			dialog.cancel();
			galleryButton.setImageResource(R.drawable.gallery);
		}
	}

	/**
	 * The negative button is coloured only in the show listener, because an AlertDialog has no
	 * buttons to return until it is shown.
	 */
	class DialogShowListener implements DialogInterface.OnShowListener {

		@Override
		public void onShow(DialogInterface arg0) {
			chooseDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
					Color.parseColor("#141414"));
		}
	}

	/**
	 * Handles camera and gallery results; on any other request code or a cancelled result, only
	 * the gallery icon is reset at the end.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
			try {
				// The camera wrote its image into photoFile, so the bitmap is read back from that
				// file rather than from the returned intent.
				Uri selectedImage = Uri.fromFile(photoFile);
				photoBitmap = MediaStore.Images.Media.getBitmap(appContext
						.getContentResolver(), selectedImage);
			} catch (Exception e) {

				e.printStackTrace();

			}
			// If reading failed, photoBitmap still holds the earlier picture and that is shown
			// again.
			photoView.setImageBitmap(photoBitmap);
			photoView.setOnTouchListener(new PhotoTouchListener());

		}
		if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
			String picturePath = null;
			Cursor cursor = null;
			try {
				// Asks the media provider for the file path column of the picked URI and decodes
				// that file directly.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Uri imageUri = data.getData();
				cursor = getContentResolver().query(imageUri, filePathColumn,
						null, null, null);
				cursor.moveToFirst();
				Log.d("tag", DatabaseUtils.dumpCursorToString(cursor));
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size above 1 makes the decoder return a smaller bitmap than the source,
				// which keeps large gallery photos within memory.
				options.inSampleSize = 3;
				// A null path, e.g. when the provider has no file path for the URI, leaves the
				// current photo in place.
				if (picturePath != null) {
					photoBitmap = BitmapFactory.decodeFile(picturePath, options);
					photoView.setImageBitmap(photoBitmap);
					photoView.setOnTouchListener(new PhotoTouchListener());

				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Image  Error", "****" + e.getMessage());

			} finally {
				// The cursor is closed in finally, so it is released even when the query or
				// decoding throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		galleryButton.setImageResource(R.drawable.gallery);

	}

	/**
	 * Builds the text dialog from scratch on each call: preview, input, font and style spinners,
	 * colour button, then OK and Cancel, which decide what reaches the canvas.
	 */
	private void showTextDialog() {
		textDialog = new Dialog(EditScreen.this);
		textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		textDialog.setContentView(R.layout.newtext_dialoge);
		textLinear = (LinearLayout) textDialog.findViewById(R.id.textlinear);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.setMargins(5, 5, 5, 5);
		// The integer division runs first: on a 1080 × 1920 screen the width is 1080 / 5 * 3 = 648
		// and the height (int)(384 * 3.5) = 1344.
		layoutParams.width = screenWidth / 5 * 3;
		layoutParams.height = (int) (screenHeight / 5 * 3.5);
		layoutParams.gravity = Gravity.CENTER;
		textLinear.setLayoutParams(layoutParams);
		textRelative = (RelativeLayout) textDialog
				.findViewById(R.id.textrelative);
		textRelative.getLayoutParams().width = screenWidth;
		textRelative.getLayoutParams().height = screenHeight / 6;
		previewText = (TextView) textDialog.findViewById(R.id.colortext);
		textInput = (EditText) textDialog.findViewById(R.id.name);

		// The input starts with a sample text and the cursor is placed at its end.
		textInput.setText("Bluefin Studio");
		textInput.setSelection(textInput.getText().length());

		fontSpinner = (Spinner) textDialog.findViewById(R.id.spinner1);
		styleSpinner = (Spinner) textDialog.findViewById(R.id.spinner2);
		// The array has 19 entries, one for each case 0–18 in the font listener and in
		// FontAdapter; its length is the spinner's item count, so adding a font means changing all
		// three.
		fontNames = new String[] {
				"Bluefin Studio",
				"Bluefin Studio",
				"Bluefin Studio",
				"Bluefin Studio",
				"Bluefin Studio",
				"Bluefin Studio",
				"Bluefin Studio",
				"Bluefin Studio",
				"Bluefin Studio",
				"Bluefin Studio",
				"Bluefin Studio",
				"Bluefin Studio",
				"Bluefin Studio",
				"Bluefin Studio",
				"Bluefin Studio",
				"Bluefin Studio",
				"Bluefin Studio",
				"Bluefin Studio",
				"Bluefin Studio"

		};
		colorButton = (ImageView) textDialog.findViewById(R.id.cp_image);
		colorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showColorPicker();
			}
		});

		fontSpinner.setAdapter(new FontAdapter(fontNames));
		fontSpinner.getLayoutParams().height = screenHeight / 12;
		fontSpinner.getLayoutParams().width = screenWidth / 3;
		// The last font position is read back from the "PROJECT_NAME" preferences, 0 if none was
		// stored.
		fontSpinner.setSelection(getFromSP("spin1"));

		previewText.setTypeface(currentFont);

		fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int spinPosition, long arg3) {

				// Stores the position so the next dialog opens on the same font.
				saveInSp("spin1", spinPosition);

				previewText.setTypeface(font1);
				switch (spinPosition) {
				case 0:
					currentFont = font1;
					previewText.setTypeface(font1);
					break;
				case 1:
					currentFont = font2;
					previewText.setTypeface(font2);
					break;
				case 2:
					currentFont = font3;
					previewText.setTypeface(font3);
					break;
				case 3:
					currentFont = font4;
					previewText.setTypeface(font4);
					break;
				case 4:
					currentFont = font5;
					previewText.setTypeface(font5);
					break;

				case 5:
					currentFont = font6;
					previewText.setTypeface(font6);
					break;

				case 6:
					currentFont = font7;
					previewText.setTypeface(font7);
					break;

				case 7:
					currentFont = font8;
					previewText.setTypeface(font8);
					break;

				case 8:
					currentFont = font9;
					previewText.setTypeface(font9);
					break;
				case 9:
					currentFont = font10;
					previewText.setTypeface(font10);
					break;
				case 10:
					currentFont = font11;
					previewText.setTypeface(font11);
					break;
				case 11:
					currentFont = font12;
					previewText.setTypeface(font12);
					break;
                case 12:
                    currentFont = font13;
                    previewText.setTypeface(font13);
                    break;
                case 13:
                    currentFont = font14;
                    previewText.setTypeface(font14);
                    break;
                case 14:
                    currentFont = font15;
                    previewText.setTypeface(font15);
                    break;
                case 15:
                    // Position 15 maps to font17 because no font16 is loaded, so every position
                    // from 15 onward is one behind its font number.
                    currentFont = font17;
                    previewText.setTypeface(font17);
                    break;
                case 16:
                    currentFont = font18;
                    previewText.setTypeface(font18);
                    break;
                case 17:
                    currentFont = font19;
                    previewText.setTypeface(font19);
                    break;
                case 18:
                    currentFont = font20;
                    previewText.setTypeface(font20);
                    break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		// The style spinner uses the four entries filled in onCreate, in the order Normal, Italic,
		// Bold, Bold Italic, which the position checks below rely on.
		styleSpinner.setAdapter(new ArrayAdapter<String>(this,
				R.layout.spinnertext, spinnerItems));

		styleSpinner.getLayoutParams().height = screenHeight / 12;
		styleSpinner.getLayoutParams().width = screenWidth / 4;
		styleSpinner.setSelection(getFromSP("spin2"));
		styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int spinPosition, long arg3) {
				saveInSp("spin2", spinPosition);
				// Each style is applied to whatever typeface the preview holds, so choosing a new
				// font afterwards replaces the style with that font's plain face.
				if (spinPosition == 0) {
					previewText.setTypeface(previewText.getTypeface(),
							Typeface.NORMAL);

				}
				if (spinPosition == 1) {
					previewText.setTypeface(previewText.getTypeface(),
							Typeface.ITALIC);

				}

				if (spinPosition == 2) {
					previewText.setTypeface(previewText.getTypeface(),
							Typeface.BOLD);

				}

				if (spinPosition == 3) {
					previewText.setTypeface(previewText.getTypeface(),
							Typeface.BOLD_ITALIC);

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		// The preview is seeded with the input text and font; the watcher below then copies every
		// edit into it.
		previewText.setText(textInput.getText().toString());
		previewText.setTypeface(currentFont);
		textInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				previewText.setText(textInput.getText().toString());

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		previewText = (TextView) textDialog.findViewById(R.id.colortext);
		okButton = (ImageView) textDialog.findViewById(R.id.ok);
		cancelButton = (ImageView) textDialog.findViewById(R.id.cancel);
		// OK and Cancel are sized from the screen height, an eighth of it square, e.g. 240 px on a
		// 1920 px tall screen.
		okButton.getLayoutParams().width = screenHeight / 8;
		okButton.getLayoutParams().height = screenHeight / 8;
		cancelButton.getLayoutParams().width = screenHeight / 8;
		cancelButton.getLayoutParams().height = screenHeight / 8;

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// An empty preview falls back to a fixed label, so the overlay is never an empty
				// bitmap.
				overlayText = previewText.getText().toString();
				if (overlayText == null || overlayText.length() == 0)
					overlayText = "Harbor Works";

				// The preview's typeface is passed, so the bitmap carries both the chosen font and
				// the chosen style.
				textBitmap = textAsBitmap(overlayText, selectedColor,
						previewText.getTypeface());

				if(hasClipArtSupport){
					try{
						// Drops the overlay added by the previous OK press, so repeated presses
						// replace it rather than stacking; a failure here is ignored.
						canvasLayout.removeViewInLayout(clipArt);
					}catch(Exception e){

					}
					clipArt = new ClipArt(EditScreen.this, textBitmap);
					canvasLayout.addView(clipArt);

				}
				else{

					// The fallback view shows the text directly with the chosen colour and
					// typeface and becomes draggable and pinch-scalable through TextTouchListener.
					overlayTextView.setText(overlayText);
					overlayTextView.getLayoutParams().height = screenHeight / 2;
					overlayTextView.setTextColor(selectedColor);
					overlayTextView.setTypeface(previewText.getTypeface());
					overlayTextView.setTextSize(textScale + 20);
					overlayTextView.setVisibility(View.VISIBLE);
					overlayTextView.setOnTouchListener(new TextTouchListener());

				}

				textButton.setImageResource(R.drawable.text);

				textDialog.cancel();
			}

		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				textDialog.cancel();
				textButton.setImageResource(R.drawable.text);
			}
		});
		textDialog.show();
	}

	// Drags the overlay text with one finger and scales it with a two-finger pinch
	class TextTouchListener implements View.OnTouchListener {

		/**
		 * Dragging updates the view's RelativeLayout margins, so the view must sit inside a
		 * RelativeLayout or the casts below throw; a second finger switches the same event stream
		 * to scaling.
		 */
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			final int X = (int) event.getRawX();
			final int Y = (int) event.getRawY();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// Records where inside the view the finger went down, as raw screen coordinates minus
			// the current margins.
			case MotionEvent.ACTION_DOWN:
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
						.getLayoutParams();
				touchOffsetX = X - lParams.leftMargin;
				touchOffsetY = Y - lParams.topMargin;
				break;
			case MotionEvent.ACTION_UP:
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
						.getLayoutParams();
				touchOffsetX = X - layoutParams.leftMargin;
				touchOffsetY = Y - layoutParams.topMargin;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:

				break;

			case MotionEvent.ACTION_POINTER_UP:
				touchState = null;
				break;
			case MotionEvent.ACTION_MOVE:
				RelativeLayout.LayoutParams moveParams = (RelativeLayout.LayoutParams) view
						.getLayoutParams();
				// Margin = raw position − stored offset, e.g. a finger that went down at x 300 on
				// a view with left margin 250 keeps an offset of 50, so moving to x 400 sets the
				// margin to 350.
				moveParams.leftMargin = X - touchOffsetX;
				moveParams.topMargin = Y - touchOffsetY;
				moveParams.rightMargin = -250;
				moveParams.bottomMargin = -250;
				view.setLayoutParams(moveParams);
				break;

			}

			if (event.getPointerCount() == 2) {
				// When the second finger goes down, the current finger gap and scale become the
				// baseline for the pinch.
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
					pinchStartDistance = getPointerDistance(event);
					pinchStartScale = textScale;

				} else {
					// The scale doubles for each 200 px the fingers move apart from the start gap:
					// from scale 5, a 200 px wider gap gives 10 and a text size of 30, while 200
					// px closer gives 2.5.
					float scaleFactor = (float) Math
							.pow(2f,
									(getPointerDistance(event) - pinchStartDistance) / 200f);
					// The scale is clamped to between 0.1 and 1024.
					textScale = Math.min(1024.0f,
							Math.max(0.1f, pinchStartScale * scaleFactor));

					overlayTextView.setTextSize(textScale + 20);

				}
			}

			canvasLayout.invalidate();
			// Returning true consumes the whole gesture, so this view keeps receiving the move and
			// up events.
			return true;

		}

	}

	/**
	 * Distance between the first two pointers, with each difference cut to an int before squaring,
	 * e.g. differences of 30 and 40 give 50.
	 */
	int getPointerDistance(MotionEvent event) {
		int x = (int) (event.getX(0) - event.getX(1));
		int y = (int) (event.getY(0) - event.getY(1));
		return (int) Math.sqrt(x * x + y * y);
	}

	/**
	 * Draws the text in one line at size 80 into a bitmap just large enough to hold it plus
	 * padding, and returns it to the OK handler for ClipArt.
	 */
	public Bitmap textAsBitmap(String text, int textColor, Typeface textFont) {
		Paint paint = new Paint();
		paint.setTextSize(80);
		paint.setColor(textColor);
		paint.setTypeface(textFont);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.BLACK);
		paint.setAntiAlias(true);
		// ascent is negative, so baseline is the distance from the bitmap top to the baseline,
		// which puts the tallest glyphs at y 0.
		float baseline = -paint.ascent();
		// The extra 50 px of width and 30 px of height leave room past the glyphs, e.g. for the
		// shadow offset; with an ascent of −74 and a descent of 20 the height is 74 + 20 + 30 =
		// 124.
		int width = (int) (paint.measureText(text) + 50);
		int height = (int) (baseline + paint.descent() + 30);
		Bitmap image = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawText(text, 0, baseline, paint);
		return image;
	}

	/**
	 * Shows each font spinner row in its own typeface; it inflates a fresh row on every getView
	 * call without reusing convertView.
	 */
	public class FontAdapter extends BaseAdapter {

		String[] fonts;

		public FontAdapter(String[] fontNames) {
			fonts = fontNames;
		}

		@Override
		public int getCount() {
			return fonts.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.list, parent, false);

			TextView textView = ((TextView) view
					.findViewById(R.id.listTextView));

			textView.setText(fonts[position]);
			// The position to font mapping must match the font spinner listener, including font17
			// at position 15, or the list would show a different font from the one applied.
			switch (position) {

			case 0:
				textView.setTypeface(font1);
				break;

			case 1:
				textView.setTypeface(font2);
				break;

			case 2:
				textView.setTypeface(font3);
				break;

			case 3:
				textView.setTypeface(font4);
				break;

			case 4:
				textView.setTypeface(font5);
				break;

			case 5:
				textView.setTypeface(font6);
				break;

			case 6:
				textView.setTypeface(font7);
				break;

			case 7:
				textView.setTypeface(font8);
				break;
			case 8:
				textView.setTypeface(font9);
				break;

			case 9:
				textView.setTypeface(font10);
				break;
			case 10:
				textView.setTypeface(font11);
				break;

			case 11:
				textView.setTypeface(font12);
				break;
            case 12:
                textView.setTypeface(font13);
                break;
            case 13:
                textView.setTypeface(font14);
                break;
            case 14:
                textView.setTypeface(font15);
                break;
            case 15:
                textView.setTypeface(font17);
                break;
            case 16:
                textView.setTypeface(font18);
                break;
            case 17:
                textView.setTypeface(font19);
                break;
            case 18:
                textView.setTypeface(font20);
                break;
			}
			return view;
		}

	}

	/**
	 * Reads from the "PROJECT_NAME" preferences, separate from the package-named ones written in
	 * onCreate; a missing key gives 0, the first spinner item.
	 */
	public int getFromSP(String key) {
		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences("PROJECT_NAME", Context.MODE_PRIVATE);
		return prefs.getInt(key, 0);
	}

	/**
	 * Writes with a synchronous commit, so the value is stored before the dialog can be opened
	 * again.
	 */
	public void saveInSp(String key, int val) {

		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences("PROJECT_NAME", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, val);
		editor.commit();

	}

	/**
	 * Back does not call super; it only opens a confirmation, and the activity finishes only when
	 * Ok is pressed.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(EditScreen.this);
		alertBuilder.setTitle("Do you want to exit..?");
		alertBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						EditScreen.this.finish();
						return;
					}
				});
		alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();

					}
				});

		alertBuilder.create().show();

	}

}
