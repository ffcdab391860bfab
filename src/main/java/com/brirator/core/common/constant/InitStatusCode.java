/*
 * Holds one init result, success with code 200 and its text, both kept in final fields and read
 * through getters.
 */
package com.brirator.core.common.constant;

/** Result codes of the SDK init request. */
public enum InitStatusCode {
    SUCCESS(200, "init success");

    private final int code;
    private final String des;

    InitStatusCode(int code, String des) {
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
