// Stand-in for the Millennial Media SDK's MMSDK (com.millennialmedia), which can't be had here:
// remembers that it was set up and with which app info; it talks to no server. Own code, written
// from the app's calls.
package com.millennialmedia;

import android.app.Application;

public class MMSDK {
	private static boolean initialized;
	private static AppInfo appInfo;

	public static void initialize(Application application) {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void setAppInfo(AppInfo info) {
		appInfo = info;
	}
}
