/*
 * Hosts an H5 game in a full-screen WebView and manages how the page is loaded and shown. onCreate
 * sets up the view and immediately loads the last saved game address, if there is one. It also
 * asks the SDK for the current address; loadUrl saves that address for the next launch but loads
 * it only when nothing was loaded yet. The page stays hidden until LyWebViewClient reports it
 * finished, and onNetWorkError records a failing URL so that the finish callback keeps that page
 * hidden while the client retries it. Lifecycle, permission and back-key events are forwarded to
 * LySDKManager.
 */
package com.torravio.h5framework.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.torravio.h5framework.bridge.WebViewApiObj;
import com.torravio.h5framework.webconfig.LyWebViewChrome;
import com.torravio.h5framework.webconfig.LyWebViewClient;
import com.brirator.core.common.event.init.ReqInitAddressResultEvent;
import com.brirator.core.common.util.ContextUtil;
import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.NetworkUtils;
import com.brirator.core.common.util.ResourceUtil;
import com.brirator.core.common.util.RunnableHandler;
import com.brirator.core.common.util.SharedPreferencesUtils;
import com.brirator.core.entrance.listener.AddressListener;
import com.brirator.core.widget.LoadingDialog;
import com.brirator.core.widget.SplashView;
import com.brirator.sdk.LySDKManager;
import com.brirator.task.entity.response.ReqInitAddressResult;
import com.xydxdbj.wxmud.idle.R;

import java.io.File;

public class H5GameActivity extends Activity {

    private WebView webView;
    private WebViewApiObj webViewApiObj;
    private View loadingBgView;
    private LyWebViewClient webClient;
    /**
     * Holds the URL last reported by onNetWorkError. The delayed check in onPageFinished compares
     * against it to keep a failed page hidden, then resets it to empty.
     */
    private String lastFailUrl = "";

    /**
     * Holds the address this session loaded, taken either from the saved preference or from the
     * first non-empty loadUrl call. Empty means nothing was loaded yet, and the finish and success
     * events are tracked only for this URL.
     */
    private String pageUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LySDKManager.getInstance().setGameActivityClazz(getClass());
        LySDKManager.getInstance().requestFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        webView = findViewById(R.id.h5game);
        loadingBgView = findViewById(R.id.bg_loading);
        // The bridge must exist before setUpWebView, which registers it as the JavaScript
        // interface. Its onLoad callback and the 600 ms timer below both call onGameReady.
        webViewApiObj = new WebViewApiObj(this, webView) {
            @Override
            public void onLoad() {
                LySDKManager.getInstance().onGameReady();
            }
        };
        setUpWebView();

