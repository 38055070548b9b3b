// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a file part, its bytes sent as they are.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class FileBody implements ContentBody {
	private final File file;
	private final String mimeType;

	public FileBody(File file, String mimeType) {
		this.file = file;
		this.mimeType = mimeType;
	}

	public String getFilename() {
		return file.getName();
	}

	public String getMimeType() {
		return mimeType;
	}

	public void writeTo(OutputStream out, Charset charset) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
