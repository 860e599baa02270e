/*
 * Wraps three comment endpoints of the shared ApiClient: fetching the comments attached to an
 * object, adding one and deleting one by id. Each call posts a form of string values and hands the
 * reply to an anonymous ApiResponseHandler, which turns it into a call on the caller's small
 * callback interface. A reply is checked in a fixed order: a false success flag sends the user to
 * the subscription screen, then any server errors are passed on as their texts, and only then is
 * the payload used. When no ApiClient instance exists, no request is sent and no callback is
 * invoked.
 */
package ru.privalix.app.api

import java.util.ArrayList

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Comment

object CommentsApiClient {
    /**
     * Loads the comments of one object, identified by typeGid and objectId, with the id sent as a
     * decimal string under id_obj, so 42 goes out as "42".
     */
    @JvmStatic
    fun get(typeGid: String, objectId: Int, handler: GetResponse) {
        // When ApiClient.getInstance() returns null, nothing is posted and neither handler method
        // runs, so a caller waiting on the handler never gets an answer.
        val client = ApiClient.getInstance()
        if (client != null) {
            client.post(
                "/comments/get",
                mapOf(
                    "gid" to typeGid,
                    "id_obj" to objectId.toString()
                ),
                object : ApiClient.ApiResponseHandler() {
                    // Only the message texts reach the caller, in the order the server listed
                    // them, and the base handler still runs afterwards with the full reply.
                    override fun onFailure(
                        response: MutableMap<String, Any?>,
                        errors: ArrayList<ApiClient.ApiMessage>,
                        success: ArrayList<ApiClient.ApiMessage>
                    ) {
                        val list = arrayListOf<String>()
                        errors.forEach { list.add(it.text) }
                        handler.onFailure(list)
                        super.onFailure(response, errors, success)
                    }

                    // Even on this path the reply body decides the outcome, so the caller may
                    // still receive onFailure.
                    override fun onSuccess(
                        response: MutableMap<String, Any?>,
                        errors: ArrayList<ApiClient.ApiMessage>,
                        success: ArrayList<ApiClient.ApiMessage>
                    ) {
                        // The success flag is read before the error list, so a reply with success
                        // false and error messages gives the caller an empty list rather than
                        // those messages.
                        if (!(response["success"] as Boolean)) {
                            // Access denied: report it and open the subscription screen
                            handler.onFailure(arrayListOf())
                            // The message is queued and shown at once, so it does not linger in the
                            // queue.
                            val messages = MessagesHelper.getInstance()
                            if (messages != null) {
                                messages.showMessage(LanguagePages.get("access_denied"))
                            }
                            // The launcher is null when there is no current activity or it is not
                            // a BaseActivity, and it is passed to NavigationHelper.subscription as
                            // it is.
                            NavigationHelper.subscription(
                                (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                                SettingsHelper.getSubscription()
                            )
                            return
                        }
                        // Error messages can also arrive on the success path, and any one of them
                        // fails the whole request before comments are parsed.
                        if (errors.isNotEmpty()) {
                            val list = arrayListOf<String>()
                            errors.forEach { list.add(it.text) }
                            handler.onFailure(list)
                            list.clear()
                            return
                        }

                        // The payload must be a map under data; without it the caller gets
                        // onFailure with an empty list, the same signal as access denied.
                        val data = Utils.getMapItem(response, "data")
                        if (data == null) {
                            handler.onFailure(arrayListOf())
                            return
                        }

                        val comments = arrayListOf<Comment>()
                        // A missing comments list yields onSuccess with an empty list. An entry
                        // that is not a map, or that makes Comment.load throw, is dropped, so
                        // three entries with one bad one give two comments.
                        Utils.getListItem(data, "comments")?.forEach {
                            try {
                                comments.add(Comment().load(it as Map<String, Any>))
                            } catch (e: Exception) {
                            }
                        }
                        handler.onSuccess(comments)
                    }
                }
            )
        }
    }

    /**
     * Posts whatever map comment.data() builds as the form body, so the fields sent are set by the
     * Comment model. Success carries no payload.
     */
    @JvmStatic
    fun add(
        comment: Comment,
        handler: AddResponse
    ) {
        val client = ApiClient.getInstance()
        if (client != null) {
            client.post(
                "/comments/add",
                comment.data(),
                object : ApiClient.ApiResponseHandler() {
                    override fun onFailure(
                        response: MutableMap<String, Any?>,
                        errors: ArrayList<ApiClient.ApiMessage>,
                        success: ArrayList<ApiClient.ApiMessage>
                    ) {
                        val list = arrayListOf<String>()
                        errors.forEach { list.add(it.text) }
                        handler.onFailure(list)
                        super.onFailure(response, errors, success)
                    }

                    override fun onSuccess(
                        response: MutableMap<String, Any?>,
                        errors: ArrayList<ApiClient.ApiMessage>,
                        success: ArrayList<ApiClient.ApiMessage>
                    ) {
                        // Same order of checks as in get: the success flag first, then the error
                        // list.
                        if (!(response["success"] as Boolean)) {
                            // Access denied: report it and open the subscription screen
                            handler.onFailure(arrayListOf())
                            val messages = MessagesHelper.getInstance()
                            if (messages != null) {
                                messages.showMessage(LanguagePages.get("access_denied"))
                            }
                            NavigationHelper.subscription(
                                (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                                SettingsHelper.getSubscription()
                            )
                            return
                        }
                        if (errors.isNotEmpty()) {
                            val list = arrayListOf<String>()
                            errors.forEach { list.add(it.text) }
                            handler.onFailure(list)
                            list.clear()
                            return
                        }

                        // Reaching here means the flag was true and no error came back; the
                        // reply's data is not read.
                        handler.onSuccess()
                    }
                }
            )
        }
    }

    /**
     * Removes the comment with the given id, which is sent as a decimal string under id. The
     * outcome depends only on the success flag and the error list.
     */
    @JvmStatic
    fun delete(
        id: Int,
        handler: DeleteResponse
    ) {
        val client = ApiClient.getInstance()
        if (client != null) {
            client.post(
                "/comments/delete",
                mapOf(
                    "id" to id.toString()
                ),
                object : ApiClient.ApiResponseHandler() {
                    override fun onFailure(
                        response: MutableMap<String, Any?>,
                        errors: ArrayList<ApiClient.ApiMessage>,
                        success: ArrayList<ApiClient.ApiMessage>
                    ) {
                        val list = arrayListOf<String>()
                        errors.forEach { list.add(it.text) }
                        handler.onFailure(list)
                        super.onFailure(response, errors, success)
                    }

                    override fun onSuccess(
                        response: MutableMap<String, Any?>,
                        errors: ArrayList<ApiClient.ApiMessage>,
                        success: ArrayList<ApiClient.ApiMessage>
                    ) {
                        if (!(response["success"] as Boolean)) {
                            // Access denied: report it and open the subscription screen
                            handler.onFailure(arrayListOf())
                            val messages = MessagesHelper.getInstance()
                            if (messages != null) {
                                messages.showMessage(LanguagePages.get("access_denied"))
                            }
                            NavigationHelper.subscription(
                                (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                                SettingsHelper.getSubscription()
                            )
                            return
                        }
                        if (errors.isNotEmpty()) {
                            val list = arrayListOf<String>()
                            errors.forEach { list.add(it.text) }
                            handler.onFailure(list)
                            list.clear()
                            return
                        }

                        handler.onSuccess()
                    }
                }
            )
        }
    }

    /**
     * Every method has an empty default body, so a caller may override only the outcome it cares
     * about. onFailure can receive an empty list when access was denied or the data map was
     * missing.
     */
    interface GetResponse {
        fun onSuccess(comments: ArrayList<Comment>) {}

        fun onFailure(errors: ArrayList<String>) {}
    }

    /**
     * Defaults are empty, so an outcome the caller does not override is silently dropped.
     */
    interface AddResponse {
        fun onSuccess() {}

        fun onFailure(errors: ArrayList<String>) {}
    }

    interface DeleteResponse {
        fun onSuccess() {}

        fun onFailure(errors: ArrayList<String>) {}
    }
}
