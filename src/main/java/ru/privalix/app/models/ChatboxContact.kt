/*
 * Builds chat contact records from key-value maps and picks the one updated most recently. load
 * reads the ids, unread count and update date, and builds the nested last message through
 * ChatboxMessage.load, whose exceptions pass through. getLastContact relies on this: it loads each
 * raw entry and skips any that throw.
 */
package ru.privalix.app.models

import ru.privalix.app.helpers.utils.Utils
import java.util.Date
import java.util.regex.Pattern

class ChatboxContact {
    var id: Int?
    var contactId: Int?
    var countNew: Int?
    var updated: Date?
    var lastMessage: ChatboxMessage?
    var contact: User?

    init {
        this.id = null
        this.contactId = null
        this.countNew = null
        this.updated = null
        this.lastMessage = null
        this.contact = null
    }

    @Throws(Exception::class)
    fun load(data: Map<String, Any?>): ChatboxContact {
        this.id = Utils.getIntItem(data, "id")
        this.contactId = Utils.getIntItem(data, "contact_id")

        this.countNew = Utils.getIntItem(data, "count_new")
        this.updated = Utils.getDateItem(data, "date_update")

        val lastMessage: Map<String, Any?>? = Utils.getMapItem(data, "last_message")
        // ChatboxMessage.load throws when the message direction is not "o" or "i", so a bad last
        // message makes the whole contact load fail.
        this.lastMessage = if (lastMessage != null) ChatboxMessage().load(lastMessage) else null

        return this
    }

    companion object {
        private fun dateToId(date: String): Int {
            var date = date
            val pattern = Pattern.compile("[: -]")
            val matcher = pattern.matcher(date)
            date = matcher.replaceAll("")

            val start = Math.max(0, date.length - 9)

            date = date.substring(start)

            return Integer.parseInt(date)
        }

        @JvmStatic
        fun getLastContact(contactsData: ArrayList<Any>): ChatboxContact? {

            var lastContact: ChatboxContact? = null

            for (contactData in contactsData) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    val contact = ChatboxContact().load(contactData as Map<String, Any>)

                    // Contacts without an update date never win, so an empty list, or one where no
                    // entry has a date, yields null.
                    if (contact.updated != null) {
                        // The comparison is strictly greater, so when two contacts were updated at
                        // the same moment, the earlier one in the list stays the result.
                        if (lastContact == null || contact.updated!! > lastContact.updated!!) {
                            lastContact = contact
                        }
                    }

                } catch (ex: Exception) {
                }
            }
            return lastContact
        }
    }
}
