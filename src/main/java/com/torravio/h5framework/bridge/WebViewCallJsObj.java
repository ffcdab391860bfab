/*
 * Bridges native SDK events back into a page shown in a WebView. Listeners for the SDK, ads,
 * dialog dismissal and screen cutout changes each turn an event into a small JSON object and pass
 * it to callJs. callJs then runs a named JavaScript function on the UI thread, with that JSON as
 * one quoted string argument. jsonstrToMap works the other way, flattening a JSON string into
 * string pairs. The SDK listener's init success reaches the page only when allowCallInitResult is
 * true, and clear() detaches the WebView so later results are dropped.
 */
package com.torravio.h5framework.bridge;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.brirator.core.common.constant.AdType;
import com.brirator.core.common.entity.HistoryOrder;
import com.brirator.core.common.util.LyLog;
import com.brirator.core.entrance.BriraTorSdk;
import com.brirator.core.entrance.listener.AdListener;
import com.brirator.core.entrance.listener.SdkListener;
import com.brirator.core.widget.LoadingDialog;
import com.brirator.sdk.LySDKManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是一个让H5 调用的类。
 */
public class WebViewCallJsObj {

    public static final String lyWebApi = "lyWebApi";

    /**
     * Every JSON object built here carries this key first, holding true or false for the outcome.
     */
    private final String RESULT_STATUS = "resultStatus";
    /**
     * Off by default, so showProgress and dismissProgress do nothing until
     * setAllowShowProgress(true) is called.
     */
    private boolean allowShowProgress = false;

    private Activity activity;
    private WebView webView;

