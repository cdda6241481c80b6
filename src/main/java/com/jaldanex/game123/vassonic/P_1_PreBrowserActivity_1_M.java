/*
 * Shows the shared WebView as its whole content, fetches the messaging token and checks for a
 * newer app version. When the server reports one, it starts DownLoadService with the CheckUpdate.
 * It also runs provider sign-in for FirebaseLogin and posts the result to the given Handler as a
 * Message whose arg1 is one of FirebaseLogin's codes. On destroy it drops the WebviewUtils
 * singleton, so the next onCreate builds a new WebView.
 */
package com.jaldanex.game123.vassonic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.OAuthProvider;
import com.jaldanex.game123.service.DownLoadService;
import com.jaldanex.game123.service.MyFirebaseMessagingService;
import com.jaldanex.game123.updates.CheckUpdate;
import com.jaldanex.game123.updates.CheckVersion;
import com.jaldanex.game123.updates.GameKayaResponse;
import com.jaldanex.game123.utils.DeviceUtils;
import com.jaldanex.game123.utils.FirebaseLogin;
import com.jaldanex.game123.utils.Utils;
import com.jaldanex.game123.utils.WebviewUtils;

public class P_1_PreBrowserActivity_1_M extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because getWebView returns null until initWebview
        // creates the view.
        WebviewUtils.getInstance().initWebview(this);
        setContentView(WebviewUtils.getInstance().getWebView());
        MyFirebaseMessagingService.getToken();

        final String version = DeviceUtils.getVersionName();
        // The Handler is bound to the main looper, so handleMessage and startService run on the UI
        // thread whatever thread CheckVersion replies from.
        CheckVersion.checkUpdate(null, null, version, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The instanceof test also rejects null data; any other result or API code is
                // ignored silently.
                if (msg.arg1 == CheckVersion.API_OK && ((GameKayaResponse) msg.obj).data instanceof CheckUpdate) {
                    CheckUpdate checkUpdate = (CheckUpdate) ((GameKayaResponse) msg.obj).data;
                    // The download service starts only when Utils.isUpgrade accepts the server's
                    // version over the installed one.
                    if (Utils.isUpgrade(version, checkUpdate.getNewVersion())) {
                        Intent intent = new Intent(P_1_PreBrowserActivity_1_M.this, DownLoadService.class);
                        intent.putExtra("check_update", checkUpdate);
                        startService(intent);
                    }
                }
            }
        }, null);
    }

    public void setWebChromeClient(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient());
    }

    public void googleLogin(Handler handler) {
        signInWithProvider("google.com", handler);
    }

    public void facebookLogin(Handler handler) {
        signInWithProvider("facebook.com", handler);
    }

    private void signInWithProvider(String providerId, final Handler handler) {
        // Firebase shows the provider's sign-in page over this activity and completes the Task
        // when the user comes back.
        FirebaseAuth.getInstance()
                .startActivityForSignInWithProvider(this, OAuthProvider.newBuilder(providerId).build())
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // Success is checked before cancellation; any unsuccessful task that is
                        // not canceled is reported as AuthError.
                        Message msg = new Message();
                        if (task.isSuccessful()) {
                            msg.arg1 = FirebaseLogin.AuthOk;
                        } else if (task.isCanceled()) {
                            msg.arg1 = FirebaseLogin.AuthCanel;
                        } else {
                            msg.arg1 = FirebaseLogin.AuthError;
                        }
                        handler.sendMessage(msg);
                    }
                });
    }

    public void firebaseLogout() {
        FirebaseAuth.getInstance().signOut();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the static reference, so later getInstance calls build a fresh WebviewUtils.
        WebviewUtils.destroyWebUtils();
    }
}
