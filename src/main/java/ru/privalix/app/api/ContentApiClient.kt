/*
 * Fetches content pages from the server through three calls, get, quick and tree, which post to
 * "/content/get", "/content/quickPage" and "/content/tree" and report back through a callback
 * interface. Each call sends the page gid (tree adds caller filters), then runs the same response
 * path. If the access check fails, the caller gets an empty failure, a localized "access_denied"
 * message is queued, and the subscription screen is opened. Otherwise any server errors are passed
 * on as text, or the page is read from data.page_data into an InfoPage. The object keeps no state
 * between calls.
 */
package ru.privalix.app.api

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.InfoPage
import ru.privalix.app.helpers.utils.ResponseChecks

object ContentApiClient {

    /**
     * The three handler interfaces have the same shape, and both methods have empty default
     * bodies, so a caller can override only the outcome it cares about.
     */
    interface GetHandler {
        fun onSuccess(page: InfoPage) {}
        fun onFailure(errors: Array<String>) {}
    }

    interface QuickHandler {
        fun onSuccess(page: InfoPage) {}
        fun onFailure(errors: Array<String>) {}
    }

    interface TreeHandler {
        fun onSuccess(page: InfoPage) {}
        fun onFailure(errors: Array<String>) {}
    }

    @JvmStatic
    fun get(pageGid: String, handler: GetHandler) {
        // With no ApiClient instance the call returns at once and the handler is never called, so
        // callers cannot count on a callback.
        val apiClient = ApiClient.getInstance() ?: return

        val parameters = mapOf("gid" to pageGid)

        apiClient.post("/content/get", parameters, object :
            ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>,
            ) {
                // This check runs before the errors list is looked at, so an access failure always
                // takes this branch even when errors are present.
                if (!ResponseChecks.isSuccess(response)) {
                    // The empty array lets the caller tell an access failure apart from a server
                    // error, which always carries texts or "API error". The caller is told before
                    // the message and navigation steps run.
                    handler.onFailure(arrayOf())

                    val text = LanguagePages.get("access_denied")
                    MessagesHelper.getInstance()?.addMessage(text)

                    // Without access the user is sent to the subscription screen
                    val activity = ApplicationHelper.instance?.activity as? BaseActivity
                    // If the current activity is not a BaseActivity, or none is set, a null
                    // launcher is passed along with the stored subscription value.
                    NavigationHelper.subscription(activity?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())

                    return
                }

                // A reply can reach onSuccess and still carry errors. Only their text fields are
                // forwarded, in server order.
                if (errors.isNotEmpty()) {
                    val errorsArray = arrayListOf<String>()
                    for (error in errors) {
                        errorsArray.add(error.text)
                    }
                    handler.onFailure(errorsArray.toTypedArray())
                    errorsArray.clear()
                } else {
                    // Each missing level, "data" or "page_data", ends the call with the single
                    // error "API error", so onSuccess only ever gets a loaded page.
                    val data = Utils.getMapItem(response, "data") ?: return handler.onFailure(arrayOf("API error"))
                    val pageData = Utils.getMapItem(data, "page_data") ?: return handler.onFailure(arrayOf("API error"))
                    val page = InfoPage().load(pageData)
                    handler.onSuccess(page)
                }
            }

            // This path does not run the access check or the subscription redirect. If errors is
            // empty, the handler gets an empty array, the same as an access failure.
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>,
            ) {
                val errorsMessages = arrayListOf<String>()
                for (error in errors) {
                    errorsMessages.add(error.text)
                }
                handler.onFailure(errorsMessages.toTypedArray())
            }
        })
    }

    /**
     * Same response handling as get, posted to "/content/quickPage" with only the gid.
     */
    fun quick(pageGid: String, handler: QuickHandler) {
        val apiClient = ApiClient.getInstance() ?: return

        val parameters = mapOf("gid" to pageGid)

        apiClient.post("/content/quickPage", parameters, object :
            ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>,
            ) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf())

                    val text = LanguagePages.get("access_denied")
                    MessagesHelper.getInstance()?.addMessage(text)

                    // Without access the user is sent to the subscription screen
                    val activity = ApplicationHelper.instance?.activity as? BaseActivity
                    NavigationHelper.subscription(activity?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())

                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsArray = arrayListOf<String>()
                    for (error in errors) {
                        errorsArray.add(error.text)
                    }
                    handler.onFailure(errorsArray.toTypedArray())
                    errorsArray.clear()
                } else {
                    val data = Utils.getMapItem(response, "data") ?: return handler.onFailure(arrayOf("API error"))
                    val pageData = Utils.getMapItem(data, "page_data") ?: return handler.onFailure(arrayOf("API error"))
                    val page = InfoPage().load(pageData)
                    handler.onSuccess(page)
                }
            }

            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>,
            ) {
                val errorsMessages = arrayListOf<String>()
                for (error in errors) {
                    errorsMessages.add(error.text)
                }
                handler.onFailure(errorsMessages.toTypedArray())
            }
        })
    }

    /**
     * Filters are merged over the gid, so a filter keyed "gid" replaces it. For example, pageGid
     * "a" with filters {gid=b, sort=new} sends gid=b and sort=new.
     */
    fun tree(pageGid: String, filters: Map<String, String>, handler: TreeHandler) {
        val parameters = hashMapOf<String, String>()
        parameters["gid"] = pageGid
        for ((parameter, value) in filters) {
            parameters[parameter] = value
        }

        // The parameter map is built before this check, so with no ApiClient the work is dropped
        // and the handler is never called, as in get.
        val apiClient = ApiClient.getInstance() ?: return

        apiClient.post("/content/tree", parameters, object :
            ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>,
            ) {
                // The access-denied handling here is the same as in get and quick. A failed check
                // sends an empty failure, queues the message and opens the subscription screen.
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf())

                    val text = LanguagePages.get("access_denied")
                    MessagesHelper.getInstance()?.addMessage(text)

                    // Without access the user is sent to the subscription screen
                    val activity = ApplicationHelper.instance?.activity as? BaseActivity
                    NavigationHelper.subscription(activity?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())

                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsArray = arrayListOf<String>()
                    for (error in errors) {
                        errorsArray.add(error.text)
                    }
                    handler.onFailure(errorsArray.toTypedArray())
                    errorsArray.clear()
                } else {
                    val data = Utils.getMapItem(response, "data") ?: return handler.onFailure(arrayOf("API error"))
                    val pageData = Utils.getMapItem(data, "page_data") ?: return handler.onFailure(arrayOf("API error"))
                    val page = InfoPage().load(pageData)
                    handler.onSuccess(page)
                }
            }

            // Only the error texts reach the caller; the raw response and success messages are
            // dropped.
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>,
            ) {
                val errorsMessages = arrayListOf<String>()
                for (error in errors) {
                    errorsMessages.add(error.text)
                }
                handler.onFailure(errorsMessages.toTypedArray())
            }
        })
    }

}
