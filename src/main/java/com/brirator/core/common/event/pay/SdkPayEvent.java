/*
 * Wraps a game's request to pay as an event that carries the activity to pay from, the payment
 * details and the paying role. The constructor sets each value once, and the getters read it back.
 */
package com.brirator.core.common.event.pay;

import android.app.Activity;

import com.brirator.core.common.constant.EventType;
import com.brirator.core.common.entity.PaymentInfo;
import com.brirator.core.common.entity.RoleInfo;
import com.brirator.core.common.event.SdkEvent;

/** The game asks to pay. */
public class SdkPayEvent extends SdkEvent {
    private Activity activity;
    private PaymentInfo paymentInfo;
    private RoleInfo roleInfo;

    public SdkPayEvent(Activity activity, PaymentInfo paymentInfo, RoleInfo roleInfo) {
        // The type is fixed here rather than passed in, so every instance of this class is a
        // PAY_REQ event.
        super(EventType.PAY_REQ);
        this.activity = activity;
        this.paymentInfo = paymentInfo;
        this.roleInfo = roleInfo;
    }

    public Activity getActivity() {
        return activity;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }
}
