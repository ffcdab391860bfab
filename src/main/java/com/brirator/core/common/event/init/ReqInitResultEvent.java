package com.brirator.core.common.event.init;

import com.brirator.core.common.constant.EventType;
import com.brirator.core.common.entity.BaseResult;
import com.brirator.core.common.event.pay.PostDataResultEvent;

/** The server's answer to the SDK init request. */
public class ReqInitResultEvent extends PostDataResultEvent<Void> {

    public ReqInitResultEvent(BaseResult res) {
        super(EventType.INIT_RES, res, null);
    }
}
