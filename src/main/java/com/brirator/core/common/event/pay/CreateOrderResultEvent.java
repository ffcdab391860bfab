/*
 * Pairs a create-order outcome with the activity and payment it belongs to. All three are set in
 * the constructor and read through getters, so the event itself never changes, though the
 * PaymentInfo it points to has setters.
 */
package com.brirator.core.common.event.pay;

import android.app.Activity;

import com.brirator.core.common.entity.BaseResult;
import com.brirator.core.common.entity.PaymentInfo;

/** The server's answer to a CreateOrderEvent. */
public class CreateOrderResultEvent {
    private Activity activity;
    private PaymentInfo paymentInfo;
    private BaseResult res;

    public CreateOrderResultEvent(Activity activity, PaymentInfo paymentInfo, BaseResult res) {
        this.activity = activity;
        this.paymentInfo = paymentInfo;
        this.res = res;
    }

    public Activity getActivity() {
        return activity;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public BaseResult getRes() {
        return res;
    }
}
