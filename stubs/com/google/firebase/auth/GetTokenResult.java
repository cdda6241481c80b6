// Stand-in for Firebase Authentication (sign-in service; not served here): only the members the app calls.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
