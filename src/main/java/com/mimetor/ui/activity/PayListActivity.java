/*
 * Shows the pay channels for the current purchase and turns the chosen channel into a third-party
 * payment screen through a chain of three server requests. onCreate reads a serialized PayList
 * from the launching intent, flattens its channels into subList and binds them to the list view. A
 * tap calls createBill, whose decoded "data" reply feeds submit, whose reply feeds OrderGet, which
 * starts AlipayActivity with request code 1. Each request runs in a Task, posts a NetUtil-encoded
 * JSON body under Constants.DEBUG_URL, AES-decrypts the reply, and goes on only when info.result
 * is 0, otherwise toasting info.errorinfo. onActivityResult then reports the outcome to
 * GamePay.payCallback and decides whether the activity closes.
 */
package com.mimetor.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pepe.base.http.AbstractHttpApi;
import com.android.pepe.base.http.BaseTask;
import com.android.pepe.base.http.CustomHttpClient;
import com.android.pepe.base.http.MsgResult;
import com.android.pepe.base.http.Task;
import com.android.pepe.base.utils.AESCrypt;
import com.android.pepe.base.utils.DialogUtil;
import com.android.pepe.base.utils.NetUtil;
import com.melvonex.game.android.Constants;
import com.google.gson.Gson;
import com.mimetor.sdk.GamePay;
import com.mimetor.ui.adapter.ListAdapter;
import com.mimetor.ui.model.MeaListview;
import com.mimetor.ui.model.PayList;
import com.mimetor.ui.model.PayListItem;
import com.mimetor.ui.model.Payment;
import com.mimetor.ui.model.Payment2;
import com.mimetor.ui.model.Sub;
import com.mimetor.ui.model.ThirdPay;
import com.mimetor.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class PayListActivity extends PLActivity {
	private MeaListview listView;
	private ListAdapter listAdapter;
	/**
	 * Flattened channel rows shared by the adapter and the click listener; a list position indexes
	 * straight into it, so it must keep the order the adapter was built with.
	 */
	private List<Sub> subList;
	/**
	 * Request code matched in onActivityResult, where only a cancelled result acts on it.
	 */
	private final int ACC_CODE = 999;
	private CustomClickListener listener;
	private PayList payList;
	private String user_email;
	private Context mContext;
	private String orderID;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SDKUtils.getId(this, "layout", "uitableview_activity"));
		initHeader(this.getId("string","pl_return_game"), this.getId("string","pl_center"));
		// The launching intent must carry a bundle extra "data" holding a serialized PayList under
		// the key "data"; without it this line throws and onCreate fails.
		payList = (PayList) this.getIntent().getBundleExtra("data").getSerializable("data");
		// Read before initOrder, which formats it into the account line.
		user_email = Constants.utils.get("username");
		mContext=this;
		initOrder(payList);
		initFoot();
	}
	
	private void initOrder(PayList pl){
		TextView ac = (TextView) this.findViewById(this.getId("id", "pl_user_account"));
    	TextView des = (TextView) this.findViewById(this.getId("id", "pl_user_desc"));
    	
    	// The account string resource is formatted with the number 1 and the user name as its two
    	// arguments.
    	ac.setText(String.format(
				getResources().getString(getId("string", "pl_account")),
				1, user_email));
    	des.setText("商品："+GamePay.product_name);
    	
    	// Flatten the channels of every pay type into one list, each tagged with its pay id
    	subList = new ArrayList<Sub>();
    	for (int i = 0; i < pl.getList().size(); i++) {
    		PayListItem payListItem=pl.getList().get(i);
			for (int j = 0; j < payListItem.getSub().size(); j++) {
				Sub sub=payListItem.getSub().get(j);
				// Each Sub is changed in place so it carries its parent's pay id, letting
				// createBill send both ids from the Sub alone; e.g. pay type 3 with channels 10
				// and 11 gives two rows, both with payid 3.
				sub.setPayid(payListItem.getId());
				subList.add(sub);
			}
		}
		listView = (MeaListview) this.findViewById(this.getId("id", "listview"));
		listAdapter=new ListAdapter(this,subList);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new CustomClickListener());
	}

	private class CustomClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(null != subList){
				// The row position is used directly as the subList index, which matches because
				// ListAdapter draws subList in order.
				createBill(mContext, subList.get(position));
			}
		}

	}
	/**
	 * First step of the order chain: sends the channel's payid and channelid to /order/add and
	 * passes the decoded reply, as a Payment, to submit.
	 */
	public void createBill(final Context context, final Sub item){
		Task task=new Task("正在请求...", context);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {
			@Override
			public Object onRequest() throws Exception {
				// Each request builds its own AbstractHttpApi over the shared client from
				// CustomHttpClient.
				AbstractHttpApi httpApi=new AbstractHttpApi(CustomHttpClient.getHttpClient(), "",false);
				JSONObject param=new JSONObject();
				param.put("payid", item.getPayid());
				param.put("channelid", item.getId());

				String enString = NetUtil.getReqString(mContext, param);
				HttpPost httpPost=httpApi.createHttpPost(Constants.DEBUG_URL+"/order/add", enString);
				// The raw response string returned here reaches onInvokeAfter as result.obj.
				String result=httpApi.executeHttpRequestSuccess(httpPost);
				return result;
			}
		});
		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {
			@Override
			public void onInvokeAfter(MsgResult result) {
					// A null result.obj is ignored, and any exception from decryption or a missing
					// "info" or "data" object is only printed, so the user sees no message in
					// those cases.
					try {
						if(result.obj != null){
							String aes=result.obj.toString();
							String deString=new AESCrypt().decrypt(aes);
							JSONObject jsonObject=new JSONObject(deString);
							JSONObject info=jsonObject.getJSONObject("info");
							// optInt yields 0 when "result" is absent, so such a reply is treated
							// as success and then needs a "data" object.
							int res=info.optInt("result");
							String des=info.optString("errorinfo");
							if(res == 0){
								JSONObject data=jsonObject.getJSONObject("data");
								Payment payment=new Gson().fromJson(data.toString(),Payment.class);
								submit(context,payment);
							}else{
								DialogUtil.showToast(context, des);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
		task.execute();
	}
	
	/**
	 * Second step: submits the order built from the Payment and GamePay's static purchase fields
	 * to /order/submit, then hands the decoded Payment2 to OrderGet.
	 */
	public void submit(final Context context, final Payment payment){
		Task task=new Task("正在请求...", context);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {
			@Override
			public Object onRequest() throws Exception {
				AbstractHttpApi httpApi=new AbstractHttpApi(CustomHttpClient.getHttpClient(), "",false);
				JSONObject param=new JSONObject();
				param.put("gameid", payment.getGameid());
				param.put("payid", payment.getPayid());
				param.put("channelid", payment.getChannelid());
				param.put("amount", GamePay.amount);
				param.put("mobile", "");
				// The captcha field is filled from the Payment's captcha URL value.
				param.put("captcha", payment.getCaptchaurl());
				param.put("mail", payment.getEmail());
				param.put("serverid", GamePay.serverid);
				// Whole seconds as a string: 12345678 ms becomes "12345".
				param.put("timestamp", (System.currentTimeMillis()/1000)+"");
				param.put("country", "CN");
				param.put("gameextend", GamePay.extra_info);

				// gameuserid and orderNumber are always sent as 0.
				param.put("gameuserid", 0);
				param.put("orderNumber", 0);
				String enString = NetUtil.getReqString(mContext, param);
				HttpPost httpPost=httpApi.createHttpPost(Constants.DEBUG_URL+"/order/submit", enString);
				String result=httpApi.executeHttpRequestSuccess(httpPost);
				return result;
			}
		});
		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {
			@Override
			public void onInvokeAfter(MsgResult result) {
					try {
						if(result.obj != null){
							String aes=result.obj.toString();
							String deString=new AESCrypt().decrypt(aes);
							JSONObject jsonObject=new JSONObject(deString);
							JSONObject info=jsonObject.getJSONObject("info");
							int res=info.optInt("result");
							String des=info.optString("errorinfo");
							if(res == 0){
								JSONObject data=jsonObject.getJSONObject("data");
								Payment2 payment2=new Gson().fromJson(data.toString(),Payment2.class);
								OrderGet(context, payment2);
							}else{
								DialogUtil.showToast(context, des);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
		task.execute();
	}
	
	/**
	 * Last step: asks /order/third for third-party payment data for the order and opens
	 * AlipayActivity with it.
	 */
	public void OrderGet(final Context context, final Payment2 item){
		Task task=new Task("正在请求...", context);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {
			@Override
			public Object onRequest() throws Exception {
				AbstractHttpApi httpApi=new AbstractHttpApi(CustomHttpClient.getHttpClient(), "",false);
				JSONObject param=new JSONObject();
				param.put("orderid", item.getOrderid());

				String enString = NetUtil.getReqString(mContext,param);
				HttpPost httpPost=httpApi.createHttpPost(Constants.DEBUG_URL+"/order/third", enString);
				String result=httpApi.executeHttpRequestSuccess(httpPost);
				return result;
			}
		});
		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {
			@Override
			public void onInvokeAfter(MsgResult result) {
					try {
						if(result.obj != null){
							String aes=result.obj.toString();
							String deString=new AESCrypt().decrypt(aes);
							JSONObject jsonObject=new JSONObject(deString);
							JSONObject info=jsonObject.getJSONObject("info");
							int res=info.optInt("result");
							String des=info.optString("errorinfo");
							if(res == 0){
								JSONObject data=jsonObject.getJSONObject("data");
								ThirdPay thirdPay=new Gson().fromJson(data.toString(),ThirdPay.class);
								// The bundle carries the ThirdPay under "data" and the Payment2
								// under "order", wrapped in the intent extra "data".
								Intent intent = new Intent(context,
										 AlipayActivity.class);

								Bundle bundle = new Bundle();
								bundle.putSerializable("data", thirdPay);
								bundle.putSerializable("order",item);
								intent.putExtra("data", bundle);

								// Request code 1 routes the payment screen's result to the first
								// branch of onActivityResult.
								startActivityForResult(intent,1);

							}else{
								DialogUtil.showToast(context, des);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
		task.execute();
	}
	

	/**
	 * Dispatches on the request code: 1 for the payment screen, 0 for a result message shown in a
	 * dialog, ACC_CODE for a cancel check; every branch needs a non-null data intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With a null intent nothing happens, so no callback fires for any request code.
		if (data != null){
			JSONObject jso = null;
			try {
				// If parsing throws, jso stays null and the callbacks below receive null.
				jso = new JSONObject(data+"");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (requestCode == 1){
				// For request 1, SUCCESS reports success and closes. FAILED reports failure but
				// leaves the list open for another choice. Any other code reports failure and
				// closes.
				if (GamePay.FAILED == resultCode){
					GamePay.payCallback.onFail(jso);
				}else if (GamePay.SUCCESS == resultCode){
					GamePay.payCallback.onSuccess(jso);
					this.finish();
				}else {
					GamePay.payCallback.onFail(jso);
					Log.d("pay_lsq", "异常");
					this.finish();
				}
			}else  if(requestCode == 0){
				// Request code 0 expects a "pay_result" string extra; dismissing the dialog also
				// finishes the activity.
				String msg = data.getExtras().getString("pay_result");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("支付结果通知");
				builder.setMessage(msg);
				builder.setInverseBackgroundForced(true);
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								PayListActivity.this.finish();
							}
						});
				builder.create().show();
			}else if(ACC_CODE == requestCode){
				// Only RESULT_CANCELED acts here: toast, fail callback, finish; any other code is
				// ignored and the activity stays open.
				switch(resultCode){
				case Activity.RESULT_CANCELED:
					Toast.makeText(this, "支付异常", Toast.LENGTH_SHORT).show();
					GamePay.payCallback.onFail(jso);
					this.finish();
					break;
				default:
					break;
				}
			}
		}
	}
}
