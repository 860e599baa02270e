// Stand-in for com.google.firebase.appindexing.builders.Actions (firebase-appindexing, not served here).
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public class Actions {
    private Actions() {
    }

    /**
     * Name and url are ignored.
     */
    public static Action newView(String name, String url) {
        return new Action() {
        };
    }
}
