/*
 * Receives the data of a 200 /subs/status reply; the list is null when the reply has no
 * orderListStatus.
 */
package com.brirator.task.entity.response;

import com.brirator.core.common.entity.VerifiedSubsOrder;

import java.util.List;

/** Subscription orders the server confirmed. */
public class QuerySubsStatusOrderResult {
    private List<VerifiedSubsOrder> orderListStatus;

    public List<VerifiedSubsOrder> getOrderListStatus() {
        return orderListStatus;
    }
}
