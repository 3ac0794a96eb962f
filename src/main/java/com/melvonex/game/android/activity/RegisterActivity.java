/*
 * Lets a user create an account and returns the credentials to the caller. onCreate reads the
 * callback and isQuick extras into static fields before initView, because initView uses isQuick to
 * show the tips block. Text watchers on both fields cap their length and track whether each is
 * non-empty, enabling the register button only when both are. A click checks the password length
 * and calls regis, whose Task posts the username with an MD5 of the password. On success it stores
 * the uid and finishes with result code 1, carrying the plain account and password.
 */
package com.melvonex.game.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pepe.base.http.AbstractHttpApi;
import com.android.pepe.base.http.BaseTask;
import com.android.pepe.base.http.CustomHttpClient;
import com.android.pepe.base.http.MsgResult;
import com.android.pepe.base.http.Task;
import com.android.pepe.base.utils.AESCrypt;
import com.android.pepe.base.utils.DialogUtil;
import com.android.pepe.base.utils.MD5Utils;
import com.android.pepe.base.utils.NetUtil;
import com.android.pepe.base.utils.ResUtil;
import com.melvonex.game.android.Constants;
import com.melvonex.game.android.sdk.GameSDK;
import com.melvonex.game.android.ui.SwitchButton;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private Context mContext;
	private EditText account_edt;
	private EditText password_edt;
	private RelativeLayout rl_register;
	private RelativeLayout rl_agree;
	private RelativeLayout rl_tips;
	private SwitchButton switchButton;
	private TextView agreement;
	private TextView txt_register;

	/**
	 * Public and static, so other classes can read them after this activity ends; both default to
	 * 0 when the launching intent omits the extra.
	 */
	public static int callback;
	public static int isQuick;
	/**
	 * Set to 1 while the account (edt_1) or password (edt_2) field is non-empty; both must be 1
	 * for the register button to be clickable and turn red.
	 */
	private int edt_1 = 0;
	private int edt_2 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		callback = getIntent().getIntExtra("callback", 0);
		isQuick = getIntent().getIntExtra("isQuick", 0);
		setContentView(ResUtil.getResofR(this).getLayout("register"));

		mContext = this;
		initView();
		initTitle(getString(ResUtil.getResofR(this).getString("text_back")),
				getString(ResUtil.getResofR(this).getString("text_register_account")));
		// agreement is assigned only in initView, so this check must stay after that call.
		if (!GameSDK.isShowendless) {
			agreement.setVisibility(View.GONE);
		}
		GameSDK.isOpenUserCenter = false;
	}

	public void initView() {
		rl_register = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_register"));
		rl_register.setOnClickListener(this);
		rl_agree = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_agree"));
		rl_agree.setOnClickListener(this);
		rl_tips = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_tips"));
		// Tips are made visible only for isQuick 1; otherwise the layout's own visibility stays.
		if (isQuick == 1) {
			rl_tips.setVisibility(View.VISIBLE);
		}
		switchButton = (SwitchButton) findViewById(ResUtil.getResofR(this).getId("switchButton"));
		agreement = (TextView) findViewById(ResUtil.getResofR(this).getId("agreement"));
		account_edt = (EditText) findViewById(ResUtil.getResofR(this).getId("account_edt"));
		txt_register = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_register"));
		account_edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Calling setText here re-enters this watcher, but the second pass sees exactly 50
				// characters and does not truncate again; setSelection puts the cursor back at the
				// end.
				if (account_edt.getText().length() > 50) {
					account_edt.setText(account_edt.getText().toString().substring(0, 50));
					account_edt.setSelection(50);
				}
				if (account_edt.getText().length() > 0) {
					edt_1 = 1;
					if (edt_1 == 1 && edt_2 == 1) {
						rl_register.setClickable(true);
						txt_register.setTextColor(getResources().getColor(
								ResUtil.getResofR(mContext).getColor("text_endless_red")));
					} else {
						rl_register.setClickable(false);
						txt_register
								.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_def")));
					}
				} else {
					edt_1 = 0;
					rl_register.setClickable(false);
					txt_register
							.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_def")));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		password_edt = (EditText) findViewById(ResUtil.getResofR(this).getId("password_edt"));
		password_edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same capping as the account field, at 18 characters: a pasted 20-character
				// password keeps only its first 18.
				if (password_edt.getText().length() > 18) {
					password_edt.setText(password_edt.getText().toString().substring(0, 18));
					password_edt.setSelection(18);
				}
				if (password_edt.getText().length() > 0) {
					edt_2 = 1;
					if (edt_1 == 1 && edt_2 == 1) {
						rl_register.setClickable(true);
						txt_register.setTextColor(getResources().getColor(
								ResUtil.getResofR(mContext).getColor("text_endless_red")));
					} else {
						rl_register.setClickable(false);
						txt_register
								.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_def")));
					}
				} else {
					edt_2 = 0;
					rl_register.setClickable(false);
					txt_register
							.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_def")));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked masks the password and unchecked shows it as plain text; the cursor is
				// set to the end afterwards so typing continues after the existing text.
				if (isChecked) {
					password_edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					password_edt.setSelection(password_edt.getText().length());
				} else {
					password_edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					password_edt.setSelection(password_edt.getText().length());
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == ResUtil.getResofR(this).getId("rl_register")) {
			String accountText = account_edt.getText().toString().trim();
			String pwdText = password_edt.getText().toString().trim();
			// The length test uses the trimmed text, so at least 6 characters are needed: "abcde"
			// is rejected while "abcdef" goes on to regis.
			if (pwdText.length() > 5) {
				regis(accountText, pwdText);
			} else {
				DialogUtil.showToast(this,
						getString(ResUtil.getResofR(getApplicationContext()).getString("text_formerror_pwd")));
			}
		} else if (view.getId() == ResUtil.getResofR(this).getId("rl_agree")) {
			Intent intent = new Intent(mContext, AgreeActivity.class);
			startActivity(intent);
		}
	}

	public void regis(final String account, final String pwd) {
		Task task = new Task("...", this);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {
			@Override
			public Object onRequest() throws Exception {
				AbstractHttpApi httpApi = new AbstractHttpApi(CustomHttpClient.getHttpClient(), "", false);
				JSONObject param = new JSONObject();
				param.put("username", account);
				// Only the MD5 digest of the password is sent, and platform is fixed to android.
				param.put("password", MD5Utils.md5(pwd));
				param.put("platform", "android");
				String enString = NetUtil.getReqString(mContext, param);
				HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL + "/user/register", enString);
				String result = httpApi.executeHttpRequestSuccess(httpPost);
				return result;
			}
		});
		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {
			@Override
			public void onInvokeAfter(MsgResult result) {
				try {
					// A null result object does nothing; decryption or parse failures, or a
					// missing info, data or uid, all land in the catch and show the timeout
					// message.
					if (result.obj != null) {
						String aes = result.obj.toString();
						String deString = new AESCrypt().decrypt(aes);
						JSONObject jsonObject = new JSONObject(deString);
						JSONObject info = jsonObject.getJSONObject("info");
						int res = info.optInt("result");
						String des = info.optString("errorinfo");
						// On success the uid is saved in Constants.utils, and the caller receives
						// result code 1 with the trimmed account and plain password before this
						// activity closes.
						if (res == 0) {
							JSONObject data = jsonObject.getJSONObject("data");
							String uid = data.getString("uid");
							Constants.utils.set("uid", uid);
							Intent intent = new Intent();
							intent.putExtra("account", account);
							intent.putExtra("pwd", pwd);
							RegisterActivity.this.setResult(1, intent);
							RegisterActivity.this.finish();
						} else {
							DialogUtil.showToast(RegisterActivity.this.getApplicationContext(), des);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(RegisterActivity.this.getApplicationContext(),
							getString(ResUtil.getResofR(getApplicationContext()).getString("text_timeout_error")));
				}
			}
		});
		task.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back press calls the SDK callback's onCancel whatever isQuick or callback hold, then
		// default key handling runs; GameSDK.callBack must already be set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isQuick == 1 || callback == 1) {
				GameSDK.callBack.onCancel();
			} else {
				GameSDK.callBack.onCancel();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
