/*
 * Pairs a purchase data string with its signature. Both are set only through the Builder, and the
 * class has no getters.
 */
package com.brirator.core.common.entity;

/** A subscription purchase record (Base64 purchase JSON and its signature) sent for checking. */
public class SubsOrder {
    private String purchaseData;
    private String purchaseSign;

    private SubsOrder() {
    }

    /**
     * build returns the filled object itself; setting a field twice keeps the last value, and an
     * unset field stays null.
     */
    public static class Builder {
        private final SubsOrder target = new SubsOrder();

        public Builder() {
        }

        public Builder purchaseData(String purchaseData) {
            target.purchaseData = purchaseData;
            return this;
        }

        public Builder purchaseSign(String purchaseSign) {
            target.purchaseSign = purchaseSign;
            return this;
        }

        public SubsOrder build() {
            return target;
        }
    }
}
