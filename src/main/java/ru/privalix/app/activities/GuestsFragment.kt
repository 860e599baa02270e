/*
 * Loads users page by page from UsersApiClient.guests into a GuestsAdapter and shows them in a
 * one-column grid; when the server reports a total of zero, it shows an empty text with a button
 * that opens the users screen instead. onCreateView finds the views, sets up the scroll listener
 * and texts, then starts the first load. Later pages come from the scroll listener, which calls
 * next(); next() raises page and calls populate(). The locked flag is shared by populate and the
 * scroll callback: populate starts no request while it is set, and both response callbacks clear
 * it.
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

import ru.privalix.app.R
import ru.privalix.app.adapters.GuestsAdapter
import ru.privalix.app.api.UsersApiClient
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.RecyclerViewOnScrollListener
import ru.privalix.app.models.User

class GuestsFragment : Fragment() {
    private var mNoGuests: TextView? = null
    private var mNoGuestsLayout: LinearLayout? = null
    private var mSearch: Button? = null

    private var guestsRV: RecyclerView? = null
    private var listScrollEvent: RecyclerViewOnScrollListener? = null

    /**
     * Created with the fragment rather than with its view, so its lists and totalCount outlive a
     * recreated view; populate empties it only when page is 1.
     */
    private val adapter = GuestsAdapter(this)

    var layoutManager: GridLayoutManager? = null

    /**
     * Number of the page last requested, starting at 1; populate treats 1 as a fresh start.
     */
    var page = 1

    /**
     * Set while a guests request is in flight; the scroll callback and populate both check it so a
     * second request is not started on top of one.
     */
    var locked = false

    companion object {
        fun newInstance(): GuestsFragment {
            val fragment = GuestsFragment()

            val args = Bundle()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Uses a grid with one span, then registers a scroll listener that asks for the next page only
     * when no request is running and the adapter holds fewer items than the server total.
     */
    private fun setRecyclerViewLayout() {
        layoutManager = GridLayoutManager(requireActivity(), 1)

        guestsRV?.layoutManager = layoutManager

        listScrollEvent = RecyclerViewOnScrollListener(layoutManager)
        listScrollEvent?.setLoadMoreEventListener(object : RecyclerViewOnScrollListener.LoadMoreEventHandler {
            override fun onMoreEvent(fromScroll: Boolean) {
                // For example, with totalCount 45 and 40 items loaded, a scroll calls next(); at
                // 45 of 45 nothing more is asked for.
                if (!locked && adapter.itemCount < adapter.totalCount) {
                    next()
                }
            }
        })

        guestsRV?.addOnScrollListener(listScrollEvent!!)

        listScrollEvent?.isLoading = false

        // The footer spans the whole row
        layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With a span count of 1, both branches return 1; the footer branch only changes
                // layout if the span count is raised.
                return if (adapter.isFooter(position)) layoutManager?.spanCount ?: 1 else 1
            }
        }
    }

    private fun setTexts() {
        mNoGuests?.text = LanguagePages.get("no_guests")
        mSearch?.text = LanguagePages.get("go_to_search")
    }

    /**
     * Advances before loading; if the request fails the page number is stepped back, so the next
     * scroll asks for the same page again.
     */
    fun next() {
        page++

        populate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.guests, container, false)

        mNoGuestsLayout = view.findViewById(R.id.no_guests_layout)
        mNoGuestsLayout?.visibility = View.GONE

        mNoGuests = view.findViewById(R.id.tvNoGuests)

        mSearch = view.findViewById(R.id.button_search)

        mSearch?.setOnClickListener {
            NavigationHelper.users(requireActivity())
        }

        guestsRV = view.findViewById(R.id.guests_list_rv)
        guestsRV?.adapter = adapter

        setRecyclerViewLayout()

        setTexts()

        // Starts loading the current page as soon as the view exists.
        populate()

        return view
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so a session lost in the background sends the user to the login
        // screen.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(requireActivity())
        }
    }

    fun populate() {
        if (locked) {
            return
        }

        locked = true

        // Page 1 restarts the list: shown items are dropped and the whole range is reported, e.g.
        // 20 old guests give notifyItemRangeRemoved(0, 20), before the request goes out.
        if (page == 1) {
            val size = adapter.guests.size

            if (size > 0) {
                adapter.guests.clear()

                adapter.notifyItemRangeRemoved(0, size)
            }
        }

        UsersApiClient.guests(page, object : UsersApiClient.GuestsResponse {
            override fun onError(errors: ArrayList<String>) {
                // The activity is null-checked because the response may arrive after the fragment
                // is detached.
                activity?.let { NotificationHelper.snackbar(it, R.id.content, errors.toTypedArray()) }

                // Page 1 is left unchanged, so the counter never drops below 1.
                if (page > 1) {
                    page--
                }

                locked = false
            }

            override fun onSuccess(users: ArrayList<User>, total: Int, viewsDates: Map<Int, String>) {
                // Stored first so the scroll callback compares against the newest server total.
                adapter.totalCount = total

                if (total > 0) {
                    mNoGuests?.visibility = View.GONE

                    guestsRV?.visibility = View.VISIBLE

                    // Insertion is reported from the old size: with 20 guests shown and 20
                    // received, positions 20 to 39 are announced.
                    val size = adapter.guests.size

                    // Dates are merged by key into the adapter's map, so entries from earlier
                    // pages stay and a repeated key takes the new value.
                    for ((key, value) in viewsDates) {
                        adapter.viewsDates[key] = value
                    }

                    val list = users;

                    adapter.guests.addAll(list)

                    adapter.notifyItemRangeInserted(size, list.size)
                } else {
                    // A zero total shows the empty text and hides the list, whatever was loaded
                    // before.
                    mNoGuests?.visibility = View.VISIBLE

                    guestsRV?.visibility = View.GONE
                }

                locked = false
            }
        })
    }
}
