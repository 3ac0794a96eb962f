package com.mimetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melvonex.game.android.Constants;
import com.melvonex.game.android.SdkTestCase;
import com.melvonex.game.android.activity.LoginActivity;
import com.melvonex.game.android.sdk.GameListener;
import com.melvonex.game.android.sdk.GameSDK;
import com.mimetor.sdk.GamePay;
import com.mimetor.ui.activity.PayListActivity;
import com.mimetor.ui.model.BaseListener;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The host game's part of the pay tests: log in through the SDK, then GamePay.pay. */
public abstract class PayTestCase extends SdkTestCase {

    protected ShadowActivity.IntentForResult request;
    /** what the game's BaseListener was told, in order */
    protected final List<String> told = new ArrayList<String>();

    @Before
    public void openGame() {
        GameSDK.islogin = false;
        GameSDK.isload = false;
        GameSDK.isOpenUserCenter = false;
        GameSDK.landscape = false;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GameSDK.tmpActivity = game;
    }

    /** Quick play: LoginActivity registers and logs in a fresh account via the stand-in. */
    protected String login() {
        GameSDK.setSDKOpenQuickPlay(true);
        GameSDK.callBack = new GameListener() {
            public void onComplete(JSONObject json) {
                told.add("login " + json.optInt("event"));
            }

            public void onCancel() {
            }

            public void onFail(JSONObject json) {
            }
        };
        Robolectric.buildActivity(LoginActivity.class).setup();
        settle();
        if (!told.contains("login 1")) {
            throw new AssertionError("login failed: " + lastToast());
        }
        told.clear();
        return Constants.utils.get("username");
    }

    protected void pay(String amount) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("serverid", "s7");
        params.put("amount", amount);
        params.put("extra_info", "role-42");
        params.put("product_name", "60 钻石");
        GamePay.pay(game, params, new BaseListener() {
            public void onSuccess(JSONObject result) {
                told.add("success");
            }

            public void onFail(JSONObject result) {
                told.add("fail");
            }
        });
        settle();
    }

    /** Logs in, pays and chooses a row: the order that the stand-in recorded. */
    protected PayListActivity order(int row) {
        login();
        pay("6");
        PayListActivity list = next(PayListActivity.class);
        choose(list, row);
        return list;
    }

    /** Clicks a row of the pay list as the user would. */
    protected void choose(PayListActivity list, int row) {
        ListView view = (ListView) list.findViewById(id("listview"));
        shadowOf(view).performItemClick(row);
        settle();
    }

    /** The wallet screen that the pay list started for a result, built as Android would; request holds its start. */
    protected <T extends Activity> T wallet(PayListActivity list, Class<T> type) {
        request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        assertEquals(1, request.requestCode);
        T activity = Robolectric.buildActivity(type, request.intent).setup().get();
        settle();
        return activity;
    }

    /** Hands the finished wallet screen's result back to the pay list, as Android would. */
    protected void deliver(PayListActivity list, Activity wallet) {
        assertTrue(wallet.isFinishing());
        shadowOf(list).receiveResult(request.intent, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
        settle();
    }

    /** The links of the stand-in's page at url. */
    protected static List<String> links(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        List<String> links = new ArrayList<String>();
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            links.add(m.group(1));
        }
        return links;
    }

    protected Intent nextIntent() {
        return shadowOf(app).getNextStartedActivity();
    }
}
