/*
 * Forwards resource id lookups to the base library's SDKUtils. The two-argument form uses the
 * static context, which is null until something sets it, such as Config.initImageLoader.
 */
package com.mimetor.utils;

import android.content.Context;

public class SDKUtils {

	/**
	 * 支付流程开始时(Config.initImageLoader)记下的应用Context
	 */
	public static Context context;

	public static int getId(Context context, String type, String name) {
		return com.android.pepe.base.utils.SDKUtils.getId(context, type, name);
	}

	public static int getId(String type, String name) {
		return getId(context, type, name);
	}
}
