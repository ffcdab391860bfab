/*
 * Callbacks the host implements to learn the outcome of init, login, logout, exit, payment, order
 * query and sharing. Some failure variants carry a code and a message.
 */
package com.brirator.core.entrance.listener;

import com.brirator.core.common.entity.HistoryOrder;

import java.util.List;

/**
 * Results of the SDK calls, given to LySDKManager.init.
 */
public interface SdkListener {
    void onInitSuccess();

    void onInitFail(int code, String msg);

    void onLogin(String userId, String token);

    void onLoginFail(int code, String msg);

    void onLogoutSuccess();

    void onLogoutFail();

    void onExit(int sdkChannelId);

    void onPaySuccess(String gameExt);

    void onPayFail(String gameExt, int code, String msg);

    void onQueryOrderSuccess(List<HistoryOrder> historyOrders);

    void onQueryOrderFail();

    void onShareCancel(String platform);

    void onShareSuccess(String platform);

    void onShareError(String platform);
}
