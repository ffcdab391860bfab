package com.brirator.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brirator.AndroidHost;
import com.brirator.core.app.SdkLaunchActivity;
import com.brirator.core.common.constant.EventType;
import com.brirator.core.common.event.SdkEventManager;
import com.brirator.core.common.event.pay.PostDataEvent;
import com.brirator.sdk.demo.MainActivity;
import com.brirator.stub.server.SdkStubServer;
import com.brirator.ui.SdkUiActivity;
import com.torravio.h5framework.bridge.WebViewApiObj;
import com.torravio.h5framework.ui.H5GameActivity;
import com.xydxdbj.wxmud.idle.R;

import org.junit.After;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The login pages and flow, driven from the demo screen and the H5 bridge. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private final AndroidHost host = new AndroidHost();
    private final LoginManager login = LoginManager.getInstance();
    private SdkStubServer server;
    /** The bind requests the app sent. */
    private final List<Map<?, ?>> binds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkStubServer.start(AndroidHost.serverPort());
        host.installGooglePlay();
        SdkEventManager.register(this);
    }

    @Subscribe
    public void onPostDataEvent(PostDataEvent<?> event) {
        if (event.getEventType() == EventType.BIND_REQ) {
            binds.add((Map<?, ?>) event.getData());
        }
    }

    @After
    public void tearDown() {
        // Answers in flight are delivered now: the bus's main-looper post must not be dropped at reset.
        host.run(1000);
        server.stop();
        SdkEventManager.unregister(this);
    }

    /** A platform button asks for the agreement first, then logs in and closes the pages. */
    @Test
    public void platformButtonLogsInOnceAgreed() {
        launchDemo();
        openPages();
        tap("FB");
        assertEquals(host.app.getString(R.string.tips_alert_agreement), ShadowToast.getTextOfLatestToast());
        assertEquals("TAG_PAGE_LOGIN_HOME", page());
        tap(R.id.checkbox_agreement);
        tap("FB");
        host.waitFor(() -> host.top() instanceof MainActivity);
        assertEquals("Login success: " + login.getUserId(), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isGuestLoginLast());
    }

    /** Guest confirms unless guest was last; an unbound guest may decline binding or skip it. */
    @Test
    public void guestConfirmsThenGoesOnWithoutBinding() {
        String start = launchDemo();
        openPages();
        tap(R.id.checkbox_agreement);
        tap("GUEST");
        assertEquals("TAG_PAGE_ALERTGUEST", page());
        tap("OTHER");
        assertEquals("TAG_PAGE_LOGIN_HOME", page());
        tap("GUEST");
        tap("GUEST");
        host.waitFor(() -> "TAG_PAGE_ALERTGUESTBIND".equals(page()));
        tap("GUEST");
        host.waitFor(() -> host.top() instanceof MainActivity);
        String guest = login.getUserId();
        assertNotEquals(start, guest);
        assertTrue(login.isGuestLoginLast());

        openPages();
        tap(R.id.checkbox_agreement);
        tap("GUEST");
        host.waitFor(() -> "TAG_PAGE_ALERTGUESTBIND".equals(page()));
        tap("BIND");
        assertEquals("TAG_PAGE_BIND", page());
        tap(R.id.bind_btn_skip);
        host.waitFor(() -> host.top() instanceof MainActivity);
        assertEquals("Login success: " + guest, ShadowToast.getTextOfLatestToast());
    }

    /** The bind page sends the guest account with the platform and logs in as that account. */
    @Test
    public void bindPageBindsTheGuest() {
        launchDemo();
        openPages();
        tap(R.id.checkbox_agreement);
        tap("GUEST");
        tap("GUEST");
        host.waitFor(() -> "TAG_PAGE_ALERTGUESTBIND".equals(page()));
        tap("BIND");
        tap("GP");
        host.waitFor(() -> host.top() instanceof MainActivity);
        String bound = login.getUserId();
        assertEquals("Login success: " + bound, ShadowToast.getTextOfLatestToast());
        assertFalse(login.isGuestLoginLast());
        assertEquals(1, binds.size());
        assertEquals(bound, binds.get(0).get("userId"));
        assertEquals("GP", binds.get(0).get("platform"));
    }

    /** The agreement links open the terms and privacy pages; back there returns to login home. */
    @Test
    public void agreementLinksOpenTheirPages() {
        launchDemo();
        SdkUiActivity ui = openPages();
        TextView agreement = ui.findViewById(R.id.lb_agreement);
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        int[] urls = {R.string.url_termsofservice, R.string.url_privacypolicy};
        for (int i = 0; i < urls.length; i++) {
            links[i].onClick(agreement);
            host.run(100);
            assertEquals("TAG_PAGE_WEBVIEW", page());
            WebView web = current().findViewById(R.id.sdk_webview);
            assertEquals(host.app.getString(urls[i]), shadowOf(web).getLastLoadedUrl());
            if (i == 0) {
                tap(R.id.btn_back);
            } else {
                ui.onBackPressed();
            }
            assertEquals("TAG_PAGE_LOGIN_HOME", page());
        }
    }

    /** Back leaves a page; on login home it cancels the login and closes the pages. */
    @Test
    public void backOnLoginHomeCancels() {
        launchDemo();
        SdkUiActivity ui = openPages();
        tap(R.id.checkbox_agreement);
        tap("GUEST");
        ui.onBackPressed();
        host.run(100);
        assertEquals("TAG_PAGE_LOGIN_HOME", page());
        ui.onBackPressed();
        host.waitFor(() -> host.top() instanceof MainActivity);
        assertEquals(host.app.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
    }

    /** The login pages come back when the activity is made again, as on rotation. */
    @Test
    public void pagesComeBackAfterRecreation() {
        launchDemo();
        openPages().recreate();
        host.run(100);
        assertEquals("TAG_PAGE_LOGIN_HOME", page());
    }

    /** Login home shown again in place of bind is the current page: back there cancels. */
    @Test
    public void reshownLoginHomeIsCurrent() {
        launchDemo();
        SdkUiActivity ui = openPages();
        ui.addFragment("TAG_PAGE_BIND", null, true);
        host.run(100);
        ui.addFragment("TAG_PAGE_LOGIN_HOME", null, true);
        host.run(100);
        assertEquals("TAG_PAGE_LOGIN_HOME", page());
        ui.onBackPressed();
        host.waitFor(() -> host.top() instanceof MainActivity);
    }

    /** A server login that fails reports the failure and keeps the pages for another try. */
    @Test
    public void failedLoginKeepsThePages() throws Exception {
        launchDemo();
        openPages();
        server.stop();
        tap(R.id.checkbox_agreement);
        tap("FB");
        host.waitFor(() -> host.app.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
        host.run(100);
        assertEquals("TAG_PAGE_LOGIN_HOME", page());
        server = SdkStubServer.start(AndroidHost.serverPort());
        tap("FB");
        host.waitFor(() -> host.top() instanceof MainActivity);
    }

    /** The demo's Logout ends the session; with nobody logged in it fails. */
    @Test
    public void logoutEndsTheSession() {
        launchDemo();
        host.top().findViewById(R.id.logout).performClick();
        assertEquals(host.app.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
        assertNull(login.getUserId());
        host.top().findViewById(R.id.logout).performClick();
        assertEquals(host.app.getString(R.string.logout_fail), ShadowToast.getTextOfLatestToast());
    }

    /** The H5 page's sdkLogin / sdkLoginOut answer with sdkLoginResult / sdkLoginOutResult. */
    @Test
    public void h5PageGetsLoginAndLogoutResults() {
        host.launch(SdkLaunchActivity.class);
        host.waitFor(() -> host.top() instanceof H5GameActivity);
        WebView web = host.top().findViewById(R.id.h5game);
        WebViewApiObj bridge = (WebViewApiObj) shadowOf(web).getJavascriptInterface("lyWebApi");
        bridge.sdkLogin(1);
        host.run(100);
        tap(R.id.checkbox_agreement);
        tap("HUAWEI");
        host.waitFor(() -> host.top() instanceof H5GameActivity);
        assertTrue(shadowOf(web).getLastLoadedUrl().matches(
                "javascript:sdkLoginResult\\('.*\"userId\":\"" + login.getUserId() + "\".*'\\)"));
        bridge.sdkLoginOut();
        host.run(100);
        assertEquals("javascript:sdkLoginOutResult('{\"resultStatus\":true}')", shadowOf(web).getLastLoadedUrl());
    }

    /** Launches the demo and waits for init and its own login; returns that user id. */
    private String launchDemo() {
        host.launch(MainActivity.class);
        host.waitFor(() -> ShadowToast.showedToast(" init success") && login.getUserId() != null);
        return login.getUserId();
    }

    private SdkUiActivity openPages() {
        host.top().findViewById(R.id.loginBtn).performClick();
        host.run(100);
        assertEquals("TAG_PAGE_LOGIN_HOME", page());
        return (SdkUiActivity) host.top();
    }

    private View current() {
        return ((SdkUiActivity) host.top()).getCurFragment().getView();
    }

    private String page() {
        return ((SdkUiActivity) host.top()).getCurFragment().getTag();
    }

    /** Clicks the current page's view with that tag (String) or id (Integer). */
    private void tap(Object tagOrId) {
        View root = current();
        (tagOrId instanceof Integer ? root.findViewById((Integer) tagOrId) : root.findViewWithTag(tagOrId)).performClick();
        host.run(100);
    }
}
