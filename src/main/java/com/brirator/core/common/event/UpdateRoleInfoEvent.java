/*
 * Wraps the new RoleInfo in one event object and keeps the reference as given rather than copying
 * it.
 */
package com.brirator.core.common.event;

import com.brirator.core.common.entity.RoleInfo;

/** The game's current role changed. */
public class UpdateRoleInfoEvent {
    private RoleInfo roleInfo;

    public UpdateRoleInfoEvent(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }
}
