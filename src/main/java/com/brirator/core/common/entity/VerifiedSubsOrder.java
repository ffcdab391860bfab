/*
 * Records a confirmed subscription, built once through the Builder. Only goodsId and the isEffect
 * flag have getters; the other fields stay inside the object.
 */
package com.brirator.core.common.entity;

/** A subscription order the server or store confirmed, with its expiry. */
public class VerifiedSubsOrder {
    private String purchaseOrderId;
    private String productCode;
    private String goodsId;
    /**
     * 0 when the builder never sets it.
     */
    private long expiryTime;
    /**
     * false when the builder never sets it, so an order built without this call reads as not in
     * effect.
     */
    private boolean isEffect;

    private VerifiedSubsOrder() {
    }

    public String getGoodsId() {
        return goodsId;
    }

    public boolean isEffect() {
        return isEffect;
    }

    /**
     * build returns the object being filled, not a copy, and checks no field.
     */
    public static class Builder {
        private final VerifiedSubsOrder target = new VerifiedSubsOrder();

        public Builder() {
        }

        public Builder purchaseOrderId(String purchaseOrderId) {
            target.purchaseOrderId = purchaseOrderId;
            return this;
        }

        public Builder productCode(String productCode) {
            target.productCode = productCode;
            return this;
        }

        public Builder goodsId(String goodsId) {
            target.goodsId = goodsId;
            return this;
        }

        public Builder expiryTime(long expiryTime) {
            target.expiryTime = expiryTime;
            return this;
        }

        public Builder isEffect(boolean isEffect) {
            target.isEffect = isEffect;
            return this;
        }

        public VerifiedSubsOrder build() {
            return target;
        }
    }
}
