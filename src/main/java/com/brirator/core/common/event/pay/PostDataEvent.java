package com.brirator.core.common.event.pay;

import com.brirator.core.common.constant.EventType;

/** A request to send data to the server; the EventType says which request. */
public class PostDataEvent<T> {
    private EventType eventType;
    private T data;

    public PostDataEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
