/*
 * Robolectric tests of GameSDK init, automatic login and logout against the test server inherited
 * from SdkTestCase. reset clears GameSDK's static flags and Toolbar's private isDisplay before
 * each test, so that state left by an earlier test cannot leak in. The init and login helpers call
 * the SDK and then settle, so queued network work has finished before anything is asserted.
 * Results are read from the inits counter, from the calls list that the login listener fills, from
 * started-activity intents, and from the views added to a window manager, where popup finds the
 * dialog by its ensure button.
 */
package com.melvonex.game.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.android.pepe.base.utils.AESCrypt;
import com.melvonex.game.android.Constants;
import com.melvonex.game.android.SdkTestCase;
import com.melvonex.game.android.activity.LoginActivity;
import com.melvonex.game.android.activity.UserCenter;
import com.melvonex.game.android.toolbar.Toolbar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameSDKTest extends SdkTestCase {

    private static final String APK = "http://127.0.0.1/game.apk";
    private Activity host;
    /**
     * Counts how many times init's completion callback has run. It stays 0 while an update dialog
     * is waiting for an answer.
     */
    private int inits;
    /**
     * Holds the JSON objects that login's onComplete receives. In these tests their "event" is 1
     * after a login and 3 after a logout.
     */
    private final List<JSONObject> calls = new ArrayList<JSONObject>();

    @Before
    public void reset() throws Exception {
        GameSDK.islogin = false;
        GameSDK.isload = false;
        GameSDK.isOpenUserCenter = false;
        GameSDK.setSDKOpenQuickPlay(false);
        // isDisplay is private and static, so it is reset by reflection. A toolbar marked as shown
        // by an earlier test belongs to that test's window manager.
        Field shown = Toolbar.class.getDeclaredField("isDisplay");
        shown.setAccessible(true);
        shown.set(null, false);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void init() {
        // The string is the app id handed to init, and the lambda is the completion callback that
        // counts into inits.
        GameSDK.init("1001", host, () -> inits++);
        settle();
    }

    private void login() {
        GameSDK.login(new GameListener() {
            public void onComplete(JSONObject o) {
                calls.add(o);
            }

            public void onCancel() {
            }

            public void onFail(JSONObject o) {
            }
        });
        settle();
    }

    private List<View> windows(Activity activity) {
        // The shadow window manager lists every view added to the activity's window, including
        // dialog windows and the floating toolbar.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** The CustomDialog popup on the activity's window, or null. */
    private View popup(Activity activity) {
        for (View v : windows(activity)) {
            // Only the dialog layout holds dialog_ensure_btn, so the first window that contains
            // one is taken to be the popup.
            if (v.findViewById(id("dialog_ensure_btn")) != null) {
                return v;
            }
        }
        return null;
    }

    private String message(View popup) {
        return ((TextView) popup.findViewById(id("dialog_message"))).getText().toString();
    }

    @Test
    public void initWithoutNetworkToastsAndAsksNothing() {
        // With no active network, init only shows the network-failed toast. Even though a newer
        // version is on offer, no dialog appears and the callback never runs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.setNewestVersion("99.0", false, APK);
        init();
        assertEquals(app.getString(app.getResources().getIdentifier("text_network_faild_error", "string",
                app.getPackageName())), lastToast());
        assertEquals(0, inits);
        assertNull(popup(host));
    }

    @Test
    public void initWithoutUpdateCompletes() {
        // Reporting the SDK's own version as the newest means no update is due, even with the
        // forced flag set, so init completes at once.
        server.setNewestVersion(GameSDK.getSDKVersion(), true, APK);
        init();
        assertEquals(1, inits);
        assertNull(popup(host));
    }

    @Test
    public void initCompletesWhenTheUpdateCheckFails() {
        // Pointing the base URL at a path the test server does not answer makes the version check
        // fail, yet init still completes once.
        Constants.DEBUG_URL_HTTP = server.url() + "/unreachable";
        init();
        assertEquals(1, inits);
        assertNull(popup(host));
    }

    @Test
    public void optionalUpdateAsksAndCancelGoesOn() {
        server.setNewestVersion("99.0", false, APK);
        init();
        // Version 99.0 is newer than the SDK's own version and the forced flag is false, so an
        // optional-update dialog waits and holds back the callback.
        assertEquals("您的游戏可以更新啦！", message(popup(host)));
        assertEquals(0, inits);
        // Cancel skips the update and lets init complete, which brings the count to 1.
        popup(host).findViewById(id("dialog_cancel_btn")).performClick();
        assertEquals(1, inits);
        // A second init asks again. Ensure sends an ACTION_VIEW intent for the APK address, and
        // the count stays at 1, so choosing to update does not complete init.
        init();
        popup(host).findViewById(id("dialog_ensure_btn")).performClick();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(APK, download.getDataString());
        assertEquals(1, inits);
    }

    @Test
    public void forcedUpdateShowsItsDialog() {
        // With the forced flag set, the dialog shows the required-update message and init does not
        // complete.
        server.setNewestVersion("99.0", true, APK);
        init();
        assertTrue(message(popup(host)).startsWith("您的游戏需要更新啦！"));
        assertEquals(0, inits);
    }

    @Test
    public void savedAccountLogsInWithoutAScreen() throws Exception {
        // register creates the account on the test server and returns its uid.
        String uid = register("player1", "secret1");
        init();
        Constants.utils.set("username", "player1");
        // A saved username plus the password encrypted with AESCrypt are what let login finish
        // without any login screen.
        Constants.utils.set("password", new AESCrypt().encrypt("secret1"));
        login();
        assertEquals(1, calls.size());
        assertEquals(1, calls.get(0).getInt("event"));
        assertEquals(uid, calls.get(0).getString("uid"));
        assertEquals(Constants.utils.get("session"), calls.get(0).getString("session"));
        assertFalse(calls.get(0).getString("session").isEmpty());
        // No activity is started, there is exactly one onComplete with event 1 and the saved
        // session, and the toolbar's floating view is added to the host window.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(windows(host).contains(Toolbar.floatView));
    }

    private String opened() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withoutASavedPasswordLoginOpensTheScreen() throws Exception {
        register("player1", "secret1");
        init();
        // Each following step saves one more field (uid, then username). Without a saved password,
        // every login still opens LoginActivity.
        login();
        assertEquals(LoginActivity.class.getName(), opened());
        Constants.utils.set("uid", "10001");
        login();
        assertEquals(LoginActivity.class.getName(), opened());
        Constants.utils.set("username", "player1");
        login();
        assertEquals(LoginActivity.class.getName(), opened());
        // a saved password the server no longer takes
        Constants.utils.set("password", new AESCrypt().encrypt("secret0"));
        // The server rejects the old password and shows the wrong-password toast. The login screen
        // opens and onComplete is never called.
        login();
        assertEquals("密码错误", lastToast());
        assertEquals(LoginActivity.class.getName(), opened());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void logoutAsksThenClearsTheSession() throws Exception {
        register("player1", "secret1");
        init();
        Constants.utils.set("username", "player1");
        Constants.utils.set("password", new AESCrypt().encrypt("secret1"));
        login();
        calls.clear();
        // Logout is reached from the user centre's rl_exit row, which asks for confirmation in a
        // popup.
        GameSDK.openUserCenter();
        UserCenter center = next(UserCenter.class);
        center.findViewById(id("rl_exit")).performClick();
        // Cancel on the confirmation keeps the session, sends no callback and leaves the centre
        // open.
        popup(center).findViewById(id("dialog_cancel_btn")).performClick();
        assertTrue(calls.isEmpty());
        assertFalse(Constants.utils.get("session").isEmpty());
        assertFalse(center.isFinishing());
        center.findViewById(id("rl_exit")).performClick();
        // Confirm sends event 3, empties the saved session, uid and username, and finishes the
        // centre.
        popup(center).findViewById(id("dialog_ensure_btn")).performClick();
        assertEquals(3, calls.get(0).getInt("event"));
        assertEquals("", Constants.utils.get("session"));
        assertEquals("", Constants.utils.get("uid"));
        assertEquals("", Constants.utils.get("username"));
        assertTrue(center.isFinishing());
    }
}
