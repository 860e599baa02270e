// Stand-in for com.google.firebase.appindexing.FirebaseAppIndex (firebase-appindexing, not served here):
// there is no on-device index, so an update completes at once.
package com.google.firebase.appindexing;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAppIndex {
    private static FirebaseAppIndex instance;

    private FirebaseAppIndex() {
    }

    public static synchronized FirebaseAppIndex getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAppIndex();
        }
        return instance;
    }

    public Task<Void> update(Indexable... indexables) {
        return Tasks.forResult(null);
    }
}
