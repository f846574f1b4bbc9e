/*
 * Hooks that CallbackAsyncTask invokes: background work, start, progress, result and the two
 * cancellation paths.
 */
package com.app.feddms.async;

public interface TaskCallback {
	public Object runInBackground(Object... params);

	public void onStart();

	public void onResult(Object result);

	public Object onTaskCancelled();

	public Object onCancelledWithResult(Object result);

	public void onProgress(Object... values);
}
