// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics); the real one
// needs Google Play services. Records nothing.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance = null;

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored, and this class has no logEvent or other recording method, unlike the
     * real FirebaseAnalytics.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
