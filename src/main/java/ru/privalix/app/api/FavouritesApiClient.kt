/*
 * Wraps the server's favourites endpoints in five static calls. Each call posts a request through
 * the shared ApiClient and turns the response into a typed callback. Every call builds an
 * anonymous ApiResponseHandler with the same flow: a failed response check reports a failure
 * without server messages, the server's error texts go to onFailure, and a clean response is
 * parsed into the result. Except in status, a failed check also shows the access-denied message
 * and opens the subscription screen. The callback interfaces give every method an empty default
 * body, so callers override only the outcomes they need.
 */
package ru.privalix.app.api

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Report
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Favourite
import ru.privalix.app.helpers.utils.ResponseChecks

object FavouritesApiClient {

    /**
     * Callback for add; both methods default to empty bodies, so an implementer that skips
     * onFailure silently ignores every failure.
     */
    interface AddResponse {
        fun onSuccess() {}

        fun onFailure(errors: Array<String>) {}
    }

    interface DeleteResponse {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess() {}
    }

    /**
     * Callback for count; onSuccess receives whatever Utils.getIntItem reads from the response's
     * data entry.
     */
    interface GetCountResponse {
        fun onSuccess(count: Int) {}

        fun onFailure(errors: Array<String>) {}
    }

    /**
     * Callback for favourites; the array passed to onSuccess holds only the items that loaded
     * without an exception, and is empty when the response has no data list.
     */
    interface GetListResponse {
        fun onSuccess(favourites: Array<Favourite>) {}

        fun onFailure(errors: Array<String>) {}
    }

    interface GetStatusResponse {

        /**
         * Returns the status of the user in the favorites.
         *
         * @param status True if user already in favorites. Otherwise false.
         */
        fun onSuccess(status: Boolean) {}

        /**
         * Receives the localized access-denied text when the response check fails, or the server's
         * error texts otherwise.
         */
        fun onFailure(errors: Array<String>) {}

    }

    /**
     * Add to the favourites.
     *
     * @param userId    User identity.
     * @param handler Declared functionality for the server response wrapper.
     */
    @JvmStatic
    fun add(userId: Int, handler: AddResponse) {
        // If ApiClient.instance is null the safe call skips the request entirely, so neither
        // handler method is ever invoked.
        val apiClient = ApiClient.instance
        // The target user id is sent as the string form parameter id_dest_user, so 42 becomes
        // "42".
        apiClient?.post(
            "/favorites/add", hashMapOf(
                "id_dest_user" to userId.toString(),
            ), object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(
                    map: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // A response that fails ResponseChecks.isSuccess is treated as an access
                    // denial even though the request itself reached onSuccess.
                    if (!ResponseChecks.isSuccess(map)) {
                        // The handler is told first, with an empty message array, so its failure
                        // path runs before the message and navigation below.
                        handler.onFailure(arrayOf())
                        // Show the subscribe dialog.
                        val message = LanguagePages.get("access_denied")
                        MessagesHelper.instance?.let {
                            it.text(message)
                        }
                        // Opens the subscription flow; the launcher argument is null when there is
                        // no current activity or it is not a BaseActivity, and it is passed on as
                        // such.
                        NavigationHelper.subscription(
                            (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )
                        // Returning here skips both the error-message check and super.onSuccess
                        // for the denied case.
                        return
                    }
                    // Any server error message turns an otherwise successful response into a
                    // failure; each ApiMessage contributes only its text.
                    if (errors.isNotEmpty()) {
                        val errorMessages = arrayListOf<String>()
                        for (error in errors) {
                            errorMessages.add(error.text)
                        }
                        handler.onFailure(errorMessages.toTypedArray())
                        // Clearing does not affect the handler, because toTypedArray already
                        // copied the texts into a new array.
                        errorMessages.clear()
                    } else {
                        handler.onSuccess()
                    }
                    // The base handler runs last, after the caller's callback, in both the error
                    // and the success branch.
                    super.onSuccess(map, errors, success)
                }

                override fun onFailure(
                    map: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // Transport-level failure: the server's message texts are forwarded as they
                    // are, so an empty errors list yields an empty array.
                    val errorMessages = arrayListOf<String>()
                    for (error in errors) {
                        errorMessages.add(error.text)
                    }
                    handler.onFailure(errorMessages.toTypedArray())
                    super.onFailure(map, errors, success)
                }
            }
        )
    }

    /**
     * Counting user number in the favorites.
     *
     * @param handler Declared functionality for the server response wrapper.
     */
    @JvmStatic
    fun count(handler: GetCountResponse) {
        val apiClient = ApiClient.instance
        // Posts an empty parameter map; nothing identifies a user in this request.
        apiClient?.post(
            "/favorites/count", hashMapOf(), object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(
                    map: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // Same access-denied handling as add: empty failure, localized message,
                    // subscription screen, then return without calling super.onSuccess.
                    if (!ResponseChecks.isSuccess(map)) {
                        handler.onFailure(arrayOf())
                        // Show the subscribe dialog.
                        val message = LanguagePages.get("access_denied")
                        MessagesHelper.instance?.let {
                            it.text(message)
                        }
                        NavigationHelper.subscription(
                            (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )
                        return
                    }
                    if (errors.isNotEmpty()) {
                        val errorMessages = arrayListOf<String>()
                        for (error in errors) {
                            errorMessages.add(error.text)
                        }
                        handler.onFailure(errorMessages.toTypedArray())
                        errorMessages.clear()
                    } else {
                        // The count is read from the data entry of the response map.
                        handler.onSuccess(Utils.getIntItem(map, "data"))
                    }
                    super.onSuccess(map, errors, success)
                }

                override fun onFailure(
                    map: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorMessages = arrayListOf<String>()
                    for (error in errors) {
                        errorMessages.add(error.text)
                    }
                    handler.onFailure(errorMessages.toTypedArray())
                    super.onFailure(map, errors, success)
                }
            }
        )
    }

