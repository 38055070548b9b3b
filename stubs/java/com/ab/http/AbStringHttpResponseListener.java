// Stand-in for AndBase (com.ab), which no registry serves: the callbacks of AbHttpUtil.get, all on the main thread.
package com.ab.http;

public class AbStringHttpResponseListener {

	public void onStart() {
	}

	public void onSuccess(int statusCode, String content) {
	}

	public void onFailure(int statusCode, String content, Throwable error) {
	}

	/** Called last, after onSuccess or onFailure. */
	public void onFinish() {
	}
}
