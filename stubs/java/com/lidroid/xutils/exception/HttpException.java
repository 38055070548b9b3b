// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the failure HttpUtils hands to onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
