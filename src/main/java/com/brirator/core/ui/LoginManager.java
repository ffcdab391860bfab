/*
 * Runs sign-in as a singleton. For guest it uses an id kept for this install; for any other
 * platform it runs the platform sign-in first. It then posts a LOGIN_REQ (or a BIND_REQ for
 * binding) on the event bus and waits for the LOGIN_RES answer in onLoginResultEvent.
 * requestPlatform links each request to its answer. pendingGuest keeps an unbound guest result
 * while the bind page is open. loginSuccess is the single place where userId, token and the saved
 * last platform are set.
 */
package com.brirator.core.ui;

import android.app.Activity;

import com.brirator.core.common.constant.EventType;
import com.brirator.core.common.constant.PlatformDef;
import com.brirator.core.common.entity.BaseResult;
import com.brirator.core.common.event.SdkEventManager;
import com.brirator.core.common.event.pay.PostDataEvent;
import com.brirator.core.common.event.pay.PostDataResultEvent;
import com.brirator.core.common.util.ContextUtil;
import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.SharedPreferencesUtils;
import com.brirator.core.entrance.listener.SdkListener;
import com.brirator.sdk.LySDKManager;
import com.brirator.stub.signin.SignInStub;
import com.brirator.task.entity.response.LoginResult;
import com.brirator.ui.SdkUiActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Signs the user in (platform sign-in, then the SDK server), keeps the session and closes the
 * login pages. Results go to the SdkListener given to LySDKManager.init.
 */
public class LoginManager {
    /** onLoginFail code when the user closes the login pages. */
    public static final int CODE_LOGIN_CANCEL = -2;

    /**
     * Preference key written by loginSuccess with the platform name and read by isGuestLoginLast.
     */
    private static final String KEY_LAST_PLATFORM = "lastLoginPlatform";
    /**
     * Preference key of the id created once by getInstallId.
     */
    private static final String KEY_INSTALL_ID = "installId";

    /**
     * Session values are set only by loginSuccess and cleared by logout; both are null while
     * nobody is logged in.
     */
    private String userId;
    private String token;
    /** Platform of the LOGIN_REQ / BIND_REQ waiting for its LOGIN_RES, null when none. */
    private String requestPlatform;
    /** Guest login that is not bound, waiting for continueGuest() or userBind(). */
    private LoginResult pendingGuest;

    /**
     * The holder class is initialised on the first getInstance call, and Java class initialisation
     * makes exactly one instance.
     */
    private static class LoginManagerHolder {
        private static final LoginManager LOGIN_MANAGER = new LoginManager();
    }

    private LoginManager() {
        // Registering here is what lets onLoginResultEvent receive answers from the event bus.
        SdkEventManager.register(this);
    }

    public static LoginManager getInstance() {
        return LoginManagerHolder.LOGIN_MANAGER;
    }

    /**
     * Guest uses this install's own account; other platforms sign in first.
     */
    public void userLogin(final String platform) {
        // A new login drops any earlier unbound guest result, so an old bind choice cannot
        // complete it.
        pendingGuest = null;
        if (PlatformDef.GUEST.getPlatformName().equals(platform)) {
            // The guest path skips platform sign-in. It sends the install id as the openId with an
            // empty sign-in token.
            postLogin(platform, getInstallId(), "");
            return;
        }
        SignInStub.signIn(ContextUtil.getCurrentActivity(), platform, new SignInStub.SignInCallback() {
            @Override
            public void onSuccess(String openId, String signInToken) {
                postLogin(platform, openId, signInToken);
            }

            @Override
            public void onFail(int code, String msg) {
                // No request was posted, so requestPlatform keeps its previous value.
                loginFail(code, msg);
            }
        });
    }

    /**
     * Binds the pending guest account to the given platform; the answer logs in as that account.
     */
    public void userBind(final String platform) {
        if (pendingGuest == null) {
            LyLog.e("userBind: no guest login to bind");
            return;
        }
        SignInStub.signIn(ContextUtil.getCurrentActivity(), platform, new SignInStub.SignInCallback() {
            @Override
            public void onSuccess(String openId, String signInToken) {
                // Checked again because continueGuest, a cancel or a new login may have cleared it
                // while the sign-in screen was open.
                if (pendingGuest == null) {
                    return;
                }
                Map<String, Object> data = new HashMap<>();
                data.put("userId", pendingGuest.getUserId());
                data.put("token", pendingGuest.getToken());
                data.put("platform", platform);
                data.put("openId", openId);
                // post sets requestPlatform to the bound platform. The answer then goes to
                // loginSuccess and saves that platform, not guest, as the last one.
                post(EventType.BIND_REQ, platform, data);
            }

            @Override
            public void onFail(int code, String msg) {
                loginFail(code, msg);
            }
        });
    }

    /**
     * Completes the pending guest login without binding.
     */
    public void continueGuest() {
        if (pendingGuest == null) {
            LyLog.e("continueGuest: no guest login pending");
            return;
        }
        // Finishes with the guest result already held, so the saved last platform becomes guest.
        loginSuccess(PlatformDef.GUEST.getPlatformName(), pendingGuest);
    }

