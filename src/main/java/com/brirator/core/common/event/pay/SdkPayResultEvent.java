/*
 * Collects the results of the three payment stages and the payment details into one value, filled
 * step by step through the nested Builder. Any stage that the builder never set reads back as
 * null.
 */
package com.brirator.core.common.event.pay;

import com.brirator.core.common.entity.BaseResult;
import com.brirator.core.common.entity.PaymentInfo;

/** Outcome of a payment for the game: results of order creation, payment and server notification. */
public class SdkPayResultEvent {
    private BaseResult createOrderResult;
    private BaseResult paymentResult;
    private BaseResult notifyServerResult;
    private PaymentInfo paymentInfo;
    private boolean isTestOrder;

    /**
     * Private, so instances come only from Builder.
     */
    private SdkPayResultEvent() {
    }

    public BaseResult getCreateOrderResult() {
        return createOrderResult;
    }

    public BaseResult getPaymentResult() {
        return paymentResult;
    }

    public BaseResult getNotifyServerResult() {
        return notifyServerResult;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public static class Builder {
        /**
         * The builder writes straight into this one instance, and build returns it without
         * copying. Setter calls made on the same builder after build still change the event
         * already handed out.
         */
        private final SdkPayResultEvent target = new SdkPayResultEvent();

        public Builder() {
        }

        /**
         * Each setter returns the builder for chaining. Calling the same setter twice keeps the
         * last value.
         */
        public Builder createOrderResult(BaseResult createOrderResult) {
            target.createOrderResult = createOrderResult;
            return this;
        }

        public Builder paymentResult(BaseResult paymentResult) {
            target.paymentResult = paymentResult;
            return this;
        }

        public Builder notifyServerResult(BaseResult notifyServerResult) {
            target.notifyServerResult = notifyServerResult;
            return this;
        }

        public Builder paymentInfo(PaymentInfo paymentInfo) {
            target.paymentInfo = paymentInfo;
            return this;
        }

        public Builder isTestOrder(boolean isTestOrder) {
            target.isTestOrder = isTestOrder;
            return this;
        }

        public SdkPayResultEvent build() {
            return target;
        }
    }
}
