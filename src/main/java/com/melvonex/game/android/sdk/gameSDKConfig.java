package com.melvonex.game.android.sdk;

/**
 * Static fields holding the SDK's version label and update stamp.
 */
public class gameSDKConfig {

	public static String SDKAPI = "1.0.0";// SDK的版本号
	public static String SDK_time = "2013.12.31";// SDK更新时间

}
