package com.briretra.coffeewithlovephotoframes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The final screen's strip of other apps: one square icon each, a fifth of the screen width.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.IconHolder> {

	Context context;
	int[] icons;
	int iconSize;
	ImageLoader imageLoader;

	public ImageAdapter(Context context, int[] icons, int screenWidth,
			int screenHeight, ImageLoader imageLoader) {
		this.context = context;
		this.icons = icons;
		this.iconSize = screenWidth / 5;
		this.imageLoader = imageLoader;
	}

	/**
	 * The ImageView is the item's whole view, so the holder keeps it typed for binding.
	 */
	static class IconHolder extends RecyclerView.ViewHolder {

		ImageView icon;

		IconHolder(ImageView icon) {
			super(icon);
			this.icon = icon;
		}
	}

	@Override
	public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView icon = new ImageView(context);
		icon.setLayoutParams(new RecyclerView.LayoutParams(iconSize, iconSize));
		icon.setPadding(8, 8, 8, 8);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		return new IconHolder(icon);
	}

	@Override
	public void onBindViewHolder(IconHolder holder, int position) {
		imageLoader.displayImage("drawable://" + icons[position], holder.icon);
	}

	@Override
	public int getItemCount() {
		return icons.length;
	}
}
