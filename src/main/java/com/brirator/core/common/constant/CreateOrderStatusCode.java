/*
 * Lists two order-creation outcomes, each a final numeric code and description read through
 * getters.
 */
package com.brirator.core.common.constant;

/** Result codes of creating a platform order. */
public enum CreateOrderStatusCode {
    SUCCESS(200, "order created"),
    /**
     * -100 marks that no order exists, the same code the NULL constants of the other status sets
     * use.
     */
    NULL(-100, "no order created");

    private final int code;
    private final String des;

    CreateOrderStatusCode(int code, String des) {
        this.code = code;
        this.des = des;
    }

    public int getCode() {
        return code;
    }

    public String getDes() {
        return des;
    }
}
