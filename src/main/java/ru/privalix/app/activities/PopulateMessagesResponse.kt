/*
 * Saves each message from a successful messages API response to the local message database, one
 * save per message, without touching any view.
 */
package ru.privalix.app.activities

import ru.privalix.app.api.ChatboxApiClient
import ru.privalix.app.helpers.database.ChatboxMessagesDatabaseHelper
import ru.privalix.app.models.ChatboxMessage

class PopulateMessagesResponse : ChatboxApiClient.GetMessagesResponse {
    override fun onSuccess(messages: Array<ChatboxMessage>) {
        messages.forEach { message ->
            ChatboxMessagesDatabaseHelper.save(message)
        }
    }
}
