package com.brirator.core.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brirator.core.common.util.ResourceUtil;

/**
 * The launch_screen picture laid over the whole activity until finish() is called.
 */
public class SplashView extends ImageView {

    public interface SplashFinishListener {
        void onFinish();
    }

    private final Activity activity;
    private final SplashFinishListener listener;
    private boolean finished;

    public SplashView(Activity activity, SplashFinishListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        setScaleType(ScaleType.CENTER_CROP);
        setImageResource(ResourceUtil.findDrawableIdByName("launch_screen"));
    }

    /**
     * Adds the view on top of the activity's decor view.
     */
    public void show() {
        if (getParent() == null && !finished) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Removes the view and calls onFinish (once).
     */
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onFinish();
        }
    }
}
