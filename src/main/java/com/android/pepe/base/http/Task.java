/*
 * Runs the caller's onRequest in doInBackground and wraps whatever it returns in a MsgResult.
 * BaseTask then delivers that result on the main thread.
 */
package com.android.pepe.base.http;

import android.content.Context;

/**
 * 网络请求任务：execute() 后在后台调用 OnTaskRequestListener.onRequest()，
 * 结果放进 MsgResult.obj（出错时为 null），再在主线程回调 onInvokeAfter
 */
public class Task extends BaseTask {

	public interface OnTaskRequestListener {
		Object onRequest() throws Exception;
	}

	private OnTaskRequestListener onTaskRequestListener;

	/** 进度提示不显示，参数保留给调用方 */
	public Task(String progressMessage, Context context) {
	}

	public void setOnTaskRequestListener(OnTaskRequestListener listener) {
		this.onTaskRequestListener = listener;
	}

	@Override
	protected MsgResult doInBackground(Void... params) {
		MsgResult result = new MsgResult();
		try {
			// setOnTaskRequestListener must be called before execute(). The returned value goes
			// into obj unchanged.
			result.obj = onTaskRequestListener.onRequest();
		} catch (Exception e) {
			e.printStackTrace();
			result.obj = null;
		}
		return result;
	}
}
