/*
 * Shows a paged grid of winks fetched through WinksApiClient, or a no-winks message when the
 * response reports none. onCreateView hides both views, sets up the grid and requests the current
 * page. populate then reveals whichever view fits the response and passes the data to
 * WinksAdapter. Paging state lives in page, which nextPage increments before repeating the
 * request.
 */
package ru.privalix.app.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import ru.privalix.app.R
import ru.privalix.app.adapters.WinksAdapter
import ru.privalix.app.api.WinksApiClient
import ru.privalix.app.helpers.AnalyticsHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.models.User
import ru.privalix.app.models.Wink

import androidx.lifecycle.viewmodel.CreationExtras

class WinksFragment : Fragment() {
    /**
     * Built once per fragment instance as a field, so it survives view re-creation and is
     * reattached in each onCreateView.
     */
    private val adapter: WinksAdapter = WinksAdapter(this)
    private var mWinks: RecyclerView? = null
    private var mNoWinks: TextView? = null
    /**
     * Page number sent to WinksApiClient.get; it starts at 1 and only nextPage changes it.
     */
    var page: Int = 1

    private fun setRecyclerViewLayout() {
        val configuration: Configuration = resources.configuration
        val orientation: Int = configuration.orientation
        val columnNumber: Int =
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) COLUMN_OF_LANDSCAPE else COLUMN_OF_PORTRATE

        // Both column constants are 1, so the grid has one span in either orientation and the
        // footer rule below has no visible effect until a constant is raised.
        val glm = GridLayoutManager(requireActivity(), columnNumber)
        mWinks?.setLayoutManager(glm)
        // the footer spans the whole row
        glm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val recyclerView: RecyclerView? = mWinks
                // Reads the adapter from the RecyclerView at lookup time; if none is attached,
                // every item takes one span.
                val adapter: WinksAdapter? = recyclerView?.adapter as? WinksAdapter
                return if (adapter != null && adapter!!.isFooter(position)) glm.spanCount else 1
            }
        }
    }

    fun nextPage() {
        page++
        populate()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view: View = inflater.inflate(
            R.layout.winks,
            container,
            false
        )
        mNoWinks = view.findViewById<TextView>(R.id.no_winks)
        // Both views start hidden until the first response decides which one to show.
        mNoWinks?.visibility = View.GONE

        mWinks = view.findViewById<RecyclerView>(R.id.winks)
        mWinks?.visibility = View.GONE
        mWinks?.adapter = (adapter)

        setRecyclerViewLayout()
        setTexts()

        populate()

        return view
    }

    fun showNoWinks() {
        mNoWinks?.visibility = View.VISIBLE
        mWinks?.visibility = View.GONE
    }

    /**
     * Sends a wink to userId. Success is tracked as engaged_winks, and either outcome shows the
     * returned messages in a snackbar on the content view.
     */
    private fun attemptSend(userId: Int) {
        WinksApiClient.send(userId, object : WinksApiClient.SendResponse {
            override fun onSuccess(messages: Array<String>) {
                AnalyticsHelper.trackEvent("engaged_winks")
                NotificationHelper.snackbar(activity, R.id.content, messages)
            }

            override fun onFailure(errors: Array<String>) {
                NotificationHelper.snackbar(activity, R.id.content, errors)
            }
        })
    }

    private fun setTexts() {
        mNoWinks?.text = LanguagePages.get("no_winks")
    }

    /**
     * A response with lastPage 0 shows the no-winks message through showNoWinks. Failures
     * are ignored, so the view stays as it was.
     */
    fun populate() {
        WinksApiClient.get(page, object : WinksApiClient.GetResponse {
            override fun onSuccess(winks: ArrayList<Wink>, lastPage: Int, users: Map<Int, User>) {
                // Any non-zero lastPage is treated as having data; the page's winks and the user
                // map go to the adapter together.
                if (lastPage != 0) {
                    mNoWinks?.visibility = View.GONE
                    mWinks?.visibility = View.VISIBLE
                    adapter.updateData(winks, lastPage, users)
                } else {
                    showNoWinks()
                }
            }

            override fun onFailure(errors: ArrayList<String>) {
            }
        })
    }

    override val defaultViewModelCreationExtras: CreationExtras
        get() {
            return CreationExtras.Empty
        }

    companion object {
        private const val COLUMN_OF_LANDSCAPE: Int = 1
        private const val COLUMN_OF_PORTRATE: Int = 1

        /**
         * No arguments are put in the bundle; it only ensures arguments is non-null.
         */
        fun newInstance(): WinksFragment {
            val args = Bundle()
            val fragment = WinksFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
