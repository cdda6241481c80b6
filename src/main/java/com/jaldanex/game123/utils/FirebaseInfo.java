/*
 * Plain bean for the signed-in user's uid, display name, email, photo URL and ID token.
 * FirebaseLogin fills it from the current FirebaseUser, and fastjson turns it into the JSON sent
 * to the page, taking property names from these getters.
 */
package com.jaldanex.game123.utils;

public class FirebaseInfo {
    private String uid;
    private String displayName;
    private String email;
    private String photoUrl;
    private String idToken;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }
}
