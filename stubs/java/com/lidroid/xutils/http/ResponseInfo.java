// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a successful answer; result is the body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
