/*
 * Shows a paged, single-column list of kisses whose type comes from the fragment arguments, with
 * "inbox" as the default. populate() requests the current page from KissesApiClient.my and appends
 * the results to the adapter's kisses list. The scroll listener calls next() to fetch another page
 * while the adapter holds fewer items than the server's total. The shared locked flag allows only
 * one request at a time, and loading page 1 first empties the list. A failed request steps the
 * page number back, so a later scroll requests the same page again.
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

import java.util.Collections

import ru.privalix.app.R
import ru.privalix.app.adapters.KissesAdapter
import ru.privalix.app.api.KissesApiClient
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.RecyclerViewOnScrollListener
import ru.privalix.app.models.UserKiss

open class KissesFragment : Fragment() {
    var layoutManager: GridLayoutManager? = null
    var adapter: KissesAdapter? = null

    private var listScrollEvent: RecyclerViewOnScrollListener? = null
    /**
     * One-based page index. next() raises it before a request, and onFailure lowers it when the
     * page was above 1.
     */
    private var page = 1
    private var mType: String = "inbox"
    /**
     * Set while a request is in flight and cleared in both callbacks. Both populate() and the
     * load-more handler return early while it is set.
     */
    private var locked = false

    private var kissesRV: RecyclerView? = null
    private var mNoKissesLayout: LinearLayout? = null
    private var mNoKisses: TextView? = null
    private var mSearch: Button? = null

    /**
     * The load-more handler checks locked before calling this, so the page is only advanced when
     * populate() will actually send a request.
     */
    fun next() {
        page++
        populate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to "inbox" both when there are no arguments and when the key is missing.
        mType = arguments?.getString("type", "inbox") ?: "inbox"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val frag: View = inflater.inflate(R.layout.kisses_list, container, false)

        adapter = KissesAdapter(this)

        setupUI(frag)

        // The empty-state block stays hidden until a response reports a total count of zero.
        mNoKissesLayout?.visibility = LinearLayout.GONE

        mSearch?.setOnClickListener { NavigationHelper.users(activity) }

        kissesRV?.adapter = adapter

        mNoKisses?.text = LanguagePages.get("no_kisses")
        mSearch?.text = LanguagePages.get("go_to_search")

        setRecyclerViewLayout()
        populate()

        return frag
    }

    private fun setupUI(v: View) {
        kissesRV = v.findViewById(R.id.kisses_list)
        mNoKissesLayout = v.findViewById(R.id.no_kisses_layout)
        mNoKisses = v.findViewById(R.id.no_kisses)
        mSearch = v.findViewById(R.id.button_search)
    }

    private fun setRecyclerViewLayout() {
        layoutManager = GridLayoutManager(activity, 1)

        kissesRV?.layoutManager = layoutManager

        listScrollEvent = RecyclerViewOnScrollListener(layoutManager)
        listScrollEvent?.setLoadMoreEventListener(object :
            RecyclerViewOnScrollListener.LoadMoreEventHandler {
            override fun onMoreEvent(showItem: Boolean) {

                // Scroll events during a pending request are ignored, so the same page is not
                // requested twice.
                if (locked) {
                    return
                }

                // For example, with 20 items against a totalCount of 45 the next page is
                // requested. At 45 of 45 nothing happens. A null adapter counts as 0 of 0.
                if ((adapter?.itemCount ?: 0) < (adapter?.totalCount ?: 0)) {
                    next()
                }
            }
        })
        kissesRV?.addOnScrollListener(listScrollEvent!!)
        // Update Scroll Flag
        listScrollEvent?.isLoading = false
        // The footer position takes the whole row (spanCount). Every other position takes one
        // span.
        layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // the footer spans the whole row
                return if (adapter != null && adapter?.isFooter(position) == true) layoutManager?.spanCount ?: 1 else 1
            }
        }
    }

    private fun populate() {
        if (locked) {
            return
        }

        locked = true

        // Page 1 is a fresh load. Existing items are removed and the removal is notified before
        // the request, so the response is inserted starting at position 0.
        if (page == 1) {
            val size = adapter?.kisses?.size ?: 0
            if (size > 0) {
                adapter?.kisses?.clear()
                adapter?.notifyItemRangeRemoved(0, size)
            }
        }

        KissesApiClient.my(mType, page, object : KissesApiClient.GetKissesListResponse {
            override fun onFailure(errors: Array<String>) {
                NotificationHelper.snackbar(getActivity(), R.id.content, errors)

                if (page > 1) {
                    page--
                }

                locked = false
            }

            override fun onSuccess(data: java.util.ArrayList<UserKiss>, totalCount: Int) {
                // The total is stored before it is checked, and it alone decides the empty state.
                // When the total is above zero but data is empty, no rows are added and the empty
                // state stays hidden.
                adapter?.setTotalCount(totalCount)

                if ((adapter?.totalCount ?: 0) > 0) {
                    mNoKissesLayout?.visibility = LinearLayout.GONE

                    if (data.size > 0) {
                        // This is the insertion point before appending. For example, 20 existing
                        // items plus 20 new ones gives notifyItemRangeInserted(20, 20).
                        val oldPosition = adapter?.kisses?.size ?: 0
                        if (adapter?.kisses != null) {
                            Collections.addAll(adapter?.kisses!!, *data.toTypedArray())
                        }
                        adapter?.notifyItemRangeInserted(oldPosition, data.size)
                    }
                } else {
                    mNoKissesLayout?.visibility = LinearLayout.VISIBLE
                }

                locked = false
            }
        })
    }
}
