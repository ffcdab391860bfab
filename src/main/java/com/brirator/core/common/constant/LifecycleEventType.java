package com.brirator.core.common.constant;

/** Lifecycle moments of the application and activities, posted as LifecycleEvent. */
public enum LifecycleEventType {
    onApplicationCreate,
    onGameActivityCreate,
    onGameActivityStart,
    onGameActivityResume,
    onGameActivityDestroy,
    onGameActivityResult,
    onGameWindowFocusChanged,
    onSdkActivityResult,
    onRequestPermissionsResult
}
