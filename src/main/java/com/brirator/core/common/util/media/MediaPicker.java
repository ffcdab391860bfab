package com.brirator.core.common.util.media;

import com.brirator.core.common.event.LifecycleEvent;
import com.brirator.core.common.util.LyLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bus subscriber named by the EventBus index; picks nothing yet and only logs the lifecycle.
 */
public class MediaPicker {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLifecycleEvent(LifecycleEvent event) {
        LyLog.d("MediaPicker lifecycle: " + event.getLifecycleEventType());
    }
}
