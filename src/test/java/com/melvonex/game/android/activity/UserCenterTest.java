/*
 * Tests the user centre opened through GameSDK.openUserCenter. Without a login, opening it starts
 * the login screen instead. With a login it shows the account and a mail-bind hint until a mail is
 * bound through the verify-mail screen; after that, a new login shows the mail. A session saved
 * while this run has logged nobody in still allows binding, and each row is tapped to check which
 * screen it starts.
 */
package com.melvonex.game.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melvonex.game.android.Constants;
import com.melvonex.game.android.sdk.GameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends AccountTestCase {

    private String started() {
        // Takes the next started activity off the list and strips everything up to the last dot,
        // so com.melvonex.game.android.activity.SetNewPwd becomes SetNewPwd.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private UserCenter open() {
        GameSDK.openUserCenter();
        return next(UserCenter.class);
    }

    @Test
    public void notLoggedInOpensTheLoginScreen() {
        // Initialised with an empty callback but nobody signed in, so the user centre request
        // starts the login screen.
        GameSDK.init("1001", Robolectric.buildActivity(Activity.class).setup().get(), () -> { });
        settle();
        GameSDK.openUserCenter();
        assertEquals("LoginActivity", started());
    }

    @Test
    public void showsTheAccountAndOnceBoundTheMail() throws Exception {
        signIn("amy01", "secret1");
        UserCenter center = open();
        assertEquals("amy01", ((TextView) center.findViewById(id("txt_account_user"))).getText().toString());
        assertEquals(View.VISIBLE, center.findViewById(id("txt_email_bind")).getVisibility());

        center.findViewById(id("rl_email")).performClick();
        bindMail(next(VerifyEmailActivity.class), "amy@example.com");

        // Logging in again and reopening makes the user centre read the profile that now holds the
        // bound mail.
        relogin();
        center = open();
        assertEquals(View.GONE, center.findViewById(id("txt_email_bind")).getVisibility());
        assertEquals("amy@example.com", ((TextView) center.findViewById(id("txt_email"))).getText().toString());
    }

    @Test
    public void savedSessionWithoutThisRunsLoginStillBindsTheMail() throws Exception {
        signIn("amy03", "secret1");
        // Only the in-memory user is cleared; the saved session values are left as the sign-in
        // wrote them.
        Constants.loginUser = null; // a new run: the session is saved, this run has logged nobody in
        open().findViewById(id("rl_email")).performClick();
        VerifyEmailActivity verify = next(VerifyEmailActivity.class);
        bindMail(verify, "amy3@example.com");
        assertEquals("绑定成功", lastToast());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        signIn("amy02", "secret1");
        UserCenter center = open();
        String[][] rows = { { "rl_userinfo", "UserInfo" }, { "rl_pay_history", "PayHistoryActivity" },
                { "rl_email", "VerifyEmailActivity" }, { "rl_update_pwd", "SetNewPwd" },
                { "rl_phone", "BindPhoneActivity" } };
        // Each tap starts one activity, and started() takes it off the list, so the next row's
        // check sees only its own screen.
        for (String[] row : rows) {
            center.findViewById(id(row[0])).performClick();
            assertEquals(row[1], started());
        }
    }
}
