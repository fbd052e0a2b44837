/*
 * Stores and reads full-size pictures as files named by the caller in one cache directory. The
 * same name always maps to the same file, so a put replaces any earlier picture of that name.
 */
package cn.obdara.util.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.obdara.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Full-size pictures kept in startcity/pics/original_pic under their file names.
 */
public class LocalImageCacheUtil {

	/**
	 * Null when the picture is not cached.
	 */
	public static Bitmap getOriginalPic(String name) {
		File file = new File(FileUtil.getOriginalPicCacheDir(), name);
		// decodeFile itself returns null when the file exists but cannot be decoded, so callers
		// also see null in that case.
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	/**
	 * Writes the picture as JPEG at quality 100. A failed write deletes the partial file so that it
	 * is not read back later.
	 */
	public static void putOriginalPic(Bitmap bitmap, String name) {
		File file = new File(FileUtil.getOriginalPicCacheDir(), name);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// The finally below closes the stream even when compress throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			file.delete();
		}
	}
}
