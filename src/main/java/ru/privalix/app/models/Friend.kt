/*
 * Loads a friendship record from a key-value map into the IFriend fields. It reads the ids, the
 * creation and update dates parsed with "yyyy-MM-dd HH:mm:ss", the comment, the status and
 * notified flags, and the nested user.
 */
package ru.privalix.app.models

import ru.privalix.app.helpers.utils.Utils
import java.util.Date

class Friend : IFriend {
    override var id: Int?
    override var dateCreated: Date?
    override var dateModified: Date?
    override var user: User?
    override var comment: String?
    override var status: Boolean? = false
    override var notified: Boolean? = false

    init {
        this.id = null
        this.dateCreated = null
        this.dateModified = null
        this.user = null
        this.comment = null
    }

    fun load(data: Map<String, Any?>): Friend {
        this.id = Utils.getIntItem(data, "id")

        this.dateCreated = Utils.getDateItem(data, "date_add", "yyyy-MM-dd HH:mm:ss")
        this.dateModified = Utils.getDateItem(data, "date_update", "yyyy-MM-dd HH:mm:ss")

        this.comment = Utils.getStringItem(data, "comment")
        // These flags start as false but are overwritten with whatever is read here, so load
        // decides their final value.
        this.status = Utils.getBooleanItem(data, "status")
        this.notified = Utils.getBooleanItem(data, "notified")

        // A missing or malformed "user" entry is ignored, and user is left as it was.
        try {
            @Suppress("UNCHECKED_CAST")
            this.user = User().load(data["user"] as Map<String, Any>)
        } catch (ex: Exception) {
        }

        return this
    }
}
