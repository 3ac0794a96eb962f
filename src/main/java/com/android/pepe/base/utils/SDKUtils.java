/*
 * Looks up a resource id by type and name in the app's own package through
 * Resources.getIdentifier, which returns 0 when nothing matches.
 */
package com.android.pepe.base.utils;

import android.content.Context;

public class SDKUtils {

	/** 按名字查找应用包内的资源 id，type 如 "layout"、"id"、"drawable" */
	public static int getId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
