/*
 * Sends a search for users inside a circle around a point to the server and turns the reply into
 * NearestUser objects for a SearchResponse callback. search builds a paged path and a parameter
 * map, then posts them through the shared ApiClient instance. The reply is checked in a fixed
 * order: the access check, then the server's error messages, then the data payload. Each branch
 * ends in one handler call. A failed access check also queues a message and opens the subscription
 * screen.
 */
package ru.privalix.app.api

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.NearestUser
import ru.privalix.app.helpers.utils.ResponseChecks
import ru.privalix.app.helpers.LanguagePages

object NearestUsersApiClient {
    /**
     * Both callbacks have empty default bodies, so an implementer can override only the one it
     * uses.
     */
    interface SearchResponse {
        fun onSuccess(users: ArrayList<NearestUser>, count: Int) {}

        fun onError(errors: ArrayList<String>) {}
    }

    @JvmStatic
    fun search(lat: Double, lon: Double, radius: Int, page: Int, handler: SearchResponse) {
        // Without a shared client the search is dropped silently: no request is sent and neither
        // callback runs.
        val apiClient: ApiClient? = ApiClient.getInstance()
        if (apiClient != null) {
            var resourcePath: String = "/nearest_users/searchNearestUsers/date_created/DESC/"
            // The page number ends the path, so page 3 gives .../date_created/DESC/3. The radius
            // is multiplied by 1000 below, so radius 5 is posted as circle_radius 5000.
            resourcePath = resourcePath + page
            // Radius is sent in meters
            val params: MutableMap<String, String> = mutableMapOf(
                Pair("circle_center_lat", lat.toString()),
                Pair("circle_center_lon", lon.toString()),
                Pair("circle_radius", (radius * 1000).toString())
            )
            apiClient.post(resourcePath, params, object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val isSuccess = ResponseChecks.isSuccess(response)
                    if (!isSuccess) {
                        // Access denied: report it and open the subscription screen
                        handler.onError(ArrayList())

                        val messagesHelper: MessagesHelper? = MessagesHelper.getInstance()
                        if (messagesHelper != null) {
                            messagesHelper.add(LanguagePages.get("access_denied"))
                        }

                        // If the current activity is not a BaseActivity, the launcher passed on is
                        // null.
                        val activity = ApplicationHelper.instance?.activity as? BaseActivity
                        NavigationHelper.subscription(activity?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    } else if (error.isNotEmpty()) {
                        // Only the text of each server message is passed on.
                        val messages = ArrayList<String>().apply {
                            error.forEach { err -> add(err.text) }
                        }
                        handler.onError(messages)
                        messages.clear()
                    } else {
                        val data = Utils.getMapItem(response, "data")
                        if (data == null) {
                            handler.onError(ArrayList())
                            return
                        }
                        val count = Utils.getIntItem(data, "count")
                        // A count of zero or less skips reading the users list and reports an
                        // empty result with count 0.
                        if (count > 0) {
                            val userObjs = Utils.getListItem(data, "users")
                            if (userObjs == null) {
                                handler.onError(ArrayList())
                                return
                            }
                            val users = ArrayList<NearestUser>()
                            for (obj in userObjs) {
                                // An item that fails to cast or load is dropped without notice.
                                // users.size can then be smaller than count, which stays the
                                // server's own figure.
                                try {
                                    val user = NearestUser().load(obj as Map<String, Any>)
                                    users.add(user)
                                } catch (ignored: Exception) {
                                }
                            }
                            handler.onSuccess(users, count)
                        } else {
                            handler.onSuccess(ArrayList(), 0)
                        }
                    }
                }

                // The handler gets the texts of whatever error messages came back, which may be
                // none.
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val messages = ArrayList<String>().apply {
                        error.forEach { msg -> add(msg.text) }
                    }
                    handler.onError(messages)
                }
            })
        }
    }
}
