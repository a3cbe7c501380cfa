/*
 * One helper that starts an AsyncTask on the shared thread pool instead of its serial default
 * executor.
 */
package com.midatec.pujia8interface.tools;

import android.os.AsyncTask;

public class TaskUtils {

	/** Runs the task on the shared thread pool, so tasks do not wait for one another. */
	@SafeVarargs
	public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
