/*
 * Collects the result of each payment stage, order creation, store payment and server
 * notification, together with the store's purchase order id and two flags, in one mutable bean
 * filled through setters. Any stage result that is never set stays null. A reader must therefore
 * null-check createOrderResult, paymentResult and notifyServerResult before calling getCode on
 * them.
 */
package com.brirator.core.common.event.pay;

import com.brirator.core.common.entity.BaseResult;
import com.brirator.core.common.entity.PaymentInfo;

/** Results of a payment up to the server notification; supplementary ones are not reported to the game. */
public class NotifyServerResultEvent {
    private PaymentInfo paymentInfo;
    private BaseResult createOrderResult;
    private BaseResult paymentResult;
    private BaseResult notifyServerResult;
    /**
     * false unless setSupplementary(true) is called.
     */
    private boolean supplementary;
    /**
     * Null until set; it is a separate value from the platform order id held in paymentInfo.
     */
    private String purchaseOrderId;
    /**
     * false unless setTestOrder(true) is called.
     */
    private boolean testOrder;

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public BaseResult getCreateOrderResult() {
        return createOrderResult;
    }

    public void setCreateOrderResult(BaseResult createOrderResult) {
        this.createOrderResult = createOrderResult;
    }

    public BaseResult getPaymentResult() {
        return paymentResult;
    }

    public void setPaymentResult(BaseResult paymentResult) {
        this.paymentResult = paymentResult;
    }

    public BaseResult getNotifyServerResult() {
        return notifyServerResult;
    }

    public void setNotifyServerResult(BaseResult notifyServerResult) {
        this.notifyServerResult = notifyServerResult;
    }

    public boolean isSupplementary() {
        return supplementary;
    }

    public void setSupplementary(boolean supplementary) {
        this.supplementary = supplementary;
    }

    public String getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public void setPurchaseOrderId(String purchaseOrderId) {
        this.purchaseOrderId = purchaseOrderId;
    }

    public boolean isTestOrder() {
        return testOrder;
    }

    public void setTestOrder(boolean testOrder) {
        this.testOrder = testOrder;
    }
}
