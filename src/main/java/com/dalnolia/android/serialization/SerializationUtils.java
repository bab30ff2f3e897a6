/*
 * Pairs Java object streams with Base64 so objects can be stored as text, such as a preferences
 * value. fromString reverses toString.
 */
package com.dalnolia.android.serialization;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns an object into a Base64 string by Java serialization, and back.
 */
public class SerializationUtils {

	public static String toString(Serializable object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the object stream's buffer into the byte array, and it must come before
		// toByteArray or the data may be cut short.
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * A null string, bad Base64 or an unknown class throws.
	 */
	public static Object fromString(String string) throws IOException, ClassNotFoundException {
		if (string == null)
			throw new IOException("Nothing to deserialize");
		byte[] data;
		try {
			// DEFAULT decoding also accepts the line-free NO_WRAP output that toString produces.
			data = Base64.decode(string, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// Rethrown as IOException, so callers handle one checked type for bad input.
			throw new IOException(e);
		}
		// Bytes that were not written by an object stream fail here, when the constructor checks
		// the stream header.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

}
