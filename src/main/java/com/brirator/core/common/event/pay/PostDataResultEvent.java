package com.brirator.core.common.event.pay;

import com.brirator.core.common.constant.EventType;
import com.brirator.core.common.entity.BaseResult;
import com.brirator.core.common.event.SdkEvent;

/** The server's answer to a PostDataEvent: result code and the reply data. */
public class PostDataResultEvent<T> extends SdkEvent {
    private BaseResult res;
    private T data;

    public PostDataResultEvent(EventType eventType, BaseResult res, T data) {
        super(eventType);
        this.res = res;
        this.data = data;
    }

    public BaseResult getRes() {
        return res;
    }

    public T getData() {
        return data;
    }
}
