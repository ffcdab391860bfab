/*
 * Callbacks the host supplies to receive ad lifecycle events, each tagged with ad type and
 * placement, plus offerwall credit updates.
 */
package com.brirator.core.entrance.listener;

import com.brirator.core.common.constant.AdType;

/**
 * Ad events, given to LySDKManager.init.
 */
public interface AdListener {
    void onAdOpened(AdType adType, String placement);

    void onAdOpenFailed(AdType adType, String placement, int code, String msg);

    void onAdClosed(AdType adType, String placement, boolean isFinish);

    void onAdClicked(AdType adType, String placement);

    void onOfferwallAdCredited(int credits, int totalCredits, boolean isFinish, String placement);
}
