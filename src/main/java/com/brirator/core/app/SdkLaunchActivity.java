/*
 * Launch screen that waits for the required permissions, then either starts the game's main
 * activity or exits. It registers with SdkEventManager in onCreate. Permission results come back
 * through onSdkEvent and OBB progress through onObbEvent; both end in finishLoad. finishLoad
 * stores the outcome in finishLoad and playGame, so onResume can run it again. The existing
 * isFinishing check stops that from starting the game twice.
 */
package com.brirator.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brirator.core.common.constant.EventType;
import com.brirator.core.common.event.SdkCheckPermisionEvent;
import com.brirator.core.common.event.SdkEvent;
import com.brirator.core.common.event.SdkEventManager;
import com.brirator.core.common.event.obb.ObbEvent;
import com.brirator.core.common.util.ContextUtil;
import com.brirator.core.common.util.ResourceUtil;
import com.brirator.core.common.util.RunnableHandler;
import com.brirator.core.common.util.ScreenUtil;
import com.brirator.core.common.util.permission.PermissionChecker;
import com.brirator.core.widget.LoadingView;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * SDK 启动的欢迎界面<br>
 * 检验是否具有运行SDK所需要的权限，通过后启动游戏主界面（action: com.brirator.action.main），
 * 拒绝授予则退出游戏
 */
public class SdkLaunchActivity extends Activity {

    private ImageView bgImageView;

    private boolean hasObb;
    private long obbSize;
    private LoadingView loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        ScreenUtil.getInstance(this).requestFullScreen(this);
        super.onCreate(savedInstanceState);
        // When every required permission is already granted, loading finishes at once. Otherwise
        // the checker starts the permission flow and the answer returns through onSdkEvent.
        boolean hasPermission = PermissionChecker.getInstance().isPassAllForceAgreePermissions(this);

        // Registered before the permission check starts, so the result event can reach onSdkEvent.
        SdkEventManager.register(this);
        if (!hasPermission) {
            PermissionChecker.getInstance().checkPermissionOnInit(this);
        } else {
            checkObb();
        }

