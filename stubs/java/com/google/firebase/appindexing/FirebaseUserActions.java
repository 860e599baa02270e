// Stand-in for com.google.firebase.appindexing.FirebaseUserActions (firebase-appindexing, not served
// here): user actions are not logged anywhere, so start and end complete at once.
package com.google.firebase.appindexing;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUserActions {
    private static FirebaseUserActions instance;

    private FirebaseUserActions() {
    }

    public static synchronized FirebaseUserActions getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseUserActions();
        }
        return instance;
    }

    public Task<Void> start(Action action) {
        return Tasks.forResult(null);
    }

    public Task<Void> end(Action action) {
        return Tasks.forResult(null);
    }
}
