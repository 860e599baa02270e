/*
 * Lists the logged-in user's matches page by page in a one-column grid. onCreate redirects to
 * login when not logged in; otherwise it binds the views, sets up scrolling and loads page 1.
 * Scrolling near the end calls next, which advances the page and calls populate. The locked flag
 * keeps one request in flight, and each reply appends users to the adapter and shows or hides the
 * empty-state layout. A language-change event re-applies the texts.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.privalix.app.R
import ru.privalix.app.adapters.MatchesAdapter
import ru.privalix.app.api.LikeMeApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.RecyclerViewOnScrollListener
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.User
import java.util.Collections

class MatchesActivity : BaseActivity() {

  private var listScrollEvent: RecyclerViewOnScrollListener? = null
  var layoutManager: GridLayoutManager? = null
  private var mMatches: RecyclerView? = null
  private var mNoMatchesLayout: LinearLayout? = null
  private var mNoMatches: TextView? = null
  private var mSearch: Button? = null
  private val adapter =
    MatchesAdapter(this)
  /**
   * 1-based page number; page 1 clears the list before loading.
   */
  private var page = 1
  /**
   * True while a request is in flight; populate returns at once while it is set, and both
   * callbacks reset it.
   */
  var locked = false

  override var isBackNavigation: Boolean = true

  override var isBottomNavigation: Boolean = false

  /**
   * Clearing on page 1 and notifying the removal first keeps adapter positions consistent before
   * new rows are inserted from index 0.
   */
  private fun populate()
  {
    if (locked)
    {
      return
    }

    locked = true
    if (page == 1)
    {
      val size = adapter.mUsers.size
      if (size > 0)
      {
        adapter.mUsers.clear()
        adapter.mSelectedItems.clear()

        adapter.notifyItemRangeRemoved(0, size)
      }
    }

    LikeMeApiClient.matches(
      page,
      object : LikeMeApiClient.MatchesResponse {

        override fun onSuccess(
          matches: Array<User>,
          count: Int
        ) {
          // The server's total decides both whether more pages load and whether the empty layout
          // shows, e.g. count 0 makes it visible.
          adapter.totalCount = count
          if (matches.isNotEmpty()) {
            // New rows go after the existing ones: with 20 shown and 20 received, positions 20 to
            // 39 are inserted.
            val from = adapter.mUsers.size
            Collections.addAll(adapter.mUsers, *matches)
            adapter.notifyItemRangeInserted(from, matches.size)
          }

          if (adapter.totalCount > 0)
          {
            mNoMatchesLayout?.visibility = View.GONE
          }
          else
          {
            mNoMatchesLayout?.visibility = View.VISIBLE
          }
          locked = false
        }

        override fun onFailure(errors: Array<String>)
        {
          NotificationHelper.snackbar(this@MatchesActivity, R.id.content, errors)
          // The page steps back and the lock is released on failure too, or no later page could
          // ever load.
          if (page > 1)
          {
            page--
          }
          locked = false
        }
      }
    )
  }

  private fun setLangs()
  {
    supportActionBar?.setTitle(LanguagePages.get("page_matches"))

    mNoMatches?.text = LanguagePages.get("no_matches")
    mSearch?.text = LanguagePages.get("go_to_search")
  }

  /**
   * Scrolling loads the next page only when no request is running and fewer items are shown than
   * totalCount.
   */
  private fun setRecyclerViewLayout()
  {
    layoutManager = GridLayoutManager(this, 1)
    mMatches?.layoutManager = layoutManager ?: return

    listScrollEvent = RecyclerViewOnScrollListener(layoutManager)
    listScrollEvent?.setLoadMoreEventListener(object : RecyclerViewOnScrollListener.LoadMoreEventHandler {
      override fun onMoreEvent(z: Boolean)
      {
        if (!locked && adapter.itemCount < adapter.totalCount)
        {
          next()
        }
      }
    })

    mMatches?.addOnScrollListener(listScrollEvent ?: return)
    listScrollEvent?.isLoading = false
    layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup()
    {
      override fun getSpanSize(i: Int): Int {
        // The footer spans the full row
        return if (adapter.isFooter(i)) layoutManager?.spanCount ?: 1 else 1
      }
    }
  }

  /**
   * Callers check locked first, because populate returns at once while it is set and the page
   * number would still advance.
   */
  fun next()
  {
    page++
    populate()
  }

  /**
   * Runs on the main thread, so the views can be updated directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  override fun onMessageEvent(event: ChangeLanguagePagesEvent)
  {
    super.onMessageEvent(event)
    setLangs()
  }

  override fun onCreate(savedInstanceState: Bundle?)
  {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.matches)

    // Returning here leaves the views unbound and skips the first load.
    if (!AuthHelper.isLogged())
    {
      NavigationHelper.login(this)
      return
    }


    mNoMatchesLayout = findViewById<View>(R.id.no_matches_layout) as LinearLayout?
    mNoMatchesLayout?.visibility = View.GONE

    mNoMatches = findViewById(R.id.no_matches)
    mMatches = findViewById(R.id.matches)
    mMatches?.setAdapter(adapter)

    mSearch = findViewById(R.id.button_search)
    mSearch?.setOnClickListener { NavigationHelper.users(this) }

    setRecyclerViewLayout()
    setLangs()
    populate()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean
  {
    super.onCreateOptionsMenu(menu)
    return true
  }

  override fun onResume()
  {
    super.onResume()
    // Login is checked again on every resume, since it may change while the activity is in the
    // background.
    if (!AuthHelper.isLogged())
    {
      NavigationHelper.login(this)
    }
  }

  override fun close() {
    Utils.hideKeyboard(this)
    finish()
  }

  /**
   * Empties the adapter's user and selection lists before the activity is torn down.
   */
  override fun onDestroy() {
    adapter.mUsers.clear()
    adapter.mSelectedItems.clear()
    super.onDestroy()
  }
}
