package ru.privalix.app.helpers.backend

import android.os.Handler
import android.os.Looper

import ru.privalix.app.activities.TicketsActivity
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.TicketMessage

class TicketsBackendRequest(
    private val activity: TicketsActivity,
    var fromId: Int
) : BackendRequest() {

    override fun getName(): String {
        return "tickets"
    }

    override fun getData(): Map<String, String> {
        val data: MutableMap<String, String> = HashMap()
        data["module"] = "tickets"
        data["model"] = "TicketsModel"
        data["method"] = "backendGetNewMessages"
        data["from_id"] = Convert.stringValue(fromId)
        return data
    }

    override fun handler(response: Map<String, Any>) {
        val tempMessages: ArrayList<TicketMessage> = ArrayList()
        val messagesData: List<Any>? = Utils.getListItem(response, "messages")
        messagesData?.let {
            for (messageData in it) {
                try {
                    val ticketMessage = TicketMessage().load(messageData as Map<String, Any>)
                    if (ticketMessage.message?.isEmpty() != true) {
                        tempMessages.add(ticketMessage)
                    } else {
                        continue
                    }

                } catch (e: Exception) {
                    continue
                }

            }
        }
        val uiHandler = Handler(Looper.getMainLooper())
        uiHandler.post { activity.addMessages(tempMessages) }

    }

}
