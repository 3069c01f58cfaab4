/*
 * Robolectric tests for purchases made through the game's platform. Each test logs in, calls
 * doPay, and follows the purchase through IabHelper, the signed form sent to the pay server, the
 * consume, and the callback to the game. A local HTTP server on a free port plays the pay server,
 * and its address reaches the code under test through the system property funcell.pay.callback.
 * Each test sets the server's answer. IabHelper's paid switch and its owned purchases are static,
 * so they outlive a single activity; stopPayServer turns paid off again. Waiting uses
 * ThirdSdkTest's awaitLog, which also runs the main looper.
 */
package com.lanberix.joycell.google.api;

import static com.lanberix.joycell.google.api.ThirdSdkTest.awaitLog;
import static com.lanberix.joycell.google.api.ThirdSdkTest.logs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import com.lanberix.joycell.google.util.IabHelper;
import com.lanberix123.GameActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThirdSdkPayTest {
    /** The game's pay server: it keeps each submitted form and answers with payServerAnswer. */
    private HttpServer payServer;
    /**
     * The server's handler thread appends and the test thread reads, so adds are synchronized on
     * the list itself.
     */
    private final List<Map<String, String>> submitted = new ArrayList<>();
    /**
     * volatile, so an answer the test sets is seen by the server thread on the next request.
     */
    private volatile String payServerAnswer = "success";

    @Before
    public void startPayServer() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
        payServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        payServer.createContext("/pay", exchange -> {
            Map<String, String> form = new HashMap<>();
            // split with a limit of 2 keeps any = inside a value, and decoding reverses the
            // URLEncoder encoding that HttpUtils.post applies.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            synchronized (submitted) {
                submitted.add(form);
            }
            byte[] answer = payServerAnswer.getBytes(StandardCharsets.UTF_8);
            // Always 200, so the HTTP call itself succeeds and only the answer text tells the code
            // whether the server accepted the purchase.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        payServer.start();
        // Set in Before, ahead of any activity the test builds.
        System.setProperty("funcell.pay.callback", "http://127.0.0.1:" + payServer.getAddress().getPort() + "/pay");
    }

    @After
    public void stopPayServer() {
        payServer.stop(0);
        // paid is static. Left on, it would make the next test's purchases succeed.
        IabHelper.setPaid(false);
    }

    private static GameActivity loggedInGame() throws InterruptedException {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        activity.platform.doLogin();
        // Blocks until the login callback has logged, so doPay runs with a user logged in.
        awaitLog("PlatformInterface", "LoginSuccess");
        return activity;
    }

    private static void pay(GameActivity activity, String order, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putFloat("MONEY", 0.99f);
        bundle.putString("ORDER_STRING", order);
        bundle.putString("PAY_ITEM_STRING", itemId);
        bundle.putString("PAY_ITEM_NAME", "60 gems");
        bundle.putInt("PAY_ITEM_NUM", 1);
        activity.platform.doPay(bundle);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 makes the digest positive, and %032x pads leading zeros, giving the same 32
        // lowercase hex digits as Utils.stringTo32LowerCaseMD5.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static String latestDialogMessage() {
        // Idles the main looper first so that a dialog posted there has been shown before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void unpaidPurchaseShowsPaymentFailed() throws Exception {
        GameActivity activity = loggedInGame();
        pay(activity, "order-1", "gem_60");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Payment failed, please check it.", ShadowToast.getTextOfLatestToast());
        // With paid off, IabHelper answers cancelled, so nothing is sent to the pay server.
        assertEquals(List.of(), submitted);
    }

    @Test
    public void paidPurchaseIsSignedSentConsumedAndDelivered() throws Exception {
        IabHelper.setPaid(true);
        GameActivity activity = loggedInGame();
        pay(activity, "order-1", "gem_60");
        pay(activity, "order-2", "gem_300"); // within 5 s of the first: ignored
        assertEquals("doPayCallback order-1", awaitLog("PlatformInterface", "doPayCallback"));
        assertEquals("Payment completed", latestDialogMessage());
        // One launchPurchaseFlow line proves the second order never reached billing.
        assertEquals(1, logs("IabHelper").stream().filter(line -> line.startsWith("launchPurchaseFlow")).count());
        assertEquals(1, submitted.size());
        Map<String, String> form = submitted.get(0);
        assertEquals("order-1", form.get("f_orderid"));
        assertEquals("gem_60", form.get("g_product_id"));
        assertEquals("com.lanberix123", form.get("g_package_name"));
        assertEquals("0", form.get("g_purchase_state"));
        // Rebuilds the signed text: the eight fields in alphabetical key order, as key=value
        // joined by &, then # and the funcell key given to ThirdSdk. Any change in field order or
        // separators in the code under test breaks this match.
        String signed = "f_orderid=" + form.get("f_orderid") + "&g_orderid=" + form.get("g_orderid")
                + "&g_package_name=" + form.get("g_package_name") + "&g_pay_time=" + form.get("g_pay_time")
                + "&g_product_id=" + form.get("g_product_id") + "&g_purchase_state=" + form.get("g_purchase_state")
                + "&g_purchase_token=" + form.get("g_purchase_token") + "&g_signature=" + form.get("g_signature")
                + "#funcell-key";
        assertEquals(md5(signed), form.get("sign"));
        // The consume removes gem_60 from IabHelper's owned purchases, so it can be bought again.
        assertEquals("consumed sku=gem_60 payload=order-1", awaitLog("IabHelper", "consumed"));
    }

    @Test
    public void refusedPurchaseIsResentFromTheDialog() throws Exception {
        IabHelper.setPaid(true);
        // The server still answers HTTP 200, so only the text fail marks the submission as
        // refused.
        payServerAnswer = "fail";
        GameActivity activity = loggedInGame();
        pay(activity, "order-1", "gem_60");
        // The line HttpUtils.post logs for a 2xx answer when called with the tag SubmitPay.
        awaitLog("HttpUtils", "SubmitPay response");
        assertEquals("Payment failed, click OK to resend order!", latestDialogMessage());

        payServerAnswer = "success";
        // OK resends the same purchase. With the answer now success, it completes, which makes two
        // submissions in all.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("doPayCallback order-1", awaitLog("PlatformInterface", "doPayCallback"));
        assertEquals("consumed sku=gem_60 payload=order-1", awaitLog("IabHelper", "consumed"));
        assertEquals(2, submitted.size());
    }

    @Test
    public void buyingAnOwnedProductRestoresTheRefusedPurchase() throws Exception {
        IabHelper.setPaid(true);
        payServerAnswer = "fail";
        // Nothing consumes the refused purchase, so gem_60 stays owned in IabHelper.
        pay(loggedInGame(), "order-1", "gem_60");
        awaitLog("HttpUtils", "SubmitPay response");

        ShadowLog.clear();
        GameActivity restarted = loggedInGame(); // its start restores order-1, and the server still refuses
        // The restore at restart is the second form for order-1.
        awaitLog("HttpUtils", "SubmitPay response");
        payServerAnswer = "success";
        ShadowLog.clear();
        // Buying gem_60 again finds it already owned. The assertions below show that the owned
        // order-1 is resent, not order-2.
        pay(restarted, "order-2", "gem_60");
        assertEquals("doPayCallback order-1", awaitLog("PlatformInterface", "doPayCallback"));
        assertEquals("consumed sku=gem_60 payload=order-1", awaitLog("IabHelper", "consumed"));
        // All three forms are order-1: the first purchase, the restore at restart, and the resend
        // after the already-owned answer.
        assertEquals(List.of("order-1", "order-1", "order-1"), submitted.stream().map(form -> form.get("f_orderid"))
                .collect(Collectors.toList()));
    }
}
