/*
 * Wraps the app's blacklist endpoints. Each public method posts a request to a /blacklist path
 * through ApiClient.instance, and its anonymous ApiResponseHandler turns the reply into a call on
 * one of the nested callback interfaces. A failed request only forwards the server's message
 * texts. A received reply is checked in a set order: permissions first (all methods but action),
 * then server error messages, then the payload. When access is denied, most methods report an
 * empty failure, queue the localized access_denied notice and open the subscription screen. If
 * ApiClient.instance is null, no request is sent and no callback ever fires.
 */
package ru.privalix.app.api

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.User

object BlacklistApiClient {

    /**
     * Every callback has an empty default body, so callers override only the branches they care
     * about. Add and Delete report failures as Array<String>; the other interfaces use
     * ArrayList<String>.
     */
    interface GetResponse {
        fun onSuccess(users: ArrayList<User>, count: Int) {}
        fun onFailure(errors: ArrayList<String>) {}
    }

    interface CountResponse {
        fun onSuccess(count: Int) {}
        fun onFailure(errors: ArrayList<String>) {}
    }

    interface AddResponse {
        fun onSuccess(message: String) {}
        fun onFailure(errors: Array<String>) {}
    }

    interface DeleteResponse {
        fun onSuccess(message: String) {}
        fun onFailure(errors: Array<String>) {}
    }

    interface ActionResponse {
        fun onSuccess(action: String) {}
        fun onFailure(errors: ArrayList<String>) {}
    }

    @JvmStatic
    fun blacklist(page: Int, handler: GetResponse) {
        blacklist(page, "view", true, handler)
    }

