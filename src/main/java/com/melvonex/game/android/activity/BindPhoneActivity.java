/*
 * Collects a phone number, or in recovery mode reuses the account number passed in, and asks the
 * server to send it a verification code. Intent extras chosen in getIntentData decide the title,
 * which views initView shows, and which request type onClick passes to getData. getData posts the
 * number and type to the send-captcha endpoint. On a zero result it opens InputPhoneCode with the
 * number and the mode flags, then closes this screen.
 */
package com.melvonex.game.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pepe.base.http.AbstractHttpApi;
import com.android.pepe.base.http.BaseTask;
import com.android.pepe.base.http.CustomHttpClient;
import com.android.pepe.base.http.MsgResult;
import com.android.pepe.base.http.Task;
import com.android.pepe.base.utils.DialogUtil;
import com.android.pepe.base.utils.PhoneUtils;
import com.android.pepe.base.utils.ResUtil;
import com.melvonex.game.android.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity {
	private RelativeLayout rl_get;
	private EditText edt_phone;
	private TextView txt_account;
	private RelativeLayout rl_title;
	private TextView txt_account_head;
	private TextView txt_use_email;
	private TextView rl_text;
	private TextView tip_1;
	/**
	 * When true, the phone field is hidden, the account extra is used as the number, the email
	 * link is shown, and the request type is "phone_pwd_back".
	 */
	private boolean ispwdback;
	private String account;
	private String emailBind;
	/**
	 * Set in onClick to the number being validated, then read again in the response callback for
	 * the "phone" extra, so it must not change between the click and the reply.
	 */
	private String key;
	private Context mContext;
	/**
	 * A value of 1 selects the change-bind title, hint and request type, and it is forwarded
	 * unchanged to the next screen.
	 */
	private int isChange;
	/**
	 * Only affects layout: 1 hides the account header and shows the phone tip, any other value
	 * hides rl_title; the request type is the same either way.
	 */
	private int isLogin;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getResofR(this).getLayout("bindphone"));
		// Must run before initView, which reads the flags it sets.
		getIntentData();
		mContext=this;
		// mContext must already be assigned here because the text watcher and colour lookups
		// inside initView use it.
		initView();
	}

	private void getIntentData() {
		ispwdback = getIntent().getBooleanExtra("ispwdback", false);
		account = getIntent().getStringExtra("account");
		emailBind = getIntent().getStringExtra("email");
		isChange=getIntent().getIntExtra("isChange", 0);
		isLogin=getIntent().getIntExtra("isLogin", 0);
		if (ispwdback) {
			initTitle(getString(ResUtil.getResofR(this).getString("text_back")),getString(ResUtil.getResofR(this).getString("text_pwdback")));
		}else{
			if (isChange==1) {
				initTitle(getString(ResUtil.getResofR(this).getString("text_back")),getString(ResUtil.getResofR(this).getString("text_changebind_phone")));
			}else{
				initTitle(getString(ResUtil.getResofR(this).getString("text_back")),getString(ResUtil.getResofR(this).getString("text_bind_mid")));
			}
		}
	}

	public void initView() {
		rl_get = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_get"));
		rl_get.setOnClickListener(this);
		txt_use_email=(TextView) findViewById(ResUtil.getResofR(this).getId("txt_use_email"));
		rl_text=(TextView) findViewById(ResUtil.getResofR(this).getId("rl_text"));
		txt_use_email.setOnClickListener(this);
		if (ispwdback) {
			txt_use_email.setVisibility(View.VISIBLE);
			rl_text.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_endless_red")));
		}
		edt_phone = (EditText) findViewById(ResUtil.getResofR(this).getId("edt_phone"));
		if (isChange==1) {
			edt_phone.setHint(getString(ResUtil.getResofR(this).getString("text_input_newphone")));
		}
		edt_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Limit input to 11 digits and enable the button only when something is entered
				if (edt_phone.getText().length() > 11) {
					// setText fires onTextChanged again, but the second pass sees exactly 11
					// characters, so it does not recurse further. Pasting 13 digits keeps the
					// first 11 and moves the cursor to the end.
					edt_phone.setText(edt_phone.getText().toString().substring(0, 11));
					edt_phone.setSelection(11);
				}
				if (edt_phone.getText().length() > 0) {
					rl_text.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_endless_red")));
					rl_get.setClickable(true);
				} else {
					rl_text.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_def")));
					rl_get.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		txt_account = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_account"));
		tip_1 = (TextView) findViewById(ResUtil.getResofR(this).getId("tip_1"));
		txt_account_head = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_account_head"));
		rl_title=(RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_title"));
		if (ispwdback) {
			txt_account_head.setVisibility(View.GONE);
			// The tip is the account number placed between two resource strings, telling the user
			// where the code will be sent.
			tip_1.setText(getString(ResUtil.getResofR(this).getString("text_tophone"))+account+getString(ResUtil.getResofR(this).getString("text_sendsms")));
			edt_phone.setVisibility(View.GONE);
		}else{
			
			if (isLogin==1) {
				txt_account_head.setVisibility(View.GONE);
				tip_1.setText(getString(ResUtil.getResofR(this).getString("text_phone_tip")));
			}else{
				
				rl_title.setVisibility(View.GONE);
			}
		}

	}

	// 单击监听
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// 按钮点击
		if (v.getId() == ResUtil.getResofR(this).getId("rl_get")) {
			if (ispwdback) {
				// Recovery mode has no input, so the account number goes through the same
				// mobile-number check as typed input.
				key=account;
			}else{
				key = edt_phone.getText().toString().trim();
			}
			if (key.length() > 0&&PhoneUtils.isMobileNO(key)) {
				if (ispwdback) {
					getData(key,"phone_pwd_back");
				}else if (isChange==1) {
					getData(key,"phone_change_bind");
				}else{
					// Both login states send the "phone_bind" type; isLogin matters only for the
					// layout.
					if (isLogin==1) {
						getData(key,"phone_bind");	
					}else{
						getData(key,"phone_bind");
					}
				}

			} else {
				DialogUtil.showToast(mContext, "号码不正确！");
			}
		}else if(v.getId() == ResUtil.getResofR(this).getId("txt_use_email")){
			if (ispwdback) {
				Intent intent = new Intent(mContext, VerifyEmailActivity.class);
				intent.putExtra("email", emailBind);
				intent.putExtra("ispwdback", true);
				startActivity(intent);
				// Finishing stops Back from returning to the phone form once the user switches to
				// email.
				finish();
			}
		}
	}
	
	public void getData(final String to ,final String type) {
		Task task = new Task("...", this);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {
			@Override
			public Object onRequest() throws Exception {

				AbstractHttpApi httpApi = new AbstractHttpApi(CustomHttpClient.getHttpClient(), "", false);
				List<NameValuePair> lists = new ArrayList<NameValuePair>();
				lists.add(new BasicNameValuePair("to",to));
				lists.add(new BasicNameValuePair("type",type));
				// The form body carries two fields: "to" is the number and "type" is the mode
				// string chosen in onClick.
				HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL_HTTP+"/api/send-captcha",lists);
				String result = httpApi.executeHttpRequestSuccess(httpPost);
				return result;
			}

		});

		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {
			@Override
			public void onInvokeAfter(MsgResult msg) {
				try {
					// A null response object produces no toast and no navigation.
					if (msg.obj != null) {
						String s = msg.obj.toString();
						JSONObject jsonObject = new JSONObject(s);
						int code = jsonObject.optInt("result");
						String description = jsonObject.optString("description");
						// optInt returns 0 when "result" is missing, so a JSON reply without that
						// field takes the success path. The server's description is shown in both
						// branches.
						if (code == 0) {
							DialogUtil.showToast(getApplicationContext(), description);
							Intent intent = new Intent(mContext, InputPhoneCode.class);
							intent.putExtra("phone", key);
							intent.putExtra("ispwdback", ispwdback);
							intent.putExtra("isChange", isChange);
							startActivity(intent);
							finish();
						} else {
							DialogUtil.showToast(getApplicationContext(), description);
						}
					}
				} catch (Exception e) {
					// A reply that is not valid JSON ends up here and shows the generic timeout
					// message.
					e.printStackTrace();
					DialogUtil.showToast(getApplicationContext(), getString(ResUtil.getResofR(mContext).getString("text_timeout_error")));
				}
			}
		});
		task.execute();
	}
}
