/*
 * Drives the H5 game screen as its page would: launching SdkLaunchActivity leads to
 * H5GameActivity, whose WebView R.id.h5game loads a game address given by the server. The test
 * takes the "lyWebApi" JavaScript interface from that WebView and calls its methods on a
 * background thread, as page script does. It reads the answers from the last URL the WebView
 * loaded, which has the form javascript:fn('...'). WebViewClient and WebChromeClient callbacks are
 * called directly to imitate page loads, errors, links and JavaScript dialogs. Each test gets a
 * fresh server and a freshly opened game in setUp; dialogs, intents for other apps and server
 * reports are the other outputs checked.
 */
package com.torravio.h5framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.brirator.AndroidHost;
import com.brirator.core.app.SdkLaunchActivity;
import com.brirator.core.ui.LoginManager;
import com.brirator.sdk.LySDKManager;
import com.brirator.stub.server.SdkStubServer;
import com.torravio.h5framework.bridge.WebViewApiObj;
import com.torravio.h5framework.ui.H5GameActivity;
import com.xydxdbj.wxmud.idle.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/** The H5 game screen and its JavaScript bridge, driven as the game page drives them. */
@RunWith(RobolectricTestRunner.class)
public class H5GameTest {
    private SdkStubServer server;
    private final AndroidHost host = new AndroidHost();
    /**
     * The game address the server hands out; open() waits until the WebView has loaded exactly
     * this text.
     */
    private final String page = "http://127.0.0.1:" + AndroidHost.serverPort() + "/game/index.html";
    /**
     * Set by open(); the first test calls open() again, which replaces game, web and api with the
     * new screen's.
     */
    private Activity game;
    private WebView web;
    private WebViewApiObj api;

