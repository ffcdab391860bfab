/*
 * Base application that prepares the shared context holder, the log and debug switches and the
 * event manager, then calls the subclass hooks. attachBaseContext runs before onCreate. It applies
 * the locale, stores the context in ContextUtil and then calls attachBaseSdkContext. Activity
 * lifecycle callbacks record each activity in ContextUtil. Any activity created before
 * SdkLaunchActivity has run is redirected to it.
 */
package com.brirator.core.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.multidex.MultiDex;

import com.brirator.core.common.constant.LifecycleEventType;
import com.brirator.core.common.event.LifecycleEvent;
import com.brirator.core.common.event.SdkEventManager;
import com.brirator.core.common.util.ContextUtil;
import com.brirator.core.common.util.DebugUtils;
import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.PropertiesUtil;
import com.brirator.core.common.util.ResourceUtil;
import com.brirator.core.common.util.ScreenUtil;

/**
 * sdk的全局application，所有应用的application必须从这里继承。
 */
public abstract class BaseSdkApplication extends Application implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onCreate() {
        super.onCreate();

        LyLog.v("BaseSDKApplication：开始执行");
        // attachBaseContext normally sets ContextUtil first, so this only runs if it did not.
        if(ContextUtil.getApplicationContext() == null){
            ContextUtil.init(this);
        }
        registerActivityLifecycleCallbacks(this);
        String filedValue = PropertiesUtil.getString(this,"log.tag.lylog", "false");
        Log.e("LyLog", "LyLog Tag的值为:" + filedValue);
        // needLog is true only if the property equals "true", ignoring case: "TRUE" turns logging
        // on, while "yes", an empty value or the default "false" leave it off.
        boolean needLog = !(TextUtils.isEmpty(filedValue) || !"true".equals(filedValue.toLowerCase()));
        DebugUtils.getInstance().enableLog(needLog);

        filedValue = PropertiesUtil.getString(this,"log.tag.lydebug", "false");
        Log.e("LyLog", "LyDebug Tag的值为:" + filedValue);
        needLog = !(TextUtils.isEmpty(filedValue) || !"true".equals(filedValue.toLowerCase()));
        DebugUtils.getInstance().enableDebug(needLog);
        // The listener is set up before the event is posted, so SdkEventManager's own
        // LifecycleEvent handler receives onApplicationCreate.
        SdkEventManager.initEventListener();
        SdkEventManager.postEvent(new LifecycleEvent
                .Builder()
                .lifecycleEventType(LifecycleEventType.onApplicationCreate)
                .application(this)
                .build());
        LyLog.v("BaseSDKApplication：开始执行onSdkCreate");
        // The subclass hook runs only after the onApplicationCreate event has been posted.
        onSdkCreate();
        LyLog.v("BaseSDKApplication：执行完毕onSdkCreate");
    }

    public abstract void onSdkCreate();

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            // Android versions from Lollipop on load multiple dex files themselves, so MultiDex is
            // installed only below that level.
            MultiDex.install(this);
        }

        // If changeLocale returns null, the plain base context is stored. attachBaseSdkContext
        // still gets the original base, not the localized one.
        Context c = ResourceUtil.changeLocale(base, null);
        ContextUtil.init(c==null?base:c);
        attachBaseSdkContext(base);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A non-null saved state means the activity is being recreated from an earlier state, so
        // this is logged as a restart.
        if(savedInstanceState != null) {
            LyLog.e( "MEMORYRESTART->activity:" + activity.getLocalClassName());
        }
        // Created and started activities are added with false; resumed ones with true.
        ContextUtil.addActivity(activity, false);

        if(activity instanceof SdkLaunchActivity) {
            hasRunSdkLaunchActivity = true;
        }

        // The flag is set before this check, so SdkLaunchActivity itself is never redirected. No
        // shown code resets the flag.
        if(!hasRunSdkLaunchActivity) {

            // The original activity is not finished; its intent extras are copied, and isDelay
            // false makes SdkLaunchActivity start the game without delay unless the screen is
            // landscape.
            Intent intent = new Intent(this, SdkLaunchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtras(activity.getIntent());
            intent.putExtra("isDelay", false);
            activity.startActivity(intent);
            // Zero animations make the jump to the launch screen happen without a visible
            // transition.
            activity.overridePendingTransition(0, 0);
        }
    }


    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped when no activity is current or it has no window yet.
        if(ContextUtil.getCurrentActivity() != null && ContextUtil.getCurrentActivity().getWindow() != null) {
            ScreenUtil.getInstance(this).hideNavigationBar(ContextUtil.getCurrentActivity().getWindow());
        }

        // Applies the locale again, since a configuration change can replace the resources'
        // locale.
        ResourceUtil.changeLocale(this, null);
    }

    @Override
    public void onActivityStarted(Activity activity) {

        ContextUtil.addActivity(activity, false);
    }

    @Override
    public void onActivityResumed(Activity activity) {

        ContextUtil.addActivity(activity, true);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ContextUtil.destroyActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * 是否已经启动过{@link SdkLaunchActivity}；未启动时，新创建的Activity会先跳转到{@link SdkLaunchActivity}
     * */
    public boolean hasRunSdkLaunchActivity;

    /**
     * 在attachBaseContext中调用
     * @param base Application base context
     */
    public abstract void attachBaseSdkContext(Context base);

    /**
     * Maps trim levels to log descriptions. A level not in the map logs "null" as its description.
     */
    static ArrayMap<Integer, String> MEMORYSTATUS;

    static {
        MEMORYSTATUS = new ArrayMap<>();

        MEMORYSTATUS.put(ComponentCallbacks2.TRIM_MEMORY_MODERATE, "TRIM_MEMORY_MODERATE: 内存不足，并且该进程在后台进程列表的中部");
        MEMORYSTATUS.put(ComponentCallbacks2.TRIM_MEMORY_COMPLETE, "TRIM_MEMORY_COMPLETE: 内存不足，并且该进程在后台进程列表最后一个，马上就要被清理");
        MEMORYSTATUS.put(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN, "TRIM_MEMORY_UI_HIDDEN: 内存不足，并且该进程的UI已经不可见了");
        MEMORYSTATUS.put(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND, "TRIM_MEMORY_BACKGROUND: 内存不足，并且该进程是后台进程");
        MEMORYSTATUS.put(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE, "TRIM_MEMORY_RUNNING_MODERATE: 内存不足(后台进程超过5个)，并且该进程优先级比较高，需要清理内存");
        MEMORYSTATUS.put(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW, "TRIM_MEMORY_RUNNING_LOW: 内存不足(后台进程不足5个)，并且该进程优先级比较高，需要清理内存");
        MEMORYSTATUS.put(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL, "TRIM_MEMORY_RUNNING_CRITICAL: 内存不足(后台进程不足3个)，并且该进程优先级比较高，需要清理内存");


    }
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only logs the level; no memory is released here.
        LyLog.e("onTrimMemory->"+level+" des->"+MEMORYSTATUS.get(level));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LyLog.e("--------onLowMemory--------");
    }
}
