// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: holds the request methods HttpUtils_2 sends.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
