/*
 * Starts the AppsFlyer and Adjust wrappers when the process starts, then publishes this
 * Application in a static field.
 */
package com.jaldanex.game123.vassonic;

import android.app.Application;

import com.jaldanex.game123.utils.AdjustWrapper;
import com.jaldanex.game123.utils.AppsflyerWrapper;

public class P_1_MyApplication_1_M extends Application {
	public static Application globalApp = null;
	@Override
	public void onCreate() {
		super.onCreate();
		AppsflyerWrapper.getInstance().initAppsflyer(this);
		AdjustWrapper.getInstance().initAdjust(this);
		// This is assigned last, so code that reads globalApp during the two init calls above
		// still sees null.
		globalApp = this;
	}
}
