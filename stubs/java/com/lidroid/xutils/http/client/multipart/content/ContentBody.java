// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: one part of a MultipartEntity.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public interface ContentBody {
	/** File name for the Content-Disposition, or null for a plain field. */
	String getFilename();

	String getMimeType();

	void writeTo(OutputStream out, Charset charset) throws IOException;
}
