/*
 * Forwards a view click to a static handler on its activity, chosen by kind: kind 0 goes to
 * DeleteAccountActivity.onDeleteClick, and any other kind goes to
 * RecordMediaActivity.stopRecordingClick.
 */
package unnamed;

import android.view.View;

import ru.privalix.app.activities.BaseActivity;
import ru.privalix.app.activities.DeleteAccountActivity;
import ru.privalix.app.activities.RecordMediaActivity;

public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final BaseActivity bind;

    public ClickListener(BaseActivity activity, int kind) {
        this.kind = kind;
        this.bind = activity;
    }

    @Override
    public final void onClick(View view) {
        // The activity passed in must be the subclass its kind expects, or the cast throws
        // ClassCastException on click.
        switch (this.kind) {
            case 0:
                DeleteAccountActivity.onDeleteClick((DeleteAccountActivity) this.bind, view);
                break;
            default:
                RecordMediaActivity.stopRecordingClick((RecordMediaActivity) this.bind, view);
                break;
        }
    }
}
