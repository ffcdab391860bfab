/*
 * Controls navigation, error recovery and resource loading for the game WebView. Navigation keeps
 * http, https and file URLs inside the view and hands other schemes to an ACTION_VIEW intent.
 * Finished pages go to OnPageFinishedListener, and load errors go to NetWorkUnavailableListener,
 * whose handleNetWorkError code picks the response. Resource requests whose URL contains the game
 * folder path are answered from the app's gameresource assets when a file with a known extension
 * matches; otherwise the platform's response is kept.
 */
package com.torravio.h5framework.webconfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brirator.core.common.util.ContextUtil;
import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.ResourceUtil;
import com.brirator.core.common.util.RunnableHandler;
import com.brirator.core.widget.LyAlertDialog;
import com.brirator.core.widget.LyDialog;

import java.io.InputStream;

public class LyWebViewClient extends WebViewClient {

    //保存在本地的组图片的文件夹名
    private final String IMG_FOLDER_NAME = "/mud_Dbj/Dbj_Android/";

    /**
     * Checked after IMG_FOLDER_NAME in shouldInterceptRequest; the text after the first matching
     * marker becomes the asset key.
     */
    private final String IMG_FOLDER_NAME1 = "/mud_Dbj/Dbj_Android/";
    private final String IMG_FOLDER_NAME2 = "/mud_Dbj/Dbj_Android/";
    private Activity activity;
    private OnPageFinishedListener pageFinishListener;
    private NetWorkUnavailableListener netWorkUnavailableListener;

    public LyWebViewClient(Activity activity, OnPageFinishedListener pageFinishListener, NetWorkUnavailableListener netWorkUnavailableListener) {
        this.activity = activity;
        this.pageFinishListener = pageFinishListener;
        this.netWorkUnavailableListener = netWorkUnavailableListener;
    }

