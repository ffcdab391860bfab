/*
 * Exposes to the page's JavaScript bridge methods that pass game actions (init, login, payment,
 * sharing, tracking, ads, role events, dialogs, mail) to the LySDKManager singleton, and replies
 * by calling named JavaScript callbacks through the inherited callJs. Most methods run on the
 * WebView's background bridge thread and hand their work to the activity's UI thread with
 * runOnUiThread. The network, notch and basic-info queries instead compute and reply on the
 * calling thread. Init has two sides: the hosting activity calls activityCallInit and the page
 * calls sdkInit. The init reply depends on initState and allowCallInitResult, which are shared
 * with the base class and guarded by sync.
 */
package com.torravio.h5framework.bridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.brirator.core.common.entity.BasicInfo;
import com.brirator.core.common.entity.RoleInfo;
import com.brirator.core.common.entity.SdkPaymentInfo;
import com.brirator.core.common.share.ShareObject;
import com.brirator.core.common.util.ContextUtil;
import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.NetworkUtils;
import com.brirator.core.common.util.RunnableHandler;
import com.brirator.core.common.util.ScreenUtil;
import com.brirator.sdk.LySDKManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 有Js对象的webview
 */

public class WebViewApiObj extends WebViewCallJsObj {

    /**
     * Keeps no state of its own; the activity and WebView go to WebViewCallJsObj, and the bridge
     * methods reach them through getActivity and getWebView.
     */
    public WebViewApiObj(Activity activity, WebView webview) {
        super(activity, webview);

    }

    /**
     * 初始化sdk
     */
    public void activityCallInit(){
        // Turns off the allow-progress flag first and only then calls showProgress; what that
        // pairing does lives in the base class. SDK init is then started with the inherited
        // sdkListener and adsListener.
        setAllowShowProgress(false);
        showProgress();
        LySDKManager.getInstance().init(getActivity(), sdkListener, adsListener);
    }


    /**------------------------------和游戏交互部分--------------------------------**/

    //========================SDK调用相关============================
    //初始化sdk
    //javascript:window.sdkInit()

    /**
     * 游戏 sdkInitResult
     *
     * {status}
     */
    @JavascriptInterface
    public void sdkInit() {
        LyLog.v("javabridge>启动调用初始化");
        // onLoad runs before the lock is taken, so an override cannot rely on sync being held; the
        // version in this class does nothing.
        onLoad();
        // Reads initState and updates allowCallInitResult as one step under sync. Traced: with
        // initState 1, sdkInitResult is sent with status true whatever the flag was. With any
        // other initState, the flag is only set to true and nothing is sent, so after the first
        // call the flag stays true.
        synchronized (sync) {
            if (initState == 1 && allowCallInitResult) {
                callJs("sdkInitResult", createJsonJustStatus(true));
            } else {
                allowCallInitResult = true;
                if (initState == 1) {
                    callJs("sdkInitResult", createJsonJustStatus(true));
                }
            }
        }
    }

