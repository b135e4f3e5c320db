/*
 * Replaces the serial manager's executor with a fixed pool of threadCount threads, so engines run
 * in parallel while the inherited running list keeps track of them.
 */
package com.cydaro.smgtnlib.network;

import java.util.concurrent.Executors;

/**
 * Runs up to threadCount engines at once. Engines are put from background threads too, so the
 * running list is changed under its lock.
 */
public class ConcurrentHttpEngineManager extends SerialHttpEngineManager {
	public ConcurrentHttpEngineManager(int threadCount) {
		super();
		mExecutorService = Executors.newFixedThreadPool(threadCount);
	}

	@Override
	protected boolean removeFromRunningList(HttpEngine engine) {
		synchronized (mRunningEngineLists) {
			return super.removeFromRunningList(engine);
		}
	}

	@Override
	protected void runTask(HttpEngine engine) {
		synchronized (mRunningEngineLists) {
			mRunningEngineLists.add(engine);
		}
		// The engine starts outside the lock, so the list is held only while the engine is added.
		engine.executeOnExecutor(mExecutorService);
	}
}
