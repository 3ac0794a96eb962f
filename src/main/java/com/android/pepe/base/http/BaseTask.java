/*
 * Base for background work. Subclasses compute a MsgResult in doInBackground, and onPostExecute
 * hands it to the listener on the main thread.
 */
package com.android.pepe.base.http;

import android.os.AsyncTask;

/**
 * 异步任务基类：后台得到 MsgResult，在主线程交给 OnInvokeAfterListener
 */
public abstract class BaseTask extends AsyncTask<Void, Void, MsgResult> {

	public interface OnInvokeAfterListener {
		void onInvokeAfter(MsgResult result);
	}

	private OnInvokeAfterListener onInvokeAfterListener;

	public void setOnInvokeAfterListener(OnInvokeAfterListener listener) {
		this.onInvokeAfterListener = listener;
	}

	@Override
	protected void onPostExecute(MsgResult result) {
		// The listener must be set before execute(), and it runs on the main thread.
		onInvokeAfterListener.onInvokeAfter(result);
	}
}
