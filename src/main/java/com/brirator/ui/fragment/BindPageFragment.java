/*
 * Account bind page: the Google and Facebook items pass their view tag to LoginManager.userBind,
 * skip continues as guest, and both the back button and the system back return to the login home
 * page.
 */
package com.brirator.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.brirator.core.ui.LoginManager;
import com.brirator.core.ui.widget.PixelationTextView;
import com.brirator.seaui.R;

public class BindPageFragment extends BaseFragment implements View.OnClickListener, PixelationTextView.OnHtmlClickListener {

    public BindPageFragment() {
        super(R.layout.fragment_bind_page);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.btn_back).setOnClickListener(this);
        getView().findViewById(R.id.bind_item_google).setOnClickListener(this);
        getView().findViewById(R.id.bind_item_facebook).setOnClickListener(this);
        getView().findViewById(R.id.bind_btn_skip).setOnClickListener(this);
    }

    @Override
    public void onHtmlClick(String tag, String value) {

    }

    @Override
    public void onClick(View v) {
        // Only the back and skip buttons are matched by id. Any other registered view, meaning the
        // two bind items, must carry a tag naming the platform, which is passed to userBind.
        if (R.id.btn_back == v.getId()) {
            popBackToPage("TAG_PAGE_LOGIN_HOME");
        } else if (R.id.bind_btn_skip == v.getId()) {
            LoginManager.getInstance().continueGuest();
        } else {
            LoginManager.getInstance().userBind(v.getTag().toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Overrides the default single pop so back always lands on the login home page, however
        // many pages are stacked.
        popBackToPage("TAG_PAGE_LOGIN_HOME");
    }
}
