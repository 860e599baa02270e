/*
 * Shows the chat contacts in a one-column grid. onCreateView finds the views, attaches the adapter
 * and scroll listener, sets localized texts, fills the list and wires the search button. The
 * button is unwired again in onDestroyView. populate empties the adapter and refills it from the
 * local contacts table while a stored expiry timestamp is still in the future. Otherwise it
 * fetches from the API and writes the result back with a new expiry one hour ahead.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import ru.privalix.app.R
import ru.privalix.app.adapters.ChatboxAdapter
import ru.privalix.app.api.ChatboxApiClient
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.database.ChatboxContactsDatabaseHelper
import ru.privalix.app.helpers.database.SettingsDatabaseHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.RecyclerViewOnScrollListener
import ru.privalix.app.models.ChatboxContact
import androidx.lifecycle.viewmodel.CreationExtras

class ChatboxFragment : Fragment() {
    companion object {
        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance() = ChatboxFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }

    private var mSearch: Button? = null
    private var mNoContactsLayout: LinearLayout? = null
    private var contactsRV: RecyclerView? = null
    private var mNoChats: TextView? = null
    /**
     * The adapter is made with the fragment and outlives its views, so onDestroy clears its lists.
     */
    val adapter = ChatboxAdapter(this)
    var layoutManager: GridLayoutManager? = null
    private var listScrollEvent: RecyclerViewOnScrollListener? = null
    /**
     * Set true at the start of populate and back to false on every path: cache hit, API success
     * and API failure.
     */
    var locked = false

    override val defaultViewModelCreationExtras: CreationExtras
        get() = CreationExtras.Empty

    private fun addOrDeleteEvents(add: Boolean) {
        if (add) {
            mSearch?.setOnClickListener { NavigationHelper.users(requireActivity()) }
        } else {
            mSearch?.setOnClickListener(null)
        }
    }

    private fun setRecyclerViewLayout() {
        // With a single span, the span lookup below returns 1 for both footer and contact rows.
        layoutManager = GridLayoutManager(this.requireActivity(), 1)
        contactsRV?.layoutManager = layoutManager

        listScrollEvent = RecyclerViewOnScrollListener(layoutManager)
        // The load-more callback does nothing, because populate always loads the full contact list
        // at once.
        listScrollEvent!!.setLoadMoreEventListener(object : RecyclerViewOnScrollListener.LoadMoreEventHandler {
            override fun onMoreEvent(hasMore: Boolean) {
            }
        })
        contactsRV?.addOnScrollListener(listScrollEvent!!)
        // Starts the listener in the not-loading state.
        listScrollEvent?.isLoading = false

        // The footer spans the whole row
        layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.isFooter(position) && layoutManager != null) layoutManager!!.spanCount else 1
            }
        }
    }

    private fun setupUI(rootView: View) {
        mNoChats = rootView.findViewById(R.id.tvNoChats)
        mNoContactsLayout = rootView.findViewById(R.id.no_contacts_layout)
        mNoContactsLayout?.visibility = View.GONE

        mSearch = rootView.findViewById(R.id.button_search)

        contactsRV = rootView.findViewById(R.id.contacts)

        contactsRV?.adapter = adapter

        setRecyclerViewLayout()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.chatbox, container, false)
        setupUI(rootView)
        setTexts()
        // Runs after setupUI, so the adapter is already attached to the RecyclerView when it is
        // notified of inserts.
        populate()
        addOrDeleteEvents(true)

        return rootView
    }

    override fun onDestroy() {
        // Clears the lists without notifying the adapter, because the views are already gone by
        // this point.
        adapter.contacts.clear()
        adapter.mSelectedItems.clear()

        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        addOrDeleteEvents(false)
    }

    fun populate() {
        locked = true
        var oldSize = adapter.contacts.size

        if (oldSize > 0) {
            adapter.contacts.clear()
            adapter.mSelectedItems.clear()
            // The removal is reported before any insert, so that the insert ranges below start
            // from an empty list at position 0.
            adapter.notifyItemRangeRemoved(0, oldSize)
        }

        // Use the cached contacts until the stored timestamp expires
        val tstamp = SettingsDatabaseHelper.getByGid("chatbox_contacts_tstamp")
        // The timestamp is in Unix seconds; a missing setting falls back to 0, which forces an API
        // load. For example, a save at second 1,000,000 stores 1,003,600, so a call at second
        // 1,002,000 uses the cache and a call at 1,004,000 goes to the API.
        if (Convert.intValue(tstamp ?: 0) > Date().time / 1000) {
            val contacts = ChatboxContactsDatabaseHelper.get()
            // If the timestamp is valid but the table is empty, the list stays empty and the API
            // is not asked.
            if (contacts.isNotEmpty()) {
                oldSize = adapter.contacts.size
                adapter.contacts.addAll(contacts.toTypedArray())
                adapter.notifyItemRangeInserted(oldSize, contacts.size)
            }
            locked = false
        } else {
            ChatboxApiClient.contacts(object : ChatboxApiClient.GetContactsResponse {
                override fun onSuccess(contacts: Array<ChatboxContact>) {
                    // An empty response caches nothing and leaves the old timestamp, so the next
                    // populate asks the API again.
                    if (contacts.isNotEmpty()) {
                        val oldSize = adapter.contacts.size
                        adapter.contacts.addAll(contacts)
                        adapter.notifyItemRangeInserted(oldSize, contacts.size)

                        // Cache the contacts for an hour
                        val executor = Executors.newSingleThreadScheduledExecutor()
                        executor.schedule(
                            {
                                // The table is cleared before saving so it holds only the latest
                                // response; the expiry is written last.
                                ChatboxContactsDatabaseHelper.clear()
                                ChatboxContactsDatabaseHelper.save(contacts)
                                // Now plus 3600 seconds, for example 1,000,000 becomes 1,003,600.
                                SettingsDatabaseHelper.save("chatbox_contacts_tstamp", (Date().time / 1000 + 3600).toString())
                            },
                            100,
                            TimeUnit.MILLISECONDS
                        )
                    }

                    locked = false
                }

                override fun onFailure(errors: Array<String>) {
                    // If the fragment is no longer attached, activity is null and no snackbar is
                    // shown.
                    activity?.let { NotificationHelper.snackbar(it, R.id.content, errors) }

                    locked = false
                }
            })
        }
    }

    fun setTexts() {
        val activity = requireActivity()
        (activity as? HomeActivity)?.supportActionBar?.setTitle(LanguagePages.get("page_messages"))
        mNoChats?.text = LanguagePages.get("no_contacts")
        mSearch?.text = LanguagePages.get("go_to_search")
    }
}
