/*
 * Describes one OBB download step: a type, an optional context and a mutable data map. The Builder
 * sets only the type and context. Callers add entries to the map returned by getData, which is the
 * live map, not a copy.
 */
package com.brirator.core.common.event.obb;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** An OBB download step; data holds "tips", "finished" and "exitApp" for progress updates. */
public class ObbEvent {
    private Context context;
    private ObbEventType obbEventType;
    /**
     * Final but mutable; each event gets its own empty HashMap, so entries never carry over
     * between events.
     */
    private final Map<String, Object> data = new HashMap<>();

    private ObbEvent() {
    }

    public ObbEventType getObbEventType() {
        return obbEventType;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public enum ObbEventType {
        OBB_DOWNLOAD_CONTINUE,
        OBB_PROGRESSUPDATE,
        OBB_CLOSEDIALOG,
        OBB_DISCONNECT
    }

    public static class Builder {
        private final ObbEvent target = new ObbEvent();

        public Builder() {
        }

        public Builder context(Context context) {
            target.context = context;
            return this;
        }

        public Builder obbEventType(ObbEventType obbEventType) {
            target.obbEventType = obbEventType;
            return this;
        }

        public ObbEvent build() {
            return target;
        }
    }
}