    @Before
    public void setUp() throws Exception {
        // The server must be up before open(), because open() waits for the game address that
        // comes from it.
        server = SdkStubServer.start(AndroidHost.serverPort());
        open();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() {
        host.launch(SdkLaunchActivity.class);
        host.waitFor(() -> host.top() instanceof H5GameActivity);
        game = host.top();
        web = game.findViewById(R.id.h5game);
        // "lyWebApi" is the name the page script uses for the bridge; the cast fails if another
        // object is registered under it.
        api = (WebViewApiObj) shadowOf(web).getJavascriptInterface("lyWebApi");
        // The game address arrives from the server; the page's calls start once it is loaded.
        host.waitFor(() -> page.equals(url()));
    }

    /** Calls the bridge from another thread, as the page's JavaScript does. */
    private void page(Runnable call) throws Exception {
        // FutureTask.get blocks until the call has run on the new thread and rethrows any failure,
        // wrapped in an ExecutionException, so a bridge error fails the test. The 50 ms run
        // afterwards lets the work the bridge posted to the main looper take place.
        FutureTask<Void> task = new FutureTask<>(call, null);
        new Thread(task).start();
        task.get();
        host.run(50);
    }

    private String url() {
        // String.valueOf turns "nothing loaded yet" (null) into "null", so callers can use
        // startsWith and contains without a null check.
        return String.valueOf(shadowOf(web).getLastLoadedUrl());
    }

    /** Waits for the page function fn to be called with an argument containing part. */
    private void js(String fn, String part) {
        // Only the last loaded URL is seen, so an answer must be waited for before a later load
        // replaces it. For example, js("sdkInitResult", "{\"resultStatus\":true}") matches
        // javascript:sdkInitResult('{"resultStatus":true...').
        host.waitFor(() -> url().startsWith("javascript:" + fn + "('") && url().contains(part));
    }

    private String reports() {
        // The toString of the whole report list, so one contains check looks across every report
        // of the current user at once.
        return server.getReports(String.valueOf(LoginManager.getInstance().getUserId())).toString();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(int button) {
        dialog().getButton(button).performClick();
        host.run(50);
    }

    private static WebResourceRequest request(String url) {
        // A dynamic proxy whose getUrl gives the parsed address and whose other methods all return
        // Boolean.TRUE. That is enough for the boolean methods such as isForMainFrame, but a
        // method returning another type, such as getMethod, would fail with a ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : Boolean.TRUE);
    }

    @Test
    public void gamePageLoadsItsAddressAndReloadsAfterAnError() throws Exception {
        // After 400 ms on the loaded page the WebView is shown, with file-URL access kept off.
        host.run(400);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        page(api::sdkIsNetworkConnected);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. Because the error comes before onPageFinished,
        // the finish counts as a failure: the WebView is hidden and a javascript: URL is loaded.
        client.onReceivedError(web, -2, "offline", page);
        client.onPageFinished(web, page);
        host.run(500);
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(url().startsWith("javascript:"));
        // About 600 ms later the screen reloads the game address by itself.
        host.run(600);
        assertEquals(page, url());
        // This finish has no error before it, so the WebView becomes visible again with the same
        // settings.
        client.onPageFinished(web, page);
        host.run(400);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        // Both loads are reported: showpage_fail for the first and showpage_success for the
        // second, next to initaddress_success from the start.
        host.waitFor(() -> reports().contains("showpage_fail") && reports().contains("showpage_success"));
        assertTrue(reports().contains("initaddress_success"));
        game.finish();
        host.run(50);
        server.stop();
        // With the server stopped, the reopened screen still loads the same address, so it reuses
        // the one obtained at the earlier start instead of fetching it.
        open();
        assertEquals(page, url());
    }

    @Test
    public void webLinksStayAndOtherSchemesOpenOtherApps() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // http and https links return false, so the WebView loads them itself; any other scheme
        // returns true and is handed to another app as an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://a.example/")));
        assertTrue(client.shouldOverrideUrlLoading(web, request("whatsapp://send?text=hi")));
        host.run(50);
        Intent intent = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("whatsapp://send?text=hi", intent.getDataString());
    }

    @Test
    public void imageFolderRequestsAreServedFromGameResources() throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        String folder = "https://cdn.example/mud_Dbj/Dbj_Android/";
        // Requests under this folder are answered from the game's own resources. The query "?v=11"
        // does not stop version.json from being found, and the data is sent as application/json.
        WebResourceResponse res = client.shouldInterceptRequest(web, request(folder + "version.json?v=11"));
        assertEquals("application/json", res.getMimeType());
        assertEquals("{\"version\":1}\n", new String(res.getData().readAllBytes()));
        // A file not in the resources gives null, leaving the WebView to fetch it from the
        // network.
        assertNull(client.shouldInterceptRequest(web, request(folder + "missing.json")));
    }

