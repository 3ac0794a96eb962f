/*
 * First step of password recovery. The user types an account name, and Next sends it encrypted to
 * /user/bindinfo. A successful reply opens BindPhoneActivity with the bound mobile and email, and
 * this screen closes. The request runs in a Task on a background thread, and its main-thread
 * callback decrypts the raw reply. A non-zero result shows the server's errorinfo as a toast, and
 * a decryption or parse error shows the timeout text.
 */
package com.melvonex.game.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.pepe.base.http.AbstractHttpApi;
import com.android.pepe.base.http.BaseTask;
import com.android.pepe.base.http.CustomHttpClient;
import com.android.pepe.base.http.MsgResult;
import com.android.pepe.base.http.Task;
import com.android.pepe.base.utils.AESCrypt;
import com.android.pepe.base.utils.DialogUtil;
import com.android.pepe.base.utils.NetUtil;
import com.android.pepe.base.utils.ResUtil;
import com.melvonex.game.android.Constants;
import com.melvonex.game.android.entity.BindInfo;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * 找回密码第一步：输入账号，查询其绑定的手机和邮箱，再转到手机验证
 */
public class BackPwdActivity extends BaseActivity {
	private EditText edt_account;
	private RelativeLayout rl_next;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getResofR(this).getLayout("backpwdlayout"));
		initTitle(getString(ResUtil.getResofR(this).getString("text_back")),
				getString(ResUtil.getResofR(this).getString("text_pwdback")));
		mContext = this;
		edt_account = (EditText) findViewById(ResUtil.getResofR(this).getId("edt_account"));
		rl_next = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_next"));
		// The activity is its own click listener, so both Next and the inherited back button reach
		// onClick.
		rl_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// super handles the back button before the Next check.
		super.onClick(v);
		if (v.getId() == ResUtil.getResofR(this).getId("rl_next")) {
			String account = edt_account.getText().toString().trim();
			// The only check before the request is that the trimmed text is not empty.
			if (account.length() > 0) {
				getBindInfo(account);
			} else {
				DialogUtil.showToast(this,
						getString(ResUtil.getResofR(getApplicationContext()).getString("text_formerror_email")));
			}
		}
	}

	/**
	 * 查询账号绑定信息：/user/bindinfo {username} -> {mobile, email, username}
	 */
	public void getBindInfo(final String account) {
		Task task = new Task("...", this);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {
			@Override
			public Object onRequest() throws Exception {
				AbstractHttpApi httpApi = new AbstractHttpApi(CustomHttpClient.getHttpClient(), "", false);
				JSONObject param = new JSONObject();
				param.put("username", account);
				// The body is the AES encryption of {"info": caller info, "param": {"username":
				// account}}.
				String enString = NetUtil.getReqString(mContext, param);
				HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL + "/user/bindinfo", enString);
				// A status other than 200 throws here, and Task turns it into a null obj.
				String result = httpApi.executeHttpRequestSuccess(httpPost);
				return result;
			}
		});
		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {
			@Override
			public void onInvokeAfter(MsgResult result) {
				try {
					// A null obj comes from any request failure. It falls through with no toast.
					if (result.obj != null) {
						// NetUtil.getResponseJson would keep only "info", and "data" is read
						// below, so the whole reply is decrypted here.
						String deString = new AESCrypt().decrypt(result.obj.toString());
						JSONObject jsonObject = new JSONObject(deString);
						JSONObject info = jsonObject.getJSONObject("info");
						// A result of 0 means success. A missing result also reads as 0.
						int res = info.optInt("result");
						String des = info.optString("errorinfo");
						if (res == 0) {
							JSONObject data = jsonObject.getJSONObject("data");
							BindInfo bindInfo = new BindInfo(data.optString("mobile"),
									data.optString("email"), data.optString("username"));
							Intent intent = new Intent(mContext, BindPhoneActivity.class);
							// The next screen gets a flag, the bound mobile under "account", and
							// the bound email under "email".
							intent.putExtra("ispwdback", true);
							intent.putExtra("account", bindInfo.getMobileBind());
							intent.putExtra("email", bindInfo.getEmailBind());
							startActivity(intent);
							// finish() takes this step off the back stack, so pressing back on the
							// phone screen does not return here.
							finish();
						} else {
							DialogUtil.showToast(getApplicationContext(), des);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(getApplicationContext(),
							getString(ResUtil.getResofR(mContext).getString("text_timeout_error")));
				}
			}
		});
		task.execute();
	}
}