        bgImageView = new ImageView(this);
        bgImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        bgImageView.setBackgroundResource(ResourceUtil.findDrawableIdByName("launch_screen"));
        ((ViewGroup)getWindow().getDecorView()).addView(bgImageView,0);

    }


    private void checkObb() {

        // Goes straight to finishLoad(true), so passing the permission check starts the game.
        finishLoad(true);
    }


    /**
     * Set once loading ends and never cleared. playGame stores whether the game should start or
     * exit.
     */
    private boolean finishLoad;
    private boolean playGame;
    protected void onResume() {
        super.onResume();
        if(finishLoad) {
            // Runs the final step again with the saved outcome when the activity comes back to the
            // front, so a start or exit is not lost.
            finishLoad(playGame);
        }

        PermissionChecker.getInstance().onResume(this);



        // While loading is unfinished and an OBB is involved, the download is asked to continue
        // after the activity resumes.
        if(!finishLoad && hasObb) {
            SdkEventManager.postEvent(new ObbEvent
                    .Builder()
                    .context(this)
                    .obbEventType(ObbEvent.ObbEventType.OBB_DOWNLOAD_CONTINUE)
                    .build());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSdkEvent(SdkEvent sdkEvent){
        if (sdkEvent.getEventType() == EventType.CHECK_PERMISSIONS_RES) {

                // The cast assumes every CHECK_PERMISSIONS_RES event is a SdkCheckPermisionEvent;
                // another SdkEvent subclass with that type would throw ClassCastException.
                SdkCheckPermisionEvent permisionEvent = (SdkCheckPermisionEvent)sdkEvent;
                boolean hasPermision = PermissionChecker.getInstance().assertResults(permisionEvent.getPermissionResults());
                if (hasPermision) {
                    checkObb();
                } else {
                    // A refused permission leads to finishLoad(false), which exits the game.
                    finishLoad(false);
                }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObbEvent(ObbEvent obbEvent){
        // Only progress updates are handled; other OBB event types are ignored.
        if (obbEvent.getObbEventType() == ObbEvent.ObbEventType.OBB_PROGRESSUPDATE) {
                Map<String, Object> sdkEventMap = obbEvent.getData();
                String tips = (String) sdkEventMap.get("tips");
                if(!TextUtils.isEmpty(tips)) {
                    setTips(tips);
                }

                // "finished" must be present, and when it is true so must "exitApp": unboxing a
                // missing value throws NullPointerException. finished=true with exitApp=false
                // gives finishLoad(true).
                Boolean isFinish = (Boolean) sdkEventMap.get("finished");
                if(isFinish) {
                    Boolean exitApp = (Boolean) sdkEventMap.get("exitApp");
                    finishLoad(!exitApp);
                }
        }
    }

    private void setTips(String tips) {
        // The loading view is created on the first tip, and addLoading shows its default text
        // until this tip replaces it.
        if(loadingView == null) {
            addLoading();
        }

        loadingView.setContentText(tips);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            ScreenUtil.getInstance(this).hideNavigationBar(getWindow());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the incoming context before it is attached, so this activity's
        // resources use it from the start.
        Context c = ResourceUtil.changeLocale(newBase, null);
        super.attachBaseContext(c);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenUtil.getInstance(this).hideNavigationBar(getWindow());

        ResourceUtil.changeLocale(this, null);
    }

    public void finishLoad(boolean play) {
        // Both flags are set before anything else, so onResume can repeat this outcome even if the
        // steps below are interrupted.
        finishLoad = true;
        playGame = play;
        ObbEvent obbEvent = new ObbEvent.Builder().context(this).obbEventType(ObbEvent.ObbEventType.OBB_CLOSEDIALOG).build();
        SdkEventManager.postEvent(obbEvent);
        // Unregistering here means no further permission or OBB events reach this activity.
        SdkEventManager.unregister(this);
        if (play) {
        try {
            System.gc();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The game is started only when this activity is the root of its task. Otherwise it just
        // finishes, returning to the activity below it.
        if(this.isTaskRoot()){
            boolean isDelay = getIntent().getBooleanExtra("isDelay", false);

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // onResume repeats finishLoad, so a second launch may be waiting: once this
                    // activity is finishing the game has been started.
                    if (isFinishing()) {
                        return;
                    }
                    Intent intent = new Intent();
                    // Setting the package limits the main action to activities inside this app.
                    intent.setPackage(getPackageName());
                    intent.setAction("com.brirator.action.main");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    // The launch intent's extras, including those copied by BaseSdkApplication,
                    // are passed on to the game activity.
                    intent.putExtras(getIntent());
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            };

            // When isDelay is true or the screen is landscape, the game start waits 360 ms;
            // otherwise it runs at once on this thread.
            if (isDelay || ScreenUtil.getInstance(this).isLandscape(this)) {
                RunnableHandler.postDelayed(r, 360);
            } else {
                r.run();
            }

        } else{
            finish();
        }

        } else {
            // A refused permission or an OBB result asking to exit ends up here.
            ContextUtil.exitGame();
        }
    }

    private synchronized void addLoading() {
        if(loadingView == null) {
            loadingView = new LoadingView(this);

            // The top padding is two thirds of the screen height; a 1920 px tall screen gives 1280
            // px, which pushes the content toward the bottom.
            loadingView.setPadding(loadingView.getPaddingLeft(),
                    ScreenUtil.getInstance(this).getScreenHeight() * 2 / 3,
                    loadingView.getPaddingRight(), loadingView.getPaddingBottom());

            ((ViewGroup)getWindow().getDecorView()).addView(loadingView);

            String tips = ResourceUtil.findStringByName(this, "tips_loading");
            loadingView.setContentText(tips);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Tells the OBB side to disconnect before the views are released.
        if(hasObb) {
            SdkEventManager.postEvent(new ObbEvent.Builder().context(this).obbEventType(ObbEvent.ObbEventType.OBB_DISCONNECT).build());
        }

        if (loadingView != null) {
            loadingView.onDestroy();
            loadingView = null;
        }

        if(bgImageView != null) {
            bgImageView.setImageDrawable(null);
            bgImageView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The raw result is handed to the shared PermissionChecker instance.
        PermissionChecker.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);

    }

    private void loadObb(){
    }

    public void onBackPressed(){
        // Back opens the home screen instead of finishing, so this activity and its loading state
        // stay in place.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }
}
