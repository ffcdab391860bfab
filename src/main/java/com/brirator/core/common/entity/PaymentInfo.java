/*
 * Carries one payment across the SDK's steps. The nested Builder fills the fields, and afterwards
 * only the platform order id and goods id can change, through their setters. toDevPayload turns
 * the whole object into JSON and loadFromDevPayload rebuilds it, so a payment can be restored from
 * the text kept with its purchase.
 */
package com.brirator.core.common.entity;

import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.http.GsonUtil;

/** One payment in progress: the game order, the platform order and the role paying. */
public class PaymentInfo {
    private int payChannelId;
    private String gameOrderId;
    private String gameExt;
    private String productCode;
    private String amount;
    private String currency;
    private String goodsId;
    /**
     * Has a public setter as well as a builder method, so it can be filled or replaced on a
     * payment that is already built.
     */
    private String platformOrderId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String platformUId;

    private PaymentInfo() {
    }

    public int getPayChannelId() {
        return payChannelId;
    }

    public String getGameExt() {
        return gameExt;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getPlatformUId() {
        return platformUId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    /** JSON of this payment, stored with the store purchase as its developer payload. */
    public String toDevPayload() {
        // Writes every field, role and order ids included, so the payload holds everything
        // loadFromDevPayload needs to rebuild the payment.
        return GsonUtil.getInstance().toJson(this);
    }

    /** Reads a payment from its developer payload; null when the payload is empty or not valid JSON. */
    public static PaymentInfo loadFromDevPayload(String devPayload) {
        // A null, empty or whitespace-only payload such as "  " returns null before parsing, the
        // same result as bad JSON, so callers need only one null check.
        if (devPayload == null || devPayload.trim().isEmpty()) {
            return null;
        }
        try {
            // Gson fills the private fields by reflection and can use the private no-argument
            // constructor, so no setters are needed; a field missing from the JSON stays null or
            // 0.
            return GsonUtil.getInstance().fromJson(devPayload, PaymentInfo.class);
        } catch (RuntimeException e) {
            LyLog.e("loadFromDevPayload failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes into one PaymentInfo created with the builder; build returns that same object, not a
     * copy, so a builder call after build changes a payment already handed out.
     */
    public static class Builder {
        private final PaymentInfo target = new PaymentInfo();

        public Builder() {
        }

        public Builder payChannelId(int payChannelId) {
            target.payChannelId = payChannelId;
            return this;
        }

        public Builder gameOrderId(String gameOrderId) {
            target.gameOrderId = gameOrderId;
            return this;
        }

        public Builder gameExt(String gameExt) {
            target.gameExt = gameExt;
            return this;
        }

        public Builder productCode(String productCode) {
            target.productCode = productCode;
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

        public Builder goodsId(String goodsId) {
            target.goodsId = goodsId;
            return this;
        }

        public Builder platformOrderId(String platformOrderId) {
            target.platformOrderId = platformOrderId;
            return this;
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

        /**
         * Does no validation; unset strings stay null and payChannelId stays 0.
         */
        public PaymentInfo build() {
            return target;
        }
    }
}
