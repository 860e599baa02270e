/*
 * Wraps three kisses endpoints of the shared ApiClient: one lists user kisses by type and id, one
 * fetches the kiss entries for an id, and one sends a kiss with a message. Each method posts to
 * its path and turns the ApiClient callback into a call on a small handler interface. Every
 * success callback first checks the boolean "response" field. When that field is missing or false,
 * the caller gets onFailure with an empty array, an access_denied text is shown and subscription
 * navigation starts. Otherwise server messages become the error array, and only without them is
 * the "data" or "message" part parsed.
 */
package ru.privalix.app.api

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Kiss
import ru.privalix.app.models.UserKiss

object KissesApiClient {
    /**
     * Callback for my(). Both methods have empty default bodies, so callers override only the
     * outcomes they care about.
     */
    interface GetKissesListResponse {
        fun onSuccess(kisses: ArrayList<UserKiss>, count: Int) {}
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * Callback for kisses(); onSuccess receives the parsed Kiss entries.
     */
    interface GetKissesResponse {
        fun onSuccess(kisses: ArrayList<Kiss>) {}
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * Callback for send(); onSuccess receives the server's message text.
     */
    interface SetKissesResponse {
        fun onSuccess(message: String) {}
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * Loads kisses of type mType for id, and mType goes into both the path and each UserKiss.load
     * call. If ApiClient.instance is null the safe call skips the request, and the handler is
     * never called.
     */
    @JvmStatic
    fun my(mType: String, id: Int, handler: GetKissesListResponse) {
        ApiClient.instance?.post("/kisses/index/${mType}/${id}", HashMap(), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                // A missing or false "response" flag is treated as denied access. The handler gets
                // an empty error array, then the user is told and sent to the subscription flow.
                // The return keeps the error and data checks from running.
                if (!response.containsKey("response") || !Utils.getBooleanItem(response, "response")) {
                    handler.onFailure(arrayOf())

                    MessagesHelper.instance?.text(LanguagePages.get("access_denied"))
                    // The launcher is passed only when the current activity is a BaseActivity;
                    // otherwise null is passed.
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())

                    return
                }
                // Server messages take priority over data even when the response flag is true, and
                // each message's text becomes one array entry.
                if (error.isNotEmpty()) {
                    val errors: ArrayList<String> = arrayListOf()
                    for (apiMessage in error) {
                        errors.add(apiMessage.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    // toTypedArray copied the texts into a new array, so clearing the list does
                    // not empty what the handler received.
                    errors.clear()
                } else {
                    val data = Utils.getMapItem(response, "data")
                    if (data != null) {
                        var kisses = arrayListOf<UserKiss>()
                        // count is passed back unchanged, and the list is read only when count is
                        // above zero. For example, count 5 with 3 readable entries yields 3 kisses
                        // and 5. Count 0 yields an empty list and 0 even if a list is present.
                        var count = Utils.getIntItem(data, "count")
                        if (count > 0) {
                            val items = Utils.getListItem(data, "list")
                            if (items != null) {
                                for (item in items) {
                                    try {
                                        kisses.add(UserKiss().load(item as Map<String, Any?>, mType))
                                    }
                                    catch (e: Exception) {
                                        // malformed entries are skipped
                                    }
                                }
                            }
                        }
                        handler.onSuccess(kisses, count)
                    }
                    else {
                        // A response with no data map is reported as a success with no kisses and
                        // a count of 0.
                        handler.onSuccess(arrayListOf(), 0)
                    }
                }
            }

            // On failure only the ApiMessage texts are forwarded and the response body is not
            // read, so an empty message list yields an empty array.
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                var errors: ArrayList<String> = arrayListOf()
                for (apiMessage in error) {
                    errors.add(apiMessage.text)
                }
                handler.onFailure(errors.toTypedArray())
            }
        })
    }

    /**
     * Fetches the kiss entries for id. Unlike my(), it returns no count and reads the entries from
     * the "kisses" list inside data.
     */
    @JvmStatic
    fun kisses(id: Int, handler: GetKissesResponse) {
        ApiClient.instance?.post("/kisses/getKisses/${id}", HashMap(), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!response.containsKey("response") || !Utils.getBooleanItem(response, "response")) {
                    handler.onFailure(arrayOf())

                    MessagesHelper.instance?.text(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())

                    return
                }
                if (error.isNotEmpty()) {
                    val errors: ArrayList<String> = arrayListOf()
                    for (apiMessage in error) {
                        errors.add(apiMessage.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    errors.clear()
                } else {
                    // The list starts empty, so a missing data map or kisses list still ends in
                    // onSuccess with zero entries.
                    val kisses = arrayListOf<Kiss>()
                    val data = Utils.getMapItem(response, "data")
                    if (data != null) {
                        val items = Utils.getListItem(data, "kisses")
                        if (items != null) {
                            for (item in items) {
                                // Each entry is cast to a map and loaded with no try block, unlike
                                // the loop in my().
                                kisses.add(Kiss().load(item as Map<String, Any?>))
                            }
                        }
                    }
                    handler.onSuccess(kisses)
                }
            }

            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                var errors: ArrayList<String> = arrayListOf()
                for (apiMessage in error) {
                    errors.add(apiMessage.text)
                }
                handler.onFailure(errors.toTypedArray())
            }
        })
    }

    /**
     * Sends kiss to objectId with message, and all three values go as string form fields.
     */
    @JvmStatic
    fun send(objectId: Int, kiss: Int, message: String, handler: SetKissesResponse) {
        ApiClient.instance?.post("/kisses/setKisses", mapOf("kiss" to kiss.toString(), "object_id" to objectId.toString(), "message" to message), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!response.containsKey("response") || !Utils.getBooleanItem(response, "response")) {
                    handler.onFailure(arrayOf())

                    MessagesHelper.instance?.text(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())

                    return
                }
                if (error.isNotEmpty()) {
                    val errors: ArrayList<String> = arrayListOf()
                    for (apiMessage in error) {
                        errors.add(apiMessage.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    errors.clear()
                } else {
                    // With the flag true and no errors, success still needs a "message" key.
                    // Without it, the caller gets the single fixed error "API error".
                    if (response.containsKey("message")) {
                        handler.onSuccess(Utils.getStringItem(response, "message"))
                    }
                    else {
                        handler.onFailure(arrayOf("API error"))
                    }
                }
            }

            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                // A top-level "message" in the body is preferred and becomes the only error. The
                // ApiMessage list is used only when that key is absent.
                if (response.containsKey("message")) {
                    handler.onFailure(arrayOf(Utils.getStringItem(response, "message")))
                }
                else {
                    val errors: ArrayList<String> = arrayListOf()
                    for (apiMessage in error) {
                        errors.add(apiMessage.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                }
            }
        })
    }
}
