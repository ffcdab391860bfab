/*
 * Gives the game's WebView native handling of page progress, app-cache quota and JavaScript alert,
 * confirm and prompt dialogs. Each JS dialog is shown as a non-cancelable AlertDialog on the given
 * activity. A button click answers its JsResult, which lets the page's waiting script continue.
 * WebViewLoadFinish is notified when progress reaches 100.
 */
package com.torravio.h5framework.webconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.ResourceUtil;

public class LyWebViewChrome extends WebChromeClient {
    private Activity activity;
    private WebViewLoadFinish loadStatus;

    public LyWebViewChrome(Activity activity, WebViewLoadFinish loadfinish) {
        this.activity = activity;
        this.loadStatus = loadfinish;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        // Only the 100% step notifies, and only when a listener was supplied; intermediate
        // progress values are ignored.
        if (loadStatus != null && newProgress == 100) {
            loadStatus.finish();
        }
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants a fixed 200 MB quota (200*1024*1024 bytes), whatever requiredStorage and the
        // current quota are.
        quotaUpdater.updateQuota(200*1024*1024);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        LyLog.v("有弹窗>" + message);
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(activity);
        localBuilder.setMessage(message);
        localBuilder.setCancelable(false);
        localBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
                dialog.dismiss();
            }
        })
                .show();
        // Returning true tells WebView that the app shows the dialog. result must then be
        // confirmed, and setCancelable(false) forces this through the OK button.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        LyLog.v("有弹窗>" + message);
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(activity);
        localBuilder.setTitle(ResourceUtil.findStringByName("alertdialog_title")).setMessage(message);
        localBuilder.setCancelable(false);
        // The buttons take string resource ids from findStringIdByName, while the title takes text
        // from findStringByName. Submit sits in the negative slot and confirms; cancel sits in the
        // neutral slot and cancels.
        localBuilder.setNegativeButton(ResourceUtil.findStringIdByName("alertdialog_submit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
                dialog.dismiss();
            }
        }).setNeutralButton(ResourceUtil.findStringIdByName("alertdialog_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
                dialog.dismiss();
            }
        }).show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        LyLog.v("有弹窗>" + message);

        AlertDialog.Builder localBuilder = new AlertDialog.Builder(activity);
        // The message and an input prefilled with defaultValue are stacked vertically in one
        // layout, which serves as the dialog's view.
        LinearLayout dialog = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setLayoutParams(params);
        dialog.setOrientation(LinearLayout.VERTICAL);
        TextView tv_msg = new TextView(activity);
        tv_msg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv_msg.setText(message);
        dialog.addView(tv_msg);
        final EditText editText = new EditText(activity);
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setText(defaultValue);
        dialog.addView(editText);
        localBuilder.setTitle(ResourceUtil.findStringByName("alertdialog_title")).setView(dialog);
        localBuilder.setCancelable(false);
        localBuilder.setNegativeButton(ResourceUtil.findStringIdByName("alertdialog_submit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null or empty field calls confirm() with no value instead of passing an empty
                // string; any non-empty text is returned exactly as typed.
                if (editText.getText() != null && editText.getText().toString().length() > 0){
                    result.confirm(editText.getText().toString());
                }else{
                    result.confirm();
                }
                dialog.dismiss();
            }
        }).setNeutralButton(ResourceUtil.findStringIdByName("alertdialog_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
                dialog.dismiss();
            }
        }).show();
        return true;
    }

    /**
     * The listener may be null in the constructor, and onProgressChanged tolerates that.
     */
    public interface WebViewLoadFinish {
        void finish();
    }
}
