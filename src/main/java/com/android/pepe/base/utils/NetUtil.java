/*
 * Checks whether a network is connected and wraps request and response bodies. getReqString puts
 * the caller info from Constants beside the parameters and AES-encrypts the JSON. getResponseJson
 * decrypts the body and keeps only its "info" object.
 */
package com.android.pepe.base.utils;

import org.json.JSONObject;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melvonex.game.android.Constants;

/**
 * 网络状态与请求报文
 */
public class NetUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	/** 请求报文：AES 加密的 {"info": 调用方信息, "param": 参数} */
	public static String getReqString(Context context, JSONObject param) throws Exception {
		JSONObject data = new JSONObject();
		data.put("info", Constants.getInfo(context));
		data.put("param", param);
		return new AESCrypt().encrypt(data.toString());
	}

	/** 解密响应报文，返回其中的 "info"（result、errorinfo） */
	public static JSONObject getResponseJson(String body) throws Exception {
		// Throws if the body cannot be decrypted or has no "info" object. Other keys, such as
		// "data", are dropped.
		return new JSONObject(new AESCrypt().decrypt(body)).getJSONObject("info");
	}
}
