/*
 * Downloads through BitmapLoader off the main thread, then acts on the main thread. There it
 * either passes the bitmap and the stored shape values to the callback, or shapes the bitmap with
 * BitmapUtils and sets it on the view. Every setting is fixed at construction, and execute starts
 * the work.
 */
package com.dalnolia.android.bitmap;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Downloads an image and hands it to the callback with the shape values it was given. With a null
 * callback it shapes the image as a size x size rounded square and sets it on the view itself.
 * A failed download changes nothing.
 */
public class BitmapLoadAndProcessTask extends AsyncTask<Void, Void, Bitmap> {

	public interface BitmapLoadAndProcessTaskCallback {
		void onBitmapLoadAndProcessCompleted(Bitmap bitmap, ImageView imageViewToUpdate, int borderSpace,
				int borderWith, int borderColor, int roundedCornerRadius);
	}

	private final BitmapLoadAndProcessTaskCallback listener;
	private final ImageView imageView;
	private final String url;
	private final int size;
	private final int borderWidth;
	private final int borderColor;
	private final int cornerRadius;

	public BitmapLoadAndProcessTask(BitmapLoadAndProcessTaskCallback listener, ImageView imageView, String url,
			int size, int borderWidth, int borderColor, int cornerRadius) {
		this.listener = listener;
		this.imageView = imageView;
		this.url = url;
		this.size = size;
		this.borderWidth = borderWidth;
		this.borderColor = borderColor;
		this.cornerRadius = cornerRadius;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			// An IOException, such as a reply other than 200, becomes null here. A body that
			// cannot be decoded also comes back as null.
			return BitmapLoader.downloadBitmap(url);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Null covers both a failed download and undecodable content, and in either case neither
		// the callback nor the view is touched.
		if (bitmap == null) {
			return;
		}
		if (listener != null) {
			// size is passed in the borderSpace slot, and MessagesAdapter uses it there as both
			// width and height.
			listener.onBitmapLoadAndProcessCompleted(bitmap, imageView, size, borderWidth, borderColor, cornerRadius);
		} else {
			Bitmap shaped = BitmapUtils.getSquareRoundedShape(bitmap, size, size, cornerRadius, borderWidth, borderColor);
			// Shaping gives null for a size that is not positive or when memory runs out, and the
			// view then keeps its current image.
			if (shaped != null) {
				imageView.setImageBitmap(shaped);
			}
		}
	}
}
