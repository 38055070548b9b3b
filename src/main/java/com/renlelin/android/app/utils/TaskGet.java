/*
 * Each instance runs one request and, like any AsyncTask, can be executed only once.
 */
package com.renlelin.android.app.utils;

import android.os.AsyncTask;

/**
 * GETs url on a background thread (through Caller.setGet) and hands (url, content) to the
 * callback on the main thread; content is null on failure.
 */
public class TaskGet extends AsyncTask<Void, Void, String> {

	private String url;
	private CallBack callBack;

	public TaskGet(String url, CallBack callBack) {
		this.url = url;
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(Void... params) {
		return Caller.setGet(url);
	}

	@Override
	protected void onPostExecute(String content) {
		// The callback runs even when content is null, so callers handle failure there.
		if (callBack != null)
			callBack.getMessage(url, content);
	}

	public interface CallBack {
		void getMessage(String url, String content);
	}
}
