/*
 * Registers a generated quick account and then logs in with it. Tapping rl_auto runs quickReg,
 * which asks the server for a generated username and password. It hands them to autoQuickRegister,
 * which registers that pair, fills both fields, and swaps the auto button for the register button.
 * Tapping rl_register runs login, which stores the session, notifies GameSDK and finishes with a
 * result. All three requests are Task objects: onRequest builds and posts the request, and
 * onInvokeAfter parses the returned string and reports failures as toasts. The static callback and
 * isQuick values come from the launching intent and decide which layout parts appear.
 */
package com.melvonex.game.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import com.melvonex.game.android.model.LoginUser;
import com.melvonex.game.android.model.UserInfoModel;
import com.melvonex.game.android.sdk.GameSDK;
import com.google.gson.Gson;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class RegisterQuickActivity extends BaseActivity {
    private RelativeLayout rl_register, rl_agree, rl_tips, rl_auto;
    private EditText account_edt, password_edt;
    private TextView agreement, txt_register;
    /**
     * Each flag is 1 while its field is non-empty: edt_1 tracks the account and edt_2 the
     * password. Both text watchers read both flags, so the register button is clickable only when
     * both fields hold text.
     */
    private int edt_1 = 0, edt_2 = 0;
    /**
     * Kept so the anonymous watchers and tasks can reach the activity's resources, because inside
     * them "this" is the listener.
     */
    private Context mContext;
    /**
     * Static, so any code in the process can read them, and a later launch overwrites them;
     * onCreate reads both from the intent (default 0).
     */
    public static int callback, isQuick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        callback = getIntent().getIntExtra("callback", 0);
        // Must be read before initView, which checks isQuick == 1 to show rl_tips.
        isQuick = getIntent().getIntExtra("isQuick", 0);
        setContentView(ResUtil.getResofR(this).getLayout("register_quick"));

        mContext = this;

        initView();

        initTitle(getString(ResUtil.getResofR(this).getString("text_back")),
                getString(ResUtil.getResofR(this).getString("text_register_quick")));
        // The agreement link stays only while GameSDK.isShowendless is true.
        if (!GameSDK.isShowendless) {
            agreement.setVisibility(View.GONE);
        }
        GameSDK.isOpenUserCenter = false;
    }

    /**
     * Looks up the views by name through ResUtil rather than through R ids. Only rl_register,
     * rl_agree and rl_auto get this activity as their click listener.
     */
    public void initView() {
        rl_register = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_register"));
        rl_register.setOnClickListener(this);
        rl_agree = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_agree"));
        rl_agree.setOnClickListener(this);
        rl_tips = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_tips"));
        rl_auto = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_auto"));
        rl_auto.setOnClickListener(this);
        if (isQuick == 1) {
            rl_tips.setVisibility(View.VISIBLE);
        }
        agreement = (TextView) findViewById(ResUtil.getResofR(this).getId("agreement"));
        account_edt = (EditText) findViewById(ResUtil.getResofR(this).getId("account_edt"));
        txt_register = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_register"));
        account_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Limit the account to 50 characters
                if (account_edt.getText().length() > 50) {
                    account_edt.setText(account_edt.getText().toString().substring(0, 50));
                    account_edt.setSelection(50);
                }
                if (account_edt.getText().length() > 0) {
                    edt_1 = 1;
                    // With edt_1 just set, this reduces to checking whether the password is
                    // non-empty. Only then is the button clickable and shown in text_endless_red;
                    // otherwise it is greyed with text_def.
                    if (edt_1 == 1 && edt_2 == 1) {
                        rl_register.setClickable(true);
                        txt_register.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_endless_red")));
                    } else {
                        rl_register.setClickable(false);
                        txt_register.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_def")));
                    }
                } else {
                    edt_1 = 0;
                    rl_register.setClickable(false);
                    txt_register.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_def")));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        password_edt = (EditText) findViewById(ResUtil.getResofR(this).getId("password_edt"));

        password_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Limit the password to 18 characters
                if (password_edt.getText().length() > 18) {
                    password_edt.setText(password_edt.getText().toString().substring(0, 18));
                    password_edt.setSelection(18);
                }
                if (password_edt.getText().length() > 0) {
                    edt_2 = 1;
                    if (edt_1 == 1 && edt_2 == 1) {
                        rl_register.setClickable(true);
                        txt_register.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_endless_red")));
                    } else {
                        rl_register.setClickable(false);
                        txt_register.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_def")));
                    }
                } else {
                    edt_2 = 0;
                    rl_register.setClickable(false);
                    txt_register.setTextColor(getResources().getColor(ResUtil.getResofR(mContext).getColor("text_def")));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The clicked view's id is matched against ids looked up by name. rl_auto starts the
        // quick-registration chain, rl_agree opens AgreeActivity, and rl_register logs in with the
        // trimmed field values.
        if (view.getId() == ResUtil.getResofR(this).getId("rl_auto")) {
            quickReg();
        } else if (view.getId() == ResUtil.getResofR(this).getId("rl_agree")) {
            Intent intent = new Intent(mContext, AgreeActivity.class);
            startActivity(intent);
        } else if (view.getId() == ResUtil.getResofR(this).getId("rl_register")) {
            String accountText = account_edt.getText().toString().trim();
            String pwdText = password_edt.getText().toString().trim();
            login(RegisterQuickActivity.this, accountText, pwdText);
        }
    }

    /**
     * Posts the credentials to the login endpoint and, on success, stores the user state and
     * closes the activity with result code 2.
     */
    public void login(final Context context, final String account, final String pwd) {
        Task task = new Task("...", context);
        task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {

            @Override
            public Object onRequest() throws Exception {
                AbstractHttpApi httpApi = new AbstractHttpApi(CustomHttpClient.getHttpClient(), "", true);
                JSONObject param = new JSONObject();
                // Unix time in seconds, for example "1700000000". The same string feeds the
                // password hash and the "timestamp" parameter, so both carry the same second.
                String time = String.valueOf(System.currentTimeMillis() / 1000);
                param.put("username", account);
                param.put("password", MD5Utils.md5(pwd, time));
                param.put("version", GameSDK.getSDKVersion());
                param.put("timestamp", time);
                // NetUtil.getReqString builds the request body from the JSON parameters and the
                // context.
                String enString = NetUtil.getReqString(mContext, param);
                HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL + "/user/login", enString);
                String result = httpApi.executeHttpRequestSuccess(httpPost);
                return result;
            }

        });
        task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {

            @Override
            public void onInvokeAfter(MsgResult result) {
                try {
                    // A null result.obj skips all handling, so neither a toast nor a result is
                    // produced.
                    if (result.obj != null) {
                        String aes = result.obj.toString();

                        // The response body arrives AES-encrypted and is decrypted before parsing.
                        // A decryption failure, or a missing "info" or "data" object, ends in the
                        // catch block's timeout toast.
                        String deString = new AESCrypt().decrypt(aes);
                        JSONObject jsonObject = new JSONObject(deString);
                        JSONObject info = jsonObject.getJSONObject("info");
                        // optInt returns 0 when "result" is absent, and only 0 takes the success
                        // branch. Any other value shows the server's errorinfo text.
                        int res = info.optInt("result");
                        String des = info.optString("errorinfo");
                        if (res == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The same "data" object is parsed twice, into LoginUser and into
                            // UserInfoModel, and both are kept in static fields on Constants for
                            // use elsewhere.
                            LoginUser loginUser = new Gson().fromJson(data.toString(), LoginUser.class);
                            Constants.loginUser = loginUser;
                            Constants.user = new Gson().fromJson(data.toString(), UserInfoModel.class);
                            String uid = loginUser.getUid();
                            String session = loginUser.getSession();
                            // Persists uid, session, username and the AES-encrypted plain password
                            // through Constants.utils, so they are available after this activity
                            // finishes.
                            Constants.utils.set("uid", uid);
                            Constants.utils.set("session", session);
                            Constants.utils.set("username", account);

                            String key = new AESCrypt().encrypt(pwd);
                            Constants.utils.set("password", key);

                            // Reports the successful account login to GameSDK with the new uid and
                            // session before the activity closes.
                            GameSDK.CompleteReceipt(GameSDK.LOGIN_ACCOUNT, uid, session);
                            Intent intent = new Intent();
                            intent.putExtra("data", "1");
                            // Result code 2 with extra "data" = "1" is what the launching activity
                            // receives when login succeeds.
                            setResult(2, intent);
                            finish();
                        } else {
                            DialogUtil.showToast(getApplicationContext(), des);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtil.showToast(getApplicationContext(),
                            getString(ResUtil.getResofR(getApplicationContext()).getString("text_timeout_error")));
                }
            }
        });
        task.execute();
    }

    /**
     * Requests a generated account. The body is the Constants.getInfo JSON wrapped under "info"
     * and AES-encrypted directly, unlike the other requests, which go through
     * NetUtil.getReqString.
     */
    public void quickReg() {
        Task task = new Task("...", RegisterQuickActivity.this);
        task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {

            @Override
            public Object onRequest() throws Exception {
                AbstractHttpApi httpApi = new AbstractHttpApi(CustomHttpClient.getHttpClient(), "", false);
                JSONObject info = Constants.getInfo(RegisterQuickActivity.this);
                JSONObject data = new JSONObject();
                data.put("info", info);
                String enString = new AESCrypt().encrypt(data.toString());
                HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL + "/user/assign", enString);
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
                        // The reply is AES-decrypted like the login reply. On result 0, its "data"
                        // username and password are passed straight to autoQuickRegister, so a
                        // successful reply starts a second request.
                        String deString = new AESCrypt().decrypt(aes);
                        JSONObject jsonObject = new JSONObject(deString);
                        JSONObject info = jsonObject.getJSONObject("info");
                        int res = info.optInt("result");
                        String des = info.optString("errorinfo");
                        if (res == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            final String username = data.getString("username");
                            final String password = data.getString("password");
                            autoQuickRegister(username, password);
                        } else {
                            DialogUtil.showToast(getApplicationContext(), des);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtil.showToast(getApplicationContext(),
                            getString(ResUtil.getResofR(getApplicationContext()).getString("text_timeout_error")));
                }
            }
        });
        task.execute();
    }

    /**
     * Registers the generated pair, sending the password as MD5Utils.md5 of the plain text with
     * platform "android".
     */
    public void autoQuickRegister(final String userName, final String pwd) {
        Task task = new Task("...", RegisterQuickActivity.this);
        task.setOnTaskRequestListener(new Task.OnTaskRequestListener() {

            @Override
            public Object onRequest() throws Exception {
                AbstractHttpApi httpApi = new AbstractHttpApi(CustomHttpClient.getHttpClient(), "", false);
                JSONObject param = new JSONObject();
                param.put("username", userName);
                param.put("password", MD5Utils.md5(pwd));
                param.put("platform", "android");
                String enString = NetUtil.getReqString(mContext, param);
                HttpPost httpPost = httpApi.createHttpPost(Constants.DEBUG_URL + "/user/registerassign", enString);
                String result = httpApi.executeHttpRequestSuccess(httpPost);
                return result;
            }

        });
        task.setOnInvokeAfterListener(new BaseTask.OnInvokeAfterListener() {

            @Override
            public void onInvokeAfter(MsgResult result) {
                try {
                    if (result.obj != null) {
                        // Unlike the other two replies, this one is parsed by
                        // NetUtil.getResponseJson, which yields the "info" object directly.
                        JSONObject info = NetUtil.getResponseJson(result.obj.toString());
                        int res = info.optInt("result");
                        String des = info.optString("errorinfo");
                        if (res == 0) {
                            // Puts the plain generated credentials into the fields, which fires
                            // both watchers and enables rl_register. rl_auto is then hidden, so
                            // the next step is a tap on register, which calls login. The toast
                            // asks the user to keep the credentials.
                            account_edt.setText(userName);
                            password_edt.setText(pwd);
                            rl_register.setVisibility(View.VISIBLE);
                            rl_auto.setVisibility(View.GONE);
                            DialogUtil.showToast(getApplicationContext(), "为了防止忘记您的账号密码,请及时截屏");
                        } else {
                            DialogUtil.showToast(getApplicationContext(), des);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtil.showToast(getApplicationContext(),
                            getString(ResUtil.getResofR(getApplicationContext()).getString("text_timeout_error")));
                }
            }
        });
        task.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On Back, every branch calls GameSDK.callBack.onCancel(), whatever isQuick and callback
        // hold. The default key handling then runs and closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isQuick == 1) {
                GameSDK.callBack.onCancel();
            } else if (callback == 1) {
                GameSDK.callBack.onCancel();
            } else {
                GameSDK.callBack.onCancel();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
