/*
 * Captures a tracker, two screens, a timestamp and a flag so that a later run passes them
 * unchanged to ScreenTracker.onScreenChange, with null as the final argument.
 */
package unnamed;

public final class TransferRunnable implements Runnable {
    public final ScreenTracker next;
    public final ScreenInfo service;
    public final ScreenInfo otherScreen;
    public final long timestamp;
    public final boolean flag;

    public TransferRunnable(ScreenTracker tracker, ScreenInfo screen, ScreenInfo otherScreen, long timestamp, boolean flag) {
        this.next = tracker;
        this.service = screen;
        this.otherScreen = otherScreen;
        this.timestamp = timestamp;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.next.onScreenChange(this.service, this.otherScreen, this.timestamp, this.flag, null);
    }
}
