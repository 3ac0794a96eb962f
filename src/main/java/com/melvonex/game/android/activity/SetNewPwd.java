/*
 * Lets a signed-in user change their password using three fields for the old password, the new one
 * and its confirmation. A text watcher on each field keeps one fill flag per field, and the commit
 * row becomes clickable, with its label recolored, once all three hold text. The two new-password
 * fields are also cut to 18 characters. Tapping the row checks length and match locally, then
 * getData hashes both passwords with MD5, posts them to the change-password endpoint through a
 * Task, and closes the screen when the server answers with result 0.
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

/**
 * 设置新密码
 */
public class SetNewPwd extends BaseActivity {
    /**
     * Current password; it is sent hashed as oldpass and gets no length check before submit.
     */
    private EditText txt_old_password;
    private EditText txt_new_password;
    private EditText txt_new_password_2;
    private TextView txt_setnewpwd;

    private RelativeLayout rl_commit;
    /**
     * Fill flags for the old, new and confirm fields: each is 1 while its field holds text and 0
     * when it is empty, and the commit row is made clickable only when all three are 1.
     */
    private int edt_1 = 0;
    private int edt_2 = 0;
    private int edt_3 = 0;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, strings and view ids are looked up by name through ResUtil at runtime, so a
        // renamed resource fails only when it is looked up, not at compile time.
        setContentView(ResUtil.getResofR(this).getLayout("setnewpwdlayout"));
        this.initTitle(getString(ResUtil.getResofR(this).getString("text_back")), getString(ResUtil.getResofR(this).getString("text_setnew_pwd")));
        mContext = this;
        // initView has to run after setContentView, because findViewById can only find the fields
        // once the layout is inflated.
        this.initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ResUtil.getResofR(this).getId("rl_commit")) {
            String pw1 = txt_old_password.getText().toString().trim();
            String pw2 = txt_new_password.getText().toString().trim();
            String pw3 = txt_new_password_2.getText().toString().trim();
            // Both new entries must be at least 6 characters after trimming, so "abc12" (5
            // characters) gets the hint toast; the old password has no length rule here.
            if (pw2.length() < 6 || pw3.length() < 6) {
                DialogUtil.showToast(this, getString(ResUtil.getResofR(getApplicationContext()).getString("text_pwd_hint")));
                return;
            }
            if (pw2.equals(pw3)) {
                // Only the confirmation is passed on, which is safe because the equality check
                // just proved it identical to pw2.
                getData(pw1, pw3);
            } else {
                DialogUtil.showToast(this, getString(ResUtil.getResofR(getApplicationContext()).getString("text_pwd_compare")));
            }

        }
    }

    public void initView() {
        rl_commit = (RelativeLayout) this.findViewById(ResUtil.getResofR(this).getId("rl_commit"));
        rl_commit.setOnClickListener(this);
        txt_old_password = (EditText) this.findViewById(ResUtil.getResofR(this).getId("edt_old_password"));
        txt_setnewpwd = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_setnewpwd"));
        txt_old_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than s; any text sets this flag, and the combined
                // check then decides the row's clickability and label color.
                if (txt_old_password.getText().length() > 0) {
                    edt_1 = 1;
                    if (edt_1 == 1 && edt_2 == 1 && edt_3 == 1) {
                        rl_commit.setClickable(true);
                        txt_setnewpwd.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_endless_red")));
                    } else {
                        rl_commit.setClickable(false);
                        txt_setnewpwd.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_def")));
                    }
                } else {
                    edt_1 = 0;
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        txt_new_password = (EditText) this.findViewById(ResUtil.getResofR(this).getId("edt_new_password"));
        txt_new_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the new password at 18 characters, so pasting 20 characters keeps the first
                // 18. setText fires this watcher again, but the text is then exactly 18 long, the
                // cap is skipped and no loop forms. setSelection(18) puts the cursor back at the
                // end.
                if (txt_new_password.getText().length() > 18) {
                    txt_new_password.setText(txt_new_password.getText().toString().substring(0, 18));
                    txt_new_password.setSelection(18);
                }
                if (txt_new_password.getText().length() > 0) {
                    edt_2 = 1;
                    if (edt_1 == 1 && edt_2 == 1 && edt_3 == 1) {
                        rl_commit.setClickable(true);
                        txt_setnewpwd.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_endless_red")));
                    } else {
                        rl_commit.setClickable(false);
                        txt_setnewpwd.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_def")));
                    }
                } else {
                    edt_2 = 0;
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        txt_new_password_2 = (EditText) this.findViewById(ResUtil.getResofR(this).getId("edt_new_password_2"));
        txt_new_password_2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the same 18-character cap as the new-password field, so both are truncated
                // alike and can still match.
                if (txt_new_password_2.getText().length() > 18) {
                    txt_new_password_2.setText(txt_new_password_2.getText().toString().substring(0, 18));
                    txt_new_password_2.setSelection(18);
                }
                if (txt_new_password_2.getText().length() > 0) {
                    edt_3 = 1;
                    if (edt_1 == 1 && edt_2 == 1 && edt_3 == 1) {
                        rl_commit.setClickable(true);
                        txt_setnewpwd.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_endless_red")));
                    } else {
                        rl_commit.setClickable(false);
                        txt_setnewpwd.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_def")));
                    }
                } else {
                    edt_3 = 0;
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


    /**
     * 设置新密码
     *
     * @param oldpass
     * @param newpass
     */
    private void getData(final String oldpass, final String newpass) {
        // onRequest builds and sends the POST and returns the raw reply text, and onInvokeAfter
        // reads that reply from result.obj.
        Task task = new Task("...", this);
        task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {

            @Override
            public Object onRequest() throws Exception {
                AbstractHttpApi httpApi = new AbstractHttpApi(
                        CustomHttpClient.getHttpClient(), "", false);
                JSONObject param = new JSONObject();
                // Only MD5 hashes of the passwords go into the JSON, which is passed through
                // NetUtil.getReqString with the context before being posted.
                param.put("oldpass", MD5Utils.md5(oldpass));
                param.put("newpass", MD5Utils.md5(newpass));
                String enString = NetUtil.getReqString(mContext, param);
                HttpPost httpPost = httpApi
                        .createHttpPost(Constants.DEBUG_URL
                                + "/user/changepass", enString);
                String result = httpApi.executeHttpRequestSuccess(httpPost);
                return result;
            }
        });
        task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {

            @Override
            public void onInvokeAfter(MsgResult result) {
                try {
                    // A null reply object shows no toast and leaves the form as it is.
                    if (result.obj != null) {
                        JSONObject info = NetUtil.getResponseJson(result.obj.toString());
                        int res = info.optInt("result");
                        String des = info.optString("errorinfo");
                        // Result 0 means success: the server's errorinfo text is shown and the
                        // activity finishes. Any other code shows errorinfo and keeps the form
                        // open for another try.
                        if (res == 0) {
                            DialogUtil.showToast(getApplicationContext(), des);
                            finish();
                        } else {
                            DialogUtil.showToast(getApplicationContext(), des);
                        }

                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, such as a body that is not JSON, is
                    // reported with the timeout message rather than its cause.
                    e.printStackTrace();
                    DialogUtil.showToast(getApplicationContext(), getString(ResUtil.getResofR(getApplicationContext()).getString("text_timeout_error")));
                }
            }
        });
        task.execute();
    }
}
