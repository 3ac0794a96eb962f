/*
 * Shows the account screen with the stored username, an email binding row, and rows that open the
 * profile, payment history, email verification, password change and phone binding screens.
 * initView wires the rows to the shared onClick, which dispatches on view ids looked up by name
 * through ResUtil. onResume re-reads Constants.loginUser, so a bound email replaces the bind
 * prompt whenever the screen returns to the front. The static isOpen flag is set in initView and
 * onResume and cleared in onStop. The exit row asks for confirmation before logging out through
 * GameSDK and closing.
 */
package com.melvonex.game.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pepe.base.utils.CustomDialog;
import com.android.pepe.base.utils.DialogUtil;
import com.android.pepe.base.utils.ResUtil;
import com.melvonex.game.android.Constants;
import com.melvonex.game.android.sdk.GameSDK;

public class UserCenter extends BaseActivity {
    private RelativeLayout rl_phone;
    private RelativeLayout rl_email;
    private RelativeLayout rl_userinfo;
    private RelativeLayout rl_exit;
    private RelativeLayout rl_more_game;
    private RelativeLayout rl_update_pwd;
    private RelativeLayout rl_pay_history;
    private TextView txt_account_user;
    private TextView txt_phone_bind;
    private TextView txt_email_bind;
    private TextView txt_email;
    private TextView txt_phone;
    private ImageView img_line;
    private ImageView img_line_1;

    /**
     * Request code shared by the three screens started for a result: profile, email and phone.
     */
    private int USERINFO = 12;
    /**
     * Static, so the logo image view can be reached from outside this activity without an
     * instance.
     */
    public static ImageView img_logo_user;

    /**
     * Static flag that is set in initView and onResume and cleared in onStop, so it reads true
     * from creation or resume until the screen stops.
     */
    public static boolean isOpen = false;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResofR(this).getLayout("uerlayout"));
        this.initTitle(getString(ResUtil.getResofR(this).getString("text_back")),
                getString(ResUtil.getResofR(this).getString("text_usercenter")));
        mContext = this;
        this.initView();
    }

    public void initView() {
        isOpen = true;
        rl_phone = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_phone"));
        rl_email = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_email"));
        rl_userinfo = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_userinfo"));
        rl_pay_history = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_pay_history"));
        img_line_1 = (ImageView) findViewById(ResUtil.getResofR(this).getId("img_line_1"));
        img_line = (ImageView) findViewById(ResUtil.getResofR(this).getId("img_line"));
        img_logo_user = (ImageView) findViewById(ResUtil.getResofR(this).getId("img_logo_user"));

        rl_exit = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_exit"));
        rl_more_game = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_more_game"));
        txt_account_user = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_account_user"));
        txt_email = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_email"));
        txt_phone = (TextView) findViewById(ResUtil.getResofR(this).getId("edt_phone"));
        txt_phone_bind = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_phone_bind"));
        txt_email_bind = (TextView) findViewById(ResUtil.getResofR(this).getId("txt_email_bind"));
        rl_update_pwd = (RelativeLayout) findViewById(ResUtil.getResofR(this).getId("rl_update_pwd"));

        rl_update_pwd.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        rl_email.setOnClickListener(this);
        rl_userinfo.setOnClickListener(this);
        rl_exit.setOnClickListener(this);
        rl_more_game.setOnClickListener(this);
        rl_pay_history.setOnClickListener(this);
        // The account name is read from Constants.utils under the key username, the same value
        // passed to BindPhoneActivity as account.
        txt_account_user.setText(Constants.utils.get("username"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOpen = true;
        // Runs on every resume, so a change made to Constants.loginUser while another screen was
        // on top shows on return. Any nonzero mail_state counts as bound: the prompt is hidden,
        // the address is shown and the row stops taking clicks. A mail_state that is not a number
        // makes parseInt throw NumberFormatException.
        if ((Constants.loginUser != null) && Integer.parseInt(Constants.loginUser.getMail_state()) != 0) {
            txt_email_bind.setVisibility(View.GONE);
            rl_email.setClickable(false);
            txt_email.setVisibility(View.VISIBLE);
            txt_email.setText(Constants.loginUser.getMail());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ResUtil.getResofR(this).getId("rl_userinfo")) {
            Intent intent = new Intent(mContext, UserInfo.class);
            // The profile, email and phone screens start for a result with USERINFO, while payment
            // history and password change start plainly.
            startActivityForResult(intent, USERINFO);
        } else if (v.getId() == ResUtil.getResofR(this).getId("rl_pay_history")) {
            Intent intent = new Intent(mContext, PayHistoryActivity.class);
            startActivity(intent);
        } else if (v.getId() == ResUtil.getResofR(this).getId("rl_email")) {
            Intent intent = new Intent(mContext, VerifyEmailActivity.class);
            // The address is passed only when a user is logged in; otherwise the verify screen
            // starts without an email extra.
            if (Constants.loginUser != null) {
                intent.putExtra("email", Constants.loginUser.getMail());
            }
            startActivityForResult(intent, USERINFO);
        } else if (v.getId() == ResUtil.getResofR(this).getId("rl_update_pwd")) {
            Intent intent = new Intent(mContext, SetNewPwd.class);
            startActivity(intent);
        } else if (v.getId() == ResUtil.getResofR(this).getId("rl_phone")) {
            Intent intent = new Intent(mContext, BindPhoneActivity.class);
            intent.putExtra("account", Constants.utils.get("username"));
            startActivityForResult(intent, USERINFO);
        } else if (v.getId() == ResUtil.getResofR(this).getId("rl_exit")) {
            CustomDialog.showDoubleDialog(this, ResUtil.getResofR(mContext).getId("rl_exit"), Gravity.CENTER, 0, 0,
                    getString(ResUtil.getResofR(getApplicationContext()).getString("text_exit_tip")),
                    getString(ResUtil.getResofR(getApplicationContext()).getString("text_enter")),
                    getString(ResUtil.getResofR(getApplicationContext()).getString("cancel")),
                    new CustomDialog.BtnClickInterface() {
                        @Override
                        public void onEnsureBtnClick() {
                            // The account logout is reported to GameSDK first, then finish()
                            // closes the user center; cancel leaves everything unchanged.
                            GameSDK.logoutReceipt(GameSDK.LOGOUT_ACCOUNT);
                            finish();
                        }

                        @Override
                        public void onCancelBtnClick() {

                        }
                    });

        } else if (v.getId() == ResUtil.getResofR(this).getId("rl_more_game")) {
            DialogUtil.showToast(this, "");
        } else if (v.getId() == ResUtil.getResofR(this).getId("rl_cs_center")) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared in onStop rather than onPause, so the flag stays true while the screen is only
        // partly covered.
        isOpen = false;
    }
}
