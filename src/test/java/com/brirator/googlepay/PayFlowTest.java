/*
 * Runs payment flows end to end under Robolectric: each test starts the SdkStubServer on the
 * host's port, opens the demo screen or the H5 game, logs in, then buys through the demo's pay
 * list dialog or the page's JavaScript bridge. Results are read from the latest toast or from the
 * javascript: URL the WebView last loaded. BillingClient.setNextPurchaseApproved decides whether
 * the next purchase goes through, and the "orderDatas" preference shows whether a purchase still
 * waits for server confirmation. One test puts a local HTTP relay on the host's port, in front of
 * a server on a free port, so the link can drop after an order is created. Subscription status
 * events reach subsStatus once the test registers itself on the bus.
 */
package com.brirator.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;


import com.android.billingclient.api.BillingClient;
import com.brirator.AndroidHost;
import com.brirator.core.app.SdkLaunchActivity;
import com.brirator.core.common.entity.RoleInfo;
import com.brirator.core.common.entity.VerifiedSubsOrder;
import com.brirator.core.common.event.ObjectUpdateEvent;
import com.brirator.core.common.event.SdkEventManager;
import com.brirator.core.common.util.SharedPreferencesUtils;
import com.brirator.googlepay.util.IabTool;
import com.brirator.sdk.LySDKManager;
import com.brirator.sdk.demo.MainActivity;
import com.brirator.stub.server.SdkStubServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torravio.h5framework.bridge.WebViewApiObj;
import com.xydxdbj.wxmud.idle.R;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Google Play payments from the demo and the H5 bridge, with the stand-in store and server. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    private final AndroidHost host = new AndroidHost();
    private SdkStubServer server;
    private HttpServer relay;
    /**
     * Written on the relay's handler thread and read there and by the test thread; while true the
     * relay answers every request with 503.
     */
    private volatile boolean offline;
    /**
     * Filled only after the subscription test registers this object on the bus.
     */
    private final List<VerifiedSubsOrder> subsStatus = new ArrayList<>();
    /**
     * Set by h5Login and read inside the waitFor lambdas.
     */
    private WebView web;

    @Before
    public void setUp() throws Exception {
        server = SdkStubServer.start(AndroidHost.serverPort());
    }

    @After
    public void tearDown() {
        // Lets queued looper work and requests still in flight finish before the server and relay
        // go away.
        host.run(2000);
        server.stop();
        // Only the unconfirmed-order test creates a relay.
        if (relay != null) {
            relay.stop(0);
        }
        // Called even in tests that never registered; only the subscription test does.
        SdkEventManager.unregister(this);
    }

    /**
     * The type argument is erased, so EventBus routes any ObjectUpdateEvent here while this object
     * is registered.
     */
    @Subscribe
    public void onObjectUpdateEvent(ObjectUpdateEvent<List<VerifiedSubsOrder>> event) {
        subsStatus.addAll(event.getData());
    }

    /** SKU list loaded after init; a purchase the store approves is consumed, checked by the server and reported paid. */
    @Test
    public void demoPayApprovedIsPaid() {
        Activity a = demo(true);
        BillingClient.setNextPurchaseApproved(true);
        assertEquals("Payment successful, order: aa", pay(a, 0));
        // The pending record is cleared once the server has confirmed the purchase.
        assertFalse(SharedPreferencesUtils.getString("orderDatas").contains("GPA."));
    }

    /** Unpaid: onPayFail with the cancel code. */
    @Test
    public void demoPayCancelled() {
        Activity a = demo(true);
        // Item 1 is bought without approving it first, so the store refuses it with the cancel
        // code 1.
        assertTrue(pay(a, 1).startsWith("Payment failed, code:1 "));
    }

    /** Without Google Play the payment fails as unsupported. */
    @Test
    public void demoPayWithoutGooglePlayIsUnsupported() {
        Activity a = demo(false);
        // Without the store app installed the SDK reports code 3.
        assertTrue(pay(a, 0).startsWith("Payment failed, code:3 "));
    }

    /** A purchase the server could not confirm stays recorded and is sent again on a role change until confirmed. */
    @Test
    public void unconfirmedOrderIsKeptAndSentAgain() throws Exception {
        server.stop();
        int backend;
        // Port 0 picks a free port, which is released when the socket closes so the server can
        // bind it next.
        try (ServerSocket s = new ServerSocket(0)) {
            backend = s.getLocalPort();
        }
        server = SdkStubServer.start(backend);
        // The relay takes the host's original port, so all app traffic passes through it to the
        // moved server.
        relay = relay(backend);
        Activity a = demo(true);
        BillingClient.setNextPurchaseApproved(true);
        // The relay drops after /order/create, so the server check gets 503 and the SDK reports
        // -1.
        assertTrue(pay(a, 0).startsWith("Payment failed, code:-1 "));
        assertTrue(SharedPreferencesUtils.getString("orderDatas").contains("GPA."));
        // Clearing the flag restores the link; the role update below triggers the resend.
        offline = false;
        LySDKManager.getInstance().updateRoleInfo(new RoleInfo.Builder().serverId("1").serverName("testserver")
                .platformUId("100001").roleId("role2").roleName("role2").roleLevel(2).build());
        host.waitFor(() -> !SharedPreferencesUtils.getString("orderDatas").contains("GPA."));
    }

    /** H5 sdkPayment before the game reports a role: the server refuses the order, the page gets the failure. */
    @Test
    public void h5PayBeforeRoleIsRefused() {
        WebViewApiObj api = h5Login();
        api.sdkPayment("go1", "com.xydxdbj.test99", "0.99", "ext1");
        // String.valueOf keeps the check safe while no URL has been loaded yet.
        host.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:sdkPaymentResult"));
        assertEquals("javascript:sdkPaymentResult('{\"resultStatus\":false,\"gameExtra\":\"ext1\",\"code\":400,"
                + "\"des\":\"no role for the order\"}')", shadowOf(web).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** H5 sdkPayment buys a subscription; at the next start the server reports its status. */
    @Test
    public void h5SubscriptionPaidAndStatusAtNextStart() {
        WebViewApiObj api = h5Login();
        // Reports a role, which the order needs; the subs SKU type shows the SKU details have
        // loaded.
        api.sdkLoginServerSuc("1", "s1", "100001", "r1", "r1", 1, 0, 0L, 0L);
        host.waitFor(() -> "subs".equals(IabTool.getInstance().getSkuType("gp.vip30")));
        BillingClient.setNextPurchaseApproved(true);
        api.sdkPayment("go1", "com.xydxdbj.vip30", "4.99", "ext1");
        host.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:sdkPaymentResult"));
        assertEquals("javascript:sdkPaymentResult('{\"resultStatus\":true,\"gameExtra\":\"ext1\"}')", shadowOf(web).getLastLoadedUrl());

        // Registered only now, so only status events from the second start are gathered.
        SdkEventManager.register(this);
        host.launch(MainActivity.class);
        host.waitFor(() -> !subsStatus.isEmpty());
        // The newest event is taken, since earlier starts may have posted status too.
        VerifiedSubsOrder order = subsStatus.get(subsStatus.size() - 1);
        assertEquals("gp.vip30", order.getGoodsId());
        assertTrue(order.isEffect());
    }

    /** Opens the H5 game and logs in with HUAWEI through the page's sdkLogin. */
    private WebViewApiObj h5Login() {
        host.installGooglePlay();
        host.launch(SdkLaunchActivity.class);
        host.waitFor(() -> webView() != null);
        web = webView();
        WebViewApiObj api = (WebViewApiObj) shadowOf(web).getJavascriptInterface("lyWebApi");
        api.sdkLogin(1);
        host.waitFor(() -> host.top().findViewById(R.id.checkbox_agreement) != null);
        host.top().findViewById(R.id.checkbox_agreement).performClick();
        // Searches the whole window, as the login page is a fragment inside whichever activity is
        // on top.
        host.top().getWindow().getDecorView().findViewWithTag("HUAWEI").performClick();
        host.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:sdkLoginResult"));
        return api;
    }

    private WebView webView() {
        // Null while no activity is on top, so waitFor keeps polling.
        return host.top() == null ? null : find(host.top().getWindow().getDecorView());
    }

    /**
     * Depth-first in child order; returns the first WebView found, or null.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** Launches the demo and waits for its login and the SKU details. */
    private Activity demo(boolean googlePlay) {
        if (googlePlay) {
            host.installGooglePlay();
        }
        Activity a = host.launch(MainActivity.class);
        // Waits for both the login toast and the SKU details, as pay needs the SKU list.
        host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Login success")
                && "subs".equals(IabTool.getInstance().getSkuType("gp.vip30")));
        return a;
    }

    /** Picks product item in the demo's pay list and returns the pay result toast. */
    private String pay(Activity a, int item) {
        a.findViewById(R.id.pay).performClick();
        // Clicks the list entry at that index in the pay dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Payment"));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The network between app and server: it drops right after an order is created, until offline is cleared. */
    private HttpServer relay(final int backend) throws IOException {
        // Binds the host's server port so the app reaches the relay instead of the server.
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", AndroidHost.serverPort()), 0);
        relay.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                if (offline) {
                    // Length -1 sends no body.
                    ex.sendResponseHeaders(503, -1);
                    ex.close();
                    return;
                }
                // Forwards the same path and query to the backend server.
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend + ex.getRequestURI()).openConnection();
                // With output enabled, HttpURLConnection sends the request as POST, whatever
                // method the app used.
                c.setDoOutput(true);
                c.getOutputStream().write(ex.getRequestBody().readAllBytes());
                // A non-2xx backend reply throws IOException here, so only successful answers are
                // relayed, always as 200.
                byte[] reply = c.getInputStream().readAllBytes();
                ex.sendResponseHeaders(200, reply.length);
                ex.getResponseBody().write(reply);
                ex.close();
                // Set after the reply is sent: /order/create is still answered, then offline turns
                // true and the next request, such as the purchase check, gets 503 until the test
                // clears it.
                offline = "/order/create".equals(ex.getRequestURI().getPath());
            }
        });
        relay.start();
        return relay;
    }
}
