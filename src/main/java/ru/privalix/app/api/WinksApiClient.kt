/*
 * Wraps three POST endpoints for winks: fetching a page of winks, sending a wink to a user and
 * posting an ignored reply for a user. Each public function gets the shared ApiClient and returns
 * without calling the handler when there is none. It then posts with an anonymous
 * ApiResponseHandler whose onSuccess first runs ResponseChecks.isSuccess on the response values.
 * When that check fails, the caller gets an empty failure, an access-denied alert is shown and
 * subscription navigation starts. Otherwise server errors go to onFailure, and the parsed result
 * or the success texts go to onSuccess.
 */
package ru.privalix.app.api

import java.util.ArrayList
import java.util.HashMap

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.api.ApiClient.ApiMessage
import ru.privalix.app.api.ApiClient.ApiResponseHandler
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Report
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.User
import ru.privalix.app.models.Wink
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.utils.ResponseChecks

object WinksApiClient {
    /**
     * Callback for get; both methods have empty default bodies, so an implementer overrides only
     * the ones it needs.
     */
    interface GetResponse {
        fun onSuccess(winks: ArrayList<Wink>, count: Int, users: Map<Int, User>) {
        }

        fun onFailure(errors: ArrayList<String>) {
        }
    }

    @JvmStatic
    fun get(page: Int, handler: GetResponse) {
        // With no client instance no request is made and the handler is never called.
        val apiClient = ApiClient.getInstance() ?: return

        // The page number goes into the path and the body is empty, e.g. page 2 posts to
        // /winks/index/2.
        apiClient.post(
            "/winks/index/$page",
            HashMap(),
            object : ApiResponseHandler() {
                // Each ApiMessage is reduced to its text before it reaches the caller.
                override fun onFailure(
                    values: MutableMap<String, Any?>,
                    errors: ArrayList<ApiMessage>,
                    success: ArrayList<ApiMessage>
                ) {
                    handler.onFailure(
                        errors.map {
                            it.text
                        } as ArrayList<String>
                    )
                }

                override fun onSuccess(
                    values: MutableMap<String, Any?>,
                    errors: ArrayList<ApiMessage>,
                    success: ArrayList<ApiMessage>
                ) {
                    // A failed check ends handling here, and the caller gets an empty error list.
                    // The alert uses the access_denied language key and is shown only when
                    // MessagesHelper has an instance. The subscription screen is opened with the
                    // current activity's launcher, which is null when that activity is not a
                    // BaseActivity.
                    if (!ResponseChecks.isSuccess(values)) {
                        handler.onFailure(ArrayList())
                        MessagesHelper.getInstance()?.let {
                            MessagesHelper.alert(
                                LanguagePages.get("access_denied"),
                                it
                            )
                        }
                        NavigationHelper.subscription(
                            (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )
                        return
                    }

                    // Any error message takes precedence over the payload, even if the values also
                    // carry winks.
                    if (errors.isNotEmpty()) {
                        handler.onFailure(
                            errors.map {
                                it.text
                            } as ArrayList<String>
                        )
                    } else {
                        // count is read apart from the list and passed through as is, so it can
                        // differ from winks.size when items fail to parse.
                        val count = Utils.getIntItem(values, "count")
                        val winks = arrayListOf<Wink>()
                        val users = hashMapOf<Int, User>()
                        val itemsMap = Utils.getListItem(values, "winks")
                        // A missing list yields empty winks and users, still with the server
                        // count.
                        itemsMap?.forEach { map ->
                            try {
                                // A wink that fails to load is reported and skipped, but the
                                // sender is still read from the same map.
                                winks.add(Wink().load(map as Map<String, Any>))
                            } catch (ex: Exception) {
                                Report.crash(ex)
                            }
                            try {
                                // The nested from map becomes a User keyed by its id, and ids that
                                // are null or not above zero are dropped. A repeated sender
                                // overwrites the earlier entry, so users holds one entry per
                                // distinct sender id.
                                Utils.getMapItem(map as Map<String, Any>, "from")?.let {
                                    val user = User().load(it)
                                    if ((user.id ?: 0) > 0) {
                                        users[user.id!!] = user
                                    }
                                }
                            } catch (ex: Exception) {
                            }
                        }

                        handler.onSuccess(winks, count, users)
                    }
                }
            }
        )
    }

    /**
     * Callback for send; both methods have empty default bodies.
     */
    interface SendResponse {
        fun onSuccess(messages: Array<String>) {
        }

        fun onFailure(errors: Array<String>) {
        }
    }

    @JvmStatic
    fun send(userId: Int, handler: SendResponse) {
        val apiClient = ApiClient.getInstance() ?: return

        // The target id is sent as a string form field, e.g. 42 becomes user_id=42.
        apiClient.post(
            "/winks/send",
            mapOf("user_id" to userId.toString()),
            object : ApiResponseHandler() {
                override fun onFailure(
                    values: MutableMap<String, Any?>,
                    errors: ArrayList<ApiMessage>,
                    success: ArrayList<ApiMessage>
                ) {
                    handler.onFailure(
                        errors.map {
                            it.text
                        }.toTypedArray()
                    )
                }

                override fun onSuccess(
                    values: MutableMap<String, Any?>,
                    errors: ArrayList<ApiMessage>,
                    success: ArrayList<ApiMessage>
                ) {
                    // Same access check as in get, with an empty array passed in place of the
                    // empty list.
                    if (!ResponseChecks.isSuccess(values)) {
                        handler.onFailure(emptyArray())
                        MessagesHelper.getInstance()?.let {
                            MessagesHelper.alert(
                                LanguagePages.get("access_denied"),
                                it
                            )
                        }
                        NavigationHelper.subscription(
                            (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )
                        return
                    }

                    if (errors.isNotEmpty()) {
                        handler.onFailure(
                            errors.map {
                                it.text
                            }.toTypedArray()
                        )
                    } else {
                        // On success the caller receives the texts of the server's success
                        // messages, which may be an empty array.
                        handler.onSuccess(
                            success.map {
                                it.text
                            }.toTypedArray()
                        )
                    }
                }
            }
        )
    }

    /**
     * Callback for ignore; both methods have empty default bodies.
     */
    interface IgnoreResponse {
        fun onSuccess(messages: Array<String>) {
        }

        fun onFailure(errors: Array<String>) {
        }
    }

    @JvmStatic
    fun ignore(userId: Int, handler: IgnoreResponse) {
        val apiClient = ApiClient.getInstance() ?: return

        // Same form field as send, posted to the ignored-reply path.
        apiClient.post(
            "/winks/reply/ignored",
            mapOf("user_id" to userId.toString()),
            object : ApiResponseHandler() {
                override fun onFailure(
                    values: MutableMap<String, Any?>,
                    errors: ArrayList<ApiMessage>,
                    success: ArrayList<ApiMessage>
                ) {
                    handler.onFailure(
                        errors.map {
                            it.text
                        }.toTypedArray()
                    )
                }

                override fun onSuccess(
                    values: MutableMap<String, Any?>,
                    errors: ArrayList<ApiMessage>,
                    success: ArrayList<ApiMessage>
                ) {
                    // Same access check and subscription redirect as in get and send.
                    if (!ResponseChecks.isSuccess(values)) {
                        handler.onFailure(emptyArray())
                        MessagesHelper.getInstance()?.let {
                            MessagesHelper.alert(
                                LanguagePages.get("access_denied"),
                                it
                            )
                        }
                        NavigationHelper.subscription(
                            (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )
                        return
                    }

                    if (errors.isNotEmpty()) {
                        handler.onFailure(
                            errors.map {
                                it.text
                            }.toTypedArray()
                        )
                    } else {
                        handler.onSuccess(
                            success.map {
                                it.text
                            }.toTypedArray()
                        )
                    }
                }
            }
        )
    }
}
