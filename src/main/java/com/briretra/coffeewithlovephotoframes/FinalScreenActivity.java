/*
 * Shows a finished image whose path arrives in the launching intent, and lets the user share it,
 * delete it, rate the app or open one of several store pages from a horizontal strip. onCreate
 * picks the path extra by EditScreen.finalStarted, decodes the file into the top third of the
 * screen and wires the buttons. A connectivity check made once in onCreate gates the banner ad,
 * the strip taps and the rate action. Deleting runs DeleteImageTask, which waits behind a spinner
 * dialog and then removes the file and its media store row, tells AlbumFragment and closes the
 * screen. Sharing passes the same file to other apps through a FileProvider content URI.
 */
package com.briretra.coffeewithlovephotoframes;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briretra.coffeewithlovephotoframes.util.ConnectionDetector;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

@SuppressLint("NewApi")
public class FinalScreenActivity extends AppCompatActivity {

	ImageView savedImage;

	/**
	 * Set from display metrics in onCreate and used to size the preview, the buttons and the strip
	 * adapter; being static, the values are shared by every instance of this class.
	 */
	static int screenWidth, screenHeight;
	Bitmap savedBitmap;
	ImageView shareButton, deleteButton;
	/**
	 * Path of the shown image, read from the intent extras in onCreate; delete and share each
	 * build a File from it, and it is the key for the media store lookup.
	 */
	String imagePath;
	File imageFile;
	Context appContext;
	public int tapCount = 0;
	boolean isSaved = false;
	ImageLoader imageLoader;
	private Toolbar toolbar;
	RelativeLayout lastLayout;
	RecyclerView appsList;
	LinearLayoutManager layoutManager;
	ProgressDialog progressDialog;
	/**
	 * Read once in onCreate and not refreshed, so a connection lost or gained while this screen is
	 * open changes nothing here.
	 */
	private Boolean isOnline = false;
	ConnectionDetector networkHelper;
	int deleteState = 0;

