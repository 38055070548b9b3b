/*
 * Performs blocking HTTP GETs for TaskGet. It adds the signed-in user's token header when there is
 * one and returns the body as UTF-8 text, after the url has passed through encode.
 */
package com.renlelin.android.app.utils;

import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.bean.UserInfoBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Caller {

	/**
	 * Synchronous GET with the stored user's token in U2_TOKEN; the body, or null on failure.
	 */
	public static String setGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encode(url)).openConnection();
			// The connect and read timeouts are 15 seconds each. A timeout, an error status that
			// makes getInputStream throw, or any other failure returns null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			UserInfoBean user = MyApplication.getUserInfo();
			if (user != null && user.token != null)
				conn.setRequestProperty("U2_TOKEN", user.token);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			// The body is decoded as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Percent-encodes spaces and non-ASCII characters (as UTF-8) the way Android's own HTTP stack
	 * does, so the screens' unencoded texts reach the server; what is already encoded stays.
	 */
	public static String encode(String url) throws java.io.UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			// Printable ASCII from '!' to '~' stays, so existing %xx escapes pass unchanged. A
			// space becomes %20, and 医 becomes its three UTF-8 bytes, %E5%8C%BB. The mask turns a
			// signed byte such as -27 into 229, which prints as E5.
			if (c > ' ' && c < 127)
				sb.append(c);
			else
				for (byte b : String.valueOf(c).getBytes("UTF-8"))
					sb.append(String.format("%%%02X", b & 0xff));
		}
		return sb.toString();
	}
}
