/*
 * Shows users near a point on a map, with a slider that sets the search radius. When the map is
 * ready, updateLocations gets a device fix from GPS or the network and may ask for permissions on
 * the way. setLocation stores the fix in SettingsHelper, populate searches NearestUsersApiClient,
 * and renderMarkers draws one marker per distinct coordinate and moves the camera. The locked and
 * needRepeat flags let only one search run at a time and queue a single first-page rerun. Tapping
 * a marker lists its users in a dialog, and choosing one opens ViewActivity.
 */
package ru.privalix.app.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.slider.Slider

import java.util.Collections

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.api.CountriesApiClient
import ru.privalix.app.api.NearestUsersApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NavigationMenu
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.NearestUser


class NearestUsersActivity : BaseActivity(), OnMapReadyCallback, LocationListener {
    override var isBackNavigation: Boolean = true
    /**
     * True while a search request is running. populate returns early while it is set.
     */
    var locked: Boolean = false
    /**
     * Set when a first-page search is asked for during a running request. Both response handlers
     * then reset page to 1 and call populate again, so the newest request still runs.
     */
    var needRepeat: Boolean = false
    /**
     * Page number sent to the search. Every caller that starts a fresh search sets it to 1, which
     * also makes populate discard earlier results.
     */
    var page: Int = 1
    /**
     * Results gathered across pages. populate empties it only when it starts page 1.
     */
    var mUsers: ArrayList<NearestUser> = ArrayList()
    private var googleMap: GoogleMap? = null
    private var distanceLabel: TextView? = null
    private var distanceBlock: LinearLayout? = null
    private var distanceSlider: Slider? = null
    private var isForeground: Boolean = false
    /**
     * Action to run after the answer to permission request code 10 grants everything. It is
     * cleared after any answer.
     */
    private var grantCallback: Runnable? = null
    private val zoomDefault: Float = 10f
    /**
     * When true and there are results, the camera fits all markers. Otherwise it centres on the
     * stored position at zoomDefault.
     */
    private var useSmartZoom: Boolean = true
    /**
     * Links each marker to the id and name maps of the users drawn at its position. onMarkerClick
     * reads it, and populate clears it together with the map on page 1.
     */
    private var markerMap: MutableMap<Marker, ArrayList<Map<String, String>>> = HashMap()
    private var locationManager: LocationManager? = null
    /**
     * True while waiting on requestLocationUpdates with no fix yet. onResume uses it to register
     * again, because onPause removed the updates.
     */
    private var locationRequested: Boolean = false
    override var isBottomNavigation: Boolean = false

    // The radius is applied only if the slider still shows the same value a second later
    private val changeListener = Slider.OnChangeListener { _, sliderValue, _ ->
        distanceLabel?.text = LanguagePages.get("distance_text").replace("[radius]", Convert.intValue(sliderValue).toString())
        // The value is captured now and compared again after 1000 ms. For example, dragging from 5
        // to 8 posts checks for 6, 7 and 8, but only the check for 8 still matches the slider, so
        // one search starts.
        distanceSlider?.let { slider ->
            val value = Convert.intValue(slider.value)
            Handler(Looper.getMainLooper()).postDelayed({
                val currentSlider = distanceSlider ?: return@postDelayed
                if (value != Convert.intValue(currentSlider.value)) return@postDelayed
                // A settled value equal to the stored radius starts no search, for example after
                // dragging away and back.
                if (SettingsHelper.nearestRadius != value) {
                    SettingsHelper.nearestRadius = value
                    page = 1
                    populate()
                }
            }, 1000)
        }
    }

    override fun close() {
        finish()
    }

