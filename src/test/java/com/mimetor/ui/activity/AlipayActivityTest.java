/*
 * Tests AlipayActivity on each of the pay list's three rows, starting from the wallet(...) screen
 * that the list started for a result. Row 0 waits for the client pay to finish and checks that
 * FAILED reaches the game while the list stays open. Row 1 checks the dialog text built from the
 * plugin's answers. Row 2 follows each H5 page link.
 */
package com.mimetor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mimetor.PayTestCase;
import com.mimetor.sdk.GamePay;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlipayActivityTest extends PayTestCase {

    @Test
    public void anUnpaidClientAnswerFailsAndTheListStays() throws Exception {
        PayListActivity list = order(0);
        AlipayActivity alipay = wallet(list, AlipayActivity.class);
        // PayTask.pay runs on the activity's own thread
        for (int i = 0; i < 2000 && !alipay.isFinishing(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(GamePay.FAILED, shadowOf(alipay).getResultCode());
        deliver(list, alipay);
        assertEquals("[fail]", told.toString());
        // A FAILED result leaves PayListActivity open, whereas the success path in GamePayTest
        // finishes it.
        assertFalse(list.isFinishing());
    }

    @Test
    public void theWechatPluginsAnswerShowsInTheResultDialogAndFails() {
        AlipayActivity wechat = wallet(order(1), AlipayActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The plugin's answer arrives without any click, and its cancel code already gives the
        // dialog "交易状态:取消" and a FAILED result.
        assertEquals("交易状态:取消", shadowOf(dialog).getMessage().toString());
        assertEquals(GamePay.FAILED, shadowOf(wechat).getResultCode());
        // a failed answer also names its error
        wechat.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("respCode", "01")
                .putExtra("errorCode", "E12").putExtra("respMsg", "余额不足"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("交易状态:失败\n错误码:E12原因:余额不足", shadowOf(dialog).getMessage().toString());
        assertEquals(GamePay.FAILED, shadowOf(wechat).getResultCode());
        // The dialog's negative button is what finishes the wallet screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(wechat.isFinishing());
    }

    @Test
    public void theH5PagesLinksOpenTheResultScreenWithoutReportingPayment() throws Exception {
        PayListActivity list = order(2);
        String orderid = server.lastOrderId();
        AlipayActivity h5 = wallet(list, AlipayActivity.class);
        String page = shadowOf(web(h5)).getLastLoadedUrl();
        assertTrue(page.startsWith(server.url()) && page.endsWith("orderid=" + orderid));
        List<String> links = links(page); // 我已支付 (wait), 取消支付 (fail)
        // The page links only wait and fail, so a third url on /h5pay/exception is added by hand,
        // giving three in all.
        links.add(page.replace("/h5pay", "/h5pay/exception"));
        assertEquals(3, links.size());
        for (String url : links) {
            // Each url gets a fresh AlipayActivity built from the same recorded start intent, so
            // one screen's result code does not carry into the next.
            AlipayActivity screen = Robolectric.buildActivity(AlipayActivity.class, request.intent).setup().get();
            WebViewClient client = shadowOf(web(screen)).getWebViewClient();
            client.shouldOverrideUrlLoading(web(screen), url);
            // For wait, fail and exception alike, the result is FAILED. AfterPayActivity opens for
            // the same order and shows the wait tip, because nothing was reported as paid.
            assertEquals(url, GamePay.FAILED, shadowOf(screen).getResultCode());
            AfterPayActivity after = next(AfterPayActivity.class);
            assertEquals(orderid, after.getIntent().getStringExtra("order"));
            assertEquals(text("pl_pay_wait_tip"),
                    ((TextView) after.findViewById(id("txt_pay_message"))).getText().toString());
        }
    }

    private WebView web(AlipayActivity activity) {
        return (WebView) activity.findViewById(id("pl_pay_webView"));
    }
}
