package com.brirator.core.common.util;

import android.app.Activity;
import android.content.Context;

import com.brirator.core.common.constant.LifecycleEventType;
import com.brirator.core.common.event.LifecycleEvent;
import com.brirator.core.common.event.SdkEventManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the application context and the live activities (fed by the application's lifecycle
 * callbacks). Lifecycle steps of the game activity are posted as LifecycleEvents.
 */
public class ContextUtil {
    private static Context applicationContext;
    /** Live activities in the order they were created. */
    private static final List<Activity> activities = new ArrayList<Activity>();
    /** Live activities that have been resumed, the last resumed at the end. */
    private static final List<Activity> resumedActivities = new ArrayList<Activity>();
    private static Class<? extends Activity> gameActivityClazz;

    public static void init(Context context) {
        applicationContext = context;
        activities.clear();
        resumedActivities.clear();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setGameActivityClazz(Class<? extends Activity> clazz) {
        gameActivityClazz = clazz;
    }

    /**
     * The newest live activity of the game activity class, or null.
     */
    public static Activity getGameActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (isGameActivity(activities.get(i))) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * The last resumed live activity, or the last added one if none has been resumed.
     */
    public static Activity getCurrentActivity() {
        if (!resumedActivities.isEmpty()) {
            return resumedActivities.get(resumedActivities.size() - 1);
        }
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * The first add of an activity means created, a later add(false) started and add(true)
     * resumed.
     */
    public static void addActivity(Activity activity, boolean resumed) {
        LifecycleEventType type;
        if (!activities.contains(activity)) {
            activities.add(activity);
            type = LifecycleEventType.onGameActivityCreate;
        } else if (resumed) {
            resumedActivities.remove(activity);
            resumedActivities.add(activity);
            type = LifecycleEventType.onGameActivityResume;
        } else {
            type = LifecycleEventType.onGameActivityStart;
        }
        postGameEvent(activity, type);
    }

    public static void destroyActivity(Activity activity) {
        activities.remove(activity);
        resumedActivities.remove(activity);
        postGameEvent(activity, LifecycleEventType.onGameActivityDestroy);
    }

    /**
     * Finishes every activity and ends the process.
     */
    public static void exitGame() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static boolean isGameActivity(Activity activity) {
        return gameActivityClazz != null && activity.getClass() == gameActivityClazz;
    }

    private static void postGameEvent(Activity activity, LifecycleEventType type) {
        if (isGameActivity(activity)) {
            SdkEventManager.postEvent(new LifecycleEvent.Builder()
                    .lifecycleEventType(type)
                    .activity(activity)
                    .build());
        }
    }
}
