/*
 * Wraps three POST endpoints for access-permission groups and payments, turning ApiClient's
 * map-based replies into typed callbacks. Each method first takes the ApiClient singleton and
 * returns quietly, calling no handler, when there is none. A successful reply is checked in a
 * fixed order: the ResponseChecks.isSuccess guard (failing with the localized access_denied text),
 * then any server errors (their texts forwarded), then parsing of the payload. When ApiClient
 * reports a failure, only the error texts reach the caller.
 */
package ru.privalix.app.api

import android.util.Log
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Group
import ru.privalix.app.models.Subscription
import ru.privalix.app.helpers.utils.ResponseChecks

object AccessPermissionsApiClient {
    /**
     * All callback methods have empty default bodies, so a caller overrides only the outcomes it
     * cares about; an outcome left unoverridden is silently dropped.
     */
    interface GroupResponse {
        fun onSuccess(groups: Group) {}
        fun onFailure(errors: ArrayList<String>) {}
    }
    interface GroupsResponse {
        fun onSuccess(groups: ArrayList<Subscription>, userGroups: ArrayList<Subscription>) {}
        fun onFailure(errors: ArrayList<String>) {}
    }
    interface PaymentResponse {
        fun onSuccess(paymentUrl: String?, messages: ArrayList<String>) {}
        fun onFailure(errors: ArrayList<String>) {}
    }

