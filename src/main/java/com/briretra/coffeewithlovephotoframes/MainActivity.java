/*
 * Entry screen where the user picks a gallery photo or takes one with the camera; the bitmap is
 * put in ImageHolder.photoBitmap and Frames_Alubums_Activity is opened. onCreate gets the rewarded
 * video ad instance before initViews prepares a storage folder and the camera target file,
 * requests write permission on API 23 and later, and adds a banner when online. A gallery tap
 * shows a loaded rewarded ad first, and the ad's close callback opens the picker; with no ad ready
 * the picker opens at once. onActivityResult reads the camera output from the target file and
 * decodes gallery picks at a reduced size, with several fallbacks.
 */
package com.briretra.coffeewithlovephotoframes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.briretra.coffeewithlovephotoframes.util.ConnectionDetector;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.io.FileNotFoundException;

public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener {

	private ImageView galleryButton, cameraButton;

	/**
	 * Set in initViews from display metrics; used for the button sizes and as the gallery decode
	 * target.
	 */
	public static int screenWidth, screenHeight;

	/**
	 * Set in initViews; getPathFromUri and the fallback decoders reach the content resolver
	 * through it, so they need initViews to have run.
	 */
	static Context appContext;

	private final int resultOk = 0;
	private final int spacing = 10;

	/**
	 * onActivityResult uses these to tell camera results from gallery results.
	 */
	int cameraRequestCode = 654, galleryRequestCode = 566;

	public static int photoCount = 0;

	ConnectionDetector networkHelper;
	boolean isOnline;
	int retryCount = 0;
	final Handler handler = new Handler();

	Uri cameraUri;


	/**
	 * Returns 1 when the image fits, otherwise the smaller of the two rounded ratios. Example:
	 * outHeight 4000, outWidth 3000, reqHeight 1728, reqWidth 1080 gives 2.31 → 2 and 2.78 →
	 * 3, so 2.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options,
										   int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int sampleSize = 1;

		// When both sides already fit, the size stays 1, so small images are decoded at full size.
		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Taking the smaller ratio shrinks less, so the side closer to fitting stays at about
			// its requested size or larger.
			sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return sampleSize;

	}

	/**
	 * For a content URI, returns the DATA column of the first row; if the resolver gives no
	 * cursor, the URI's own path is used instead. The cursor is closed in finally even when
	 * reading throws, and that exception goes to the caller, whose catch tries other decoders.
	 */
	private String getPathFromUri(Uri contentUri) {
		Cursor c = appContext.getContentResolver().query(contentUri, null, null,
				null, null);
		String path = null;
		if (c == null) {
			path = contentUri.getPath();
		} else {

			try {
				c.moveToFirst();
				int idx = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				path = c.getString(idx);
			} finally {
				c.close();
			}
		}
		return path;
	}

	/**
	 * The dialog cannot be dismissed: the user either opens this app's system settings page or
	 * closes the activity.
	 */
	private void showStoragePermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setCancelable(false);
		builder.setTitle("App requires Storage permissions to choose images from camera and gallery..!");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// Opens Permission settings of this app:

				Intent intent = new Intent(
						Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", MainActivity.this.getPackageName(),
								null));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}

	/**
	 * Requests a rewarded video only when none is loaded, so repeated resumes do not start new
	 * requests over a ready ad.
	 */
	private void loadRewardedAd() {
		if (!rewardedAd.isLoaded()) {
			rewardedAd.loadAd(getString(R.string.rewarded_video), new AdRequest.Builder().build());
		}
	}

	/**
	 * A ready ad is shown in place of the picker; onRewardedVideoAdClosed then opens the picker.
	 */
	private void pickImage() {

		if (rewardedAd.isLoaded()) {
			rewardedAd.show();
		} else {
			Intent galleryPickIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(galleryPickIntent, galleryRequestCode);
		}


	}

	private void loadBannerAd() {

		try {
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getResources().getString(R.string.banner_id));
			FrameLayout adContainer = (FrameLayout) findViewById(R.id.mainbanner);
			adContainer.addView(adView);
			AdRequest adRequestBuilder = new AdRequest.Builder().build();
			adView.loadAd(adRequestBuilder);

		} catch (Exception e) {
		}
	}

	/**
	 * Returns true only if write storage access is already granted. Otherwise it sends a request
	 * with code 0, answered later in onRequestPermissionsResult, and returns false at once; the
	 * request is sent whether or not a rationale is suggested.
	 */
	public boolean checkPermission() {
		boolean permissionCheck;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			}

			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					0);

			permissionCheck = false;
		} else {
			permissionCheck = true;
		}
		return permissionCheck;
	}

	public void initViews() {
		setContentView(R.layout.activity_main);

		AppConstants.selectedIndex = 1;
		File appFolder = new File(Environment.getExternalStorageDirectory()
				+ File.separator + getString(R.string.hello_world)
				+ File.separator);
		// An existing folder is deleted and made again, but File.delete removes only an empty
		// directory, so a folder holding files stays as it is.
		if (!appFolder.exists()) {
			appFolder.mkdirs();

		} else {
			appFolder.delete();
			appFolder.mkdirs();
		}

		// The name is the millisecond clock value followed by frames.jpg, so each creation gets a
		// new file name.
		ImageHolder.photoFile = new File(appFolder,
				String.valueOf(System.currentTimeMillis()) + "frames" + ".jpg");

		networkHelper = new ConnectionDetector(MainActivity.this);
		isOnline = networkHelper.isConnectingToInternet();

		if (isOnline) {
			loadBannerAd();
		}

		// Runtime permission requests apply from API 23; older versions grant the permission at
		// install.
		if (Build.VERSION.SDK_INT >= 23) {
			checkPermission();
		}

		appContext = this;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		galleryButton = (ImageView) findViewById(R.id.gallery_1);
		// Both buttons are squares of one fifth of the width, 216 px on a 1080-wide screen.
		galleryButton.getLayoutParams().width = screenWidth / 5;
		galleryButton.getLayoutParams().height = screenWidth / 5;

		cameraButton = (ImageView) findViewById(R.id.cam);
		cameraButton.getLayoutParams().width = screenWidth / 5;
		cameraButton.getLayoutParams().height = screenWidth / 5;

		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				pickImage();
			}
		});
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				openCamera();
			}
		});

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
								 final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == cameraRequestCode) {

			if (resultCode == RESULT_OK) {

				// The camera wrote to photoFile through the content URI from openCamera. A failed
				// read keeps this screen, so no earlier photo goes on.
				Uri uri = Uri.fromFile(ImageHolder.photoFile);
				try {

					ImageHolder.photoBitmap = MediaStore.Images.Media.getBitmap(appContext.getContentResolver(), uri);

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "Image could not be read", Toast.LENGTH_SHORT).show();
					return;
				}

				// The file URI is stored only after a successful read.
				AppConstants.imageUri = uri;

				Intent i = new Intent(appContext, Frames_Alubums_Activity.class);
				// CLEAR_TOP closes any activities above an existing Frames_Alubums_Activity in
				// this task; the gallery branch starts it without this flag.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);


			}

		} else if (requestCode == galleryRequestCode) {

			if (resultCode == RESULT_OK) {

				try {

					BitmapFactory.Options o = new BitmapFactory.Options();
					// The first pass fills only the size fields of o; with inJustDecodeBounds set,
					// decodeFile returns null, so photoBitmap is null after this call.
					o.inJustDecodeBounds = true;

					Uri uri = data.getData();
					ImageHolder.photoBitmap = BitmapFactory.decodeFile(
							getPathFromUri(uri), o);

					// The target is the full width and the height minus a tenth: 1080x1920 gives
					// 1080 by 1728, and a 3000x4000 photo then decodes at sample size 2.
					final int requiredSize = screenWidth;
					int requiredHeight = screenHeight - screenHeight
							/ 10;

					int sampleSize = calculateSampleSize(o, requiredSize,
							requiredHeight);
					o.inSampleSize = sampleSize;

					o.inJustDecodeBounds = false;
					ImageHolder.photoBitmap = BitmapFactory.decodeFile(
							getPathFromUri(uri), o);

					Log.e("   samplesize  ", "  samplesize   " + sampleSize);

					if (ImageHolder.photoBitmap != null) {
						// Only at sample size 3 or more is the bitmap also stretched to exactly
						// the target size, without keeping the aspect ratio; smaller sizes keep
						// the decoded dimensions.
						if (sampleSize >= 3) {

							ImageHolder.photoBitmap = Bitmap
									.createScaledBitmap(
											ImageHolder.photoBitmap,
											requiredSize,
											requiredHeight, true);
						}
					} else {
						// decodeFile gives null, not an exception, for a path it cannot read.
						throw new FileNotFoundException("not decoded: " + uri);
					}

				} catch (Exception e) {

					// Fallback decoding through the content resolver. When every attempt fails, the
					// frames screen is not opened.
					try {
						Uri uri = data.getData();
						ImageHolder.photoBitmap = MediaStore.Images.Media
								.getBitmap(
										MainActivity.appContext
												.getContentResolver(), uri);

						ImageHolder.photoBitmap = MediaStore.Images.Media
								.getBitmap(
										MainActivity.appContext
												.getContentResolver(),
										data.getData());

						Log.e("error in::::",
								"bitmap creation from uri");
						e.printStackTrace();
					} catch (Exception e1) {

						try {
							// If the resolver decode throws here, the file decode is skipped and
							// the last catch sets the bitmap to null. Otherwise the quarter-scale
							// file decode replaces the resolver result, with null if the path
							// cannot be decoded.
							ImageHolder.photoBitmap = MediaStore.Images.Media
									.getBitmap(
											MainActivity.appContext
													.getContentResolver(),
											data.getData());
							BitmapFactory.Options o = new BitmapFactory.Options();
							o.inSampleSize = 4;
							Uri uri = data.getData();
							ImageHolder.photoBitmap = BitmapFactory
									.decodeFile(getPathFromUri(uri), o);
							Log.e("error in::::",
									"bitmap creation from uri");
							e.printStackTrace();
						} catch (Exception e2) {
							ImageHolder.photoBitmap = null;
						}

					}

				}
				// Every branch that ends without a bitmap stops here with a toast instead of
				// opening the frames screen.
				if (ImageHolder.photoBitmap == null) {
					Toast.makeText(this, "Image could not be read", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent i = new Intent(appContext, Frames_Alubums_Activity.class);
				startActivity(i);

			}
		}
	}

	@Override
	public void onBackPressed() {

		finish();

	}

	/**
	 * Created in onCreate before initViews, so loadRewardedAd and pickImage can only be used after
	 * onCreate.
	 */
	RewardedVideoAd rewardedAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
		rewardedAd.setRewardedVideoAdListener(this);

		initViews();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 0 is the request checkPermission sends. A denied request, or a cancelled one that
		// arrives with empty results, shows the settings dialog.
		switch (requestCode) {
			case 0: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				} else {

					showStoragePermissionDialog();
				}

			}
			default:
				break;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// isOnline was read once in initViews and is not checked again here.
		if (isOnline) {
			loadRewardedAd();
		}

		// Each resume removes the camera target file, but photoFile keeps its name, so the next
		// capture writes to the same path.
		if (ImageHolder.photoFile != null && ImageHolder.photoFile.exists()) {
			ImageHolder.photoFile.delete();
		}
	}

	@Override
	public void onRewarded(RewardItem rewardItem) {

	}

	/**
	 * Runs whether or not the reward was earned, so the picker opens after any ad that was shown.
	 */
	@Override
	public void onRewardedVideoAdClosed() {

		Intent galleryPickIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(galleryPickIntent, galleryRequestCode);
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int i) {

	}

	@Override
	public void onRewardedVideoAdLeftApplication() {

	}

	@Override
	public void onRewardedVideoAdLoaded() {

	}

	@Override
	public void onRewardedVideoAdOpened() {

	}

	@Override
	public void onRewardedVideoStarted() {

	}

	/**
	 * The camera writes the full image to photoFile through a FileProvider content URI, and
	 * onActivityResult reads that same file. The authority must match the provider this app
	 * declares, or getUriForFile throws.
	 */
	public void openCamera() {

		cameraUri = Uri.fromFile(ImageHolder.photoFile);
		// initViews may have run before storage was granted, when the folder could not be made.
		ImageHolder.photoFile.getParentFile().mkdirs();
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
				MainActivity.this,
				"com.briretra.coffeewithlovephotoframes.fileprovider",
				ImageHolder.photoFile));
		camera.putExtra("return-data", true);
		startActivityForResult(camera, cameraRequestCode);

	}


}
