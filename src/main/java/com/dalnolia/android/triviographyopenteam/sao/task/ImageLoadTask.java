/*
 * Downloads one image in the background by joining a base URL and an image name from the first map
 * passed to execute, then calling BitmapLoader.downloadBitmap. onPostExecute, on the UI thread,
 * passes the listener the image name with the bitmap, or with null after an IOException, so
 * callers can match each result to its request.
 */
package com.dalnolia.android.triviographyopenteam.sao.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.dalnolia.android.bitmap.BitmapLoader;

import java.io.IOException;
import java.util.Map;

public class ImageLoadTask extends AsyncTask<Map<String,String>, Object, Bitmap> {

    private final static String TAG = ImageLoadTask.class.getCanonicalName();

    public static final String IMAGE_NAME = "IMAGE_NAME";
    public static final String ASSETS_URL = "ASSETS_URL";

    private Context context;
    /**
     * Set in doInBackground before the download, so the callback carries the name even when the
     * download fails.
     */
    private String imageName = null;
    private Exception exception;

    public ImageLoadTask(Context context) {
        this.context = context;
    }


    public interface ImageLoadCallback {
        public void OnImageLoaded(String imageName, Bitmap imageBitmap);
    }

    private ImageLoadCallback mListener;

    @Override
    public void onPreExecute() {}

    @Override
    public void onPostExecute(Bitmap imageBitmap) {
        if (this.exception == null)
            this.mListener.OnImageLoaded(this.imageName, imageBitmap);
        else
            processException();
    }

    private void processException() {
        this.mListener.OnImageLoaded(this.imageName, null);
    }

    @Override
    protected Bitmap doInBackground(Map<String,String>... params) {
        Map<String, String> dataMap = params[0];
        imageName = dataMap.get(IMAGE_NAME);

        StringBuffer imageUrl = new StringBuffer();
        // Plain concatenation with no separator: for example, base "assets/" and name "logo.png"
        // give "assets/logo.png". A missing ASSETS_URL is appended as the text null.
        imageUrl.append(dataMap.get(ASSETS_URL)).append(imageName);

        Log.d(TAG, "Loading image : " + imageUrl.toString());

        try {
            return BitmapLoader.downloadBitmap(imageUrl.toString());

        } catch (IOException e) {
            this.exception = e;
        }

        return null;
    }

    public void setListener(ImageLoadCallback mListener) {
        this.mListener = mListener;
    }
}
