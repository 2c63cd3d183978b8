/*
 * Tests payment through the in-app cashier browser. pay creates a signed order on PlatformServer
 * and opens BrowserActivity on the cashier page. The links on that page start WeChat, UnionPay or
 * Alipay payments, and closing the window queries the order and reports the result to the game. A
 * second test checks that an incomplete role or a zero amount creates no order.
 */
package com.valtavo.msdk;

import android.content.Intent;
import android.net.Uri;

import com.alipay.sdk.app.PayTask;
import com.unionpay.UPPayAssistEx;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.ui.BrowserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PayTest extends BrowserTestBase {

    @Test
    public void cashierPaysThroughItsLinksAndClosingQueriesTheOrder() throws Exception {
        loggedIn();
        // pay returns the intent it started, which is reopened later with open.
        Intent cashier = pay(600, "g-1");
        assertEquals(BrowserActivity.class.getName(), cashier.getComponent().getClassName());
        Map<String, Object> order = PlatformServer.orders().get(0); // the server accepted the signed order
        String tradeNo = (String) order.get("out_trade_no");
        assertEquals(600, order.get("amount"));
        assertEquals("g-1", order.get("callback"));
        Map<?, ?> sent = (Map<?, ?>) order.get("params");
        assertEquals("r1", sent.get("role_id"));
        assertEquals("Hero", sent.get("role_name"));
        assertEquals("Server 1", sent.get("server_name"));

        open(cashier);
        Uri url = Uri.parse(loaded());
        // The query is stripped so that the page address can be compared apart from its
        // parameters.
        assertEquals(PlatformServer.API + "h5pay/cashier", url.buildUpon().clearQuery().build().toString());
        assertEquals(tradeNo, url.getQueryParameter("out_trade_no"));
        assertEquals("600", url.getQueryParameter("amount"));
        assertEquals(PlatformServer.tokenFor("player1"), url.getQueryParameter("accesstoken"));

        assertTrue(navigate(link(loaded(), "wxpay")));
        assertEquals(string("xp_ask_wechat_install"), ShadowToast.getTextOfLatestToast());
        String tn = link(loaded(), "unpay").substring("kwsdk://unpay?".length());
        navigate(link(loaded(), "unpay_plugin"));
        click(view(showing(XiPuDialog.class), "xp_btn_dialog_confirm")); // no wallet installed: yes to the install offer
        assertTrue(UPPayAssistEx.EVENTS.contains("installUPPayPlugin"));
        navigate(link(loaded(), "unpay"));
        // Both the plugin link, after the install offer, and the unpay link start a UnionPay
        // payment with this number and mode "00", giving two events.
        assertEquals(2, UPPayAssistEx.EVENTS.stream().filter(e -> e.equals("startPay " + tn + " 00")).count());
        // The UnionPay links leave the cashier open.
        assertFalse(browser.isFinishing());

        navigate(link(loaded(), "alipay")); // the stand-in answers "cancelled"
        // The Alipay reply closes the browser, reports payFailure to the game, and queries the
        // order by its trade number.
        waitUntil("alipay answered", () -> browser.isFinishing());
        assertTrue(PayTask.EVENTS.get(PayTask.EVENTS.size() - 1).contains("out_trade_no=\"" + tradeNo + "\""));
        awaitCall("payFailure");
        assertEquals(tradeNo, PlatformServer.last("h5pay/query_order").get("out_trade_no"));

        PlatformServer.markPaid("g-1");
        PlatformServer.orderExtras.put("report_amount", "six hundred"); // a malformed report field: still paid, and only that
        // The payFailure count is taken now, so the check below proves that the paid order adds no
        // new failure.
        long failures = game.calls.stream().filter(c -> c.startsWith("payFailure")).count();
        open(cashier);
        // Closing the window with the confirm link queries the now-paid order and reports
        // paySuccess despite the malformed report field.
        navigate("kwsdk://close_window_pay_confirm");
        awaitCall("paySuccess");
        assertEquals(failures, game.calls.stream().filter(c -> c.startsWith("payFailure")).count());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void incompleteRoleOrZeroAmountIsRefused() {
        loggedIn();
        RoleModel noName = new RoleModel("s1", "Server 1", "r1", "", "1", "0", "100");
        // The role's name is empty, so the SDK refuses with a toast.
        XiPuSDK.getInstance().pay(game, noName, 600, "g-1");
        assertEquals("pay() RoleEntity parameter is not complete", ShadowToast.getTextOfLatestToast());
        XiPuSDK.getInstance().pay(game, role, 0, "g-2");
        pay(600, "g-3");
        // Of the three pay calls, only the complete role with a non-zero amount created an order.
        assertEquals(1, PlatformServer.count("h5pay/make_order"));
        assertEquals("g-3", PlatformServer.orders().get(0).get("callback"));
    }
}