    /**
     * 用户登录
     * javascript:window.sdkLogin(1)
     */
    @JavascriptInterface
    public void sdkLogin(int sourceType) {
        LyLog.v("javabridge>用户开始账号登录");
        // Bridge methods arrive on a WebView background thread, so the SDK login is posted to the
        // UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LySDKManager.getInstance().login(getActivity());
            }
        });
    }

    /**
     * 用户登出
     * javascript:window.sdkLoginOut()
     */
    @JavascriptInterface
    public void sdkLoginOut() {
        LyLog.v("javabridge>用户开始登出");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LySDKManager.getInstance().logout();
            }
        });
    }

    /**
     * 用户充值
     */
    @JavascriptInterface
    public void sdkPayment(final String gameOrderId, final String productCode, final String amount, final String gameExtra) {
        LyLog.v("javabridge>用户开始充值");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds the order from the page's strings as given: amount stays a string and is
                // not parsed, and the currency is always USD whatever the page sends. The payment
                // channel is the fixed string passed as pay's third argument.
                SdkPaymentInfo sdkPaymentInfo = new SdkPaymentInfo.Builder()
                        .gameOrderId(gameOrderId)
                        .gameExt(gameExtra)
                        .amount(amount)
                        .currency("USD")
                        .productCode(productCode)
                        .build();
                LySDKManager.getInstance().pay(getActivity(), sdkPaymentInfo, "googlepay");
            }
        });
    }

    /**
     * fb分享
     */
    @JavascriptInterface
    public void sdkFbShare(final String imageUrl, final String imagePath,
                           final String title, final String desc, final String jsonMap) {
        LyLog.v("javabridge>用户开始分享");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every share gets the fixed platform tag, the title, the description and the
                // extra map, which the inherited jsonstrToMap builds from jsonMap.
                ShareObject.Builder builder = ShareObject.newBuilder().sharePlatform("FB").title(title).des(desc)
                        .extra(jsonstrToMap(jsonMap));
                // A non-empty imageUrl wins and imagePath is ignored. With imageUrl null or empty,
                // the share uses imagePath, even when that is null too.
                if (imageUrl != null && imageUrl.length() > 0) {
                    builder.shareUrl(imageUrl);
                } else {
                    builder.imgPath(imagePath);
                }
                LySDKManager.getInstance().share(getActivity(), builder.build());
            }
        });
    }


    /**
     * 上报埋点
     */
    @JavascriptInterface
    public void sdkTrackEvent(final String eventName, final String eventValue, final String jsonMap) {
        LyLog.v("javabridge>用户开始上报埋点|" + jsonMap);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Name and value are passed through as strings; only the JSON extra is converted
                // to a map.
                LySDKManager.getInstance().trackEvent(eventName, eventValue, jsonstrToMap(jsonMap));
            }
        });
    }

    /**
     * 设置广告用户属性
     */
    @JavascriptInterface
    public void sdkSetAdUserProperties(final String jsonValues) {
        LyLog.v("javabridge>用户开始上报广告属性|" + jsonValues);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Flattens the top-level JSON object into string pairs. Each value goes
                    // through toString, so 5 becomes "5", true becomes "true", and a nested object
                    // or array becomes its JSON text. ArrayMap does not promise to keep the key
                    // order of the JSON.
                    ArrayMap<String, String> map = new ArrayMap<>();
                    JSONObject js = new JSONObject(jsonValues);
                    Iterator<String> iterator = js.keys();
                    String key;
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        map.put(key, js.get(key).toString());
                    }


                    LySDKManager.getInstance().setAdUserProperty(map);

                } catch (Exception e) {
                    e.printStackTrace();
                    LyLog.e("设置广告用户属性失败(" + jsonValues + "):" + e.getMessage());
                }
            }
        });
    }

    /**
     * 神策上报
     */
    @JavascriptInterface
    public void sdkSensorsTrack(final String eventId, final String jsonValues) {
        LyLog.v("javabridge>用户开始神策上报|" + jsonValues);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same flattening as sdkSetAdUserProperties, but into a HashMap; eventId is
                    // forwarded unchanged.
                    Map<String, String> map = new HashMap<>();
                    JSONObject js = new JSONObject(jsonValues);
                    Iterator<String> iterator = js.keys();
                    String key;
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        map.put(key, js.get(key).toString());
                    }


                    LySDKManager.getInstance().sensorsTrack(eventId, map);

                } catch (Exception e) {
                    // On a parse error sensorsTrack is never called for this event, and the page
                    // is not told.
                    e.printStackTrace();
                    LyLog.e("神策广告上报失败(" + jsonValues + "):" + e.getMessage());
                }
            }
        });

    }
    /**
     * 用户显示福利视频
     */
    @JavascriptInterface
    public void sdkShowRewardedVideo(final String placementName) {
        LyLog.v("javabridge>用户开始显示激励埋点");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // placementName goes to the SDK unchecked; no result is sent back to the page from
                // here.
                LySDKManager.getInstance().showRewardedVideo(placementName);
            }
        });
    }

    /**
     * 用户显示插页广告
     *
     * javascript:window.sdkShowInterstitial(placementName)
     */
    @JavascriptInterface
    public void sdkShowInterstitial(final String placementName) {
        LyLog.v("javabridge>用户开始显示插页埋点");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LySDKManager.getInstance().showInterstitial(placementName);
            }
        });
    }

    /**
     * 用户显示banner广告
     * exp:window.sdkCreateBanner(placementName, isShowTop)
     */
    @JavascriptInterface
    public void sdkCreateBanner(final String placementName, final boolean isShowTop) {
        // The banner width is read from ScreenUtil when the runnable runs on the UI thread, not at
        // the moment the page calls.
        LyLog.v("javabridge>用户开始显示banner埋点");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 位置: 0 顶部, 1 底部
                LySDKManager.getInstance().createBanner(getActivity(),
                        ScreenUtil.getInstance(getActivity()).getScreenWidth(),
                        placementName, isShowTop ? 0 : 1);


            }
        });

    }

    /**
     * 用户显示销毁广告
     */
    @JavascriptInterface
    public void sdkDestoryBanner() {
        LyLog.v("javabridge>用户销毁banner埋点");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LySDKManager.getInstance().destroyBanner();
            }
        });

    }

    /**
     * 显示政策(隐私政策)
     */
    @JavascriptInterface
    public void sdkShowPrivacyPolicy() {
        // Both policy pages are opened by the SDK on the current activity; nothing is returned to
        // the page.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LySDKManager.getInstance().showPrivacyPolicy(getActivity());
            }
        });
    }

    /**
     * 显示条款(服务条款)
     */
    @JavascriptInterface
    public void sdkShowTermsOfService() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LySDKManager.getInstance().showTermsOfService(getActivity());
            }
        });
    }

    /**
     * 在弹框内打开web页面
     */
    @JavascriptInterface
    public void sdkOpenWebView(final String requestUrl, final String errorPageUrl) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The inherited dismissListener is attached to the dialog built from both URLs,
                // and show() is called at once on the UI thread.
                LySDKManager.getInstance().createWebDialog(getActivity(), requestUrl,errorPageUrl,
                        dismissListener).show();
            }
        });
    }


    /**
     * 用户登录游戏服务器
     */
    @JavascriptInterface
    public void sdkLoginServerSuc(
            final String serverCode, final String serverName, final String platformUserId,
            final String roleId, final String roleName, final int roleLevel, final int vipLevel,
            final long battleStrength, final long roleBalance) {
        LyLog.v("javabridge>用户登录服务器");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Maps the page's names onto RoleInfo: serverCode becomes serverId and
                // platformUserId becomes platformUId. sdkUpgradRole builds the same field set,
                // with no creation time.
                RoleInfo roleInfo = new RoleInfo.Builder().serverId(serverCode).serverName(serverName)
                        .platformUId(platformUserId).roleId(roleId).roleName(roleName).roleLevel(roleLevel)
                        .vipLevel(vipLevel).battleStrength(battleStrength).roleBalance(roleBalance).build();
                LySDKManager.getInstance().onLoginServerSuc(roleInfo);

            }
        });
    }
    /**
     * 用户登录游戏服务失败
     */
    @JavascriptInterface
    public void sdkLoginServerFail(final String code, final String errormessage) {
        LyLog.v("javabridge>用户登录服务器失败");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failure code and message are forwarded as strings; no RoleInfo is built for
                // failures.
                LySDKManager.getInstance().onLoginServerFail(code, errormessage);
            }
        });
    }

    /**
     * 用户游戏角色创建
     */
    @JavascriptInterface
    public void sdkOnCreateRoleSuc(
            final String serverCode, final String serverName, final String platformUserId,
            final String roleId, final String roleName, final int roleLevel, final int vipLevel,
            final long battleStrength, final long roleBalance,
            final long createRoleTimestamp) {
        LyLog.v("javabridge>用户角色创建");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same fields as the server login, plus createRoleTimestamp as roleCTime, passed
                // through with no unit conversion.
                RoleInfo roleInfo = new RoleInfo.Builder().serverId(serverCode).serverName(serverName)
                        .platformUId(platformUserId).roleId(roleId).roleName(roleName).roleLevel(roleLevel)
                        .vipLevel(vipLevel).battleStrength(battleStrength).roleBalance(roleBalance)
                        .roleCTime(createRoleTimestamp).build();
                LySDKManager.getInstance().onCreateRoleSuc(roleInfo);
            }
        });
    }

    @JavascriptInterface
    public void sdkCreateRoleFail(final String code, final String errormessage) {
        LyLog.v("javabridge>用户角色创建失败");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LySDKManager.getInstance().onCreateRoleFail(code, errormessage);
            }
        });
    }

    /**
     * 用户游戏角色升级
     */
    @JavascriptInterface
    public void sdkUpgradRole(
            final String serverCode, final String serverName, final String platformUserId,
            final String roleId, final String roleName, final int roleLevel, final int vipLevel,
            final long battleStrength, final long roleBalance) {
        LyLog.v("javabridge>用户角色升级");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The full role snapshot is rebuilt on each call and goes through updateRoleInfo;
                // there is no separate upgrade call.
                RoleInfo roleInfo = new RoleInfo.Builder().serverId(serverCode).serverName(serverName)
                        .platformUId(platformUserId).roleId(roleId).roleName(roleName).roleLevel(roleLevel)
                        .vipLevel(vipLevel).battleStrength(battleStrength).roleBalance(roleBalance).build();
                LySDKManager.getInstance().updateRoleInfo(roleInfo);
            }
        });
    }

    //========================游戏事件通知sdk部分============================

    @JavascriptInterface
    public void sdkLog(final String message) {
        // Page messages are logged at verbose level from the UI thread, so they appear in UI-queue
        // order.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LyLog.v(message);
            }
        });
    }
    // 游戏调用 跳转
    @JavascriptInterface
    public void sdkOpenMarket() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LySDKManager.getInstance().openMarketDetailPage(getActivity());
            }
        });
    }
    /**
     * 游戏打分
     */
    @JavascriptInterface
    public void sdkRateUs() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LySDKManager.getInstance().rateUs(getActivity());
            }
        });
    }
    /**
     * 游戏发送邮件
     */
    @JavascriptInterface
    public void sdkSendMail(final String toEmail, final String title, final String content) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Address, subject and body are passed to the SDK mail helper unchanged.
                LySDKManager.getInstance().mailto(getActivity(), toEmail, title, content);
            }
        });
    }

    @JavascriptInterface
    public void sdkIsNetworkConnected() {
        // Answers on the bridge thread and checks connectivity with the application context, not
        // the activity.
        callJs("sdkIsNetworkResult", createJsonJustStatus(NetworkUtils.isNetworkAvaiable(ContextUtil.getApplicationContext())));
    }

    @JavascriptInterface
    public void isMobileConnected() {
        // True only when a network is available and it is not Wi-Fi: on Wi-Fi the reply is false,
        // and with no network it is also false.
        callJs("isMobileResult", createJsonJustStatus(NetworkUtils.isNetworkAvaiable(ContextUtil.getApplicationContext())&&(!NetworkUtils.isWifiNetWork(ContextUtil.getApplicationContext()))));
    }
    /**
     * 游戏调用获取刘海高度
     */
    @JavascriptInterface
    public void sdkGetNotchHeight() {
        // Queried on the bridge thread, not the UI thread. The reply pairs the name "height" with
        // the value by array index, so a height of 80 becomes the height field of
        // sdkGetNotchResult.
        int height = LySDKManager.getInstance().getNotchHeight(getActivity());
        callJs("sdkGetNotchResult", createJsonByParameters(true, new String[]{"height"}, new Integer[]{height}));
    }

    @JavascriptInterface
    public void sdkSetOnCutoutChange() {
        // Keeps no record of earlier registrations, so each call passes the inherited
        // cutoutChangeListener to the SDK again.
        LySDKManager.getInstance().setOnCutoutChangeListener(getActivity(), cutoutChangeListener);
    }


    @JavascriptInterface
    public void closeWindow(){
        // Posts through RunnableHandler and makes the null checks on the UI thread, so a missing
        // activity or WebView is skipped. The order is finish, then WebView.destroy, which must
        // run on the UI thread, then the inherited clear. After destroy the WebView must not be
        // used again.
        RunnableHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(getActivity()!=null){
                    getActivity().finish();
                }
                if(getWebView()!=null){
                    getWebView().destroy();
                }
                clear();
            }
        });

    }

    @JavascriptInterface
    public void getBasicInfo(){
        // Serializes the BasicInfo singleton with Gson's default rules (non-static, non-transient
        // fields). It sends the raw JSON text as the argument of getBasicInfoResult, while the
        // other replies are built by the createJson helpers.
        BasicInfo info = BasicInfo.getInstance();
        Gson gson=new Gson();
        String json = gson.toJson(info);
        LyLog.d(json);
        callJs("getBasicInfoResult",json);
    }

    /**
     * Empty hook called at the start of sdkInit; a subclass can override it to act when the page
     * starts init.
     */
    public void onLoad(){}
}
