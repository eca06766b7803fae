/*
 * Shows the frames in a three-column grid of square cells, with a banner ad wherever position % 7
 * == 4, and starts EditScreen when a frame cell is tapped. A tap on a frame cell stores the raw
 * grid position in AppConstants.selectedPosition and copies photoBitmap into selectedBitmap; taps
 * on ad cells are ignored. The static fields outlive the fragment, so other screens can set and
 * read them.
 */
package com.briretra.coffeewithlovephotoframes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

/**
 * The FRAMES tab: a grid of the frames with an ad slot wherever position % 7 == 4, the positions
 * that EditScreen skips when it maps a grid position to a frame. Its static fields carry the photo
 * between the screens.
 */
public class ImageHolder extends Fragment {

	public static Bitmap photoBitmap, selectedBitmap;
	public static File photoFile;
	public static String statusMessage;

	private static final int columns = 3;

	private static final int[] frames = { R.drawable.frame1, R.drawable.frame2,
			R.drawable.frame3, R.drawable.frame4, R.drawable.frame5,
			R.drawable.frame6, R.drawable.frame7, R.drawable.frame8,
			R.drawable.frame9, R.drawable.frame10, R.drawable.frame11,
			R.drawable.frame12, R.drawable.frame13, R.drawable.frame14 };

	/**
	 * Positions 4, 11, 18 and so on are ad cells.
	 */
	private static boolean isAdSlot(int position) {
		return position % 7 == 4;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(columns);
		grid.setAdapter(new FramesGridAdapter());
		grid.setOnItemClickListener(new FrameClickListener());
		return grid;
	}

	class FrameClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (isAdSlot(position)) {
				return;
			}
			AppConstants.selectedPosition = position;
			// With no photo, selectedBitmap becomes null too, and statusMessage records the
			// reason.
			selectedBitmap = photoBitmap;
			if (photoBitmap == null) {
				statusMessage = "No photo chosen";
			}
			startActivity(new Intent(getActivity(), EditScreen.class));
		}
	}

	class FramesGridAdapter extends BaseAdapter {

		/**
		 * With 14 frames: 14 + 15 / 6 = 16 cells, positions 0 to 15, with ads at 4 and 11.
		 */
		@Override
		public int getCount() {
			// An ad slot after the first four frames and after every six more.
			return frames.length + (frames.length + 1) / 6;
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
			// Square cells a third of the screen wide; a new view is built on every call, so no
			// recycled view is reused.
			int size = getResources().getDisplayMetrics().widthPixels / columns;
			View cell;
			if (isAdSlot(position)) {
				AdView adView = new AdView(getActivity());
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(getString(R.string.banner_id));
				adView.loadAd(new AdRequest.Builder().build());
				cell = adView;
			} else {
				// A frame cell's index subtracts the ads before it: position 12 gives 12 - 14 / 7
				// = 10, which is frame11.
				ImageView frame = new ImageView(getActivity());
				frame.setPadding(8, 8, 8, 8);
				frame.setScaleType(ImageView.ScaleType.FIT_XY);
				// Positions 0-3, 5-10 and 12-15 hold the frames in order.
				frame.setImageResource(frames[position - (position + 2) / 7]);
				cell = frame;
			}
			cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
			return cell;
		}
	}
}
