/*
 * Posts a set of view settings to the server through the shared ApiClient instance: zoom, view
 * type, and latitude and longitude for a given gid and object id. The outcome is reported through
 * SaveSettingsHandler. If ApiClient.instance is null, no request is made and no callback fires.
 * Error texts reach the caller as an Array<String>. A response rejected by
 * ResponseChecks.isSuccess also shows the access-denied message and starts subscription
 * navigation.
 */
package ru.privalix.app.api

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.ResponseChecks

/**
 * Geomap API client
 */
object GeomapApiClient {

    /**
     * Unlike the file-upload handlers, failures arrive as an Array rather than an ArrayList; both
     * methods default to doing nothing.
     */
    interface SaveSettingsHandler {

        fun onFailure(errors: Array<String>) {}

        fun onSuccess() {}

    }

    @JvmStatic
    fun saveSettings(
        gid: String,
        objectId: Int,
        zoom: Int,
        view: String,
        lat: Float,
        lon: Float,
        handler: SaveSettingsHandler
    ) {
        // Every value is sent as text, with numbers converted by toString, so a lat of 55.75f is
        // sent as "55.75" and a zoom of 12 as "12".
        ApiClient.instance?.post(
            "/content/get",
            hashMapOf(
                ("gid" to gid),
                ("object_id" to objectId.toString()),
                ("zoom" to zoom.toString()),
                ("view_type" to view),
                ("lat" to lat.toString()),
                ("lon" to lon.toString())
            ),
            object : ApiClient.ApiResponseHandler() {

                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorsMessages: ArrayList<String> = arrayListOf()
                    errors.forEach { msg ->
                        errorsMessages.add(msg.text)
                    }
                    handler.onFailure(errorsMessages.toTypedArray())
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // A rejected response gives onFailure with an empty array, then the
                    // access-denied message and the subscription screen, and returns before the
                    // error list is read.
                    if (!ResponseChecks.isSuccess(response)) {
                        handler.onFailure(arrayOf())

                        val message = LanguagePages.get("access_denied")
                        MessagesHelper.instance?.text(message)

                        val activity = ApplicationHelper.instance?.activity
                        NavigationHelper.subscription((activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())

                        return
                    }

                    val errorsMessages: ArrayList<String> = arrayListOf()
                    if (errors.isNotEmpty()) {
                        errors.forEach { msg ->
                            errorsMessages.add(msg.text)
                        }
                        handler.onFailure(errorsMessages.toTypedArray())
                        errorsMessages.clear()
                    }
                    else {
                        // Success carries no data; the only check is that the response held no
                        // error messages.
                        handler.onSuccess()
                    }
                }

            }
        );
    }

}
