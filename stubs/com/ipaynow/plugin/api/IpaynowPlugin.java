package com.ipaynow.plugin.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * 替身(stand-in): 微信支付插件(现在支付)在这里无法取得, 这个类只代替它让AlipayActivity能编译和运行.
 * 它从不付款: pay() 像真插件一样把结果交回Activity的onActivityResult, 但结果总是"用户取消"(respCode 02), 也就是未支付.
 */
public class IpaynowPlugin {

	private static ProgressDialog payLoading;

	public static void setPayLoading(ProgressDialog dialog) {
		payLoading = dialog;
	}

	@SuppressWarnings("unused")
	private static void setEnvType(Boolean flag) {
	}

	public static void pay(final Activity activity, String data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (payLoading != null && payLoading.isShowing()) {
					payLoading.dismiss();
				}
				Intent intent = new Intent();
				intent.putExtra("respCode", "02");
				intent.putExtra("errorCode", "");
				intent.putExtra("respMsg", "用户取消");
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, 0, Activity.RESULT_OK, intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
