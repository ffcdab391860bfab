/*
 * Stands in for the device and the user around the app in Robolectric tests. Tests launch an
 * activity, then drive time with run or waitFor; each step advances the main looper, gives
 * background threads real time, turns started intents into activities on a private back stack or
 * records them as leaving the app, tears down finishing activities, answers new permission
 * requests and reports page loads in WebViews as finished. describe renders the screen as text and
 * clears the started, dialog, toast and external records it has reported.
 */
package com.brirator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.android.billingclient.api.BillingClient;
import com.brirator.core.common.util.PropertiesUtil;
import com.brirator.core.ui.LoginManager;
import com.brirator.googlepay.util.IabTool;
import com.brirator.sdk.LySDKManager;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android host on Robolectric: launches an activity as the launcher would, follows the
 * activities the app starts and finishes, answers permission requests as the user, finishes page
 * loads as the WebView engine would, and reads what the screen shows.
 */
public class AndroidHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /** What the user answers to a permission request. */
    public boolean grantPermissions = true;
    /** Intents for other apps (store, mail, settings, home). */
    public final List<Intent> external = new ArrayList<>();
    /**
     * The app's own activities in launch order; the last is the one on screen.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Requests already answered, so an activity's last request is not answered again on every
     * step.
     */
    private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();
    /**
     * Keys of WebView identity plus URL already reported, so each view gets one onPageFinished per
     * new URL.
     */
    private final Set<String> loadedPages = new HashSet<>();
    private final List<String> started = new ArrayList<>();
    /**
     * Counts of toasts and dialogs already described; describe shows only the ones after these
     * indexes.
     */
    private int toastsShown;
    private int dialogsShown;

    /**
     * A new process: the SDK's singletons and the bus's hand-off to the main looper (whose queue
     * Robolectric empties between tests) start afresh, and the store holds no purchase.
     */
    public AndroidHost() {
        // With handlerActive left true from an earlier test, new posts would only be queued and
        // never delivered, since the looper message that drains them was dropped; a fresh
        // PendingPostQueue also discards stale posts.
        Object poster = ReflectionHelpers.getField(EventBus.getDefault(), "mainThreadPoster");
        ReflectionHelpers.setField(poster, "handlerActive", false);
        ReflectionHelpers.setField(poster, "queue", ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(
                getClass().getClassLoader(), "org.greenrobot.eventbus.PendingPostQueue")));
        // Clears SDK state a previous test may have set, so every test starts uninitialised and
        // logged out with empty product lists.
        ReflectionHelpers.setField(LySDKManager.getInstance(), "inited", false);
        ReflectionHelpers.setField(LySDKManager.getInstance(), "roleInfo", null);
        LoginManager.getInstance().logout();
        ReflectionHelpers.setField(IabTool.getInstance(), "skuDetailsMap", new ArrayMap<>());
        ReflectionHelpers.setField(IabTool.getInstance(), "inappSkus", new ArrayList<String>());
        ReflectionHelpers.setField(IabTool.getInstance(), "subsSkus", new ArrayList<String>());
        // BillingClient's static BOUGHT list outlives each test, so it is emptied here, and the
        // next purchase is set unapproved.
        ReflectionHelpers.<List<?>>getStaticField(BillingClient.class, "BOUGHT").clear();
        BillingClient.setNextPurchaseApproved(false);
    }

    /** The port of the server address in the app's settings. */
    public static int serverPort() {
        // Uri.getPort gives -1 when the setting has no explicit port.
        return Uri.parse(PropertiesUtil.getString(RuntimeEnvironment.getApplication(), "sdk.server.url", "")).getPort();
    }

    /** Puts Google Play on the device. */
    public void installGooglePlay() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    public Activity launch(Class<? extends Activity> launcher) {
        // Goes through start like any app-started activity, so it becomes the stack's root; 100 ms
        // of looper time lets its first posts run before the top is returned.
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, launcher));
        run(100);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper, delayed tasks included, for about ms of app time. */
    public void run(long ms) {
        // Steps are 50 ms, so ms rounds up to a multiple of 50: run(100) takes 2 steps, run(120)
        // takes 3, run(0) none.
        for (long t = 0; t < ms; t += 50) {
            step();
        }
    }

    /** Runs until the condition holds; background server answers arrive meanwhile. */
    public void waitFor(BooleanSupplier condition) {
        // A 10 s wall-clock deadline, since background server calls take real time that the fake
        // clock cannot speed up.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; screen:\n" + describe());
            }
            step();
        }
    }

    private void step() {
        // Advances the fake clock by 50 ms and runs every main-looper task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            // The real sleep gives background threads a chance to finish and post back before the
            // next step.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY);
            // Permission dialog intents are dropped here; the request is answered further down
            // from the activity's own record.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                continue; // the host's own permission dialog, answered below
            } else if (resolved != null && app.getPackageName().equals(resolved.activityInfo.packageName)) {
                // Intents resolving to an activity of this app become the next screen, with the
                // resolved class set explicitly so start can load it.
                start(new Intent(next).setClassName(app, resolved.activityInfo.name));
            } else {
                // Unresolved intents and activities of other packages are only recorded for
                // describe.
                external.add(next);
            }
        }
        // Walking from the top down lets entries be removed without skipping any; only removing
        // the top activity brings the one below back to the foreground.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                c.pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
        Activity top = top();
        if (top == null) {
            return;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        // Set.add is false for a request already answered, so each request gets one answer.
        if (request != null && answered.add(request)) {
            // A fresh int array is all zeros, which is PERMISSION_GRANTED, so only denial needs
            // filling.
            int[] results = new int[request.requestedPermissions.length];
            if (grantPermissions) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            } else {
                java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // Runs on every step, so a page loaded at any time is reported finished within one step.
        finishPageLoads(top.getWindow().getDecorView());
    }

    private void start(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
        if (!stack.isEmpty()) {
            // The covered activity is paused and stopped before the new one is set up, in the
            // order the platform uses.
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(controller);
        started.add(cls.getSimpleName());
        controller.setup();
    }

    private void finishPageLoads(View view) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            String url = shadowOf(webView).getLastLoadedUrl();
            // javascript: URLs are script calls into the current page, not page loads, so they
            // trigger nothing.
            if (url != null && !url.startsWith("javascript:") && loadedPages.add(System.identityHashCode(view) + url)) {
                // Robolectric loads no page, so the app's client hears of the load only through
                // this call.
                shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishPageLoads(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** What the screen shows: the top activity's views, then dialogs and toasts shown since the last call. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        for (String name : started) {
            sb.append("(started ").append(name).append(")\n");
        }
        started.clear();
        Activity top = top();
        if (top != null) {
            sb.append("[").append(top.getClass().getSimpleName()).append("]\n");
            describe(top.getWindow().getDecorView(), sb);
        }
        // ShadowDialog keeps every dialog shown so far; starting at dialogsShown lists only newer
        // ones, and of those only ones still open.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(dialogsShown, dialogs.size())) {
            if (dialog.isShowing()) {
                sb.append("[dialog]\n");
                if (dialog instanceof AlertDialog) {
                    sb.append("  ").append(shadowOf((AlertDialog) dialog).getTitle()).append(": ")
                            .append(shadowOf((AlertDialog) dialog).getMessage()).append("\n");
                }
                describe(dialog.getWindow().getDecorView(), sb);
            }
        }
        dialogsShown = dialogs.size();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (Toast toast : toasts.subList(toastsShown, toasts.size())) {
            sb.append("[toast] ").append((String) ReflectionHelpers.getField(Shadow.extract(toast), "text")).append("\n");
        }
        toastsShown = toasts.size();
        for (Intent intent : external) {
            sb.append("[other app] ").append(intent).append("\n");
        }
        external.clear();
        return sb.toString();
    }

    private void describe(View view, StringBuilder sb) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            sb.append("  WebView ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Only non-empty text views are listed; a Button is also a TextView, so it is told
            // apart here.
            sb.append(view instanceof Button ? "  Button " : "  Text ").append(((TextView) view).getText()).append("\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
