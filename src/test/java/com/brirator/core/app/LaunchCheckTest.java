package com.brirator.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Process;

import com.brirator.AndroidHost;
import com.brirator.core.common.constant.LifecycleEventType;
import com.brirator.core.common.event.LifecycleEvent;
import com.brirator.core.common.event.SdkEventManager;
import com.brirator.core.common.util.DebugUtils;
import com.brirator.core.common.util.PropertiesUtil;
import com.brirator.core.common.util.permission.PermissionChecker;
import com.brirator.core.ui.LoginManager;
import com.brirator.googlepay.GooglePayManager;
import com.brirator.sdk.LySDKManager;
import com.brirator.sdk.demo.MainActivity;
import com.brirator.task.SdkTaskManager;
import com.torravio.h5framework.ui.H5GameActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.util.HashMap;

/** The launch check (SdkLaunchActivity) and the application start (BaseSdkApplication). */
@RunWith(RobolectricTestRunner.class)
public class LaunchCheckTest {
    private final AndroidHost host = new AndroidHost();

    /** Permission granted: the game activity opens in place of the launch screen. */
    @Test
    public void grantedOpensGame() {
        Activity top = host.launch(SdkLaunchActivity.class);
        assertTrue(host.describe(), top instanceof H5GameActivity);
        assertTrue(PermissionChecker.getInstance().isPassAllForceAgreePermissions(top));
    }

    /** Permission granted before, landscape: the delayed start opens the game once. */
    @Test
    @Config(qualifiers = "land")
    public void grantedLandscapeOpensGameOnce() {
        shadowOf(host.app).grantPermissions(PropertiesUtil.getString(host.app, "sdk.force.permissions", "").split(","));
        host.launch(SdkLaunchActivity.class);
        host.run(500);
        String screen = host.describe();
        assertEquals(screen, 1, screen.split("started H5GameActivity", -1).length - 1);
    }

    /** Permission refused: every activity finishes, the process ends, the game never opens. */
    @Test
    public void refusedExitsGame() {
        host.grantPermissions = false;
        host.launch(SdkLaunchActivity.class);
        String screen = host.describe();
        assertNull(screen, host.top());
        assertFalse(screen, screen.contains("H5GameActivity"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(PermissionChecker.getInstance().assertResults(new HashMap<String, Boolean>()));
    }

    /** An activity created first goes through SdkLaunchActivity and is back on top after the check. */
    @Test
    public void firstActivityRedirectedAndBack() {
        Activity top = host.launch(MainActivity.class);
        String screen = host.describe();
        assertTrue(screen, top instanceof MainActivity);
        assertTrue(screen, screen.contains("(started SdkLaunchActivity)"));
        assertFalse(screen, screen.contains("H5GameActivity"));
    }

    /** Start: log flags come from the settings file; listeners are on the bus when onApplicationCreate arrives. */
    @Test
    public void startReadsFlagsAndListenersFirst() {
        BaseSdkApplication app = (BaseSdkApplication) host.app;
        DebugUtils.getInstance().enableLog(false);
        SdkEventManager.unregister(PermissionChecker.getInstance());
        Probe probe = new Probe();
        SdkEventManager.register(probe);
        app.onCreate();
        SdkEventManager.unregister(probe);
        assertTrue(DebugUtils.getInstance().isLogEnabled());
        assertEquals(Boolean.TRUE, probe.listenersUp);
    }

    /** Notes whether the SDK listeners are registered when onApplicationCreate is posted. */
    public static class Probe {
        Boolean listenersUp;

        @Subscribe
        public void onLifecycleEvent(LifecycleEvent event) {
            if (event.getLifecycleEventType() == LifecycleEventType.onApplicationCreate) {
                EventBus bus = EventBus.getDefault();
                listenersUp = bus.isRegistered(PermissionChecker.getInstance()) && bus.isRegistered(GooglePayManager.getInstance())
                        && bus.isRegistered(SdkTaskManager.getInstance()) && bus.isRegistered(LySDKManager.getInstance())
                        && bus.isRegistered(LoginManager.getInstance());
            }
        }
    }
}