    public WebViewCallJsObj(Activity activity, WebView webView){
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * 执行调用js方法. 子线程无法直接操作主线程的UI,所以需要在主线程实现
     */
    protected void callJs(final String jsMethodName, final String jsonValue){

        // The javadoc notes callers may be on a worker thread, and the WebView must be driven from
        // the UI thread, so the script is built and loaded inside this Runnable; results therefore
        // reach the page after callJs has returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuffer sb = new StringBuffer();
                sb.append("javascript:"); //原生调用js方法直接以javascript:为开头
                sb.append(jsMethodName); // 方法名称
                sb.append("(");

                // Null or empty JSON yields a call with no argument, e.g. sdkInitResult();
                // otherwise the text is wrapped in single quotes, so the page receives a string it
                // must parse itself.
                if(jsonValue != null && jsonValue.length() > 0){
                    sb.append("'");
                    // 转义反斜杠和单引号，避免参数破坏js字符串
                    sb.append(jsonValue.replace("\\", "\\\\").replace("'", "\\'")); // 传递到js的参数
                    sb.append("'");
                }

                sb.append(")");
                // clear() drops the page at teardown; an answer that comes later is not delivered.
                if (webView != null) {
                    webView.loadUrl(sb.toString());
                }
            }
        });
    }

    /** 创建一个json数据。 只有 values=true false*/
    protected String createJsonJustStatus(boolean status){
        // Yields a single-key object, e.g. {"resultStatus":true}.
        JSONObject sendObj = new JSONObject();

        try {
            //status
            sendObj.put(RESULT_STATUS, status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendObj.toString();
    }

    /**
     * 创建一个json数据。根据不同key-values, 循环执行添加数据
     */
    protected String createJsonByParameters(boolean status, String[] keys,Object[] values){
        JSONObject sendObj = new JSONObject();

        try {
            //status
            sendObj.put(RESULT_STATUS, status);
            // resultStatus is written before any pair, so it survives every failure below: with
            // null arrays or arrays of different lengths the result holds only the status, and an
            // exception midway keeps the pairs already added. Example: keys {userId, token} with
            // values {u1, t9} gives {"resultStatus":true,"userId":"u1","token":"t9"}.
            if (keys != null && values != null) {
                if (keys.length == values.length) {
                    for (int i = 0; i < keys.length; i++) {
                        // Pairs are matched by index; a repeated key keeps the later value, since
                        // put replaces the mapping.
                        sendObj.put(keys[i], values[i]);
                    }
                } else {
                    LyLog.e("json创建对象失败，key数量与value的数量不同");
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            LyLog.e("json创建对象失败>"+e.getMessage());
        }
        return sendObj.toString();
    }

    /**
     * callJs goes through this getter, so the Activity must be non-null before any result is sent.
     */
    protected Activity getActivity() {
        return activity;
    }

    protected WebView getWebView(){
        return webView;
    }

    protected void showProgress(){
        if(allowShowProgress){
            LoadingDialog.showDialog(getActivity(),null,null);
        }
    }

    protected void dismissProgress(){
        if(allowShowProgress){
            LoadingDialog.hiddenDialog();
        }
    }

    protected Map<String,String> jsonstrToMap(String jsonStr) {
        // Returns null rather than an empty map in three cases: null or empty input, text that is
        // not a JSON object, and an object with no keys such as {}; callers must check for null.
        if(jsonStr == null || jsonStr.length() <= 0){
            return null;
        }

        try {
            Map<String,String> jsonMap = new HashMap<String, String>();
            JSONObject object = new JSONObject(jsonStr);
            Iterator<String> it = object.keys();
            while(it.hasNext()) {
                String key = String.valueOf(it.next());
                // Every value is flattened with toString, so {"a":1,"b":{"c":2}} maps a to "1" and
                // b to the nested text {"c":2}, and a JSON null becomes the string "null"; the
                // original types are lost.
                String value = object.get(key).toString();
                jsonMap.put(key, value);
            }

            if(jsonMap.size() <= 0) {
                return null;
            }else {
                return jsonMap;
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    protected void setAllowShowProgress(boolean allowShowProgress){
        this.allowShowProgress = allowShowProgress;
    }

    protected void clear(){
        // Only the WebView reference is dropped; activity stays set, so queued callJs Runnables
        // still run on the UI thread but load nothing.
        this.webView = null;
    }

    /**
     * 是否允许回调init初始化结果。
     */
    protected boolean allowCallInitResult = false;

    /**
     * Starts at -1 and is set to 1 by the SDK listener's init success, under sync; init failure
     * leaves it at its previous value.
     */
    protected int initState = -1;
    /**
     * 对外开放的方法: 内部初始化成功， 要返回对应的结果
     */
    public void setInitSuccess(){
        LyLog.d("jsbridge>反馈给网页 init  成功");
        // Sends success unconditionally, without checking allowCallInitResult or initState, unlike
        // onInitSuccess below.
        callJs("sdkInitResult",createJsonJustStatus(true));
    }


    /**
     * Lock for initState and allowCallInitResult; holding it in onInitSuccess makes recording the
     * state and checking the flag one step with respect to any other block locking the same
     * object.
     */
    protected Object sync = new Object();

    protected SdkListener sdkListener = new SdkListener() {
        @Override
        public void onInitSuccess() {
            dismissProgress();
            LyLog.d("jsbridge>反馈给网页 init  成功");

            synchronized (sync) {
                initState = 1;
                //只有标志为true的时候，才回调初始化成功
                if (allowCallInitResult) {
                    callJs("sdkInitResult", createJsonJustStatus(true));
                }
            }
        }

        @Override
        public void onInitFail(int errorCode, String msg) {
            // Only hides the progress dialog: the page gets no sdkInitResult on failure and
            // initState is not changed.
            dismissProgress();
        }

        @Override
        public void onLogin(String userId, String token) {
            // Hides the loading dialog directly, so unlike dismissProgress this runs even when
            // allowShowProgress is false.
            LoadingDialog.hiddenDialog();
            LyLog.d("jsbridge>反馈给网页 登录 成功");
            // If userId or token is null, put with a null value removes that key, so the page may
            // receive only resultStatus and the other field.
            callJs("sdkLoginResult", createJsonByParameters(true, new String[]{"userId", "token"}, new String[]{userId, token}));
        }

        @Override
        public void onQueryOrderSuccess(List<HistoryOrder> list) {

        }

        @Override
        public void onQueryOrderFail() {

        }

        @Override
        public void onLoginFail(int errorCode, String msg) {
            // Like onLogin, closes the dialog regardless of allowShowProgress, and sends nothing
            // to the page.
            LoadingDialog.hiddenDialog();
        }

        @Override
        public void onLogoutSuccess() {
            dismissProgress();
            LyLog.d("jsbridge>反馈给网页 登出 成功");
            // Success and failure share one JS function and differ only in resultStatus.
            callJs("sdkLoginOutResult", createJsonJustStatus(true));
        }

        @Override
        public void onLogoutFail() {
            dismissProgress();
            LyLog.d("jsbridge>反馈给网页 登出 失败");
            callJs("sdkLoginOutResult", createJsonJustStatus(false));
        }

        @Override
        public void onExit(int code) {
            LyLog.d("jsbridge>反馈给网页 退出游戏");
            // Exits through the SDK manager without notifying the page.
            LySDKManager.getInstance().exitGame();
        }

        @Override
        public void onPaySuccess(String params) {
            LyLog.d("jsbridge>反馈给网页 充值成功");
            callJs("sdkPaymentResult", createJsonByParameters(true, new String[]{"gameExtra"}, new String[]{params}));
        }

        @Override
        public void onPayFail(String gameExtra, int errorCode, String errorMsg) {
            LyLog.d("jsbridge>反馈给网页 充值 失败");
            // errorCode is boxed to an Integer and so arrives as a JSON number, while gameExtra
            // and des are strings.
            callJs("sdkPaymentResult", createJsonByParameters(false, new String[]{"gameExtra", "code", "des"}, new Object[]{gameExtra, errorCode, errorMsg}));
        }

        @Override
        public void onShareSuccess(String msg) {
            LyLog.d("jsbridge>反馈给网页 分享 成功");
            callJs("sdkFbShareResult", createJsonJustStatus(true));
        }

        @Override
        public void onShareCancel(String msg) {
            LyLog.d("jsbridge>反馈给网页 分享 取消");
            // Cancel and error both report resultStatus false; isCancel is what tells them apart,
            // and success carries no isCancel key.
            callJs("sdkFbShareResult", createJsonByParameters(false, new String[]{"isCancel"}, new Object[]{true}));
        }

        @Override
        public void onShareError(String msg) {
            LyLog.d("jsbridge>反馈给网页 分享 失败");
            callJs("sdkFbShareResult", createJsonByParameters(false, new String[]{"isCancel"}, new Object[]{false}));
        }

    };

    /**
     * 广告的监听对象
     */
    protected AdListener adsListener = new AdListener() {
        @Override
        public void onAdOpened(AdType adType, String placementName) {
            LyLog.d("jsbridge>反馈给网页 特殊埋点  打开 " + adType.typeName);
            // Ad events are routed by the numeric type, each to its own JS function; a type
            // matching none of the three sends nothing. callbackType marks the event: 1 opened, 2
            // open failed, 3 closed, 5 clicked.
            if (adType.type == AdType.REWARDEDVIDEO.type) {//激励视频
                callJs("sdkShowRewardedVideoResult", createJsonByParameters(true, new String[]{"placementName", "callbackType", "rewarded"}, new Object[]{placementName, 1, false}));
            } else if (adType.type == AdType.INTERSTITIAL.type) {//插屏
                callJs("sdkShowInterstitialResult", createJsonByParameters(true, new String[]{"placementName", "callbackType", "rewarded"}, new Object[]{placementName, 1, false}));
            } else if (adType.type == AdType.BANNER.type) {//banner
                callJs("sdkCreateBannerResult", createJsonByParameters(true, new String[]{"placementName", "callbackType", "rewarded"}, new Object[]{placementName, 1, false}));
            }
        }

        @Override
        public void onAdOpenFailed(AdType adType,
                                   String placementName,
                                   int errorCode,
                                   String msg) {
            LyLog.e("jsbridge>反馈给网页 特殊埋点  失败:adType>" + adType.typeName + "  placementName>" + placementName + "  code>" + errorCode + "   message>" + msg);
            if (adType.type == AdType.REWARDEDVIDEO.type) {
                // Only this failure path sends resultStatus false, with callbackType 2.
                callJs("sdkShowRewardedVideoResult", createJsonByParameters(false, new String[]{"placementName", "callbackType", "rewarded"}, new Object[]{placementName, 2, false}));
            } else if (adType.type == AdType.INTERSTITIAL.type) {
                callJs("sdkShowInterstitialResult", createJsonByParameters(false, new String[]{"placementName", "callbackType", "rewarded"}, new Object[]{placementName, 2, false}));
            } else if (adType.type == AdType.BANNER.type) {
                callJs("sdkCreateBannerResult", createJsonByParameters(false, new String[]{"placementName", "callbackType", "rewarded"}, new Object[]{placementName, 2, false}));
            }
        }

        @Override
        public void onAdClosed(AdType adType, String placementName, boolean isFinish) {
            LyLog.d("jsbridge>反馈给网页 特殊埋点  关闭 " + adType.typeName);
            if (adType.type == AdType.REWARDEDVIDEO.type) {
                // Only the close event passes isFinish as rewarded; every other event sends false.
                callJs("sdkShowRewardedVideoResult", createJsonByParameters(true, new String[]{"placementName", "callbackType", "rewarded"}, new Object[]{placementName, 3, isFinish}));
            } else if (adType.type == AdType.INTERSTITIAL.type) {
                callJs("sdkShowInterstitialResult", createJsonByParameters(true, new String[]{"placementName", "callbackType", "rewarded"}, new Object[]{placementName, 3, isFinish}));
            } else if (adType.type == AdType.BANNER.type) {
                callJs("sdkCreateBannerResult", createJsonByParameters(true, new String[]{"placementName", "callbackType", "rewarded"}, new Object[]{placementName, 3, isFinish}));
            }
        }

        @Override
        public void onAdClicked(AdType adType, String placementName) {
            LyLog.d("jsbridge>反馈给网页 特殊埋点 点击 " + adType.typeName);
            if (adType.type == AdType.REWARDEDVIDEO.type) {
                callJs("sdkShowRewardedVideoResult", createJsonByParameters(true, new String[]{"placementName", "callbackType", "rewarded"}, new Object[]{placementName, 5, false}));
            } else if (adType.type == AdType.INTERSTITIAL.type) {
                callJs("sdkShowInterstitialResult", createJsonByParameters(true, new String[]{"placementName", "callbackType", "rewarded"}, new Object[]{placementName, 5, false}));
            } else if (adType.type == AdType.BANNER.type) {
                callJs("sdkCreateBannerResult", createJsonByParameters(true, new String[]{"placementName", "callbackType", "rewarded"}, new Object[]{placementName, 5, false}));
            }
        }

        @Override
        public void onOfferwallAdCredited(int credits,
                                          int totalCredits,
                                          boolean isFinish,
                                          String placementName) {

        }

    };

    protected DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Only logs the dismissal; the page is not called.
            LyLog.d("jsbridge>反馈给网页 网页  关闭");
        }
    };

    protected BriraTorSdk.OnCutoutChangeListener cutoutChangeListener = new BriraTorSdk.OnCutoutChangeListener() {
        @Override
        public void onCutoutChange(final int[] deltas) {
            LyLog.d("jsbridge>反馈给网页 刘海屏 改变");
            // deltas must hold at least four entries, read in the order left, top, right, bottom;
            // a shorter array throws ArrayIndexOutOfBoundsException inside this callback.
            callJs("sdkSetOnCutoutChangeResult",createJsonByParameters(true, new String[]{"left", "top", "right", "bottom"}, new Integer[]{deltas[0], deltas[1], deltas[2], deltas[3]}));
        }
    };


}
