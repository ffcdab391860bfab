/*
 * Tags the address reply with ADDRESS_RES and hands the result code and the parsed reply to the
 * PostDataResultEvent constructor in one step.
 */
package com.brirator.core.common.event.init;

import com.brirator.core.common.constant.EventType;
import com.brirator.core.common.entity.BaseResult;
import com.brirator.core.common.event.pay.PostDataResultEvent;
import com.brirator.task.entity.response.ReqInitAddressResult;

/** The server's answer to the game address request. */
public class ReqInitAddressResultEvent extends PostDataResultEvent<ReqInitAddressResult> {

    public ReqInitAddressResultEvent(BaseResult res, ReqInitAddressResult data) {
        super(EventType.ADDRESS_RES, res, data);
    }
}
