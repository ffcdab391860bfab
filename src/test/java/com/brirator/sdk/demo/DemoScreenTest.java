/*
 * Drives the SDK demo screen, MainActivity, on Robolectric through an AndroidHost, with an
 * SdkStubServer listening on AndroidHost.serverPort() from setUp to tearDown. Most tests call
 * start(), which launches the screen and waits for the login toast. They then press buttons by id
 * with click() and check what follows: toasts, dialogs, intents for other apps recorded in
 * host.external, and the reports the server holds for LoginManager's current user id. The server
 * is started before launch because the SDK's init at launch needs it; the test without a server
 * shows init failing otherwise. Clicks and lookups are followed by short host.run calls so that
 * main-looper work posted by a click has run before anything is checked.
 */
package com.brirator.sdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirator.AndroidHost;
import com.brirator.core.ui.LoginManager;
import com.brirator.core.widget.SplashView;
import com.brirator.stub.server.SdkStubServer;
import com.xydxdbj.wxmud.idle.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The demo screen's jobs (its start and buttons) through the SDK entry and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DemoScreenTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own host; its external list
     * collects the intents aimed at other apps, which lastExternal reads.
     */
    private final AndroidHost host = new AndroidHost();
    private SdkStubServer server;

    /** A fresh server; the SDK entry as at process start. */
    @Before
    public void setUp() throws Exception {
        // Started on the same port the app is built to call, so the SDK's first requests at launch
        // find it.
        server = SdkStubServer.start(AndroidHost.serverPort());
        host.installGooglePlay();
    }

    /** Lets late server answers arrive before the next test. */
    @After
    public void tearDown() {
        host.run(3000);
        server.stop();
    }

    /**
     * Returns as soon as MainActivity is on top, before init or login finish, so the splash can
     * still be checked.
     */
    private Activity launch() {
        host.launch(MainActivity.class);
        host.waitFor(() -> host.top() instanceof MainActivity);
        return host.top();
    }

    /**
     * Once the "Login success: " toast shows, LoginManager holds the user id that waitReports and
     * the report checks depend on.
     */
    private Activity start() {
        Activity a = launch();
        waitToast("Login success: ");
        return a;
    }

    /**
     * String.valueOf turns a missing toast (null) into "null", so startsWith never throws and the
     * wait just goes on; for example "null".startsWith("Login success: ") is false until the first
     * toast appears.
     */
    private void waitToast(String prefix) {
        host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(prefix));
    }

    /**
     * The 100 ms run lets the toast, dialog or intent that the click posts to the main looper
     * appear before the caller checks it.
     */
    private void click(int id) {
        host.top().findViewById(id).performClick();
        host.run(100);
    }

    /** Waits until the server holds count reports of the current user containing all parts. */
    private void waitReports(long count, String... parts) {
        // The count must match exactly: if two reports match while count is 1, the condition stays
        // false. The user id goes through String.valueOf, so before login the query uses "null".
        host.waitFor(() -> server.getReports(String.valueOf(LoginManager.getInstance().getUserId())).stream()
                .filter(r -> Arrays.stream(parts).allMatch(r::contains)).count() == count);
    }

    /**
     * Runs the looper first so the intent from the last click is recorded, then takes the newest
     * entry.
     */
    private Intent lastExternal() {
        host.run(100);
        return host.external.get(host.external.size() - 1);
    }

    @Test
    public void startShowsSplashThenInitsLogsInWithHuaweiReportsRoleAndShowsToken() {
        Activity a = launch();
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // Right after launch the splash is the topmost child of the window's decor view; after
        // login it must be gone.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof SplashView);
        waitToast("Login success: ");
        String userId = LoginManager.getInstance().getUserId();
        assertEquals("Login success: " + userId, ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast(" init success"));
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof SplashView);
        assertEquals(a, host.top());
        // The login report sent at start carries the logged-in user id as its roleId.
        waitReports(1, "\"type\":\"loginServer\"", "\"roleId\":\"" + userId + "\"");
        assertTrue(((TextView) a.findViewById(R.id.firebasetoken)).getText().toString().endsWith(":" + a.getPackageName()));
    }

    @Test
    public void withoutServerInitFailsAndRoleButtonsReportFailuresAndPayAsksToLogIn() throws Exception {
        // Stopping the server before launch makes the SDK's init fail, which shows as the " init
        // fail " toast.
        server.stop();
        launch();
        waitToast(" init fail ");
        // Restarted on the same port only after init failed, so the failure reports from the role
        // buttons still have a server to reach.
        server = SdkStubServer.start(AndroidHost.serverPort());
        click(R.id.loginService);
        click(R.id.createRole);
        waitReports(1, "\"type\":\"loginServerFail\"", "\"code\":\"100030\"");
        waitReports(1, "\"type\":\"createRoleFail\"", "\"code\":\"100020\"");
        // With no login after the failed init, pay does not start a purchase and only shows the
        // tips_tologin text.
        click(R.id.pay);
        assertEquals(host.app.getString(R.string.tips_tologin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roleButtonsReportLoginCreateAndUpgradeWithLevelEvent() {
        start();
        click(R.id.loginService);
        click(R.id.createRole);
        click(R.id.roleUpgradle);
        // Two loginServer reports are expected: one sent by the login at start and one from the
        // loginService button.
        waitReports(2, "\"type\":\"loginServer\"");
        waitReports(1, "\"type\":\"createRole\"");
        // Upgrading to level 1 sends both a roleUpgrade report and a separate event named lv1.
        waitReports(1, "\"type\":\"roleUpgrade\"", "\"roleLevel\":1");
        waitReports(1, "\"type\":\"event\"", "\"name\":\"lv1\"");
    }

    @Test
    public void trackButtonSendsEventWithToken() {
        start();
        click(R.id.trackEvent);
        waitReports(1, "\"name\":\"next_day_login\"", "\"token\":\"EVENT_TOKEN_PLACEHOLDER\"");
    }

    @Test
    public void queryOrderButtonListsTheOrderJustMade() {
        start();
        click(R.id.pay);
        // Picks the first product in the list dialog. The billing client in use ends a flow as
        // cancelled unless setNextPurchaseApproved(true) was called, so the toast is "Payment
        // failed", yet the order still exists to be queried.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        waitToast("Payment failed");
        click(R.id.queryOrder);
        // The query's result is only seen in the log under tag "LyLog", as a JSON list holding the
        // product code just bought.
        host.waitFor(() -> ShadowLog.getLogsForTag("LyLog").stream().anyMatch(l -> l.msg.startsWith("onQueryOrderSuccess:[")
                && l.msg.contains("\"productCode\":\"com.xydxdbj.test99\"")));
    }

    @Test
    public void crashButtonThrows() {
        start();
        Throwable e = assertThrows(IllegalStateException.class, () -> click(R.id.crash));
        // The NullPointerException raised by the crash button arrives two causes deep inside the
        // IllegalStateException that the click throws.
        assertTrue(e.getCause().getCause() instanceof NullPointerException);
    }

    @Test
    public void remoteConfigButtonToastsDefaultForUnknownKey() {
        Activity a = start();
        ((EditText) a.findViewById(R.id.remoteConfig)).setText("no_such_key");
        ((EditText) a.findViewById(R.id.remoteConfigDef)).setText("fallback");
        click(R.id.getRemoteConfig);
        // An unknown key makes the screen toast the default typed into remoteConfigDef.
        assertEquals("fallback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateFeedbackAndAutoStartButtonsOpenOtherApps() {
        Activity a = start();
        click(R.id.rateus);
        // The rate button opens the store page whose address ends with details?id= and this app's
        // package name.
        assertTrue(lastExternal().getDataString().endsWith("details?id=" + a.getPackageName()));
        click(R.id.feedback);
        Intent mail = lastExternal();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:feedback@mail.example"));
        assertEquals("游戏bug反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        click(R.id.openAutoStart);
        Intent settings = lastExternal();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
    }

    @Test
    public void webViewButtonShowsPageAndToastsOnClose() {
        start();
        click(R.id.webView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content holds one frame whose child 0 is the WebView and child 1 the close
        // control clicked below.
        ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup frame = (ViewGroup) root.getChildAt(0);
        assertEquals("https://login.example:8848/overseasLogin/seaLogin.html", shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl());
        frame.getChildAt(1).performClick();
        host.run(100);
        assertFalse(dialog.isShowing());
        assertEquals("WebView被关闭！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareButtonPostsImageToFacebook() throws Exception {
        start();
        // An empty file at that name in external storage is enough for the share to find an image
        // to post.
        new File(Environment.getExternalStorageDirectory(), "fbShareImage.png").createNewFile();
        click(R.id.share_fb);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertEquals("FB分享成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backShowsExitDialogAndLeaveExits() {
        Activity a = start();
        a.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back shows the "Exit" dialog; its positive button both finishes the activity and kills
        // the process.
        assertEquals("Exit", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void buttonTextSizesAndNotchPadding() {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // The 80 px top cutout is set before start so the screen reads it on layout and pads
        // layout_top by exactly 80.
        display.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null));
        Activity a = start();
        assertEquals(80, a.findViewById(R.id.layout_top).getPaddingTop());
        // Design sizes 28 and 36 px on a 720 px short side, scaled to the test screen's 320 px.
        assertEquals(12.44, ((Button) a.findViewById(R.id.pay)).getTextSize(), 0.01);
        assertEquals(16, ((TextView) a.findViewById(R.id.firebasetoken)).getTextSize(), 0.01);
    }
}
