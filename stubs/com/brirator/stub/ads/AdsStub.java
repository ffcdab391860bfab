/*
 * Stand-in for the ad network SDK (rewarded video, interstitial and banner ads, ad user
 * properties), which cannot run here. It knows a few placements of its own and shows each ad as
 * a plain dialog or view whose buttons play the user's part.
 */
package com.brirator.stub.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public final class AdsStub {
    public static final String REWARDED_VIDEO = "RewardedVideo";
    public static final String INTERSTITIAL = "Interstitial";
    public static final String BANNER = "Banner";
    /** Error code of an ad that cannot be opened. */
    public static final int ERROR_NO_FILL = 509;

    /** Placement name -> ad format. */
    private static final Map<String, String> PLACEMENTS = new HashMap<>();
    private static final Map<String, String> userProperties = new HashMap<>();
    private static TextView banner;
    private static String bannerPlacement;

    static {
        PLACEMENTS.put("DefaultRewardedVideo", REWARDED_VIDEO);
        PLACEMENTS.put("DefaultInterstitial", INTERSTITIAL);
        PLACEMENTS.put("DefaultBanner", BANNER);
    }

    /** Ad events, reported on the main thread. */
    public interface Callback {
        void onOpened(String format, String placement);

        void onOpenFailed(String format, String placement, int code, String msg);

        void onClosed(String format, String placement, boolean isFinish);

        void onClicked(String format, String placement);
    }

    private AdsStub() {
    }

    public static void showRewardedVideo(Activity activity, String placement, Callback callback) {
        showFullScreen(activity, REWARDED_VIDEO, placement, callback);
    }

    public static void showInterstitial(Activity activity, String placement, Callback callback) {
        showFullScreen(activity, INTERSTITIAL, placement, callback);
    }

    /**
     * Shows a banner of the given width at the top (pos 0) or bottom (pos 1) of the activity, replacing a shown one.
     */
    public static void createBanner(Activity activity, int width, final String placement, int pos, final Callback callback) {
        if (!canOpen(activity, BANNER, placement, callback)) {
            return;
        }
        destroyBanner(callback);
        banner = new TextView(activity);
        banner.setText("Ad banner: " + placement);
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClicked(BANNER, placement);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | (pos == 0 ? Gravity.TOP : Gravity.BOTTOM));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner, params);
        bannerPlacement = placement;
        callback.onOpened(BANNER, placement);
    }

    /** Removes the shown banner, if any. */
    public static void destroyBanner(Callback callback) {
        if (banner == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) banner.getParent();
        if (parent != null) {
            parent.removeView(banner);
        }
        banner = null;
        callback.onClosed(BANNER, bannerPlacement, false);
    }

    /** Keeps the targeting properties; later ads show them. */
    public static void setUserProperties(Map<String, String> properties) {
        if (properties != null) {
            userProperties.putAll(properties);
        }
    }

    private static boolean canOpen(Activity activity, String format, String placement, Callback callback) {
        if (!format.equals(PLACEMENTS.get(placement))) {
            callback.onOpenFailed(format, placement, ERROR_NO_FILL, "unknown " + format + " placement: " + placement);
            return false;
        }
        if (activity == null || activity.isFinishing()) {
            callback.onOpenFailed(format, placement, ERROR_NO_FILL, "no activity to show the ad on");
            return false;
        }
        return true;
    }

    private static void showFullScreen(Activity activity, final String format, final String placement, final Callback callback) {
        if (!canOpen(activity, format, placement, callback)) {
            return;
        }
        String message = format + " ad at " + placement + (userProperties.isEmpty() ? "" : "\nTargeting: " + userProperties);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Ad")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Watch to the end", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onClosed(format, placement, true);
                    }
                })
                .setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onClosed(format, placement, false);
                    }
                })
                .setNeutralButton("Open ad", null)
                .create();
        dialog.show();
        // Clicking the ad keeps it on screen, so this button does not dismiss the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClicked(format, placement);
            }
        });
        callback.onOpened(format, placement);
    }
}
