/*
 * Robolectric tests of password recovery. An account bound to a phone, or to email only, goes from
 * the login screen's forgot link through the recovery screen, a code check and the reset screen.
 * The new password then logs in on the same LoginActivity instance. Other tests check that empty,
 * unknown or unbound accounts stop with a toast, and that the reset screen enforces a length range
 * and a matching second entry. Helpers reuse AccountTestCase's login, bind and view steps against
 * the test server.
 */
package com.melvonex.game.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.melvonex.game.android.Constants;
import com.melvonex.game.android.sdk.GameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackPwdActivityTest extends AccountTestCase {

    /** The login screen's "forgot password" link, then the account typed on the recovery screen. */
    private BindPhoneActivity recover(LoginActivity login, String account) {
        click(login, "rl_forget");
        BackPwdActivity back = next(BackPwdActivity.class);
        type(back, "edt_account", account);
        click(back, "rl_next");
        // Recovery hands over to the same bind screen used for binding; the first test shows it is
        // marked by the ispwdback extra and carries the bound phone and email.
        return next(BindPhoneActivity.class);
    }

    /**
     * Builds a fresh login screen directly, with quick play off so it waits for typed input rather
     * than logging in on its own.
     */
    private LoginActivity loginScreen() {
        GameSDK.openQuickGame = false;
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Binds mail through the user centre's email row, then continues with the inherited bindMail,
     * which starts on the email screen itself.
     */
    private void bindMail(String mail) {
        GameSDK.openUserCenter();
        click(next(UserCenter.class), "rl_email");
        bindMail(next(VerifyEmailActivity.class), mail);
    }

    @Test
    public void recoversByPhoneThenLogsInWithNewPassword() {
        login();
        // Constants.utils holds the account saved by the quick-play login, and that account is the
        // one recovered below.
        String account = Constants.utils.get("username");
        bindPhone("13800138000");
        bindMail("player@example.com");
        // The login screen is kept so the same instance can log in again after the reset.
        LoginActivity login = loginScreen();
        BindPhoneActivity bind = recover(login, account);
        Intent intent = bind.getIntent();
        assertTrue(intent.getBooleanExtra("ispwdback", false));
        assertEquals("13800138000", intent.getStringExtra("account"));
        assertEquals("player@example.com", intent.getStringExtra("email"));
        // No number is typed here: the code goes to the phone the screen received, as lastCode for
        // that number shows.
        click(bind, "rl_get");
        InputPhoneCode code = next(InputPhoneCode.class);
        type(code, "edt_code", server.lastCode("13800138000"));
        click(code, "rl_login");
        ResetPwd reset = next(ResetPwd.class);
        type(reset, "edt_new_password", "newpass1");
        type(reset, "edt_new_password_2", "newpass1");
        click(reset, "rl_commit");
        assertEquals("设置成功", lastToast());
        assertTrue(reset.isFinishing());
        // Drops the events from the first login, so index 0 below is the result of the login with
        // the new password.
        events.clear();
        type(login, "edt_account", account);
        type(login, "edt_pwd", "newpass1");
        click(login, "rl_login");
        // Event 1 is what a successful login hands the game's listener.
        assertEquals(1, events.get(0).optInt("event"));
        // The saved username is unchanged, so the login used the recovered account and not a new
        // quick-play one.
        assertEquals(account, Constants.utils.get("username"));
    }

    @Test
    public void emptyUnknownOrUnboundAccountGoesNoFurther() {
        login();
        // Forget is clicked directly, because recover() would wait for a bind screen that never
        // opens here.
        click(loginScreen(), "rl_forget");
        BackPwdActivity back = next(BackPwdActivity.class);
        click(back, "rl_next");
        assertEquals(text("text_formerror_email"), lastToast());
        type(back, "edt_account", "nobody");
        click(back, "rl_next");
        assertEquals("账号不存在", lastToast());
        type(back, "edt_account", Constants.utils.get("username"));
        click(back, "rl_next");
        assertEquals("该账号未绑定手机或邮箱", lastToast());
        // None of the three attempts started another screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mailOnlyAccountRecoversByMailThenLogsInWithNewPassword() {
        login();
        String account = Constants.utils.get("username");
        // The value saved for the account before the reset; typed in later, it must be refused.
        String old = Constants.utils.get("password");
        bindMail("player@example.com");
        Constants.loginUser = null; // a fresh start: nobody logged in
        LoginActivity login = loginScreen();
        BindPhoneActivity bind = recover(login, account);
        click(bind, "rl_get");
        // With no phone bound, asking for a phone code fails the number check and gives the same
        // toast a malformed number gets.
        assertEquals("号码不正确！", lastToast());
        click(bind, "txt_use_email");
        // The email screen arrives with the bound address already filled in, as the next assertion
        // checks.
        VerifyEmailActivity verify = next(VerifyEmailActivity.class);
        assertEquals("player@example.com", ((EditText) verify.findViewById(id("email_edit"))).getText().toString());
        click(verify, "rl_send");
        ((EditText) popup(verify, "dialog_edit")).setText("000000"); // the stand-in's codes are 100000 to 999999
        popup(verify, "dialog_ensure_btn").performClick();
        settle();
        assertEquals("验证码错误", lastToast());
        // A wrong code must not open the reset screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        bindMail(verify, "player@example.com"); // sends again and types the mailed code
        ResetPwd reset = next(ResetPwd.class);
        type(reset, "edt_new_password", "newpass1");
        type(reset, "edt_new_password_2", "newpass1");
        click(reset, "rl_commit");
        assertEquals("设置成功", lastToast());
        events.clear();
        type(login, "edt_account", account);
        // The old password gets the server's wrong-password toast, and no event reaches the
        // listener.
        type(login, "edt_pwd", old);
        click(login, "rl_login");
        assertEquals("密码错误", lastToast());
        assertTrue(events.isEmpty());
        type(login, "edt_pwd", "newpass1");
        click(login, "rl_login");
        assertEquals(1, events.get(0).optInt("event"));
    }

    @Test
    public void newPasswordMustBe6To18AndTypedTwice() {
        // Opens the reset screen directly with a phone extra, skipping the recovery steps, so its
        // input checks are tested alone.
        ResetPwd reset = Robolectric.buildActivity(ResetPwd.class,
                new Intent(app, ResetPwd.class).putExtra("phone", "13800138000")).setup().get();
        // Five characters is below the six minimum, so the hint toast appears.
        type(reset, "edt_new_password", "12345");
        type(reset, "edt_new_password_2", "12345");
        click(reset, "rl_commit");
        assertEquals(text("text_pwd_hint"), lastToast());
        type(reset, "edt_new_password", "123456");
        // Six and seven characters both pass the length rule but differ, so the compare toast
        // appears.
        type(reset, "edt_new_password_2", "1234567");
        click(reset, "rl_commit");
        assertEquals(text("text_pwd_compare"), lastToast());
        type(reset, "edt_new_password", "1234567890abcdefghij");
        // Twenty characters are typed and eighteen kept: the field caps input at 18, so
        // "1234567890abcdefghij" loses "ij".
        assertEquals("1234567890abcdefgh", ((EditText) reset.findViewById(id("edt_new_password"))).getText().toString());
    }
}
