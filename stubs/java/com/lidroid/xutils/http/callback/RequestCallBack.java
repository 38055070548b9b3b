// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: what HttpUtils.send reports to, on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/** Called if a request is cancelled; this stand-in never cancels. */
	public void onStopped() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
