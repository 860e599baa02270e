package ru.privalix.app.models

import ru.privalix.app.helpers.utils.Utils

/**
 * One notification setting of /users/settings/notifications: which notification (gid) and
 * whether it goes by e-mail and by push.
 */
class UserNotification {
    var gid: String? = null
    var name: String? = null
    var email: Boolean = false
    var push: Boolean = false

    fun load(data: Map<String, Any?>): UserNotification {
        // getStringItem gives "" for an absent key, so gid is never null after load and is always
        // posted.
        this.gid = Utils.getStringItem(data, "gid")
        this.name = Utils.getStringItem(data, "name")
        this.email = Utils.getBooleanItem(data, "email")
        this.push = Utils.getBooleanItem(data, "push")

        return this
    }

    /**
     * The form fields saveNotification posts; the flags are sent as "1"/"0".
     */
    fun data(): HashMap<String, String> {
        val data = hashMapOf<String, String>()
        // Only gid and the two flags are sent; name is not.
        gid?.let { data["gid"] = it }
        // true is sent as "1", false as "0".
        data["email"] = if (email) "1" else "0"
        data["push"] = if (push) "1" else "0"
        return data
    }
}
