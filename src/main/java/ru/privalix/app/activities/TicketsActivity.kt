/*
 * Shows the support ticket conversation for a logged-in user and sends new messages typed into the
 * input field. onCreate redirects to login when there is no session. Otherwise it wires up the
 * list and send button, changes the BackendManager timeout and loads messages once through
 * TicketsApiClient. After that first load, a TicketsBackendRequest is registered with
 * BackendManager, and addMessages keeps its fromId equal to the highest message id appended.
 * onDestroy reverses these steps: it resets the timeout, removes the request and clears the
 * adapter's messages.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.privalix.app.R
import ru.privalix.app.adapters.TicketsAdapter
import ru.privalix.app.api.TicketsApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.backend.BackendManager
import ru.privalix.app.helpers.backend.TicketsBackendRequest
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.TicketMessage

class TicketsActivity : BaseActivity() {
    private var ticketsRV: RecyclerView? = null
    private var mSendBtn: Button? = null

    private var mMessage: TextInputLayout? = null

    private val adapter: TicketsAdapter = TicketsAdapter(this)
    private var mRequest: TicketsBackendRequest? = null
    /**
     * Highest positive message id added so far; 0 means none yet.
     */
    private var lastId: Int = 0

    override var isBottomNavigation: Boolean = false

    override var isBackNavigation: Boolean = true

    /**
     * The request is built with the current lastId but registered only after the first batch is
     * added, when addMessages has already moved its fromId to the newest id. The failure handler
     * is empty, so no request is registered in that case.
     */
    private fun populate() {
        mRequest = TicketsBackendRequest(this, lastId)
        TicketsApiClient.messages(object : TicketsApiClient.MessagesResponse {
            override fun onSuccess(messages: ArrayList<TicketMessage>) {
                addMessages(messages)
                mRequest?.let { BackendManager.addAction(it) }
            }

            override fun onFailure(errors: ArrayList<String>) {}
        })
    }

    /**
     * Appends to the adapter's list and notifies only the new range, which starts at the old item
     * count, so rows already shown are not rebound.
     */
    fun addMessages(messages: List<TicketMessage>) {
        val itemCount = adapter.itemCount
        for (message in messages) {
            // Mark the first message of each new day
            if (adapter.groupedMessageDay != message.formattedDay) {
                message.setDay(true)
            }
            adapter.groupedMessageDay = message.formattedDay ?: ""
            adapter.messages.add(message)

            // For ids 3, 7 and 5, lastId ends at 7. Missing or non-positive ids never lower it.
            val id = message.id ?: 0
            if (id > 0) {
                lastId = maxOf(lastId, id)
            }
        }
        adapter.notifyItemRangeInserted(itemCount, messages.size)
        if (messages.isNotEmpty()) {
            ticketsRV?.scrollToPosition(adapter.itemCount - 1)
        }
        // Runs even for an empty batch, keeping the registered request in step with lastId.
        mRequest?.fromId = lastId
    }

    private fun setRecyclerViewLayout() {
        ticketsRV?.adapter = adapter
        // A one-column grid, so messages stack in a single vertical list.
        ticketsRV?.layoutManager = GridLayoutManager(this, 1)
    }

    private fun setupUI() {
        ticketsRV = findViewById(R.id.tickets)
        mSendBtn = findViewById(R.id.send)
        mMessage = findViewById(R.id.message)
    }

    override fun close() {
        Utils.hideKeyboard(this)
        finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.tickets)

        // Without a session the activity opens login and returns before any views, listeners or
        // backend request are set up, so onDestroy later finds mRequest null.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }

        setupUI()
        setRecyclerViewLayout()
        mSendBtn?.setOnClickListener { sendMessage(this@TicketsActivity, it) }
        BackendManager.setTimeout(1)
        setTexts()
        populate()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Restores the timeout changed in onCreate and unregisters the request created in
        // populate.
        BackendManager.resetTimeout()

        mRequest?.let { BackendManager.deleteAction(it) }
        mRequest = null

        adapter.messages.clear()
    }

    override fun onResume() {
        super.onResume()

        // Checked again on each resume, so a session lost while the activity was in the background
        // sends the user to login.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        setTexts()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.ticket, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the send-ticket item is handled. Any other item returns false without calling the
        // superclass.
        if (item.itemId == R.id.action_send_ticket) {
            NavigationHelper.sendTicket(this)
            invalidateOptionsMenu()
            return true
        }

        return false
    }

    private fun setTexts() {
        val actionBar = this.supportActionBar

        actionBar?.setTitle(LanguagePages.get("tickets"))
    }

    companion object {
        /**
         * An eight-character value that parses as HH:mm:ss counts as today, so "14:05:00" gives
         * the localized Today text. Anything else is parsed as dd MMM yyyy, HH:mm and reformatted
         * as d MMM, yyyy, dropping the time. Null or empty input gives an empty string.
         */
        fun formatDay(day: String?): String {
            if (!day.isNullOrEmpty()) {
                if (day.length == 8 && Convert.dateValue(day, "HH:mm:ss") != null) {
                    return LanguagePages.get("text_today", "Today")
                } else {
                    return Utils.formatDate(Convert.dateValue(day, "dd MMM yyyy, HH:mm"), "d MMM, yyyy")
                }
            }

            return ""
        }

        /**
         * Lives in the companion and takes the activity explicitly. It reads the input text,
         * rejects an empty message with a snackbar, and otherwise sends it while a progress
         * indicator is shown.
         */
        private fun sendMessage(activity: TicketsActivity, view: View) {
            val messageView = activity.mMessage?.editText ?: return
            val message = TicketMessage()
            message.message = Convert.stringValue(messageView.text)

            if (message.message == "") {
                NotificationHelper.snackbar(
                        activity,
                        R.id.content,
                        LanguagePages.get("text_enter_message")
                )

                return
            }

            Utils.showProgress()
            TicketsApiClient.send(message, object : TicketsApiClient.SendResponse {
                // On success only the input field is cleared. The returned messages are not passed
                // to addMessages here.
                override fun onSuccess(messages: ArrayList<TicketMessage>) {
                    Utils.hideProgress()

                    messageView.setText("")
                }

                // Each error string is passed to the snackbar as a separate vararg argument.
                override fun onFailure(errors: ArrayList<String>) {
                    Utils.hideProgress()

                    NotificationHelper.snackbar(
                            activity,
                            R.id.content,
                            *errors.toTypedArray()
                    )
                }
            })
        }
    }
}
