/*
 * Keeps one process-wide enum instance whose folder, set by init, is shared by put, get and clear.
 * All three are synchronized on that instance, so file writes, reads and deletions never overlap.
 * put stores PNG files, get decodes them back, and clear empties the folder recursively.
 */
package com.dalnolia.android.bitmap.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps bitmaps as PNG files, one per name, in a folder under the app's cache folder. init must
 * run first; until then put and get throw IOException.
 */
public enum BitmapFileCache {
	INSTANCE;

	private File folder = null;

	/** Uses (and creates) getCacheDir()/folderName; false when the folder cannot be made. */
	public synchronized boolean init(Context context, String folderName) {
		File dir = new File(context.getCacheDir(), folderName);
		// An existing directory is reused. If mkdirs fails, folder keeps its earlier value, so a
		// previous successful init still holds.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		folder = dir;
		return true;
	}

	public synchronized void put(String name, Bitmap bitmap) throws IOException {
		File file = getFile(name);
		File parent = file.getParentFile();
		// The parent is made again here because the folder may have been emptied or removed since
		// init. A name containing slashes also lands in a subfolder this way.
		if (!parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("Cannot create " + parent);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless and ignores the quality value. A false result becomes an
			// IOException, thrown after the finally block closes the stream.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				throw new IOException("Cannot write " + file);
			}
		} finally {
			out.close();
		}
	}

	/** The stored bitmap, or null when nothing is stored under that name. */
	public synchronized Bitmap get(String name) throws IOException {
		File file = getFile(name);
		// A missing file counts as a miss, while a file that exists but cannot be decoded throws.
		if (!file.isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			throw new IOException("Cannot read " + file);
		}
		return bitmap;
	}

	/** Deletes every stored bitmap; the folder stays. */
	public synchronized void clear() {
		// Before init there is no folder, so nothing is deleted.
		if (folder != null) {
			delete(folder, false);
		}
	}

	private File getFile(String name) throws IOException {
		if (folder == null) {
			throw new IOException("BitmapFileCache is not initialized");
		}
		if (name == null) {
			throw new IOException("No image name");
		}
		return new File(folder, name);
	}

	/**
	 * With self false only the contents are removed. listFiles gives null for a plain file, which
	 * ends the recursion there.
	 */
	private static void delete(File file, boolean self) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child, true);
			}
		}
		if (self) {
			file.delete();
		}
	}
}
