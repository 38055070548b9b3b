// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the headers and body HttpUtils sends.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private MultipartEntity bodyEntity;

	public void addHeader(String name, String value) {
		// A repeated name replaces the earlier value here, whereas xUtils keeps both headers.
		headers.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setBodyEntity(MultipartEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public MultipartEntity getBodyEntity() {
		return bodyEntity;
	}
}
