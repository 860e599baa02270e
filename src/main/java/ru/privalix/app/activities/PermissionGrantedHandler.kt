/*
 * Callback that shows the given message in a snackbar on the activity's content view, ignoring the
 * change flag.
 */
package ru.privalix.app.activities

import ru.privalix.app.R
import ru.privalix.app.helpers.NotificationHelper

class PermissionGrantedHandler(private val activity: ChatboxDialogActivity): (Boolean, String) -> Unit {
    override fun invoke(change: Boolean, message: String) {
        NotificationHelper.snackbar(activity, R.id.content, message)
    }
}
