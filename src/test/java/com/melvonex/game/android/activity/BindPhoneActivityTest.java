/*
 * Robolectric tests of binding a phone from the user centre. A valid number with its code binds
 * the phone, and the next profile load shows it. Invalid numbers and blank or wrong codes are
 * refused without binding. The code screen's countdown blocks resending until it runs out. The
 * countdown test feeds the screen's handler directly to skip most of the minute.
 */
package com.melvonex.game.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.melvonex.game.android.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest extends AccountTestCase {

    @Test
    public void bindsPhoneFromUserCenterAndNextProfileShowsIt() {
        login();
        InputPhoneCode code = bindPhone("13800138000");
        // The code screen finishing is how the flow ends after the success dialog's button.
        assertTrue(code.isFinishing());
        // Constants.user shows the new phone only after a fresh login loads the profile.
        relogin();
        assertEquals("13800138000", Constants.user.getPhone());
    }

    @Test
    public void badNumberEmptyOrWrongCodeAreRefused() {
        login();
        BindPhoneActivity bind = openBindPhone();
        // A number starting with 2 fails the number check before any code is sent, as the null
        // lastCode confirms.
        type(bind, "edt_phone", "23800138000");
        click(bind, "rl_get");
        assertEquals("号码不正确！", lastToast());
        assertNull(server.lastCode("23800138000"));

        type(bind, "edt_phone", "13800138001");
        click(bind, "rl_get");
        InputPhoneCode code = next(InputPhoneCode.class);
        // Blank spaces count as no code.
        type(code, "edt_code", "  ");
        click(code, "rl_login");
        assertEquals(text("text_notcode"), lastToast());
        type(code, "edt_code", "000000"); // the stand-in's codes are 100000 to 999999
        click(code, "rl_login");
        assertEquals("验证码错误", lastToast());
        assertFalse(code.isFinishing());
        relogin();
        // After the failed attempts the profile's phone is still empty.
        assertEquals("", Constants.user.getPhone());
    }

    @Test
    public void countdownShowsSecondsLeftThenResendAsksNewCode() throws Exception {
        login();
        BindPhoneActivity bind = openBindPhone();
        type(bind, "edt_phone", "13800138002");
        click(bind, "rl_get");
        InputPhoneCode code = next(InputPhoneCode.class);
        TextView time = (TextView) code.findViewById(id("txt_time"));
        // Polls for up to five seconds, idling the main looper each time, until the first tick
        // replaces the initial 60.
        long end = System.currentTimeMillis() + 5000;
        while (time.getText().toString().startsWith("60") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the Timer ticks once a second: the first tick shows 59 seconds left
        String shown = time.getText().toString();
        // Any value from 50 to 59 passes, since more than one tick may have run before the loop
        // noticed.
        assertTrue(shown, shown.matches("5\\d" + text("text_min_toget")));
        // While counting down, the label can't be clicked, so no resend can start.
        assertFalse(time.isClickable());
        // the other 60 ticks, without waiting a minute
        for (int i = 0; i < 60; i++) {
            // Each message 0 is handled as one tick, and idling once afterwards runs all of them
            // in order.
            code.handler.sendEmptyMessage(0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Once the count runs out, the label offers resending.
        assertEquals(text("text_reget"), time.getText().toString());
        String first = server.lastCode("13800138002");
        click(code, "txt_time");
        assertEquals("验证码已发送", lastToast());
        // A resend makes the test server issue a new code, so the last code must differ from the
        // first.
        assertNotEquals(first, server.lastCode("13800138002"));
        // Resending starts the countdown again, so the label is locked once more.
        assertFalse(time.isClickable());
    }
}
