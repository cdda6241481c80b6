// Stand-in for Firebase Authentication (sign-in service; not served here): only the members the app calls.
package com.google.firebase.auth;

/**
 * A class with no members here, while in Firebase AuthResult is an interface that gives the
 * signed-in user.
 */
public class AuthResult {
}
