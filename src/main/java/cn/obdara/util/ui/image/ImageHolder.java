/*
 * Wraps Universal Image Loader's singleton so that every picture goes through the same caching
 * rules with a placeholder. Both setters funnel into buildOptions, which uses one drawable for the
 * loading, empty and failed cases.
 */
package cn.obdara.util.ui.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.obdara.R;

/**
 * Loads network pictures into ImageViews through Universal Image Loader (set up in App), cached
 * in memory and on disk. Safe for recycled list rows: each call replaces the view's pending load.
 */
public class ImageHolder {

	public static void setAvatar(ImageView imageView, String url) {
		setAvatar(imageView, url, R.drawable.default_avatar);
	}

	/**
	 * defaultResId shows while loading, and stays when url is null, empty or fails to load.
	 */
	public static void setAvatar(ImageView imageView, String url, int defaultResId) {
		ImageLoader.getInstance().displayImage(url, imageView, buildOptions(defaultResId));
	}

	public static void setThumbImage(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView, buildOptions(R.drawable.default_attach_image));
	}

	/**
	 * The picture's file name: the last segment of its URL, e.g. "up/2/x.jpg" gives "x.jpg".
	 */
	public static String getAttachImageName(String url) {
		// split drops trailing empty strings, so "a/b/" also gives "b". A url with no slash comes
		// back whole, and a null url throws NullPointerException.
		String[] strs = url.split("/");
		return strs[strs.length - 1];
	}

	/**
	 * A new options object is built on each call; only the placeholder differs between callers.
	 */
	private static DisplayImageOptions buildOptions(int defaultResId) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId).cacheInMemory(true).cacheOnDisk(true).build();
	}
}
