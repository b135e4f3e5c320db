/*
 * Base for schedulers that run HttpEngine requests, built through two factories: a concurrent one
 * sized by a thread count, and a serial one. Every putHttpEngine overload funnels into the
 * six-argument abstract form. Subclasses implement that form together with runTask,
 * removeFromRunningList and onRunningFinish, and share mExecutorService and mRunningEngineLists.
 * Engines can be cancelled by context, by packet id or all at once, and finalize cancels
 * everything when the manager is collected.
 */
package com.cydaro.smgtnlib.network;

import android.content.Context;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class HttpEngineManager {

	protected boolean bCancelIfRequestFail = false;
	protected ExecutorService mExecutorService;
	protected LinkedList<HttpEngine> mRunningEngineLists;

	protected abstract void runTask(HttpEngine httpEngine);

	protected abstract boolean removeFromRunningList(HttpEngine httpEngine);

	protected HttpEngineManager() {
		super();
	}

	public static HttpEngineManager getConcurrentHttpEngineManager(int threadCount) {

		return new ConcurrentHttpEngineManager(threadCount);
	}

	public static HttpEngineManager getSerialHttpEngineManager() {
		return new SerialHttpEngineManager();
	}

	public void setCancelIfRequestFail(boolean bCancel) {
		this.bCancelIfRequestFail = bCancel;
	}

	public abstract void cancelByContext(Context context, boolean bStopImmediately);

	public abstract boolean cancelById(int iPacketId, boolean bStopImmediately);

	public abstract void cancelAll();

	/**
	 * One counter serves every manager instance. The first call returns 0, then 1, 2 and so on.
	 */
	private static AtomicInteger mEngineIdCounter = new AtomicInteger();

	public static int getHttpEngineAtomicID() {
		return mEngineIdCounter.getAndIncrement();
	}

	public abstract HttpEngine getHttpEng(int iPacketId);

	/**
	 * Defaults priorityLevel to 1.
	 */
	public int putHttpEngine(SGHttpBasePacket basePacket, Context context,
			HttpCallback responseFunc,
			HttpProgressListener inProgressFunc,
			HttpProgressListener outProgressFunc) {
		return putHttpEngine(basePacket, context, responseFunc,
				inProgressFunc, outProgressFunc, 1);
	}

	/**
	 * Passes no progress listeners.
	 */
	public int putHttpEngine(SGHttpBasePacket basePacket, Context context,
			HttpCallback responseFunc, int priorityLevel) {
		return putHttpEngine(basePacket, context, responseFunc, null, null,
				priorityLevel);
	}

	/**
	 * Goes through the five-argument overload, so it also ends with priority 1 and no listeners.
	 */
	public int putHttpEngine(SGHttpBasePacket basePacket, Context context,
			HttpCallback responseFunc) {
		return putHttpEngine(basePacket, context, responseFunc, null, null);
	}

	public abstract void onRunningFinish(HttpEngine engine,
			boolean mIsSuccessToRequest);

	public abstract int putHttpEngine(SGHttpBasePacket basePacket,
			Context context, HttpCallback responseFunc,
			HttpProgressListener inProgressFunc,
			HttpProgressListener outProgressFunc, int priorityLevel);

	@Override
	protected void finalize() throws Throwable {
		cancelAll();
		super.finalize();
	}

}
