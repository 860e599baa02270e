/*
 * Shows the gifts returned by VirtualGiftsApiClient.my as a paged single-column list. onCreateView
 * binds the views, attaches the adapter and scroll listener, sets the texts, then calls
 * populate(), which fetches one page and appends it. Scrolling near the end calls next() to fetch
 * the following page. The page and locked fields are shared by both paths: locked keeps one
 * request in flight at a time, and page 1 clears the old items first. The empty-state layout with
 * its search button appears only when the server reports zero gifts.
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
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Collections

import ru.privalix.app.R
import ru.privalix.app.adapters.GiftsAdapter
import ru.privalix.app.api.VirtualGiftsApiClient
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.RecyclerViewOnScrollListener
import ru.privalix.app.models.Gift

class GiftsFragment : Fragment() {
    private var giftsRV: RecyclerView? = null
    /**
     * Created with the fragment instance, so the adapter and its items outlive a destroyed view.
     * populate() for page 1 clears them.
     */
    private val adapter = GiftsAdapter(this)
    var layoutManager: GridLayoutManager? = null
    private var listScrollEvent: RecyclerViewOnScrollListener? = null
    var page = 1
    private var locked = false
    private var mNoGiftsLayout: LinearLayout? = null
    private var mNoGifts: TextView? = null
    private var mSearch: Button? = null

    private fun setLangs() {
        mNoGifts?.text = LanguagePages.get("no_gifts")
        mSearch?.text = LanguagePages.get("go_to_search")
    }

    private fun setRecyclerViewLayout() {
        // single-column grid
        val mLayoutManager = GridLayoutManager(requireActivity(), 1)
        layoutManager = mLayoutManager
        giftsRV?.layoutManager = mLayoutManager
        listScrollEvent = RecyclerViewOnScrollListener(layoutManager)
        listScrollEvent!!.setLoadMoreEventListener(object : RecyclerViewOnScrollListener.LoadMoreEventHandler {
            override fun onMoreEvent(loadStarted: Boolean) {
                // Requests more only while idle and short of the server total. For example, 30 of
                // 50 loads page + 1, while 50 of 50 stops.
                if (!locked && adapter.itemCount < adapter.totalCount) {
                    next()
                }
            }
        })
        giftsRV?.addOnScrollListener(listScrollEvent!!)
        listScrollEvent!!.isLoading = false
        layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The footer spans all columns. With one column this is 1 either way.
                return if (adapter.isFooter(position)) layoutManager?.spanCount ?: 1 else 1
            }
        }
    }

    fun next() {
        page++
        this.populate()
    }

    private fun setupUI(view: View) {
        giftsRV = view.findViewById(R.id.gifts_list)
        mNoGiftsLayout = view.findViewById(R.id.no_gifts_layout)
        mNoGifts = view.findViewById(R.id.no_gifts)
        mSearch = view.findViewById(R.id.button_search)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.gifts, container, false)
        setupUI(view)
        mNoGiftsLayout?.visibility = View.GONE
        mSearch?.setOnClickListener { NavigationHelper.users(requireActivity()) }
        giftsRV?.adapter = adapter
        setRecyclerViewLayout()
        setLangs()
        populate()
        return view
    }

    fun populate() {
        if (locked) {
            return
        }
        locked = true
        //Clearing older items first
        if (page == 1) {
            // Removes the existing items with a range notification, so the list is empty before
            // page 1 arrives. Nothing is notified when the list is already empty.
            val size = adapter.gifts.size
            if (size > 0) {
                adapter.gifts.clear()
                adapter.notifyItemRangeRemoved(0, size)
            }
        }
        VirtualGiftsApiClient.my(page, object : VirtualGiftsApiClient.MyResponse {
            override fun onFailure(errors: ArrayList<String>) {
                // The failed page is requested again on the next load.
                if (page > 1) {
                    page--
                }
                // activity is null if the fragment was detached before the response arrived, and
                // then no snackbar is shown.
                activity?.let { NotificationHelper.snackbar(it, R.id.content, errors.toTypedArray()) }
                // Unlocks only after the failure is handled, letting the next populate() call
                // proceed.
                locked = false
            }

            override fun onSuccess(newGifts: ArrayList<Gift>, totalCount: Int) {
                // totalCount is taken from every successful response, so the load-more check
                // compares against the latest server total.
                adapter.totalCount = totalCount

                if (adapter.totalCount > 0) {
                    if (newGifts.size > 0) {
                        // New items go after the existing ones. With 20 held and 10 received,
                        // positions 20 to 29 are reported as inserted.
                        val startPosition = adapter.gifts.size
                        Collections.addAll(adapter.gifts, *newGifts.toTypedArray<Gift>())
                        adapter.notifyItemRangeInserted(startPosition, newGifts.size)
                    }
                    mNoGiftsLayout?.visibility = View.GONE
                } else {
                    // A zero total shows the empty state. Any items held before a page-1 load were
                    // already cleared before the request.
                    mNoGiftsLayout?.visibility = View.VISIBLE
                }
                locked = false
            }
        })
    }

    override val defaultViewModelCreationExtras: CreationExtras
        get() = CreationExtras.Empty

    companion object {
        /**
         * Attaches an empty arguments bundle. The fragment reads no arguments itself.
         */
        fun newInstance(): GiftsFragment {
            val fragment = GiftsFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
