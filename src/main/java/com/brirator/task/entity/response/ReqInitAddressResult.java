package com.brirator.task.entity.response;

/** Address of the game page given by the server. */
public class ReqInitAddressResult {
    private String gameAddress;

    public String getGameAddress() {
        return gameAddress;
    }
}
