/*
 * Robolectric tests that drive GamePay.pay from the host activity, from login to what the game's
 * listener hears. Each test logs in with the inherited login(), calls pay(), then takes the
 * PayListActivity that follows. It checks what that screen shows, what a row click orders, and
 * what comes back. Results are read from the server helper (lastOrderId, markPaid), from toasts,
 * from started intents and from activity result codes. The last test follows a paid order into the
 * user center's pay history.
 */
package com.mimetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvonex.game.android.activity.PayHistoryActivity;
import com.melvonex.game.android.activity.UserCenter;
import com.melvonex.game.android.sdk.GameSDK;
import com.mimetor.PayTestCase;
import com.mimetor.ui.activity.AfterPayActivity;
import com.mimetor.ui.activity.AlipayActivity;
import com.mimetor.ui.activity.PayListActivity;
import com.mimetor.ui.model.PayList;
import com.mimetor.ui.model.Payment2;
import com.mimetor.ui.model.Sub;
import com.mimetor.ui.model.ThirdPay;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamePayTest extends PayTestCase {

    /**
     * Gathers every sub entry of every pay type in the list that pay handed to PayListActivity and
     * expects three. Each row must show its sub's name and an icon whose pixel at (5,5) equals the
     * pixel of the image fetched straight from that sub's icon url.
     */
    @Test
    public void payListsAccountProductAndEveryChannelWithItsIcon() throws Exception {
        String username = login();
        pay("6");
        PayListActivity list = next(PayListActivity.class);
        // The account line is the pl_account format string filled with 1 and the name that login()
        // returned.
        assertEquals(String.format(text("pl_account"), 1, username), text(list, "pl_user_account"));
        assertEquals("商品：60 钻石", text(list, "pl_user_desc"));
        List<Sub> subs = new ArrayList<Sub>();
        // The pay list travels in the "data" Bundle extra, under the same "data" key inside the
        // bundle.
        PayList payList = (PayList) list.getIntent().getBundleExtra("data").getSerializable("data");
        for (int i = 0; i < payList.getList().size(); i++) {
            subs.addAll(payList.getList().get(i).getSub());
        }
        assertEquals(3, subs.size());
        ListView rows = (ListView) list.findViewById(id("listview"));
        assertEquals(subs.size(), rows.getChildCount());
        for (int i = 0; i < subs.size(); i++) {
            View row = rows.getChildAt(i);
            assertEquals(subs.get(i).getName(), ((TextView) row.findViewById(id("item_title"))).getText().toString());
            InputStream in = new URL(subs.get(i).getIcon()).openStream();
            // Only one pixel is compared, not whole bitmaps. shownPixel polls for that value
            // because the row's image arrives later.
            int served = BitmapFactory.decodeStream(in).getPixel(5, 5);
            in.close();
            assertEquals(served, shownPixel((ImageView) row.findViewById(id("item_icon")), served));
        }
    }

    /**
     * No login() here, so the pay request is refused. The test expects the toast "请先登录" and no
     * started activity, so no pay list opens.
     */
    @Test
    public void aRefusedPaymentListShowsItsErrorinfo() {
        pay("6"); // nobody logged in
        assertEquals("请先登录", lastToast());
        assertNull(nextIntent());
    }

    @Test
    public void choosingARowOrdersAndOpensTheWallet() {
        login();
        pay("6");
        choose(next(PayListActivity.class), 2);
        // Row 2 was clicked. The intent started next carries a Payment2 under "order" and a
        // ThirdPay under "data" in its "data" bundle.
        Bundle data = nextIntent().getBundleExtra("data");
        String orderid = ((Payment2) data.getSerializable("order")).getOrderid();
        // The order id shown to the client must be the one the server recorded last, and the
        // ThirdPay url must end with it.
        assertEquals(server.lastOrderId(), orderid);
        assertTrue(((ThirdPay) data.getSerializable("data")).getUrl().endsWith("orderid=" + orderid));
    }

    /**
     * Covers two ways a row click stops with a toast and no started intent. With amount "0", the
     * order is refused and no order id is recorded. With a pay type the server does not offer,
     * "支付方式不存在" is shown.
     */
    @Test
    public void aFailingStepShowsItsErrorinfoAndStops() {
        login();
        pay("0");
        PayListActivity list = next(PayListActivity.class);
        choose(list, 0);
        assertEquals("金额不正确", lastToast());
        assertNull(server.lastOrderId());
        assertNull(nextIntent());

        // Gson builds the PayList straight from JSON: one pay type "9" with one sub "99" and an
        // empty icon, which matches none of the server's channels.
        PayList unknown = new Gson().fromJson(
                "{\"list\":[{\"id\":\"9\",\"sub\":[{\"id\":\"99\",\"name\":\"未知\",\"icon\":\"\"}]}]}", PayList.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", unknown);
        // The activity is built directly with the bundle under "data", the same shape that pay()
        // produced earlier, so login and pay are skipped.
        PayListActivity other = Robolectric.buildActivity(PayListActivity.class,
                new Intent(app, PayListActivity.class).putExtra("data", bundle)).setup().get();
        choose(other, 0);
        assertEquals("支付方式不存在", lastToast());
        assertNull(nextIntent());
    }

    @Test
    public void anOrderPaidAtTheStandInReachesTheGameAndThePayHistory() throws Exception {
        login();
        pay("6");
        PayListActivity list = next(PayListActivity.class);
        choose(list, 2);
        AlipayActivity h5 = wallet(list, AlipayActivity.class);
        String orderid = server.lastOrderId();
        WebView web = (WebView) h5.findViewById(id("pl_pay_webView"));
        String page = shadowOf(web).getLastLoadedUrl();
        // The order is marked paid before the page's links are fetched, so links(page) reads the
        // paid page and its first link is the one containing "success".
        server.markPaid(orderid);
        String done = links(page).get(0);
        assertTrue(done.contains("success"));
        // Calls the WebViewClient as if the page had navigated to that link. That sets SUCCESS as
        // the result code and starts AfterPayActivity with the success tip.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, done);
        assertEquals(GamePay.SUCCESS, shadowOf(h5).getResultCode());
        AfterPayActivity after = next(AfterPayActivity.class);
        assertEquals(text("pl_pay_succ_tip"), text(after, "txt_pay_message"));
        // Hands the finished wallet's result to the pay list. The listener then records exactly
        // one "success" and the list finishes.
        deliver(list, h5);
        assertEquals("[success]", told.toString());
        assertTrue(list.isFinishing());

        // Opens the user center and clicks the pay history entry. Row 0 is built through the
        // adapter with a null convertView and must show this order's id, amount 6 and the paid
        // status text.
        GameSDK.openUserCenter();
        next(UserCenter.class).findViewById(id("rl_pay_history")).performClick();
        ListView history = (ListView) next(PayHistoryActivity.class).findViewById(id("list_view"));
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("订单号:" + orderid, ((TextView) row.findViewById(id("txt_num"))).getText().toString());
        assertEquals("金额(元):6", ((TextView) row.findViewById(id("txt_amount"))).getText().toString());
        assertEquals("支付成功", ((TextView) row.findViewById(id("txt_sus"))).getText().toString());
    }

    /**
     * Reads the text of the TextView whose id has the given resource name in the given activity.
     */
    private String text(android.app.Activity activity, String view) {
        return ((TextView) activity.findViewById(id(view))).getText().toString();
    }

    /** ImageLoader fetches on its own threads: wait a while for the image to show. */
    private int shownPixel(ImageView view, int expected) throws InterruptedException {
        int shown = 0;
        // Polls up to 2000 times, 5 ms apart (about ten seconds), idling the main looper each time
        // so posted UI work runs. It returns the last pixel seen, so a timeout shows up as a
        // failed assertEquals rather than as an exception from this method.
        for (int i = 0; i < 2000 && shown != expected; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            shown = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
        }
        return shown;
    }
}
