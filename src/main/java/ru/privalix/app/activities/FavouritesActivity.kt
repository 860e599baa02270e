/*
 * Shows the signed-in user's favourites as a paged, pull-to-refresh list and lets the user delete
 * selected entries through an edit mode in the action bar. populate() is the single entry point
 * for loading. On page 1 it clears the adapter, asks the server for the total count and then calls
 * loadPage(); on later pages it calls loadPage() only while fewer items are held than that count.
 * The locked flag is shared by populate(), loadPage() and the scroll listener, and every response
 * path clears it, so only one request chain runs at a time. The adapter's list, selection,
 * totalCount and deleteMode drive both the grid and the menu.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout

import java.util.Collections

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.adapters.FavouritesAdapter
import ru.privalix.app.api.FavouritesApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.RecyclerViewOnScrollListener
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Favourite

class FavouritesActivity : BaseActivity() {
    override var isBottomNavigation = false
    override var isBackNavigation = true

    private var mNoFavourites: TextView? = null
    private var mSearch: Button? = null

    var mNoFavouritesLayout: LinearLayout? = null
    private var refreshLayout: RefreshLayout? = null
    private var favouritesRV: RecyclerView? = null
    var layoutManager: GridLayoutManager? = null

    /**
     * Page index sent to the server. It starts at 1, next() raises it before a load, and
     * loadPage() lowers it again on failure so that a retry asks for the same page.
     */
    private var page = 1
    /**
     * populate() sets this before any request, and every callback path clears it. While it is
     * true, populate() returns at once and scrolling does not call next().
     */
    var locked = false

    val adapter = FavouritesAdapter(this)

    private var listScrollEvent: RecyclerViewOnScrollListener? = null

    /**
     * Attached in onResume and detached in onPause, so no refresh can start while the activity is
     * paused. A refresh resets page to 1, which makes populate() clear the list and refetch the
     * count.
     */
    private fun addOrDeleteEvents(add: Boolean) {
        if (add) {
            refreshLayout?.setOnRefreshListener {
                page = 1
                populate()
                refreshLayout?.finishRefresh(2000)
            }
        } else {
            refreshLayout?.setOnRefreshListener(null)
        }
    }

    private fun populate() {

        if (locked) {
            return
        }

        locked = true

        // Page 1 means a full reload, so the old items and selection are dropped first. For
        // example, with 12 items held, positions 0 to 11 are reported as removed before anything
        // new arrives.
        if (page == 1) {
            val size = adapter.mFavourites.size
            if (size > 0) {
                adapter.mFavourites.clear()
                adapter.mSelectedItems.clear()
                adapter.notifyItemRangeRemoved(0, size)
            }

            // The count is fetched first because the later-page check in populate(), the scroll
            // listener and the empty layout all compare against adapter.totalCount. A count of 0
            // shows the empty layout, and no page is requested.
            FavouritesApiClient.count(object : FavouritesApiClient.GetCountResponse {
                override fun onFailure(errors: Array<String>) {
                    NotificationHelper.snackbar(this@FavouritesActivity, R.id.content, errors)
                    locked = false
                }

                override fun onSuccess(count: Int) {
                    adapter.totalCount = count

                    if (adapter.totalCount > 0) {
                        mNoFavouritesLayout?.visibility = View.GONE
                        loadPage()
                    } else {
                        mNoFavouritesLayout?.visibility = View.VISIBLE
                        locked = false
                    }
                }
            })
        } else if (adapter.mFavourites.size < adapter.totalCount) {
            loadPage()
        } else {
            locked = false
        }
    }

    private fun setRecyclerViewLayout() {
        layoutManager = GridLayoutManager(this, 1)
        favouritesRV?.layoutManager = layoutManager

        listScrollEvent = RecyclerViewOnScrollListener(layoutManager!!).apply {
            loadMoreEventListener = object : RecyclerViewOnScrollListener.LoadMoreEventHandler {
                // A load starts only when no request is running and adapter.itemCount is still
                // below totalCount; next() then advances the page.
                override fun onMoreEvent(moreEvent: Boolean) {
                    if (!locked && adapter.itemCount < adapter.totalCount) {
                        next()
                    }
                }
            }
        }

        favouritesRV?.addOnScrollListener(listScrollEvent!!)
        listScrollEvent?.isLoading = false

        // The footer takes the whole row
        layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The elvis fallback gives one span if layoutManager is null.
                return if (adapter.isFooter(position)) layoutManager?.spanCount ?: 1 else 1
            }
        }
    }

    /**
     * Labels come from LanguagePages. This runs at create time and again on
     * ChangeLanguagePagesEvent, so the texts follow a language switch without recreating the
     * activity.
     */
    private fun setTexts() {
        supportActionBar?.title = LanguagePages.get("page_favourites")
        mNoFavourites?.text = LanguagePages.get("no_favourites")
        mSearch?.text = LanguagePages.get("go_to_search")
    }

    /**
     * Must run before populate(), because it binds the adapter to the RecyclerView and installs
     * the layout manager and scroll listener that paging relies on. The empty layout stays hidden
     * until the count is known.
     */
    private fun setupUI() {
        mNoFavouritesLayout = findViewById(R.id.no_favourites_layout)
        mNoFavouritesLayout?.visibility = View.GONE
        mNoFavourites = findViewById(R.id.no_favourites)
        mNoFavourites = findViewById(R.id.no_favourites)
        mSearch = findViewById(R.id.button_search)
        mSearch?.setOnClickListener { NavigationHelper.users(this) }
        favouritesRV = findViewById(R.id.favourites)
        favouritesRV?.adapter = adapter
        refreshLayout = findViewById<View>(R.id.refreshLayout) as RefreshLayout?
        refreshLayout?.setRefreshHeader(MaterialHeader(this, null))
        setRecyclerViewLayout()
    }

    override fun close() {
        Utils.hideKeyboard(this)
        finish()
    }

    /**
     * Because page is no longer 1 after the increment, populate() keeps the current list and only
     * appends.
     */
    fun next() {
        page++
        populate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.favourites)

        // The view is inflated first, but an unauthenticated user leaves before setupUI(), so no
        // views are bound and no load starts. onResume repeats the same check.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }

        setupUI()
        setTexts()
        populate()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.favourites, menu)
        return true
    }

    override fun onDestroy() {
        adapter.mFavourites.clear()
        adapter.mSelectedItems.clear()
        super.onDestroy()
    }

    /**
     * EventBus delivers this on the main thread, so setTexts() can touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        setTexts()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Each menu action toggles adapter.deleteMode and notifies every held row so it redraws
        // its selection state. invalidateOptionsMenu() then makes onPrepareOptionsMenu swap the
        // visible items.
        when (item.itemId) {
            R.id.action_favourites_edit -> {
                adapter.deleteMode = true
                adapter.notifyItemRangeChanged(0, adapter.mFavourites.size)
                invalidateOptionsMenu()

                return true
            }
            R.id.action_favourites_done -> {
                // adapter.checked holds the selected user ids, and one delete request is sent per
                // id. Delete mode is left immediately, before any response arrives.
                val ids = adapter.checked
                if (ids.isNotEmpty()) {
                    for (id in ids) {
                        FavouritesApiClient.delete(id, object : FavouritesApiClient.DeleteResponse {
                            override fun onFailure(errors: Array<String>) {
                                NotificationHelper.snackbar(this@FavouritesActivity, R.id.content, errors)
                            }

                            override fun onSuccess() {
                                // Drop the first list entry of every selected user
                                for (selectedId in ids) {
                                    for (i in 0 until adapter.mFavourites.size) {
                                        if (adapter.mFavourites[i].user?.id == selectedId) {
                                            // totalCount is decremented with each removal, so
                                            // later page checks and the empty-layout test use the
                                            // reduced count.
                                            adapter.totalCount--
                                            adapter.mFavourites.removeAt(i)
                                            adapter.notifyItemRemoved(i)
                                            // The break stops the index loop right after removeAt,
                                            // so at most one entry goes per selected id and the
                                            // loop never continues over the shortened list.
                                            break
                                        }
                                    }
                                }

                                // Once the count reaches zero, the empty layout is shown.
                                if (adapter.totalCount == 0) {
                                    mNoFavouritesLayout?.visibility = View.VISIBLE
                                }
                            }
                        })
                    }

                    adapter.deleteMode = false
                    adapter.notifyItemRangeChanged(0, adapter.mFavourites.size)
                    invalidateOptionsMenu()
                } else {
                    // With nothing selected, only the mode is left; rows are not renotified.
                    adapter.deleteMode = false
                    invalidateOptionsMenu()
                }

                return true
            }
            R.id.action_favourites_cancel -> {
                adapter.deleteMode = false
                adapter.notifyItemRangeChanged(0, adapter.mFavourites.size)
                invalidateOptionsMenu()

                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        addOrDeleteEvents(false)
    }

    /**
     * Which items show depends on whether the list holds anything and on deleteMode. With an empty
     * list, all three are hidden.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        if (adapter.mFavourites.size > 0) {
            if (adapter.deleteMode) {
                menu.findItem(R.id.action_favourites_edit).isVisible = false
                menu.findItem(R.id.action_favourites_done).isVisible = true
                menu.findItem(R.id.action_favourites_cancel).isVisible = true
            } else {
                menu.findItem(R.id.action_favourites_edit).isVisible = true
                menu.findItem(R.id.action_favourites_done).isVisible = false
                menu.findItem(R.id.action_favourites_cancel).isVisible = false
            }
        } else {
            menu.findItem(R.id.action_favourites_edit).isVisible = false
            menu.findItem(R.id.action_favourites_done).isVisible = false
            menu.findItem(R.id.action_favourites_cancel).isVisible = false
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()

        // The login check runs on every resume, for example after returning from the login screen.
        // The refresh listener is attached only for a logged-in user.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }
        addOrDeleteEvents(true)
    }

    /**
     * Fetches the current page and appends it at the end. For example, with 20 held and 10
     * arriving, notifyItemRangeInserted(20, 10) is sent.
     */
    private fun loadPage() {
        FavouritesApiClient.favourites(page, object : FavouritesApiClient.GetListResponse {
            override fun onFailure(errors: Array<String>) {
                NotificationHelper.snackbar(this@FavouritesActivity, R.id.content, errors)
                // A failed later page steps page back, so the next scroll requests that page
                // again; page 1 is never lowered.
                if (page > 1) {
                    page--
                }
                locked = false
            }

            override fun onSuccess(favourites: Array<Favourite>) {
                // An empty page adds nothing but still releases the lock.
                if (favourites.isNotEmpty()) {
                    val iCount = adapter.mFavourites.size
                    Collections.addAll(adapter.mFavourites, *favourites)
                    adapter.notifyItemRangeInserted(iCount, favourites.size)
                }
                locked = false
            }
        })
    }
}
