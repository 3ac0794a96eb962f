/*
 * Tests SelectLoginModeActivity's two buttons and its back key. The sign button only finishes the
 * screen. The login button finishes it and starts LoginActivity, which next then takes from the
 * started activities. Pressing back while GameSDK.islogin is set calls the listener's onCancel
 * once and clears the flag.
 */
package com.melvonex.game.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.melvonex.game.android.SdkTestCase;
import com.melvonex.game.android.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectLoginModeActivityTest extends SdkTestCase {

    private int cancels;

    private SelectLoginModeActivity open() {
        return Robolectric.buildActivity(SelectLoginModeActivity.class).setup().get();
    }

    @Test
    public void oneButtonClosesTheOtherOpensTheLoginScreen() {
        // Quick play is switched off and a host activity is placed in tmpActivity before either
        // screen is opened.
        GameSDK.setSDKOpenQuickPlay(false);
        GameSDK.tmpActivity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectLoginModeActivity later = open();
        later.findViewById(id("ibn_ment_sign")).performClick();
        assertTrue(later.isFinishing());
        SelectLoginModeActivity account = open();
        account.findViewById(id("ibn_ment_login")).performClick();
        assertTrue(account.isFinishing());
        // Confirms that the login button started LoginActivity.
        next(LoginActivity.class);
    }

    @Test
    public void backCancelsTheLogin() {
        GameSDK.islogin = true;
        GameSDK.callBack = new GameListener() {
            public void onComplete(JSONObject o) {
            }

            public void onCancel() {
                cancels++;
            }

            public void onFail(JSONObject o) {
            }
        };
        // A single key-down for back is enough to cancel; no key-up is sent.
        open().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, cancels);
        assertFalse(GameSDK.islogin);
    }
}
