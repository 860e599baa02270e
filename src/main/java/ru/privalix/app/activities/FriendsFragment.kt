/*
 * Base for a paged friends list whose subclasses supply populate() to fill the adapter for the
 * current page. onCreateView binds the views and wires the adapter, the scroll listener and
 * pull-to-refresh, then calls populate(). Two paths then reach populate(): scrolling near the end
 * calls next(), which first raises page, and a refresh resets page to 1. The page and locked
 * fields are shared between these triggers and the subclass.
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

import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout

import ru.privalix.app.R
import ru.privalix.app.adapters.FriendsAdapter
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.utils.RecyclerViewOnScrollListener

abstract class FriendsFragment : Fragment() {
    private var friendsRV: RecyclerView? = null
    var adapter: FriendsAdapter? = null
    var layoutManager: GridLayoutManager? = null
    private var listScrollEvent: RecyclerViewOnScrollListener? = null
    /**
     * 1-based page number: next() raises it before populate() runs, and a refresh sets it back to
     * 1.
     */
    var page: Int = 1
    /**
     * While this is true, scroll-triggered loads are skipped. This class only reads the flag, so
     * populate() implementations decide when it is set and cleared.
     */
    var locked: Boolean = false
    var mNoFriendsLayout: LinearLayout? = null
    var mNoFriends: TextView? = null
    var mSearch: Button? = null
    var refreshLayout: RefreshLayout? = null

    open fun setTexts() {
        mNoFriends?.text = LanguagePages.get("no_found")
        mSearch?.text = LanguagePages.get("go_to_search")
    }

    fun next() {
        page++
        this.populate()
    }

    abstract fun populate()

    // Attaches or detaches the pull-to-refresh listener.
    private fun addOrDeleteEvents(add: Boolean) {
        if (add) {
            // A refresh resets page to the first one before calling populate().
            refreshLayout?.setOnRefreshListener {
                page = 1
                populate()
                // Asks the layout to end the refresh animation after 2000 ms. The call does not
                // wait for any result from populate().
                refreshLayout?.finishRefresh(2000)
            }
        } else {
            refreshLayout?.setOnRefreshListener(null)
        }
    }

    private fun setRecyclerViewLayout() {
        friendsRV?.adapter = adapter
        // single-column grid
        val mLayoutManager = GridLayoutManager(this.activity, 1)
        layoutManager = mLayoutManager
        friendsRV?.layoutManager = mLayoutManager
        listScrollEvent = RecyclerViewOnScrollListener(layoutManager)
        listScrollEvent!!.setLoadMoreEventListener(object : RecyclerViewOnScrollListener.LoadMoreEventHandler {
            override fun onMoreEvent(loadStarted: Boolean) {
                // Loads more only when no load is in progress and the adapter holds fewer items
                // than the server total. For example, 20 of 45 triggers next(), but 45 of 45 does
                // not. A null adapter counts as 0 of 0 and never loads.
                if (!locked && (adapter?.itemCount ?: 0) < (adapter?.totalCount ?: 0)) {
                    next()
                }
            }
        })
        friendsRV?.addOnScrollListener(listScrollEvent!!)
        listScrollEvent!!.isLoading = false
        layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Footer rows take the full span count. With the single column set above, both
                // cases give 1, so this only matters if spanCount changes.
                return when (adapter != null && adapter!!.isFooter(position)) {
                    // FOR FOOTER
                    true -> layoutManager?.spanCount ?: 1
                    // all other items
                    false -> 1
                }
            }
        }
    }

    /**
     * ViewModels created through this fragment's default factory receive no creation extras.
     */
    override val defaultViewModelCreationExtras: CreationExtras
        get() = CreationExtras.Empty

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.friends_list, container, false)
        adapter = FriendsAdapter(this)
        setupUI(view)
        mSearch?.setOnClickListener { NavigationHelper.users(activity) }
        setRecyclerViewLayout()
        // setupUI() must bind friendsRV and refreshLayout before the layout and refresh wiring use
        // them. populate() runs last, so results land in an adapter that is already attached.
        addOrDeleteEvents(true)

        populate()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removes the refresh listener, so a refresh can no longer call populate() once the view
        // is gone.
        addOrDeleteEvents(false)
    }

    private fun setupUI(view: View) {
        mNoFriendsLayout = view.findViewById(R.id.no_friends_layout)
        mNoFriendsLayout?.visibility = View.GONE
        mNoFriends = view.findViewById(R.id.no_friends)
        friendsRV = view.findViewById(R.id.friends)
        mSearch = view.findViewById(R.id.button_search)
        refreshLayout = view.findViewById<View>(R.id.refreshLayout) as RefreshLayout?
        refreshLayout?.setRefreshHeader(MaterialHeader(requireContext(), null))
    }
}
