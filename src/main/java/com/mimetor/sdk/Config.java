/*
 * Stores the application Context in SDKUtils.context and sets up the shared ImageLoader with
 * default settings. Init is skipped when ImageLoader is already initialised, so repeated calls do
 * no harm.
 */
package com.mimetor.sdk;

import android.content.Context;

import com.mimetor.utils.SDKUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Config {

	/**
	 * 初始化ImageLoader(只做一次); 同时记下应用的Context, 供SDKUtils.getId(type, name)使用
	 */
	public static void initImageLoader(Context context) {
		SDKUtils.context = context.getApplicationContext();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}
}
