/*
 * Stand-in for the Facebook SDK (com.facebook), which is not served here: only the members this
 * project calls.
 */
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
