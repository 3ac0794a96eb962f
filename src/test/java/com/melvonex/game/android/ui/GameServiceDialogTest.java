/*
 * Tests GameServiceDialog's three linked wheels for game, sub-channel and area, built from a
 * two-game list. show opens the dialog, takes the three wheels from its content frame and records
 * every change as "name old>new". shows draws a wheel onto a Canvas and reads the text history of
 * the Robolectric shadow, while drag sends a down, a move and an up spanning a given number of
 * rows. Turning a wheel refills the wheels to its right, each starting at its first item.
 */
package com.melvonex.game.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.android.pepe.base.widgets.wheel.views.WheelView;
import com.melvonex.game.android.model.GameItem;
import com.melvonex.game.android.model.SubChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class GameServiceDialogTest {

    private WheelView game;
    private WheelView channel;
    private WheelView area;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<GameItem> games = Arrays.asList(
                new GameItem("Alpha", Arrays.asList(
                        new SubChannel("A1", Arrays.asList("a1-s1", "a1-s2", "a1-s3")),
                        new SubChannel("A2", Arrays.asList("a2-s1")))),
                new GameItem("Beta", Arrays.asList(
                        new SubChannel("B1", Arrays.asList("b1-s1", "b1-s2")))));
        GameServiceDialog dialog = new GameServiceDialog(activity, games);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup wheels = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, wheels.getChildCount());
        game = (WheelView) wheels.getChildAt(0);
        channel = (WheelView) wheels.getChildAt(1);
        area = (WheelView) wheels.getChildAt(2);
        for (WheelView w : Arrays.asList(game, channel, area)) {
            w.addChangingListener((wheel, oldValue, newValue) -> events.add(
                    (wheel == game ? "game " : wheel == channel ? "channel " : "area ") + oldValue + ">" + newValue));
        }
    }

    /** What the wheel draws: its current item (the middle row), then every item shown. */
    private static String shows(WheelView w) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888));
        w.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        String current = null;
        float best = Float.MAX_VALUE;
        // A TreeSet drops text drawn more than once and sorts what remains, so the list is in
        // alphabetical order, not wheel order.
        TreeSet<String> items = new TreeSet<String>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent e = drawn.getDrawnTextEvent(i);
            items.add(e.text);
            // The comparison is strict, so when two texts are equally far from the middle the
            // first one drawn is kept.
            if (Math.abs(e.y - w.getHeight() / 2f) < best) {
                best = Math.abs(e.y - w.getHeight() / 2f);
                current = e.text;
            }
        }
        return current + " of " + items;
    }

    /** Drags the wheel by a number of rows: positive moves the finger up, to later items. */
    private static void drag(WheelView w, float rows) {
        // One row is taken as twice 16 sp in pixels. At density 1 that is 32 px, so a drag of 1.2
        // rows moves the finger 38.4 px.
        float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                w.getResources().getDisplayMetrics());
        w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 500 - rows * row, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 500 - rows * row, 0));
    }

    @Test
    public void turningGameThenChannelRefillsTheWheelsToTheRight() {
        assertEquals("Alpha of [Alpha, Beta]", shows(game));
        assertEquals("A1 of [A1, A2]", shows(channel));
        assertEquals("a1-s1 of [a1-s1, a1-s2, a1-s3]", shows(area));

        // Turning the game wheel to Beta refills the channel wheel with B1 alone and the area
        // wheel with b1-s1 and b1-s2, each at its first item.
        drag(game, 1.2f);
        assertEquals("Beta of [Alpha, Beta]", shows(game));
        assertEquals("B1 of [B1]", shows(channel));
        assertEquals("b1-s1 of [b1-s1, b1-s2]", shows(area));

        drag(game, -1.2f);
        // Going back to Alpha and then turning the channel wheel to A2 leaves the area wheel
        // holding only a2-s1.
        drag(channel, 1.2f);
        assertEquals("A2 of [A1, A2]", shows(channel));
        assertEquals("a2-s1 of [a2-s1]", shows(area));
    }

    @Test
    public void dragTellsOldAndNewItemAndOnlyTheAreaWheelWraps() {
        // Dragging the area wheel back one row from its first item wraps to its last item, index
        // 2, and the listener hears 0>2.
        drag(area, -1.2f);
        assertEquals(Arrays.asList("area 0>2"), events);
        assertEquals("a1-s3 of [a1-s1, a1-s2, a1-s3]", shows(area));

        events.clear();
        drag(game, -1.2f);
        // Only area 2>0 and channel 0>1 are reported. The game wheel does not wrap back past its
        // first item, and the channel wheel stops at index 1, its last item, however far it is
        // dragged.
        drag(channel, 5.2f);
        assertEquals(Arrays.asList("area 2>0", "channel 0>1"), events);
        assertEquals("Alpha of [Alpha, Beta]", shows(game));
        assertEquals("A2 of [A1, A2]", shows(channel));
    }
}
