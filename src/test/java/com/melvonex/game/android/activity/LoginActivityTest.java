package com.melvonex.game.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.melvonex.game.android.SdkTestCase;
import com.melvonex.game.android.sdk.GameSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends SdkTestCase {

    @Before
    public void manualLogin() {
        GameSDK.setSDKOpenQuickPlay(false);
    }

    private LoginActivity open() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        return activity;
    }

    private String text(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    @Test
    public void emptyFieldsEachGiveTheirToast() {
        LoginActivity activity = open();
        assertNotNull(activity.findViewById(id("rl_login")));
        activity.findViewById(id("rl_login")).performClick();
        assertEquals(text("text_formerror_email"), lastToast());
        ((EditText) activity.findViewById(id("edt_account"))).setText("player1");
        activity.findViewById(id("rl_login")).performClick();
        assertEquals(text("text_formerror_pwd"), lastToast());
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
