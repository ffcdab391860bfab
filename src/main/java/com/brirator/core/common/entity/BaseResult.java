package com.brirator.core.common.entity;

/** Result code and message of a step (server reply, payment, order). */
public class BaseResult {
    private int code;
    private String msg;

    public BaseResult(int code, String des) {
        this.code = code;
        this.msg = des;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
