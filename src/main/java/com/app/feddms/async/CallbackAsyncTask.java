/*
 * Adapts an AsyncTask lifecycle to a TaskCallback: each UI-thread hook forwards to the matching
 * callback method when a callback is set, and the worker step returns runInBackground's value,
 * which AsyncTask passes to onResult.
 */
package com.app.feddms.async;

import android.os.AsyncTask;

public class CallbackAsyncTask extends AsyncTask<Object, Object, Object> {

	private TaskCallback callback;

	public CallbackAsyncTask(TaskCallback c) {
		callback = c;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (callback != null) {
			callback.onStart();
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);

		if (callback != null) {
			callback.onProgress(values);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return callback.runInBackground(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		if (callback != null) {
			callback.onResult(result);
		}
	}

	@Override
	protected void onCancelled(Object result) {
		// The base implementation calls onCancelled(), so a cancelled task reports to both
		// onCancelledWithResult and onTaskCancelled, in that order.
		super.onCancelled(result);

		if (callback != null) {
			callback.onCancelledWithResult(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		if (callback != null) {
			callback.onTaskCancelled();
		}
	}
}
