/*
 * Sends one multipart/form-data upload over HttpURLConnection and returns the server's answer as
 * text. The steps run in a fixed order: open the connection and set its headers, write every text
 * part, write the file part's header, copy the file, write the closing boundary, close both
 * streams, then read the response. The request body must be complete and closed before
 * getInputStream is called. The boundary in the Content-Type header must match the one used in the
 * body.
 */
package cn.obdara.biz.binary;

import cn.obdara.exception.ZYException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart/form-data POST (UTF-8) with text fields and one file.
 */
public class FormPost {
	/**
	 * Both timeouts are in milliseconds: 15 s to connect and 60 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;
	private static final String LINE_END = "\r\n";

	/**
	 * Sends params as text parts and file as a file part, and returns the response body. The
	 * file's stream is closed afterwards. Any IOException, including a non-2xx status, becomes a
	 * ZYException.
	 */
	public static String post(String url, Map<String, String> params, FormFile file) throws ZYException {
		// A random UUID makes it unlikely that the boundary appears inside the file data.
		String boundary = "----" + UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			OutputStream out = conn.getOutputStream();
			try {
				for (Map.Entry<String, String> param : params.entrySet()) {
					writeText(out, "--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END
							+ LINE_END
							+ (param.getValue() == null ? "" : param.getValue()) + LINE_END);
				}
				writeText(out, "--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + file.getFieldName() + "\"; filename=\""
						+ file.getFileName() + "\"" + LINE_END
						+ "Content-Type: " + file.getContentType() + LINE_END
						+ LINE_END);
				copy(file.getData(), out);
				// The CRLF ends the file data; the trailing "--" marks the last part.
				writeText(out, LINE_END + "--" + boundary + "--" + LINE_END);
			} finally {
				out.close();
				file.getData().close();
			}

			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(in, body);
				// Decoded as UTF-8 whatever charset the server declares.
				return body.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new ZYException(e);
		}
	}

	private static void writeText(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until read returns -1; a chunk may be shorter than the buffer.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