        LySDKManager.getInstance().showSplashView(this, new SplashView.SplashFinishListener() {
            @Override
            public void onFinish() {

            }
        });
        //检测网页加载超时
        RunnableHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fires 600 ms after onCreate whatever state the page is in, so onGameReady still
                // reaches the SDK if the page never triggers onLoad.
                LySDKManager.getInstance().onGameReady();
            }
        },600);
        webViewApiObj.activityCallInit();
        //显示页面前先隐藏webview，视觉效果更加
        webView.setVisibility(View.GONE);
        // Fast path: a URL saved by an earlier loadUrl starts loading before the address request
        // returns. Example: the preference holds A and the request returns B; A loads now, B is
        // saved, and only the next launch opens B.
        pageUrl = SharedPreferencesUtils.getString("lastGetUrl");
        if (!TextUtils.isEmpty(pageUrl)){
            LySDKManager.getInstance().trackEvent("showpage_begin",null,null);
            webView.loadUrl(pageUrl);
        }

        LySDKManager.getInstance().trackEvent("initaddress_begin",null,null);
        // On success the address from the event goes to loadUrl; when isDebug is true, a URL typed
        // into a dialog is used instead. On failure only an event is recorded, and any cached page
        // keeps loading.
        LySDKManager.getInstance().initAddress(this, new AddressListener() {
            @Override
            public void success(ReqInitAddressResultEvent event) {
                LyLog.e("webView开始加载网页");
                if (isDebug()){
                    final EditText et=new EditText(H5GameActivity.this);
                    et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    et.setHint("请输入http://或https://的连接地址");
                    et.setLines(1);
                    new AlertDialog.Builder(H5GameActivity.this).setTitle("请输入要访问的连接地址").setView(et).setNegativeButton("立刻访问", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            RunnableHandler.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextUtils.isEmpty(et.getText())){
                                        Toast.makeText(H5GameActivity.this,"连接不能为空",Toast.LENGTH_SHORT).show();
                                    }else{
                                        if (!et.getText().toString().startsWith("http://") && !et.getText().toString().startsWith("https://")){
                                            Toast.makeText(H5GameActivity.this,"连接必须以http或https开头",Toast.LENGTH_SHORT).show();
                                        }else{
                                            dialog.dismiss();
                                            loadUrl(et.getText().toString());
                                        }
                                    }
                                }
                            });

                        }
                    }).create().show();
                }else{
                    ReqInitAddressResult resultInfo = event.getData();
                    //游戏地址
                    String gameAddress = resultInfo.getGameAddress();
                    // An empty gameAddress still reaches loadUrl, which saves it and tracks
                    // initaddress_null but loads nothing.
                    loadUrl(gameAddress);
                }
            }

            @Override
            public void fail() {
                LySDKManager.getInstance().trackEvent("initaddress_fail", ResourceUtil.findStringByName("ev_initaddress_fail"),null);
            }
        });
    }

    /**
     * Saves url as the next launch's cached address, even when it is empty, so an empty value
     * removes the fast path for the next start. It loads url only when pageUrl is still empty, so
     * in this session a cached page is never replaced by the fresh address.
     */
    private void loadUrl(String url){

        //保存最后一次获取的url
        SharedPreferencesUtils.setString("lastGetUrl",url);
        LyLog.v("游戏的地址："+url);
        if (TextUtils.isEmpty(url))
        {
            LySDKManager.getInstance().trackEvent("initaddress_null",null,null);
        }
        else
        {
            LySDKManager.getInstance().trackEvent("initaddress_success",null,null);
        }
        if (TextUtils.isEmpty(pageUrl) && !TextUtils.isEmpty(url)){
            LySDKManager.getInstance().trackEvent("showpage_begin",null,null);
            pageUrl = url;
            webView.loadUrl(pageUrl);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LySDKManager.getInstance().onActivityResult(this,requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LySDKManager.getInstance().onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LySDKManager.getInstance().onWindowFocusChanged(this,hasFocus);
    }

    /**
     * super.onBackPressed is not called, so back never finishes the activity here. The SDK is told
     * first, then its exit dialog is shown.
     */
    @Override
    public void onBackPressed() {
        LySDKManager.getInstance().onBackPressed(this);
        LySDKManager.getInstance().showExitDialog(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LyLog.e("keyCode:"+keyCode);
        // The back key is consumed and routed to onBackPressed, so the default key handling never
        // receives it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the home screen through an ACTION_MAIN intent with CATEGORY_HOME instead of finishing
     * this activity.
     */
    private void backToHome() {
        LySDKManager.getInstance().onBackPressed(this);
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    private void setUpWebView() {
        if (null == webView) {
            return;
        }

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        // The cache mode is chosen once, at setup. With a network it uses normal HTTP caching;
        // without one it loads only cached content, so an offline start can still show a game
        // cached earlier.
        if (NetworkUtils.isNetworkAvaiable(ContextUtil.getCurrentActivity())) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        settings.setAppCacheEnabled(true);
        File cacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE);
        settings.setAppCachePath(cacheDir.getPath());
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        String userAgent = settings.getUserAgentString();
        // The marker is appended directly to the stock user agent, so every request from this view
        // carries it.
        userAgent = userAgent + "MLyBrowser/2.0";
        settings.setUserAgentString(userAgent);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setTextZoom(100);
        // Registered before any loadUrl call in onCreate, because WebView exposes an added
        // interface only to pages loaded after it.
        webView.addJavascriptInterface(webViewApiObj, WebViewApiObj.lyWebApi);
        //file协议页面不可跨域访问
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);


        // After 300 ms this either clears lastFailUrl, leaving a failed page hidden, or shows the
        // WebView. In the second case it tracks showpage_success 300 ms later if url is pageUrl.
        webClient = new LyWebViewClient(this, new LyWebViewClient.OnPageFinishedListener() {
            @Override
            public void onPageFinished(final String url) {
                //网页加载完毕，延迟0.3秒，显示网页
                if (pageUrl.equals(url)){
                    LySDKManager.getInstance().trackEvent("showpage_finish",null,null);
                }
                RunnableHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(lastFailUrl.equals(url)){
                            //网页加载失败
                            lastFailUrl = "";
                        }else{
                            webView.setVisibility(View.VISIBLE);
                            RunnableHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (pageUrl.equals(url)){
                                        LySDKManager.getInstance().trackEvent("showpage_success",null,null);
                                    }
                                }
                            },300);
                        }
                    }
                }, 300);
            }
        }, new LyWebViewClient.NetWorkUnavailableListener() {
            @Override
            public String getErrorPage() {
                // LyWebViewClient reads this only for action code 1, where it reloads the
                // session's main page.
                return pageUrl;
            }

            @Override
            public void onNetWorkError(String failingUrl) {
                // Recording the URL lets the delayed check in onPageFinished keep the view hidden
                // if the failed load also reports a finish.
                lastFailUrl = failingUrl;
                webView.setVisibility(View.GONE);
                LySDKManager.getInstance().trackEvent("showpage_fail",null,null);

            }

            @Override
            public int handleNetWorkError() {
                // Code 4 makes LyWebViewClient reload the failing URL after 1000 ms. Each new
                // failure returns 4 again, so the load is retried until it succeeds.
                return 4;
            }

            @Override
            public void onNetWorkDialogClose() {
            }
        });
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new LyWebViewChrome(this, new LyWebViewChrome.WebViewLoadFinish() {
            @Override
            public void finish() {
                //网页加载完毕
            }
        }));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The cleanup runs after super.onDestroy. Both database deletes share the try block, so an
        // exception from clearHistory or destroy skips them.
        if (webView != null) {
            try {
                webView.clearHistory();
                webView.destroy();
                deleteDatabase("webview.db");
                deleteDatabase("webviewCache.db");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LoadingDialog.hiddenDialog();
    }

    private boolean isDebug(){
        return false;
    }

}
