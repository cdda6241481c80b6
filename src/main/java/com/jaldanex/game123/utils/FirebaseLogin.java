/*
 * Connects Firebase sign-in to page JavaScript. The page calls googleLogin or facebookLogin, and
 * these pass this object's FBHandler to the activity. The activity reports the result as a Message
 * whose arg1 is AuthOk, AuthError or AuthCanel. The handler then calls the matching method, which
 * loads a javascript: URL on the WebView to call the page's window.FirebaseAuth callback if one is
 * defined. getAuthUser instead returns the current user as JSON right away.
 */
package com.jaldanex.game123.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jaldanex.game123.vassonic.P_1_PreBrowserActivity_1_M;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

public class FirebaseLogin {
    /**
     * Set by a cast in the constructor, so the Context passed in must be a
     * P_1_PreBrowserActivity_1_M, or construction throws ClassCastException.
     */
    private P_1_PreBrowserActivity_1_M context;
    private WebView mWebView = null;
    private FBHandler mHandler;

    /**
     * Static and holding only a WeakReference, so a pending message does not keep FirebaseLogin,
     * or the activity and WebView it refers to, reachable. It is built with the no-argument
     * Handler constructor, so it delivers on the looper of the thread that creates FirebaseLogin.
     */
    public static class FBHandler extends Handler {
        public WeakReference<FirebaseLogin> mFirebaseLogin;

        public FBHandler(FirebaseLogin firebaseLogin) {
            mFirebaseLogin = new WeakReference<>(firebaseLogin);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 values other than the three codes below are ignored.
            if (msg.arg1 == AuthOk) {
                mFirebaseLogin.get().firebaseLoginSuccess();
            } else if (msg.arg1 == AuthError) {
                mFirebaseLogin.get().firebaseLoginFail();
            } else if (msg.arg1 == AuthCanel) {
                mFirebaseLogin.get().firebaseLoginCancel();
            }
        }
    }

    public static final int AuthOk = 1;
    public static final int AuthError = 2;
    public static final int AuthCanel = 3;


    public FirebaseLogin(Context context, WebView mWebView) {
        this.context = (P_1_PreBrowserActivity_1_M) context;
        this.mWebView = mWebView;
        mHandler = new FBHandler(this);
    }

    public void firebaseLoginCancel() {
        this.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Guarded, so nothing happens unless the page has defined
                // window.FirebaseAuth.firebaseAuthCancel.
                mWebView.loadUrl("javascript:if(window.FirebaseAuth && window.FirebaseAuth.firebaseAuthCancel){window.FirebaseAuth.firebaseAuthCancel()}");
            }
        });
    }

    public void firebaseLoginFail() {
        this.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:if(window.FirebaseAuth && window.FirebaseAuth.firebaseAuthFail){window.FirebaseAuth.firebaseAuthFail()}");
            }
        });
    }

    public void firebaseLoginSuccess() {
        this.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String jsonString = null;
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if(user != null){
                    // With forceRefresh false the token can come from cache, and then the task is
                    // already successful and is used at once below.
                    Task<GetTokenResult> idToken = user.getIdToken(false);
                    if (!idToken.isSuccessful()) {
                        // the token is not cached: send the user once it has come, or report the failure
                        idToken.addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                            @Override
                            public void onComplete(Task<GetTokenResult> task) {
                                if (task.isSuccessful()) {
                                    // Runs the whole method again on the UI thread, which asks for
                                    // the token again and sends the user JSON if that task has
                                    // succeeded.
                                    firebaseLoginSuccess();
                                } else {
                                    firebaseLoginFail();
                                }
                            }
                        });
                        return;
                    }
                    FirebaseInfo firebaseInfo = new FirebaseInfo();
                    firebaseInfo.setUid(user.getUid());
                    firebaseInfo.setDisplayName(user.getDisplayName());
                    firebaseInfo.setEmail(user.getEmail());
                    firebaseInfo.setPhotoUrl(user.getPhotoUrl() == null ? "" : user.getPhotoUrl().toString());
                    firebaseInfo.setIdToken(idToken.getResult().getToken());
                    jsonString = JSON.toJSONString(firebaseInfo);
                }

                // escape for embedding inside a single-quoted JS string literal
                String escaped = jsonString == null ? null : jsonString.replace("\\", "\\\\").replace("'", "\\'");
                // The quote escaping keeps the literal intact: a display name O'Brien is sent as
                // O\'Brien. With no signed-in user, escaped is null and the page receives the
                // string 'null'.
                mWebView.loadUrl("javascript:if(window.FirebaseAuth && window.FirebaseAuth.firebaseAuthSuccess){window.FirebaseAuth.firebaseAuthSuccess('"+escaped+"')}");
            }
        });
    }

    /**
     * Called from page JavaScript off the main thread; the sign-in result comes back later through
     * mHandler.
     */
    @JavascriptInterface
    public void facebookLogin() {
        if (context != null) {
            context.facebookLogin(mHandler);
        }
    }

    @JavascriptInterface
    public void googleLogin() {
        if (context != null) {
            context.googleLogin(mHandler);
        }
    }

    @JavascriptInterface
    public void firebaseLogout() {
        if (context != null) {
            context.firebaseLogout();
        }
    }

    @JavascriptInterface
    public String getAuthUser() {
        String userJson = null;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user != null) {
            FirebaseInfo firebaseInfo = new FirebaseInfo();
            firebaseInfo.setUid(user.getUid());
            firebaseInfo.setDisplayName(user.getDisplayName());
            firebaseInfo.setEmail(user.getEmail());
            firebaseInfo.setPhotoUrl(user.getPhotoUrl() == null ? "" : user.getPhotoUrl().toString());
            try {
                // Tasks.await blocks until the token task ends. It throws IllegalStateException on
                // the main thread, so this works only because JavaScript-interface calls run on a
                // WebView background thread.
                firebaseInfo.setIdToken(Tasks.await(user.getIdToken(false)).getToken());
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                // A failed token fetch returns null, the same value as when no user is signed in.
                return null;
            }
            userJson = JSON.toJSONString(firebaseInfo);
        }
        return userJson;
    }
}