    /**
     * Fetches one group page; the group id and period id go in the URL path, so the POST body is
     * empty.
     */
    @JvmStatic
    fun group(
        groupGid: String,
        periodId: Int,
        handler: GroupResponse
    ) {
        // With no ApiClient instance the call ends here and neither handler method is invoked.
        val apiClient = ApiClient.getInstance() ?: return

        val params = hashMapOf<String, String>()
        apiClient.post(
            "/access_permissions/groupPage/" + groupGid + "/" + periodId, params,
            object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(
                    data: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    successes: ArrayList<ApiClient.ApiMessage>
                ) {
                    // The success flag is checked before the error list, so an unsuccessful reply
                    // yields only the access_denied text even if the server also sent errors.
                    if (!ResponseChecks.isSuccess(data)) {
                        handler.onFailure(arrayListOf(LanguagePages.get("access_denied")))
                        return
                    }

                    if (errors.isNotEmpty()) {
                        val messages = ArrayList<String>()
                        for (error in errors) {
                            messages.add(error.text)
                        }
                        handler.onFailure(messages)
                        messages.clear()
                        return
                    }

                    // The group itself must be a map under the "data" key; anything else is
                    // reported as error_invalid_data.
                    val groupMap = Utils.getMapItem(data, "data")
                    if (groupMap == null) {
                        handler.onFailure(arrayListOf(LanguagePages.get("error_invalid_data")))
                        return
                    }
                    val group = Group().load(groupMap)
                    handler.onSuccess(group)
                }

                // When ApiClient reports failure, only the error texts are forwarded; the list is
                // empty if none came back.
                override fun onFailure(
                    data: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    successes: ArrayList<ApiClient.ApiMessage>
                ) {
                    val messages = ArrayList<String>()
                    for (error in errors) {
                        messages.add(error.text)
                    }
                    handler.onFailure(messages)
                }
            }
        )
    }

    /**
     * Loads the available groups plus the entries under user_groups, both as Subscription lists.
     */
    @JvmStatic
    fun groups(
        handler: GroupsResponse
    ) {
        val apiClient = ApiClient.getInstance() ?: return

        val params = hashMapOf<String, String>()
        apiClient.post(
            "/access_permissions/index", params,
            object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(
                    data: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    successes: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (!ResponseChecks.isSuccess(data)) {
                        handler.onFailure(arrayListOf(LanguagePages.get("access_denied")))
                        return
                    }

                    if (errors.isNotEmpty()) {
                        val messages = ArrayList<String>()
                        for (error in errors) {
                            messages.add(error.text)
                        }
                        handler.onFailure(messages)
                        messages.clear()
                        return
                    }

                    val groupsData = Utils.getMapItem(data, "data")
                    if (groupsData == null) {
                        handler.onFailure(arrayListOf(LanguagePages.get("error_invalid_data")))
                        return
                    }

                    // Both data and data.groups must be maps; a missing level fails the whole call
                    // with error_invalid_data.
                    val groupsMap = Utils.getMapItem(groupsData, "groups")
                    if (groupsMap == null) {
                        handler.onFailure(arrayListOf(LanguagePages.get("error_invalid_data")))
                        return
                    }
                    val groups = ArrayList<Subscription>()
                    // Keys are ignored here; an entry whose value is not a map, or whose load
                    // throws, is skipped without any report.
                    for ((key, value) in groupsMap) {
                        try {
                            groups.add(Subscription().load(value as Map<String, Any>))
                        } catch (ignored: Exception) {
                        }
                    }

                    // user_groups is optional: when it is absent the second list is simply empty
                    // rather than an error.
                    val userGroupsMap = Utils.getMapItem(groupsData, "user_groups")
                    val userGroups = ArrayList<Subscription>()
                    if (userGroupsMap != null) for ((key, value) in userGroupsMap) {
                        try {
                            // Unlike groups, each entry is passed with its key, e.g. {"7": {...}}
                            // loads as mapOf("7" to {...}), so Subscription sees a one-entry map
                            // keyed by that entry's key.
                            userGroups.add(Subscription().load(mapOf(key to (value as Map<String, Any>))))
                        } catch (ignored: Exception) {}
                    }

                    handler.onSuccess(groups, userGroups)
                }

                override fun onFailure(
                    data: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    successes: ArrayList<ApiClient.ApiMessage>
                ) {
                    val messages = ArrayList<String>()
                    for (error in errors) {
                        messages.add(error.text)
                    }
                    handler.onFailure(messages)
                }
            }
        )
    }

    /**
     * Requests a payment for one group and period with the chosen payment system; type is fixed to
     * android and send to 1.
     */
    @JvmStatic
    fun payment(
        groupGid: String,
        periodId: Int,
        paymentSystemGid: String,
        handler: PaymentResponse
    ) {
        val params = hashMapOf<String, String>(
            "group_gid" to groupGid,
            "period_id" to periodId.toString(),
            "pay_system_gid" to paymentSystemGid,
            "type" to "android",
            "send" to "1"
        )
        Log.d("DATINGAPP", params.toString())
        // Parameters are built and logged before the client check, so they are logged even when no
        // ApiClient exists and nothing is sent.
        val apiClient = ApiClient.getInstance() ?: return

        apiClient.post(
            "/access_permissions/payment", params,
            object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(
                    data: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    successes: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (!ResponseChecks.isSuccess(data)) {
                        handler.onFailure(arrayListOf(LanguagePages.get("access_denied")))
                        return
                    }

                    if (errors.isNotEmpty()) {
                        val messages = ArrayList<String>()
                        for (error in errors) {
                            messages.add(error.text)
                        }
                        handler.onFailure(messages)
                        return
                    }

                    // payment_url is read from the top level of the reply, not from a data submap,
                    // and may be null; the success message texts are passed along with it.
                    val paymentUrl = Utils.getStringItem(data, "payment_url")
                    val messages = ArrayList<String>()
                    for (message in successes) {
                        messages.add(message.text)
                    }
                    handler.onSuccess(paymentUrl, messages)
                }

                // Mirrors the other failure paths: error texts only, and no payment URL.
                override fun onFailure(
                    data: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    successes: ArrayList<ApiClient.ApiMessage>
                ) {
                    val messages = ArrayList<String>()
                    for (error in errors) {
                        messages.add(error.text)
                    }
                    handler.onFailure(messages)
                }
            }
        )
    }
}
