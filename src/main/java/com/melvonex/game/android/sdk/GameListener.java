package com.melvonex.game.android.sdk;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 游戏回调接口
 */
public interface GameListener extends Serializable {

	/**
	 * 成功时候的动作。
	 * 
	 * @param jsonObject
	 *            成功时后台返回的值
	 */
	void onComplete(JSONObject jsonObject);

	/**
	 * 操作返回或取消时的动作
	 */
	void onCancel();

	/**
	 * 失败时候的动作。
	 * 
	 * @param jsonObject
	 *            错误对象
	 */
	void onFail(JSONObject jsonObject);
}
