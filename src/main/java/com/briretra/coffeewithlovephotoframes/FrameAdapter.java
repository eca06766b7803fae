package com.briretra.coffeewithlovephotoframes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Rows of the editor's frames list: one square image of each frame, as wide as the side panel (a
 * quarter of the screen width).
 */
public class FrameAdapter extends BaseAdapter {

	Context context;
	int[] frames;
	int rowSize;
	ImageLoader imageLoader;

	public FrameAdapter(Context context, int[] frames, int screenHeight,
			int screenWidth, ImageLoader imageLoader) {
		this.context = context;
		this.frames = frames;
		this.rowSize = screenWidth / 4;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return frames.length;
	}

	@Override
	public Object getItem(int position) {
		return frames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView frame = (ImageView) convertView;
		if (frame == null) {
			frame = new ImageView(context);
			frame.setLayoutParams(new AbsListView.LayoutParams(rowSize, rowSize));
			frame.setPadding(6, 6, 6, 6);
			frame.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		// Runs for reused views too, so a recycled row switches to this position's frame.
		imageLoader.displayImage("drawable://" + frames[position], frame);
		return frame;
	}
}
