package com.brirator.core.common.constant;

/** Result codes of notifying the server of a payment. */
public enum NotifyServerStatusCode {
    SUCCESS(200, "server notified"),
    NULL(-100, "server not notified");

    private final int code;
    private final String des;

    NotifyServerStatusCode(int code, String des) {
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