    public void userLoginCancel() {
        // With requestPlatform cleared, a server answer that arrives late is ignored by
        // onLoginResultEvent and cannot log the user in after a cancel.
        requestPlatform = null;
        pendingGuest = null;
        closePages();
        SdkListener listener = getSdkListener();
        if (listener != null) {
            listener.onLoginFail(CODE_LOGIN_CANCEL, "login cancelled");
        }
    }

    public boolean isGuestLoginLast() {
        // A missing preference compares as not equal, so this is false.
        return PlatformDef.GUEST.getPlatformName().equals(SharedPreferencesUtils.getString(KEY_LAST_PLATFORM));
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    /**
     * Clears the session; false when nobody was logged in.
     */
    public boolean logout() {
        // Returns false when there is no session, and nothing is cleared in that case.
        if (userId == null) {
            return false;
        }
        userId = null;
        token = null;
        pendingGuest = null;
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginResultEvent(PostDataResultEvent<?> event) {
        // Other subscribers receive the same event type. Only a LOGIN_RES that arrives while a
        // request is outstanding is handled.
        if (EventType.LOGIN_RES != event.getEventType() || requestPlatform == null) {
            return;
        }
        String platform = requestPlatform;
        // Cleared before the answer is used, so a second copy of the answer is dropped by the
        // check above.
        requestPlatform = null;
        BaseResult res = event.getRes();
        if (res == null || res.getCode() != 200 || !(event.getData() instanceof LoginResult)) {
            // For example, a missing answer is reported as code -1 with "no answer". An answer
            // with code 500 passes on code 500 and its message.
            loginFail(res == null ? -1 : res.getCode(), res == null ? "no answer" : res.getMsg());
            return;
        }
        LoginResult result = (LoginResult) event.getData();
        Activity activity = ContextUtil.getCurrentActivity();
        // A bound guest, or an unbound guest with no open SDK page, logs in straight away.
        if (PlatformDef.GUEST.getPlatformName().equals(platform) && !result.isBound()
                && activity instanceof SdkUiActivity && !activity.isFinishing()) {
            // The guest may bind an account first; continueGuest() or userBind() ends this.
            pendingGuest = result;
            ((SdkUiActivity) activity).addFragment("TAG_PAGE_ALERTGUESTBIND", null, true);
            return;
        }
        loginSuccess(platform, result);
    }

    private void postLogin(String platform, String openId, String signInToken) {
        Map<String, Object> data = new HashMap<>();
        data.put("platform", platform);
        data.put("openId", openId);
        data.put("token", signInToken);
        // The install id goes out as deviceId on every login, for guest and for other platforms.
        data.put("deviceId", getInstallId());
        post(EventType.LOGIN_REQ, platform, data);
    }

    private void post(EventType type, String platform, Map<String, Object> data) {
        // Only one request is tracked at a time. A later post replaces the platform, and the
        // earlier answer is then handled as the later platform.
        requestPlatform = platform;
        PostDataEvent<Map<String, Object>> event = new PostDataEvent<>(type);
        event.setData(data);
        SdkEventManager.postEvent(event);
    }

    private void loginSuccess(String platform, LoginResult result) {
        // Clearing pendingGuest here ends the bind choice for both continueGuest and a bind
        // answer.
        pendingGuest = null;
        userId = result.getUserId();
        token = result.getToken();
        SharedPreferencesUtils.setString(KEY_LAST_PLATFORM, platform);
        LyLog.d("login success: " + platform + " " + userId);
        // Pages close before the listener is called, so the game gets the result with the SDK
        // pages already finishing.
        closePages();
        SdkListener listener = getSdkListener();
        if (listener != null) {
            listener.onLogin(userId, token);
        }
    }

    /**
     * The login pages stay open, so the user can try again.
     */
    private void loginFail(int code, String msg) {
        // requestPlatform and pendingGuest are left as they are, so a pending guest can still
        // continue or bind after a failed bind sign-in.
        LyLog.e("login fail: " + code + " " + msg);
        SdkListener listener = getSdkListener();
        if (listener != null) {
            listener.onLoginFail(code, msg);
        }
    }

    private void closePages() {
        Activity activity = ContextUtil.getCurrentActivity();
        // Only an SDK page is finished. The game's own activity is never closed here.
        if (activity instanceof SdkUiActivity) {
            activity.finish();
        }
    }

    private SdkListener getSdkListener() {
        return LySDKManager.getInstance().getSdkListener();
    }

    /**
     * An id made once per install; the guest account and the device id of login requests.
     */
    private String getInstallId() {
        String id = SharedPreferencesUtils.getString(KEY_INSTALL_ID);
        // A missing or empty value creates a new random UUID and saves it, so later calls return
        // that same id.
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SharedPreferencesUtils.setString(KEY_INSTALL_ID, id);
        }
        return id;
    }
}
