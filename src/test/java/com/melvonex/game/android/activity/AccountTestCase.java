package com.melvonex.game.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.melvonex.game.android.SdkTestCase;
import com.melvonex.game.android.sdk.GameListener;
import com.melvonex.game.android.sdk.GameSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Shared steps of the binding and recovery tests: log in through the SDK, bind a phone, use the views. */
public abstract class AccountTestCase extends SdkTestCase {

    /** What the SDK handed the game's GameListener. */
    protected final List<JSONObject> events = new ArrayList<JSONObject>();
    private final GameListener game = new GameListener() {
        @Override
        public void onComplete(JSONObject jsonObject) {
            events.add(jsonObject);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFail(JSONObject jsonObject) {
        }
    };

    @Before
    public void resetSdk() {
        GameSDK.islogin = false;
        GameSDK.isOpenUserCenter = false;
        GameSDK.openQuickGame = true;
    }

    /** The game starts the SDK and logs in; with quick play the stand-in assigns and registers a new account. */
    protected void login() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GameSDK.init("1001", host, () -> GameSDK.login(game));
        settle();
        next(LoginActivity.class);
    }

    /** The next login (GameSDK's auto-login with the saved account): Constants.user is then the new profile. */
    protected void relogin() {
        GameSDK.login(game);
        settle();
    }

    /** The user centre's phone row: the bind screen. */
    protected BindPhoneActivity openBindPhone() {
        GameSDK.openUserCenter();
        click(next(UserCenter.class), "rl_phone");
        return next(BindPhoneActivity.class);
    }

    /** From the user centre: phone, its code from the stand-in, then the success dialog's button. */
    protected InputPhoneCode bindPhone(String phone) {
        return bindPhone(openBindPhone(), phone, false);
    }

    /** On the bind screen: phone, its code from the stand-in (sent again first if resend), then the success dialog's button. */
    protected InputPhoneCode bindPhone(BindPhoneActivity bind, String phone, boolean resend) {
        type(bind, "edt_phone", phone);
        click(bind, "rl_get");
        InputPhoneCode code = next(InputPhoneCode.class);
        if (resend) {
            click(code, "txt_time");
        }
        type(code, "edt_code", server.lastCode(phone));
        click(code, "rl_login");
        popup(code, "dialog_ensure_btn").performClick();
        return code;
    }

    /** On the email screen: the address, the code the stand-in mailed typed into the dialog, then its button. */
    protected void bindMail(VerifyEmailActivity verify, String mail) {
        type(verify, "email_edit", mail);
        click(verify, "rl_send");
        ((EditText) popup(verify, "dialog_edit")).setText(server.lastCode(mail));
        popup(verify, "dialog_ensure_btn").performClick();
        settle();
    }

    /** The user taps the field and types. */
    protected void type(Activity activity, String field, String value) {
        EditText edit = (EditText) activity.findViewById(id(field));
        edit.requestFocus();
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText(value);
    }

    /** Clicks the view and lets what it asked of the stand-in come back. */
    protected void click(Activity activity, String view) {
        activity.findViewById(id(view)).performClick();
        settle();
    }

    /** A view of the newest popup window (CustomDialog) that holds it. */
    protected View popup(Activity activity, String view) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = windows.get(i).findViewById(id(view));
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no popup with " + view);
    }
}
