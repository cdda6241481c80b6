/*
 * Reads this app's package name and version data through the application instance in
 * P_1_MyApplication_1_M.globalApp, so that field must be set before any method here runs. Both
 * version lookups ask the PackageManager for this package with no flags.
 */
package com.jaldanex.game123.utils;

import android.content.pm.PackageInfo;

import com.jaldanex.game123.vassonic.P_1_MyApplication_1_M;

public class DeviceUtils {

    public static String getPackageName() {
        return P_1_MyApplication_1_M.globalApp.getPackageName();
    }

    public static synchronized int getVersionCode() {
        // Stays 0 if the lookup throws, so callers get 0 rather than an exception.
        int localVersion = 0;
        try {
            PackageInfo packageInfo = P_1_MyApplication_1_M.globalApp.getPackageManager().getPackageInfo(P_1_MyApplication_1_M.globalApp.getPackageName(), 0);
            localVersion = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    public static String getVersionName() {
        PackageInfo pinfo = null;
        try {
            pinfo = P_1_MyApplication_1_M.globalApp.getPackageManager().getPackageInfo(P_1_MyApplication_1_M.globalApp.getPackageName(), 0);
        } catch (Exception e) {
            Utils.printBBException(e, ConstantBBException.CONSTANT_NUM_339);
        }
        // Gives "1.0" only when the lookup itself failed; a null versionName from a successful
        // lookup is returned as is.
        return pinfo == null ? "1.0" : pinfo.versionName;
    }

}
