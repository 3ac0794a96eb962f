package com.melvonex.game.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvonex.game.android.SdkTestCase;
import com.melvonex.game.android.sdk.GameSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends SdkTestCase {

    @Before
    public void reset() {
        GameSDK.isOpenUserCenter = false;
    }

    private String started() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private UserCenter open() {
        GameSDK.openUserCenter();
        return next(UserCenter.class);
    }

    @Test
    public void notLoggedInOpensTheLoginScreen() {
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
        VerifyEmailActivity verify = next(VerifyEmailActivity.class);
        ((EditText) verify.findViewById(id("email_edit"))).setText("amy@example.com");
        verify.findViewById(id("rl_send")).performClick();
        settle();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(id("dialog_edit"))).setText(server.lastCode("amy@example.com"));
        popup.findViewById(id("dialog_ensure_btn")).performClick();
        settle();

        GameSDK.login_ag(game, "amy01", "secret1");
        settle();
        center = open();
        assertEquals(View.GONE, center.findViewById(id("txt_email_bind")).getVisibility());
        assertEquals("amy@example.com", ((TextView) center.findViewById(id("txt_email"))).getText().toString());
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        signIn("amy02", "secret1");
        UserCenter center = open();
        String[][] rows = { { "rl_userinfo", "UserInfo" }, { "rl_pay_history", "PayHistoryActivity" },
                { "rl_email", "VerifyEmailActivity" }, { "rl_update_pwd", "SetNewPwd" },
                { "rl_phone", "BindPhoneActivity" } };
        for (String[] row : rows) {
            center.findViewById(id(row[0])).performClick();
            assertEquals(row[1], started());
        }
    }
}
