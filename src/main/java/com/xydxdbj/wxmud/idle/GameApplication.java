package com.xydxdbj.wxmud.idle;

import android.content.Context;

import com.brirator.core.app.BaseSdkApplication;

/** The app's Application: the SDK's BaseSdkApplication with nothing added. */
public class GameApplication extends BaseSdkApplication {

    @Override
    public void onSdkCreate() {
    }

    @Override
    public void attachBaseSdkContext(Context base) {
    }
}
