package com.brirator.core.common.constant;

/** Kinds of SDK bus events: requests to the server and their results. */
public enum EventType {
    CHECK_PERMISSIONS_RES,
    INIT_REQ,
    INIT_RES,
    LOGIN_REQ,
    BIND_REQ,
    LOGIN_RES,
    ADDRESS_REQ,
    ADDRESS_RES,
    HISTORY_REQ,
    HISTORY_RES,
    REPORT_REQ,
    PAY_REQ,
    QUERY_SKULIST_REQ,
    QUERY_SKULIST_RES,
    QUERY_SUBSSTATUS_REQ,
    QUERY_SUBSSTATUS_RES
}
