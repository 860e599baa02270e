/*
 * Polls the chatbox module for new messages and turns a positive count into one notification
 * naming the sender of the last contact.
 */
package ru.privalix.app.helpers.backend

import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.ChatboxContact
import kotlin.math.roundToLong

class ChatboxBackendRequest : BackendRequest() {
    override fun handler(response: Map<String, Any>) {
        if (!response.containsKey("count_new")) return
        // The count arrives as a double and is rounded to the nearest long. For example, 0.4
        // rounds to 0 and produces no notification, while 0.6 rounds to 1 and continues.
        if (0L == Utils.getDoubleItem(response, "count_new").roundToLong()) return
        if (!response.containsKey("contacts")) return
        val items = Utils.getListItem(response, "contacts")
        if (items == null || items.size == 0) return
        val lastContact = ChatboxContact.getLastContact(items) ?: return
        var text = LanguagePages.get("im_new_message")
        // Falls back to the localized "guest" text when the contact or its name is null or empty.
        // The [sender] placeholder in the message template is then replaced with this value.
        val replacement = if (lastContact.contact?.name.isNullOrEmpty()) LanguagePages.get("guest") else lastContact.contact?.name!!
        text = text.replace("[sender]", replacement)
        NotificationHelper.show(text)
    }

    override fun getData(): MutableMap<String, String> {
        return object: HashMap<String, String>() {
            init {
                put("module", "chatbox")
                put("model", "chatbox_contact_list_model")
                put("method", "check_new_messages")
            }
        }
    }

    override fun getName(): String {
        return "check_new_messages"
    }
}
