/*
 * Bare byte-count progress callback, used for multipart uploads.
 */
package com.cydaro.smgtnlib.network;

public interface ProgressListener {
	public void transferred(long num, long total);
}
