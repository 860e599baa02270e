// Stand-in for com.google.firebase.analytics.FirebaseAnalytics. The served firebase-analytics 21.3.0 AAR
// is empty: the class lives in com.google.android.gms:play-services-measurement-api, which is not on the
// build's class path (and needs the measurement SDK and an initialised FirebaseApp to run). Events are
// not sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
    }
}
