/*
 * Implements every TaskCallback method as a no-op, with each value-returning method returning
 * null, so a subclass can override just the hooks it needs.
 */
package com.app.feddms.async;

public class NoOpTaskCallback implements TaskCallback {

	@Override
	public Object runInBackground(Object... params) {
		return null;
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onResult(Object result) {
		
	}

	@Override
	public Object onTaskCancelled() {
		return null;
	}

	@Override
	public Object onCancelledWithResult(Object result) {
		return null;
	}

	@Override
	public void onProgress(Object... values) {
		
	}

}
