package com.melvonex.game.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melvonex.game.android.SdkTestCase;
import com.melvonex.game.android.toolbar.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example game under Robolectric against the SDK server stand-in, playing Android's part:
 * it builds each screen the SDK starts and prints it. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher extends SdkTestCase {

    @Test
    public void run() {
        System.out.println("[launcher] SDK server stand-in at " + server.url());
        Robolectric.buildActivity(GameActivity.class).setup();
        settle();
        Intent intent;
        boolean toolbarShown = false;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            String name = intent.getComponent().getClassName();
            System.out.println("[launcher] screen opens: " + name);
            try {
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            settle();
            if (!toolbarShown && Toolbar.floatView != null) {
                toolbarShown = true;
                System.out.println("[launcher] floating toolbar shown");
            }
        }
    }
}
