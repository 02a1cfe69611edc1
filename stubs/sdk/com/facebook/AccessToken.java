// Stand-in for the Facebook SDK: the access token of the logged-in user, kept in memory.
package com.facebook;

import java.util.Map;

public class AccessToken {

    /**
     * Held only in memory, unlike the SDK, which persists the current token across launches.
     */
    private static AccessToken currentAccessToken;

    private final String token;
    final Map<String, String> user;

    AccessToken(String token, Map<String, String> user) {
        this.token = token;
        this.user = user;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }
}
