// Stand-in for com.google.firebase.appindexing.Action (firebase-appindexing, not served here).
package com.google.firebase.appindexing;

public interface Action {
}
