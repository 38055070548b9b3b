// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a multipart/form-data body with the
// caller's boundary; names, file names and text fields are written in the given charset.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class MultipartEntity {
	private final String boundary;
	private final Charset charset;
	private final List<String> names = new ArrayList<String>();
	private final List<ContentBody> bodies = new ArrayList<ContentBody>();

	public MultipartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
		// A null boundary is kept and written as null, where httpmime-style entities generate a
		// random one.
		this.boundary = boundary;
		this.charset = charset;
	}

	public void addPart(String name, ContentBody body) {
		names.add(name);
		bodies.add(body);
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	public void writeTo(OutputStream out) throws IOException {
		for (int i = 0; i < bodies.size(); i++) {
			ContentBody body = bodies.get(i);
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + names.get(i) + "\""
					+ (body.getFilename() == null ? "" : "; filename=\"" + body.getFilename() + "\"")
					+ "\r\nContent-Type: " + body.getMimeType()
					+ (body.getFilename() == null ? "; charset=" + charset.name() : "") + "\r\n\r\n";
			out.write(head.getBytes(charset));
			body.writeTo(out, charset);
			out.write("\r\n".getBytes(charset));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(charset));
	}
}
