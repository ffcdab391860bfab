/*
 * Holds a snapshot of the player's role: server, identity and progress figures. It is filled once
 * through the nested Builder and then only read, since the class has no setters. build returns the
 * object as is, so any field never set keeps its Java default, null for strings and 0 for numbers.
 */
package com.brirator.core.common.entity;

/** The game role currently played. */
public class RoleInfo {
    private String serverId;
    private String serverName;
    private String platformUId;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private int vipLevel;
    /**
     * A long rather than an int like the levels, so values past 2,147,483,647 fit.
     */
    private long battleStrength;
    private long roleCTime;
    private long roleBalance;

    private RoleInfo() {
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getPlatformUId() {
        return platformUId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public long getBattleStrength() {
        return battleStrength;
    }

    public long getRoleCTime() {
        return roleCTime;
    }

    public long getRoleBalance() {
        return roleBalance;
    }

    /**
     * Builder calls can come in any order and may repeat, with the last value for a field winning;
     * build checks nothing, so a role with no roleId is allowed.
     */
    public static class Builder {
        private final RoleInfo target = new RoleInfo();

        public Builder() {
        }

        public Builder serverId(String serverId) {
            target.serverId = serverId;
            return this;
        }

        public Builder serverName(String serverName) {
            target.serverName = serverName;
            return this;
        }

        public Builder platformUId(String platformUId) {
            target.platformUId = platformUId;
            return this;
        }

        public Builder roleId(String roleId) {
            target.roleId = roleId;
            return this;
        }

        public Builder roleName(String roleName) {
            target.roleName = roleName;
            return this;
        }

        public Builder roleLevel(int roleLevel) {
            target.roleLevel = roleLevel;
            return this;
        }

        public Builder vipLevel(int vipLevel) {
            target.vipLevel = vipLevel;
            return this;
        }

        public Builder battleStrength(long battleStrength) {
            target.battleStrength = battleStrength;
            return this;
        }

        public Builder roleCTime(long roleCTime) {
            target.roleCTime = roleCTime;
            return this;
        }

        public Builder roleBalance(long roleBalance) {
            target.roleBalance = roleBalance;
            return this;
        }

        /**
         * Returns the object being filled, not a copy, so later builder calls still change it.
         */
        public RoleInfo build() {
            return target;
        }
    }
}
