/*
 * Downloads a url into a file in one blocking call, so it has to run off the main thread;
 * DownloadFileUtil.downloadFile throws IOException on failure.
 */
package com.renlelin.android.app.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileUtil {

	/**
	 * GETs url into file (parent folders made). The body goes to a ".tmp" file first, so file only
	 * ever appears whole; a failed download leaves nothing behind.
	 */
	public static void downloadFile(String url, File file) throws IOException {
		file.getParentFile().mkdirs();
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;)
					out.write(buf, 0, n);
			} finally {
				out.close();
				in.close();
			}
			// A failed rename is reported as an IOException, and the temporary file is then
			// removed in the finally.
			if (!tmp.renameTo(file))
				throw new IOException("cannot write " + file);
		} finally {
			// After a successful rename tmp no longer exists, so this only clears a partial or
			// unrenamed download.
			tmp.delete();
			conn.disconnect();
		}
	}
}
