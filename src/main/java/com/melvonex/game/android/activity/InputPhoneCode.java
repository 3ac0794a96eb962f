/*
 * An Android screen where the user enters an SMS code sent to a phone number, either to bind that
 * phone or, when the "ispwdback" extra is true, to recover a password. onCreate reads the intent
 * extras, then initView wires the views and starts a one-second timer whose ticks go through the
 * Handler to count down before the user may ask for a new code. Clicking the submit row posts the
 * code to one of two endpoints through a Task, and clicking the countdown label requests a fresh
 * code. A successful bind shows a dialog that closes the screen, while a successful recovery opens
 * ResetPwd with a token taken from the response.
 */
package com.melvonex.game.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pepe.base.http.AbstractHttpApi;
import com.android.pepe.base.http.BaseTask;
import com.android.pepe.base.http.CustomHttpClient;
import com.android.pepe.base.http.MsgResult;
import com.android.pepe.base.http.Task;
import com.android.pepe.base.utils.CustomDialog;
import com.android.pepe.base.utils.DialogUtil;
import com.android.pepe.base.utils.ResUtil;
import com.melvonex.game.android.Constants;
import com.melvonex.game.android.sdk.GameSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class InputPhoneCode extends BaseActivity {

	private RelativeLayout rl_login;
	private TextView txt_binding;
	private EditText edt_code;
	private TextView txt_time;
	private TextView txt_account;
	private TextView txt_btn;
	/**
	 * Seconds left on the resend countdown; the handler decrements before displaying, so the first
	 * text shown is 59, and a resend click puts it back to 60.
	 */
	private int num = 60;
	/**
	 * One Timer serves the whole activity: time() schedules on it once, resends only reset num,
	 * and onDestroy cancels it.
	 */
	private Timer timer = new Timer();
	private String phone;
	/**
	 * When true, the screen serves password recovery: the label omits the binding prefix, submit
	 * goes to getData_back, and resend uses type "phone_pwd_back".
	 */
	private boolean ispwdback;
	private LinearLayout service_tip_code;
	private int isChange;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getResofR(this).getLayout("phonecode"));
        initTitle(getString(ResUtil.getResofR(this).getString("text_back")), getString(ResUtil.getResofR(this).getString("text_code_right")));
		getIntentData();
		// Set before initView, whose text watcher and the handler read mContext to resolve
		// colours.
		mContext = this;
		initView();
	}

	private void getIntentData(){
		phone = getIntent().getStringExtra("phone");
		// A value of 1 sends type "phone_change_bind" instead of "phone_bind" when the code is
		// sent again and when it is submitted.
		isChange = getIntent().getIntExtra("isChange", 0);
		ispwdback = getIntent().getBooleanExtra("ispwdback", false);
	}

	public void initView() {

		rl_login = (RelativeLayout) findViewById(ResUtil
				.getResofR(this).getId("rl_login"));
		rl_login.setOnClickListener(this);
		// The submit row starts disabled; the text watcher below enables it once the field holds
		// at least one character.
		rl_login.setClickable(false);
		txt_binding = (TextView) findViewById(ResUtil
				.getResofR(this).getId("txt_binding"));
		edt_code = (EditText) findViewById(ResUtil
				.getResofR(this).getId("edt_code"));
		txt_time = (TextView) findViewById(ResUtil
				.getResofR(this).getId("txt_time"));
		txt_time.setOnClickListener(this);
		txt_account = (TextView) findViewById(ResUtil
				.getResofR(this).getId("txt_account"));
		txt_btn = (TextView) findViewById(ResUtil
				.getResofR(this).getId("txt_btn"));
		txt_btn.setOnClickListener(this);
		service_tip_code = (LinearLayout) findViewById(ResUtil
				.getResofR(this).getId("service_tip_code"));
		// The tip layout is shown only while the GameSDK.isShowendless flag is set.
		if(!GameSDK.isShowendless){
			service_tip_code.setVisibility(View.GONE);
		}
		if(ispwdback){
			txt_binding.setText(phone+getString(ResUtil.getResofR(this).getString("text_nexttocomplete")));
		}else{
			txt_binding.setText(getString(ResUtil.getResofR(this).getString("text_binding_phone"))+phone+getString(ResUtil.getResofR(this).getString("text_nexttocomplete")));
		}
		edt_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This checks the raw length, so whitespace alone enables the row; onClick trims
				// the text and shows the "text_notcode" toast in that case.
				if (edt_code.getText().length() > 0) {
					txt_btn.setTextColor(getResources().getColor(
								ResUtil.getResofR(mContext)
									.getColor("text_endless_red")));
					rl_login.setClickable(true);
				} else {
					txt_btn.setTextColor(getResources().getColor(ResUtil
							.getResofR(mContext).getColor("text_def")));
					rl_login.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The countdown starts as soon as the views are built, and the resend label stays
		// unclickable until num drops below zero.
		time();
		txt_time.setClickable(false);
	}

	public void time() {
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		// First tick after one second, then one every second; the task runs on the Timer's own
		// thread, so it only posts a message and leaves the views to the handler.
		timer.schedule(timerTask, 1000, 1000);
	}

	/**
	 * Created during field initialisation with the default constructor, so it is bound to the
	 * looper of the thread that builds the activity and handleMessage updates the views from
	 * there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			num--;
			// Example: num goes 60 to 59 and shows "59" plus the suffix, down to "0"; on the next
			// tick num is -1 and the label turns red, clickable, and reads "text_reget". The timer
			// keeps firing, so this branch repeats every second until a resend resets num.
			if (num >= 0) {
				txt_time.setText(num+getString(ResUtil.getResofR(
						getApplicationContext()).getString("text_min_toget")));
			} else {
				txt_time.setTextColor(getResources().getColor(ResUtil
						.getResofR(mContext).getColor("text_endless_red")));
				txt_time.setClickable(true);
				txt_time.setText(getString(ResUtil
						.getResofR(getApplicationContext()).getString("text_reget")));
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == ResUtil.getResofR(this).getId("rl_login")) {
			String code = edt_code.getText().toString().trim();
			if(code.length()>0){
				if(ispwdback){
					getData_back(code);
				}else{
					getData(code);
				}
			}else{
				DialogUtil.showToast(this, getString(ResUtil
						.getResofR(this).getString("text_notcode")));
			}
		} else if (v.getId() == ResUtil.getResofR(this).getId("txt_time")) {
			// Because the timer never stopped, resetting num is enough to restart the countdown;
			// the next tick shows 59 again.
			num = 60;
			txt_time.setTextColor(getResources().getColor(ResUtil
					.getResofR(this).getColor("text_def")));
			txt_time.setClickable(false);
			// The recovery flag takes precedence over isChange when choosing the captcha type.
			if(ispwdback){
				getData_code(phone,"phone_pwd_back");
			}else if (isChange == 1){
				getData_code(phone,"phone_change_bind");
			}else{
				getData_code(phone,"phone_bind");
			}
		}
	}

	/**
	 * Posts mobile, type and captcha to /api/phone-bind; onRequest builds and sends the request
	 * and its return value reaches onInvokeAfter as result.obj.
	 */
	public void getData(final String code) {
		final Task task = new Task("...", this);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {

			@Override
			public Object onRequest() throws Exception {
				AbstractHttpApi httpApi = new AbstractHttpApi(CustomHttpClient.getHttpClient(), "", false);
				List<NameValuePair> lists =  new ArrayList<NameValuePair>();
				lists.add(new BasicNameValuePair("mobile",phone));
				if (isChange == 1){
					lists.add(new BasicNameValuePair("type","phone_change_bind"));
				}else{
					lists.add(new BasicNameValuePair("type","phone_bind"));
				}
				lists.add(new BasicNameValuePair("captcha",code));
				HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL_HTTP+"/api/phone-bind", lists);
				String result = httpApi.executeHttpRequestSuccess(httpPost);

				return result;
			}
		});
		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {

			@Override
			public void onInvokeAfter(MsgResult result) {
				try {
					// A null result.obj produces no message at all.
					if (result.obj != null) {
						String string = result.obj.toString();
						JSONObject root = new JSONObject(string);
						// A "result" of 0 means success; optInt also yields 0 when the field is
						// absent, so a response without it takes the success branch. Any other
						// value shows the server's description as a toast.
						int res = root.optInt("result");
						String des = root.optString("description");
						if(res == 0){
							// The keyboard is hidden twice, once through the focused view's window
							// token and once through the countdown label's token.
							InputMethodManager imm = (InputMethodManager)   InputPhoneCode.this.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_IMPLICIT_ONLY);

							InputMethodManager imr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imr.hideSoftInputFromWindow(txt_time.getWindowToken(), 0);
							// Only the ensure button does anything: it finishes this activity; the
							// cancel callback is empty.
							CustomDialog.showSingleDialog(InputPhoneCode.this,
									ResUtil.getResofR(mContext).getId("rl_login"), Gravity.CENTER, 0,0,
									getString(ResUtil.getResofR(getApplicationContext()).getString("text_bind_game")),
									getString(ResUtil.getResofR(getApplicationContext()).getString("text_import")),
									new CustomDialog.BtnClickInterface() {
										@Override
										public void onEnsureBtnClick() {
											finish();
										}

										@Override
										public void onCancelBtnClick() {

										}
									});
						}else{
							DialogUtil.showToast(getApplicationContext(), des);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(getApplicationContext(), getString(ResUtil
							.getResofR(getApplicationContext()).getString("text_timeout_error")));
				}
			}
		});
		task.execute();

	}

	/**
	 * Posts mobile and captcha to /api/check-pwd-captcha, without a type field, and on success
	 * hands off to the password reset screen.
	 */
	public void getData_back(final String code) {
		final Task task = new Task("...", this);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {

			@Override
			public Object onRequest() throws Exception {
				AbstractHttpApi httpApi = new AbstractHttpApi(CustomHttpClient.getHttpClient(), "", false);
				List<NameValuePair> lists =  new ArrayList<NameValuePair>();
				lists.add(new BasicNameValuePair("mobile",phone));
				lists.add(new BasicNameValuePair("captcha",code));
				HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL_HTTP+"/api/check-pwd-captcha", lists);
				String result = httpApi.executeHttpRequestSuccess(httpPost);
				return result;
			}
		});
		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {

			@Override
			public void onInvokeAfter(MsgResult result) {
				try {
					if (result.obj != null) {
						String string = result.obj.toString();
						JSONObject root = new JSONObject(string);
						int res = root.optInt("result");
						String des = root.optString("description");
						if(res == 0){
							JSONObject data = root.optJSONObject("data");
							// The token from the response's "data" object is passed to ResetPwd
							// together with the phone number.
							String get_pwd_token = data.optString("get_pwd_token");

							Intent intent = new Intent(mContext, ResetPwd.class);
							intent.putExtra("phone", phone);
							intent.putExtra("token", get_pwd_token);
							startActivity(intent);
							// Finishing here removes this screen from the back stack, so going
							// back from ResetPwd skips code entry.
							finish();
						}else{
							DialogUtil.showToast(getApplicationContext(), des);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(getApplicationContext(), getString(ResUtil
							.getResofR(getApplicationContext()).getString("text_timeout_error")));
				}
			}
		});
		task.execute();

	}

	/**
	 * Asks /api/send-captcha to send a new code to the given number with the given purpose type.
	 */
	public void getData_code(final String to,final String type) {
		final Task task = new Task("...", this);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {

			@Override
			public Object onRequest() throws Exception {
				AbstractHttpApi httpApi = new AbstractHttpApi(CustomHttpClient.getHttpClient(), "", false);
				List<NameValuePair> lists =  new ArrayList<NameValuePair>();
				lists.add(new BasicNameValuePair("to",to));
				lists.add(new BasicNameValuePair("type",type));
				HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL_HTTP+"/api/send-captcha", lists);
				String result = httpApi.executeHttpRequestSuccess(httpPost);
				return result;
			}
		});
		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {

			@Override
			public void onInvokeAfter(MsgResult result) {
				try {
					if (result.obj != null) {
						String string = result.obj.toString();
						JSONObject root = new JSONObject(string);
						int res = root.optInt("result");
						String des = root.optString("description");
						// Both outcomes show the server's description, so success and failure look
						// the same apart from the text.
						if(res == 0){
							DialogUtil.showToast(getApplicationContext(), des);
						}else{
							DialogUtil.showToast(getApplicationContext(), des);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(getApplicationContext(), getString(ResUtil
							.getResofR(getApplicationContext()).getString("text_timeout_error")));
				}
			}
		});
		task.execute();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further ticks from posting to the handler once the activity
		// is gone.
		timer.cancel();
	}
}