    /**
     * Deleting user from the favorites.
     *
     * @param userId   User identity.
     * @param handler Declared functionality for the server response wrapper.
     */
    @JvmStatic
    fun delete(userId: Int, handler: DeleteResponse) {
        val apiClient = ApiClient.instance
        // Unlike add, the user id goes into the path, for example /favorites/remove/42, and the
        // parameter map is empty.
        apiClient?.post(
            "/favorites/remove/${userId}", hashMapOf(), object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(
                    map: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // Denial and error handling match add; onSuccess carries no payload.
                    if (!ResponseChecks.isSuccess(map)) {
                        handler.onFailure(arrayOf())
                        // Show the subscribe dialog.
                        val message = LanguagePages.get("access_denied")
                        MessagesHelper.instance?.let {
                            it.text(message)
                        }
                        NavigationHelper.subscription(
                            (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )
                        return
                    }
                    if (errors.isNotEmpty()) {
                        val errorMessages = arrayListOf<String>()
                        for (error in errors) {
                            errorMessages.add(error.text)
                        }
                        handler.onFailure(errorMessages.toTypedArray())
                        errorMessages.clear()
                    } else {
                        handler.onSuccess()
                    }
                    super.onSuccess(map, errors, success)
                }

                override fun onFailure(
                    map: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorMessages = arrayListOf<String>()
                    for (error in errors) {
                        errorMessages.add(error.text)
                    }
                    handler.onFailure(errorMessages.toTypedArray())
                    super.onFailure(map, errors, success)
                }
            }
        )
    }

    /**
     * Getting the list of the favorites.
     *
     * @param page     A number of the page to observe.
     * @param handler Declared functionality for the server response wrapper.
     */
    @JvmStatic
    fun favourites(page: Int, handler: GetListResponse) {
        val apiClient = ApiClient.instance
        // Requests one page, sending page as text and formatted set to "1".
        apiClient?.post(
            "/favorites/index", hashMapOf(
                "page" to page.toString(),
                "formatted" to "1",
            ), object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(
                    map: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // Same access-denied handling as add and count.
                    if (!ResponseChecks.isSuccess(map)) {
                        handler.onFailure(arrayOf())
                        // Show the subscribe dialog.
                        val message = LanguagePages.get("access_denied")
                        MessagesHelper.instance?.let {
                            it.text(message)
                        }
                        NavigationHelper.subscription(
                            (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )
                        return
                    }
                    if (errors.isNotEmpty()) {
                        val errorMessages = arrayListOf<String>()
                        for (error in errors) {
                            errorMessages.add(error.text)
                        }
                        handler.onFailure(errorMessages.toTypedArray())
                        errorMessages.clear()
                    } else {
                        // The favourites come from the data entry; a missing list is reported as
                        // an empty success, not as a failure.
                        val list = Utils.getListItem(map, "data")
                        if (list == null) {
                            handler.onSuccess(arrayOf())
                        } else {
                            val favourites = arrayListOf<Favourite>()
                            // Each item is cast and loaded on its own, so a malformed entry is
                            // reported through Report.crash and skipped while the rest still load;
                            // three items with one bad entry yield an array of two.
                            for (item in list) {
                                try {
                                    // This map shadows the response map only inside the try block;
                                    // super.onSuccess below still receives the outer one.
                                    @Suppress("UNCHECKED_CAST")
                                    val map = item as Map<String, Any>
                                    favourites.add(Favourite().load(map))
                                } catch (e: Exception) {
                                    Report.crash(e)
                                }
                            }
                            handler.onSuccess(favourites.toTypedArray())
                            // Both the local list and the list returned by Utils.getListItem are
                            // emptied after the handler has received its copied array.
                            favourites.clear()
                            list.clear()
                        }
                    }
                    super.onSuccess(map, errors, success)
                }

                override fun onFailure(
                    map: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorMessages = arrayListOf<String>()
                    for (error in errors) {
                        errorMessages.add(error.text)
                    }
                    handler.onFailure(errorMessages.toTypedArray())
                    super.onFailure(map, errors, success)
                }
            }
        )
    }

    /**
     * Getting the status of the user, if he or she already in your favorites.
     *
     * @param userId   A user identity to check the status.
     * @param handler Declared functionality for the server response wrapper.
     */
    @JvmStatic
    fun status(userId: Int, handler: GetStatusResponse) {
        val apiClient = ApiClient.instance
        // The user id goes into the path, for example /favorites/get_status/42, with an empty
        // parameter map.
        apiClient?.post(
            "/favorites/get_status/${userId}", hashMapOf(), object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(
                    map: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // On a failed check this call only passes the localized access-denied text to
                    // the handler. It shows no message, opens no subscription screen and returns
                    // without calling super.onSuccess.
                    if (!ResponseChecks.isSuccess(map)) {
                        handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                        return
                    }
                    if (errors.isNotEmpty()) {
                        val errorMessages = arrayListOf<String>()
                        for (error in errors) {
                            errorMessages.add(error.text)
                        }
                        handler.onFailure(errorMessages.toTypedArray())
                        errorMessages.clear()
                    } else {
                        // The flag is read from the status entry of the response map, not from
                        // data as count and favourites do.
                        handler.onSuccess(Utils.getBooleanItem(map, "status"))
                    }
                    super.onSuccess(map, errors, success)
                }

                override fun onFailure(
                    map: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorMessages = arrayListOf<String>()
                    for (error in errors) {
                        errorMessages.add(error.text)
                    }
                    handler.onFailure(errorMessages.toTypedArray())
                    super.onFailure(map, errors, success)
                }
            }
        )
    }
}