    @Test
    public void pageDialogsAnswerThePage() {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<JsResult> answered = new ArrayList<>();
        // The method reference is the JsResult's receiver, so answered gets the result once the
        // dialog confirms or cancels it.
        JsResult alert = new JsResult(answered::add);
        chrome.onJsAlert(web, page, "Saved", alert);
        assertEquals("Saved", shadowOf(dialog()).getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(answered.contains(alert) && alert.getResult());
        JsResult confirm = new JsResult(answered::add);
        chrome.onJsConfirm(web, page, "Quit?", confirm);
        // In these dialogs the neutral button cancels the page's dialog; the same JsResult is
        // shown again below to test the other answer.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(shadowOf(confirm).wasCancelled());
        chrome.onJsConfirm(web, page, "Quit?", confirm);
        // The negative button confirms, so getResult is true after it.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(answered.contains(confirm) && confirm.getResult());
        JsPromptResult prompt = new JsPromptResult(answered::add);
        chrome.onJsPrompt(web, page, "Name?", "Hero", prompt);
        ((EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(1)).setText("Ann");
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Ann", prompt.getStringResult());
    }

    @Test
    public void initAnswersThePage() throws Exception {
        page(api::sdkInit);
        js("sdkInitResult", "{\"resultStatus\":true}");
    }

    @Test
    public void facebookShareAnswersThePage() throws Exception {
        // The dialog takes the share's title; the positive button posts, and the page gets
        // resultStatus true.
        page(() -> api.sdkFbShare("https://a.example/a.png", "", "Win", "I won", "{\"k\":1}"));
        assertEquals("Win", shadowOf(dialog()).getTitle());
        click(AlertDialog.BUTTON_POSITIVE);
        js("sdkFbShareResult", "{\"resultStatus\":true}");
        page(() -> api.sdkFbShare("https://a.example/a.png", "", "Win", "I won", ""));
        // The negative button gives an answer with isCancel true.
        click(AlertDialog.BUTTON_NEGATIVE);
        js("sdkFbShareResult", "\"isCancel\":true");
        // With an empty image URL and a file that does not exist, the page is answered with
        // isCancel false without any button being pressed.
        page(() -> api.sdkFbShare("", "/no/such.png", "Win", "I won", ""));
        js("sdkFbShareResult", "\"isCancel\":false");
    }

    @Test
    public void trackingReachesTheServer() throws Exception {
        page(() -> api.sdkTrackEvent("tutorial_done", "tk1", "{\"step\":3}"));
        page(() -> api.sdkSensorsTrack("open_bag", "{\"slot\":2}"));
        // Numbers in the JSON parameters reach the server as strings: {"step":3} is reported as
        // "step":"3" and {"slot":2} as "slot":"2".
        host.waitFor(() -> reports().contains("\"step\":\"3\"") && reports().contains("\"slot\":\"2\""));
        assertTrue(reports().contains("tk1") && reports().contains("open_bag"));
    }

    @Test
    public void roleReportsReachTheServer() throws Exception {
        page(() -> api.sdkLoginServerSuc("s1", "S1", "u1", "r1", "Hero", 5, 1, 100L, 20L));
        page(() -> api.sdkOnCreateRoleSuc("s1", "S1", "u1", "r2", "Ann", 1, 0, 1L, 0L, 123L));
        page(() -> api.sdkUpgradRole("s1", "S1", "u1", "r1", "Hero", 6, 1, 120L, 20L));
        page(() -> api.sdkLoginServerFail("500", "down"));
        page(() -> api.sdkCreateRoleFail("409", "taken"));
        // The closing quote after loginServer and createRole makes those types match only
        // themselves, since "loginServerFail" and "createRoleFail" begin with the same letters.
        for (String type : new String[]{"loginServer\"", "createRole\"", "roleUpgrade", "loginServerFail", "createRoleFail"}) {
            host.waitFor(() -> reports().contains("\"type\":\"" + type));
        }
        // roleCTime is the 123 given to sdkOnCreateRoleSuc, and roleLevel 6 comes from the upgrade
        // call.
        assertTrue(reports().contains("\"roleCTime\":123") && reports().contains("\"roleLevel\":6"));
    }

    @Test
    public void adsAnswerThePage() throws Exception {
        page(() -> api.sdkSetAdUserProperties("{\"tier\":\"gold\"}"));
        page(() -> api.sdkShowRewardedVideo("DefaultRewardedVideo"));
        js("sdkShowRewardedVideoResult", "\"callbackType\":1");
        // The rewarded video dialog shows the properties set just before, as tier=gold.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("tier=gold"));
        // For the rewarded video the page gets callbackType 1 on showing, 5 after the neutral
        // button and 3 with rewarded true after the positive one.
        click(AlertDialog.BUTTON_NEUTRAL);
        js("sdkShowRewardedVideoResult", "\"callbackType\":5");
        click(AlertDialog.BUTTON_POSITIVE);
        js("sdkShowRewardedVideoResult", "\"callbackType\":3,\"rewarded\":true");
        page(() -> api.sdkShowInterstitial("DefaultInterstitial"));
        js("sdkShowInterstitialResult", "\"callbackType\":1");
        // Closing the interstitial with the negative button gives callbackType 3 with rewarded
        // false.
        click(AlertDialog.BUTTON_NEGATIVE);
        js("sdkShowInterstitialResult", "\"callbackType\":3,\"rewarded\":false");
        page(() -> api.sdkShowInterstitial("nope"));
        // An unknown placement is answered at once with resultStatus false and callbackType 2,
        // without a dialog.
        js("sdkShowInterstitialResult", "{\"resultStatus\":false,\"placementName\":\"nope\",\"callbackType\":2");
        page(() -> api.sdkCreateBanner("DefaultBanner", true));
        js("sdkCreateBannerResult", "\"callbackType\":1");
        page(api::sdkDestoryBanner);
        // Destroying the banner is answered through the create callback, sdkCreateBannerResult,
        // with callbackType 3.
        js("sdkCreateBannerResult", "\"callbackType\":3");
    }

    @Test
    public void webPagesOpenInADialog() throws Exception {
        page(() -> api.sdkOpenWebView("https://a.example/news.html", ""));
        page(api::sdkShowPrivacyPolicy);
        page(api::sdkShowTermsOfService);
        String screen = host.describe();
        for (String url : new String[]{"a.example/news.html", "www.example.com/privacy.html", "www.example.com/terms.html"}) {
            assertTrue(screen, screen.contains("WebView https://" + url));
        }
    }

    @Test
    public void webDialogShowsErrorPageWhenPageFails() throws Exception {
        page(() -> api.sdkOpenWebView("http://127.0.0.1:1/x.html", "file:///android_asset/err.html"));
        ViewGroup frame = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        WebView view = (WebView) frame.getChildAt(0);
        // The error is passed as null, so the dialog's client reacts to the call alone and loads
        // the second argument of sdkOpenWebView as the error page.
        shadowOf(view).getWebViewClient().onReceivedError(view, request("http://127.0.0.1:1/x.html"), null);
        assertEquals("file:///android_asset/err.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void storeAndMailOpenOtherApps() throws Exception {
        // Emptying the list makes index 0 the store intent and index 1 the mail intent of the two
        // calls below.
        host.external.clear();
        page(api::sdkOpenMarket);
        page(() -> api.sdkSendMail("help@a.example", "Bug", "Hi"));
        assertEquals("https://play.google.com/store/apps/details?id=com.xydxdbj.wxmud.idle", host.external.get(0).getDataString());
        Intent mail = host.external.get(1);
        assertEquals("mailto:help@a.example", mail.getDataString());
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void networkStateAnswersThePage() throws Exception {
        page(api::sdkIsNetworkConnected);
        // Under Robolectric's default network both checks answer true.
        js("sdkIsNetworkResult", "true");
        page(api::isMobileConnected);
        js("isMobileResult", "true");
        ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
        // After the active network is switched to a connected Wi-Fi network, isMobileConnected
        // answers false while the device stays online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        page(api::isMobileConnected);
        js("isMobileResult", "false");
    }

    @Test
    public void notchAndCutoutAnswerThePage() throws Exception {
        page(api::sdkGetNotchHeight);
        // With no cutout the notch height is 0.
        js("sdkGetNotchResult", "\"height\":0");
        page(api::sdkSetOnCutoutChange);
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null);
        // Once sdkSetOnCutoutChange is registered, insets carrying an 80 px top cutout make the
        // screen send the four cutout sides to the page.
        game.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
        js("sdkSetOnCutoutChangeResult", "\"left\":0,\"top\":80,\"right\":0,\"bottom\":0");
    }

    @Test
    public void basicInfoAnswersThePage() throws Exception {
        page(api::getBasicInfo);
        // The answer carries appId 10001 and the package name of the running app.
        js("getBasicInfoResult", "\"appId\":10001");
        assertTrue(url().contains("\"packageName\":\"" + game.getPackageName() + "\""));
    }

    @Test
    public void closeWindowDestroysThePage() throws Exception {
        page(api::closeWindow);
        // closeWindow both destroys the WebView and finishes the activity.
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertTrue(game.isFinishing());
        // An SDK answer that arrives after the page is gone is dropped.
        LySDKManager.getInstance().logout();
        // The run lets the logout's answer be delivered to the closed screen; the test only checks
        // that this throws nothing.
        host.run(50);
    }
}
