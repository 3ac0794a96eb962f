package com.android.pepe.base.http;

/**
 * 一次请求的结果，交给 BaseTask.OnInvokeAfterListener
 */
public class MsgResult {

	/** 请求返回的内容；请求抛出异常时为 null */
	public Object obj;
}
