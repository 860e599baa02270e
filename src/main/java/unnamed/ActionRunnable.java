/*
 * Runs one of three deferred actions on the stored target, picked by kind: kind 0 calls b() on an
 * OnBackPressedDispatcher, kind 1 performs a QueuedAction, and any other kind passes the target to
 * SettingsHelper.saveProperties.
 */
package unnamed;

import androidx.activity.OnBackPressedDispatcher;

import ru.privalix.app.helpers.SettingsHelper;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // The target must match the kind it was built with, or the cast throws ClassCastException
        // when this runs.
        switch (this.kind) {
            case 0: {
                OnBackPressedDispatcher onBackPressedDispatcher = (OnBackPressedDispatcher) this.target;
                onBackPressedDispatcher.b();
                break;
            }
            case 1: {
                QueuedAction action = (QueuedAction) this.target;
                action.perform();
                break;
            }
            default:
                SettingsHelper.saveProperties(this.target);
                break;
        }
    }
}
