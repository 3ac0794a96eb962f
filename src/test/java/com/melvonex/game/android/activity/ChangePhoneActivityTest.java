/*
 * Robolectric tests of changing a bound phone. After binding and logging in again, the user info
 * screen opens the change screen, which sends a code to the old number. A correct code moves on to
 * the bind screen flagged as a change; a blank or wrong code keeps the user on the change screen.
 */
package com.melvonex.game.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.melvonex.game.android.Constants;
import com.melvonex.game.android.sdk.GameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneActivityTest extends AccountTestCase {

    /** Logged in with a bound phone, the user info screen's phone row opens the change screen. */
    private ChangePhoneActivity openWithPhone(String phone) {
        login();
        bindPhone(phone);
        // Logging in again makes the profile that the user info screen reads carry the bound
        // phone.
        relogin();
        GameSDK.openUserCenter();
        click(next(UserCenter.class), "rl_userinfo");
        click(next(UserInfo.class), "rl_phone");
        return next(ChangePhoneActivity.class);
    }

    @Test
    public void checksBoundPhoneThenBindsTheNewOne() {
        ChangePhoneActivity change = openWithPhone("13800138000");
        // The old number is shown masked: 13800138000 appears as 138xxxx8000, with the middle four
        // digits hidden.
        assertTrue(((TextView) change.findViewById(id("txt_tip"))).getText().toString().contains("138xxxx8000"));
        click(change, "rl_send");
        // On this screen edt_phone is where the code is typed.
        type(change, "edt_phone", server.lastCode("13800138000"));
        click(change, "rl_enter");
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        // The bind screen is told it is a change through isChange set to 1.
        assertEquals(1, bind.getIntent().getIntExtra("isChange", 0));
        // With resend true a second code is asked for there, so the code typed is the newest one
        // for the new number.
        assertTrue(bindPhone(bind, "13900139000", true).isFinishing());
        relogin();
        assertEquals("13900139000", Constants.user.getPhone());
    }

    @Test
    public void emptyOrWrongCodeKeepsTheScreen() {
        ChangePhoneActivity change = openWithPhone("13800138000");
        click(change, "rl_send");
        // After sending, the send button is locked.
        assertFalse(change.findViewById(id("rl_send")).isClickable());
        type(change, "edt_phone", "  ");
        click(change, "rl_enter");
        assertEquals(text("text_notcode"), lastToast());
        type(change, "edt_phone", "000000"); // the stand-in's codes are 100000 to 999999
        click(change, "rl_enter");
        assertEquals("验证码错误", lastToast());
        assertFalse(change.isFinishing());
        // Neither attempt opened the bind screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
