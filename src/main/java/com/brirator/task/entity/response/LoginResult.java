package com.brirator.task.entity.response;

/** User id and token of a login or bind. */
public class LoginResult {
    private String userId;
    private String token;
    private boolean bound;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public boolean isBound() {
        return bound;
    }
}
