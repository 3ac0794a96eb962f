/*
 * Verifies the user's currently bound phone before letting them change it. The bound number
 * arrives as an intent extra and is shown masked. rl_send asks the server to send a code to that
 * number and starts a one-second countdown, driven by a Timer that posts to a Handler, which
 * blocks re-sending until it passes zero. rl_enter posts the number and the typed code for
 * checking. On success it opens BindPhoneActivity in change mode with the stored username.
 */
package com.melvonex.game.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.android.pepe.base.utils.ResUtil;
import com.melvonex.game.android.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity {
	private String phone;
	private RelativeLayout rl_send;
	private RelativeLayout rl_enter;
	private TextView txt_button_tip;
	private TextView txt_tip;
	private TextView txt_changepwd;
	private EditText edt_phone;
	/**
	 * Seconds left before re-sending is allowed; reset to 60 on each successful send and
	 * decremented once per timer tick.
	 */
	private int num = 60;
	/**
	 * One Timer for the activity's lifetime; onDestroy cancels it.
	 */
	private Timer timer = new Timer();
	/**
	 * Becomes 1 after the first successful send so that time() schedules the periodic task only
	 * once. Later sends just reset num.
	 */
	private int initTime = 0;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getResofR(this).getLayout("changephone"));
		initTitle(getString(ResUtil.getResofR(this).getString("text_back")),getString(ResUtil.getResofR(this).getString("text_phone")));
		phone = getIntent().getStringExtra("phone");
		mContext=this;
		initView();
	}

	public void initView() {
		txt_tip = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_tip"));
		edt_phone = (EditText) findViewById(ResUtil.getResofR(this).getId("edt_phone"));
		rl_send = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_send"));
		txt_button_tip = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_button_tip"));
		txt_changepwd = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_changepwd"));
		rl_send.setOnClickListener(this);
		rl_enter = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_enter"));
		rl_enter.setOnClickListener(this);
		edt_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Enable the confirm button only when a code is entered
				if (edt_phone.getText().length() > 0) {
					txt_changepwd.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_endless_red")));
					rl_enter.setClickable(true);
				} else {
					txt_changepwd.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_def")));
					rl_enter.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Requires phone to have at least 7 characters. For example "12345678901" is shown as
		// "123xxxx8901".
		txt_tip.setText(getString(ResUtil.getResofR(this).getString("text_phonenum"))+"  "+phone.substring(0, 3)+"xxxx"+phone.substring(7)+getString(ResUtil.getResofR(this).getString("text_binded")));
	}

	/**
	 * TimerTask.run executes on the Timer's thread, so it only posts a message; the view updates
	 * happen in the handler.
	 */
	public void time() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		// 1000ms为间隔在handler里去发消息通知更新
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. Each message stands for one elapsed second.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Trace after a send: the first tick shows 59, the sixtieth shows 0, and the
			// sixty-first drops num to -1 and takes the else branch.
			num--;
			if (num >= 0) {
				txt_button_tip.setText(num + ""+getString(ResUtil.getResofR(mContext).getString("text_min_toget")));
			} else {
				// The timer keeps ticking after this, so this branch repeats every second until
				// the next successful send resets num to 60.
				rl_send.setClickable(true);
				txt_button_tip.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_endless_red")));
				txt_button_tip.setText(getString(ResUtil.getResofR(mContext).getString("text_reget")));
			}
		};
	};

	// 单击监听
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// 按钮点击
		if (v.getId() == ResUtil.getResofR(this).getId("rl_send")) {
			// The code always goes to the bound number from the intent, not to anything typed in
			// edt_phone.
			getPhoneCode(phone,"phone_change_check");
		} else if (v.getId() == ResUtil.getResofR(this).getId("rl_enter")) {
			String key = edt_phone.getText().toString().trim();
			if (key.length() > 0) {
				// The code is checked by the server against the bound number; nothing is compared
				// locally.
				getEqualCode(phone,key);
				
			} else {
				DialogUtil.showToast(this, getString(ResUtil.getResofR(this).getString("text_notcode")));
			}

		}
	}
	
	public void getPhoneCode(final String to ,final String type) {
		Task task = new Task("...", this);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {
			@Override
			public Object onRequest() throws Exception {

				AbstractHttpApi httpApi = new AbstractHttpApi(CustomHttpClient.getHttpClient(), "", false);
				List<NameValuePair> lists = new ArrayList<NameValuePair>();
				lists.add(new BasicNameValuePair("to",to));
				lists.add(new BasicNameValuePair("type",type));
				HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL_HTTP+"/api/send-captcha",lists);
				String result = httpApi.executeHttpRequestSuccess(httpPost);
				return result;
			}

		});

		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {
			@Override
			public void onInvokeAfter(MsgResult msg) {
				try {
					if (msg.obj != null) {
						String s = msg.obj.toString();
						JSONObject jsonObject = new JSONObject(s);
						int code = jsonObject.optInt("result");
						String description = jsonObject.optString("description");
						if (code == 0) {
							DialogUtil.showToast(getApplicationContext(), description);
							// Reset before the guard so that a resend restarts the countdown even
							// though the periodic task is already running.
							num=60;
							if (initTime == 0) {
								time();
								initTime = 1;
							}
							// Disabled until the countdown goes below zero, where the handler
							// enables it again.
							rl_send.setClickable(false);
							txt_button_tip.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_def")));

						} else {
							DialogUtil.showToast(getApplicationContext(), description);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(getApplicationContext(), getString(ResUtil.getResofR(mContext).getString("text_timeout_error")));
				}
			}
		});
		task.execute();
	}
	
	public void getEqualCode(final String mobile ,final String code) {
		Task task = new Task("...", this);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {
			@Override
			public Object onRequest() throws Exception {

				AbstractHttpApi httpApi = new AbstractHttpApi(CustomHttpClient.getHttpClient(), "", false);
				List<NameValuePair> lists = new ArrayList<NameValuePair>();
				lists.add(new BasicNameValuePair("mobile",mobile));
				lists.add(new BasicNameValuePair("captcha",code));
				HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL_HTTP+"/api/phone-change-check",lists);
				String result = httpApi.executeHttpRequestSuccess(httpPost);
				return result;
			}

		});

		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {
			@Override
			public void onInvokeAfter(MsgResult msg) {
				try {
					if (msg.obj != null) {
						String s = msg.obj.toString();
						JSONObject jsonObject = new JSONObject(s);
						int code = jsonObject.optInt("result");
						String description = jsonObject.optString("description");
						// Logs the raw server reply under the "endless_change" tag.
						Log.d("endless_change", s);
						if (code == 0) {
							DialogUtil.showToast(getApplicationContext(), description);
							Intent intent=new Intent(mContext, BindPhoneActivity.class);
							// The account comes from the shared Constants.utils lookup for
							// "username", and isChange 1 puts BindPhoneActivity into change-bind
							// mode with the "phone_change_bind" request type.
							intent.putExtra("account", Constants.utils.get("username"));   
							intent.putExtra("isChange", 1);
							startActivity(intent);
							finish();
						} else {
							DialogUtil.showToast(getApplicationContext(), description);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(getApplicationContext(), getString(ResUtil.getResofR(mContext).getString("text_timeout_error")));
				}
			}
		});
		task.execute();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks, so the handler no longer updates views of an activity
		// that has been destroyed.
		timer.cancel();
	}

}
