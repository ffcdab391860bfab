package com.brirator.core.common.entity;

/** A past order of the user, as the server lists it. */
public class HistoryOrder {
    private String platformOrderId;
    private String gameOrderId;
    private String productCode;
    private String goodsId;
    private String amount;
    private String currency;
    private String status;
    private long createTime;

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getStatus() {
        return status;
    }

    public long getCreateTime() {
        return createTime;
    }
}
