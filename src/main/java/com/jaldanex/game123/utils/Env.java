/*
 * Reports whether the running app is debuggable by testing the FLAG_DEBUGGABLE bit in its
 * ApplicationInfo.
 */
package com.jaldanex.game123.utils;

import android.content.pm.ApplicationInfo;

import com.jaldanex.game123.vassonic.P_1_MyApplication_1_M;

public class Env {
    /**
     * Fixed at compile time and independent of what isDebug reads at runtime.
     */
    public static final boolean DEBUG = true;

    public static boolean isDebug() {
        boolean ret = false;
        try {
            ApplicationInfo info = P_1_MyApplication_1_M.globalApp.getApplicationInfo();
            ret = ( info.flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0;
        } catch ( Exception igonred ) {

        }
        return ret;
    }
}
