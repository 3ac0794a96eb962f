/*
 * Robolectric tests of LoginActivity, with a GameSDK callback that records completed logins and
 * counts cancels. Empty fields and wrong passwords give toasts and the screen stays open. A good
 * password, by button or keyboard, calls back, saves the account and closes the screen. The switch
 * toggles password visibility, and quick play logs in by itself only until an account has logged
 * in. Back on each account screen cancels. Quick play is turned off before every test, and
 * accounts are registered directly on the test server first.
 */
package com.melvonex.game.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.pepe.base.utils.AESCrypt;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends SdkTestCase {

    /**
     * Each onComplete result in order, so index 0 is the first login.
     */
    private final List<JSONObject> calls = new ArrayList<JSONObject>();
    /**
     * Number of onCancel calls, checked by the back test.
     */
    private int cancels;

    @Before
    public void manualLogin() {
        // Off, so open() leaves the screen waiting; the quick-play test turns it back on itself.
        GameSDK.setSDKOpenQuickPlay(false);
        GameSDK.tmpActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // JUnit makes a new instance for each test, so calls and cancels start empty and this
        // listener replaces any set earlier.
        GameSDK.callBack = new GameListener() {
            public void onComplete(JSONObject o) {
                calls.add(o);
            }

            public void onCancel() {
                cancels++;
            }

            public void onFail(JSONObject o) {
            }
        };
    }

    /**
     * settle lets any request the screen starts on creation finish, such as a quick-play login.
     */
    private LoginActivity open() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        return activity;
    }

    @Test
    public void emptyFieldsEachGiveTheirToast() {
        LoginActivity activity = open();
        // Checking the view first makes a missing id fail clearly instead of with a
        // NullPointerException.
        assertNotNull(activity.findViewById(id("rl_login")));
        activity.findViewById(id("rl_login")).performClick();
        // The account is checked before the password: the account toast comes first, and the
        // password toast only once an account is filled in.
        assertEquals(text("text_formerror_email"), lastToast());
        ((EditText) activity.findViewById(id("edt_account"))).setText("player1");
        activity.findViewById(id("rl_login")).performClick();
        assertEquals(text("text_formerror_pwd"), lastToast());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
        register("player1", "secret1");
        // type returns the activity, so opening and filling fit on one line.
        LoginActivity activity = type(open(), "player1", "secret0");
        activity.findViewById(id("rl_login")).performClick();
        settle();
        assertEquals("密码错误", lastToast());
        assertTrue(calls.isEmpty());
        // After a failed login the saved session reads as empty.
        assertEquals("", Constants.utils.get("session"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void goodPasswordCallsBackSavesAndCloses() throws Exception {
        String uid = register("player1", "secret1");
        LoginActivity activity = type(open(), "player1", "secret1");
        activity.findViewById(id("rl_login")).performClick();
        settle();
        // Event 1 with the registered uid is the success result handed to the game.
        assertEquals(1, calls.get(0).getInt("event"));
        assertEquals(uid, calls.get(0).getString("uid"));
        Constants.Utils saved = new Constants.Utils(); // read back from storage, as a later run would
        saved.init(app);
        assertEquals(uid, saved.get("uid"));
        assertEquals(calls.get(0).getString("session"), saved.get("session"));
        assertEquals("player1", saved.get("username"));
        // The password is stored AES-encrypted, and decrypting it gives back what was typed.
        assertEquals("secret1", new AESCrypt().decrypt(saved.get("password")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyboardEnterDoesWhatTheLoginButtonDoes() throws Exception {
        String uid = register("player1", "secret1");
        // The password is left empty first, so Done on the field must give the same password toast
        // as the button.
        LoginActivity activity = type(open(), "player1", "");
        EditText pwd = activity.findViewById(id("edt_pwd"));
        // onEditorAction with IME_ACTION_DONE acts as the keyboard's Done key.
        pwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(text("text_formerror_pwd"), lastToast());
        pwd.setText("secret1");
        pwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals(uid, calls.get(0).getString("uid"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showPasswordSwitchChangesTheInputType() {
        LoginActivity activity = open();
        EditText pwd = activity.findViewById(id("edt_pwd"));
        activity.findViewById(id("switchButton")).performClick();
        // The first click shows the password as visible text; the second hides it again.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        activity.findViewById(id("switchButton")).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
    }

    @Test
    public void quickPlayDecidesWhetherTheScreenLogsInByItself() throws Exception {
        // With quick play off, opening the screen logs nobody in.
        LoginActivity manual = open();
        assertTrue(calls.isEmpty());
        assertFalse(manual.isFinishing());
        // With quick play on, the screen logs in by itself, and the uid and account field match
        // the account it saved.
        GameSDK.setSDKOpenQuickPlay(true);
        LoginActivity quick = open();
        assertEquals(1, calls.get(0).getInt("event"));
        assertEquals(Constants.utils.get("uid"), calls.get(0).getString("uid"));
        assertEquals(Constants.utils.get("username"), ((EditText) quick.findViewById(id("edt_account"))).getText().toString());
        assertTrue(quick.isFinishing());
        // once an account has logged in here, the screen waits for the player
        LoginActivity again = open();
        // Still one call, so the second open did not log in again.
        assertEquals(1, calls.size());
        assertEquals(Constants.utils.get("username"), ((EditText) again.findViewById(id("edt_account"))).getText().toString());
        assertFalse(again.isFinishing());
    }

    @Test
    public void backOnEachAccountScreenCancels() {
        LoginActivity activity = open();
        activity.findViewById(id("rl_register")).performClick();
        back(next(RegisterActivity.class));
        // rl_auto opens the quick-register screen.
        activity.findViewById(id("rl_auto")).performClick();
        back(next(RegisterQuickActivity.class));
        back(activity);
        // Three backs, from register, quick register and the login screen itself, each call
        // onCancel once.
        assertEquals(3, cancels);
    }

    private void back(Activity activity) {
        // Only ACTION_DOWN of the back key is sent; the count of 3 shows that is enough for each
        // screen to cancel.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Sets both fields' text directly, with no focus step, and returns the activity for chaining.
     */
    private LoginActivity type(LoginActivity activity, String account, String pwd) {
        ((EditText) activity.findViewById(id("edt_account"))).setText(account);
        ((EditText) activity.findViewById(id("edt_pwd"))).setText(pwd);
        return activity;
    }

}