	class DeleteClickListener implements View.OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View arg0) {
			// doInBackground ignores the argument; each tap starts a new task with its own dialog.
			new DeleteImageTask().execute("");
		}

	}

	/**
	 * Splits deletion across threads: the dialog is shown on the UI thread, a pause runs off it,
	 * and the file and media store work runs back on the UI thread in onPostExecute.
	 */
	public class DeleteImageTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Kept in the activity field so onPostExecute can dismiss it; touching outside does
			// not cancel it.
			progressDialog = new ProgressDialog(FinalScreenActivity.this);
			progressDialog.setMessage("Deleting,Please Wait..");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The pause is the whole background step; the file itself is deleted later, on the
				// UI thread.
				Thread.sleep(1000);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);

			// A missing file is not an error. The media store row is still removed and the album
			// list still gets the path. A file that stays is not reported as deleted.
			imageFile = new File(imagePath);

			// File.delete reports failure by returning false rather than throwing, and the early
			// return leaves the screen open with the file and its gallery entry in place.
			if (imageFile.exists() && !imageFile.delete()) {
				Toast.makeText(getApplicationContext(), "Image not deleted",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				return;
			}
			Toast.makeText(getApplicationContext(), "Image Deleted",
					Toast.LENGTH_SHORT).show();
			// The media store row goes after the file, so the gallery stops listing a path that no
			// longer exists.
			deleteImageFromGallery();
			AlbumFragment.update(imagePath, true);
			// finish only schedules the close, so the lines after it still run on this instance.
			finish();
			deleteState = 0;
			progressDialog.dismiss();

		}

	}

	class FinishClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			FinalScreenActivity.this.finish();
		}

	}

	/**
	 * Puts a banner into the banner frame and requests an ad; any exception, such as from a
	 * missing container, is swallowed so the screen works without the ad.
	 */
	private void loadBannerAd() {
		try {
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getResources().getString(R.string.banner_id));
			FrameLayout adContainer = (FrameLayout) findViewById(R.id.banner);
			adContainer.addView(adView);
			AdRequest adRequestBuilder = new AdRequest.Builder().build();
			adView.loadAd(adRequestBuilder);

		} catch (Exception e) {
		}
	}

	/**
	 * Queries for rows whose DATA column equals imagePath, reading only _ID, and deletes the first
	 * match through its content URI; when nothing matches, moveToFirst is false and nothing is
	 * removed.
	 */
	public void deleteImageFromGallery() {
		String[] projection = { MediaStore.Images.Media._ID };

		// Match on the file path
		String selection = MediaStore.Images.Media.DATA + " = ?";
		String[] selectionArgs = new String[] { imagePath };

		// imageCursor can now be iterated to find the deleted image
		Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver resolver = getContentResolver();
		Cursor imageCursor = resolver.query(queryUri, projection, selection,
				selectionArgs, null);
		// Only the first matching row is deleted; further rows with the same path stay.
		if (imageCursor.moveToFirst()) {
			int idIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			long id = imageCursor.getLong(idIndex);
			Uri deleteUri = ContentUris.withAppendedId(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			resolver.delete(deleteUri, null, null);

		}
		imageCursor.close();
	}

	/**
	 * setContentView must come before every findViewById, and the image loader is configured
	 * before it is passed to the strip adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_screen);
		appContext = this;

		networkHelper = new ConnectionDetector(this);
		isOnline = networkHelper.isConnectingToInternet();

		if (isOnline) {
			loadBannerAd();
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		savedImage = (ImageView) findViewById(R.id.saved_image);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Share");
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		toolbar.setNavigationOnClickListener(new FinishClickListener());

		imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.appicon)
				.showImageOnFail(R.drawable.appicon)
				.showImageOnLoading(R.drawable.appicon).cacheInMemory(true)
				.cacheOnDisk(true).build();

		// Memory and disk caches are each 50 * 1024 * 1024 = 52,428,800 bytes, with five loader
		// threads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).memoryCacheSize(50 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024).threadPoolSize(5)
				.writeDebugLogs().build();
		imageLoader.init(config);
		// Both caches of the shared loader are emptied each time this screen is created, so the
		// strip icons are loaded again.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();

		lastLayout = (RelativeLayout) findViewById(R.id.last_layout);

		appsList = (RecyclerView) findViewById(R.id.appslist);
		appsList.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
				false);
		appsList.setLayoutManager(layoutManager);
		ImageAdapter adapter = new ImageAdapter(this, AppConstants.appIcons,
				screenWidth, screenHeight, imageLoader);
		appsList.setAdapter(adapter);
		// A tap at position p calls openApp(p) only when online; offline it shows a toast instead.
		appsList.addOnItemTouchListener(new RecyclerItemClickListener(this,
				appsList, new RecyclerItemClickListener.OnItemClickListener() {

					@Override
					public void onClick(View view, int position) {
						if (isOnline) {
							openApp(position);
						} else {
							Toast.makeText(FinalScreenActivity.this,
									"please check internet connection",
									Toast.LENGTH_SHORT).show();
						}
					}

				}));

		// getExtras is used without a null check, so this screen must be started with extras.
		isSaved = this.getIntent().getExtras().getBoolean("saved", false);
		// EditScreen.finalStarted decides which key holds the path: saved_path when set,
		// final_image_path otherwise.
		if (EditScreen.finalStarted) {
			imagePath = this.getIntent().getExtras().getString("saved_path");
		} else {
			imagePath = this.getIntent().getExtras()
					.getString("final_image_path");
		}

		// decodeFile returns null for an unreadable path, which leaves the preview empty.
		savedBitmap = BitmapFactory.decodeFile(imagePath);
		savedImage.setImageBitmap(savedBitmap);
		savedImage.getLayoutParams().width = screenWidth;
		// On a 1080x1920 display the preview is 1080 by 640, stretched by FIT_XY without keeping
		// the aspect ratio.
		savedImage.getLayoutParams().height = screenHeight / 3;
		savedImage.setScaleType(ImageView.ScaleType.FIT_XY);

		shareButton = (ImageView) findViewById(R.id.share_btn);
		deleteButton = (ImageView) findViewById(R.id.delete_btn);
		// Both buttons are squares of one eighth of the width, 135 px on a 1080-wide screen.
		shareButton.getLayoutParams().width = screenWidth / 8;
		shareButton.getLayoutParams().height = screenWidth / 8;
		shareButton.setOnClickListener(new ShareClickListener());
		deleteButton.getLayoutParams().width = screenWidth / 8;
		deleteButton.getLayoutParams().height = screenWidth / 8;
		deleteButton.setOnClickListener(new DeleteClickListener());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.final_screen_menu, menu);
		return true;
	}

	/**
	 * Any menu item opens this app's store page, and the call always reports the item as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (isOnline) {
			// A market URI needs an app that handles it; without one, startActivity throws
			// ActivityNotFoundException and a toast is shown.
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + getPackageName()));
			try {
				startActivity(rateIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), "No app can open the store",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"Please check internet connection", Toast.LENGTH_SHORT)
					.show();
		}

		return true;
	}

	/**
	 * Positions 0 to 3 each open one fixed store page, and any other position does nothing. If no
	 * app can open the page, the developer's store listing is tried, then a toast is shown.
	 */
	public void openApp(int position) {
		try {

			if (position == 0) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id="
								+ "com.examplestudio.ambedkarlivewallpaperhd")));
			}

			if (position == 1) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ "com.examplestudio.peacockphotoframeshd")));
			}

			if (position == 2) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ "com.examplestudio.naturephotoframes")));
			}

			if (position == 3) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ "com.examplestudio.gardenphotoframesnew")));
			}


		} catch (ActivityNotFoundException e) {
			try {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/developer?id=examplestudio")));
			} catch (ActivityNotFoundException e1) {
				Toast.makeText(getApplicationContext(), "No app can open the store",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends imagePath as image/jpeg together with a text line pointing to this app's store page.
	 * The authority given to getUriForFile must match the provider this app declares, or it
	 * throws, and any exception here is only printed.
	 */
	class ShareClickListener implements
			View.OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View arg0) {
			try {
				imageFile = new File(imagePath);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpeg");
				share.putExtra(Intent.EXTRA_TEXT,
						"check out app at:https://play.google.com/store/apps/details?id="
								+ getPackageName());
				Uri uri = FileProvider.getUriForFile(
						FinalScreenActivity.this,
						"com.briretra.coffeewithlovephotoframes.fileprovider",
						imageFile);
				share.putExtra(Intent.EXTRA_STREAM, uri);
				// The chooser asks the user for the target app each time.
				startActivity(Intent.createChooser(share, "Choose an app"));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
