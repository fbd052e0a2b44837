package cn.zytec.android.utils;

import cn.zytec.http.Post;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * A POST with no fields; returns the response body.
	 */
	public static String postRespString(String url) throws IOException {
		return new Post(url).execute();
	}

	/**
	 * GETs url into dest, creating dest's parent folders. On failure dest is deleted so that no
	 * partial file is taken for a complete one.
	 */
	public static void downloadFile(String url, File dest) throws IOException {
		dest.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		InputStream in = conn.getInputStream();
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			dest.delete();
			throw e;
		} finally {
			in.close();
		}
	}
}
