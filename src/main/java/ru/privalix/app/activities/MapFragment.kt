/*
 * Shows users near a given point on a map. onCreateView reads the latitude, longitude and range in
 * kilometres from the fragment arguments and inflates the layout once. It then asks the child map
 * for its GoogleMap, and onMapReady stores it, clears it and calls populateMarkers to send the
 * search circle to the API. The reply's users are grouped by identical coordinates into one marker
 * each, and a marker click opens a dialog listing that marker's users, where picking one starts
 * ViewActivity with the user's id. Server errors appear as snackbars through showMessage.
 */
package ru.privalix.app.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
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
import com.google.android.material.snackbar.Snackbar
import com.google.gson.internal.LinkedTreeMap
import ru.privalix.app.R
import ru.privalix.app.api.ApiClient
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Report
import ru.privalix.app.helpers.utils.Utils

class MapFragment : Fragment(), OnMapReadyCallback {

  private var fragmnentView: View? = null
  /**
   * Search radius in kilometres, sent in metres by populateMarkers, so the default 10 becomes
   * "10000"; onCreateView overwrites it from the arguments, where a missing "range" gives 0.
   */
  private var mRange = 10
  /**
   * Users from the latest successful reply; each reply replaces the list rather than appending to
   * it.
   */
  private var dataArray: ArrayList<Map<String, Any>> = ArrayList()

  private var mMap: GoogleMap? = null
  private var mLatitudePos = 0.0
  private var mLongitudePos = 0.0
  /**
   * When true, each marker is created draggable.
   */
  private var mEditable = false

  /**
   * Compared with "1" to choose between fitting the camera to all markers and centering on the
   * search point at the fixed zoom.
   */
  private val mUseSmartZoom = "1"
  /**
   * Zoom level used for a single result and in the non-fitting branch.
   */
  private val mDefaultZoom = 10.0f