    /**
     * Lists the names of the users behind the tapped marker. listRelations maps each row position
     * to that user's id string, or an empty string when the map has no id. Returning true tells
     * Google Maps the tap was handled, so its default centring and info window do not run.
     */
    private fun onMarkerClick(nearestUsersActivity: NearestUsersActivity, marker: Marker): Boolean {
        val users = nearestUsersActivity.markerMap[marker]
        val view = nearestUsersActivity.layoutInflater.inflate(R.layout.map_marker_info, null)
        val dialogBuilder = AlertDialog.Builder(nearestUsersActivity)
        dialogBuilder.setTitle(null)
        dialogBuilder.setView(view)

        val usersListView: ListView? = view.findViewById(R.id.usersListView)

        var i = 0
        // A marker missing from markerMap gives an empty list.
        val items = arrayOfNulls<String>(users?.size ?: 0)
        val listRelations = hashMapOf<Int, String>()
        users?.let {
            while (i < users.size) {
                items[i] = users[i]["name"]
                listRelations[i] = if (users[i].containsKey("id")) Convert.stringValue(users[i]["id"] ?: "") else ""
                i++
            }
        }

        val adapter = ArrayAdapter(nearestUsersActivity, android.R.layout.simple_list_item_1, items)
        usersListView?.adapter = adapter
        dialogBuilder.show()
        usersListView?.setOnItemClickListener { adapterView, itemView, position, id ->
            onUserItemClick(listRelations, nearestUsersActivity, adapterView, itemView, position, id)
        }

        return true
    }

    private fun onUserItemClick(
        listRelations: Map<Int, String>,
        nearestUsersActivity: NearestUsersActivity,
        adapterView: AdapterView<*>?,
        view: View?,
        i: Int,
        l: Long
    ) {
        // The row position indexes listRelations, which holds one entry per row built in
        // onMarkerClick.
        val idStr = listRelations[i]
        val id = Convert.intValue(idStr ?: 0)

        val intent = Intent(nearestUsersActivity, ViewActivity::class.java)
        intent.putExtra("id", id)
        intent.putExtra("is_popup", true)
        nearestUsersActivity.startActivity(intent)
    }

    /**
     * Default markers can only be tinted by hue, so the colour goes through HSV and only hsv[0] is
     * kept. Saturation and brightness are lost; white, for example, gives hue 0.
     */
    private fun getMarkerIcon(color: String): BitmapDescriptor {
        val hsv = FloatArray(3)
        Color.colorToHSV(Color.parseColor(color), hsv)
        return BitmapDescriptorFactory.defaultMarker(hsv[0])
    }

    /**
     * Keeps the slider listener attached only while the screen is resumed. A delayed check that is
     * already posted still runs after removal.
     */
    private fun addOrDeleteEvents(create: Boolean) {
        if (create) {
            this.distanceSlider?.let { it.addOnChangeListener(this.changeListener) }
        } else {
            this.distanceSlider?.let { it.removeOnChangeListener(this.changeListener) }
        }
    }

