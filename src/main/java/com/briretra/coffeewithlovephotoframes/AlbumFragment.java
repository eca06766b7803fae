/*
 * Lists the saved JPEGs from the folder named by R.string.app_name on external storage as a
 * three-column grid of thumbnails, and opens FinalScreenActivity on the one tapped. The list is
 * the static imagePaths. loadImages fills it when the view is built, update changes it from other
 * screens, and every getView reads it. update notifies the adapter only while a grid exists,
 * because onDestroyView clears the static adapter.
 */
package com.briretra.coffeewithlovephotoframes;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The ALBUMS tab: the JPEGs that EditScreen saved, newest first. A tap opens the final screen on
 * one of them.
 */
public class AlbumFragment extends Fragment {

	private static final int columns = 3;

	/**
	 * Static so update can change it while no grid is shown; loadImages rebuilds it from disk on
	 * each onCreateView.
	 */
	static ArrayList<String> imagePaths = new ArrayList<String>();
	static AlbumAdapter adapter;

	/**
	 * Called after a save (deleted false: the path goes first) and after a delete (deleted true: it
	 * leaves the list).
	 */
	public static void update(String path, boolean deleted) {
		// Removing first keeps a path from appearing twice: a re-saved path moves to index 0 and a
		// deleted one drops out; removing an absent path does nothing.
		imagePaths.remove(path);
		if (!deleted) {
			imagePaths.add(0, path);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** Reads the save folder, newest file first. */
	void loadImages() {
		imagePaths.clear();
		File[] files = new File(Environment.getExternalStorageDirectory(),
				getString(R.string.app_name)).listFiles();
		// listFiles gives null when the folder is missing or unreadable; the list then stays
		// empty.
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Comparing b before a puts the larger lastModified first, so the newest file
				// leads.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (File file : files) {
			// Only names ending in lower-case .jpg are listed; other files in the folder are
			// skipped.
			if (file.getName().endsWith(".jpg")) {
				imagePaths.add(file.getAbsolutePath());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loadImages();
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(columns);
		adapter = new AlbumAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// FinalScreenActivity reads "saved_path" while this flag is set.
				EditScreen.finalStarted = false;
				Intent intent = new Intent(getActivity(), FinalScreenActivity.class);
				intent.putExtra("final_image_path", imagePaths.get(position));
				startActivity(intent);
			}
		});
		return grid;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Leaves update with no adapter to notify once the grid is gone.
		adapter = null;
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are square and a third of the screen wide: a 1080 px screen gives 360.
			int size = getResources().getDisplayMetrics().widthPixels / columns;
			ImageView thumbnail = new ImageView(getActivity());
			thumbnail.setLayoutParams(new AbsListView.LayoutParams(size, size));
			thumbnail.setPadding(4, 4, 4, 4);
			thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// The first decode reads only the size, and the sample size then shrinks the real
			// decode to about one cell's width. For example, a 1440-wide JPEG in a 360 cell gives
			// 4, and max keeps the value at 1 for images narrower than a cell.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePaths.get(position), options);
			options.inSampleSize = Math.max(1, options.outWidth / size);
			options.inJustDecodeBounds = false;
			thumbnail.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position), options));
			return thumbnail;
		}
	}
}
