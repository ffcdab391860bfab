/*
 * Hosts the SDK's login pages as fragments in one container, opening first the page named by the
 * launching intent's "KEY_ACTIVITY_PAGE" extra. addFragment hides the visible page and then shows
 * or creates the page for a tag, so earlier pages stay alive but hidden; getCurFragment finds the
 * visible one by scanning the newest pages first. Window focus changes, activity results and
 * permission results are wrapped in LifecycleEvents and posted through SdkEventManager. A back
 * press first closes the loading dialog, then goes to the current page, and on the login home page
 * cancels login through LoginManager.
 */
package com.brirator.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brirator.core.common.constant.LifecycleEventType;
import com.brirator.core.common.event.LifecycleEvent;
import com.brirator.core.common.event.SdkEventManager;
import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.ResourceUtil;
import com.brirator.core.common.util.ScreenUtil;
import com.brirator.core.ui.LoginManager;
import com.brirator.core.widget.LoadingDialog;
import com.brirator.seaui.R;
import com.brirator.ui.fragment.AlerGuestBindFragment;
import com.brirator.ui.fragment.AlertGusetLoginFragment;
import com.brirator.ui.fragment.BaseFragment;
import com.brirator.ui.fragment.BindPageFragment;
import com.brirator.ui.fragment.LoginPageFragment;
import com.brirator.ui.fragment.WebViewFragment;

import java.util.List;

/**
 * 此Activity 为sdk的页面容器，继承AppCompatActivity
 * <p>
 * 使用fragment做为各界面类，嵌入在当前Activity
 */
public class SdkUiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate and setContentView so the window is set up before any
        // content is attached.
        ScreenUtil.getInstance(this).requestFullScreen(this);
        super.onCreate(savedInstanceState);
        try {
            // The orientation is changed only when it differs from the launcher's. A failure is
            // logged and the page still opens in its current orientation.
            int curRequestedOrientation = ScreenUtil.getInstance(this).getLauncherOrientation(this);
            if (getRequestedOrientation() != curRequestedOrientation) {
                setRequestedOrientation(curRequestedOrientation);
            }
        } catch (Exception e) {
            LyLog.e("设置屏幕方向失败： " + e.getMessage());
        }

        setContentView(R.layout.sdkui_activity);

        // After a recreation the FragmentManager restores the pages itself, so adding the first
        // page again would show it twice.
        if (savedInstanceState == null) {
            String firstPage = getIntent().getStringExtra("KEY_ACTIVITY_PAGE");
            // backStack is false, so the first page has no slide animation.
            addFragment(firstPage, null, false);
        }
    }

    /**
     * Returns at once if pageTag is already the visible page, so a repeated tap does not stack it
     * twice. A fragment already holding the tag is reused and keeps its old arguments; otherwise a
     * new one is created with bundle as its arguments. backStack only chooses the slide
     * animations. Whether the step goes on the back stack depends on the tag instead: each newly
     * created page except TAG_PAGE_LOGIN_HOME is added to it, and a reused page never is.
     */
    public void addFragment(String pageTag, Bundle bundle, boolean backStack) {
        BaseFragment curFragment = getCurFragment();
        if (curFragment != null && TextUtils.equals(pageTag, curFragment.getTag())) {
            return;
        }

        BaseFragment newFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(pageTag);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (backStack) {
            int enterAnimId = ResourceUtil.findAnimIdByName("fragment_slide_left_in");
            int exitAnimId = ResourceUtil.findAnimIdByName("fragment_slide_left_out");
            int popEnterAnimId = ResourceUtil.findAnimIdByName("fragment_slide_right_in");
            int popExitAnimId = ResourceUtil.findAnimIdByName("fragment_slide_right_out");
            fragmentTransaction.setCustomAnimations(enterAnimId, exitAnimId, popEnterAnimId, popExitAnimId);
        }

        if (curFragment != null) {
            // The old page is hidden rather than removed, so it keeps its view state and
            // getCurFragment skips it.
            fragmentTransaction.hide(curFragment);
        }

        if (newFragment == null) {
            // Maps each tag to its page class. Because the login home page is never put on the
            // back stack, popping the whole stack brings it back into view.
            if (TextUtils.equals(pageTag, "TAG_PAGE_LOGIN_HOME")) {
                newFragment = BaseFragment.newInstance(LoginPageFragment.class);
            } else if (TextUtils.equals(pageTag, "TAG_PAGE_BIND")) {
                newFragment = BaseFragment.newInstance(BindPageFragment.class);
                fragmentTransaction.addToBackStack(null);
            } else if (TextUtils.equals(pageTag, "TAG_PAGE_ALERTGUEST")) {
                newFragment = BaseFragment.newInstance(AlertGusetLoginFragment.class);
                fragmentTransaction.addToBackStack(null);
            }else if (TextUtils.equals(pageTag, "TAG_PAGE_ALERTGUESTBIND")) {
                newFragment = BaseFragment.newInstance(AlerGuestBindFragment.class);
                fragmentTransaction.addToBackStack(null);
            }else if (TextUtils.equals(pageTag, "TAG_PAGE_WEBVIEW")) {
                newFragment = BaseFragment.newInstance(WebViewFragment.class);
                fragmentTransaction.addToBackStack(null);
            }

            // Arguments are set before the fragment is added to the manager, so the page can read
            // them in its lifecycle callbacks.
            newFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.container, newFragment, pageTag);
        }
        fragmentTransaction.show(newFragment);

        // Unlike commit, this does not throw when called after the state has been saved. The
        // change can then be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The hasFocus flag reaches listeners as a game window focus event.
        LifecycleEvent event = new LifecycleEvent.Builder()
                .lifecycleEventType(LifecycleEventType.onGameWindowFocusChanged)
                .activity(this)
                .hasFocus(hasFocus)
                .build();
        SdkEventManager.postEvent(event);
    }

    /**
     * 专门为SDK的一些操作添加的处理onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LifecycleEvent event = new LifecycleEvent.Builder()
                .lifecycleEventType(LifecycleEventType.onSdkActivityResult)
                .activity(this)
                .requestCode(requestCode)
                .resultCode(resultCode)
                .data(data)
                .build();
        SdkEventManager.postEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LifecycleEvent event = new LifecycleEvent.Builder()
                .lifecycleEventType(LifecycleEventType.onRequestPermissionsResult)
                .activity(this)
                .requestCode(requestCode)
                .permissions(permissions)
                .grantResults(grantResults)
                .build();
        SdkEventManager.postEvent(event);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from ResourceUtil.changeLocale, so every resource
        // this activity loads uses that locale.
        super.attachBaseContext(ResourceUtil.changeLocale(newBase, null));
    }

    @Override
    public void onBackPressed() {
        // An open loading dialog takes the back press first, and the page underneath is left as it
        // is.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.hiddenDialog();
            return;
        }

        // With no visible page, or on the login home page, back cancels the whole login instead of
        // going to a page.
        if (getCurFragment() != null && !"TAG_PAGE_LOGIN_HOME".equals(getCurFragment().getTag())) {
            getCurFragment().onBackPressed();
        } else {
            LoginManager.getInstance().userLoginCancel();
        }
    }

    /**
     * Returns the page shown in the container, the last added one that is not hidden, or null
     * before the first page is added.
     */
    public BaseFragment getCurFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            // Only fragments inside the container count. getFragments lists them in the order they
            // were added, so scanning from the end finds the newest page that is not hidden.
            if (fragments.get(i).getId() == R.id.container && !fragments.get(i).isHidden()) {
                return (BaseFragment) fragments.get(i);
            }
        }
        return null;
    }

}
