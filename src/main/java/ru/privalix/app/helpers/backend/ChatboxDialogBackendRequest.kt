/*
 * Fetches new messages for a single chatbox dialog, starting from a given message id. It saves
 * each usable message to the local database in the background. The results are then handed to the
 * dialog activity on the main thread, sorted by id.
 */
package ru.privalix.app.helpers.backend

import android.os.Handler
import android.os.Looper
import ru.privalix.app.activities.ChatboxDialogActivity
import ru.privalix.app.helpers.database.ChatboxMessagesDatabaseHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Report
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.ChatboxMessage
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class ChatboxDialogBackendRequest(
    private val activity: ChatboxDialogActivity,
    private val contactId: Int,
    private var fromId: Int
) : BackendRequest() {

    override fun getData(): Map<String, String> {
        return HashMap<String, String>().apply {
            put("module", "chatbox")
            put("model", "ChatboxModel")
            put("method", "backendGetNewMessages")
            put("contact_id", Convert.stringValue(contactId))
            // fromId is read each time getData is called, so a setFromId call changes the range of
            // the next request without creating a new object.
            put("from_id", Convert.stringValue(this@ChatboxDialogBackendRequest.fromId))
        }
    }

    override fun handler(response: Map<String, Any>) {
        val sorted = mutableListOf<ChatboxMessage>()
        Utils.getListItem(response, "messages")?.let { rawMessages ->
            for (item in rawMessages) {
                try {
                    // Any entry that is not a map, or that fails to load, throws here. It is
                    // reported through Report.crash and skipped, and the rest of the list is still
                    // processed.
                    val message = ChatboxMessage().load(item as Map<String, Any>)
                    // A message is kept only if it has text or at least one attachment. Blank
                    // entries are neither stored nor shown.
                    if (!message.message.isNullOrEmpty() || message.attaches.size != 0) {
                        sorted.add(message)
                        val executor = Executors.newSingleThreadScheduledExecutor()
                        executor.schedule({
                            ChatboxMessagesDatabaseHelper.save(message)
                        }, 100L, TimeUnit.MILLISECONDS)
                        // By default, a scheduled executor still runs tasks that were already
                        // delayed when it is shut down. The save therefore still happens about 100
                        // ms later, and the thread ends afterwards.
                        executor.shutdown()
                    }
                } catch (t: Exception) {
                    Report.crash(t)
                }
            }
        }
        // Sorts by ascending id regardless of server order. For example, ids 7, 3, 5 become 3, 5,
        // 7.
        val ordered = sorted.sortedBy { it.id }
        val uiHandler = Handler(Looper.getMainLooper())
        // addMessages touches the activity's UI, so it is posted to the main looper instead of
        // running on the thread that calls handler.
        uiHandler.post {
            activity.addMessages(ordered.toTypedArray())
        }
    }

    override fun getName(): String {
        return "chatbox"
    }

    fun setFromId(fromId: Int) {
        this.fromId = fromId
    }
}
