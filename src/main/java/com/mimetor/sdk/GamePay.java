/*
 * Starts a purchase. pay copies the caller's parameters into static fields, stores the callback,
 * and copies the debug and orientation flags from GameSDK. It then calls createBill, which posts
 * an AES-encrypted request for the list of payment options. When the reply's result code is 0,
 * createBill opens PayListActivity with the decoded PayList. The static fields are shared state
 * that later screens read (PLActivity reads landscape in onCreate), so pay must run before those
 * screens are created. Network work runs inside a Task: its request listener returns the raw
 * encrypted reply, and its after listener reads the reply from MsgResult.obj, decrypts it and acts
 * on it.
 */
package com.mimetor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.pepe.base.http.AbstractHttpApi;
import com.android.pepe.base.http.BaseTask;
import com.android.pepe.base.http.CustomHttpClient;
import com.android.pepe.base.http.MsgResult;
import com.android.pepe.base.http.Task;
import com.android.pepe.base.utils.AESCrypt;
import com.android.pepe.base.utils.DialogUtil;
import com.melvonex.game.android.Constants;
import com.melvonex.game.android.sdk.GameSDK;
import com.google.gson.Gson;
import com.mimetor.ui.activity.PayListActivity;
import com.mimetor.ui.model.BaseListener;
import com.mimetor.ui.model.PayList;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePay {

	/**
	 * Overwritten from GameSDK.dedug_mode on every pay call.
	 */
	public static boolean DEBUG_TEST = false;

	/**
	 * Production endpoints; the _TEST fields below hold the same paths on the test host.
	 */
	public static String SIGN_ZFB = "http://pay.payhost.example/pay/signData/aliclient/";
	public static String CREAT_URL = "http://pay.payhost.example/pay/create";
	public static String SIGN_WEIXIN = "http://pay.payhost.example/pay/signData/ipaynowclient/";
	public static String NOTIFYURL_WEIXIN = "http://pay.payhost.example/pay/callback/ipaynowclient/";

	public static String SIGN_ZFB_TEST = "http://test.payhost.example/pay/signData/aliclient/";
	public static String CREAT_URL_TEST = "http://test.payhost.example/pay/create";
	public static String SIGN_WEIXIN_TEST = "http://test.payhost.example/pay/signData/ipaynowclient/";
	public static String NOTIFYURL_WEIXIN_TEST = "http://test.payhost.example/pay/callback/ipaynowclient/";

	 /**
	  * Result codes that AlipayActivity passes to setResult: SUCCESS when a payment is reported
	  * complete, FAILED for the other known outcomes.
	  */
	 public static final int SUCCESS = 600;
	 public static final int FAILED = 300;

	/**
	 * Holds the listener from the most recent pay call; each call replaces it.
	 */
	public static BaseListener payCallback = null;

	// 游戏ID
	public static String gameid = "";

	// 横竖屏
	public static boolean landscape = false;

	/**
	 * 服务器ID
	 */
	public static String serverid;
	/**
	 * 订单金额
	 */
	public static String amount;
	/**
	 * 透传参数
	 */
	public static String extra_info;
	/**
	 * 产品名
	 */
	public static String product_name;

	/**
	 * If any of serverid, amount, extra_info or product_name is absent, getString throws, the
	 * exception is only printed and createBill never runs, so the caller gets no callback. Fields
	 * assigned before the missing key keep their new values. For example, without "amount",
	 * serverid is updated but amount keeps its value from the previous call.
	 */
	public static void pay(Activity context, HashMap<String, String> params, BaseListener callBack) {

		com.mimetor.sdk.Config.initImageLoader(context);
		payCallback = callBack;
		DEBUG_TEST = GameSDK.dedug_mode;
		landscape = GameSDK.landscape;

		JSONObject jsonObject = new JSONObject();
		for (Map.Entry<String, String> en : params.entrySet()) {
			try {
				jsonObject.put(en.getKey(), en.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			serverid = jsonObject.getString("serverid");
			amount = jsonObject.getString("amount");
			extra_info = jsonObject.getString("extra_info");
			product_name = jsonObject.getString("product_name");
			createBill(context);
		} catch (JSONException e) {
			e.printStackTrace();

		}

	}

	/**
	 * 下单
	 * 
	 * @param context
	 */
	public static void createBill(final Context context) {
		// The request body is the encrypted JSON {"info": the device info from Constants.getInfo,
		// "param": {"gameid": "0"}}, and the reply is decrypted with the same AESCrypt class.
		Task task = new Task("...", context);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {

			@Override
			public Object onRequest() throws Exception {
				AbstractHttpApi httpApi = new AbstractHttpApi(CustomHttpClient.getHttpClient(), "", false);

				JSONObject info = Constants.getInfo(context);
				JSONObject param = new JSONObject();
				JSONObject data = new JSONObject();
				// The request always carries the literal "0"; the static gameid field is not read
				// here.
				param.put("gameid", "0");

				data.put("info", info);
				data.put("param", param);

				AESCrypt aes = new AESCrypt();
				String enString = aes.encrypt(data.toString());
				HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL + "/order/payment", enString);
				String result = httpApi.executeHttpRequestSuccess(httpPost);
				return result;
			}
		});

		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {

			@Override
			public void onInvokeAfter(MsgResult result) {

				try {
					// A null reply body produces no toast and no callback.
					if (result.obj != null) {
						String aes = result.obj.toString();
						AESCrypt deaes = new AESCrypt();
						String deString = deaes.decrypt(aes);
						JSONObject jsonObject = new JSONObject(deString);
						JSONObject info = jsonObject.getJSONObject("info");
						// optInt returns 0 when "result" is missing, so a reply without that key
						// takes the success branch.
						int res = info.optInt("result");
						String des = info.optString("errorinfo");
						if (res == 0) {
							JSONObject data = jsonObject.getJSONObject("data");
							// The PayList is wrapped as a Serializable inside a Bundle stored
							// under "data". The receiver must call getBundleExtra("data") and then
							// getSerializable("data"), the same nesting AlipayActivity reads for
							// its own extras.
							PayList payList = new Gson().fromJson(data.toString(), PayList.class);

							Intent intent = new Intent(context, PayListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("data", payList);
							intent.putExtra("data", bundle);
							context.startActivity(intent);
						} else {
							// A non-zero result shows the server's errorinfo text as a toast, and
							// the flow stops here.
							DialogUtil.showToast(context, des);
						}

					}
				} catch (Exception e) {
					// Decryption errors, parse errors and a missing "info" or "data" object are
					// only printed; nothing is shown to the user.
					e.printStackTrace();

				}
			}
		});

		task.execute();
	}

}
