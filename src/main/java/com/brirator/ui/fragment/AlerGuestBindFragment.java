/*
 * Prompt shown to a guest offering to bind an account: the bind button opens the bind page on the
 * back stack, the other button continues as guest through LoginManager, and back returns to the
 * login home page.
 */
package com.brirator.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.brirator.core.ui.LoginManager;
import com.brirator.core.ui.widget.PixelationTextView;
import com.brirator.seaui.R;
import com.brirator.ui.SdkUiActivity;

public class AlerGuestBindFragment extends BaseFragment implements View.OnClickListener, PixelationTextView.OnHtmlClickListener {

    public AlerGuestBindFragment() {
        super(R.layout.dialog_alert_guestbind);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view exists by onActivityCreated, so the listeners can be attached here.
        getView().findViewById(R.id.alertbind_guest).setOnClickListener(this);
        getView().findViewById(R.id.alertbind_bind).setOnClickListener(this);
    }

    @Override
    public void onHtmlClick(String tag, String value) {

    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by their view tag, ignoring case. Any tag other than BIND,
        // including the guest button's, continues as guest.
        if ("BIND".equalsIgnoreCase(v.getTag().toString())) {
            ((SdkUiActivity) getActivity()).addFragment("TAG_PAGE_BIND", null, true);
        } else {
            LoginManager.getInstance().continueGuest();
        }
    }

    @Override
    public void onBackPressed() {
        popBackToPage("TAG_PAGE_LOGIN_HOME");
    }
}
