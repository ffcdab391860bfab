/*
 * Gets the address result event on success, or a bare fail call otherwise.
 */
package com.brirator.core.entrance.listener;

import com.brirator.core.common.event.init.ReqInitAddressResultEvent;

/**
 * Answer of LySDKManager.initAddress.
 */
public interface AddressListener {
    void success(ReqInitAddressResultEvent event);

    void fail();
}