  /**
   * Needs mMap from onMapReady, because every map call here goes through a safe call and is
   * skipped while it is null. The reply goes one of four ways: any "access_denied" key leads to
   * the subscription screen, errors become snackbars, a count of 0 queues a message and finishes
   * the activity, and otherwise markers are built.
   */
  private fun populateMarkers() {
    val instance = ApiClient.instance
    instance?.post(
      "/nearest_users/searchNearestUsers/date_created/DESC/1/true",
      mapOf(
        Pair("circle_center_lat", mLatitudePos.toString()),
        Pair("circle_center_lon", mLongitudePos.toString()),
        Pair("circle_radius", (mRange * 1000).toString())
      ),
      object : ApiClient.ApiResponseHandler() {
        override fun onSuccess(
          res: MutableMap<String, Any?>,
          errors: ArrayList<ApiClient.ApiMessage>,
          success: ArrayList<ApiClient.ApiMessage>
        ) {
          // Only the presence of the key matters here; a non-null value of any kind counts as
          // denied.
          if (res["access_denied"] == null)
          {
            if (errors.isNotEmpty())
            {
              for (error in errors)
              {
                this@MapFragment.showMessage(error.text)
              }
            }
            else
            {
              val data = Utils.getMapItem(res, "data") ?: LinkedTreeMap<String, Any?>()
              if (Utils.getIntItem(data, "count") == 0)
              {
                MessagesHelper.instance?.add("No users found!")
                activity?.finish()
              }
              else
              {
                dataArray = ArrayList()
                // Items that are not maps throw on the cast and are skipped, so dataArray can be
                // shorter than "users".
                Utils.getListItem(data, "users")?.forEach {
                  try {
                    dataArray?.add(it as Map<String, Any>)
                  } catch (e: Exception) {
                  }
                }

                val boundsBuilder = LatLngBounds.Builder()
                // Maps each added marker to the users sharing its position; the click listener
                // reads it to fill the dialog.
                val markerMap = HashMap<Marker?, ArrayList<MutableMap<String?, Any?>>>()
                // Indices already placed in a group. If users 0 and 2 share coordinates, the pass
                // for 0 collects both and records 0 and 2, so index 2 is later skipped.
                val checkedUsers = ArrayList<Int>()

                if (dataArray != null)
                {
                  for ((index, ourUser) in dataArray.orEmpty().withIndex())
                  {
                    if (checkedUsers.contains(index))
                    {
                      continue
                    }

                    val markerUsers = ArrayList<MutableMap<String?, Any?>>()
                    val latitude = Utils.getDoubleItem(ourUser, "lat")
                    val longtitude = Utils.getDoubleItem(ourUser, "lon")

                    // Group all users at the same coordinates into one marker
                    dataArray?.forEachIndexed { searchIndex, searchUser ->
                      val searchLatitude = Utils.getDoubleItem(searchUser, "lat")
                      val searchLongitude = Utils.getDoubleItem(searchUser, "lon")
                      val searchGid = Utils.getStringItem(searchUser, "gid")
                      val searchInfo = Utils.getStringItem(searchUser, "info")

                      // Exact double comparison: points that differ by any fraction get separate
                      // markers. The inner loop also matches the outer user, so each group
                      // includes it.
                      if (latitude == searchLatitude && longtitude == searchLongitude)
                      {
                        markerUsers.add(hashMapOf<String?, Any?>("id" to searchGid, "name" to searchInfo))
                        checkedUsers.add(searchIndex)
                      }
                    }

                    val position = LatLng(latitude, longtitude)
                    val marker = MarkerOptions()
                    marker.position(position)
                    // Each group adds one point, so the bounds cover every marker.
                    boundsBuilder.include(position)

                    if (mEditable)
                    {
                      marker.draggable(true)
                    }

                    val markerData = mMap?.addMarker(marker)
                    markerMap[markerData] = markerUsers

                    markerData?.let {
                      // White has hue 0, so the pin gets the default marker at hue 0 (red).
                      val icon = getMarkerIcon("#FFFFFF")
                      it.setIcon(icon)
                    }

                    // The listener is reassigned on every group and each assignment replaces the
                    // last, but all of them read the same markerMap, so any one serves every
                    // marker. Returning true consumes the click, so the default info window and
                    // camera move do not happen.
                    mMap?.setOnMarkerClickListener { clickedMarker ->
                      val fragmentActivity = activity ?: return@setOnMarkerClickListener false
                      val users = if (markerMap.containsKey(clickedMarker)) markerMap[clickedMarker] else null

                      val dialog = Dialog(fragmentActivity)
                      dialog.setTitle(LanguagePages.get("text_select"))
                      dialog.setContentView(R.layout.map_marker_info)
                      val usersListView = dialog.findViewById<ListView>(R.id.usersListView)

                      // Sized to the group; a marker missing from markerMap gives an empty list.
                      val names = arrayOfNulls<String>(users?.size ?: 0)
                      // List position -> user id
                      val listRelations = HashMap<Int, String>()
                      users?.forEachIndexed { userIndex, user ->
                        names[userIndex] = user["name"] as String?
                        var id = ""
                        if (user.containsKey("id")) {
                          id = Convert.stringValue(user["id"] as String? ?: "")
                        }
                        listRelations[userIndex] = id
                      }

                      usersListView?.adapter =
                        ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, names)
                      dialog.show()
                      usersListView?.setOnItemClickListener { _, _, itemPosition, _ ->
                        val userId = Convert.intValue(listRelations[itemPosition] ?: 0)
                        val intent = Intent(context, ViewActivity::class.java)
                        intent.putExtra("id", userId)
                        startActivity(intent)
                      }
                      true
                    }
                  }
                }

                val bounds = boundsBuilder.build()
                // A single point gives zero-size bounds, so a fixed zoom is applied together with
                // centering on it.
                if (dataArray?.size == 1) {
                  // A single user gives zero-size bounds, so the camera centers on that point at
                  // mDefaultZoom.
                  mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.center, mDefaultZoom))
                } else {
                  if (mUseSmartZoom == "1")
                  {
                    // Padding 0 lets outermost markers sit on the view edge.
                    mMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0))
                  }
                  else
                  {
                    // This branch centers on the search point, not on the results, then animates
                    // to the default zoom.
                    val params = LatLng(mLatitudePos, mLongitudePos)
                    params.let {
                      mMap?.moveCamera(CameraUpdateFactory.newLatLng(it))
                    }
                    mMap?.animateCamera(CameraUpdateFactory.zoomTo(mDefaultZoom))
                  }
                }
              }
            }
          }
          else
          {
            MessagesHelper.instance?.add(LanguagePages.get("access_denied"))
            NavigationHelper.subscription(ApplicationHelper.instance?.activity, SettingsHelper.subscription)
          }
        }

        override fun onFailure(
          res: MutableMap<String, Any?>,
          errors: ArrayList<ApiClient.ApiMessage>,
          success: ArrayList<ApiClient.ApiMessage>
        ) {
        }
      }
    )
  }

  /**
   * Only the hue of the given color is kept; saturation and value are ignored by the default pin.
   */
  private fun getMarkerIcon(color: String): BitmapDescriptor {
    val hsv = FloatArray(3)
    Color.colorToHSV(Color.parseColor(color), hsv)
    return BitmapDescriptorFactory.defaultMarker(hsv[0])
  }

  /**
   * requireArguments throws if no arguments were set; the crash is then reported, a message queued
   * and the activity finished. Missing keys fall back to 0.0 or 0. The view is inflated only once
   * and reused, so getMapAsync is requested only once.
   */
  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    super.onCreate(savedInstanceState)

    try {
      mLatitudePos = requireArguments().getDouble("lat", 0.0)
      mLongitudePos = requireArguments().getDouble("lon", 0.0)
      mRange = requireArguments().getInt("range", 0)
    }
    catch (e : Exception)
    {
      Report.crash(e)
      MessagesHelper.instance?.add("Coordinates not defined!")
      activity?.finish()
    }

    if (fragmnentView == null)
    {
      fragmnentView = inflater.inflate(R.layout.map, null)

      val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
      mapFragment?.getMapAsync(this)
    }


    return fragmnentView
  }

  /**
   * Clearing first removes markers from any earlier population before the new search runs.
   */
  override fun onMapReady(googleMap: GoogleMap) {
    mMap = googleMap
    googleMap.clear()

    populateMarkers()
  }

  /**
   * Shows the text as a long snackbar whose "X" action dismisses it; nothing is shown for a null
   * message or a detached fragment, and view!! throws if R.id.content is absent.
   */
  fun showMessage(message: String?)
  {
    activity?.let { activity ->
      val view = activity.findViewById<View>(R.id.content)
      message?.let { text ->
        val snackbar = Snackbar.make(
          view!!,
          text,
          Snackbar.LENGTH_LONG
        )
        snackbar.setAction(
          "X"
        ) { snackbar.dismiss() }
        snackbar.show()
      }
    }
  }

  /**
   * Joins all messages into one snackbar, e.g. ["a", "b"] shows "a, b"; a null array shows
   * nothing.
   */
  fun showMessages(messages: Array<String>?)
  {
    if (messages == null) {
      return
    }
    val text =
      TextUtils.join(", ", messages)
    showMessage(text)
  }
}
