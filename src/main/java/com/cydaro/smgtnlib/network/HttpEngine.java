/*
 * Executes a chain of request packets on a background thread and reports once on the main thread.
 * doInBackground walks the chain through runPacket, which opens a connection per packet, sends the
 * request and, for an accepted status, reads the body into a buffer that grows. The connection
 * calls putByteToBuffer and updateProgress while data moves. mResponseCode and mException keep the
 * latest failure for onFail.
 */
package com.cydaro.smgtnlib.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs a packet and the packets chained after it with next(), one after the other on the
 * manager's pool. A packet that fails stops the chain unless the next one continues on failure.
 * The callback comes on the main thread: onSuccess with the head packet when every packet got an
 * HTTP success code, onFail otherwise.
 */
public class HttpEngine extends AsyncTask<Void, Void, Boolean> {
	int mId;
	private SGHttpBasePacket mPacket;
	private HttpEngineManager mManager;
	private Context mContext;
	private HttpCallback mCallback;
	private HttpProgressListener mInProgressListener;
	private HttpProgressListener mOutProgressListener;
	/**
	 * The packet in flight, handed to the progress listeners so they know which link of the chain
	 * moved.
	 */
	private SGHttpBasePacket mRunningPacket;
	private ByteBuffer mBuffer;
	private int mResponseCode;
	private SGHttpException mException;

	public HttpEngine(int id, SGHttpBasePacket packet, HttpEngineManager manager, Context context,
			HttpCallback callback, HttpProgressListener inProgressListener,
			HttpProgressListener outProgressListener) {
		mId = id;
		mPacket = packet;
		mManager = manager;
		mContext = context;
		mCallback = callback;
		mInProgressListener = inProgressListener;
		mOutProgressListener = outProgressListener;
	}

	public int getId() {
		return mId;
	}

	public Context getContext() {
		return mContext;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public boolean isRequestSuccess(int responseCode) {
		return mPacket.isSuccessRequestCode(responseCode);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Starts true and is ANDed with each packet's result. One failure therefore marks the
		// whole chain failed, even when later packets run and succeed.
		boolean success = true;
		SGHttpBasePacket packet = mPacket;
		while (packet != null && !isCancelled()) {
			boolean packetSuccess = runPacket(packet);
			success &= packetSuccess;
			SGHttpBasePacket next = packet.getNextBasePacket();
			// On success the next packet is given the finished one. On failure the next packet is
			// given the finished one and the exception only if its continue-link flag is set;
			// otherwise the chain stops here.
			if (next != null) {
				if (packetSuccess) {
					next.onSuccessPrePacket(packet);
				} else if (next.getContinueLink()) {
					next.onFailPrePacket(packet, mException);
				} else {
					break;
				}
			}
			packet = next;
		}
		// Three packets where the second fails and the third continues give true & false & true,
		// so false; a cancel also gives false.
		return success && !isCancelled();
	}

	private boolean runPacket(SGHttpBasePacket packet) {
		mRunningPacket = packet;
		SGHttpBaseConnection connection = null;
		try {
			URL url = packet.getRequestUrl();
			// An SGHttpURLConnectionPacket gets its own connection type. Any other packet's
			// connection receives method, headers and entity when it is built.
			if (packet instanceof SGHttpURLConnectionPacket) {
				connection = new SGHttpURLConnection(url);
				connection.setRequestMethod(packet.getMethod());
			} else {
				connection = new SGHttpBaseConnection(url, packet.getMethod(),
						packet.getHeaderParams(), packet.getEntityParams());
			}
			connection.setConnectTimeout(packet.getConnectTimeout());
			connection.setReadTimeout(packet.getReadTimeOut());
			HashMap<String, String> headers = packet.getHeaderParams();
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setHeader(header.getKey(), header.getValue());
				}
			}
			// The request is fully prepared and its body sent before connect and the status read.
			connection.initRequestData(packet);
			connection.initRequestParams(mContext, packet, this);
			connection.sendOutputData(mContext, packet, this);
			connection.connect();
			mResponseCode = connection.getStatusCode();
			// A status the packet rejects fails the packet with the server's error message, or the
			// reason phrase when there is none; the body is then not read.
			if (!packet.isSuccessRequestCode(mResponseCode)) {
				String message = connection.getErrorMsg();
				mException = packet.getException(
						message != null ? message : connection.getReasonPhrase(), mResponseCode);
				return false;
			}
			if (packet.isReadRequestBody(mResponseCode)) {
				// Starts at 8 KiB and grows in putByteToBuffer; flip limits it to the bytes
				// received before the packet parses it.
				mBuffer = ByteBuffer.allocate(8 * 1024);
				connection.recInputData(mContext, packet, this);
				mBuffer.flip();
				packet.httpResponse(mBuffer, connection.getResponseEncoding(packet), connection, null);
			}
			return true;
		} catch (IOException e) {
			// An IOException is recorded as HTTP_ERROR_REQUEST and any other exception as
			// OTHER_ERROR_REQUEST; both then fall through to return false.
			mResponseCode = SGHttpBasePacket.HTTP_ERROR_REQUEST;
			mException = new SGHttpException(e.toString(), e, mResponseCode);
		} catch (Exception e) {
			mResponseCode = SGHttpBasePacket.OTHER_ERROR_REQUEST;
			mException = new SGHttpException(e.toString(), e, mResponseCode);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return false;
	}

	public void putByteToBuffer(byte[] buffer, int offset, int length) {
		// Grows to twice the capacity plus length, so one call always fits: a full 8192-byte
		// buffer given 1000 more becomes 17384 bytes. The flip makes the copy take only the bytes
		// written so far.
		if (mBuffer.remaining() < length) {
			ByteBuffer bigger = ByteBuffer.allocate(mBuffer.capacity() * 2 + length);
			mBuffer.flip();
			bigger.put(mBuffer);
			mBuffer = bigger;
		}
		mBuffer.put(buffer, offset, length);
	}

	public void updateProgress(long num, long total, boolean isIn) {
		// isIn picks the inbound listener, otherwise the outbound one; when that listener is null,
		// nothing is reported.
		HttpProgressListener listener = isIn ? mInProgressListener : mOutProgressListener;
		if (listener != null) {
			listener.transferred(mId, null, mRunningPacket, num, total);
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		mManager.onRunningFinish(this, success);
		if (mCallback != null) {
			if (success) {
				mCallback.onSuccess(mId, mPacket);
			} else {
				mCallback.onFail(mId, mPacket, mException);
			}
		}
	}
}
