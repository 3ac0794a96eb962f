/*
 * Tests AfterPayActivity opened directly with an "order" extra, after order(2) has placed a
 * web-pay order. The first test takes a waiting order to paid through the refresh area layout_1.
 * The second opens an order already marked failed. Both check the message text and that layout_2
 * finishes the screen.
 */
package com.mimetor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mimetor.PayTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AfterPayActivityTest extends PayTestCase {

    /**
     * Builds the screen with the order id under "order", then settles so that its first status
     * query has answered before anything is read.
     */
    private AfterPayActivity open(String orderid) {
        AfterPayActivity after = Robolectric.buildActivity(AfterPayActivity.class,
                new Intent(app, AfterPayActivity.class).putExtra("order", orderid)).setup().get();
        settle();
        return after;
    }

    private String message(AfterPayActivity after) {
        return ((TextView) after.findViewById(id("txt_pay_message"))).getText().toString();
    }

    @Test
    public void aWaitingOrdersRefreshAsksAgain() {
        order(2);
        String orderid = server.lastOrderId();
        AfterPayActivity after = open(orderid);
        assertEquals(text("pl_pay_wait_tip"), message(after));
        assertEquals("订单编号: " + orderid, ((TextView) after.findViewById(id("txt_pay_order"))).getText().toString());
        View refresh = after.findViewById(id("layout_1"));
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // The order is marked paid only after the first look. The refresh click must therefore
        // query again to see the change, after which layout_1 hides.
        server.markPaid(orderid);
        refresh.performClick();
        settle();
        assertEquals(text("pl_pay_succ_tip"), message(after));
        assertEquals(View.GONE, refresh.getVisibility());
        after.findViewById(id("layout_2")).performClick();
        assertTrue(after.isFinishing());
    }

    @Test
    public void aFailedOrderShowsTheFailTip() {
        order(2);
        // The order is marked failed before the screen opens, so its first query already gives the
        // fail tip, and layout_1 stays gone.
        server.markFailed(server.lastOrderId());
        AfterPayActivity after = open(server.lastOrderId());
        assertEquals(text("pl_pay_fail_tip"), message(after));
        assertEquals(View.GONE, after.findViewById(id("layout_1")).getVisibility());
        after.findViewById(id("layout_2")).performClick();
        assertTrue(after.isFinishing());
    }
}
