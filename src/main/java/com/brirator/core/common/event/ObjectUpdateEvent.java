package com.brirator.core.common.event;

/** A shared object changed; typeName tells what the data is. */
public class ObjectUpdateEvent<T> {
    private T data;
    private String typeName;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
