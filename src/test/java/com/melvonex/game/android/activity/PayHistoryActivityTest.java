/*
 * Checks the pay history screen reached from the user centre's pay-history row. Orders are made
 * through the payment flow of the PayTestCase base: the game asks to pay an amount, the first
 * channel on the channel list is chosen, and the server object gives back the last order id. One
 * of two orders is then marked paid there. The list adapter's rows are inspected for order number,
 * amount, channel, status text and colour, game name and time format, newest first, and a direct
 * adapter test pins the status-code mapping.
 */
package com.melvonex.game.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvonex.game.android.adapter.MyCSAdapter;
import com.melvonex.game.android.entity.MyCSItem;
import com.melvonex.game.android.sdk.GameSDK;
import com.mimetor.PayTestCase;
import com.mimetor.ui.activity.PayListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PayHistoryActivityTest extends PayTestCase {

    /**
     * Looks up a colour resource by its name at run time, so expected colours come from the app's
     * own resources instead of fixed values.
     */
    private int colour(String name) {
        return app.getColor(app.getResources().getIdentifier(name, "color", app.getPackageName()));
    }

    private PayHistoryActivity open() {
        GameSDK.openUserCenter();
        next(UserCenter.class).findViewById(id("rl_pay_history")).performClick();
        return next(PayHistoryActivity.class);
    }

    /** The game asks to pay; the first channel's row makes the order on the stand-in. */
    private String order(String amount) {
        pay(amount);
        choose(next(PayListActivity.class), 0);
        // Robolectric's getNextStartedActivity removes the intent from the started list, so the
        // channel screen's intent does not linger ahead of the pay-history screen opened later.
        shadowOf(app).getNextStartedActivity(); // the wallet screen, not needed here
        return server.lastOrderId();
    }

    private String row(View row, String view) {
        return ((TextView) row.findViewById(id(view))).getText().toString();
    }

    @Test
    public void listsTheUsersOrdersNewestFirst() throws Exception {
        login();
        String waiting = order("6");
        String paid = order("30");
        // Only the 30 yuan order is paid, so the two rows differ in status: paid in green for it,
        // waiting in blue for the 6 yuan one.
        server.markPaid(paid);

        ListAdapter list = ((ListView) open().findViewById(id("list_view"))).getAdapter();
        assertEquals(2, list.getCount());
        // Row 0 holds the order made last, which is how the newest-first order is shown.
        View first = list.getView(0, null, null);
        assertEquals("订单号:" + paid, row(first, "txt_num"));
        assertEquals("金额(元):30", row(first, "txt_amount"));
        assertEquals("渠道:支付宝客户端", row(first, "txt_channel"));
        assertEquals("支付成功", row(first, "txt_sus"));
        assertEquals(colour("text_green"), ((TextView) first.findViewById(id("txt_sus"))).getCurrentTextColor());
        assertEquals("示例游戏", row(first, "txt_game"));
        // Time must look like yyyy-MM-dd HH:mm:ss; only the pattern is checked, since the value
        // depends on when the order was made.
        assertTrue(row(first, "txt_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        View second = list.getView(1, null, null);
        assertEquals("订单号:" + waiting, row(second, "txt_num"));
        assertEquals("等到到账", row(second, "txt_sus"));
        assertEquals(colour("text_blue"), ((TextView) second.findViewById(id("txt_sus"))).getCurrentTextColor());
    }

    @Test
    public void noOrdersSaysSo() throws Exception {
        login();
        open();
        // With no orders for the user, the screen gives the text_moredata toast.
        assertEquals(text("text_moredata"), lastToast());
    }

    @Test
    public void status8IsPaidAndOthersFailed() {
        // Single quotes are turned into double ones so the JSON can be written inline; the two
        // items carry status 8 and status 3.
        MyCSItem[] items = new Gson().fromJson("[{'status':'8'},{'status':'3'}]".replace('\'', '"'), MyCSItem[].class);
        MyCSAdapter adapter = new MyCSAdapter(app, Arrays.asList(items));
        TextView paid = (TextView) adapter.getView(0, null, null).findViewById(id("txt_sus"));
        TextView failed = (TextView) adapter.getView(1, null, null).findViewById(id("txt_sus"));
        assertEquals("支付成功", paid.getText().toString());
        assertEquals(colour("text_green"), paid.getCurrentTextColor());
        assertEquals("支付失败", failed.getText().toString());
        // A failed row takes the pl_normal_line colour.
        assertEquals(colour("pl_normal_line"), failed.getCurrentTextColor());
    }
}
