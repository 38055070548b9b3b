/*
 * Checks and reads the status fields of a server JSON response; a null or non-JSON body counts as
 * failure.
 */
package com.renlelin.android.app.utils;

import org.json.JSONObject;

/**
 * Reads the response envelope {resultCode, resultMsg, token, data}; "1000" is success.
 */
public class ResultUtil {

	public static boolean isSuccess(String json) {
		try {
			return "1000".equals(new JSONObject(json).optString("resultCode"));
		} catch (Exception e) {
			return false;
		}
	}

	public static String getResultMsg(String json) {
		try {
			String msg = new JSONObject(json).optString("resultMsg");
			// An absent or empty resultMsg, like a body that is not JSON, falls back to 网络异常.
			return msg.length() > 0 ? msg : "网络异常";
		} catch (Exception e) {
			return "网络异常";
		}
	}
}
