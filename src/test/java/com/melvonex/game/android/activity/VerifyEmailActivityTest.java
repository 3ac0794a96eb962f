/*
 * Robolectric tests for binding an email address through the user centre. openUserCenter logs in,
 * starts UserCenter from the intent that GameSDK.openUserCenter fires, taps the email row, and
 * then pauses and stops the centre as though the next screen now covered it. Each test takes that
 * next screen with next, drives it, and checks the toasts, the popup dialog and
 * Constants.loginUser. The first test then restarts and resumes the centre so that it shows the
 * bound address.
 */
package com.melvonex.game.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvonex.game.android.Constants;
import com.melvonex.game.android.sdk.GameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VerifyEmailActivityTest extends AccountTestCase {

    /**
     * Leaves the controller in the stopped state so that a test can later call restart().resume(),
     * as when the user comes back from the email screen.
     */
    private ActivityController<UserCenter> openUserCenter() {
        login();
        GameSDK.openUserCenter();
        ActivityController<UserCenter> center = Robolectric.buildActivity(UserCenter.class,
                shadowOf(app).getNextStartedActivity()).setup();
        click(center.get(), "rl_email");
        center.pause().stop();
        return center;
    }

    @Test
    public void bindsMailAndUserCenterShowsIt() {
        ActivityController<UserCenter> center = openUserCenter();
        VerifyEmailActivity verify = next(VerifyEmailActivity.class);
        bindMail(verify, "player@example.com");
        assertEquals("绑定成功", lastToast());
        assertTrue(verify.isFinishing());
        // After a successful bind, returning to the centre must show the new address in txt_email
        // and hide the txt_email_bind row.
        center.restart().resume();
        assertEquals("player@example.com", ((TextView) center.get().findViewById(id("txt_email"))).getText().toString());
        assertEquals(View.GONE, center.get().findViewById(id("txt_email_bind")).getVisibility());
    }

    @Test
    public void emptyAddressOrWrongCodeBindsNothing() {
        openUserCenter();
        VerifyEmailActivity verify = next(VerifyEmailActivity.class);
        // An address made only of a space is refused with the text_error_data toast, so no
        // code-entry popup comes up for it.
        type(verify, "email_edit", " ");
        click(verify, "rl_send");
        assertEquals(text("text_error_data"), lastToast());
        type(verify, "email_edit", "player@example.com");
        click(verify, "rl_send");
        // A well-formed address opens the code-entry popup, whose ensure and cancel buttons carry
        // the text_enter and text_import labels.
        assertEquals("请输入收到的验证码", ((TextView) popup(verify, "dialog_message")).getText().toString());
        assertEquals(text("text_enter"), ((TextView) popup(verify, "dialog_ensure_btn")).getText().toString());
        assertEquals(text("text_import"), ((TextView) popup(verify, "dialog_cancel_btn")).getText().toString());
        ((EditText) popup(verify, "dialog_edit")).setText("000000"); // the stand-in's codes are 100000 to 999999
        popup(verify, "dialog_ensure_btn").performClick();
        // settle lets the verification request finish. A wrong code then leaves the screen open
        // and mail_state at "0".
        settle();
        assertEquals("验证码错误", lastToast());
        assertFalse(verify.isFinishing());
        assertEquals("0", Constants.loginUser.getMail_state());
    }
}
