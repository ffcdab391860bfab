/*
 * Gives EventBus a fixed table of subscriber classes and their handler methods, so it need not
 * scan those classes for @Subscribe methods. The static block fills the table once, when the class
 * loads. getSubscriberInfo then only looks a class up in it.
 */
package com.brirator.core;

import com.brirator.core.common.event.LifecycleEvent;
import com.brirator.core.common.event.SdkCheckPermisionEvent;
import com.brirator.core.common.event.SdkEvent;
import com.brirator.core.common.event.obb.ObbEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by subscriber class. putIndex replaces any earlier entry for the same class, so each
     * class has one entry.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag tells EventBus to also check superclasses. EventBus resolves each handler
        // by its method name and event type, so renaming a handler or changing its parameter
        // breaks the lookup.
        putIndex(new SimpleSubscriberInfo(com.brirator.core.common.util.permission.PermissionChecker.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSdkCheckPermisionEvent", SdkCheckPermisionEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.brirator.core.common.util.media.MediaPicker.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLifecycleEvent", LifecycleEvent.class, ThreadMode.MAIN),
        }));

        // SdkLaunchActivity has two handlers here. Both are called on the main thread: one for
        // permission results and one for OBB progress.
        putIndex(new SimpleSubscriberInfo(com.brirator.core.app.SdkLaunchActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSdkEvent", SdkEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onObbEvent", ObbEvent.class, ThreadMode.MAIN),
        }));

        // Priority Integer.MAX_VALUE runs this handler before the MediaPicker LifecycleEvent
        // handler, which uses the default priority. The final false marks it as non-sticky.
        putIndex(new SimpleSubscriberInfo(com.brirator.core.common.event.SdkEventManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLifecycleEvent", LifecycleEvent.class, ThreadMode.MAIN, Integer.MAX_VALUE, false),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class not listed above.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
