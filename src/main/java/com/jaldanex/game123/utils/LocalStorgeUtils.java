/*
 * Stores string values in one private SharedPreferences file named by RANDOMURL, through a single
 * lazily created instance. The constructor reads P_1_MyApplication_1_M.globalApp, so that field
 * must be set before the first getInstance call. Keys such as INDEX_URL and HOT_URL name the
 * entries.
 */
package com.jaldanex.game123.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldanex.game123.vassonic.P_1_MyApplication_1_M;

public class LocalStorgeUtils {
    private static LocalStorgeUtils _instance = null;
    private SharedPreferences sharedPreferences = null;
    public static final String INDEX_URL = "index_url";
    public static final String HOT_URL = "hot_url";
    public static final String RANDOMURL = "randomURL";

    public LocalStorgeUtils() {
        sharedPreferences = P_1_MyApplication_1_M.globalApp.getSharedPreferences(RANDOMURL, Context.MODE_PRIVATE);
    }

    public static LocalStorgeUtils getInstance() {
        if (_instance == null) {
            _instance = new LocalStorgeUtils();
        }
        return _instance;
    }

    /**
     * filename is a key inside the single preferences file, not a separate file. When the key is
     * absent, defaultdata is returned.
     */
    public String getItem(String filename, String defaultdata) {
        return sharedPreferences.getString(filename, defaultdata);
    }

    public void setItem(String filename, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(filename, value);
        // apply writes to disk asynchronously, but getItem sees the new value at once.
        editor.apply();
    }
}
