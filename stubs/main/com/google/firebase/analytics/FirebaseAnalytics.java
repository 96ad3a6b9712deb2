/* Stand-in for Firebase Analytics, which cannot be had here; named in README.md. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Logs each event with its parameters. */
public class FirebaseAnalytics {

    public static final String LOG_TAG = "FirebaseAnalytics";

    public static class Param {
        public static final String ITEM_ID = "item_id";
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(LOG_TAG, "event " + name + (params != null && params.containsKey(Param.ITEM_ID) ? " " + params.getString(Param.ITEM_ID) : ""));
    }
}
