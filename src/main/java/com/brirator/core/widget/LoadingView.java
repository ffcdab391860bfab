/*
 * Builds a vertical layout in code: a spinner with white, centred text under it. The text is
 * changed through setContentText, and onDestroy detaches the view from its parent.
 */
package com.brirator.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text below it, centred horizontally.
 */
public class LoadingView extends LinearLayout {
    /**
     * The text line under the spinner. It starts empty until setContentText is called.
     */
    private final TextView contentView;

    public LoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        addView(new ProgressBar(context));
        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        contentView.setGravity(Gravity.CENTER);
        addView(contentView);
    }

    public void setContentText(String text) {
        contentView.setText(text);
    }

    /**
     * Removes the view from its parent.
     */
    public void onDestroy() {
        // Does nothing when the view has no parent.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
