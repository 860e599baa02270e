/*
 * Checks for pending friend requests and shows a notification with the title of the request whose
 * id is highest.
 */
package ru.privalix.app.helpers.backend

import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.Utils

class FriendlistBackendRequest : BackendRequest() {

    override fun getName(): String {
        return "friend_requests"
    }

    override fun getData(): MutableMap<String, String> {
        return object: HashMap<String, String>() {
            init {
                put("module", "friendlist")
                put("model", "FriendlistModel")
                put("method", "backendGetRequestNotifications")
            }
        }
    }

    override fun handler(response: Map<String, Any>) {
        val items = Utils.getListItem(response, "friends")
        if (items != null && items.isNotEmpty()) {
            var maxId = 0
            var title = ""
            // Keep the title of the request with the highest id
            for (item in items) {
                try {
                    val id = Utils.getIntItem(item as Map<String, Any>, "id")
                    // Since maxId starts at 0, this amounts to id > maxId. For ids 4, 9, 2 the
                    // loop settles on 9, and ids of zero or below are never chosen.
                    if ((id > 0 && 0 == maxId) || maxId < id) {
                        maxId = id
                        try {
                            // If reading the title fails, maxId has already moved forward but the
                            // title from the previous winner stays. The failure is ignored.
                            title = Utils.getStringItem(item, "title")
                        } catch (e: Exception) {}
                    }
                } catch (e: Exception) {}
            }

            // Nothing is shown when no valid id was found or the kept title is empty.
            if (title.isNotEmpty()) {
                NotificationHelper.show(title)
            }
        }
    }
}
