package com.privotec.mobile.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
	/** Copies the whole stream and returns the number of bytes copied. */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		long count = 0;
		int len;
		// Reads until read returns -1 at end of stream; out is neither flushed nor closed here.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			count += len;
		}
		return count;
	}
}
