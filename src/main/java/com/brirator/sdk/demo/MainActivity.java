/*
 * Demo activity that drives the SDK end to end and also watches the main thread for stalls.
 * onCreate installs a main-looper message printer that times each dispatched message with
 * CheckTask; when one message runs past 160 ms, the main thread's stack is logged. It then starts
 * login, shows the splash, and initialises the SDK after the splash ends. The SDK listener builds
 * a RoleInfo from the login result. Afterwards onCreate lays out the screen, adjusts for a display
 * cutout, and shows the Firebase token. onClick routes each button to an SDK feature, and
 * lifecycle callbacks are forwarded to the SDK where needed. onDestroy removes the printer and
 * stops the watchdog thread.
 */
package com.brirator.sdk.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Printer;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.brirator.core.common.constant.PlatformDef;
import com.brirator.core.common.entity.BasicInfo;
import com.brirator.core.common.entity.HistoryOrder;
import com.brirator.core.common.entity.RoleInfo;
import com.brirator.core.common.entity.SdkPaymentInfo;
import com.brirator.core.common.share.ShareObject;
import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.LyUtils;
import com.brirator.core.common.util.OpenAutoStartUtil;
import com.brirator.core.common.util.ResourceUtil;
import com.brirator.core.common.util.RunnableHandler;
import com.brirator.core.common.util.ScreenUtil;
import com.brirator.core.common.util.http.GsonUtil;
import com.brirator.core.entrance.listener.SdkListener;
import com.brirator.core.widget.LoadingDialog;
import com.brirator.core.widget.LyToast;
import com.brirator.core.widget.SplashView;
import com.brirator.firebase.FirebaseManager;
import com.brirator.firebase.FirebaseRemoteConfigHelper;
import com.brirator.sdk.LySDKManager;
import com.xydxdbj.wxmud.idle.R;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class MainActivity extends Activity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set true only by onInitSuccess.
     */
    private boolean inited;
    private RoleInfo roleInfo;
    private Switch languageSwitch;
    private GameRequestDialog requestDialog;
    private CallbackManager callbackManager;
    /**
     * Gates the pay button; set true on login and false on login failure and on either logout
     * result.
     */
    private boolean hasLogin;
    CheckTask mCheckTask = new CheckTask();
    /**
     * Parallel to amounts: the index chosen in the pay dialog selects both the product code and
     * its price.
     */
    private String [] productCodes = {"com.xydxdbj.test99", "huawei.0.99"};
    private String [] amounts = {"0.99", "0.99"};

    /**
     * Stall watchdog. start() schedules a log on a background thread and end() cancels it, so the
     * log runs only when a dispatch outlasts THRESHOLD.
     */
    private class CheckTask {
        private final int THRESHOLD = 160; //设置卡顿检测时间阈值，160ms
        /**
         * The check runs on its own thread so that it can still fire while the main thread is
         * stuck.
         */
        private HandlerThread mHandlerThread = new HandlerThread("卡顿检测");
        private Handler mHandler;
        private long startTime;
        private Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                log(startTime);
            }
        };

        public CheckTask() {
            // The thread must be started before getLooper() is called in the next line, because
            // the handler needs the thread's looper.
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }

        public void start() {
            startTime = System.currentTimeMillis();
            // Example: a message dispatched at t=0 that runs 200 ms lets the runnable fire at
            // about 160 ms. The log then reports roughly 160 ms, the time at which the check
            // fired, not the full 200 ms.
            mHandler.postDelayed(mRunnable, THRESHOLD);
        }

        public void end() {
            // Cancels the pending log when the dispatch finished within the threshold.
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The main Looper prints a line starting ">>>>> Dispatching" before each message and one
        // starting "<<<<< Finished" after it, so matching those prefixes brackets every message.
        Looper.getMainLooper().setMessageLogging(new Printer() {
            private static final String START = ">>>>> Dispatching";
            private static final String END = "<<<<< Finished";
            @Override
            public void println(String x) {
                if (x.startsWith(START)) {
                    mCheckTask.start();
                } else if (x.startsWith(END)) {
                    mCheckTask.end();
                }
            }
        });
        LySDKManager.getInstance().setGameActivityClazz(getClass());
        LySDKManager.getInstance().requestFullScreen(this);
        // Full-screen mode is requested before super.onCreate and setContentView, in line with
        // window features being set before the content is created.
        super.onCreate(savedInstanceState);
        LySDKManager.getInstance().login(this,PlatformDef.HUAWEI);
        // Init begins only after the splash finishes; the loading dialog is hidden in the init and
        // login callbacks.
        LySDKManager.getInstance().showSplashView(this, new SplashView.SplashFinishListener() {
            @Override
            public void onFinish() {
                LoadingDialog.showDialog(MainActivity.this,null,null);
                LySDKManager.getInstance().init(MainActivity.this, new SdkListener() {
                    @Override
                    public void onInitSuccess() {
                        LoadingDialog.hiddenDialog();
                        inited = true;
                        Toast.makeText(MainActivity.this," init success",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onInitFail(final int code,final String message) {
                        LoadingDialog.hiddenDialog();
                        Toast.makeText(MainActivity.this," init fail " + message,Toast.LENGTH_SHORT).show();
                        LyLog.d("<--->");
                    }

                    @Override
                    public void onLogin(String lyUserId,String lyToken) {
                        LoadingDialog.hiddenDialog();

                        Toast.makeText(MainActivity.this, String.format(ResourceUtil.findStringByName("login_success"), lyUserId),
                                Toast.LENGTH_LONG).show();
                            hasLogin = true;

                        // 登陆成功，构建角色信息并通知SDK登录服务器成功
                        roleInfo = new RoleInfo.Builder()
                                .serverId("1")
                                .serverName("testserver")
                                .platformUId(lyUserId)
                                .roleId(lyUserId)
                                .roleName(lyUserId)
                                .roleLevel(1)
                                .vipLevel(1)
                                .battleStrength(10000)
                                .roleCTime(1550028453L)
                                .build();
                        // roleInfo is kept for the createRole, loginService and roleUpgradle
                        // buttons. lyUserId stands in for platform id, role id and role name on
                        // fixed server "1".
                        LySDKManager.getInstance().onLoginServerSuc(roleInfo);
                    }

                    @Override
                    public void onLoginFail(final int code,final String message) {
                        LoadingDialog.hiddenDialog();
                        hasLogin = false;
                        Toast.makeText(getApplicationContext(), getApplication().getString(R.string.login_fail),
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onLogoutSuccess() {
                        hasLogin = false;
                        Toast.makeText(getApplicationContext(), getApplication().getString(R.string.logout_success),
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onLogoutFail() {
                        hasLogin = false;
                        Toast.makeText(getApplicationContext(), getApplication().getString(R.string.logout_fail),
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onExit(int sdkChannelId) {
                        LySDKManager.getInstance().exitGame();
                    }

                    @Override
                    public void onPaySuccess(String lyOrderId) {
                        Toast.makeText(getApplicationContext(), getApplication().getString(R.string.pay_success)+lyOrderId,
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onPayFail(String lyOrderId, int code, String message) {
                        Toast.makeText(getApplicationContext(), getApplication().getString(R.string.pay_fail) + "code:" + code + " " + message,
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onQueryOrderSuccess(List<HistoryOrder> historyOrders) {
                        LyLog.d("onQueryOrderSuccess:" + GsonUtil.getInstance().toJson(historyOrders));
                    }

                    @Override
                    public void onQueryOrderFail() {

                    }

                    @Override
                    public void onShareCancel(String platform) {

                    }

                    @Override
                    public void onShareSuccess(final String platform) {
                        Toast.makeText(MainActivity.this, platform + "分享成功！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onShareError(final String platform) {
                        Toast.makeText(MainActivity.this, platform + "分享失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                },null);
                LyLog.d(GsonUtil.getInstance().toJson(BasicInfo.getInstance()));
            }
        });
        // Runs one second after onCreate whatever the splash or init state, so it can fire before
        // init has succeeded.
        RunnableHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LySDKManager.getInstance().onGameReady();
            }
        },1000);
        setContentView(R.layout.activity_main);
        // Starts from the decor view so that every button and text view in the window is resized.
        setButtonTextSize((ViewGroup)getWindow().getDecorView());
        // Padding is added only when cutout use is enabled and the device has one. Example: an 80
        // px notch gives padding (0, 80, 0, 0) in portrait and (80, 0, 0, 0) in landscape.
        if (ScreenUtil.getInstance(this).isUseCutout() && ScreenUtil.getInstance(this).isHasCutout()) {
            int heightPX = ScreenUtil.getInstance(this).getNotchHeight();
            boolean isLandscape = ScreenUtil.getInstance(this).isLandscape(this);
            View view = findViewById(R.id.layout_top);
            int right = 0;
            int left = isLandscape ? heightPX : 0;
            int top = isLandscape ? 0 : heightPX;
            int bottom = 0;
            view.setPadding(left, top, right, bottom);
        }

        final TextView firebaseToken = findViewById(R.id.firebasetoken);
        // The same TextView shows either the token or the error's message.
        FirebaseManager.getInstance().ObtainFirebaseToken(new FirebaseManager.FirebaseTokenListener() {
            @Override
            public void onReceived(String token) {
                firebaseToken.setText(token);
            }

            @Override
            public void onReceivedError(Exception e) {
                firebaseToken.setText(e.getLocalizedMessage());
            }
        });
    }

    /**
     * Recursively walks the view tree, resizing leaf views and descending into groups.
     */
    private void setButtonTextSize(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof ViewGroup) {
                setButtonTextSize((ViewGroup) v);
            } else if (v instanceof Button) {
                Button button = (Button) v;
                // Buttons get horizontal padding from the 18 unit and text from the 28 unit; other
                // text views get the 36 unit, all in pixels.
                int horizontalPix = ScreenUtil.getInstance(this).getHorizontalPX(18);
                button.setPadding(horizontalPix, 0, horizontalPix, 0);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.countTextSize(this, 28));
            } else if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.countTextSize(this, 36));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the printer before quitting the thread so no further start() posts to a handler
        // whose looper has quit.
        Looper.getMainLooper().setMessageLogging(null);
        mCheckTask.mHandlerThread.quit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LySDKManager.getInstance().onActivityResult(this,requestCode,resultCode,data);
    }

    private void onClickRequestButton() {
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage("Come play this level with me")
                .build();
        requestDialog.show(content);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with ResourceUtil's locale before the activity uses it, so
        // resources resolve in that locale.
        super.attachBaseContext(ResourceUtil.changeLocale(base,null));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LySDKManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LySDKManager.getInstance().onWindowFocusChanged(this,hasFocus);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back does not finish the activity; the SDK and its
        // exit dialog decide what happens.
        LySDKManager.getInstance().onBackPressed(this);
        LySDKManager.getInstance().showExitDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.webView: {
                // The dismiss listener only shows a toast when the web dialog closes.
                LySDKManager.getInstance().createWebDialog(this, "https://login.example:8848/overseasLogin/seaLogin.html", null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LyToast.showShortTimeToast(MainActivity.this,"WebView被关闭！");
                    }
                }).show();
                break;
            }
            case R.id.share_fb: {
                // Shares an image expected at the root of external storage; the path is logged to
                // help check it.
                String fbShareImage = Environment.getExternalStorageDirectory().getPath() + File.separator + "fbShareImage.png";
                LyLog.d("path:" + fbShareImage);
                ShareObject shareObject = ShareObject.newBuilder()
                        .sharePlatform("FB")
                        .shareUrl("")
                        .title("分享标题")
                        .des("分享描述！")
                        .imgPath(fbShareImage)
                        .extra(null)
                        .build();
                LySDKManager.getInstance().share(MainActivity.this, shareObject);
                break;
            }
            case R.id.rateus: {
                LySDKManager.getInstance().rateUs(this);
                break;
            }
            case R.id.feedback: {
                LyUtils.mailto(MainActivity.this, "feedback@mail.example, support@mail.example", "游戏bug反馈", "用户id:xxx\n"
                        + "区服id：xxx\n"
                        + "角色id:xxx\n"
                        + "问题描述：充值活动没有获得神兽");
                break;
            }
            case R.id.loginBtn: {
                LoadingDialog.showDialog(this,null,null);
                LySDKManager.getInstance().login(this);
                break;
            }
            case R.id.loginService: {
                // Reports the stored role if login built one, otherwise a failure code and
                // message.
                if(roleInfo != null) {
                    LySDKManager.getInstance().onLoginServerSuc(roleInfo);
                }else{
                    LySDKManager.getInstance().onLoginServerFail("100030","此处的code和message有游戏传递");
                }
                break;
            }
            case R.id.createRole: {
                /**
                 *注意：游戏角色创建成功后，必须调用LyGameSDK的onCreateRoleSuc或者onCreateRoleFail方法将角色信息传入LyGameSDK！
                 **/
                if(roleInfo != null) {
                    LySDKManager.getInstance().onCreateRoleSuc(roleInfo);
                }else{
                    LySDKManager.getInstance().onCreateRoleFail("100020","此处的code和message由游戏传递");
                }
                break;
            }
            case R.id.roleUpgradle: {
                if(roleInfo != null) {
                    LySDKManager.getInstance().updateRoleInfo(roleInfo);
                }
                break;
            }
            case R.id.pay: {
                // Payment needs a logged-in user; otherwise a hint is shown and onClick returns at
                // once.
                if (!hasLogin) {
                    Toast.makeText(getApplicationContext(), getString(R.string.tips_tologin), Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("LIST").setIcon(android.R.drawable.ic_lock_lock);
                builder.setSingleChoiceItems(productCodes, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, valid for both parallel arrays.
                        String productCode = productCodes[which];
                        String amount = amounts[which];
                        // Each payment gets a fresh random UUID as the game order id and is sent
                        // through the "googlepay" channel.
                        SdkPaymentInfo sdkPaymentInfo = new SdkPaymentInfo.Builder()
                                .gameOrderId(UUID.randomUUID().toString())
                                .gameExt("aa")
                                .amount(amount)
                                .currency("USD")
                                .productCode(productCode)
                                .build();
                        LySDKManager.getInstance().pay(MainActivity.this, sdkPaymentInfo, "googlepay");
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                builder.setCancelable(true);
                break;
            }
            case R.id.logout: {
                LySDKManager.getInstance().logout();
                break;
            }
            case R.id.trackEvent: {
                LySDKManager.getInstance().trackEvent("next_day_login", "EVENT_TOKEN_PLACEHOLDER", null);
                break;
            }
            case R.id.crash: {
                // Throws on purpose to test crash capture; no break is needed because the throw
                // leaves the method.
                throw new NullPointerException("测试异常捕捉");
            }
            case R.id.openAutoStart:
                OpenAutoStartUtil.jumpStartInterface(this);
                break;
            case R.id.getRemoteConfig: {
                EditText remoteConfig = findViewById(R.id.remoteConfig);
                EditText remoteConfigDef = findViewById(R.id.remoteConfigDef);
                // The key comes from one field and the fallback default from the other; the result
                // is read as a string and cast to CharSequence for the toast.
                CharSequence remoteConfigVal = (CharSequence) FirebaseRemoteConfigHelper.getInstance().getConfig(remoteConfig.getText().toString(),FirebaseRemoteConfigHelper.TYPE_STRING,remoteConfigDef.getText().toString());
                LyToast.showShortTimeToast(this,remoteConfigVal);
                break;
            }
            case R.id.queryOrder: {
                LySDKManager.getInstance().queryHistoryOrder(this);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds a key=value string joined by '&', with keys in ascending order. Example order: appId,
     * callBackInfo, gameOrderId, platformUId, productCode, roleId, roleName, serverId, serverName.
     * A null value is appended as the text "null".
     */
    public String getPayInfo(String productCode, String platformUId, String serverId, String serverName, String roleId,
                             String roleName, String roleLevel, String callBackInfo, String gameOrderId) {
        // The integer resource is turned into a string by concatenating with an empty string.
        String appId = ResourceUtil.findIntegerByName("briraTorId") + "";
        //对参数名进行从小到大排序
        Map<String, String> map = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                // 升序排序
                return obj1.compareTo(obj2);
            }
        });
        map.put("appId", appId);
        map.put("platformUId", platformUId);
        map.put("serverId", serverId);
        map.put("serverName", serverName);
        map.put("roleId", roleId);
        map.put("roleName", roleName);
        map.put("productCode", productCode);
        map.put("callBackInfo", callBackInfo);
        map.put("gameOrderId", gameOrderId);
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, String> entry : map.entrySet()){
            // The first entry is written without a leading '&'; an empty builder marks that case.
            if("".equals(sb.toString())){
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }else{
                sb.append("&");
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * Called on the watchdog thread while the main thread is still blocked, so the captured stack
     * shows where it is stuck. The elapsed time is measured at capture time.
     */
    private void log(long startTime) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
        for (StackTraceElement s : stackTrace) {
            sb.append(s + "\n");
        }
        Log.w("BLOCKCHECK", "卡顿了" + (System.currentTimeMillis() - startTime) + "毫秒 " + sb.toString());
    }
}
