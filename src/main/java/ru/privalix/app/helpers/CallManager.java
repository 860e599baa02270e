/*
 * Holds one process-wide reference to the current call screen and a timestamp in seconds; both are
 * static and shared by every caller.
 */
package ru.privalix.app.helpers;

import ru.privalix.app.activities.CallActivity;

public final class CallManager {
    private static CallActivity chatActivity;
    public static final CallManager INSTANCE = new CallManager();
    private static long chatActivityTimestamp;

    private CallManager() {
    }

    public final CallActivity getChatActivity() {
        return chatActivity;
    }

    public final long getChatActivityTimestamp() {
        return chatActivityTimestamp;
    }

    public final void setChatActivity(CallActivity callActivity) {
        chatActivity = callActivity;
        if (callActivity == null) {
            // Clearing the screen stamps the current time plus 5 seconds, so clearing at 1000 s
            // gives 1005. Setting a non-null screen leaves the timestamp unchanged.
            chatActivityTimestamp = (System.currentTimeMillis() / 1000) + 5;
        }
    }

    public final void setChatActivityTimestamp(long j) {
        chatActivityTimestamp = j;
    }
}
