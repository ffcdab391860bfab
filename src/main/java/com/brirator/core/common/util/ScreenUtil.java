package com.brirator.core.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.List;

/**
 * Screen size, orientation, full screen and display cutout helpers for one context.
 */
public class ScreenUtil {
    /** Design size in px of the short screen side. */
    private static final float DESIGN_SIZE = 720f;

    private final Context context;

    private ScreenUtil(Context context) {
        this.context = context;
    }

    public static ScreenUtil getInstance(Context context) {
        return new ScreenUtil(context);
    }

    /**
     * Full-screen window that also lays out into the short-edge cutout. Call before
     * super.onCreate.
     */
    public void requestFullScreen(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    public void hideNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The screenOrientation of the package's launcher activity (the activity's own requested
     * orientation when none resolves).
     */
    public int getLauncherOrientation(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(activity.getPackageName());
        List<ResolveInfo> infos = activity.getPackageManager().queryIntentActivities(intent, 0);
        if (infos == null || infos.isEmpty()) {
            return activity.getRequestedOrientation();
        }
        return infos.get(0).activityInfo.screenOrientation;
    }

    public boolean isLandscape(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    /**
     * Whether the activity window lays out into the cutout area.
     */
    public boolean isUseCutout() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
            return false;
        }
        int mode = ((Activity) context).getWindow().getAttributes().layoutInDisplayCutoutMode;
        return mode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                || mode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }

    public boolean isHasCutout() {
        return getCutout() != null;
    }

    /**
     * Safe inset of the cutout: top in portrait, left in landscape; 0 without a cutout.
     */
    public int getNotchHeight() {
        DisplayCutout cutout = getCutout();
        if (cutout == null) {
            return 0;
        }
        return isLandscape(context) ? cutout.getSafeInsetLeft() : cutout.getSafeInsetTop();
    }

    /**
     * Scales a design px size (720 on the short side) to this screen.
     */
    public int getHorizontalPX(int designPx) {
        return Math.round(designPx * getScale(context));
    }

    public static float countTextSize(Context context, int designSize) {
        return designSize * getScale(context);
    }

    private static float getScale(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_SIZE;
    }

    private DisplayMetrics getMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    private DisplayCutout getCutout() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
            return null;
        }
        Window window = ((Activity) context).getWindow();
        WindowInsets insets = window == null ? null : window.getDecorView().getRootWindowInsets();
        if (insets == null) {
            // Not attached yet (e.g. in onCreate): the display's cutout.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ((Activity) context).getWindowManager().getDefaultDisplay().getCutout() : null;
        }
        return insets.getDisplayCutout();
    }
}
