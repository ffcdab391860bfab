/*
 * Warning page shown before a first guest login: confirming logs in with the platform named by the
 * tapped button's tag, and the other button returns to the login home page.
 */
package com.brirator.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.brirator.core.ui.LoginManager;
import com.brirator.core.ui.widget.PixelationTextView;
import com.brirator.seaui.R;

public class AlertGusetLoginFragment extends BaseFragment implements View.OnClickListener, PixelationTextView.OnHtmlClickListener {

    public AlertGusetLoginFragment() {
        super(R.layout.dialog_alert_guestlogin);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.alertguest_guest).setOnClickListener(this);
        getView().findViewById(R.id.alertguest_other).setOnClickListener(this);
    }

    @Override
    public void onHtmlClick(String tag, String value) {

    }

    @Override
    public void onClick(View v) {
        // The OTHER tag, in any case, goes back to the home page. Every other tag is passed as the
        // platform name to userLogin.
        if ("OTHER".equalsIgnoreCase(v.getTag().toString())) {
            popBackToPage("TAG_PAGE_LOGIN_HOME");
        } else {
            LoginManager.getInstance().userLogin(v.getTag().toString());
        }
    }
}
