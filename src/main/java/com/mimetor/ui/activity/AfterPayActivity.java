/*
 * Shows the outcome of one order. onCreate reads the order id from the "order" extra, binds the
 * views and calls getData, which posts an AES-encrypted query for that order. When the reply's
 * result is 0, initView fills in the text fields and chooses one of three states (paid, pending or
 * failed) from the success and status values. layout_2 always closes the screen; layout_1 is
 * visible only in the pending state, where tapping it queries the same order again. Any exception
 * while handling the reply shows a timeout message.
 */
package com.mimetor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pepe.base.http.AbstractHttpApi;
import com.android.pepe.base.http.BaseTask;
import com.android.pepe.base.http.CustomHttpClient;
import com.android.pepe.base.http.MsgResult;
import com.android.pepe.base.http.Task;
import com.android.pepe.base.utils.AESCrypt;
import com.android.pepe.base.utils.DialogUtil;
import com.android.pepe.base.utils.ResUtil;
import com.melvonex.game.android.Constants;
import com.google.gson.Gson;
import com.mimetor.ui.model.PayResult;
import com.mimetor.utils.SDKUtils;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * 支付结果界面
 */
public class AfterPayActivity extends PLActivity {

	private TextView txt_pay_message;
	private TextView txt_pay_order;
	private TextView txt_pay_cast;
	private TextView txt_pay_des;

	private LinearLayout layout_1;
	private LinearLayout layout_2;

	/**
	 * Both values are parsed from PayResult strings in initView and used only to choose the
	 * displayed state.
	 */
	private int type;
	private int status;
	private String orderID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SDKUtils.getId(this, "layout", "afterpaylayout"));
		initHeader(getId("string", "pl_return"), getId("string", "pl_zfb_type"));
		Intent intent = getIntent();
		// This is null if the launching Intent omits the extra; AlipayActivity fills it from
		// payment2.getOrderid().
		orderID = intent.getStringExtra("order");
		txt_pay_message = (TextView) findViewById(getId("id", "txt_pay_message"));
		txt_pay_order = (TextView) findViewById(getId("id", "txt_pay_order"));
		layout_2 = (LinearLayout) findViewById(getId("id", "layout_2"));
		layout_1 = (LinearLayout) findViewById(getId("id", "layout_1"));
		txt_pay_cast = (TextView) findViewById(getId("id", "txt_pay_cast"));
		txt_pay_des = (TextView) findViewById(getId("id", "txt_pay_des"));
		initFoot();
		getData(orderID);
	}

	/**
	 * Integer.parseInt throws on a null or non-numeric success or status value. Because initView
	 * runs inside the try block in onInvokeAfter, that case ends in the catch block, which shows
	 * the timeout toast.
	 */
	public void initView(PayResult payResult) {
		txt_pay_order.setText("订单编号: " + payResult.getOrdernumber());
		txt_pay_cast.setText("订单金额: " + payResult.getAmount());
		txt_pay_des.setText("支付方式: " + payResult.getPayname());

		type = Integer.parseInt(payResult.getSuccess());
		status = Integer.parseInt(payResult.getStatus());
		// The success flag is checked first, so it wins over status. For example, success "1" with
		// status "6" shows paid, success "0" with status "6" shows pending, and success "0" with
		// status "2" shows failed.
		if (type == 1) {
			txt_pay_message.setText(getId("string", "pl_pay_succ_tip"));
			layout_1.setVisibility(View.GONE);

			// setOnClickListener replaces any earlier listener, so re-rendering after a refresh
			// does not stack handlers.
			layout_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else if (status == 1 || status == 6) {
			// 待支付
			txt_pay_message.setText(getId("string", "pl_pay_wait_tip"));
			layout_1.setVisibility(View.VISIBLE);

			layout_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The refresh queries the same order again; the new reply can move the screen
					// to the paid or failed state.
					getData(orderID);
				}
			});

			layout_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

		} else {

			// 失败
			txt_pay_message.setText(getId("string", "pl_pay_fail_tip"));
			// Hidden explicitly because an earlier pending render may have left layout_1 visible.
			layout_1.setVisibility(View.GONE);
			layout_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

	}

	/**
	 * The parameter to is the order id. It is sent as {"info": the device info, "param":
	 * {"orderid": to}}, encrypted, to Constants.DEBUG_URL_HTTP + "/order/result".
	 */
	public void getData(final String to) {

		Task task = new Task("...", this);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {

			@Override
			public Object onRequest() throws Exception {
				AbstractHttpApi httpApi = new AbstractHttpApi(CustomHttpClient.getHttpClient(), "", false);
				JSONObject info = Constants.getInfo(AfterPayActivity.this);

				JSONObject param = new JSONObject();
				param.put("orderid", to);

				JSONObject data = new JSONObject();
				data.put("info", info);
				data.put("param", param);

				AESCrypt aes = new AESCrypt();
				String enString = aes.encrypt(data.toString());

				HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL_HTTP + "/order/result", enString);
				String result = httpApi.executeHttpRequestSuccess(httpPost);
				return result;
			}
		});

		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {

			@Override
			public void onInvokeAfter(MsgResult result) {

				try {
					if (result.obj != null) {
						String aes = result.obj.toString();
						AESCrypt deaes = new AESCrypt();
						String deString = deaes.decrypt(aes);
						JSONObject jsonObject = new JSONObject(deString);
						JSONObject info = jsonObject.getJSONObject("info");
						// A missing "result" key reads as 0 and is treated as success.
						int res = info.optInt("result");
						String des = info.optString("errorinfo");
						if (res == 0) {
							JSONObject data = jsonObject.getJSONObject("data");
							PayResult payResult = new Gson().fromJson(data.toString(), PayResult.class);
							initView(payResult);
						} else {
							DialogUtil.showToast(getApplicationContext(), des);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					// Also reached by a parse failure inside initView; the message text is looked
					// up by name through ResUtil.
					DialogUtil.showToast(getApplicationContext(), AfterPayActivity.this.getString(ResUtil.getResofR(AfterPayActivity.this.getApplicationContext()).getString("text_timeout_error")));
				}
			}
		});
		task.execute();
	}
}
