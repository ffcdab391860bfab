/*
 * Bundles what is needed to create a platform order, the activity, the payment and the role, set
 * through the Builder. Only activity and payment have getters; the role is stored but cannot be
 * read through this class.
 */
package com.brirator.core.common.event.pay;

import android.app.Activity;

import com.brirator.core.common.entity.PaymentInfo;
import com.brirator.core.common.entity.RoleInfo;

/** A request to create the platform order for a payment. */
public class CreateOrderEvent {
    private Activity activity;
    private PaymentInfo paymentInfo;
    private RoleInfo roleInfo;

    private CreateOrderEvent() {
    }

    public Activity getActivity() {
        return activity;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    /**
     * build hands back the instance being filled, so unset fields stay null and nothing is
     * checked.
     */
    public static class Builder {
        private final CreateOrderEvent target = new CreateOrderEvent();

        public Builder() {
        }

        public Builder activity(Activity activity) {
            target.activity = activity;
            return this;
        }

        public Builder paymentInfo(PaymentInfo paymentInfo) {
            target.paymentInfo = paymentInfo;
            return this;
        }

        public Builder roleInfo(RoleInfo roleInfo) {
            target.roleInfo = roleInfo;
            return this;
        }

        public CreateOrderEvent build() {
            return target;
        }
    }
}
