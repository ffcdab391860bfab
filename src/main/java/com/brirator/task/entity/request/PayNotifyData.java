/*
 * Carries one payment notification for the server's /order/notify call: the role and server the
 * purchase belongs to, the platform order and the store purchase details. Instances come only from
 * Builder, whose setters fill one shared object and whose build returns it; SdkTaskManager
 * serializes the whole object as the request body and reads back purchaseOrderId for its result
 * event.
 */
package com.brirator.task.entity.request;

/** Body of the payment notification sent to the server. */
public class PayNotifyData {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String platformUId;
    /**
     * Unlike the string fields, payChannelId and purchaseStatus cannot be absent: left unset they
     * go out as 0.
     */
    private int payChannelId;
    private String productCode;
    private String platformOrderId;
    private String amount;
    private String currency;
    private String purchaseId;
    private String purchaseOrderId;
    private String purchaseData;
    private String purchaseSign;
    private int purchaseStatus;
    private String extArgs;
    private String skuType;

    /**
     * Private, so only Builder can create instances.
     */
    private PayNotifyData() {
    }

    /**
     * The sole accessor; SdkTaskManager copies it into the notify result event, using null when
     * the notify data itself is null.
     */
    public String getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public static class Builder {
        /**
         * Each builder owns exactly one target; build hands out that object itself, so setter
         * calls after build still change the object already returned, and calling build twice
         * gives the same instance.
         */
        private final PayNotifyData target = new PayNotifyData();

        public Builder() {
        }

        public Builder serverId(String serverId) {
            target.serverId = serverId;
            return this;
        }

        public Builder serverName(String serverName) {
            target.serverName = serverName;
            return this;
        }

        public Builder roleId(String roleId) {
            target.roleId = roleId;
            return this;
        }

        public Builder roleName(String roleName) {
            target.roleName = roleName;
            return this;
        }

        public Builder platformUId(String platformUId) {
            target.platformUId = platformUId;
            return this;
        }

        public Builder payChannelId(int payChannelId) {
            target.payChannelId = payChannelId;
            return this;
        }

        public Builder productCode(String productCode) {
            target.productCode = productCode;
            return this;
        }

        public Builder platformOrderId(String platformOrderId) {
            target.platformOrderId = platformOrderId;
            return this;
        }

        public Builder amount(String amount) {
            target.amount = amount;
            return this;
        }

        public Builder currency(String currency) {
            target.currency = currency;
            return this;
        }

        public Builder purchaseId(String purchaseId) {
            target.purchaseId = purchaseId;
            return this;
        }

        public Builder purchaseOrderId(String purchaseOrderId) {
            target.purchaseOrderId = purchaseOrderId;
            return this;
        }

        public Builder purchaseData(String purchaseData) {
            target.purchaseData = purchaseData;
            return this;
        }

        public Builder purchaseSign(String purchaseSign) {
            target.purchaseSign = purchaseSign;
            return this;
        }

        public Builder purchaseStatus(int purchaseStatus) {
            target.purchaseStatus = purchaseStatus;
            return this;
        }

        public Builder extArgs(String extArgs) {
            target.extArgs = extArgs;
            return this;
        }

        public Builder skuType(String skuType) {
            target.skuType = skuType;
            return this;
        }

        /**
         * No field is checked; anything not set stays null or 0 in the body.
         */
        public PayNotifyData build() {
            return target;
        }
    }
}
