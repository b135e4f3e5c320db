/*
 * Passes every written byte to the wrapped stream and, after each write, reports the running count
 * and the fixed total given at construction to an optional listener.
 */
package com.cydaro.smgtnlib.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SGOutputStream extends FilterOutputStream {
	private final ProgressListener listener;
	private long transferred;
	private long sum;

	public SGOutputStream(OutputStream out, ProgressListener listener, long sum) {
		super(out);
		this.listener = listener;
		this.transferred = 0;
		this.sum = sum;
	}

	/**
	 * Writes the slice straight through rather than byte by byte, so each call adds len to the
	 * count exactly once.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		transferred += len;
		if (listener != null) {
			listener.transferred(transferred, sum);
		}
	}

	public void write(int b) throws IOException {
		out.write(b);
		transferred++;
		if (listener != null) {
			listener.transferred(transferred, sum);
		}
	}
}
