/*
 * Fills game rows and resolves each image in three tiers: the in-memory map, then the
 * BitmapFileCache file, then an ImageLoadTask download. A downloaded image is written to the file
 * cache, stored in the map and shown by redrawing the list. getView and the task callback share
 * the map.
 */
package com.dalnolia.android.triviographyopenteam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolia.android.bitmap.cache.BitmapFileCache;
import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.common.BuildConfiguration;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.sao.task.ImageLoadTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row per game: name, description and image. An image is taken from BitmapFileCache, else
 * downloaded once from the assets endpoint, cached and shown when it arrives.
 */
public class GamesAdapter extends ArrayAdapter<Game> implements ImageLoadTask.ImageLoadCallback {

	private final int resource;
	/** Image name -> bitmap; a null value means the download is running or failed. */
	private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

	public GamesAdapter(Context context, int resource, List<Game> games) {
		super(context, resource, games);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, but every field is set again. A null image clears the view, so a
		// reused row never keeps another game's picture.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(resource, parent, false);
		Game game = getItem(position);

		((TextView) row.findViewById(R.id.txt_game_row_name)).setText(game.getName());
		((TextView) row.findViewById(R.id.txt_game_row_description)).setText(game.getDescription());
		((ImageView) row.findViewById(R.id.img_game_row_image)).setImageBitmap(getImage(game.getImage()));

		return row;
	}

	private Bitmap getImage(String imageName) {
		if (imageName == null) {
			return null;
		}
		// containsKey is checked rather than a null result, so a name whose load is running or has
		// failed is not requested again.
		if (images.containsKey(imageName)) {
			return images.get(imageName);
		}
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFileCache.INSTANCE.get(imageName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The entry is stored before the task starts, marking the name as in progress. Later
		// getView calls for it get null without a second task.
		images.put(imageName, bitmap);
		if (bitmap == null) {
			ImageLoadTask task = new ImageLoadTask(getContext());
			task.setListener(this);
			Map<String, String> params = new HashMap<String, String>();
			// The task receives the assets base URL and the image name as separate entries of one
			// map.
			params.put(ImageLoadTask.ASSETS_URL, BuildConfiguration.getAssetsEndpoint(getContext()));
			params.put(ImageLoadTask.IMAGE_NAME, imageName);
			task.execute(params);
		}
		return bitmap;
	}

	@Override
	public void OnImageLoaded(String imageName, Bitmap imageBitmap) {
		// After a failed download the null entry stays, so that image is not retried while this
		// adapter lives.
		if (imageBitmap == null) {
			return;
		}
		try {
			BitmapFileCache.INSTANCE.put(imageName, imageBitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The map is updated even when the file write fails, so the image still shows in this
		// adapter.
		images.put(imageName, imageBitmap);
		// Visible rows call getView again and now find the bitmap in the map.
		notifyDataSetChanged();
	}
}
