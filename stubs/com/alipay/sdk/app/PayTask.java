package com.alipay.sdk.app;

import android.app.Activity;

/**
 * 替身(stand-in): 支付宝钱包客户端在这里无法取得, 这个类只代替它让AlipayActivity能编译和运行.
 * 它从不付款: pay() 总是回答"用户取消"(resultStatus 6001), 也就是未支付.
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
