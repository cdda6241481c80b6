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
import com.jaldanex.game123.utils.P_1_DeviceUtils_1_M;
import com.jaldanex.game123.utils.P_1_FirebaseLogin_1_M;
import com.jaldanex.game123.utils.P_1_WebviewUtils_1_M;
import com.jaldanex.game123.utils.Utils;

public class P_1_PreBrowserActivity_1_M extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        P_1_WebviewUtils_1_M.getInstance().initWebview(this);
        setContentView(P_1_WebviewUtils_1_M.getInstance().getWebView());
        MyFirebaseMessagingService.getToken();

        final String version = P_1_DeviceUtils_1_M.getVersionName();
        CheckVersion.checkUpdate(null, null, version, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == CheckVersion.API_OK && ((GameKayaResponse) msg.obj).data instanceof CheckUpdate) {
                    CheckUpdate checkUpdate = (CheckUpdate) ((GameKayaResponse) msg.obj).data;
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
        FirebaseAuth.getInstance()
                .startActivityForSignInWithProvider(this, OAuthProvider.newBuilder(providerId).build())
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Message msg = new Message();
                        if (task.isSuccessful()) {
                            msg.arg1 = P_1_FirebaseLogin_1_M.AuthOk;
                        } else if (task.isCanceled()) {
                            msg.arg1 = P_1_FirebaseLogin_1_M.AuthCanel;
                        } else {
                            msg.arg1 = P_1_FirebaseLogin_1_M.AuthError;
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
        P_1_WebviewUtils_1_M.destroyWebUtils();
    }
}
