/*
 * Plays the host game in the example. When the activity is created it starts the SDK, and login is
 * requested only from the init callback, so login never runs before initialisation completes. A
 * login callback whose "event" equals GameSDK.LOGIN_ACCOUNT starts one payment. Every login and
 * payment outcome is only printed, so the printed lines show the order in which the SDK calls
 * back.
 */
package com.melvonex.game.android.example;

import android.app.Activity;
import android.os.Bundle;

import com.melvonex.game.android.model.InitListener;
import com.melvonex.game.android.sdk.GameListener;
import com.melvonex.game.android.sdk.GameSDK;
import com.mimetor.sdk.GamePay;
import com.mimetor.ui.model.BaseListener;

import java.util.HashMap;

import org.json.JSONObject;

/** The host's part: a game that starts the SDK, logs in, then pays. */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSDK.init("1001", this, new InitListener() {
            @Override
            public void onComplete() {
                System.out.println("[game] init complete");
                GameSDK.login(loginListener);
            }
        });
    }

    private final GameListener loginListener = new GameListener() {
        @Override
        public void onComplete(JSONObject jsonObject) {
            System.out.println("[game] login callback " + jsonObject);
            // Only the LOGIN_ACCOUNT event leads to a payment. Any other event value is only
            // printed.
            if (jsonObject.optInt("event") == GameSDK.LOGIN_ACCOUNT) {
                // Every order value goes in as a string, the amount included.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("serverid", "1");
                params.put("amount", "6");
                params.put("extra_info", "role-42");
                params.put("product_name", "60 钻石");
                GamePay.pay(GameActivity.this, params, payListener);
            }
        }

        @Override
        public void onCancel() {
            System.out.println("[game] login cancelled");
        }

        @Override
        public void onFail(JSONObject jsonObject) {
            System.out.println("[game] login failed " + jsonObject);
        }
    };

    /**
     * Static, so it holds no reference to the activity. It only prints the payment result.
     */
    private static final BaseListener payListener = new BaseListener() {
        @Override
        public void onSuccess(JSONObject result) {
            System.out.println("[game] pay success " + result);
        }

        @Override
        public void onFail(JSONObject result) {
            System.out.println("[game] pay failed " + result);
        }
    };
}
