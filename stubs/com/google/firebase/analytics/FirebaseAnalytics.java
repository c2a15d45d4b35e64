// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics, not served
// here): analytics is not rebuilt; getInstance gives one instance per process.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
