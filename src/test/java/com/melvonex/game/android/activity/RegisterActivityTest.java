/*
 * Tests the registration screen, alone and as reached from the login screen. setUp turns quick
 * play off, sets isShowendless, gives GameSDK a plain running host activity, and installs a
 * callback that records the uid of a completed login in the uid field. type fills account and
 * password, taps register and settles. The round-trip test hands the register screen's result back
 * to the login screen by hand, then logs in and compares the callback's uid with the one saved in
 * Constants.utils. The other tests cover refused input, the show-password switch and the agreement
 * link.
 */
package com.melvonex.game.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.melvonex.game.android.Constants;
import com.melvonex.game.android.SdkTestCase;
import com.melvonex.game.android.sdk.GameListener;
import com.melvonex.game.android.sdk.GameSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends SdkTestCase {

    /**
     * Uid from the latest onComplete payload; it stays null until a login completes in this test.
     */
    private String uid;

    @Before
    public void setUp() {
        GameSDK.setSDKOpenQuickPlay(false);
        GameSDK.isShowendless = true;
        // A plain Activity built and taken through its start-up with setup, so GameSDK has a live
        // host activity.
        GameSDK.tmpActivity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSDK.callBack = new GameListener() {
            public void onComplete(JSONObject o) {
                uid = o.optString("uid");
            }

            public void onCancel() {
            }

            public void onFail(JSONObject o) {
            }
        };
    }

    private EditText edit(Activity activity, String name) {
        return activity.findViewById(id(name));
    }

    private RegisterActivity type(RegisterActivity activity, String account, String pwd) {
        edit(activity, "account_edt").setText(account);
        edit(activity, "password_edt").setText(pwd);
        activity.findViewById(id("rl_register")).performClick();
        settle();
        return activity;
    }

    @Test
    public void registeredAccountReturnsToTheLoginFields() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(id("rl_register")).performClick();
        // Peeking leaves the for-result request in the started list, and its intent is needed
        // below to deliver the register screen's result back to the login screen.
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        RegisterActivity register = type(next(RegisterActivity.class), "newplayer", "secret1");
        assertTrue(register.isFinishing());
        // The result is delivered by hand, after which the login screen shows the registered
        // account and password in its own fields.
        shadowOf(login).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("newplayer", edit(login, "edt_account").getText().toString());
        assertEquals("secret1", edit(login, "edt_pwd").getText().toString());
        // the stand-in now takes this account, under the uid the screen saved
        String saved = Constants.utils.get("uid");
        login.findViewById(id("rl_login")).performClick();
        settle();
        // optString gives an empty string when uid is missing, so an empty saved uid is ruled out
        // first; otherwise two empty values would still pass the equality check.
        assertFalse(saved.isEmpty());
        assertEquals(saved, uid);
    }

    @Test
    public void shortPasswordOrTakenNameStays() throws Exception {
        // Registers "taken" up front, so the second attempt below meets a name already in use.
        register("taken", "secret1");
        // A five-character password is refused with the password-format string resource as toast.
        RegisterActivity activity = type(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "fresh", "12345");
        assertEquals(app.getString(app.getResources().getIdentifier("text_formerror_pwd", "string",
                app.getPackageName())), lastToast());
        type(activity, "taken", "secret2");
        assertEquals("该账号已被注册", lastToast());
        // A refused registration leaves the saved uid empty and keeps the screen open.
        assertEquals("", Constants.utils.get("uid"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void showPasswordSwitchKeepsATextField() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        activity.findViewById(id("switchButton")).performClick();
        // One tap on the switch makes the password field show its text: the input type becomes the
        // text class combined with the visible-password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                edit(activity, "password_edt").getInputType());
    }

    @Test
    public void agreementLinkOpensTheAgreement() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        activity.findViewById(id("rl_agree")).performClick();
        // The only check is that next can hand back an AgreeActivity started by the tap.
        next(AgreeActivity.class);
    }
}
