/*
 * Stand-in for the old JDK JPEG codec factory, which current JDKs no longer ship. Only the member
 * that ScreenMap calls is here; the encoding itself is done by the javax.imageio JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

	private JPEGCodec() {
	}

	/** Returns an encoder that writes JPEG images to the given stream. */
	public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
		return new JPEGImageEncoder(dest);
	}
}
