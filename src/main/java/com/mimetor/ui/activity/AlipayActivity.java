/*
 * Runs one payment for the channel chosen on the previous screen. The Intent carries a Bundle
 * under "data" holding a ThirdPay (key "data") and a Payment2 order (key "order"). onCreate checks
 * the fields in order: a non-empty client string goes to the Alipay SDK on a worker thread, a
 * non-empty nowpay string goes to the Ipaynow plugin, and otherwise the ThirdPay URL loads in a
 * WebView. When an outcome is known, each path sets GamePay.SUCCESS or GamePay.FAILED as the
 * activity result. The SDK path reports through mHandler, the plugin path through
 * onActivityResult, and the WebView path by matching keywords in the URLs it navigates to, which
 * also opens AfterPayActivity for the order.
 */
package com.mimetor.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.mimetor.sdk.GamePay;
import com.mimetor.ui.model.Payment2;
import com.mimetor.ui.model.ThirdPay;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class AlipayActivity extends PLActivity {

	private String type = null;

	private ThirdPay thirdPay;
	private Payment2 payment2;

	private WebView mWebView;

	// Created in goToPay and handed to the plugin by GetMessage as its loading dialog.
	private static ProgressDialog progressDialog = null;

	private Handler mHandler;
	private static final int SDK_PAY_FLAG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Both objects come from the Bundle stored under "data". getBundleExtra returns null when
		// that extra is absent, and this line then throws.
		thirdPay = (ThirdPay) intent.getBundleExtra("data").getSerializable("data");
		payment2 = (Payment2) intent.getBundleExtra("data").getSerializable("order");

		initHandler();

		// client is checked before nowpay, so when both are non-empty only the Alipay SDK path
		// runs. Only the WebView branch calls setContentView.
		if (!TextUtils.isEmpty(thirdPay.getClient())) {

			// 支付宝客户端
			runAliSDK();

		} else if (!TextUtils.isEmpty(thirdPay.getNowpay())) {
			// 微信
			goToPay("");
		} else {

			// H5
			setContentView(getId("layout", "pl_pay_webview"));
			initHeader(getId("string", "pl_return_game"), getId("string", "pl_center"));

			mWebView = (WebView) findViewById(getId("id", "pl_pay_webView"));
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					// Dismisses the dialog that showProgress opened right after loadUrl.
					if (progress == 100) {
						dissProgress();
					}
				}
			});
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// On any SSL error the load is cancelled and the page is not shown.
					handler.cancel();
				}

				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// These are substring tests checked in order, so a URL containing both
					// "success" and "fail" counts as success. A "wait" URL reports FAILED to the
					// caller, but AfterPayActivity then queries the real order status and can
					// still show paid or pending.
					if (url.contains("success")) {

						Intent intent = new Intent();
						// setResult is called before finish so the launching activity receives the
						// code.
						setResult(GamePay.SUCCESS, intent);
						Intent intent2 = new Intent(AlipayActivity.this, AfterPayActivity.class);
						intent2.putExtra("order", payment2.getOrderid());
						startActivity(intent2);

						finish();
						return true;
					} else if (url.contains("fail")) {
						Intent intent = new Intent();
						setResult(GamePay.FAILED, intent);
						Intent intent2 = new Intent(AlipayActivity.this, AfterPayActivity.class);
						intent2.putExtra("order", payment2.getOrderid());
						startActivity(intent2);

						finish();
					} else if (url.contains("exception")) {
						Intent intent = new Intent();
						setResult(GamePay.FAILED, intent);
						Intent intent2 = new Intent(AlipayActivity.this, AfterPayActivity.class);
						intent2.putExtra("order", payment2.getOrderid());
						startActivity(intent2);

						finish();
					} else if (url.contains("wait")) {
						Intent intent = new Intent();
						setResult(GamePay.FAILED, intent);
						Intent intent2 = new Intent(AlipayActivity.this, AfterPayActivity.class);
						intent2.putExtra("order", payment2.getOrderid());
						startActivity(intent2);

						finish();
					}
					// A URL with none of the keywords is loaded inside this WebView instead of an
					// external app.
					view.loadUrl(url);
					return true;
				}

			});

			mWebView.loadUrl(thirdPay.getUrl());
			showProgress();
		}
	}

	// The no-argument Handler binds to the thread that creates it, here the UI thread from
	// onCreate. The worker thread in runAliSDK can therefore hand its result over, and setResult
	// and finish run on the UI thread.
	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				String ret = (String) msg.obj;
				if (msg.what == SDK_PAY_FLAG) {
					Intent intent = new Intent();
					setResult(GamePay.FAILED, intent);
					// FAILED is set first and replaced by SUCCESS only when the SDK result string
					// contains this exact marker.
					if (ret.contains("resultStatus={9000};")) {
						setResult(GamePay.SUCCESS, intent);
					}
					finish();
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish is posted through mHandler rather than called directly, and the method
			// returns false for every key.
			mHandler.post(new Runnable() {
				public void run() {
					finish();
				}
			});
		}
		return false;
	}

	private void runAliSDK() {
		final Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// The pay call runs on the new thread started below; its result reaches the UI
				// thread only through mHandler.
				PayTask alipay = new PayTask(AlipayActivity.this);
				String result = null;
				// The client string must contain the order info and the signature separated by a
				// space. The signature is URL-encoded and quoted, and the sign type is appended.
				// For example, "a=1&b=2 XYZ" becomes a=1&b=2&sign="XYZ"&sign_type="RSA".
				String[] orderAndSign = thirdPay.getClient().split(" ");
				try {
					result = alipay.pay(orderAndSign[0] + "&sign=" + "\"" + URLEncoder.encode(orderAndSign[1], "UTF-8") + "\"" + "&" + "sign_type=" + "\"RSA\"");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A null Intent returns without setting a result or finishing, so this screen stays open.
		if (data == null) {
			return;
		}

		String respCode = data.getExtras().getString("respCode");
		String errorCode = data.getExtras().getString("errorCode");
		String respMsg = data.getExtras().getString("respMsg");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		StringBuilder temp = new StringBuilder();

		// respCode "00" maps to SUCCESS; "01", "02" and "03" map to FAILED, with the error code
		// and reason added for "01" and "03". Any other code leaves the message empty and sets no
		// result, though the dialog still finishes the activity.
		if (respCode.equals("00")) {
			temp.append("交易状态:成功");

			Intent intent = new Intent();
			setResult(GamePay.SUCCESS, intent);

		}

		if (respCode.equals("02")) {
			temp.append("交易状态:取消");

			Intent intent = new Intent();
			setResult(GamePay.FAILED, intent);

		}

		if (respCode.equals("01")) {
			temp.append("交易状态:失败").append("\n").append("错误码:" + errorCode).append("原因:" + respMsg);

			Intent intent = new Intent();
			setResult(GamePay.FAILED, intent);

		}

		if (respCode.equals("03")) {
			temp.append("交易状态:未知").append("\n").append("错误码:" + errorCode).append("原因:" + respMsg);

			Intent intent = new Intent();
			setResult(GamePay.FAILED, intent);
		}

		builder.setMessage(temp.toString());
		// Not cancelable, so the activity finishes only when the user presses the button.
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);

		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				finish();
			}

		});
		builder.create().show();

	}

	/**
	 * 异步发送支付请求信息
	 */
	public class GetMessage extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String msg = params[0];
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setEnvType(true);
			IpaynowPlugin.setPayLoading(progressDialog);
			IpaynowPlugin.pay(AlipayActivity.this, result);

		}

		/**
		 * Calls the plugin's declared setEnvType(Boolean) by reflection, forcing access. If the
		 * method does not exist or the call fails, the exception is only printed and pay still
		 * runs.
		 */
		private void setEnvType(Boolean flag) {
			IpaynowPlugin p = new IpaynowPlugin();
			@SuppressWarnings("rawtypes")
			Class classType = p.getClass();
			Method method = null;

			try {
				method = classType.getDeclaredMethod("setEnvType", new Class[] { Boolean.class });
				method.setAccessible(true);
				method.invoke(p, flag);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 微信支付
	 * 
	 * @param flag
	 */
	private void goToPay(final String flag) {

		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		if (info != null && info.isConnected()) {

			// Stored in the static field so that onPostExecute can pass this dialog to the plugin.
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("进度提示-商户提示框");
			progressDialog.setMessage("获取签名中...");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			GetMessage gM = new GetMessage();
			gM.execute(thirdPay.getNowpay());

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("网络状态");
			builder.setMessage("没有可用网络,是否进入设置面板");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
					startActivity(intent);
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					Toast.makeText(AlipayActivity.this, "联网失败", Toast.LENGTH_SHORT).show();
				}
			});
			builder.create().show();
		}
	}

}
