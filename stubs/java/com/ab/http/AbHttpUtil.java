// Stand-in for AndBase's AbHttpUtil (com.ab), which no registry serves: a plain GET (no headers) with
// HttpURLConnection on a background thread; onSuccess(code, body) for a 2xx answer, else onFailure, then
// onFinish, on the main thread.
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AbHttpUtil {
	private static AbHttpUtil instance;

	/**
	 * The context is ignored in this stub, unlike AndBase, whose AbHttpUtil passes it on to the
	 * HTTP client it builds.
	 */
	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	public void get(final String url, final AbStringHttpResponseListener listener) {
		listener.onStart();
		new Thread() {
			@Override
			public void run() {
				int code = 0;
				String content;
				Throwable error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; in != null && (n = in.read(buf)) > 0;) {
						bytes.write(buf, 0, n);
					}
					content = bytes.toString("UTF-8");
					conn.disconnect();
					if (code < 200 || code >= 300) {
						error = new IOException("HTTP " + code);
					}
				} catch (Exception e) {
					error = e;
					content = String.valueOf(e.getMessage());
				}
				final int statusCode = code;
				final String body = content;
				final Throwable failure = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							listener.onSuccess(statusCode, body);
						} else {
							listener.onFailure(statusCode, body, failure);
						}
						listener.onFinish();
					}
				});
			}
		}.start();
	}
}
