/*
 * Receives the outcome of an engine's request; id is the engine's id, which tells apart requests
 * that share one callback.
 */
package com.cydaro.smgtnlib.network;

/**
 * Both methods run on the main thread. onSuccess gets the head packet after every packet of its
 * chain got an HTTP success code; the app-level result code is then the caller's to check.
 */
public interface HttpCallback<T extends SGHttpBasePacket> {
	void onSuccess(int id, T packet);

	void onFail(int id, T packet, SGHttpException e);
}
