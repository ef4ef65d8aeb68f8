/*
 * Starts purchases through ZenPaymentChannelManager with WeChat Pay and Alipay, and hands WeChat's
 * pay response to WXPayEntryActivity the way WeChat does. It also calls ChannelManager's answer
 * methods directly for product lists, consumes and unverified receipts. Every outcome is read from
 * the scripts handed to the engine. awaitCall takes them one at a time in log order, using the
 * field seen as a cursor, and splits out their string arguments. The checks must therefore follow
 * the order in which scripts are logged, and any extra script would be read by the next awaitCall.
 */
package com.ralrilia.cooking.madness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.brilano.paymentsmall.ZenPaymentChannelManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrilia.cooking.madness.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.ChannelResult;
import com.tortanix.channel.framework.PayType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Payment: purchases started through ZenPaymentChannelManager reach WeChat Pay or Alipay through
 * ZenPaymentChannelCn and ChannelManager, and their outcomes, like the protocol's other answers,
 * come back to the game's scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Index of the next unread script in LaunchedGame.scripts(); it only grows, and each test
     * instance starts it at 0.
     */
    private int seen;

    @After
    public void stopBackend() {
        LaunchedGame.stop();
    }

    @Test
    public void purchasesAndAnswersComeBackToTheGame() throws Exception {
        // Before Main registers WeChat Pay, WeChat's entry screen has nothing to hand on to: it closes.
        ActivityController<WXPayEntryActivity> early = Robolectric.buildActivity(WXPayEntryActivity.class).create();
        assertTrue(early.get().isFinishing());
        // Passes only if a new intent delivered to the closed screen throws nothing.
        early.newIntent(new Intent());

        Main main = LaunchedGame.launch(null).get();

        // WeChat is not installed on this device.
        ZenPaymentChannelManager.purchase("Weixin", "{\"signData\":\"{\\\"orderid\\\":\\\"o-1\\\",\\\"appid\\\":\\\"wx0000000000000000\\\"}\"}");
        List<String> answer = awaitCall("onZenPaymentPurchaseFinished");
        assertEquals("1004", answer.get(0));
        assertPurchase("Weixin", "o-1", answer.get(1));
        // The third argument starts with a comma: an empty error code joined to the message, as
        // the Alipay check below builds errorCode + "," + msg.
        assertEquals(",wx not installed", answer.get(2));

        // WeChat hands its pay response to <package>.wxapi.WXPayEntryActivity: a message as its SDK
        // sends one, marked with WeChat's token.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // extData carries the order id, which comes back as extraData's orderId.
        resp.extData = "o-1";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = main.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(args.bundle);
        // send starts an activity from main; the next line builds WXPayEntryActivity from that
        // recorded intent, since the start is only recorded.
        MMessageActV2.send(main, args);
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(main).getNextStartedActivity()).create();
        answer = awaitCall("onZenPaymentPurchaseFinished");
        assertEquals("0", answer.get(0));
        assertPurchase("Weixin", "o-1", answer.get(1));

        // The real Alipay SDK answers with a failure status here (no Alipay, no network).
        ZenPaymentChannelManager.purchase("Alipay", "{\"signData\":\"app_id=2021000000000000&biz_content=x&sign=y\",\"orderId\":\"o-2\"}");
        answer = awaitCall("onZenPaymentPurchaseFinished");
        assertEquals("1", answer.get(0));
        JsonObject extra = assertPurchase("Alipay", "o-2", answer.get(1));
        assertEquals(extra.get("errorCode").getAsString() + "," + extra.get("msg").getAsString(), answer.get(2));

        // Product lists, consumes and unverified receipts, as a protocol answers them.
        ChannelManager.getInstance().onReceiveProducts(ChannelResult.PAY_GET_PRODUCTS_SUCCESS,
                "[{\"product_id\":\"gems_100\",\"title\":\"100 Gems\",\"price\":\"6.00\",\"errorCode\":\"\",\"priceNum\":\"6\"}]", "Weixin");
        answer = awaitCall("onZenPaymentReceiveProducts");
        assertEquals("0", answer.get(0));
        // Product fields are renamed on the way: product_id becomes productId and priceNum becomes
        // description, introductoryPrice is added empty, and errorCode is dropped.
        assertEquals(JsonParser.parseString("[{\"productId\":\"gems_100\",\"title\":\"100 Gems\",\"price\":\"6.00\","
                + "\"introductoryPrice\":\"\",\"description\":\"6\"}]"), JsonParser.parseString(answer.get(1)));
        assertEquals("Weixin", answer.get(2));
        ChannelManager.getInstance().onConsume(ChannelResult.PAY_CONSUME_SUCCESS, "o-1");
        answer = awaitCall("onZenPaymentConsumed");
        // PAY_CONSUME_SUCCESS reaches the game as "8", followed by the order id.
        assertEquals("8", answer.get(0));
        assertEquals("o-1", answer.get(1));
        ChannelManager.getInstance().onUnverifiedReceiptProducts(PayType.AliPay, ChannelResult.PAY_UNVERIFIED_RECEIPT_LIST,
                "[{\"transactionId\":\"t-9\",\"productId\":\"gems_100\",\"receipt\":\"r-9\",\"orderId\":\"o-9\"}]");
        answer = awaitCall("onZenPaymentGetUnverifiedReceiptList");
        JsonObject receipt = JsonParser.parseString(answer.get(0)).getAsJsonArray().get(0).getAsJsonObject();
        // transactionId is passed on as purchaseId, and PayType.AliPay as "Alipay".
        assertEquals("t-9", receipt.get("purchaseId").getAsString());
        assertEquals("gems_100", receipt.get("productId").getAsString());
        assertEquals("r-9", receipt.get("receipt").getAsString());
        assertEquals("Alipay", receipt.get("payType").getAsString());
    }

    /** Checks the purchase JSON the game gets; returns its extraData, the channel's raw answer. */
    private static JsonObject assertPurchase(String payType, String orderId, String purchaseJson) {
        // extraData is itself a JSON string, so it is parsed a second time.
        JsonObject purchase = JsonParser.parseString(purchaseJson).getAsJsonObject();
        assertEquals(payType, purchase.get("payType").getAsString());
        JsonObject extra = JsonParser.parseString(purchase.get("extraData").getAsString()).getAsJsonObject();
        assertEquals(orderId, extra.get("orderId").getAsString());
        return extra;
    }

    /** The string arguments, unescaped, of the next script that calls the function. */
    private List<String> awaitCall(String function) {
        // The prefix every call script must start with, e.g. "if (onZenPaymentConsumed)
        // onZenPaymentConsumed(".
        String call = "if (" + function + ") " + function + "(";
        LaunchedGame.await(function, () -> LaunchedGame.scripts().size() > seen);
        String script = LaunchedGame.scripts().get(seen++);
        // Math.min keeps a script shorter than the prefix from throwing, so it fails the assertion
        // instead.
        assertEquals(call, script.substring(0, Math.min(call.length(), script.length())));
        // Takes the text between the prefix and "); else" and matches each double-quoted string,
        // letting backslash escapes stay inside; ("0", "o-1") gives 0 and o-1, and unquoted
        // arguments are skipped.
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(script.substring(call.length(), script.indexOf("); else")));
        List<String> args = new ArrayList<>();
        while (m.find()) {
            // Undoes the escaping of quotes and backslashes that the script applies.
            args.add(m.group(1).replace("\\\"", "\"").replace("\\\\", "\\"));
        }
        return args;
    }
}
