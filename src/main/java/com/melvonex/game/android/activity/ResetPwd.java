/*
 * Sets a new password for the account passed in the "phone" intent extra. The two password fields
 * are capped at 18 characters by text watchers, which also enable and colour the commit button.
 * Tapping commit checks that both values are at least 6 characters and equal. It then calls
 * resetPassword, which posts the MD5 of the password and finishes the activity when the server
 * reports result 0.
 */
package com.melvonex.game.android.activity;

import android.content.Context;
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
import com.android.pepe.base.utils.MD5Utils;
import com.android.pepe.base.utils.NetUtil;
import com.android.pepe.base.utils.ResUtil;
import com.melvonex.game.android.Constants;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class ResetPwd extends BaseActivity {
    private RelativeLayout rl_commit;
    private EditText txt_new_password, txt_new_password_2;
    private TextView txt_account, txt_resetpwd;
    private String username;
    /**
     * Each flag is 1 while its password field is non-empty. Each watcher reads both flags to
     * decide whether rl_commit becomes clickable.
     */
    private int edt_1 = 0, edt_2 = 0;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResofR(this).getLayout("resetpwdlayout"));
        initTitle(getString(ResUtil.getResofR(this).getString("text_back")),
                getString(ResUtil.getResofR(this).getString("text_setnew_pwd")));
        // Read before initView, which writes this value into the account label.
        username = getIntent().getStringExtra("phone");
        mContext = this;
        initView();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ResUtil.getResofR(this).getId("rl_commit")) {
            String pw2 = txt_new_password.getText().toString().trim();
            String pw3 = txt_new_password_2.getText().toString().trim();
            // After trimming, both entries need at least 6 characters. The watchers cap them at
            // 18, so accepted lengths are 6 to 18. For example, "abc12" (5 characters) shows the
            // password hint toast and sends nothing.
            if (pw2.length() < 6 || pw3.length() < 6) {
                DialogUtil.showToast(ResetPwd.this,
                        getString(ResUtil.getResofR(getApplicationContext()).getString("text_pwd_hint")));
            } else {
                // Only equal entries are sent. "abc123" against "abc124" shows the mismatch toast
                // instead.
                if (pw2.equals(pw3)) {
                    resetPassword(username, pw3);
                } else {
                    DialogUtil.showToast(ResetPwd.this,
                            getString(ResUtil.getResofR(getApplicationContext()).getString("text_pwd_compare")));
                }
            }
        }
    }

    public void initView() {
        rl_commit = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_commit"));
        rl_commit.setOnClickListener(this);
        txt_new_password = (EditText) findViewById(ResUtil.getResofR(this).getId("edt_new_password"));
        txt_resetpwd = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_resetpwd"));
        txt_new_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Limit the password to 18 characters
                if (txt_new_password.getText().length() > 18) {
                    txt_new_password.setText(txt_new_password.getText().toString().substring(0, 18));
                    txt_new_password.setSelection(18);
                }
                // A non-empty first field sets edt_1. The button turns clickable and red only if
                // the second field's flag is also 1; otherwise it is made unclickable. Emptying
                // the field resets only the flag.
                if (txt_new_password.getText().length() > 0) {
                    edt_1 = 1;
                    if (edt_1 == 1 && edt_2 == 1) {
                        rl_commit.setClickable(true);
                        txt_resetpwd
                                .setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_endless_red")));
                    } else {
                        rl_commit.setClickable(false);
                    }
                } else {
                    edt_1 = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        txt_new_password_2 = (EditText) findViewById(ResUtil.getResofR(this).getId("edt_new_password_2"));
        txt_new_password_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Limit the password to 18 characters
                if (txt_new_password_2.getText().length() > 18) {
                    txt_new_password_2.setText(txt_new_password_2.getText().toString().substring(0, 18));
                    txt_new_password_2.setSelection(18);
                }
                // Mirror of the first watcher for the confirmation field, using edt_2.
                if (txt_new_password_2.getText().length() > 0) {
                    edt_2 = 1;
                    if (edt_1 == 1 && edt_2 == 1) {
                        rl_commit.setClickable(true);
                        txt_resetpwd
                                .setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_endless_red")));
                    } else {
                        rl_commit.setClickable(false);
                    }
                } else {
                    edt_2 = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        txt_account = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_account"));
        // The label shows the username prefixed with a fixed account caption.
        txt_account.setText("账号：" + username);
    }

    /**
     * Posts the username and the MD5 of the new password to DEBUG_URL_HTTP + "/user/resetpass3".
     * The request body is built by NetUtil.getReqString.
     */
    public void resetPassword(final String user, final String pwd) {
        Task task = new Task("...", this);
        task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {

            @Override
            public Object onRequest() throws Exception {
                AbstractHttpApi httpApi = new AbstractHttpApi(CustomHttpClient.getHttpClient(), "", false);
                JSONObject param = new JSONObject();
                param.put("username", user);
                param.put("password", MD5Utils.md5(pwd));
                String enString = NetUtil.getReqString(mContext, param);
                HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL_HTTP + "/user/resetpass3", enString);
                String result = httpApi.executeHttpRequestSuccess(httpPost);
                return result;
            }

        });
        task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {

            @Override
            public void onInvokeAfter(MsgResult result) {
                try {
                    if (result.obj != null) {
                        // The reply is parsed by NetUtil.getResponseJson. optInt makes a missing
                        // "result" read as 0, the success value. Success shows a fixed toast and
                        // closes the screen, and any other value shows the server's errorinfo.
                        JSONObject info = NetUtil.getResponseJson(result.obj.toString());
                        int res = info.optInt("result");
                        String des = info.optString("errorinfo");
                        if (res == 0) {
                            DialogUtil.showToast(getApplicationContext(), "设置成功");
                            finish();
                        } else {
                            DialogUtil.showToast(getApplicationContext(), des);
                        }
                    }
                } catch (Exception e) {
                    // Any parse or request exception surfaces as the text_timeout_error toast, and
                    // the screen stays open.
                    e.printStackTrace();
                    DialogUtil.showToast(getApplicationContext(),
                            getString(ResUtil.getResofR(mContext).getString("text_timeout_error")));
                }
            }
        });
        task.execute();
    }
}
