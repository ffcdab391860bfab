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
}
