/*
 * Crops a bitmap to its centred square in one call; CropImageActivity uses it for avatars.
 */
package cn.obdara.util.ui.image;

import android.graphics.Bitmap;

public class ImageZoomUtil {

	/**
	 * The largest centred square of bitmap, e.g. 400x300 gives the 300x300 middle.
	 */
	public static Bitmap clipImage(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		// Integer division floors odd differences, so 301x300 gives an x offset of 0.
		return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
	}
}
