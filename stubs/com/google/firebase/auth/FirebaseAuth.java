// Stand-in for Firebase Authentication (sign-in service; not served here): only the members the app calls.
// With no sign-in service, a provider signs in only the account put on it beforehand with putAccount
// (for tests and tries); otherwise the sign-in Task fails.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public static synchronized void putAccount(String providerId, FirebaseUser user) {
        accounts.put(providerId, user);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        FirebaseUser user;
        synchronized (FirebaseAuth.class) {
            user = accounts.get(provider.getProviderId());
        }
        if (user == null) {
            return Tasks.forException(new Exception("No account for " + provider.getProviderId()));
        }
        // Held only in memory, so a new process starts signed out, unlike Firebase, which keeps
        // the signed-in user across restarts.
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }
}
