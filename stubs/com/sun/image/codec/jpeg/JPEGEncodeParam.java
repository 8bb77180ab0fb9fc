/*
 * Stand-in for the old JDK JPEG encoding settings, which current JDKs no longer ship. Only the
 * member that ScreenMap calls is here: the quality handed on to the javax.imageio JPEG writer.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

	private float quality = 0.75f;

	/** Sets the quality from 0.0 to 1.0; the javax.imageio writer always writes baseline JPEG. */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}

	float getQuality() {
		return quality;
	}
}
