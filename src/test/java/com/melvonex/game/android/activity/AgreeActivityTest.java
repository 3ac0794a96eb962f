/*
 * Robolectric test that goes from the login screen through registration to the agreement screen.
 * It checks the title and that the agreement text is visible somewhere in the window, then presses
 * back. The recursive shows helper searches the view tree for a TextView holding exactly that
 * text.
 */
package com.melvonex.game.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvonex.game.android.sdk.GameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgreeActivityTest extends AccountTestCase {

    /**
     * Depth-first search for a TextView whose text equals text exactly, answering with that view's
     * isShown. A matching but hidden TextView yields false, and the loop then goes on to its
     * siblings.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void registerScreenShowsAgreementAndBackLeavesIt() {
        // Quick play is turned off so the login screen waits for input instead of logging in by
        // itself.
        GameSDK.openQuickGame = false;
        click(Robolectric.buildActivity(LoginActivity.class).setup().get(), "rl_register");
        click(next(RegisterActivity.class), "rl_agree");
        AgreeActivity agree = next(AgreeActivity.class);
        assertEquals(text("account_title_agree"), ((TextView) agree.findViewById(id("txt_title"))).getText().toString());
        // The decor view is the root of the whole window, so the text is found however deeply it
        // is nested.
        assertTrue(shows(agree.getWindow().getDecorView(), text("text_agreement_content")));
        click(agree, "rl_account_back");
        assertTrue(agree.isFinishing());
    }
}
