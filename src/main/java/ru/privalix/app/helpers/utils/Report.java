/*
 * Static crash methods forward to private methods on the single INSTANCE, which write the message
 * to the Android error log under the tag "DATINGAPP" or print an exception's stack trace.
 */
package ru.privalix.app.helpers.utils;

import android.util.Log;

public final class Report {

    public final static Report INSTANCE = new Report();

    private Report() {
    }

    static public void crash(final String msg) {
        INSTANCE.reportAppCrash(msg);
    }

    static public void crash(final String msg, final Exception e) {
        INSTANCE.reportAppCrash(msg, e);
    }

    static public void crash(final Exception e) {
        INSTANCE.reportAppCrash(e);
    }

    private void reportAppCrash(final String details, final Exception e) {
        Log.e("DATINGAPP", details);
    }

    private void reportAppCrash(final String details) {
        Log.e("DATINGAPP", details);
    }

    /**
     * Writes to standard error through printStackTrace, not through Log.
     */
    private void reportAppCrash(final Exception e) {
        e.printStackTrace();
    }

}
