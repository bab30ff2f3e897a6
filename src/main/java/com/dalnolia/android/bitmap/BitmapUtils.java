/*
 * Builds shaped copies of bitmaps for display and encodes bitmaps as Base64 JPEG text. Both
 * methods are static and keep no state.
 */
package com.dalnolia.android.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Shapes and encodes bitmaps.
 */
public class BitmapUtils {

	/**
	 * A new width x height bitmap: the source scaled to cover it (centred, the overflow cut off),
	 * with rounded corners and a border of borderWidth pixels drawn inside the edge. Null when the
	 * source is null, a size is not positive, or memory runs out.
	 */
	public static Bitmap getSquareRoundedShape(Bitmap source, int width, int height,
			int cornerRadius, int borderWidth, int borderColor) {
		// Empty sources are rejected as well, because the scale below divides by their width and
		// height.
		if (source == null || width <= 0 || height <= 0 || source.getWidth() <= 0 || source.getHeight() <= 0) {
			return null;
		}
		try {
			Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			// The larger ratio makes the source cover both sides. For example, a 200x100 source
			// into 50x50 gives max(0.25, 0.5) = 0.5, so the source becomes 100x50.
			float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			// Centres the scaled image. In that example x shifts by (50 - 100) / 2 = -25 and y by
			// 0, so 25 pixels are cut from each side.
			matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
			BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(matrix);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			paint.setShader(shader);
			// The shader fills only the rounded rectangle, so the pixels beyond the corners stay
			// transparent in the ARGB output.
			canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);

			if (borderWidth > 0) {
				Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
				border.setStyle(Paint.Style.STROKE);
				border.setStrokeWidth(borderWidth);
				border.setColor(borderColor);
				// A stroke is centred on its path, so insetting by half its width keeps the whole
				// border inside the bitmap. For example, width 2 insets by 1.
				float half = borderWidth / 2f;
				canvas.drawRoundRect(new RectF(half, half, width - half, height - half), cornerRadius, cornerRadius, border);
			}
			return output;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** The bitmap as JPEG (quality 90) in one line of Base64. */
	public static String toBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG carries no alpha, so transparent areas such as rounded corners are not kept.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// NO_WRAP leaves out line breaks, so the text stays on one line.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
