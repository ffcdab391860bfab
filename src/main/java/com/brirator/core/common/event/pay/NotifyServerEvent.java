/*
 * Holds one server notification request as a mutable bean: the payment, a typed request body, the
 * store's payment result and a supplementary flag, each set through its own setter. A new event
 * starts with null fields and supplementary false.
 */
package com.brirator.core.common.event.pay;

import com.brirator.core.common.entity.BaseResult;
import com.brirator.core.common.entity.PaymentInfo;

/** A request to tell the server the result of a store payment; data is the request body. */
public class NotifyServerEvent<T> {
    private PaymentInfo paymentInfo;
    private T data;
    private BaseResult paymentResult;
    /**
     * false unless setSupplementary(true) is called.
     */
    private boolean supplementary;

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public BaseResult getPaymentResult() {
        return paymentResult;
    }

    public void setPaymentResult(BaseResult paymentResult) {
        this.paymentResult = paymentResult;
    }

    public boolean isSupplementary() {
        return supplementary;
    }

    public void setSupplementary(boolean supplementary) {
        this.supplementary = supplementary;
    }
}
