/*
 * Checks the change-password screen reached from the user centre's update-password row after
 * signing in. commit fills the old, new and repeated password fields, taps commit and settles. One
 * test changes the password and proves it through GameSDK.login_ag: the old password gets the
 * wrong-password toast and the new one replaces the saved session. The other test feeds three bad
 * inputs in turn, checks each toast, and checks that the screen stays open.
 */
package com.melvonex.game.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.melvonex.game.android.Constants;
import com.melvonex.game.android.SdkTestCase;
import com.melvonex.game.android.sdk.GameSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetNewPwdTest extends SdkTestCase {

    @Before
    public void reset() {
        // Static fields on GameSDK outlive a test, so the user-centre flag is cleared before each
        // one.
        GameSDK.isOpenUserCenter = false;
    }

    private SetNewPwd open(String account) throws Exception {
        signIn(account, "secret1");
        GameSDK.openUserCenter();
        next(UserCenter.class).findViewById(id("rl_update_pwd")).performClick();
        return next(SetNewPwd.class);
    }

    private void commit(SetNewPwd screen, String old, String pwd, String again) {
        ((EditText) screen.findViewById(id("edt_old_password"))).setText(old);
        ((EditText) screen.findViewById(id("edt_new_password"))).setText(pwd);
        ((EditText) screen.findViewById(id("edt_new_password_2"))).setText(again);
        screen.findViewById(id("rl_commit")).performClick();
        settle();
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() throws Exception {
        SetNewPwd screen = open("eve01");
        commit(screen, "secret1", "better2", "better2");
        assertEquals("修改成功", lastToast());
        assertTrue(screen.isFinishing());

        // Session saved by the sign-in; only a successful login with the new password must replace
        // it, while the failed one with the old password is checked by its toast.
        String session = Constants.utils.get("session");
        GameSDK.login_ag(game, "eve01", "secret1");
        settle();
        assertEquals("密码错误", lastToast());
        GameSDK.login_ag(game, "eve01", "better2");
        settle();
        assertNotEquals(session, Constants.utils.get("session"));
    }

    @Test
    public void shortUnequalAndWrongOldPasswordsAreRefused() throws Exception {
        SetNewPwd screen = open("eve02");
        // A five-character new password is refused with the text_pwd_hint toast.
        commit(screen, "secret1", "abc12", "abc12");
        assertEquals(text("text_pwd_hint"), lastToast());
        // Two different new values are refused with the text_pwd_compare toast.
        commit(screen, "secret1", "better2", "better3");
        assertEquals(text("text_pwd_compare"), lastToast());
        // The new values are valid and equal, so only the wrong old password can cause this
        // refusal.
        commit(screen, "secret9", "better2", "better2");
        assertEquals("原密码错误", lastToast());
        assertFalse(screen.isFinishing());
    }
}
