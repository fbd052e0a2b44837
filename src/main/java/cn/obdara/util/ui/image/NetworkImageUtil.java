/*
 * Fetches a picture over HTTP with fixed timeouts and decodes the whole response into a Bitmap in
 * one blocking call.
 */
package cn.obdara.util.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkImageUtil {
	/**
	 * Milliseconds: 15 s to connect and 30 s between reads. A timeout raises an IOException, which
	 * becomes null.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Downloads and decodes the picture at url, at full size. useCaches lets the HTTP cache
	 * answer. Returns null when the download or the decoding fails. Call it off the UI thread.
	 */
	public static Bitmap getBitmap(String url, boolean useCaches) throws MalformedURLException {
		// Built outside the try, so a malformed url reaches the caller as MalformedURLException
		// even though that is an IOException. Every later I/O failure gives null.
		URL u = new URL(url);
		try {
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(useCaches);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null when the data is not a picture.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
