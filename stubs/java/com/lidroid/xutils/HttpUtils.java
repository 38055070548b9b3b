// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry serves: sends the request with
// HttpURLConnection on a background thread (RequestParams' headers, the multipart body) and reports
// onSuccess(body) for a 2xx answer, else onFailure, on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {
	private int timeout = 15000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Returns nothing and starts a new thread for each call, whereas xUtils runs requests on a
	 * thread pool and its send returns a handler that can cancel the request.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		callBack.onStart();
		new Thread() {
			@Override
			public void run() {
				HttpException error = null;
				String body;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setRequestMethod(method.name());
					for (Map.Entry<String, String> h : params.getHeaders().entrySet()) {
						conn.setRequestProperty(h.getKey(), h.getValue());
					}
					MultipartEntity entity = params.getBodyEntity();
					if (method == HttpRequest.HttpMethod.POST && entity != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", entity.getContentType());
						OutputStream out = conn.getOutputStream();
						entity.writeTo(out);
						out.close();
					}
					int code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; in != null && (n = in.read(buf)) > 0;) {
						bytes.write(buf, 0, n);
					}
					body = bytes.toString("UTF-8");
					conn.disconnect();
					if (code < 200 || code >= 300) {
						error = new HttpException("HTTP " + code);
					}
				} catch (Exception e) {
					error = new HttpException(e);
					body = String.valueOf(e.getMessage());
				}
				final HttpException failure = error;
				final String result = body;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onSuccess(new ResponseInfo<String>(result));
						} else {
							// For a non-2xx answer msg is the response body, where xUtils passes
							// the exception's message.
							callBack.onFailure(failure, result);
						}
					}
				});
			}
		}.start();
	}
}
