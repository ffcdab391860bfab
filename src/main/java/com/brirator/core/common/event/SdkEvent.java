/*
 * Base for events that tag themselves with an EventType, so a subscriber can tell which request or
 * result arrived.
 */
package com.brirator.core.common.event;

import com.brirator.core.common.constant.EventType;

/** Bus event that carries its EventType. */
public class SdkEvent {
    private EventType eventType;

    public SdkEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }
}
