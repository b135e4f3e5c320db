/*
 * Wraps the output stream of a multipart body in SGOutputStream, so uploads report progress
 * against the total length.
 */
package com.cydaro.smgtnlib.network;

import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A multipart body that reports the bytes written to the listener.
 */
public class SGMultipartEntity extends MultipartEntity {
	private final ProgressListener listener;

	public SGMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset,
			ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// The total comes from getContentLength and is read before any bytes are written.
		super.writeTo(new SGOutputStream(outstream, listener, getContentLength()));
	}
}