    /**
     * Requests only the permissions not yet granted, under request code 10. Returns true with
     * nothing requested when all are held; in that case the runnable is neither stored nor run.
     * Returns false once a request is made, and the runnable then waits in grantCallback for
     * onRequestPermissionsResult.
     */
    private fun getPermissions(permissions: ArrayList<String>, runnable: Runnable? = null): Boolean {
        val permissions_req = arrayListOf<String>()
        permissions.iterator().forEach {
            if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
                permissions_req.add(it)
            }
        }
        if (permissions_req.size > 0) {
            this.grantCallback = runnable
            ActivityCompat.requestPermissions(this, permissions_req.toTypedArray(), 10)
            return false
        }
        return true
    }

    /**
     * Stores the fix, stops all updates and clears locationRequested, so the first fix ends the
     * wait. The search starts only for non-zero coordinates, since populate treats zero as unset.
     */
    private fun setLocation(location: Location?) {
        if (location == null) return
        SettingsHelper.latitude = location.latitude
        SettingsHelper.longitude = location.longitude
        removeLocationUpdates()
        locationRequested = false

        if (location.latitude != 0.0 && location.longitude != 0.0) {
            page = 1
            populate()
        }
    }

    /**
     * Handles GPS under the fine permission and the network provider under the coarse one. Each
     * takes its last known fix if there is one, or registers for updates every 10 s or 10 m.
     * fineLocation and coarseLocation are true only when the permission is held and the provider
     * is enabled. Both providers may call setLocation, and a second call during a running search
     * is queued through needRepeat.
     */
    private fun updateLocations(fast: Boolean = true) {
        val permissionsList = arrayListOf<String>()

        val fineLocation = if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            var gpsLocationServiceEnabled = false
            if (locationManager != null) {
                gpsLocationServiceEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            }

            if (gpsLocationServiceEnabled) {
                val location = locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                if (location != null) {
                    setLocation(location)
                } else {
                    locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10f, this)
                    locationRequested = true
                }
            }

            gpsLocationServiceEnabled
        } else {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION)
            false
        }

        val coarseLocation = if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            var networkLocationServiceEnabled = false
            if (locationManager != null) {
                networkLocationServiceEnabled = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            }

            if (networkLocationServiceEnabled) {
                val location = locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                if (location != null) {
                    setLocation(location)
                } else {
                    locationManager?.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10f, this)
                    locationRequested = true
                }
            }

            networkLocationServiceEnabled
        } else {
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            false
        }

        // Only the first attempt prompts. Retries after a grant or a settings result pass false,
        // so a second failure asks nothing more.
        if (fast) {
            if (permissionsList.isNotEmpty()) {
                getPermissions(permissionsList) {
                    updateLocations(false)
                }
            } else if (!fineLocation && !coarseLocation) {
                NavigationHelper.allowLocation(this.locationActivityResultLauncher)
            }
        }
    }

    /**
     * Registered as a property initializer so registration happens while the activity is
     * constructed, as the Activity Result API requires. RESULT_OK retries without prompting. On
     * cancel, the logged-in user's stored coordinates are used. If those are zero or missing, the
     * user's city is looked up and CityDataResponse supplies its coordinates; without a positive
     * cityId nothing happens.
     */
    private var locationActivityResultLauncher = this.registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            updateLocations(false)
        } else if (result.resultCode == Activity.RESULT_CANCELED) {
            val user = AuthHelper
            if ((user.latitude ?: 0.0) != 0.0 && (user.longitude ?: 0.0) != 0.0) {
                user.latitude?.let { latitude ->
                    SettingsHelper.latitude = latitude
                    user.longitude?.let { longitude ->
                        SettingsHelper.longitude = longitude
                        page = 1
                        populate()
                    }
                }
            } else {
                if (user.cityId != null && user.cityId!! > 0) {
                    user.cityId?.let {
                        CountriesApiClient.data("city", Convert.stringValue(it), CityDataResponse(this))
                    }
                }
            }
        }
    }

    /**
     * Groups users whose coordinates are exactly equal, comparing every user with every other, and
     * marks grouped indexes as used. For example, A and C at (55.0, 37.0) and B elsewhere give one
     * marker for A and C and one for B; C is skipped later. Missing coordinates become 0.0 and
     * therefore group together.
     */
    private fun renderMarkers() {
        val builder: LatLngBounds.Builder = LatLngBounds.Builder()
        if (this@NearestUsersActivity.mUsers.size > 0) {
            val unused_markers = arrayListOf<Int>()
            this@NearestUsersActivity.mUsers.forEachIndexed { i, it ->
                if (!unused_markers.contains(i)) {
                    // Users at the same coordinates share one marker
                    val users = arrayListOf<Map<String, String>>()

                    val latitude = it.latitude ?: 0.0
                    val longitude = it.longitude ?: 0.0

                    this@NearestUsersActivity.mUsers.forEachIndexed { a, itemB ->
                        val latitudeB = itemB.latitude ?: 0.0
                        val longitudeB = itemB.longitude ?: 0.0
                        val idB = itemB.id ?: ""
                        val idBStr = Convert.stringValue(idB)
                        val nameB = itemB.name ?: ""

                        if (latitude == latitudeB && longitude == longitudeB) {
                            val itemMap = HashMap<String, String>()
                            itemMap["id"] = idBStr
                            itemMap["name"] = nameB
                            users.add(itemMap)

                            unused_markers.add(a)
                        }
                    }

                    val position = LatLng(latitude, longitude)

                    val markerOption = MarkerOptions()
                    markerOption.position(position)
                    builder.include(position)

                    var marker: Marker? = null
                    googleMap?.let {
                        marker = it.addMarker(markerOption)
                    }

                    // addMarker returns nothing usable before the map is ready, so such a position
                    // gets no icon and no markerMap entry.
                    if (marker != null) {
                        val icon = this@NearestUsersActivity.getMarkerIcon("#FFFFFF")
                        marker!!.setIcon(icon)
                        this@NearestUsersActivity.markerMap[marker!!] = users
                    }

                    this@NearestUsersActivity.googleMap?.let {
                        it.setOnMarkerClickListener { clickedMarker ->
                            onMarkerClick(this@NearestUsersActivity, clickedMarker)
                        }
                    }
                }
            }
        }

        // With one user the bounds shrink to a point, so a second animation zooms to zoomDefault
        // on it.
        if (this.useSmartZoom && this@NearestUsersActivity.mUsers.size > 0) {
            this.googleMap?.let {
                it.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0))
            }
            if (this@NearestUsersActivity.mUsers.size == 1) {
                this.googleMap?.let {
                    it.animateCamera(CameraUpdateFactory.newLatLngZoom(builder.build().center, this.zoomDefault))
                }
            }
        } else {
            // With no results, the camera centres on the stored search point and zooms to
            // zoomDefault.
            val position = LatLng(SettingsHelper.latitude, SettingsHelper.longitude)
            builder.include(position)

            googleMap?.let {
                it.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0))
            }

            googleMap?.let {
                it.moveCamera(CameraUpdateFactory.newLatLng(position))
            }

            googleMap?.let {
                it.animateCamera(CameraUpdateFactory.zoomTo(this@NearestUsersActivity.zoomDefault))
            }
        }
    }

    /**
     * Starts a search unless one is running. While locked, only a page-1 request is remembered and
     * any other is dropped. Zero coordinates unlock and return without a request. Page 1 first
     * clears the users, the markers and the map, so its results replace the old ones instead of
     * adding to them.
     */
    fun populate() {
        if (this.locked) {
            if (this.page == 1) {
                this.needRepeat = true
            }
            return
        }

        this.locked = true
        // The radius controls hidden in onCreate appear on the first attempt, even when it stops
        // for missing coordinates.
        this.distanceBlock?.visibility = View.VISIBLE
        val latitude = SettingsHelper.latitude
        val longitude = SettingsHelper.longitude
        val radius = SettingsHelper.nearestRadius

        if (latitude == 0.0 || longitude == 0.0) {
            this.locked = false
            return
        }

        if (this.page == 1) {
            this.mUsers.clear()
            this.markerMap.clear()
            googleMap?.let {
                it.clear()
            }
        }

        NearestUsersApiClient.search(
            latitude,
            longitude,
            radius,
            this.page,
            object : NearestUsersApiClient.SearchResponse {
                // Markers are rendered even for an empty result, so the camera still moves to the
                // stored point. Unlocking comes before the queued rerun, or that rerun would
                // return at once.
                override fun onSuccess(users: ArrayList<NearestUser>, totalRecordsFounded: Int) {
                    if (users.isNotEmpty()) {
                        Collections.addAll(this@NearestUsersActivity.mUsers, *users.toTypedArray())
                    }
                    renderMarkers()
                    this@NearestUsersActivity.locked = false

                    if (this@NearestUsersActivity.needRepeat) {
                        this@NearestUsersActivity.page = 1
                        this@NearestUsersActivity.needRepeat = false
                        this@NearestUsersActivity.populate()
                    }
                }

                // A failed search leaves the current markers as they are, but still unlocks and
                // runs any queued request.
                override fun onError(errors: ArrayList<String>) {
                    this@NearestUsersActivity.locked = false

                    if (this@NearestUsersActivity.needRepeat) {
                        this@NearestUsersActivity.page = 1
                        this@NearestUsersActivity.needRepeat = false
                        this@NearestUsersActivity.populate()
                    }
                }
            })
    }

    fun setupUI() {
        this.distanceBlock = findViewById(R.id.distance_block)
        this.distanceLabel = findViewById(R.id.distance_label)
        this.distanceSlider = findViewById(R.id.distance_slider)
    }

    private fun setTexts() {
        val toolbar = this.toolbar

        toolbar?.title = LanguagePages.get("nearest_users")
    }

    /**
     * EventBus delivers the language change on the main thread, where the toolbar can be updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        this.setTexts()
    }

    /**
     * The label and slider start at the stored radius, or at 1 when it is not positive. The map
     * loads asynchronously, and the location lookup waits for onMapReady.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.nearest_users)

        locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        this.setupUI()
        this.distanceBlock?.visibility = View.GONE
        this.distanceLabel?.text = LanguagePages.get("distance_text").replace("[radius]", (if (SettingsHelper.nearestRadius > 0) SettingsHelper.nearestRadius else 1).toString())
        this.distanceSlider?.value = if (SettingsHelper.nearestRadius > 0) Convert.floatValue(SettingsHelper.nearestRadius) else 1f

        val supportMapFragment = supportFragmentManager.findFragmentById(R.id.map)
        (supportMapFragment as? SupportMapFragment)?.getMapAsync(this)

        this.setTexts()
    }

    /**
     * Location lookup starts only here, so renderMarkers always has a map to draw on.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        googleMap.clear()

        updateLocations()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 10 matches getPermissions. Any denial shows a message and closes the screen. A full
        // grant runs the stored action, which is updateLocations(false).
        if (requestCode == 10) {
            if (grantResults.any { x -> x != PackageManager.PERMISSION_GRANTED }) {
                NotificationHelper.snackbar(this, R.id.content, "Can't get access to this function! No permissions granted")
                finish()
            } else {
                NotificationHelper.snackbar(this, R.id.content, "Permissions granted! Please try again.")
                this.grantCallback?.run()
            }
            this.grantCallback = null
        }
    }

    /**
     * When a provider is switched on and its permission (fine for GPS, coarse for network) is
     * held, its last known fix is used at once.
     */
    override fun onProviderEnabled(provider: String) {
        if ((provider == LocationManager.GPS_PROVIDER && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
            (provider == LocationManager.NETWORK_PROVIDER && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
            val location = locationManager?.getLastKnownLocation(provider)
            if (location != null) {
                setLocation(location)
            }
        }
    }

    override fun onProviderDisabled(provider: String) {
    }

    override fun onLocationChanged(location: Location) {
        setLocation(location)
    }

    /**
     * Users who are not logged in are sent to login, and nothing else here runs. A pending fix is
     * requested again without prompting, because onPause removed the updates.
     */
    override fun onResume() {
        super.onResume()
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }
        NavigationMenu.showIndicator(this)
        Utils.hideKeyboard(this)
        this.isForeground = true
        if (this.locationRequested) {
            this.updateLocations(false)
        }
        try {
            this.addOrDeleteEvents(true)
        } catch (e: Exception) { }

        // Pending messages from MessagesHelper are shown as a snackbar; an empty array is passed
        // when there are none.
        val messages = MessagesHelper.getInstance()?.get() ?: arrayOf()
        NotificationHelper.snackbar(this, R.id.content, messages)

    }

    override fun onPause() {
        super.onPause()

        this.isForeground = false

        // Stops GPS and network updates while the screen is hidden; they start again on resume
        // while no fix has arrived yet.
        this.removeLocationUpdates()

        Utils.hideProgress()
        Utils.hideKeyboard(this)
        try {
            this.addOrDeleteEvents(false)
        } catch (e: Exception) { }
    }

    /**
     * removeUpdates is called only while at least one location permission is held. Without either,
     * nothing is removed.
     */
    fun removeLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            locationManager?.removeUpdates(this)
        }
    }

}
