/*
 * Singleton that the game calls, with its @Subscribe handlers registered on the SDK event bus.
 * Most requests are posted as PostDataEvents or other events, and the answers come back to the
 * handlers here. The handlers pass them on to the SdkListener and AdListener kept by init. Login
 * is handed to LoginManager: a direct platform login made before init succeeds is held until then.
 * pay and the report events use the role from the last role report and the user id from
 * LoginManager.
 */
package com.brirator.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.brirator.appevents.constant.AppEventsConfig;
import com.brirator.core.common.constant.AdType;
import com.brirator.core.common.constant.CreateOrderStatusCode;
import com.brirator.core.common.constant.EventType;
import com.brirator.core.common.constant.InitStatusCode;
import com.brirator.core.common.constant.LifecycleEventType;
import com.brirator.core.common.constant.NotifyServerStatusCode;
import com.brirator.core.common.constant.PayStatusCode;
import com.brirator.core.common.constant.PlatformDef;
import com.brirator.core.common.entity.BaseResult;
import com.brirator.core.common.entity.BasicInfo;
import com.brirator.core.common.entity.HistoryOrder;
import com.brirator.core.common.entity.PaymentInfo;
import com.brirator.core.common.entity.RoleInfo;
import com.brirator.core.common.entity.SdkPaymentInfo;
import com.brirator.core.common.event.LifecycleEvent;
import com.brirator.core.common.event.SdkEventManager;
import com.brirator.core.common.event.UpdateRoleInfoEvent;
import com.brirator.core.common.event.init.ReqInitAddressResultEvent;
import com.brirator.core.common.event.init.ReqInitResultEvent;
import com.brirator.core.common.event.pay.PostDataEvent;
import com.brirator.core.common.event.pay.PostDataResultEvent;
import com.brirator.core.common.event.pay.SdkPayEvent;
import com.brirator.core.common.event.pay.SdkPayResultEvent;
import com.brirator.core.common.share.ShareObject;
import com.brirator.core.common.util.ContextUtil;
import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.LyUtils;
import com.brirator.core.common.util.ResourceUtil;
import com.brirator.core.common.util.RunnableHandler;
import com.brirator.core.common.util.ScreenUtil;
import com.brirator.core.entrance.BriraTorSdk;
import com.brirator.core.entrance.listener.AdListener;
import com.brirator.core.entrance.listener.AddressListener;
import com.brirator.core.entrance.listener.SdkListener;
import com.brirator.core.ui.LoginManager;
import com.brirator.core.widget.SplashView;
import com.brirator.stub.ads.AdsStub;
import com.brirator.stub.signin.SignInStub;
import com.brirator.ui.SdkUiActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK entry the game calls: init, login, pay, role reports, events, ads, share and screen helpers.
 * Results reach the SdkListener / AdListener given to init.
 */
public class LySDKManager {
    /**
     * Success code checked in the history-order and address answers.
     */
    private static final int CODE_OK = 200;
    /**
     * Pay channel id placed in PaymentInfo for the "googlepay" channel.
     */
    private static final int PAY_CHANNEL_GOOGLE = 101;

    private SdkListener sdkListener;
    private AdListener adListener;
    /**
     * Set only by a successful init answer, and never reset here.
     */
    private boolean inited;
    /** Platform of a login(activity, platform) made before init succeeded. */
    private String pendingLoginPlatform;
    /**
     * Set by showSplashView and cleared by onGameReady.
     */
    private SplashView splashView;
    /**
     * Last role passed to reportRole. It stays null until the game reports a role, and pay fills
     * the order's server and role fields from it.
     */
    private RoleInfo roleInfo;
    /**
     * One outstanding address request. A second initAddress replaces the listener, and only that
     * latest listener gets the answer.
     */
    private AddressListener addressListener;

    private static class Holder {
        private static final LySDKManager INSTANCE = new LySDKManager();
    }

    private LySDKManager() {
        // Registration lets the @Subscribe handlers below receive events.
        SdkEventManager.register(this);
    }

    public static LySDKManager getInstance() {
        return Holder.INSTANCE;
    }

    public SdkListener getSdkListener() {
        return sdkListener;
    }

