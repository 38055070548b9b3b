// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: accepted by MultipartEntity; both modes write the same standard form.
package com.lidroid.xutils.http.client.multipart;

public enum HttpMultipartMode {
	STRICT, BROWSER_COMPATIBLE
}
