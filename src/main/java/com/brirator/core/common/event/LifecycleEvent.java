/*
 * Carries one lifecycle callback as a single object: a LifecycleEventType plus whichever callback
 * arguments apply, filled through the Builder. Fields that don't apply keep their defaults, null
 * for objects, false for hasFocus and 0 for the codes, so readers should pick fields by the type.
 * Getters exist only for the type, activity, request code, result code and intent.
 */
package com.brirator.core.common.event;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.brirator.core.common.constant.LifecycleEventType;

/** An application or activity lifecycle moment, with the values of the callback. */
public class LifecycleEvent {
    private LifecycleEventType lifecycleEventType;
    private Application application;
    private Activity activity;
    private boolean hasFocus;
    private int requestCode;
    /**
     * 0 when unset, which equals Activity.RESULT_CANCELED, so an event with no result code reads
     * as cancelled.
     */
    private int resultCode;
    private Intent data;
    /**
     * Parallel to grantResults: permissions[i] goes with grantResults[i], and both arrays are kept
     * as given, not copied.
     */
    private String[] permissions;
    private int[] grantResults;

    private LifecycleEvent() {
    }

    public LifecycleEventType getLifecycleEventType() {
        return lifecycleEventType;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }

    /**
     * build returns the instance being filled; setting a field twice keeps the last value.
     */
    public static class Builder {
        private final LifecycleEvent target = new LifecycleEvent();

        public Builder() {
        }

        public Builder lifecycleEventType(LifecycleEventType lifecycleEventType) {
            target.lifecycleEventType = lifecycleEventType;
            return this;
        }

        public Builder application(Application application) {
            target.application = application;
            return this;
        }

        public Builder activity(Activity activity) {
            target.activity = activity;
            return this;
        }

        public Builder hasFocus(boolean hasFocus) {
            target.hasFocus = hasFocus;
            return this;
        }

        public Builder requestCode(int requestCode) {
            target.requestCode = requestCode;
            return this;
        }

        public Builder resultCode(int resultCode) {
            target.resultCode = resultCode;
            return this;
        }

        public Builder data(Intent data) {
            target.data = data;
            return this;
        }

        public Builder permissions(String[] permissions) {
            target.permissions = permissions;
            return this;
        }

        public Builder grantResults(int[] grantResults) {
            target.grantResults = grantResults;
            return this;
        }

        public LifecycleEvent build() {
            return target;
        }
    }
}
