/*
 * Reports permission outcomes under CHECK_PERMISSIONS_RES and keeps the caller's map as given, so
 * later changes to that map show through.
 */
package com.brirator.core.common.event;

import com.brirator.core.common.constant.EventType;

import java.util.Map;

/** Outcome of a permission request: permission name to granted. */
public class SdkCheckPermisionEvent extends SdkEvent {
    private Map<String, Boolean> permissionResults;

    public SdkCheckPermisionEvent(Map<String, Boolean> permissionResults) {
        super(EventType.CHECK_PERMISSIONS_RES);
        this.permissionResults = permissionResults;
    }

    public Map<String, Boolean> getPermissionResults() {
        return permissionResults;
    }
}
