/*
 * Runs one of two deferred actions by kind: kind 0 performs a QueuedAction target, and any other
 * kind passes the target to SettingsHelper.saveSubscriptionDirect.
 */
package unnamed;

import ru.privalix.app.helpers.SettingsHelper;

public final class BindRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public BindRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // A target of the wrong type for its kind fails here with ClassCastException.
        switch (this.kind) {
            case 0: {
                QueuedAction action = (QueuedAction) this.target;
                action.perform();
                break;
            }
            default:
                SettingsHelper.saveSubscriptionDirect(this.target);
                break;
        }
    }
}
