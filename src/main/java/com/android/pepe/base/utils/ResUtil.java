/*
 * Looks up resource ids by name for one context, so SDK screens can reach layouts, views, strings,
 * colours, drawables and styles without a generated R class. Each getter passes its resource type
 * to SDKUtils.getId, and a name that does not exist yields 0.
 */
package com.android.pepe.base.utils;

import android.content.Context;

/**
 * 按名字取资源 id：ResUtil.getResofR(context).getLayout("login")
 */
public class ResUtil {

	private final Context context;

	private ResUtil(Context context) {
		this.context = context;
	}

	public static ResUtil getResofR(Context context) {
		// Makes a new wrapper on each call; it holds only the context.
		return new ResUtil(context);
	}

	public int getLayout(String name) {
		return SDKUtils.getId(context, "layout", name);
	}

	public int getId(String name) {
		return SDKUtils.getId(context, "id", name);
	}

	public int getString(String name) {
		return SDKUtils.getId(context, "string", name);
	}

	public int getColor(String name) {
		return SDKUtils.getId(context, "color", name);
	}

	public int getDrawable(String name) {
		return SDKUtils.getId(context, "drawable", name);
	}

	public int getStyle(String name) {
		return SDKUtils.getId(context, "style", name);
	}
}