    @JvmStatic
    fun blacklist(page: Int, action: String = "view", formatted: Boolean = true, handler: GetResponse) {
        // When no ApiClient instance exists, the whole call is a no-op and the handler is never
        // told.
        ApiClient.instance?.also { api ->
            val args = mapOf(
                "page" to page.toString(),
                "action" to action,
                "formatted" to (if (formatted) "1" else "0")
            )
            api.post("/blacklist/index", args, object : ApiClient.ApiResponseHandler() {
                // Failure at the request level: only the texts of the error messages reach the
                // caller, and the response map is ignored.
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errors = arrayListOf<String>()
                    for (row in error) errors.add(row.text)
                    handler.onFailure(errors)
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // Permissions are checked before the error list. A denied reply therefore
                    // never reaches the error branch, even if it also carries error messages.
                    if (!Utils.checkPermissions(response)) {
                        // The handler gets no texts here; the user-facing notice is raised by the
                        // next lines instead.
                        handler.onFailure(arrayListOf())
                        // No access: show the message and open the subscription screen
                        val text = LanguagePages.get("access_denied")
                        MessagesHelper.instance?.addMessage(text)
                        // The launcher is null when the current activity is missing or is not a
                        // BaseActivity, and it is passed on as it is.
                        NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    } else if (error.isNotEmpty()) {
                        val errors = arrayListOf<String>()
                        for (row in error) errors.add(row.text)
                        handler.onFailure(errors)
                        // This clears the same list instance the handler just received. A handler
                        // that keeps the list past the callback must copy it first.
                        errors.clear()
                    } else {
                        val data = Utils.getMapItem(response, "data")
                        // A reply without a data map still counts as success, with an empty list
                        // and a count of 0.
                        if (data == null) {
                            handler.onSuccess(arrayListOf(), 0)
                        } else {
                            val users = arrayListOf<User>()
                            // The list is read only when count is positive, so a list sent with a
                            // count of 0 or missing is ignored.
                            val count = Utils.getIntItem(data, "count")
                            if (count > 0) {
                                Utils.getListItem(data, "list")?.also { list ->
                                    for (row in list) {
                                        // A row that is not a map, or whose loading throws, is
                                        // skipped silently. The returned list can therefore be
                                        // shorter than count.
                                        try {
                                            Utils.getMapItem(row as Map<String, Any>, "user")?.also { map ->
                                                val model = User()
                                                users.add(model.load(map))
                                            }
                                        } catch (_: Exception) {}
                                    }
                                }
                            }
                            // Count is the server's value, not users.size. For example, count 25
                            // with ten rows, one of them lacking "user", yields nine users and
                            // count 25.
                            handler.onSuccess(users, count)
                        }
                    }
                }
            })
        }
    }

    /**
     * Posts an empty form. The number is taken from the top-level data field rather than from a
     * nested map.
     */
    @JvmStatic
    fun count(handler: CountResponse) {
        ApiClient.instance?.also { api ->
            api.post("/blacklist/count", hashMapOf(), object : ApiClient.ApiResponseHandler() {
                // Same forwarding of failure texts as in blacklist.
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errors = arrayListOf<String>()
                    for (row in error) errors.add(row.text)
                    handler.onFailure(errors)
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // Same order as blacklist: denial first, then server errors, then the value.
                    if (!Utils.checkPermissions(response)) {
                        handler.onFailure(arrayListOf())
                        val text = LanguagePages.get("access_denied")
                        MessagesHelper.instance?.addMessage(text)
                        NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    } else if (error.isNotEmpty()) {
                        val errors = arrayListOf<String>()
                        for (row in error) errors.add(row.text)
                        handler.onFailure(errors)
                        errors.clear()
                    } else {
                        handler.onSuccess(Utils.getIntItem(response, "data"))
                    }
                }
            })
        }
    }

    /**
     * Removes one user. The id is part of the URL path, and no form fields are sent.
     */
    @JvmStatic
    fun delete(user: Int, handler: DeleteResponse) {
        ApiClient.instance?.also { api ->
            api.post("/blacklist/remove/$user", hashMapOf(), object : ApiClient.ApiResponseHandler() {
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errors = arrayListOf<String>()
                    for (row in error) errors.add(row.text)
                    // The message texts are converted to an array to match DeleteResponse.
                    handler.onFailure(errors.toTypedArray())
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (!Utils.checkPermissions(response)) {
                        handler.onFailure(arrayOf())
                        val text = LanguagePages.get("access_denied")
                        MessagesHelper.instance?.addMessage(text)
                        NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    } else if (error.isNotEmpty()) {
                        val errors = arrayListOf<String>()
                        for (row in error) errors.add(row.text)
                        handler.onFailure(errors.toTypedArray())
                        errors.clear()
                    } else {
                        // On success, the handler gets the reply's messages field read as a
                        // string, not the success message list.
                        handler.onSuccess(Utils.getStringItem(response, "messages"))
                    }
                }
            })
        }
    }

    /**
     * Bulk removal. Ids go into indexed form keys, so [5, 9] becomes id_dest_user[0]="5" and
     * id_dest_user[1]="9". An empty array still posts, with no fields.
     */
    @JvmStatic
    fun delete(selected: Array<Int>, handler: DeleteResponse) {
        val args = hashMapOf<String, String>()
        for (x in selected.indices) args["id_dest_user[$x]"] = Convert.stringValue(selected[x])
        ApiClient.instance?.also { api ->
            api.post("/blacklist/remove", args, object : ApiClient.ApiResponseHandler() {
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errors = arrayListOf<String>()
                    for (row in error) errors.add(row.text)
                    handler.onFailure(errors.toTypedArray())
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // On denial, this variant reports the localized access_denied text as its
                    // single error and returns at once. It queues no message and does not
                    // navigate.
                    if (!Utils.checkPermissions(response)) {
                        handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                        return
                    }
                    if (!Utils.checkPermissions(response)) {
                        handler.onFailure(arrayOf())
                        val text = LanguagePages.get("access_denied")
                        MessagesHelper.instance?.addMessage(text)
                        NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    } else if (error.isNotEmpty()) {
                        val errors = arrayListOf<String>()
                        for (row in error) errors.add(row.text)
                        handler.onFailure(errors.toTypedArray())
                        errors.clear()
                    } else {
                        handler.onSuccess(Utils.getStringItem(response, "messages"))
                    }
                }
            })
        }
    }

    /**
     * Adds one user. The id goes in the path, as in the single delete.
     */
    @JvmStatic
    fun add(user: Int, handler: AddResponse) {
        ApiClient.instance?.also { api ->
            api.post("/blacklist/add/$user", hashMapOf(), object : ApiClient.ApiResponseHandler() {
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errors = arrayListOf<String>()
                    for (row in error) errors.add(row.text)
                    handler.onFailure(errors.toTypedArray())
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // Denial handling matches the single delete: empty array, queued notice,
                    // subscription screen.
                    if (!Utils.checkPermissions(response)) {
                        handler.onFailure(arrayOf())
                        val text = LanguagePages.get("access_denied")
                        MessagesHelper.instance?.addMessage(text)
                        NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    } else if (error.isNotEmpty()) {
                        val errors = arrayListOf<String>()
                        for (row in error) errors.add(row.text)
                        handler.onFailure(errors.toTypedArray())
                        errors.clear()
                    } else {
                        // Success again passes the messages field as a string.
                        handler.onSuccess(Utils.getStringItem(response, "messages"))
                    }
                }
            })
        }
    }

    /**
     * Asks the server for the blacklist action for one user, with the id in the path and an empty
     * form.
     */
    @JvmStatic
    fun action(user: Int, handler: ActionResponse) {
        ApiClient.instance?.also { api ->
            api.post("/blacklist/getBlacklistAction/$user", hashMapOf(), object : ApiClient.ApiResponseHandler() {
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errors = arrayListOf<String>()
                    for (row in error) errors.add(row.text)
                    handler.onFailure(errors)
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // This handler does no permission check, so a denied reply goes straight to
                    // the error or success branch.
                    if (error.isNotEmpty()) {
                        val errors = arrayListOf<String>()
                        for (row in error) errors.add(row.text)
                        handler.onFailure(errors)
                        errors.clear()
                    } else {
                        // The action string comes from the reply's top-level action field.
                        handler.onSuccess(Utils.getStringItem(response, "action"))
                    }
                }
            })
        }
    }
}
