/*
 * Request body for the subscription status query, filled by the same single-target Builder: the
 * builder fills one private instance and build returns it unchanged, with no field checked.
 */
package com.brirator.task.entity.request;

import com.brirator.core.common.entity.SubsOrder;

import java.util.List;

/** Body of the subscription status query: the role and its subscription records. */
public class QuerySubsStatusOrderData {
    private String platformUId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * An int, so an unset channel id is sent as 0 rather than omitted.
     */
    private int payChannelId;
    private List<SubsOrder> orderData;

    /**
     * Private, so instances come only from Builder.
     */
    private QuerySubsStatusOrderData() {
    }

    public static class Builder {
        private final QuerySubsStatusOrderData target = new QuerySubsStatusOrderData();

        public Builder() {
        }

        public Builder platformUId(String platformUId) {
            target.platformUId = platformUId;
            return this;
        }

        public Builder serverId(String serverId) {
            target.serverId = serverId;
            return this;
        }

        public Builder serverName(String serverName) {
            target.serverName = serverName;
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

        public Builder payChannelId(int payChannelId) {
            target.payChannelId = payChannelId;
            return this;
        }

        /**
         * Stores the caller's list itself, not a copy, so changes to that list before the body is
         * serialized show in the request.
         */
        public Builder orderData(List<SubsOrder> orderData) {
            target.orderData = orderData;
            return this;
        }

        public QuerySubsStatusOrderData build() {
            return target;
        }
    }
}
