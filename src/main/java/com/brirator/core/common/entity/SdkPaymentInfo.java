/*
 * Holds the five values a game supplies to start a payment, set through the Builder and read
 * through getters, with no setters afterwards.
 */
package com.brirator.core.common.entity;

/** What the game asks to pay for. */
public class SdkPaymentInfo {
    private String gameOrderId;
    private String gameExt;
    /**
     * Kept as text, for example "0.99", so the value passes on without parsing or rounding.
     */
    private String amount;
    private String currency;
    private String productCode;

    private SdkPaymentInfo() {
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getGameExt() {
        return gameExt;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getProductCode() {
        return productCode;
    }

    /**
     * build returns the object it has been filling, not a copy, and checks nothing, so missing
     * fields stay null for the caller to handle.
     */
    public static class Builder {
        private final SdkPaymentInfo target = new SdkPaymentInfo();

        public Builder() {
        }

        public Builder gameOrderId(String gameOrderId) {
            target.gameOrderId = gameOrderId;
            return this;
        }

        public Builder gameExt(String gameExt) {
            target.gameExt = gameExt;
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

        public Builder productCode(String productCode) {
            target.productCode = productCode;
            return this;
        }

        public SdkPaymentInfo build() {
            return target;
        }
    }
}
