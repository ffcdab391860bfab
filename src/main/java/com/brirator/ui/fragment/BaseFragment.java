/*
 * Pages inflate the layout chosen by their subclass constructor and share the back handling. By
 * default back pops one back stack entry, and popBackToPage either unwinds the stack to a page
 * still held by the manager or opens that page through SdkUiActivity.addFragment.
 */
package com.brirator.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brirator.ui.SdkUiActivity;

/**
 * Base page whose layout is fixed by the constructor. Subclasses keep public no-argument
 * constructors, which newInstance and the FragmentManager's restore reach by reflection.
 */
public class BaseFragment extends Fragment {
    int layoutId;

    /**
     * Package-private, so only page classes in this package pass their layout id.
     */
    BaseFragment(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    public static <T extends BaseFragment> T newInstance(Class<T> clazz) {
        try {
            // Class.newInstance needs an accessible no-argument constructor. If it throws, the
            // stack trace is printed and null is returned.
            return clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager attaches the view to the container
        // itself.
        return inflater.inflate(layoutId, container, false);
    }

    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    /**
     * If the target is still in the manager, the login home page is reached by popping every back
     * stack entry, which works because that page is never on the stack. Any other target pops down
     * to the entry named targetPage and keeps that entry. A target not in the manager is opened as
     * a new page with slide animations.
     */
    public void popBackToPage(String targetPage) {
        if (getFragmentManager().findFragmentByTag(targetPage) != null) {
            if ("TAG_PAGE_LOGIN_HOME".equals(targetPage)) {
                getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                getFragmentManager().popBackStackImmediate(targetPage, 0);
            }
        } else {
            ((SdkUiActivity) getActivity()).addFragment(targetPage, null, true);
        }
    }

}
