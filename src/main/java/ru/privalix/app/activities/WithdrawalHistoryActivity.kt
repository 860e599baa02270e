/*
 * Shows the user's withdrawal requests one page at a time in a single-column RecyclerView with
 * pull-to-refresh and load-more. Two pieces of shared state drive loading: page, the page number
 * sent to PaymentsApiClient.withdrawals, and locked, which is set before a request and cleared in
 * both callbacks so only one load runs at a time. nextPage moves to the next page and onRefresh
 * resets to page 1, and both then call populate. For page 1, populate first empties the adapter's
 * list; results are appended directly to that list and announced through range notifications. The
 * refresh listeners are attached in onResume only when logged in and removed in onPause.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import java.util.Collections
import ru.privalix.app.R
import ru.privalix.app.adapters.WithdrawalHistoryAdapter
import ru.privalix.app.api.PaymentsApiClient
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.RecyclerViewOnScrollListener
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.WithdrawalRequest

class WithdrawalHistoryActivity : BaseActivity() {
    /**
     * populate edits the adapter's item list directly, so each change must be followed by the
     * matching notify call.
     */
    val adapter: WithdrawalHistoryAdapter = WithdrawalHistoryAdapter(this)
    /**
     * True while a withdrawals request is in flight; populate returns at once while it is set, and
     * onRefresh and nextPage leave page unchanged while it is set.
     */
    var locked: Boolean = false
    private var historyRV: RecyclerView? = null
    override var isBackNavigation = true
    override var isBottomNavigation = false
    var layoutManager: GridLayoutManager? = null
    private var listScrollEvent: RecyclerViewOnScrollListener? = null

    /**
     * One-based page number; onFailure moves it back after a failed load of any page beyond 1.
     */
    var page: Int = 1
    private var refreshLayout: RefreshLayout? = null

    private fun addOrDeleteEvents(add: Boolean) {
        if (add) {
            // Pull-to-refresh goes through onRefresh, which resets paging, while load-more
            // advances it through nextPage.
            this.refreshLayout?.setOnRefreshListener { layout: RefreshLayout -> onRefresh(this, layout) }
            this.refreshLayout?.setOnLoadMoreListener { layout: RefreshLayout? -> nextPage() }


        } else {
            this.refreshLayout?.setOnRefreshListener(null)
            this.refreshLayout?.setOnLoadMoreListener(null)

        }
    }

    private fun setRecyclerViewLayout() {
        // A span count of 1 gives a single column of history rows.
        this.layoutManager = GridLayoutManager(this, 1)
        this.historyRV?.setLayoutManager(this.layoutManager)
        this.listScrollEvent = RecyclerViewOnScrollListener(this.layoutManager!!)
        // Paging is driven by the refresh layout's load-more listener set in addOrDeleteEvents,
        // not by this handler.
        this.listScrollEvent!!.setLoadMoreEventListener(object :
                RecyclerViewOnScrollListener.LoadMoreEventHandler {
                override fun onMoreEvent(more: Boolean) {
                }
            })
        this.historyRV?.addOnScrollListener(this.listScrollEvent as RecyclerViewOnScrollListener)
        this.listScrollEvent?.isLoading = false

        // refreshLayout is first bound here, so texts, which attaches the footer to it, must run
        // after setupUI, as onCreate does.
        this.refreshLayout = this.findViewById<View>(R.id.refreshLayout) as RefreshLayout?
        this.refreshLayout?.setRefreshHeader(MaterialHeader(this, null))
    }

    private fun texts() {
        val actionBar = getSupportActionBar()
        actionBar?.setTitle(LanguagePages.get("history"))
        // These are static fields of ClassicsFooter, so they are assigned before the footer
        // instance below is created; every state except loading is given a blank label.
        ClassicsFooter.REFRESH_FOOTER_PULLING = ""
        ClassicsFooter.REFRESH_FOOTER_RELEASE = ""
        ClassicsFooter.REFRESH_FOOTER_LOADING = LanguagePages.get("loading_text")
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = ""
        ClassicsFooter.REFRESH_FOOTER_FINISH = ""
        ClassicsFooter.REFRESH_FOOTER_FAILED = ""
        refreshLayout?.setRefreshFooter(ClassicsFooter(this, null))
    }

    fun nextPage() {
        // The page is advanced before populate runs, but only when no load is in progress.
        if (this.locked) return
        // For example, page 2 becomes 3 here, and if that request fails, onFailure sets it back to
        // 2 so the next load-more asks for page 3 again.
        this.page++
        populate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.withdrawal_history)

        setupUI()

        texts()

        // The first load uses the initial page value of 1.
        populate()
    }

    override fun onPause() {
        super.onPause()
        Utils.hideProgress()
        try {
            addOrDeleteEvents(false)
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }
        try {
            addOrDeleteEvents(true)
        } catch (e: Exception) {
        }
    }

    fun populate() {
        // Setting the lock before the request means a second call during the request, from refresh
        // or load-more, does nothing.
        if (this.locked) return
        this.locked = true

        if (page == 1) {
            // For example, 20 loaded rows are removed from the list and announced as the range
            // starting at 0 with count 20, before page 1 is requested again.
            val beforeCount = adapter.getItems()!!.size
            if (beforeCount > 0) {
                adapter.getItems()!!.clear()
                adapter.notifyItemRangeRemoved(0, beforeCount)
            }
        }

        PaymentsApiClient.withdrawals(page, object : PaymentsApiClient.WithdrawalsResponse {
            override fun onFailure(errors: Array<String>) {
                NotificationHelper.snackbar(this@WithdrawalHistoryActivity, R.id.content, errors)
                // Page 1 is never decremented, so the page number cannot drop below 1.
                if (page > 1) page--

                refreshLayout?.finishLoadMore(0)
                // The lock is released on failure as well as on success; otherwise every later
                // populate call would return immediately.
                locked = false
            }

            override fun onSuccess(requests: Array<WithdrawalRequest>, total_count: Int) {
                // The total count is updated on every success, even when the page brings no rows.
                adapter.setTotalCount(total_count)

                if (requests.isNotEmpty()) {
                    // For example, with 20 rows already present and 10 received, the new rows are
                    // announced as inserted at position 20 with count 10.
                    val beforeCount = adapter.getItems()!!.size
                    Collections.addAll<WithdrawalRequest?>(
                        adapter.getItems(),
                        *requests
                    )
                    adapter.notifyItemRangeInserted(beforeCount, requests.size)
                }

                refreshLayout?.finishLoadMore(0)
                locked = false
            }
        })
    }

    fun setupUI() {
        this.historyRV = this.findViewById(R.id.history)
        this.historyRV?.setAdapter(adapter)
        setRecyclerViewLayout()
    }

    companion object {
        /**
         * Refresh resets the page number to 1 when no load is running, so populate clears the
         * list and loads from the first page.
         */
        fun onRefresh(ac: WithdrawalHistoryActivity, layout: RefreshLayout) {
            // While a load is running, page is kept and the populate call returns at once, yet the
            // refresh header is still closed after the 2000 delay.
            if (!ac.locked) ac.page = 1
            ac.populate()
            ac.refreshLayout?.finishRefresh(2000)
        }
    }
}
