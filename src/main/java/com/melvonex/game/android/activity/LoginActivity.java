/*
 * Runs the account login screen: it binds the layout's views, sends typed credentials to
 * "/user/login" through a Task, and on success saves uid, session, username and an AES-encrypted
 * password in Constants.utils, reports GameSDK.LOGIN_ACCOUNT through GameSDK.CompleteReceipt and
 * closes. When quick play is on and no password is saved, onCreate first calls getQuick, which
 * fetches a generated account from "/user/assign". autoQuickRegister then registers that account
 * on "/user/registerassign", fills the fields and clicks the normal login button. The static
 * fields are shared by every instance and keep whatever the latest initView or onCreate set.
 */
package com.melvonex.game.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.android.pepe.base.utils.SDKUtils;
import com.melvonex.game.android.Constants;
import com.melvonex.game.android.model.LoginUser;
import com.melvonex.game.android.model.UserInfoModel;
import com.melvonex.game.android.sdk.GameSDK;
import com.melvonex.game.android.ui.SwitchButton;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * 登录页面
 * 
 * @ClassName: LoginActivity
 * 
 */
public class LoginActivity extends BaseActivity {

	private Context mContext;
	private EditText edt_pwd;
	/**
	 * Static, so it points at the account field of the most recently initialised LoginActivity;
	 * initView reassigns it on every creation.
	 */
	public static EditText edt_account;
	private TextView rl_forget, rl_register, rl_account_back;
	private RelativeLayout rl_login, rl_auto;
	private SwitchButton switchButton;
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Static options rebuilt by each initView call, replacing what any other reader of
	 * LoginActivity.options sees.
	 */
	public static DisplayImageOptions options; // Imageloader options
	/**
	 * Set true in initView and false in onStop, so it is true only while a created login screen
	 * has not yet been stopped.
	 */
	public static boolean isOpen;
	/**
	 * Request codes that onActivityResult uses to tell the two child screens apart; they must stay
	 * distinct.
	 */
	private final int INTENT_REGISTER = 1;
	private final int INTENT_REGISTER_QUICK = 2;
	public ImageView img_logo;// Logo
	/**
	 * Read from the "callback" intent extra with default 0; only the value 1 is forwarded to
	 * RegisterActivity.
	 */
	public static int callback; //启动activity是否需要回调

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getResofR(this).getLayout("login"));
		callback = getIntent().getIntExtra("callback", 0);
		initTitle(getString(ResUtil.getResofR(this).getString("text_back")),
				getString(ResUtil.getResofR(this).getString("text_login")));
		mContext = this;
		// 快速试玩只给本机还没登录过的玩家：登录过就留有密码（退出登录也不清除）
		if (GameSDK.openQuickGame && "".equals(Constants.utils.get("password"))) {
			getQuick();
		}
		initView();
		// Both GameSDK flags are reset every time this screen is created, before any login result
		// arrives.
		GameSDK.isOpenUserCenter = false;
		GameSDK.islogin = false;
	}

	public void initView() {
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(SDKUtils.getId(this, "drawable", "endless"))// 设置图片Uri为空或是错误的时候显示的图片
				.showStubImage(SDKUtils.getId(this, "drawable", "endless"))// 设置图片下载期间显示的图片
				.cacheInMemory().cacheOnDisc().build(); // 构建完成
		isOpen = true;
		rl_login = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_login"));

		rl_forget = (TextView) findViewById(ResUtil.getResofR(this).getId("rl_forget"));
		rl_register = (TextView) findViewById(ResUtil.getResofR(this).getId("rl_register"));
		switchButton = (SwitchButton) findViewById(ResUtil.getResofR(this).getId("switchButton"));
		edt_account = (EditText) findViewById(ResUtil.getResofR(this).getId("edt_account"));
		rl_account_back = (TextView) findViewById(ResUtil.getResofR(this).getId("rl_account_back"));
		rl_auto = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_auto"));
		rl_auto.setOnClickListener(this);
		edt_pwd = (EditText) findViewById(ResUtil.getResofR(this).getId("edt_pwd"));
        // 输入法键盘回车登录
		edt_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// Applies the same checks as the rl_login click: the trimmed account must be
			// non-empty, then the trimmed password; a password of "   " trims to length 0 and
			// shows text_formerror_pwd. Returning false leaves the editor action unconsumed.
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent keyEvent) {
				String account = edt_account.getText().toString().trim();
				String pwd = edt_pwd.getText().toString().trim();
				if (account.length() > 0) {
					if (pwd.length() > 0) {
						login(LoginActivity.this, account, pwd);
						InputMethodManager m = (InputMethodManager) getApplicationContext()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						m.hideSoftInputFromWindow(
								rl_login.getWindowToken(), 0);
					} else {
						DialogUtil
								.showToast(
										LoginActivity.this,
										getString(ResUtil.getResofR(
												getApplicationContext())
												.getString("text_formerror_pwd")));
					}
				} else {
					DialogUtil
							.showToast(
									LoginActivity.this,
									getString(ResUtil.getResofR(
											getApplicationContext()).getString(
											"text_formerror_email")));
				}

				return false;
			}
		});
		img_logo = (ImageView) findViewById(ResUtil.getResofR(this).getId(
				"img_logo"));
		// In landscape the logo is removed from layout entirely (GONE), not just hidden.
		if (GameSDK.landscape) {
			img_logo.setVisibility(View.GONE);
		}
		rl_login.setOnClickListener(this);
		rl_forget.setOnClickListener(this);
		rl_account_back.setOnClickListener(this);
		rl_register.setOnClickListener(this);

		switchButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked masks the password and unchecked shows it; changing the input
						// type moves the caret, so setSelection puts it back at the end of the
						// text.
						if (isChecked) {
							edt_pwd.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							edt_pwd.setSelection(edt_pwd.getText().length());
						} else {
							edt_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							edt_pwd.setSelection(edt_pwd.getText().length());
						}
					}
				});
		// Pre-fills the account with the username that the last successful login saved.
		edt_account.setText(Constants.utils.get("username"));
	}

	@Override
	public void onClick(View v) {
		// The rl_login check is a separate if and not part of the else-if chain below, so a login
		// click is handled here and then matches none of the other ids.
		super.onClick(v);
		if (v.getId() == ResUtil.getResofR(this).getId("rl_login")) {
			String account = edt_account.getText().toString().trim();
			String pwd = edt_pwd.getText().toString().trim();
			if (account.length() > 0) {
				if (pwd.length() > 0) {
					login(this, account, pwd);
					InputMethodManager m = (InputMethodManager) getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					m.hideSoftInputFromWindow(rl_login.getWindowToken(), 0);
				} else {
					DialogUtil
							.showToast(
									this,
									getString(ResUtil.getResofR(
											getApplicationContext()).getString(
											"text_formerror_pwd")));
				}
			} else {
				DialogUtil
						.showToast(
								this,
								getString(ResUtil.getResofR(
										getApplicationContext()).getString(
										"text_formerror_email")));
			}
		}
		if (v.getId() == ResUtil.getResofR(this).getId("rl_auto")) { // 一键注册
			Intent intent = new Intent(mContext, RegisterQuickActivity.class);
			startActivityForResult(intent, INTENT_REGISTER_QUICK);
		} else if (v.getId() == ResUtil.getResofR(this).getId("rl_forget")) {
			Intent intent = new Intent(mContext, BackPwdActivity.class);
			startActivity(intent);
		} else if (v.getId() == ResUtil.getResofR(this).getId("rl_register")) {
			Intent intent = new Intent(mContext, RegisterActivity.class);
			// Only a callback value of 1 is passed on; any other value starts RegisterActivity
			// without the extra.
			if(callback==1){
				intent.putExtra("callback", 1);
			}
			startActivityForResult(intent, INTENT_REGISTER);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 获取注册用户名和密码，然后传递到前台
		if (requestCode == INTENT_REGISTER && data != null) {
			// RegisterActivity is expected to return "account" and "pwd" extras; the user still
			// has to press login afterwards.
			edt_account.setText(data.getStringExtra("account"));
			edt_pwd.setText(data.getStringExtra("pwd"));
		} else if (requestCode == INTENT_REGISTER_QUICK && data != null) {
			// A quick-registration result closes this screen without reading the returned data; a
			// null data intent keeps it open.
			finish();
		}
	}

	/**
	 * 登录接口
	 * 
	 * @param context
	 * @param account
	 * @param pwd
	 */
	public void login(Context context, final String account, final String pwd) {

		// Builds a Task whose onRequest performs the HTTP call and whose onInvokeAfter handles the
		// returned MsgResult; nothing is sent until task.execute at the end.
		Task task = new Task("...", context);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {
			@Override
			public Object onRequest() throws Exception {
				AbstractHttpApi httpApi = new AbstractHttpApi(
						CustomHttpClient.getHttpClient(), "", true);
				JSONObject param = new JSONObject();
				// Whole seconds from milliseconds, e.g. 12345678 ms becomes "12345"; this one
				// string is passed both to the password digest and as "timestamp".
				String time = String.valueOf(System.currentTimeMillis() / 1000);
				param.put("username", account);
				param.put("password", MD5Utils.md5(pwd, time));
				param.put("version", GameSDK.getSDKVersion());
				param.put("timestamp", time);
				// NetUtil.getReqString turns the JSON parameters into the posted body.
				String enString = NetUtil.getReqString(mContext, param);
				HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL
						+ "/user/login", enString);
				String result = httpApi.executeHttpRequestSuccess(httpPost);
				return result;
			}
		});
		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {

			@Override
			public void onInvokeAfter(MsgResult result) {
				try {
					// A null result.obj skips all handling, with no toast and no finish.
					if (result.obj != null) {
						String aes = result.obj.toString();
						// The body is AES-decrypted and parsed; "info.result" equal to 0 means
						// success, and any other value shows the server's "errorinfo".
						String deString = new AESCrypt().decrypt(aes);
						JSONObject jsonObject = new JSONObject(deString);
						JSONObject info = jsonObject.getJSONObject("info");
						int res = info.optInt("result");
						String des = info.optString("errorinfo");
						if (res == 0) {
							// The same "data" object is deserialised twice, once into LoginUser
							// and once into UserInfoModel.
							JSONObject data = jsonObject.getJSONObject("data");
							LoginUser loginUser = new Gson().fromJson(
									data.toString(), LoginUser.class);
							Constants.loginUser = loginUser;
							Constants.user = new Gson().fromJson(data.toString(), UserInfoModel.class);
							String uid = loginUser.getUid();
							String session = loginUser.getSession();

							Constants.utils.set("uid", uid);
							Constants.utils.set("session", session);
							Constants.utils.set("username", account);
							// The saved "password" is the AESCrypt encryption of the plain
							// password, and it is the value onCreate's quick-play check later
							// reads.
							String key = new AESCrypt().encrypt(pwd);
							Constants.utils.set("password", key);
							// The SDK is notified with uid and session before this screen
							// finishes.
							GameSDK.CompleteReceipt(GameSDK.LOGIN_ACCOUNT, uid, session);
							finish();
						} else {
							DialogUtil.showToast(getApplicationContext(), des);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(
							getApplicationContext(),
							getString(ResUtil.getResofR(
									getApplicationContext()).getString(
									"text_timeout_error")));
				}
			}
		});
		task.execute();
	}

	/**
	 * 快速注册获取账号和密码接口
	 */
	public void getQuick() {
		// Unlike login, the whole {"info": ...} JSON is encrypted with AESCrypt instead of going
		// through NetUtil.getReqString, and AbstractHttpApi is built with false as its last
		// argument.
		Task task = new Task("...", this);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {
			@Override
			public Object onRequest() throws Exception {
				AbstractHttpApi httpApi = new AbstractHttpApi(
						CustomHttpClient.getHttpClient(), "", false);
				JSONObject info = Constants.getInfo(LoginActivity.this);
				JSONObject data = new JSONObject();
				data.put("info", info);
				String enString = new AESCrypt().encrypt(data.toString());
				HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL
						+ "/user/assign", enString);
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
						String deString = new AESCrypt().decrypt(aes);
						JSONObject jsonObject = new JSONObject(deString);
						JSONObject info = jsonObject.getJSONObject("info");
						int res = info.optInt("result");
						String des = info.optString("errorinfo");
						// On success the assigned username and password go on to
						// autoQuickRegister; getString throws if either is missing, which lands in
						// the catch.
						if (res == 0) {
							JSONObject data = jsonObject.getJSONObject("data");
							String username = data.getString("username");
							String password = data.getString("password");
							autoQuickRegister(username, password);
						} else {
							DialogUtil.showToast(getApplicationContext(), des);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(
							getApplicationContext(),
							getString(ResUtil.getResofR(
									getApplicationContext()).getString(
									"text_timeout_error")));
				}
			}
		});
		task.execute();

	}

	/**
	 * 快速注册，获取到账号和密码后，自动登陆
	 * 
	 * @param un
	 * @param pwd
	 */
	public void autoQuickRegister(final String un, final String pwd) {
		// Registers the assigned account, digesting the plain password with the one-argument
		// MD5Utils.md5 (no timestamp) and sending platform "android".
		Task task = new Task("...", this);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {
			@Override
			public Object onRequest() throws Exception {
				AbstractHttpApi httpApi = new AbstractHttpApi(
						CustomHttpClient.getHttpClient(), "", false);
				JSONObject param = new JSONObject();
				param.put("username", un);
				param.put("password", MD5Utils.md5(pwd));
				param.put("platform", "android");
				String enString = NetUtil.getReqString(mContext, param);
				HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL
						+ "/user/registerassign", enString);
				String result = httpApi.executeHttpRequestSuccess(httpPost);
				return result;
			}
		});
		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {

			@Override
			public void onInvokeAfter(MsgResult result) {
				try {
					if (result.obj != null) {
						// This response is read with NetUtil.getResponseJson instead of AESCrypt,
						// and the returned object is used directly as the info block.
						JSONObject info = NetUtil
								.getResponseJson(result.obj.toString());
						int res = info.optInt("result");
						String des = info.optString("errorinfo");
						if (res == 0) {
							// performClick runs onClick for rl_login, so the assigned account goes
							// through the same validation and login as typed input.
							edt_account.setText(un);
							edt_pwd.setText(pwd);
							rl_login.performClick();
						} else {
							DialogUtil.showToast(getApplicationContext(), des);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(
							getApplicationContext(),
							getString(ResUtil.getResofR(
									getApplicationContext()).getString(
									"text_timeout_error")));
				}
			}
		});
		task.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the static flag that initView set.
		isOpen = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key notifies GameSDK.callBack.onCancel when a callback is set; the event still
		// reaches super, so default back handling continues.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(GameSDK.callBack != null)
				GameSDK.callBack.onCancel();
		}
		return super.onKeyDown(keyCode, event);
	}

}
