/*
 * Parses one chat message from a key-value map into ids, creation time, text, type, read flags and
 * attachments. load fails as a whole on an unknown direction but drops single attachments that
 * cannot be loaded. It returns the same instance for chaining.
 */
package ru.privalix.app.models

import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.utils.Utils
import java.util.Date

class ChatboxMessage {
    var id: Int?
    var contactId: Int?
    var created: Date?
    var message: String?

    var messageType: String?
    var type: Type?

    var isNotified: Boolean? = false
    var isRead: Boolean? = false

    var attaches: ArrayList<ChatboxMessageAttach>

    enum class Type {
        INPUT,
        OUTPUT
    }

    init {
        this.id = null
        this.contactId = null
        this.created = null
        this.message = null
        this.messageType = null
        this.type = null
        this.attaches = ArrayList()
    }

    @Throws(Exception::class)
    fun load(data: Map<String, Any?>): ChatboxMessage {
        this.id = Utils.getIntItem(data, "id")
        this.contactId = Utils.getIntItem(data, "contact_id")
        this.created = Utils.getDateItem(data, "date_added", "yyyy-MM-dd HH:mm:ss")

        val type = Utils.getStringItem(data, "dir")
        // "o" maps to OUTPUT and "i" maps to INPUT; any other value, including a missing one,
        // throws with the localized invalid-data message.
        this.type = if (type == "o") Type.OUTPUT else if (type == "i") Type.INPUT else throw Exception(LanguagePages.get(
                "error_invalid_data"))

        this.message = Utils.getStringItem(data, "message")

        this.messageType = Utils.getStringItem(data, "type")

        // isNotified is stored as the inverse of the "to_notify" flag, so to_notify true gives
        // isNotified false.
        this.isNotified = !Utils.getBooleanItem(data, "to_notify")!!
        this.isRead = Utils.getBooleanItem(data, "is_read")

        val attaches: List<Any>? = Utils.getListItem(data, "attaches")
        if (attaches != null) {
            // Each attachment is loaded on its own; one that is not a map or fails to load is
            // skipped, and the rest are kept.
            for (file in attaches) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    val attache = ChatboxMessageAttach().load(file as Map<String, Any>)
                    this.attaches.add(attache)
                } catch (ex: Exception) {
                }
            }
        }

        return this
    }

}
