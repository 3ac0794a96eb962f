/*
 * Drives the profile-edit screen the way a player reaches it: sign in, open the user centre, tap
 * the user-info row, then tap one profile row. A value is typed into nick_name and the finish
 * button is tapped. The confirm popup is then accepted before the save goes ahead. An ID number
 * that fails the format check is instead reported by toast at once. The info field keeps the
 * UserInfo screen so the edit screen's result can be fed back into it, and idCardRule calls the
 * static ID rule directly.
 */
package com.melvonex.game.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.melvonex.game.android.SdkTestCase;
import com.melvonex.game.android.sdk.GameSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModifyNickActivityTest extends SdkTestCase {

    /**
     * The UserInfo screen from the latest open call, kept so a result from the edit screen can be
     * delivered back to it.
     */
    private UserInfo info;

    @Before
    public void reset() {
        // Static fields on GameSDK survive from one test to the next in the same run, so the
        // user-centre flag is cleared before each test.
        GameSDK.isOpenUserCenter = false;
    }

    /** Logs in, opens user info from the user centre and taps the row. */
    private ModifyNickActivity open(String account, String row) throws Exception {
        signIn(account, "secret1");
        GameSDK.openUserCenter();
        next(UserCenter.class).findViewById(id("rl_userinfo")).performClick();
        info = next(UserInfo.class);
        info.findViewById(id(row)).performClick();
        return next(ModifyNickActivity.class);
    }

    private void finish(ModifyNickActivity screen, String value) {
        ((EditText) screen.findViewById(id("nick_name"))).setText(value);
        screen.findViewById(id("finish")).performClick();
    }

    private void confirm() {
        // The confirm dialog is a popup window, not a Dialog, so it is found as the app's latest
        // popup and its ensure button is tapped; settle then runs the pending work before anything
        // is checked.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id("dialog_ensure_btn")).performClick();
        settle();
    }

    @Test
    public void confirmedNicknameIsSavedAndComesBackToTheRow() throws Exception {
        ModifyNickActivity nick = open("dan01", "rl_name");
        // A single space counts as an empty name: the empty-name toast appears and the screen
        // stays open.
        finish(nick, " ");
        confirm();
        assertEquals("姓名不能为空", lastToast());
        assertFalse(nick.isFinishing());

        finish(nick, "小丹");
        confirm();
        assertTrue(nick.isFinishing());
        // Robolectric does not deliver activity results by itself, so the edit screen's result
        // code and intent are handed to the UserInfo screen by hand, which then shows the new name
        // in txt_name.
        shadowOf(info).receiveResult(nick.getIntent(), shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("小丹", ((TextView) info.findViewById(id("txt_name"))).getText().toString());
    }

    @Test
    public void idCardIsCheckedThenSaved() throws Exception {
        ModifyNickActivity card = open("dan02", "rl_idcard");
        // Sixteen characters fail the ID rule, so the card-error string resource is toasted
        // without any confirm popup.
        finish(card, "1101011990030712");
        assertEquals(app.getString(app.getResources().getIdentifier("text_modify_card_error", "string",
                app.getPackageName())), lastToast());

        // Seventeen digits and a lowercase x pass, and this time the confirm popup must be
        // accepted before the screen finishes.
        finish(card, "11010119900307123x");
        confirm();
        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        assertEquals("11010119900307123x", shadowOf(card).getResultIntent().getStringExtra("idcard_new"));
    }

    @Test
    public void idCardRule() {
        // Per these cases: 15 digits, 18 digits, or 17 digits plus x or X pass; 16 or 19
        // characters, or a last letter other than x, fail.
        assertTrue(ModifyNickActivity.personIdValidation("110101900307123"));
        assertTrue(ModifyNickActivity.personIdValidation("110101199003071234"));
        assertTrue(ModifyNickActivity.personIdValidation("11010119900307123x"));
        assertTrue(ModifyNickActivity.personIdValidation("11010119900307123X"));
        assertFalse(ModifyNickActivity.personIdValidation("1101011990030712"));
        assertFalse(ModifyNickActivity.personIdValidation("1101011990030712345"));
        assertFalse(ModifyNickActivity.personIdValidation("11010119900307123y"));
    }
}
