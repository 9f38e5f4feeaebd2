/*
 * Fetches a URL, or posts a file's bytes to one, and returns the whole answer decoded as UTF-8.
 * Both calls share the same reading and copying steps.
 */
package cn.meldatro.common;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls; callers run them off the UI thread. Any failure gives "".
 */
public class HttpAgent {

	public static String getUrlData(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Sends the file's bytes as the request body.
	 */
	public static String postData(String url, String filePath) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The method and output flag must be set before getOutputStream. The body is closed
			// before read, so the request is complete by the time the answer is read.
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			InputStream in = new FileInputStream(filePath);
			OutputStream out = conn.getOutputStream();
			copy(in, out);
			in.close();
			out.close();
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// This call also throws for an error status, and the callers turn that into "".
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		in.close();
		conn.disconnect();
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Stops when read returns -1 at the end of the stream.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
