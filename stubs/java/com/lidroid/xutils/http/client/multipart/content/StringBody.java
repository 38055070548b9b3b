// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a text field, written in the entity's charset.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringBody implements ContentBody {
	private final String text;

	public StringBody(String text) {
		this.text = text;
	}

	public String getFilename() {
		return null;
	}

	public String getMimeType() {
		return "text/plain";
	}

	public void writeTo(OutputStream out, Charset charset) throws IOException {
		out.write(text.getBytes(charset));
	}
}
