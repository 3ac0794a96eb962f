/*
 * Edits one profile field chosen by the "typeUI" extra: a value containing "1" edits the real
 * name, and otherwise the screen shows ID card text with an 18-character cap. On "finish" the
 * value is confirmed in a dialog and posted as type/value form pairs to "/api/change-info". On
 * result 0 it goes back to the caller through setResult(RESULT_OK) under "name_new" or
 * "idcard_new", and the screen closes.
 */
package com.melvonex.game.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改昵称界面Activity
 *
 */
public class ModifyNickActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private Button btn_back;
	private EditText nick_name;
	private TextView finish,tip,title;
	private String name;
	/**
	 * Read from the intent in onCreate; initView and onClick call contains on it, so the extra
	 * must be present.
	 */
	private String typeUI;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getResofR(this).getLayout("modify_nick_name_layout"));
		name = getIntent().getStringExtra("name");
		typeUI = getIntent().getStringExtra("typeUI");
		mContext = this;
		initView();
	}

	private void initView() {
		btn_back = (Button) findViewById(ResUtil.getResofR(this).getId("btn_back"));
		finish = (TextView) findViewById(ResUtil.getResofR(this).getId("finish"));
		tip = (TextView) findViewById(ResUtil.getResofR(this).getId("tip"));
		title = (TextView) findViewById(ResUtil.getResofR(this).getId("title"));
		btn_back.setOnClickListener(this);
		finish.setOnClickListener(this);
		nick_name = (EditText) findViewById(ResUtil.getResofR(this).getId("nick_name"));
		nick_name.setText(name);
		// Name mode gets no length limit; only card mode installs the 18-character watcher.
		if(typeUI.contains("1")){
			tip.setText(getString(ResUtil.getResofR(this).getString("text_modify_tip_1")));
			title.setText(getString(ResUtil.getResofR(this).getString("text_modify_nick")));
		}else{
			tip.setText(getString(ResUtil.getResofR(this).getString("text_mpdify_tip_2")));
			title.setText(getString(ResUtil.getResofR(this).getString("text_modify_card")));
			nick_name.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// A paste that makes 20 characters is cut to the first 18 with the caret at
					// 18; setText fires onTextChanged again, but that call sees length 18 and
					// stops.
					if(nick_name.getText().length()>18){
						nick_name.setText(nick_name.getText().toString().substring(0, 18));
						nick_name.setSelection(18);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		
		if (v.getId() == ResUtil.getResofR(this).getId("btn_back")) {
			finish();

		} else if (v.getId() == ResUtil.getResofR(this).getId("finish")) {
			// "1" is tested first, so a typeUI containing both "1" and "2" takes the name branch;
			// one containing neither does nothing on finish.
			if(typeUI.contains("1")&&nick_name.getText()!=null){
				CustomDialog.showDoubleDialog(this, ResUtil.getResofR(mContext).getId("finish"), Gravity.CENTER,
						0, 0, "请确认姓名:"+nick_name.getText()+"  为账号归属依据", getString(ResUtil.getResofR(mContext).getString("text_enter")), getString(ResUtil.getResofR(mContext).getString("cancel")), new CustomDialog.BtnClickInterface() {
					
					@Override
					public void onEnsureBtnClick() {
						modifyUserInfo("truename" ,nick_name.getText().toString().trim());
					}
					
					@Override
					public void onCancelBtnClick() {
					}
				});
			}else if(typeUI.contains("2")&&nick_name.getText()!=null){
				// Validation runs on the trimmed text before any dialog; failure shows
				// text_modify_card_error and sends no request.
				if(personIdValidation(nick_name.getText().toString().trim())){
					CustomDialog.showDoubleDialog(this, ResUtil.getResofR(mContext).getId("finish"), Gravity.CENTER,
							0, 0, "请确认身份证:"+nick_name.getText()+"  为账号归属依据", getString(ResUtil.getResofR(mContext).getString("text_enter")), getString(ResUtil.getResofR(mContext).getString("cancel")), new CustomDialog.BtnClickInterface() {
						
						@Override
						public void onEnsureBtnClick() {
							modifyUserInfo("idcard" ,nick_name.getText().toString().trim());
						}
						
						@Override
						public void onCancelBtnClick() {
						}
					});
				}else{
					DialogUtil.showToast(this,getString(ResUtil.getResofR(getApplicationContext()).getString("text_modify_card_error")));
				}
			}
		}
	}
	/**
	 * Posts plain form fields, type ("truename" or "idcard") and value, and reads the reply as
	 * unencrypted JSON where "result" 0 is success and "description" is shown otherwise.
	 */
	private void modifyUserInfo(final  String type,final String value) {
		
		Task task = new Task("...", this);
		task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {
			
			@Override
			public Object onRequest() throws Exception {
				AbstractHttpApi httpApi = new AbstractHttpApi(CustomHttpClient.getHttpClient(), "",false);
				List<NameValuePair> lists = new ArrayList<NameValuePair>();
				lists.add(new BasicNameValuePair("type", type));
				lists.add(new BasicNameValuePair("value", value));
				HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL_HTTP+"/api/change-info", lists);
				String result = httpApi.executeHttpRequestSuccess(httpPost);
				
				return result;
			}
		});
	
		task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {

			@Override
			public void onInvokeAfter(MsgResult result) {
				try {
					if(result.obj != null){
						String string = result.obj.toString();
						JSONObject jsonObject = new JSONObject(string);
						int res = jsonObject.optInt("result");
						String des = jsonObject.optString("description");
						if(res == 0){
							Intent intent = new Intent();
							// The result key follows typeUI, not the type argument; the two agree
							// because onClick picks "truename" from the same "1" check.
							if(typeUI.contains("1")){
								intent.putExtra("name_new", value);
							}else{
								intent.putExtra("idcard_new", value);
							}
							setResult(RESULT_OK, intent);
							finish();
						}else {
							DialogUtil.showToast(getApplicationContext(), des);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showToast(getApplicationContext(), getString(ResUtil.getResofR(getApplicationContext()).getString("text_timeout_error")));
				}
			}
		});
		task.execute();
	}
	/**
	 * 身份证验证
	 * @param content
	 * @return
	 */
	public static boolean personIdValidation(String content) {
		// matches requires the whole string to fit, so only shape is checked: "12345678901234567X"
		// passes sfz18x, 15 or 18 digits pass, and 16 digits or surrounding spaces fail; no
		// checksum is computed.
		String sfz18x = "[0-9]{17}[xX]";
		String sfz15 = "[0-9]{15}";
		String sfz18 = "[0-9]{18}";
		return content.matches(sfz18x) || content.matches(sfz15) || content.matches(sfz18);
	}

}
