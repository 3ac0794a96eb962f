/*
 * Drives the email screen through two chained server round trips, each built as a Task. The Task's
 * request listener posts a JSON body, and its after-listener parses the reply. The send button
 * starts getData, whose success opens a code-entry dialog; in the shown flow getCheck is reached
 * only from that dialog's confirm button. The email field and the ispwdback flag are the state
 * both steps share: ispwdback picks the endpoint pair, and email, saved by getData, is what
 * getCheck later hands on or stores.
 */
package com.melvonex.game.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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
import com.android.pepe.base.utils.NetUtil;
import com.android.pepe.base.utils.ResUtil;
import com.melvonex.game.android.Constants;
import com.melvonex.game.android.sdk.GameSDK;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Two-step email binding: mailbind1 asks the server to mail a code to the address, then mailbind2
 * submits the code the user types. On success the logged-in user's mail is set to that address,
 * its mail state to "1", and the screen closes. With extra "ispwdback" (password recovery) the same
 * two steps go to resetpass1 and resetpass2 instead, and a checked code opens ResetPwd for that address.
 */
public class VerifyEmailActivity extends BaseActivity {
	private Context mContext;
	/**
	 * Address last passed to getData; getCheck reads it, so success uses the address the code was
	 * requested for, even if the text box was edited since.
	 */
	private String email;
	private TextView txt_binding;
	private EditText email_edit;
	private LinearLayout service_tip_email;
	private RelativeLayout rl_send;
	/**
	 * Read once in onCreate from extra "ispwdback", defaulting to false; true switches both
	 * requests to the password-reset endpoints.
	 */
	private boolean ispwdback;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getResofR(this).getLayout("verifylayout"));
		initTitle(getString(ResUtil.getResofR(this).getString("text_back")),
				getString(ResUtil.getResofR(this).getString("text_verify_email")));
		mContext = this;
		// Must be set before any request, since both onRequest bodies read it to build their URL.
		ispwdback = getIntent().getBooleanExtra("ispwdback", false);
		initView();
	}
 
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == ResUtil.getResofR(this).getId("rl_send")) {
			if (!TextUtils.isEmpty(email_edit.getText().toString().trim())) {
				getData(email_edit.getText().toString().trim());
			} else {
				DialogUtil.showToast(
						mContext,
						getString(ResUtil.getResofR(getApplicationContext()).getString("text_error_data")));
			}
		}
	}

	public void initView() {
		rl_send = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_send"));
		rl_send.setOnClickListener(this);
		txt_binding = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_binding"));
		service_tip_email = (LinearLayout) findViewById(ResUtil.getResofR(this).getId("service_tip_email"));
		email_edit = (EditText) findViewById(ResUtil.getResofR(this).getId("email_edit"));
		// The email service tip stays visible only when GameSDK.isShowendless is true.
		if (!GameSDK.isShowendless) {
			service_tip_email.setVisibility(View.GONE);
		}
		// Pre-fills the address that the starting screen hands over as extra "email".
		email_edit.setText(getIntent().getStringExtra("email"));
		// A fixed Chinese notice replaces whatever text the layout gave txt_binding.
		txt_binding.setText("系统将向此邮箱发送一封确定邮件,请您查收!");
	}

	public void getData(final String to) {
		// Saved before the request starts so getCheck can still use it after the code is
		// confirmed.
		email = to;
		Task task = new Task("...", this);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {
			public Object onRequest() throws Exception {
				AbstractHttpApi httpApi = new AbstractHttpApi(
						CustomHttpClient.getHttpClient(), "", false);
				JSONObject param = new JSONObject();
				param.put("mail", to);
				// NetUtil.getReqString turns the parameters into the string the POST carries as
				// its body.
				String enString = NetUtil.getReqString(mContext, param);
				// The URL is Constants.DEBUG_URL_HTTP plus a path chosen by ispwdback.
				HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL_HTTP+(ispwdback ? "/user/resetpass1" : "/user/mailbind1"), enString);
				String result = httpApi.executeHttpRequestSuccess(httpPost);
				return result;
			}
		});
		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {
			@Override
			public void onInvokeAfter(MsgResult result) {
				try {
					// A null result shows nothing and leaves the screen as it was.
					if (result.obj != null) {
						JSONObject info = NetUtil.getResponseJson(result.obj.toString());
						// optInt yields 0 when "result" is missing or not a number, so such a
						// reply takes the success branch, just like an explicit 0.
						int res = info.optInt("result");
						String des = info.optString("errorinfo");
						if(res == 0){
							// The dialog is anchored to the rl_send id and centered; confirm
							// passes the typed code to getCheck, and cancel does nothing, so the
							// user can press send again to start a new request.
							CustomDialog.showDoubleEditDialog(VerifyEmailActivity.this, ResUtil.getResofR(mContext)
									.getId("rl_send"), Gravity.CENTER, 0, 0, "请输入收到的验证码", getString(ResUtil.getResofR(mContext).getString("text_enter")),
									getString(ResUtil.getResofR(mContext).getString("text_import")), new CustomDialog.BtnClickInterfaceEdit() {
								@Override
								public void onEnsureBtnClick(
										String key) {
									getCheck(key);
								}
								@Override
								public void onCancelBtnClick() {
								}
							});
						}else{
							DialogUtil.showToast(getApplicationContext(),des);
						}
					}
				} catch (Exception e) {
					// Any exception while parsing the reply or building the dialog ends in the
					// timeout toast rather than the server's errorinfo.
					e.printStackTrace();
					DialogUtil
							.showToast(
									getApplicationContext(),
									getString(ResUtil.getResofR(
											getApplicationContext())
											.getString("text_timeout_error")));
				}
			}
		});
		task.execute();

	}
	public void getCheck(final String to) {
		Task task = new Task("...", this);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {
			public Object onRequest() throws Exception {
				AbstractHttpApi httpApi = new AbstractHttpApi(
						CustomHttpClient.getHttpClient(), "", false);
				JSONObject param = new JSONObject();
				// The body carries only the code, not the address.
				param.put("seccode", to);
				String enString = NetUtil.getReqString(mContext, param);
				HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL_HTTP+(ispwdback ? "/user/resetpass2" : "/user/mailbind2"), enString);
				String result = httpApi.executeHttpRequestSuccess(httpPost);
				return result;
			}
		});
		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {
			@Override
			public void onInvokeAfter(MsgResult result) {
				try {
					if (result.obj != null) {
						JSONObject info = NetUtil.getResponseJson(result.obj.toString());
						int res = info.optInt("result");
						String des = info.optString("errorinfo");
						// The reset branch is tested first: it opens ResetPwd with the saved
						// address under extra "phone" and closes this screen.
						if(res == 0 && ispwdback){
							Intent intent = new Intent(mContext, ResetPwd.class);
							intent.putExtra("phone", email);
							startActivity(intent);
							finish();
						}else if(res == 0){
							DialogUtil.showToast(getApplicationContext(),"绑定成功");
							// The in-memory user is updated only when someone is logged in; the
							// screen closes either way.
							if (Constants.loginUser != null) {
								Constants.loginUser.setMail(email);
								Constants.loginUser.setMail_state("1");
							}
							finish();
						}else{
							// A nonzero result shows the server's errorinfo and keeps the screen
							// open, so the user can retry via send.
							DialogUtil.showToast(getApplicationContext(),des);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil
							.showToast(
									getApplicationContext(),
									getString(ResUtil.getResofR(
											getApplicationContext())
											.getString("text_timeout_error")));
				}
			}
		});
		task.execute();
		
	}
}