    /**
     * Keeps the listeners and asks the server to init; the answer arrives as a ReqInitResultEvent.
     */
    public void init(Activity activity, SdkListener sdkListener, AdListener adListener) {
        // The listeners are stored before the request is posted, so the answer handler can reach
        // them.
        this.sdkListener = sdkListener;
        this.adListener = adListener;
        AppEventsConfig.initConfig();
        post(EventType.INIT_REQ, BasicInfo.getInstance());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReqInitResultEvent(ReqInitResultEvent event) {
        BaseResult res = event.getRes();
        // On failure inited stays false, so a held direct login keeps waiting for a later
        // successful init.
        if (res.getCode() != InitStatusCode.SUCCESS.getCode()) {
            LyLog.e("init failed: " + res.getCode() + " " + res.getMsg());
            sdkListener.onInitFail(res.getCode(), res.getMsg());
            return;
        }
        inited = true;
        sdkListener.onInitSuccess();
        // The held login starts only after onInitSuccess has been called. It is cleared first so
        // it runs once.
        if (pendingLoginPlatform != null) {
            String platform = pendingLoginPlatform;
            pendingLoginPlatform = null;
            LoginManager.getInstance().userLogin(platform);
        }
    }

    public void showSplashView(Activity activity, SplashView.SplashFinishListener listener) {
        splashView = new SplashView(activity, listener);
        splashView.show();
    }

    /** Closes the splash view once; later calls do nothing. */
    public void onGameReady() {
        // The page's bridge calls come on its own thread; the splash view is removed on the main thread.
        RunnableHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reference is cleared before finish, so a second onGameReady finds null and
                // does nothing.
                if (splashView != null) {
                    SplashView view = splashView;
                    splashView = null;
                    view.finish();
                }
            }
        });
    }

    public void setGameActivityClazz(Class<? extends Activity> clazz) {
        ContextUtil.setGameActivityClazz(clazz);
    }

    public void requestFullScreen(Activity activity) {
        ScreenUtil.getInstance(activity).requestFullScreen(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passed on as a LifecycleEvent for the event bus subscribers to handle.
        SdkEventManager.postEvent(new LifecycleEvent.Builder().lifecycleEventType(LifecycleEventType.onGameActivityResult)
                .activity(activity).requestCode(requestCode).resultCode(resultCode).data(data).build());
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        SdkEventManager.postEvent(new LifecycleEvent.Builder().lifecycleEventType(LifecycleEventType.onRequestPermissionsResult)
                .activity(activity).requestCode(requestCode).permissions(permissions).grantResults(grantResults).build());
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            // The navigation bar is hidden again each time the game window regains focus.
            ScreenUtil.getInstance(activity).hideNavigationBar(activity.getWindow());
        }
        SdkEventManager.postEvent(new LifecycleEvent.Builder().lifecycleEventType(LifecycleEventType.onGameWindowFocusChanged)
                .activity(activity).hasFocus(hasFocus).build());
    }

    public void onBackPressed(Activity activity) {
        LyLog.d("onBackPressed: " + activity.getClass().getSimpleName());
    }

    /** Opens the SDK login pages. */
    public void login(Activity activity) {
        Intent intent = new Intent(activity, SdkUiActivity.class);
        // This extra tells the SDK page which page to open first.
        intent.putExtra("KEY_ACTIVITY_PAGE", "TAG_PAGE_LOGIN_HOME");
        activity.startActivity(intent);
    }

    /** Logs in with the platform directly (no pages); before init it waits for init success. */
    public void login(Activity activity, PlatformDef platform) {
        // Before init only the latest platform is kept. For example, login(guest) and then
        // login(another platform) before init logs in only with the second.
        if (inited) {
            LoginManager.getInstance().userLogin(platform.getPlatformName());
        } else {
            pendingLoginPlatform = platform.getPlatformName();
        }
    }

    public void logout() {
        // The session is cleared even when no listener is set. The listener only hears whether
        // there was a session.
        boolean loggedOut = LoginManager.getInstance().logout();
        if (sdkListener == null) {
            return;
        }
        if (loggedOut) {
            sdkListener.onLogoutSuccess();
        } else {
            sdkListener.onLogoutFail();
        }
    }

    /**
     * Starts a payment on the channel ("googlepay") for the current role; the outcome arrives as an SdkPayResultEvent.
     */
    public void pay(Activity activity, SdkPaymentInfo info, String channel) {
        // Any other channel, null included, fails at once with UNSUPPORT and posts nothing.
        if (!"googlepay".equals(channel)) {
            if (sdkListener != null) {
                sdkListener.onPayFail(info.getGameExt(), PayStatusCode.UNSUPPORT.getCode(), "unsupported pay channel: " + channel);
            }
            return;
        }
        // Read once so every role field below comes from the same RoleInfo. With no role reported
        // yet, all four are null.
        RoleInfo role = roleInfo;
        PaymentInfo paymentInfo = new PaymentInfo.Builder()
                .payChannelId(PAY_CHANNEL_GOOGLE)
                .gameOrderId(info.getGameOrderId())
                .gameExt(info.getGameExt())
                .productCode(info.getProductCode())
                .amount(info.getAmount())
                .currency(info.getCurrency())
                .serverId(role == null ? null : role.getServerId())
                .serverName(role == null ? null : role.getServerName())
                .roleId(role == null ? null : role.getRoleId())
                .roleName(role == null ? null : role.getRoleName())
                .platformUId(LoginManager.getInstance().getUserId())
                .build();
        // The outcome comes back as an SdkPayResultEvent, handled by onSdkPayResultEvent.
        SdkEventManager.postEvent(new SdkPayEvent(activity, paymentInfo, role));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSdkPayResultEvent(SdkPayResultEvent event) {
        if (sdkListener == null) {
            return;
        }
        String gameExt = event.getPaymentInfo() == null ? null : event.getPaymentInfo().getGameExt();
        // Results of the three steps in order: create order, payment, notify server. Each is
        // compared with the success code at the same index.
        BaseResult[] results = {event.getCreateOrderResult(), event.getPaymentResult(), event.getNotifyServerResult()};
        int[] successCodes = {CreateOrderStatusCode.SUCCESS.getCode(), PayStatusCode.SUCCESS.getCode(),
                NotifyServerStatusCode.SUCCESS.getCode()};
        // The first failure is reported, but a step that did not happen (NULL) gives way to a later real failure.
        BaseResult fail = null;
        for (int i = 0; i < results.length; i++) {
            // A missing result counts as NULL, which is not a success.
            BaseResult res = results[i] != null ? results[i] : new BaseResult(PayStatusCode.NULL.getCode(), PayStatusCode.NULL.getDes());
            // For example, create order succeeds, payment is missing and notify fails with code 5.
            // Index 1 sets fail to NULL, and index 2 replaces it with code 5. If create order
            // fails first, later entries never replace it.
            if (res.getCode() != successCodes[i] && (fail == null || fail.getCode() == PayStatusCode.NULL.getCode())) {
                fail = res;
            }
        }
        if (fail != null) {
            sdkListener.onPayFail(gameExt, fail.getCode(), fail.getMsg());
            return;
        }
        sdkListener.onPaySuccess(gameExt);
    }

    public void onLoginServerSuc(RoleInfo role) {
        reportRole("loginServer", role);
    }

    public void onLoginServerFail(String code, String msg) {
        reportFail("loginServerFail", code, msg);
    }

    public void onCreateRoleSuc(RoleInfo role) {
        reportRole("createRole", role);
    }

    public void onCreateRoleFail(String code, String msg) {
        reportFail("createRoleFail", code, msg);
    }

    public void updateRoleInfo(RoleInfo role) {
        reportRole("roleUpgrade", role);
        // A role update also sends a level event. Its name is built from the role level and its
        // token is looked up by that name.
        trackEvent(AppEventsConfig.buildLvEventName(role.getRoleLevel()), null, null);
    }

    /**
     * Sends a game event with its token (value, or the configured token of name) while event logging is on.
     */
    public void trackEvent(String name, String value, Map<String, String> extra) {
        // The event config is loaded on the first call if init has not loaded it yet.
        if (AppEventsConfig.ev_events_tokens == null) {
            AppEventsConfig.initConfig();
        }
        // A non-null value is sent in place of the configured token for the name.
        String token = value != null ? value : AppEventsConfig.getEventToken(name);
        // With event logging off, nothing is sent, although the config may have been loaded above.
        if (!AppEventsConfig.isLogEvent) {
            return;
        }
        // The report carries the current user id, which is null when nobody is logged in.
        Map<String, Object> data = newReport("event");
        data.put("name", name);
        data.put("token", token);
        data.put("extra", extra);
        post(EventType.REPORT_REQ, data);
    }

    public void sensorsTrack(String eventId, Map<String, String> properties) {
        Map<String, Object> data = newReport("sensors");
        data.put("eventId", eventId);
        data.put("properties", properties);
        post(EventType.REPORT_REQ, data);
    }

    /** Asks the server for the user's orders; answered through onQueryOrderSuccess / onQueryOrderFail. */
    public void queryHistoryOrder(Activity activity) {
        LoginManager loginManager = LoginManager.getInstance();
        // Without a logged-in user the listener gets onQueryOrderFail at once and no request is
        // made.
        if (loginManager.getUserId() == null) {
            if (sdkListener != null) {
                sdkListener.onQueryOrderFail();
            }
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("userId", loginManager.getUserId());
        data.put("token", loginManager.getToken());
        post(EventType.HISTORY_REQ, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unchecked")
    public void onPostDataResultEvent(PostDataResultEvent<?> event) {
        // LoginManager subscribes to the same event type. Only HISTORY_RES answers are handled
        // here.
        if (event.getEventType() != EventType.HISTORY_RES || sdkListener == null) {
            return;
        }
        if (event.getRes().getCode() == CODE_OK) {
            List<HistoryOrder> orders = (List<HistoryOrder>) event.getData();
            // Null order data is passed on as an empty list, so the listener always gets a list.
            sdkListener.onQueryOrderSuccess(orders == null ? new ArrayList<HistoryOrder>() : orders);
        } else {
            sdkListener.onQueryOrderFail();
        }
    }

    /** Asks the server for the game address; the listener gets the answer. */
    public void initAddress(Activity activity, AddressListener listener) {
        // Replaces any earlier listener that is still waiting.
        addressListener = listener;
        Map<String, Object> data = new HashMap<>();
        data.put("appId", BasicInfo.getInstance().getAppId());
        post(EventType.ADDRESS_REQ, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReqInitAddressResultEvent(ReqInitAddressResultEvent event) {
        AddressListener listener = addressListener;
        // Cleared before the call, so each request gets one answer. An answer that arrives with no
        // listener waiting is dropped.
        addressListener = null;
        if (listener == null) {
            return;
        }
        if (event.getRes().getCode() == CODE_OK) {
            listener.success(event);
        } else {
            LyLog.e("initAddress failed: " + event.getRes().getCode() + " " + event.getRes().getMsg());
            listener.fail();
        }
    }

    /** Asks whether to leave the game; yes reports onExit with the SDK channel id. */
    public void showExitDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(ResourceUtil.findStringByName("exit_title"))
                .setMessage(ResourceUtil.findStringByName("exit_message"))
                .setPositiveButton(ResourceUtil.findStringByName("exit_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (sdkListener != null) {
                            // The SDK channel id from AppEventsConfig is passed to onExit.
                            sdkListener.onExit(AppEventsConfig.lyChannelId);
                        }
                    }
                })
                .setNegativeButton(ResourceUtil.findStringByName("exit_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void exitGame() {
        ContextUtil.exitGame();
    }

    /** A full-screen web page dialog (not shown yet); see WebDialog. */
    public Dialog createWebDialog(Activity activity, String url, String errorUrl, DialogInterface.OnDismissListener onDismiss) {
        return WebDialog.create(activity, url, errorUrl, onDismiss);
    }

    public void showPrivacyPolicy(Activity activity) {
        // No error page URL and no dismiss callback. The dialog is shown at once.
        createWebDialog(activity, ResourceUtil.findStringByName("url_privacypolicy"), null, null).show();
    }

    public void showTermsOfService(Activity activity) {
        createWebDialog(activity, ResourceUtil.findStringByName("url_termsofservice"), null, null).show();
    }

    public void rateUs(Activity activity) {
        openMarketDetailPage(activity);
    }

    /** Opens the app's store page in the store app, or in a browser when no store app handles it. */
    public void openMarketDetailPage(Activity activity) {
        String packageName = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // resolveActivity is null when no installed app handles the market: scheme. The https
        // store page URL is then used instead.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        try {
            // If no app opens even the https link, the exception is logged and nothing opens.
            activity.startActivity(intent);
        } catch (Exception e) {
            LyLog.e("openMarketDetailPage: " + e.getMessage());
        }
    }

    public void mailto(Activity activity, String to, String title, String content) {
        LyUtils.mailto(activity, to, title, content);
    }

    public int getNotchHeight(Activity activity) {
        return ScreenUtil.getInstance(activity).getNotchHeight();
    }

    /** Reports the display cutout safe insets {left, top, right, bottom} now and whenever the window insets change. */
    public void setOnCutoutChangeListener(Activity activity, final BriraTorSdk.OnCutoutChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        // A view holds one such listener, so this replaces any earlier one on the decor view.
        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // getDisplayCutout exists only from API 28 (P). Older devices and windows without
                // a cutout report zeros.
                DisplayCutout cutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? insets.getDisplayCutout() : null;
                // Order is left, top, right, bottom. For example, a top notch of 80 px gives {0,
                // 80, 0, 0}, and new int[4] gives {0, 0, 0, 0}.
                listener.onCutoutChange(cutout == null ? new int[4] : new int[]{cutout.getSafeInsetLeft(),
                        cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom()});
                // Default inset handling still runs, so the window's own layout is unchanged.
                return v.onApplyWindowInsets(insets);
            }
        });
        RunnableHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Asks for a fresh insets pass so the listener reports once right away, not only
                // at the next change.
                decorView.requestApplyInsets();
            }
        });
    }

    public void share(Activity activity, ShareObject shareObject) {
        // The platform is kept so each share callback reports the platform it was asked for.
        final String platform = shareObject.getSharePlatform();
        SignInStub.share(activity, platform, shareObject.getTitle(), shareObject.getDes(), shareObject.getShareUrl(),
                shareObject.getImgPath(), new SignInStub.ShareCallback() {
                    @Override
                    public void onSuccess() {
                        if (sdkListener != null) {
                            sdkListener.onShareSuccess(platform);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (sdkListener != null) {
                            sdkListener.onShareCancel(platform);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        LyLog.e("share failed: " + msg);
                        if (sdkListener != null) {
                            sdkListener.onShareError(platform);
                        }
                    }
                });
    }

    public void showRewardedVideo(String placement) {
        // Uses the current activity, not one passed in by the game.
        AdsStub.showRewardedVideo(ContextUtil.getCurrentActivity(), placement, adsCallback);
    }

    public void showInterstitial(String placement) {
        AdsStub.showInterstitial(ContextUtil.getCurrentActivity(), placement, adsCallback);
    }

    /** Shows a banner; pos 0 puts it at the top, 1 at the bottom. */
    public void createBanner(Activity activity, int width, String placement, int pos) {
        AdsStub.createBanner(activity, width, placement, pos, adsCallback);
    }

    public void destroyBanner() {
        AdsStub.destroyBanner(adsCallback);
    }

    public void setAdUserProperty(Map<String, String> properties) {
        AdsStub.setUserProperties(properties);
    }

    /** Passes the ad network's answers to the AdListener given to init. */
    private final AdsStub.Callback adsCallback = new AdsStub.Callback() {
        @Override
        public void onOpened(String format, String placement) {
            if (adListener != null) {
                adListener.onAdOpened(toAdType(format), placement);
            }
        }

        @Override
        public void onOpenFailed(String format, String placement, int code, String msg) {
            if (adListener != null) {
                adListener.onAdOpenFailed(toAdType(format), placement, code, msg);
            }
        }

        @Override
        public void onClosed(String format, String placement, boolean isFinish) {
            if (adListener != null) {
                adListener.onAdClosed(toAdType(format), placement, isFinish);
            }
        }

        @Override
        public void onClicked(String format, String placement) {
            if (adListener != null) {
                adListener.onAdClicked(toAdType(format), placement);
            }
        }
    };

    private static AdType toAdType(String format) {
        // Any format other than rewarded video or interstitial, unknown strings included, is
        // reported as BANNER.
        if (AdsStub.REWARDED_VIDEO.equals(format)) {
            return AdType.REWARDEDVIDEO;
        }
        return AdsStub.INTERSTITIAL.equals(format) ? AdType.INTERSTITIAL : AdType.BANNER;
    }

    private void reportRole(String type, RoleInfo role) {
        // Kept before the report so a later pay uses this role. Event bus subscribers are also
        // told of the update.
        roleInfo = role;
        SdkEventManager.postEvent(new UpdateRoleInfoEvent(role));
        Map<String, Object> data = newReport(type);
        data.put("platformUId", role.getPlatformUId());
        data.put("serverId", role.getServerId());
        data.put("serverName", role.getServerName());
        data.put("roleId", role.getRoleId());
        data.put("roleName", role.getRoleName());
        data.put("roleLevel", role.getRoleLevel());
        data.put("vipLevel", role.getVipLevel());
        data.put("battleStrength", role.getBattleStrength());
        data.put("roleCTime", role.getRoleCTime());
        data.put("roleBalance", role.getRoleBalance());
        post(EventType.REPORT_REQ, data);
    }

    private void reportFail(String type, String code, String msg) {
        Map<String, Object> data = newReport(type);
        // Code and message are sent exactly as the game's strings.
        data.put("code", code);
        data.put("msg", msg);
        post(EventType.REPORT_REQ, data);
    }

    private Map<String, Object> newReport(String type) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        data.put("userId", LoginManager.getInstance().getUserId());
        return data;
    }

    /**
     * Wraps the data in a PostDataEvent of the given type. Requests go out this way and their
     * answers return as result events.
     */
    private <T> void post(EventType type, T data) {
        PostDataEvent<T> event = new PostDataEvent<>(type);
        event.setData(data);
        SdkEventManager.postEvent(event);
    }
}
