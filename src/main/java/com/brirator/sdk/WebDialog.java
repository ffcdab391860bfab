/*
 * Builds a full-screen dialog whose only content is a WebView with a close button pinned to the
 * top end corner, and starts loading the page before returning it unshown. A WebViewClient sends
 * main-frame load failures to the error page, and the dismiss listener destroys the WebView before
 * handing the dismiss on to the caller, so the caller must show the dialog and cannot reuse it
 * once dismissed.
 */
package com.brirator.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * The web page dialog of LySDKManager.createWebDialog.
 */
final class WebDialog {

    private WebDialog() {
    }

    /**
     * A full-screen dialog (not shown yet) with a web page; a failed page load shows errorUrl when given.
     * The close button or back closes it.
     */
    static Dialog create(Activity activity, String url, final String errorUrl, final DialogInterface.OnDismissListener onDismiss) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only failures of the page itself count, not of its images or scripts; comparing
                // with errorUrl stops a loop, since an unreachable error page would otherwise
                // reload itself on every failure.
                if (request.isForMainFrame() && errorUrl != null && !errorUrl.equals(request.getUrl().toString())) {
                    view.loadUrl(errorUrl);
                }
            }
        });
        ImageButton close = new ImageButton(activity);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Destroying first frees the WebView whatever the caller's listener does; the
                // destroyed view cannot load anything again.
                webView.destroy();
                if (onDismiss != null) {
                    onDismiss.onDismiss(d);
                }
            }
        });
        webView.loadUrl(url);
        return dialog;
    }
}
