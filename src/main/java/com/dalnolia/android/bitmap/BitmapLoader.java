/*
 * Fetches an image over HttpURLConnection with 30-second connect and read timeouts and decodes the
 * body with BitmapFactory. The stream and the connection are released on every path, including
 * thrown exceptions.
 */
package com.dalnolia.android.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoader {

	private static final int TIMEOUT_MILLIS = 30000;

	/**
	 * Downloads and decodes an image. A reply other than 200 throws IOException; content that is
	 * not an image gives null.
	 */
	public static Bitmap downloadBitmap(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try {
			// getResponseCode sends the request and reads the status, and the body stream is
			// opened only for 200.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			// Runs after the stream is closed and also when the status check throws.
			connection.disconnect();
		}
	}

}
