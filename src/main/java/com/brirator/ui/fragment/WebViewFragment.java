/*
 * Shows the page at the "url" argument in a WebView, with a progress bar that is visible while
 * each page loads. Links open inside the same view. The back button and the system back both
 * return to the login home page, and onDestroy destroys the WebView.
 */
package com.brirator.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.brirator.core.ui.widget.PixelationTextView;
import com.brirator.seaui.R;

public class WebViewFragment extends BaseFragment implements View.OnClickListener, PixelationTextView.OnHtmlClickListener {
    /**
     * Both views are held as fields so the client callbacks can reach the progress bar and
     * onDestroy can release them.
     */
    private ProgressBar progressBar;
    private WebView webView;

    public WebViewFragment() {
        super(R.layout.fragment_webview);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.btn_back).setOnClickListener(this);
        progressBar = getView().findViewById(R.id.sdk_progressBar);
        webView = getView().findViewById(R.id.sdk_webview);
        // A transparent background lets the page layout show through until the content draws.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link here keeps each navigation inside this
                // WebView rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The null check covers callbacks that arrive after onDestroy has cleared the
                // field.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // The URL comes from the arguments that addFragment set when this page was first created.
        // If they hold no "url", null is passed to loadUrl.
        String url = (String) getArguments().get("url");
        webView.loadUrl(url);
    }

    @Override
    public void onHtmlClick(String tag, String value) {

    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_back == v.getId()) {
            // The back button does not step back through the WebView history; it leaves the page
            // for the login home page.
            popBackToPage("TAG_PAGE_LOGIN_HOME");
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and both fields are cleared so the page can be collected. Any
        // exception during cleanup is printed rather than thrown.
        super.onDestroy();
        try {
            if (progressBar != null) {
                progressBar.clearAnimation();
                progressBar = null;
            }
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default single pop, so the system back also returns to the login home page.
        popBackToPage("TAG_PAGE_LOGIN_HOME");
    }
}