    /**
     * Returning false lets the WebView load the URL itself; true means this method handled it.
     * Example: an https link stays in the view, while "tel:123" goes to whatever activity handles
     * that scheme. A failed start is only logged and still returns true.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)){
            return false;
        }
        LyLog.v("开始加载网页:" + url);
        if (url.startsWith("http:") ||url.startsWith("https:") || url.startsWith("file:")) {
            return false;
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                ContextUtil.getCurrentActivity().startActivity(intent);
            }catch (Exception ex){
                LyLog.e(ex.getLocalizedMessage());
                ex.printStackTrace();
            }

        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // With no listener, finished pages are ignored after the platform's handling.
        if (pageFinishListener != null) {
            pageFinishListener.onPageFinished(url);
        }
    }

    @Override
    public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
        LyLog.e("webview onReceivedError errorCode：" + errorCode + " description:" + description + " failingUrl:" + failingUrl);
        // Without a listener a network dialog is shown. With one, onNetWorkError runs first and
        // the returned action code is applied afterwards.
        if (netWorkUnavailableListener == null) {
            //默认显示超时提示
            showNetWorkDialog();
        } else {
            netWorkUnavailableListener.onNetWorkError(failingUrl);
            int errorAction = netWorkUnavailableListener.handleNetWorkError();
            ResourceUtil.getAppLocale(ContextUtil.getApplicationContext());
            // Codes: 2 does nothing; 1 loads getErrorPage when it is non-empty; 4 reloads
            // failingUrl after 1000 ms; 3 and any other value show the network dialog.
            switch (errorAction) {
                case 2:
                    break;
                case 1:
                    String errorPage = netWorkUnavailableListener.getErrorPage();
                    if (!TextUtils.isEmpty(errorPage)) {
                        LyLog.e("加载错误网页");
                        view.loadUrl(errorPage);
                    }
                    break;
                case 4:
                    RunnableHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(failingUrl);
                        }
                    }, 1000);

                    break;
                case 3:
                    showNetWorkDialog();
                    break;
                default:

                    showNetWorkDialog();
                    break;
            }
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

    }

    /**
     * Falls back to built-in English text when the tips_network_unavailable string is empty.
     * Pressing OK calls onNetWorkDialogClose if a listener exists.
     */
    private void showNetWorkDialog() {
        String content = ResourceUtil.findStringByName("tips_network_unavailable");
        String netErrorContent = TextUtils.isEmpty(content) ? "network is unavailable！" : content;
        LyAlertDialog.newInstance(netErrorContent,
                "OK",
                null,
                new LyDialog.DialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogInterface dialog) {
                        if (netWorkUnavailableListener != null) {
                            netWorkUnavailableListener.onNetWorkDialogClose();
                        }
                    }

                    @Override
                    public void onDialogNegativeClick(DialogInterface dialog) {

                    }
                }).showDialog(ContextUtil.getCurrentActivity());
    }


    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Handles the string overload only on API 11 through 20. From API 21 on, the platform's
        // default request overload calls this one, so returning null there keeps the asset lookup
        // from running twice. On the older versions the whole url, not a folder-relative key, is
        // passed on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            WebResourceResponse response = super.shouldInterceptRequest(view, url);
            return getWebResourceResponse(response, url);
        }
        return null;
    }

    /**
     * Opens gameresource/<url> from assets. A known extension wraps the stream in a response with
     * that type, and any other extension closes the stream and keeps the passed response. A
     * missing file throws, is logged, and also keeps the passed response. Example: the key
     * "img/a.png" opens gameresource/img/a.png as image/png.
     */
    private WebResourceResponse getWebResourceResponse(WebResourceResponse response, String url) {
        WebResourceResponse resourceResponse = response;
        if (TextUtils.isEmpty(url)){
            return resourceResponse;
        }
        try {
            LyLog.v("尝试本地加载：" + url);
            InputStream localCopy = activity.getAssets().open("gameresource/" + url);
            if (url.endsWith(".png")) {
                resourceResponse = new WebResourceResponse("image/png", "utf-8", localCopy);
            } else if (url.endsWith(".jpg")) {
                resourceResponse = new WebResourceResponse("image/jpg", "utf-8", localCopy);
            } else if (url.endsWith(".js")) {
                resourceResponse = new WebResourceResponse("application/x-javascript", "utf-8", localCopy);
            } else if (url.endsWith(".txt")) {
                resourceResponse = new WebResourceResponse("text/plain", "utf-8", localCopy);
            } else if (url.endsWith(".mp3")) {
                resourceResponse = new WebResourceResponse("audio/mp3", "utf-8", localCopy);
            }else if (url.endsWith(".json")) {
                resourceResponse = new WebResourceResponse("application/json", "utf-8", localCopy);
            } else {
                localCopy.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LyLog.e("本地加载失败:" + url);
        }
        return resourceResponse;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The platform default is fetched first so it can be returned when no asset matches.
        WebResourceResponse response = super.shouldInterceptRequest(view, request);
        String url = request.getUrl().toString();
        LyLog.v("网页加载资源:" + url);

        String versionSuffix = "?v=11";
        if (url.endsWith(versionSuffix)){
            url = url.substring(0, url.indexOf(versionSuffix));
        }
        if (url.contains(IMG_FOLDER_NAME)) {
            String key = url.substring(url.indexOf(IMG_FOLDER_NAME) + IMG_FOLDER_NAME.length(), url.length());
            response = getWebResourceResponse(response, key);
        }else if (url.contains(IMG_FOLDER_NAME1)) {
            String key = url.substring(url.indexOf(IMG_FOLDER_NAME1) + IMG_FOLDER_NAME1.length(), url.length());
            response = getWebResourceResponse(response, key);
        }else if (url.contains(IMG_FOLDER_NAME2)) {
            String key = url.substring(url.indexOf(IMG_FOLDER_NAME2) + IMG_FOLDER_NAME2.length(), url.length());
            response = getWebResourceResponse(response, key);
        }

        return response;
    }

    /**
     * onReceivedError calls these methods in order: onNetWorkError, then handleNetWorkError, then
     * getErrorPage, the last only for action 1.
     */
    public interface NetWorkUnavailableListener {
        /**
         * 找到错误的网页
         * @return
         */
        String getErrorPage();

        void onNetWorkError(String errorUrl);

        /**
         * 网络连接错误时
         *
         * @return 1 请求错误页面
         * 2 不做处理
         * 3 提示网络不可用
         * 4 延迟1秒重新加载出错的网页
         * 其他 默认提示网络不可用
         */
        int handleNetWorkError();

        void onNetWorkDialogClose();
    }

    public interface OnPageFinishedListener {
        public void onPageFinished(String loadedUrl);
    }
}
