/*
 * Tests the floating toolbar that GameSDK shows on the activity's window. setUp resets Toolbar's
 * private isDisplay, initialises Constants.utils and sets GameSDK.tmpActivity, and hide removes
 * the toolbar after each test. shown lists the FloatView windows on the activity's window manager,
 * while ev and touch build press, move and release events in screen coordinates. The tests check
 * that the toolbar is added only once, that a drag moves the window and a release snaps it to the
 * nearer side, that the side and height carry over to the next show, and what a tap opens.
 */
package com.melvonex.game.android.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melvonex.game.android.Constants;
import com.melvonex.game.android.R;
import com.melvonex.game.android.activity.LoginActivity;
import com.melvonex.game.android.activity.UserCenter;
import com.melvonex.game.android.sdk.GameSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // a toolbar shown by an earlier test's login is gone with that test's window manager
        Field shown = Toolbar.class.getDeclaredField("isDisplay");
        shown.setAccessible(true);
        shown.set(null, false);
        app = RuntimeEnvironment.getApplication();
        Constants.utils.init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSDK.tmpActivity = activity;
    }

    @After
    public void hide() {
        GameSDK.hideToolbar();
    }

    private List<FloatView> shown() {
        List<FloatView> list = new ArrayList<FloatView>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (v instanceof FloatView) {
                list.add((FloatView) v);
            }
        }
        return list;
    }

    /** A screen event; a press grabs the icon 20 px inside its corner. */
    private static MotionEvent ev(int action, float x, float y) {
        // obtain sets both the raw and the local position to (x, y). offsetLocation then moves
        // only the local one to (20, 20), leaving the raw screen point. For example, (30, 100)
        // gives local (20, 20) and raw (30, 100).
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        e.offsetLocation(20 - x, 20 - y);
        return e;
    }

    /** Presses the icon at (x0, y0) on the screen, moves the finger to (x1, y1) and lets go. */
    private void touch(View icon, float x0, float y0, float x1, float y1) {
        icon.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, x0, y0));
        icon.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, x1, y1));
        icon.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, x1, y1));
        // Idling runs the work the release posts, such as the snap to an edge or the tap's
        // activity start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImageView icon() {
        return shown().get(0).findViewById(R.id.img_touch);
    }

    private WindowManager.LayoutParams window() {
        return (WindowManager.LayoutParams) shown().get(0).getLayoutParams();
    }

    @Test
    public void shownOnceHoweverOftenAskedAndRemovedByHide() {
        GameSDK.showToolbar();
        GameSDK.showToolbar();
        assertEquals(1, shown().size());
        GameSDK.hideToolbar();
        assertEquals(0, shown().size());
    }

    @Test
    public void releaseSnapsToNearerEdgeAndNextToolbarStartsThere() {
        int width = app.getResources().getDisplayMetrics().widthPixels;
        GameSDK.showToolbar();
        ImageView icon = icon();
        icon.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 30, 100));
        // Pressing at raw (30, 100) and moving to (width - 70, 300) makes the window follow at the
        // raw point minus the 20 px grab, giving x = width - 90 and y = 280.
        icon.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, width - 70, 300));
        assertEquals(width - 90, window().x);
        assertEquals(280, window().y);
        icon.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, width - 70, 300));
        shadowOf(Looper.getMainLooper()).idle();
        // Released right of centre, the window snaps to x = width. No activity starts, because the
        // finger moved far enough to count as a drag.
        assertEquals(width, window().x);
        assertNull(shadowOf(app).getNextStartedActivity());

        GameSDK.hideToolbar();
        GameSDK.showToolbar();
        // The next toolbar starts at x = width with y = 300, which is the finger's raw y at
        // release rather than the 280 the window had, and it shows the right-side icon.
        assertEquals(width, window().x);
        assertEquals(300, window().y);
        assertEquals(R.drawable.zongle_toolbar_right_icon, shadowOf(icon().getDrawable()).getCreatedFromResId());

        // Dragging from the right edge to (60, 250) and releasing left of centre snaps to x = 0.
        // The next toolbar starts there with y = 250 and the left-side icon.
        touch(icon(), width - 20, 300, 60, 250);
        GameSDK.hideToolbar();
        GameSDK.showToolbar();
        assertEquals(0, window().x);
        assertEquals(250, window().y);
        assertEquals(R.drawable.zongle_toolbar_left_icon, shadowOf(icon().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapOpensLoginWhenLoggedOutAndUserCentreWhenLoggedIn() {
        GameSDK.showToolbar();
        // A move of 8 px still counts as a tap. With no saved uid and session it opens
        // LoginActivity; once both are saved it opens UserCenter.
        touch(icon(), 30, 100, 38, 108);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Constants.utils.set("uid", "7");
        Constants.utils.set("session", "s7");
        touch(icon(), 30, 100, 38, 108);
        assertEquals(UserCenter.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toolbarViewHidesItsIconOnTapButNotOnDrag() {
        // A bare ToolbarView is added with Toolbar's window parameters. A 50 px drag from (150,
        // 100) leaves its icon visible, while a tap at (5, 100) hides it.
        ToolbarView view = new ToolbarView(activity);
        activity.getWindowManager().addView(view, Toolbar.windowParams);
        ImageView icon = view.findViewById(R.id.img_touch);
        touch(icon, 150, 100, 200, 150);
        assertEquals(View.VISIBLE, icon.getVisibility());
        touch(icon, 5, 100, 5, 100);
        assertEquals(View.GONE, icon.getVisibility());
        activity.getWindowManager().removeView(view);
    }
}
