/*
 * Decides whether one dotted version string is newer than another by packing each
 * "major.minor.patch" into a zero-padded number string and comparing the parsed integers, logging
 * through Env only in debug builds.
 */
package com.jaldanex.game123.utils;

import android.util.Log;

public class Utils {
    private final static String TAG = "Utils";

    public static boolean isUpgrade(String oldVersion, String newVersion) {
        boolean upgrade = false;
        try {
            String oldStrVersion = versionStrToInt(oldVersion);
            String newStrVersion = versionStrToInt(newVersion);
            if(Env.isDebug()){
                Log.d(TAG,"oldVersion "+oldStrVersion);
                Log.d(TAG,"newVersion "+newStrVersion);
            }

        	// For example, "1.9.0" becomes 10900 and "1.10.0" becomes 11000, so this counts as an
        	// upgrade.
        	if(Integer.parseInt(oldStrVersion) < Integer.parseInt(newStrVersion)) {
        		upgrade = true;
        	}
        }catch (Exception e) {
        	// Missing parts, non-numeric text or a null version all end up here, leaving the
        	// result false.
        	e.printStackTrace();
        }
        
        return upgrade;
    }

    public static void printBBException(Exception e, String Text) {
           if(Env.isDebug()) {
                Log.e(TAG, Text);
           }
    }

    // Turns "x.y.z" into a comparable number string, e.g. "1.2.3" -> "10203".
    private static String versionStrToInt(String version) {
        final String mask = "%d%02d%02d";
        // The dot is escaped because split takes a regular expression, where a bare dot matches
        // any character.
        String[] verStrs = version.split("\\.");
        int major = Integer.parseInt(verStrs[0]);
        int minor = Integer.parseInt(verStrs[1]);
        int patch = Integer.parseInt(verStrs[2]);
        return String.format(mask, major, minor ,patch);
    }
}
