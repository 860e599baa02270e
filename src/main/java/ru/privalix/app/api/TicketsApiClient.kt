/*
 * Wraps four ticket endpoints (fetching messages, sending a message, loading reasons and
 * submitting a form) as POST calls through the shared ApiClient instance, turning each raw
 * response map into a typed callback. Every handler follows the same path: a "response" field
 * other than "success" reports failure with an empty error list, queues an access-denied notice
 * and opens the subscription screen. Otherwise a non-empty error list is flattened to its texts,
 * and only then is the "data" payload read. Request-level failures go to onFailure with the error
 * texts. If ApiClient.instance is null, no request is made and no callback ever fires.
 */
package ru.privalix.app.api

import java.util.Collections
import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.TicketMessage

object TicketsApiClient {
    /**
     * Both callbacks have empty default bodies, so a caller overrides only the outcome it cares
     * about.
     */
    interface MessagesResponse {
        fun onSuccess(messages: ArrayList<TicketMessage>) {}
        fun onFailure(errors: ArrayList<String>) {}
    }

    /**
     * Posts with no parameters and delivers the parsed messages in the reverse of payload order.
     */
    @JvmStatic
    fun messages(handler: MessagesResponse) {
        ApiClient.instance?.post(
            url = "/tickets/get_messages",
            params = HashMap(),
            handler = object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // The status is checked before the error list, and anything but the exact
                    // string "success" counts as denied, including a missing field. onFailure runs
                    // before the notice and the navigation, so the caller sees the failure first.
                    if (response["response"] != "success") {
                        // No access: notify the user and open the subscription screen
                        handler.onFailure(ArrayList())
                        MessagesHelper.instance?.add(LanguagePages.get("access_denied"))
                        val activity = ApplicationHelper.instance?.activity
                        // Only a BaseActivity exposes the launcher; when the current activity is
                        // some other type or null, null is passed on to
                        // NavigationHelper.subscription.
                        val subscriptionActivityResultLauncher =
                            if (activity is BaseActivity) activity.subscriptionActivityResultLauncher else null
                        NavigationHelper.subscription(
                            subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )
                        return
                    }
                    if (error.isNotEmpty()) {
                        val errorsLst: ArrayList<String> = ArrayList()
                        // Error texts keep the server's order.
                        for (em in error) {
                            errorsLst.add(em.text)
                        }
                        handler.onFailure(errorsLst)
                        // The handler receives this same list, and it is emptied once onFailure
                        // returns, so a handler that keeps the errors must copy them.
                        errorsLst.clear()
                    } else {
                        // A null result here is not treated as an error: the else branch below
                        // reports success with an empty list.
                        val messages: ArrayList<Any>? = Utils.getListItem(response, "data")
                        if (messages != null) {
                            val messagesLst: ArrayList<TicketMessage> = ArrayList()
                            for (message in messages) {
                                // The unchecked cast plus load runs per element, and any exception
                                // drops just that element. The result can therefore hold fewer
                                // messages than the payload, with no error reported.
                                try {
                                    messagesLst.add(TicketMessage().load(message as Map<String, Any>))
                                } catch (_: Exception) {
                                }
                            }
                            // Reversal puts the last payload entry first; a payload of [m1, m2,
                            // m3] reaches the handler as [m3, m2, m1].
                            Collections.reverse(messagesLst)
                            handler.onSuccess(messagesLst)
                        } else {
                            handler.onSuccess(ArrayList())
                        }
                    }
                }

                // Failure at the request level: the texts pass straight through, an empty error
                // list yields onFailure with an empty list, and no access-denied notice or
                // navigation happens here.
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorsLst: ArrayList<String> = ArrayList()
                    for (em in error) {
                        errorsLst.add(em.text)
                    }
                    handler.onFailure(errorsLst)
                }
            }
        )
    }

    /**
     * Same callback shape as MessagesResponse; onSuccess gets the message list the send endpoint
     * returns.
     */
    interface SendResponse {
        fun onSuccess(messages: ArrayList<TicketMessage>) {}
        fun onFailure(errors: ArrayList<String>) {}
    }

    @JvmStatic
    fun send(message: TicketMessage, handler: SendResponse) {
        // The request body is whatever message.data() builds. The response is handled exactly as
        // in messages, including the silent skipping of bad elements.
        ApiClient.instance?.post(
            url = "/tickets/send_messages",
            params = message.data(),
            handler = object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (response["response"] != "success") {
                        // No access: notify the user and open the subscription screen
                        handler.onFailure(ArrayList())
                        MessagesHelper.instance?.add(LanguagePages.get("access_denied"))
                        val activity = ApplicationHelper.instance?.activity
                        val subscriptionActivityResultLauncher =
                            if (activity is BaseActivity) activity.subscriptionActivityResultLauncher else null
                        NavigationHelper.subscription(
                            subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )
                        return
                    }
                    if (error.isNotEmpty()) {
                        val errorsLst: ArrayList<String> = ArrayList()
                        for (em in error) {
                            errorsLst.add(em.text)
                        }
                        handler.onFailure(errorsLst)
                        errorsLst.clear()
                    } else {
                        val messages: ArrayList<Any>? = Utils.getListItem(response, "data")
                        if (messages != null) {
                            val messagesLst: ArrayList<TicketMessage> = ArrayList()
                            for (message in messages) {
                                try {
                                    messagesLst.add(TicketMessage().load(message as Map<String, Any>))
                                } catch (_: Exception) {
                                }
                            }
                            // Reversed the same way as in messages, so both calls hand their lists
                            // over in the same orientation.
                            Collections.reverse(messagesLst)
                            handler.onSuccess(messagesLst)
                        } else {
                            handler.onSuccess(ArrayList())
                        }
                    }
                }

                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorsLst: ArrayList<String> = ArrayList()
                    for (em in error) {
                        errorsLst.add(em.text)
                    }
                    handler.onFailure(errorsLst)
                }
            }
        )
    }

    /**
     * Each reason reaches the caller as a map with exactly two keys, "gid" and "label".
     */
    interface ReasonsResponse {
        fun onSuccess(reasons: ArrayList<HashMap<String, String>>) {}
        fun onFailure(errors: ArrayList<String>) {}
    }

    @JvmStatic
    fun reasons(handler: ReasonsResponse) {
        ApiClient.instance?.post(
            url = "/tickets/get_reasons",
            params = HashMap(),
            handler = object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (response["response"] != "success") {
                        // No access: notify the user and open the subscription screen
                        handler.onFailure(ArrayList())
                        MessagesHelper.instance?.add(LanguagePages.get("access_denied"))
                        val activity = ApplicationHelper.instance?.activity
                        val subscriptionActivityResultLauncher =
                            if (activity is BaseActivity) activity.subscriptionActivityResultLauncher else null
                        NavigationHelper.subscription(
                            subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )
                        return
                    }
                    if (error.isNotEmpty()) {
                        val errorsLst: ArrayList<String> = ArrayList()
                        for (em in error) {
                            errorsLst.add(em.text)
                        }
                        handler.onFailure(errorsLst)
                        errorsLst.clear()
                    } else {
                        // Unlike the message calls, a missing "data" map or a missing "reasons"
                        // map is reported as a failure with an empty error list rather than as an
                        // empty success.
                        val responseData = Utils.getMapItem(response, "data")
                        if (responseData == null) {
                            handler.onFailure(ArrayList())
                            return
                        }
                        val reasons = Utils.getMapItem(responseData, "reasons")
                        if (reasons == null) {
                            handler.onFailure(ArrayList())
                            return
                        }
                        val reasonsLst: ArrayList<HashMap<String, String>> = ArrayList()
                        // Each entry becomes a gid/label pair; an entry "3" to "Billing" becomes
                        // {"gid": "3", "label": "Billing"}. The list follows the map's iteration
                        // order, with no sorting.
                        for ((reasonGid, item) in reasons) {
                            // An entry whose conversion throws is skipped, so an empty list can
                            // arrive through onSuccess.
                            try {
                                reasonsLst.add(
                                    hashMapOf(
                                        "gid" to reasonGid,
                                        "label" to Convert.stringValue(item),
                                    )
                                )
                            } catch (_: Exception) {
                            }
                        }
                        handler.onSuccess(reasonsLst)
                    }
                }

                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorsLst: ArrayList<String> = ArrayList()
                    for (em in error) {
                        errorsLst.add(em.text)
                    }
                    handler.onFailure(errorsLst)
                }
            }
        )
    }

    /**
     * Success carries no payload; only the outcome matters.
     */
    interface FormResponse {
        fun onSuccess() {}
        fun onFailure(errors: ArrayList<String>) {}
    }

    @JvmStatic
    fun form(
        reasonGid: String,
        userName: String,
        userEmail: String,
        subject: String,
        message: String,
        handler: FormResponse
    ) {
        // The server's field names differ from the parameter names; for instance reasonGid goes
        // out as "id_reason". Values are sent as given, with no checks on this side.
        ApiClient.instance?.post(
            url = "/tickets/send_form",
            params = hashMapOf(
                "id_reason" to reasonGid,
                "user_name" to userName,
                "user_email" to userEmail,
                "subject" to subject,
                "message" to message,
            ),
            handler = object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (response["response"] != "success") {
                        // No access: notify the user and open the subscription screen
                        handler.onFailure(ArrayList())
                        MessagesHelper.instance?.add(LanguagePages.get("access_denied"))
                        val activity = ApplicationHelper.instance?.activity
                        val subscriptionActivityResultLauncher =
                            if (activity is BaseActivity) activity.subscriptionActivityResultLauncher else null
                        NavigationHelper.subscription(
                            subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )
                        return
                    }
                    if (error.isNotEmpty()) {
                        val errorsLst: ArrayList<String> = ArrayList()
                        for (em in error) {
                            errorsLst.add(em.text)
                        }
                        handler.onFailure(errorsLst)
                        errorsLst.clear()
                    } else {
                        // Success needs only the "success" status and an empty error list; any
                        // "data" in the response is ignored.
                        handler.onSuccess()
                    }
                }

                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorsLst: ArrayList<String> = ArrayList()
                    for (em in error) {
                        errorsLst.add(em.text)
                    }
                    handler.onFailure(errorsLst)
                }
            }
        )
    }
}
