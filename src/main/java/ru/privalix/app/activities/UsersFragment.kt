/*
 * Shows the home screen's users in a paged grid or list, under one of five sortings picked from a
 * spinner. Each sorting loads from the users, featured, last-registered or nearest-users API and
 * appends the results to one shared adapter. The spinner listener calls setFilter, which updates
 * sorting, resets page to 1 and calls populate; pull-to-refresh and load-more reach the same
 * populate path, which hands off to one loader per sorting. The loaders and their callbacks share
 * page, locked, totalCount, needReload and needRepeat, which keep requests from overlapping and
 * decide when another page is fetched. For nearest users, coordinates come from the device, the
 * profile or the profile city and are stored in SettingsHelper, and a newly stored fix reloads the
 * first page. Views and listeners are built in onCreateView and released in onDestroyView,
 * together with any pending location updates.
 */
package ru.privalix.app.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import ru.privalix.app.R
import ru.privalix.app.adapters.UsersAdapter
import ru.privalix.app.api.CountriesApiClient
import ru.privalix.app.api.NearestUsersApiClient
import ru.privalix.app.api.UsersApiClient
import ru.privalix.app.helpers.AnalyticsHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.GrantHelper
import ru.privalix.app.helpers.utils.RecyclerViewOnScrollListener
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.City
import ru.privalix.app.models.Country
import ru.privalix.app.models.NearestUser
import ru.privalix.app.models.Region
import ru.privalix.app.models.User

/**
 * A no-argument constructor lets the system recreate the fragment; the starting sorting is passed
 * in through newInstance instead.
 */
class UsersFragment() : Fragment() {

    companion object {
        /**
         * Stores the sorting key under "filter", and onCreate copies it into sorting; a key not in
         * sortings falls through to the default loader.
         */
        fun newInstance(filter: String): UsersFragment {
            val fragment = UsersFragment()
            val args = Bundle()
            args.putString("filter", filter)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Empty-state label, shown in place of the list when a load leaves no users to display.
     */
    private var mNoUsers: TextView? = null
    private var mUsers: RecyclerView? = null
    /**
     * Toggle pair for gallery and list mode; the click listeners keep exactly one of the two
     * selected.
     */
    private var galleryView: Button? = null
    var listView: Button? = null

    /**
     * Current sorting key; it stays null until onCreate or setFilter sets it, and populate treats
     * null the same as "default".
     */
    var sorting: String? = null
    /**
     * Set when a default or VIP load fails or is denied, so that checkNeedReload repeats it.
     */
    var needReload: Boolean = false
    // Set when a first-page reload is requested while a nearest-users request is still running
    var needRepeat: Boolean = false
    /**
     * While true, the next first-page nearest load asks for location permission and a fix;
     * updateLocations clears it, and setFilter sets it again when another sorting is chosen.
     */
    var needUpdateLocation: Boolean = true
    /**
     * Keeps the default, VIP and nearest loaders from overlapping: it is set before a request and
     * cleared in each callback that ends one.
     */
    var locked: Boolean = false
    /**
     * 1-based page number: page 1 replaces the list, and higher pages append to it.
     */
    var page: Int = 1
    /**
     * Total user count from the last successful load; the load-more listener compares it with the
     * adapter's item count.
     */
    var totalCount: Int = 0
    /**
     * False until the spinner reports its first selection; before that, setFilter only stores the
     * sorting.
     */
    var inited: Boolean = false
    /**
     * Sorting keys in spinner order, so an index here equals a spinner position and matches the
     * label order built in setupUI.
     */
    private val sortings = arrayOf("default", "nearest_users", "featured", "last_registered", "vip_users")

    private var refreshLayout: RefreshLayout? = null
    var filterField: TextInputLayout? = null
    @JvmField
    var spFilter: Spinner? = null
    var filterAdapter: ArrayAdapter<String>? = null
    var adapter: UsersAdapter? = null
    var layoutManager: GridLayoutManager? = null
    /**
     * Scroll listener whose isLoading flag the loaders raise before a request and lower when it
     * ends.
     */
    var listScrollEvent: RecyclerViewOnScrollListener? = null

    var locationManager: LocationManager? = null

    /**
     * An OK result from SearchActivity only triggers a first-page reload; populateDefault then
     * reads the search filters from SettingsHelper.filters.
     */
    private val searchActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                page = 1
                populate()
            }
        }

