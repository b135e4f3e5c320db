/*
 * Runs HTTP engines one at a time on a single-thread executor and keeps a list of engines that
 * have been submitted but are not yet finished or cancelled. putHttpEngine creates and submits an
 * engine. onRunningFinish drops it from the list and may cancel everything queued behind a failed
 * request. The cancel methods find engines in that same list, locking on the list itself.
 */
package com.cydaro.smgtnlib.network;

import android.content.Context;

import com.cydaro.smgtnlib.util.SGAppLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Executors;

public class SerialHttpEngineManager extends HttpEngineManager {
	public SerialHttpEngineManager() {
		super();
		mExecutorService = Executors.newFixedThreadPool(1);
		mRunningEngineLists = new LinkedList<HttpEngine>();
	}

	@Override
	public void cancelAll() {
		synchronized (mRunningEngineLists) {
			for (int i = 0; i < mRunningEngineLists.size(); i++) {
				mRunningEngineLists.get(i).cancel(true);
			}
			mRunningEngineLists.clear();
		}
	}

	@Override
	public HttpEngine getHttpEng(int id) {
		HttpEngine engine = null;
		synchronized (mRunningEngineLists) {
			Iterator<HttpEngine> itr = mRunningEngineLists.iterator();
			while (itr.hasNext()) {
				HttpEngine e = itr.next();
				if (e.mId == id) {
					engine = e;
					break;
				}
			}
		}
		return engine;
	}

	@Override
	public boolean cancelById(int id, boolean mayInterruptIfRunning) {
		boolean bCancel = false;
		HttpEngine engine = getHttpEng(id);
		if (engine != null) {
			removeFromRunningList(engine);
			if (engine.cancel(mayInterruptIfRunning)) {
				bCancel = true;
			} else {
				bCancel = false;
			}
		}
		return bCancel;
	}

	@Override
	public void cancelByContext(Context context, boolean mayInterruptIfRunning) {
		synchronized (mRunningEngineLists) {
			// Walks from the end so that removing index i does not shift entries that are still to
			// be checked.
			for (int i = mRunningEngineLists.size() - 1; i >= 0; i--) {
				HttpEngine engine = mRunningEngineLists.get(i);
				if (engine.getContext().hashCode() == context.hashCode()) {
					engine.cancel(mayInterruptIfRunning);
					mRunningEngineLists.remove(i);
				}
			}
		}
	}

	@Override
	public void onRunningFinish(HttpEngine engine, boolean result) {
		removeFromRunningList(engine);
		// When bCancelIfRequestFail is set, a failed response cancels every engine still waiting
		// in the single-thread queue, so later requests do not run after an earlier one has
		// failed.
		if (!engine.isRequestSuccess(engine.getResponseCode())) {
			if (bCancelIfRequestFail) {
				cancelAll();
			}
		}
	}

	@Override
	protected boolean removeFromRunningList(HttpEngine engine) {
		return mRunningEngineLists.remove(engine);
	}

	@Override
	public int putHttpEngine(SGHttpBasePacket packet, Context context, HttpCallback response,
			HttpProgressListener inProgressListener, HttpProgressListener outProgressListener, int priority) {
		int id = -1;
		// Without a context no engine is created: the callback, if there is one, gets onFail with
		// code -1, and -1 is returned as the id.
		if (context == null) {
			if (response != null) {
				SGHttpException e = new SGHttpException("context cant not be null!");
				response.onFail(-1, packet, e);
			}
		} else {
			HttpEngine engine = new HttpEngine(getHttpEngineAtomicID(), packet, this, context, response,
					inProgressListener, outProgressListener);
			runTask(engine);
			SGAppLog.d("SerialHttpEngineManager", "hashCode:" + context.hashCode() + " class:"
					+ context.getClass().getSimpleName());
			id = engine.getId();
		}
		return id;
	}

	@Override
	protected void runTask(HttpEngine engine) {
		// The engine is listed before it executes so that it can be found and cancelled while it
		// is still queued.
		mRunningEngineLists.add(engine);
		engine.executeOnExecutor(mExecutorService);
	}

	@Override
	protected void finalize() throws Throwable {
		cancelAll();
		super.finalize();
	}
}
