package com.brirator.core.common.event;

import com.brirator.core.EventBusIndex;
import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.permission.PermissionChecker;
import com.brirator.core.ui.LoginManager;
import com.brirator.googlepay.GooglePayManager;
import com.brirator.sdk.LySDKManager;
import com.brirator.task.SdkTaskManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** The SDK event bus: one EventBus with the subscriber index, plus the start of the SDK listeners. */
public class SdkEventManager {

    // Built once per class loader; it is also installed as EventBus.getDefault().
    private static final EventBus EVENT_BUS;
    private static final SdkEventManager INSTANCE;

    static {
        EVENT_BUS = EventBus.builder().addIndex(new EventBusIndex()).installDefaultEventBus();
        INSTANCE = new SdkEventManager();
    }

    private SdkEventManager() {
    }

    /** Registers this manager and creates the SDK's bus listeners (each registers itself). */
    public static void initEventListener() {
        register(INSTANCE);
        GooglePayManager.getInstance();
        SdkTaskManager.getInstance();
        LySDKManager.getInstance();
        LoginManager.getInstance();
        register(PermissionChecker.getInstance());
    }

    public static synchronized void register(Object subscriber) {
        if (!EVENT_BUS.isRegistered(subscriber)) {
            EVENT_BUS.register(subscriber);
        }
    }

    public static synchronized void unregister(Object subscriber) {
        if (EVENT_BUS.isRegistered(subscriber)) {
            EVENT_BUS.unregister(subscriber);
        }
    }

    public static void postEvent(Object event) {
        EVENT_BUS.post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = Integer.MAX_VALUE)
    public void onLifecycleEvent(LifecycleEvent event) {
        LyLog.d("SdkEventManager: lifecycle " + event.getLifecycleEventType());
    }
}