    /**
     * Handles the result of the location settings screen, which updateLocations opens when no
     * provider is usable.
     */
    private val locationActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Called with false, updateLocations only clears needUpdateLocation and requests
                // nothing.
                updateLocations(false)
            } else if (result.resultCode == Activity.RESULT_CANCELED) {
                // Location was not allowed: fall back to the profile coordinates, then to the profile city
                if ((AuthHelper.latitude ?: 0.0) != 0.0 && (AuthHelper.longitude ?: 0.0) != 0.0) {
                    val latitude = AuthHelper.latitude
                    if (latitude != null) {
                        SettingsHelper.latitude = latitude
                        val longitude = AuthHelper.longitude
                        if (longitude != null) {
                            SettingsHelper.longitude = longitude
                            // Reloads only while the nearest item (position 1) is selected and the
                            // first page is shown.
                            if (spFilter?.selectedItemPosition == 1 && page == 1) {
                                page = 1
                                populate()
                            }
                        }
                    }
                } else {
                    val cityId = AuthHelper.cityId
                    if (cityId != null && cityId > 0) {
                        // Looks up the profile city and uses its coordinates only when both are
                        // non-zero; a failed lookup leaves the stored coordinates unchanged.
                        CountriesApiClient.data(
                            "city", Convert.stringValue(cityId),
                            object : CountriesApiClient.DataResponse {
                                override fun onSuccess(country: Country?, region: Region?, city: City?) {
                                    if (city != null && city.latitude != 0f && city.longitude != 0f) {
                                        SettingsHelper.latitude = Convert.doubleValue(city.latitude)
                                        SettingsHelper.longitude = Convert.doubleValue(city.longitude)
                                        if (spFilter?.selectedItemPosition == 1 && page == 1) {
                                            page = 1
                                            populate()
                                        }
                                    }
                                }

                                override fun onFailure(errors: Array<String>) {}
                            })
                    }
                }
            }
        }

    /**
     * Receives the fixes registered in updateLocations; setLocation stores each fix and removes
     * this listener, so a registration ends after its first delivered location.
     */
    private val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            setLocation(location)
        }

        override fun onProviderEnabled(provider: String) {
            // When a provider comes back on, its last known location is used, but only if the
            // permission that matches it is granted: fine for gps, coarse for network.
            if ((provider == "gps" && ContextCompat.checkSelfPermission(
                    requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED)
                ||
                (provider == "network" && ContextCompat.checkSelfPermission(
                    requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED)
            ) {
                val location = locationManager?.getLastKnownLocation(provider)
                if (location != null) {
                    setLocation(location)
                }
            }
        }

        override fun onProviderDisabled(provider: String) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a "filter" argument, sorting keeps its current value, which is null at this
        // point.
        sorting = arguments?.getString("filter", sorting)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.users, container, false)

        // The location manager and the adapter must exist before setupUI attaches the adapter; the
        // layout and the listeners then need the views that setupUI finds.
        locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager

        adapter = UsersAdapter(this@UsersFragment)

        setupUI(view)
        setRecyclerViewLayout()
        Utils.hideProgress(requireActivity() as? AppCompatActivity)
        addOrDeleteEvents(true)

        return view
    }

    /**
     * Builds the grid with the column count for the current view mode and installs the scroll
     * listener. Its load-more handler is empty, so paging is driven by the refresh layout's
     * load-more listener instead.
     */
    private fun setRecyclerViewLayout() {
        layoutManager = GridLayoutManager(requireActivity(), getColumnCount())
        mUsers?.layoutManager = layoutManager

        val listScrollListener = RecyclerViewOnScrollListener(layoutManager!!)
        listScrollListener.setLoadMoreEventListener(object : RecyclerViewOnScrollListener.LoadMoreEventHandler {
            override fun onMoreEvent(l: Boolean) {}
        })

        listScrollEvent = listScrollListener
        mUsers?.addOnScrollListener(listScrollListener)
        listScrollEvent?.isLoading = false

        // The footer spans the whole row
        layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Example: in gallery mode with 2 columns, the footer returns 2 and each user cell
            // returns 1.
            override fun getSpanSize(i: Int): Int {
                return if ((mUsers?.adapter as? UsersAdapter)?.isFooter(i) == true) {
                    layoutManager?.spanCount ?: 1
                } else {
                    1
                }
            }
        }
    }

    /**
     * With attach true, sets every view listener; with false, clears the same set, so the two
     * branches must list the same listeners.
     */
    private fun addOrDeleteEvents(attach: Boolean) {
        if (attach) {
            // Tapping the text field opens the spinner's dropdown instead of editing text.
            filterField?.editText?.setOnClickListener {
                filterField?.setEndIconCheckable(false)
                filterField?.editText?.clearFocus()
                spFilter?.performClick()
            }
            filterField?.setEndIconOnClickListener { filterField?.editText?.performClick() }

            spFilter?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                    // The first callback comes from the spinner's initial selection, not from the
                    // user; it marks the fragment inited and applies the sorting already stored.
                    if (!inited) {
                        inited = true
                        setFilter(null)
                    } else {
                        // Position 0 passes updateSpinner false because the spinner already shows
                        // it. setFilter returns early when the key equals the current sorting,
                        // which stops its own setSelection calls from looping back here.
                        when (i) {
                            1 -> setFilter("nearest_users")
                            2 -> setFilter("featured")
                            3 -> setFilter("last_registered")
                            4 -> setFilter("vip_users")
                            else -> setFilter("default", false)
                        }
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            })

            // viewMode must be set before getColumnCount, which reads it; the existing rows are
            // then rebound so they take the new layout.
            galleryView?.setOnClickListener {
                galleryView?.isSelected = true
                listView?.isSelected = false

                adapter?.viewMode = "gallery"
                layoutManager?.spanCount = getColumnCount()

                if ((adapter?.itemCount ?: 0) > 0) {
                    adapter?.notifyItemRangeChanged(0, adapter?.itemCount ?: 0)
                }
            }
            listView?.setOnClickListener {
                galleryView?.isSelected = false
                listView?.isSelected = true

                adapter?.viewMode = "list"
                layoutManager?.spanCount = getColumnCount()

                if ((adapter?.itemCount ?: 0) > 0) {
                    adapter?.notifyItemRangeChanged(0, adapter?.itemCount ?: 0)
                }
            }

            refreshLayout?.setOnRefreshListener {
                // A refresh reloads from the first page.
                page = 1
                populate()
                // Ends the pull animation after a 2000 ms delay rather than when the request
                // completes.
                refreshLayout?.finishRefresh(2000)
            }

            // Only the default, nearest and VIP sortings page; featured and last-registered load
            // everything at once, so load-more ends immediately for them. Example: totalCount 45
            // with 20 items requests the next page, while 45 items stops.
            refreshLayout?.setOnLoadMoreListener { if ((sorting == "default" || sorting == "nearest_users" || sorting == "vip_users")
                && (adapter?.itemCount ?: 0) < totalCount) {
                    nextPage()
                } else {
                    refreshLayout?.finishLoadMore(0)
                }
            }
        } else {
            // Clears every listener that the attach branch sets.
            val editText = filterField?.editText
            if (editText != null) {
                editText.setOnClickListener(null)
                filterField?.setEndIconOnClickListener(null)
            }
            spFilter?.setOnItemSelectedListener(null)
            galleryView?.setOnClickListener(null)
            listView?.setOnClickListener(null)
            refreshLayout?.setOnRefreshListener(null)
            refreshLayout?.setOnLoadMoreListener(null)
        }
    }

    /**
     * Returns 2 columns in gallery mode and 1 in list mode, the same in both orientations; a
     * missing adapter counts as gallery.
     */
    private fun getColumnCount(): Int {
        val viewMode = adapter?.viewMode ?: "gallery"
        return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (viewMode != "list") 2 else 1
        } else {
            if (viewMode != "list") 2 else 1
        }
    }

    /**
     * Releases the adapter's data when the fragment itself is destroyed, not just its view.
     */
    override fun onDestroy() {
        adapter?.clearData()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        addOrDeleteEvents(false)
        // Pending one-shot location requests must not outlive the view.
        removeLocationUpdates()
    }

    /**
     * View models owned by this fragment get empty creation extras instead of the fragment's
     * defaults.
     */
    override val defaultViewModelCreationExtras: CreationExtras
        get() = CreationExtras.Empty

    /**
     * Repeats the current sorting's load after a default or VIP load failed or was denied, leaving
     * page unchanged.
     */
    fun checkNeedReload() {
        if (needReload) {
            populate()
        }
    }

    /**
     * Picks a loader by sorting. Each loader reads page, so callers set it first: 1 to replace the
     * list, or through nextPage to append.
     */
    fun populate() {
        when (sorting) {
            "nearest_users" -> populateNearest()
            "vip_users" -> populateVIP()
            "featured" -> populateFeatured()
            "last_registered" -> populateNew()
            else -> populateDefault()
        }
    }

    /**
     * Loads one page of search results for SettingsHelper.filters. Page 1 clears the list and
     * shows progress; later pages append after the current items.
     */
    private fun populateDefault() {
        // A call made while a request is running only ends the load-more animation.
        if (locked) {
            refreshLayout?.finishLoadMore(0)
            return
        }
        locked = true
        if (page == 1) {
            val size = adapter?.mDataset?.size ?: 0
            if (size > 0) {
                adapter?.mDataset?.clear()
                adapter?.notifyItemRangeRemoved(0, size)
            }
            Utils.showProgress()
        }
        listScrollEvent?.isLoading = true

        UsersApiClient.search(
            SettingsHelper.filters, page,
            object : UsersApiClient.SearchResponse {
                override fun onError(errors: Array<String>) {
                    needReload = true
                    mNoUsers?.visibility = View.GONE
                    mUsers?.visibility = View.GONE
                    listScrollEvent?.isLoading = false
                    locked = false
                    refreshLayout?.finishLoadMore(0)
                    Utils.hideProgress()
                }

                // On access denied, shows the message and opens the subscription screen through
                // the host BaseActivity's launcher; needReload stays set so checkNeedReload tries
                // again.
                override fun onDenied() {
                    needReload = true
                    locked = false
                    refreshLayout?.finishLoadMore(0)

                    MessagesHelper.getInstance()?.text(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription((requireActivity() as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.subscription)
                }

                override fun onSuccess(users: Array<User>, userCount: Int) {
                    needReload = false
                    adapter?.setCount(userCount)
                    if (users.isNotEmpty()) {
                        val size = adapter?.mDataset?.size ?: 0
                        adapter?.mDataset?.addAll(users.toList())
                        // Inserts at the old size so only the new rows are notified; for example,
                        // 20 existing rows plus 20 new ones notify positions 20 to 39.
                        adapter?.notifyItemRangeInserted(size, users.size)
                    }
                    // The empty state follows the whole list, so an empty later page keeps the
                    // rows already shown.
                    if (adapter?.mDataset?.isNotEmpty() == true) {
                        mNoUsers?.visibility = View.GONE
                        mUsers?.visibility = View.VISIBLE
                    } else {
                        mNoUsers?.visibility = View.VISIBLE
                        mUsers?.visibility = View.GONE
                    }
                    listScrollEvent?.isLoading = false
                    totalCount = userCount
                    locked = false
                    refreshLayout?.finishLoadMore(0)
                    Utils.hideProgress()
                }
            }
        )
    }

    /**
     * Loads the featured list in one request, with no paging and no lock; every call replaces the
     * list.
     */
    private fun populateFeatured() {
        needReload = false

        val size = adapter?.mDataset?.size ?: 0
        if (size > 0) {
            adapter?.mDataset?.clear()
            adapter?.notifyItemRangeRemoved(0, size)
        }
        listScrollEvent?.isLoading = true
        Utils.showProgress()

        UsersApiClient.featured(object : UsersApiClient.UsersResponse {
            override fun onError(errors: ArrayList<String>) {
                mNoUsers?.visibility = View.GONE
                mUsers?.visibility = View.GONE
                listScrollEvent?.isLoading = false
                refreshLayout?.finishLoadMore(0)
                Utils.hideProgress()
            }

            override fun onSuccess(users: ArrayList<User>, userCount: Int) {
                // Visibility follows the server count, not the size of the list.
                if (userCount == 0) {
                    mNoUsers?.visibility = View.VISIBLE
                    mUsers?.visibility = View.GONE
                } else {
                    mNoUsers?.visibility = View.GONE
                    mUsers?.visibility = View.VISIBLE

                    adapter?.setCount(userCount)
                    if (users.isNotEmpty()) {
                        val size = adapter?.mDataset?.size ?: 0
                        adapter?.mDataset?.addAll(users)
                        adapter?.notifyItemRangeInserted(size, users.size)
                    }
                }
                listScrollEvent?.isLoading = false
                totalCount = userCount
                refreshLayout?.finishLoadMore(0)
                Utils.hideProgress()
            }
        })
    }

    /**
     * Loads one page of users around the stored coordinates, within SettingsHelper.nearestRadius.
     */
    private fun populateNearest() {
        needReload = false

        // While busy, a first-page request is remembered in needRepeat and replayed once the
        // running request ends; requests for later pages are dropped.
        if (locked) {
            if (page == 1) {
                needRepeat = true
            }
            refreshLayout?.finishLoadMore(0)
            return
        }
        locked = true

        if (page == 1) {
            // Asks for permission and a fix only when needUpdateLocation is set; a fix that
            // arrives later goes through setLocation, which can call populate again.
            updateLocations(needUpdateLocation)

            val size = adapter?.mDataset?.size ?: 0
            if (size > 0) {
                adapter?.mDataset?.clear()
                adapter?.notifyItemRangeRemoved(0, size)
            }
            Utils.showProgress(requireActivity() as? HomeActivity)
        }

        val latitude = SettingsHelper.latitude
        val longitude = SettingsHelper.longitude

        listScrollEvent?.isLoading = true
        // Zero in either coordinate means no location is stored yet. The request is skipped and
        // the lock released, and setLocation reloads once a fix arrives.
        if (latitude != 0.0 && longitude != 0.0) {
            NearestUsersApiClient.search(latitude, longitude, SettingsHelper.nearestRadius,
                page, object : NearestUsersApiClient.SearchResponse {
                    override fun onSuccess(users: ArrayList<NearestUser>, userCount: Int) {
                        if (userCount == 0) {
                            mNoUsers?.visibility = View.VISIBLE
                            mUsers?.visibility = View.GONE
                        } else {
                            mNoUsers?.visibility = View.GONE
                            mUsers?.visibility = View.VISIBLE

                            adapter?.setCount(userCount)
                            if (users.isNotEmpty()) {
                                val size = adapter?.mDataset?.size ?: 0
                                adapter?.mDataset?.addAll(users)
                                adapter?.notifyItemRangeInserted(size, users.size)
                            }
                        }
                        listScrollEvent?.isLoading = false
                        totalCount = userCount
                        locked = false

                        // A first-page reload requested during this request starts now, and the
                        // progress stays shown for it.
                        if (needRepeat) {
                            page = 1
                            needRepeat = false
                            populate()
                        } else {
                            refreshLayout?.finishLoadMore(0)
                            Utils.hideProgress(requireActivity() as? HomeActivity)
                        }
                    }

                    override fun onError(errors: ArrayList<String>) {
                        mNoUsers?.visibility = View.GONE
                        mUsers?.visibility = View.GONE
                        listScrollEvent?.isLoading = false
                        locked = false

                        if (needRepeat) {
                            page = 1
                            needRepeat = false
                            populate()
                        } else {
                            refreshLayout?.finishLoadMore(0)
                            Utils.hideProgress(requireActivity() as? HomeActivity)
                        }
                    }
                })
        } else {
            Utils.hideProgress(requireActivity() as? HomeActivity)
            locked = false
            refreshLayout?.finishLoadMore(0)
        }
    }

    /**
     * Follows the same steps as populateFeatured, but for the last registered users.
     */
    private fun populateNew() {
        needReload = false

        val size = adapter?.mDataset?.size ?: 0
        if (size > 0) {
            adapter?.mDataset?.clear()
            adapter?.notifyItemRangeRemoved(0, size)
        }
        listScrollEvent?.isLoading = true
        Utils.showProgress()

        UsersApiClient.lastRegistered(object : UsersApiClient.UsersResponse {
            override fun onError(errors: ArrayList<String>) {
                mNoUsers?.visibility = View.GONE
                mUsers?.visibility = View.GONE
                listScrollEvent?.isLoading = false
                refreshLayout?.finishLoadMore(0)
                Utils.hideProgress()
            }

            override fun onSuccess(users: ArrayList<User>, userCount: Int) {
                if (userCount == 0) {
                    mNoUsers?.visibility = View.VISIBLE
                    mUsers?.visibility = View.GONE
                } else {
                    mNoUsers?.visibility = View.GONE
                    mUsers?.visibility = View.VISIBLE

                    adapter?.setCount(userCount)
                    if (users.isNotEmpty()) {
                        val size = adapter?.mDataset?.size ?: 0
                        adapter?.mDataset?.addAll(users)
                        adapter?.notifyItemRangeInserted(size, users.size)
                    }
                }
                listScrollEvent?.isLoading = false
                totalCount = userCount
                refreshLayout?.finishLoadMore(0)
                Utils.hideProgress()
            }
        })
    }

    /**
     * Pages through users matching the filter vip=1, with the same lock, page and empty-state
     * rules as populateDefault.
     */
    private fun populateVIP() {
        if (locked) {
            refreshLayout?.finishLoadMore(0)
            return
        }
        locked = true
        if (page == 1) {
            val size = adapter?.mDataset?.size ?: 0
            if (size > 0) {
                adapter?.mDataset?.clear()
                adapter?.notifyItemRangeRemoved(0, size)
            }
            Utils.showProgress()
        }
        listScrollEvent?.isLoading = true

        UsersApiClient.search(hashMapOf(Pair("vip", "1")), page, object : UsersApiClient.SearchResponse {
                override fun onError(errors: Array<String>) {
                    needReload = true
                    mNoUsers?.visibility = View.GONE
                    mUsers?.visibility = View.GONE
                    listScrollEvent?.isLoading = false
                    locked = false
                    refreshLayout?.finishLoadMore(0)
                    Utils.hideProgress()
                }

                override fun onDenied() {
                    needReload = true
                    locked = false
                    refreshLayout?.finishLoadMore(0)

                    MessagesHelper.getInstance()?.text(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription((requireActivity() as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.subscription)
                }

                override fun onSuccess(users: Array<User>, userCount: Int) {
                    needReload = false
                    if (users.isNotEmpty()) {
                        val size = adapter?.mDataset?.size ?: 0
                        adapter?.mDataset?.addAll(users.toList())
                        adapter?.notifyItemRangeInserted(size, users.size)
                    }
                    if (adapter?.mDataset?.isNotEmpty() == true) {
                        mNoUsers?.visibility = View.GONE
                        mUsers?.visibility = View.VISIBLE
                    } else {
                        mNoUsers?.visibility = View.VISIBLE
                        mUsers?.visibility = View.GONE
                    }
                    listScrollEvent?.isLoading = false
                    totalCount = userCount
                    locked = false
                    refreshLayout?.finishLoadMore(0)
                    Utils.hideProgress()
                }
            }
        )
    }

    /**
     * With locationReq true, asks for fine and coarse permission, then tries GPS and network in
     * turn. A provider's last known location is stored directly; otherwise a listener is
     * registered with at least 10 s and 10 m between updates. If neither provider is usable, the
     * location settings screen opens; without permission, the denial message appears as a
     * snackbar.
     */
    private fun updateLocations(locationReq: Boolean = true) {
        needUpdateLocation = false
        if (locationReq) {
            GrantHelper.permissions(
                requireActivity(),
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            ) { granted, message ->
                if (granted) {
                    val gps = (
                        ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED && locationManager?.isProviderEnabled(
                            LocationManager.GPS_PROVIDER
                        ) == true
                    )
                    if (gps) {
                        val location = locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                        if (location != null) {
                            setLocation(location)
                        } else {
                            locationManager?.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER, 10000L, 10.0f, locationListener
                            )
                        }
                    }

                    val network = (ContextCompat.checkSelfPermission(
                        requireActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED && locationManager?.isProviderEnabled(
                        LocationManager.NETWORK_PROVIDER
                    ) == true)

                    if (network) {
                        val location = locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                        if (location != null) {
                            setLocation(location)
                        } else {
                            locationManager?.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER, 10000L, 10.0f, locationListener
                            )
                        }
                    }

                    // The call with false only clears needUpdateLocation again.
                    if (gps || network) {
                        updateLocations(false)
                    } else {
                        // No provider is available: ask the user to turn location on
                        NavigationHelper.allowLocation(locationActivityResultLauncher)
                    }
                } else {
                    if (!isDetached) {
                        NotificationHelper.snackbar(requireActivity(), R.id.content, message)
                    }
                }
            }
        }
    }

    /**
     * Stores the fix in SettingsHelper and stops updates. It then reloads the first page only if
     * the nearest item is selected and the stored latitude was 0 before this fix. Example: a
     * stored 0.0 and a fix at 10.5, 20.25 starts a load, while a later fix leaves the list as it
     * is.
     */
    private fun setLocation(location: Location) {
        val oldLatitude = SettingsHelper.latitude
        val storedLatitude = SettingsHelper.latitude

        SettingsHelper.latitude = location.latitude
        SettingsHelper.longitude = location.longitude
        removeLocationUpdates()

        if (spFilter != null && spFilter?.selectedItemPosition == 1 && page == 1
            && location.latitude != 0.0 && location.longitude != 0.0
            && (oldLatitude == 0.0 || storedLatitude == 0.0)
        ) {
            page = 1
            populate()
        }
    }

    /**
     * Unregisters locationListener, but only when fine or coarse location permission is granted.
     */
    fun removeLocationUpdates() {
        val granted = (
            ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        )
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED || granted
        ) {
            locationManager?.removeUpdates(locationListener)
        }
    }

    /**
     * Opens SearchActivity; an OK result reloads the first page through
     * searchActivityResultLauncher.
     */
    fun search() {
        val intent = Intent(requireActivity(), SearchActivity::class.java)
        searchActivityResultLauncher.launch(intent)
    }

    /**
     * Switches to a sorting key, or with null re-applies the current one. It then syncs the
     * spinner and the field text and reloads from page 1; updateSpinner false leaves the spinner
     * where it is.
     */
    fun setFilter(sorting: String?, updateSpinner: Boolean = true) {
        Utils.hideProgress()

        // Gives the VIP check below a current sorting that it can find in sortings.
        if (this.sorting == null) {
            this.sorting = "default"
        }

        // VIP users are available to premium accounts only: restore the previous selection
        if (sorting == "vip_users" && AuthHelper.isPremium() != true) {
            if (!isDetached) {
                for (i in sortings.indices) {
                    if (sortings[i] == this.sorting) {
                        spFilter?.setSelection(i)
                    }
                }

                NavigationHelper.subscription(requireActivity())
            }
            return
        }

        // Choosing the current sorting again does nothing; null skips this check and goes on to
        // reload.
        if (sorting != null) {
            if (sorting == this.sorting) {
                return
            } else {
                this.sorting = sorting
            }
        }

        // Before the spinner's first callback, only the sorting is stored; that callback later
        // calls in with null to apply it.
        if (!inited) {
            return
        }

        when (this.sorting) {
            "nearest_users" -> {
                // Tracks the first use of nearest users only once, guarded by a stored flag.
                if (!SettingsHelper.engagedNearestUsers) {
                    SettingsHelper.engagedNearestUsers = true
                    AnalyticsHelper.trackEvent("engaged_nearest_users")
                }
                if (updateSpinner) {
                    // With animate false; the selection callback this causes maps back to the same
                    // key and returns early.
                    spFilter?.setSelection(1, false)
                }
                filterField?.editText?.setText(LanguagePages.get("nearest_users"))
            }
            "vip_users" -> {
                if (updateSpinner) {
                    spFilter?.setSelection(4, false)
                }
                filterField?.editText?.setText(LanguagePages.get("vip_users"))
            }
            "featured" -> {
                if (updateSpinner) {
                    spFilter?.setSelection(2, false)
                }
                filterField?.editText?.setText(LanguagePages.get("featured"))
            }
            "last_registered" -> {
                if (updateSpinner) {
                    spFilter?.setSelection(3, false)
                }
                filterField?.editText?.setText(LanguagePages.get("last_registered"))
            }
            else -> {
                if (updateSpinner) {
                    spFilter?.setSelection(0, false)
                }
                filterField?.editText?.setText(LanguagePages.get("default_option"))
            }
        }
        // Tests the argument, not the stored sorting: choosing another sorting, or passing null,
        // makes the next nearest load ask for location again.
        if (sorting != "nearest_users") {
            needUpdateLocation = true
        }
        setTexts()

        page = 1
        populate()

        // Rebuilds the host activity's options menu for the new sorting.
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * Appends only through the loaders that read page; featured and last-registered reload
     * everything instead.
     */
    fun nextPage() {
        page++
        populate()
    }

    /**
     * Applies the localized texts: the action bar title, the footer, the empty label and the
     * filter field for the current sorting.
     */
    fun setTexts() {
        val supportActionBar: ActionBar? = (requireActivity() as? HomeActivity)?.supportActionBar
        supportActionBar?.title = LanguagePages.get("home")

        // These static fields are shared by every ClassicsFooter; they are assigned before a new
        // footer is created and installed.
        ClassicsFooter.REFRESH_FOOTER_PULLING = ""
        ClassicsFooter.REFRESH_FOOTER_RELEASE = ""
        ClassicsFooter.REFRESH_FOOTER_LOADING = LanguagePages.get("loading_text")
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = ""
        ClassicsFooter.REFRESH_FOOTER_FINISH = ""
        ClassicsFooter.REFRESH_FOOTER_FAILED = ""
        refreshLayout?.setRefreshFooter(ClassicsFooter(requireContext(), null))
        mNoUsers?.text = LanguagePages.get("no_users")

        when (sorting) {
            "nearest_users" -> filterField?.editText?.setText(LanguagePages.get("nearest_users"))
            "vip_users" -> filterField?.editText?.setText(LanguagePages.get("vip_users"))
            "featured" -> filterField?.editText?.setText(LanguagePages.get("featured"))
            "last_registered" -> filterField?.editText?.setText(LanguagePages.get("last_registered"))
            else -> filterField?.editText?.setText(LanguagePages.get("default_option"))
        }
    }

    /**
     * Finds the views and fills the spinner with labels in the same order as sortings. The spinner
     * starts disabled and is opened through the filter field's click listener.
     */
    private fun setupUI(view: View) {
        mNoUsers = view.findViewById(R.id.tvNoUsers)
        mNoUsers?.visibility = View.GONE

        mUsers = view.findViewById(R.id.users_list_rv)
        mUsers?.adapter = adapter

        filterField = view.findViewById(R.id.filter)
        spFilter = view.findViewById(R.id.spFilter)
        spFilter?.isEnabled = false
        filterAdapter = ArrayAdapter(
            requireActivity(), android.R.layout.simple_list_item_1,
            arrayOf(
                LanguagePages.get("default_option"),
                LanguagePages.get("nearest_users"),
                LanguagePages.get("featured"),
                LanguagePages.get("last_registered"),
                LanguagePages.get("vip_users")
            )
        )
        filterAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spFilter?.adapter = filterAdapter

        galleryView = view.findViewById(R.id.gallery_view)
        listView = view.findViewById(R.id.list_view)

        // Gallery is the starting mode, which matches the default in getColumnCount.
        galleryView?.isSelected = true
        listView?.isSelected = false

        refreshLayout = view.findViewById<View>(R.id.refreshLayout) as RefreshLayout?
        refreshLayout?.setRefreshHeader(MaterialHeader(requireContext(), null))
    }
}
