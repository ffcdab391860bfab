/*
 * Login home page: tapping a platform button starts that login through LoginManager, but only
 * while the agreement checkbox is ticked. A first guest login goes through the guest warning page
 * instead. Links in the agreement text open the web view page with the matching terms or privacy
 * URL.
 */
package com.brirator.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.Nullable;

import com.brirator.core.common.constant.PlatformDef;
import com.brirator.core.common.util.ResourceUtil;
import com.brirator.core.ui.LoginManager;
import com.brirator.core.ui.widget.PixelationTextView;
import com.brirator.core.widget.LyToast;
import com.brirator.seaui.R;
import com.brirator.ui.SdkUiActivity;

public class LoginPageFragment extends BaseFragment implements View.OnClickListener, PixelationTextView.OnHtmlClickListener {
    /**
     * Read on each login tap to check the agreement.
     */
    private CheckBox checkBox;

    public LoginPageFragment() {
        super(R.layout.fragment_login_page);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkBox = getView().findViewById(R.id.checkbox_agreement);
        PixelationTextView lb_agreement = getView().findViewById(R.id.lb_agreement);
        lb_agreement.setOnHtmlClickListener(this);

        // Only these four platforms get click listeners. Each button is found by a view tag equal
        // to the platform name, and a platform with no such view in the layout is skipped.
        PlatformDef[] loginTypes = new PlatformDef[]{
                PlatformDef.HUAWEI,
                PlatformDef.GUEST,
                PlatformDef.FB,
                PlatformDef.GP
        };


        for (PlatformDef item : loginTypes) {
            View view = getView().findViewWithTag(item.getPlatformName());
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onHtmlClick(String tag, String value) {
        // Any other link tag still opens the web view page, with a bundle that holds no url. If
        // the web view page is still in the manager it is reused, and this bundle is not applied.
        Bundle bundle = new Bundle();
        if ("termsofservice".equalsIgnoreCase(tag)) {
            bundle.putString("url", ResourceUtil.findStringByName("url_termsofservice"));
        } else if("privacypolicy".equalsIgnoreCase(tag)){
            bundle.putString("url",ResourceUtil.findStringByName("url_privacypolicy"));
        }
        ((SdkUiActivity) getActivity()).addFragment("TAG_PAGE_WEBVIEW", bundle, true);
    }

    @Override
    public void onClick(View v) {
        // Every login button is blocked with a toast until the agreement checkbox is ticked.
        if (!checkBox.isChecked()) {
            LyToast.showShortTimeToast(getContext(), getString(R.string.tips_alert_agreement));
        } else {
            // A guest tap opens the guest warning page unless the last login was already a guest.
            // In that case, as for every other platform, it logs in directly with the button's
            // tag.
            if (PlatformDef.GUEST.getPlatformName().equals(v.getTag().toString())) {
                if (!LoginManager.getInstance().isGuestLoginLast()) {
                    ((SdkUiActivity) getActivity()).addFragment("TAG_PAGE_ALERTGUEST", null, true);
                    return;
                }
            }
            LoginManager.getInstance().userLogin(v.getTag().toString());
        }
    }
}
