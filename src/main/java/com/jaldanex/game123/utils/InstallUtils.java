/*
 * Starts the system package installer for a downloaded APK and checks whether a package is
 * installed. On Android 7.0 and later, apkInstall builds a content URI through the app's
 * FileProvider authority, since file URIs handed to other apps throw FileUriExposedException
 * there. Before that it uses a plain file URI. It then launches an ACTION_VIEW intent from the
 * application context.
 */
package com.jaldanex.game123.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.jaldanex.game123.vassonic.P_1_MyApplication_1_M;

import java.io.File;
import java.util.List;

public class InstallUtils {
    private static final String TAG = "InstallUtils";

    public static void apkInstall(String apkFilePath) {
        if (Env.isDebug()) {
            Log.d(TAG, "apkInstall, path = " + apkFilePath);
        }
        // A null or empty path, and below a missing file, return with no signal to the caller.
        if ( TextUtils.isEmpty(apkFilePath) ) {
            return;
        }
        File apkFile = new File(apkFilePath);
        if ( !apkFile.exists() ) {
            Log.e(TAG, "安装包不存在");
            return;
        }

        if (Env.isDebug()) {
            Log.d(TAG, "apkInstall, default mode");
        }
        Uri apkUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(P_1_MyApplication_1_M.globalApp, "com.jaldanex.game123.fileprovider", apkFile);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }
        if (Env.isDebug()) {
            Log.d(TAG, "apkUri==" + apkUri);
        }
        if (apkUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the intent is started from the Application context, not an
        // activity. The read grant lets the installer open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        P_1_MyApplication_1_M.globalApp.startActivity(intent);
    }

    public static boolean checkAppInstalled(Context mcontext, String packagename) {
        if (packagename == null || "".equals(packagename)) {
            return false;
        }
        // The list holds only packages visible to this app under the platform's package-visibility
        // rules.
        List<PackageInfo> packages = mcontext.getPackageManager().getInstalledPackages(0);

        if (packages == null || packages.isEmpty()) {
            return false;
        }
        boolean isExit = false;

        // Linear search that stops at the first matching package name.
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            String app = packageInfo.packageName;
            if (packagename.equals(app)) {
                isExit = true;
                break;
            }
        }
        return isExit;
    }
}
