/*
 * Follows the one-tap account path from the login screen: its auto row opens the quick-register
 * screen, whose own auto row fills in an account name and password, shows a screenshot reminder
 * toast, and swaps the auto button for the register button. Tapping register logs the account in:
 * the game callback receives event 1 with the saved uid, the name is saved, and the saved password
 * decrypts with AESCrypt back to the shown text. The quick screen then finishes, and once its
 * result reaches the login screen by hand, that screen finishes too.
 */
package com.melvonex.game.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.pepe.base.utils.AESCrypt;
import com.melvonex.game.android.Constants;
import com.melvonex.game.android.SdkTestCase;
import com.melvonex.game.android.sdk.GameListener;
import com.melvonex.game.android.sdk.GameSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegisterQuickActivityTest extends SdkTestCase {

    private String text(Activity activity, String name) {
        return ((EditText) activity.findViewById(id(name))).getText().toString();
    }

    @Test
    public void oneTapAccountLogsInAndClosesTheLoginScreen() throws Exception {
        // Every onComplete payload is kept in order, so calls.get(0) is the first completed login.
        final List<JSONObject> calls = new ArrayList<JSONObject>();
        GameSDK.callBack = new GameListener() {
            public void onComplete(JSONObject o) {
                calls.add(o);
            }

            public void onCancel() {
            }

            public void onFail(JSONObject o) {
            }
        };
        // GameSDK needs a running host activity before the login screen is built.
        GameSDK.tmpActivity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSDK.setSDKOpenQuickPlay(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(id("rl_auto")).performClick();
        // Peeked rather than taken, so the same request intent can carry the quick screen's result
        // back to the login screen at the end.
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        RegisterQuickActivity quick = next(RegisterQuickActivity.class);

        quick.findViewById(id("rl_auto")).performClick();
        settle();
        String name = text(quick, "account_edt");
        String pwd = text(quick, "password_edt");
        // Both fields must hold generated values before register is tapped; either one empty fails
        // here.
        assertFalse(name.isEmpty() || pwd.isEmpty());
        assertEquals("为了防止忘记您的账号密码,请及时截屏", lastToast());
        assertEquals(View.VISIBLE, quick.findViewById(id("rl_register")).getVisibility());
        // After generation the register button is shown and the auto button is gone, so the same
        // account cannot be generated twice from this screen.
        assertEquals(View.GONE, quick.findViewById(id("rl_auto")).getVisibility());

        quick.findViewById(id("rl_register")).performClick();
        settle();
        assertEquals(1, calls.get(0).getInt("event"));
        assertEquals(Constants.utils.get("uid"), calls.get(0).getString("uid"));
        assertEquals(name, Constants.utils.get("username"));
        // The stored password is not the plain text; decrypting it with AESCrypt must give back
        // exactly what the field showed.
        assertEquals(pwd, new AESCrypt().decrypt(Constants.utils.get("password")));
        assertTrue(quick.isFinishing());
        // Delivering the quick screen's result by hand is what makes the login screen finish as
        // well.
        shadowOf(login).receiveResult(request, shadowOf(quick).getResultCode(), shadowOf(quick).getResultIntent());
        assertTrue(login.isFinishing());
    }
}
