// Stand-in for Firebase's FirebaseAnalytics (com.google.firebase.analytics), which can't be had
// here (no Firebase service on this machine): events and user properties go to the log (tag
// "FirebaseAnalytics") instead of a server. Own code, written from the app's calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics instance;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		StringBuilder sb = new StringBuilder("event ").append(name);
		if (params != null) {
			for (String key : params.keySet()) {
				sb.append(' ').append(key).append('=').append(params.get(key));
			}
		}
		Log.i(TAG, sb.toString());
	}

	public void setUserProperty(String name, String value) {
		Log.i(TAG, "user property " + name + "=" + value);
	}

	public static class Event {
		public static final String LOGIN = "login";
		public static final String SHARE = "share";
	}

	public static class Param {
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
	}
}
