/*
 * Talks to the contact-us endpoints through the shared ApiClient: one call fetches the reasons a
 * user can pick, the other submits the filled-in form. Both post string fields and read the reply
 * inside an anonymous ApiResponseHandler. It checks the success flag first, where false shows the
 * access-denied message and opens the subscription screen, then the server's error messages, and
 * only then the payload. Results reach the caller through ReasonsResponse or SendResponse, and
 * neither is called when no ApiClient instance exists.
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
import ru.privalix.app.models.ContactUsReason

object ContactUsApiClient {
    /**
     * Requests the reasons with an empty form. The reply's data map should hold a reasons list,
     * and each entry is loaded into a ContactUsReason.
     */
    @JvmStatic
    fun reasons(
        handler: ReasonsResponse
    ) {
        val client = ApiClient.getInstance()
        if (client != null) {
            client.post(
                "/contact_us/get_reasons",
                hashMapOf(),
                object : ApiClient.ApiResponseHandler() {
                    // Passes only the message texts to the caller, then lets the base handler
                    // process the reply.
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
                        // An unsuccessful reply yields onFailure with an empty list even if it
                        // also carries error messages, because this check runs first.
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

                        // A reply without a data map fails with an empty list, while one with data
                        // but no reasons list succeeds with an empty list.
                        val data = Utils.getMapItem(response, "data")
                        if (data == null) {
                            handler.onFailure(arrayListOf())
                            return
                        }

                        val reasons = arrayListOf<ContactUsReason>()
                        // Entries that are not maps, or that make ContactUsReason.load throw, are
                        // skipped without notice, and the remaining reasons keep the server's
                        // order.
                        Utils.getListItem(data, "reasons")?.forEach {
                            try {
                                reasons.add(ContactUsReason().load(it as Map<String, Any>))
                            } catch (e: Exception) {
                            }
                        }
                        handler.onSuccess(reasons)
                    }
                }
            )
        }
    }

    /**
     * Submits the form. idReason goes out as a decimal string, so 3 is sent as "3", and the text
     * fields are posted as given, with no trimming or checks here.
     */
    @JvmStatic
    fun send(
        idReason: Int,
        userName: String,
        userEmail: String,
        subject: String,
        message: String,
        handler: SendResponse
    ) {
        val client = ApiClient.getInstance()
        if (client != null) {
            client.post(
                "/contact_us/send_form",
                mapOf(
                    "id_reason" to idReason.toString(),
                    "user_name" to userName,
                    "user_email" to userEmail,
                    "subject" to subject,
                    "message" to message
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
                        // Server messages returned next to a successful flag still fail the send,
                        // and their texts go to the caller.
                        if (errors.isNotEmpty()) {
                            val list = arrayListOf<String>()
                            errors.forEach { list.add(it.text) }
                            handler.onFailure(list)
                            list.clear()
                            return
                        }

                        // Nothing from the reply's data is read; success means only that the flag
                        // was true and no errors came back.
                        handler.onSuccess()
                    }
                }
            )
        }
    }

    /**
     * Default empty bodies let a caller implement only onSuccess or only onFailure, and an outcome
     * it leaves out is dropped.
     */
    interface ReasonsResponse {
        fun onSuccess(reasons: ArrayList<ContactUsReason>) {}

        fun onFailure(errors: ArrayList<String>) {}
    }

    /**
     * As with ReasonsResponse, onFailure may receive an empty list when access was denied.
     */
    interface SendResponse {
        fun onSuccess() {}

        fun onFailure(errors: ArrayList<String>) {}
    }
}
