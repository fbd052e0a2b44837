package cn.zytec.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Shrinks pictures before upload or display. The picture is decoded with a power-of-two sample
 * size so that its longer side does not exceed the given maximum.
 */
public class Compress {
	private static final int MAX_UPLOAD_SIDE = 1280;
	private static final int MAX_PREVIEW_SIDE = 480;
	private static final int JPEG_QUALITY = 80;

	/**
	 * The picture as JPEG, ready for a multipart upload.
	 */
	public static InputStream compressPic(File file) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		decode(file, MAX_UPLOAD_SIDE).compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * A small bitmap of the picture for previews and thumbnails.
	 */
	public static Bitmap compressPicToBitmap(File file) {
		return decode(file, MAX_PREVIEW_SIDE);
	}

	private static Bitmap decode(File file, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}
}
