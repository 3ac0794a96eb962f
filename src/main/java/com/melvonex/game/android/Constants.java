/*
 * Holds the SDK's static state: the version, the server base URLs, the saved login values, and the
 * logged-in user and profile. getInfo builds the caller block that NetUtil puts into every
 * request, from the app id, the version, the device id, and the saved uid and session. utils.init
 * must run before getInfo or before any get, set or remove, because the preferences are opened
 * there.
 */
package com.melvonex.game.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvonex.game.android.model.LoginUser;
import com.melvonex.game.android.model.UserInfoModel;
import com.melvonex.game.android.sdk.DeviceUuidFactory;
import com.melvonex.game.android.sdk.GameSDK;
import com.melvonex.game.android.sdk.gameSDKConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 的全局设置与状态
 */
public class Constants {

	/** SDK 版本号 */
	public static String version = gameSDKConfig.SDKAPI;

	/** SDK 服务器地址（/sys、/user、/order 与 /api），由接入方或测试设置 */
	public static String DEBUG_URL = "http://127.0.0.1";
	public static String DEBUG_URL_HTTP = "http://127.0.0.1";

	/** 保存的登录信息（uid、session、username、password 等） */
	public static final Utils utils = new Utils();

	/** 登录返回的用户 */
	public static LoginUser loginUser;

	/** 用户资料（个人信息页显示） */
	public static UserInfoModel user;

	/** 请求报文中的调用方信息 */
	public static JSONObject getInfo(Context context) throws JSONException {
		JSONObject info = new JSONObject();
		info.put("appid", GameSDK.app_id);
		info.put("version", version);
		info.put("device", DeviceUuidFactory.getDevice(context));
		// Keys not yet saved read as empty strings, so a request sent before login still carries
		// both fields.
		info.put("uid", utils.get("uid"));
		info.put("session", utils.get("session"));
		return info;
	}

	/** 以 SharedPreferences 保存的键值，重启后仍在 */
	public static class Utils {
		/**
		 * Stays null until init, and every accessor uses it.
		 */
		private SharedPreferences sp;

		public void init(Context context) {
			// Uses the application context, so the store is not tied to any single activity.
			sp = context.getApplicationContext().getSharedPreferences("endless_sdk", Context.MODE_PRIVATE);
		}

		public String get(String key) {
			return sp.getString(key, "");
		}

		public void set(String key, String value) {
			// commit() writes synchronously and blocks the caller until the write finishes.
			sp.edit().putString(key, value).commit();
		}

		public void remove(String key) {
			sp.edit().remove(key).commit();
		}
	}
}
