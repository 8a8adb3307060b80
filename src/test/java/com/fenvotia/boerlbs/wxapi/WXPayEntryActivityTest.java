/*
 * Runs the whole WeChat payment flow against the fake server. The buy screen's order reply stores
 * the order number, and in this environment the WeChat API's sendReq starts WXPayEntryActivity
 * from the buy screen. That screen first shows a status, then queries wx_getPaystatus.php with the
 * order number and the saved user, and picks its message from the reply's first field.
 * Util.pay_code is static, so setUp clears it to keep one test's order out of the next.
 */
package com.fenvotia.boerlbs.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvotia.boerlbs.BuyActivity;
import com.fenvotia.boerlbs.R;
import com.fenvotia.boerlbs.TestWeb;
import com.fenvotia.boerlbs.Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private TestWeb web;
    private BuyActivity buy;

    @Before
    public void setUp() throws Exception {
        web = new TestWeb(RuntimeEnvironment.getApplication());
        Util.pay_code = "";
        buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        web.close();
    }

    /** WeChat's answer to the buy screen's pay request opens the result screen, which shows its status. */
    private WXPayEntryActivity open(Intent fromWeChat) {
        // Building the screen starts its status query, and the idle runs what it posted to the
        // main looper before the first check.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return entry;
    }

    private WXPayEntryActivity pay(String statusAnswer) {
        web.answers.put("/pay_wx/wx_newOrder.php", "1#BL100#wx200");
        web.answers.put("/pay_wx/wx_getPaystatus.php", statusAnswer);
        buy.findViewById(R.id.buy_btn_pay).performClick();
        // Waiting on pay_code shows that the handler has run, because it is set only when the
        // order reply parses.
        TestWeb.until(() -> Util.pay_code.equals("BL100"));
        assertTrue(web.requests.get(0).startsWith("http://www.vendor.example/pay_wx/wx_newOrder.php?u=demo&p=123456&"));
        Intent started = shadowOf(buy).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), started.getComponent().getClassName());
        WXPayEntryActivity entry = open(started);
        // The screen shows the status from WeChat's answer before its own query returns.
        assertEquals("状态:-2", text(entry));
        TestWeb.until(() -> !text(entry).startsWith("状态"));
        assertTrue(web.requests.get(1).startsWith("http://www.vendor.example/pay_wx/wx_getPaystatus.php?o=BL100&u=demo&"));
        return entry;
    }

    private static String text(WXPayEntryActivity entry) {
        return ((TextView) entry.findViewById(R.id.buy_tv_remsg)).getText().toString();
    }

    @Test
    public void cancelledPaymentShowsTheUnpaidAnswerAndOkClosesBothScreens() {
        // A reply starting with "1" shows its first two fields after the error label and its third
        // field on a separate line.
        WXPayEntryActivity entry = pay("1#0#未支付");
        assertEquals("错误:1#0\n\n未支付", text(entry));
        ViewGroup layout = (ViewGroup) entry.findViewById(R.id.buy_tv_remsg).getParent();
        // The second child of the message's layout is the OK button, and it finishes both this
        // screen and the buy screen.
        layout.getChildAt(1).performClick();
        assertTrue(entry.isFinishing());
        assertTrue(buy.isFinishing());
    }

    @Test
    public void paidOrderShowsSuccess() {
        assertEquals("恭喜您，开通成功!\n\n请重新登录查看注册状态。", text(pay("2#9#ok")));
    }

    @Test
    public void failedOrderSendsNothingAndNoOrderCannotBeChecked() {
        web.answers.put("/pay_wx/wx_newOrder.php", "0#密码错误");
        buy.findViewById(R.id.buy_btn_pay).performClick();
        TestWeb.until(() -> "生成订单失败，请重试.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed order never calls sendReq, so no screen was started.
        assertNull(shadowOf(buy).getNextStartedActivity());

        // A pay request sent without any order still opens the result screen. With pay_code empty,
        // the screen reports that the status query failed and never contacts the server.
        WXAPIFactory.createWXAPI(buy, "YOUR_WX_APP_ID").sendReq(new PayReq());
        WXPayEntryActivity entry = open(shadowOf(buy).getNextStartedActivity());
        assertEquals("查询状态失败!\n\n请重新登录查看注册状态或联系客服。", text(entry));
        // The failed order request is the only one made.
        assertEquals(1, web.requests.size());
    }
}
