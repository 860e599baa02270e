/*
 * Wraps the server calls for virtual gifts: sending a gift with a comment and a privacy flag,
 * loading the gifts on an account along with a total count, loading the gift list for a company
 * id, and approving or declining a received gift. Each method takes the shared ApiClient instance,
 * posts to a path built from its ids, and turns the reply into calls on one of four small callback
 * interfaces. Successful replies are checked in a fixed order: a false "access" flag first, then
 * any error messages, and only then the payload. If ApiClient.instance is null, each method
 * returns at once and never calls its handler.
 */
package ru.privalix.app.api

import java.util.ArrayList

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Gift
import ru.privalix.app.helpers.LanguagePages

object VirtualGiftsApiClient {
    /**
     * Both callbacks have empty default bodies, so a caller overrides only the outcome it cares
     * about; the same holds for the other three interfaces.
     */
    interface GetResponse {
        fun onSuccess(gifts: ArrayList<Gift>) {}
        fun onFailure(errors: ArrayList<String>) {}
    }

    /**
     * count is read from the reply's "data" map on its own, not from the list, so it can be larger
     * than gifts.size when items are dropped during parsing.
     */
    interface MyResponse {
        fun onSuccess(gifts: ArrayList<Gift>, count: Int) {}
        fun onFailure(errors: ArrayList<String>) {}
    }

    interface SendResponse {
        fun onSuccess(message: String) {}
        fun onFailure(errors: ArrayList<String>) {}
    }

    interface StatusResponse {
        fun onSuccess(message: String) {}
        fun onFailure(errors: ArrayList<String>) {}
    }

    @JvmStatic
    fun send(userId: Int, giftId: Int, comment: String, isPrivate: Boolean, handler: SendResponse) {
        // Returning here means the handler gets neither onSuccess nor onFailure, so a caller
        // waiting on a callback to clear a loading state will not hear back.
        val client = ApiClient.instance ?: return
        // The server gets the privacy flag as the string "1" or "0", not as a boolean.
        val params = hashMapOf(
            "comment" to comment,
            "is_private" to (if (isPrivate) "1" else "0")
        )
        // Ids go into the path, not the body: userId 12 and giftId 5 give
        // "/virtual_gifts/sendGiftPayment/12/5".
        client.post("/virtual_gifts/sendGiftPayment/" + userId + "/" + giftId, params, object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                // No access: report the failure and send the user to the subscription screen
                if (!Utils.getBooleanItem(response, "access")) {
                    // The handler gets an empty error list, so callers cannot show their own text
                    // here; the user sees the localized "access_denied" message from
                    // MessagesHelper instead.
                    val errors = arrayListOf<String>()
                    handler.onFailure(errors)
                    MessagesHelper.instance?.error(LanguagePages.get("access_denied"))
                    val activity = ApplicationHelper.instance?.activity
                    // The as? cast yields a null launcher when there is no current activity or it
                    // is not a BaseActivity, and that null is passed on as is.
                    NavigationHelper.subscription((activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }

                // Errors are checked after access, so a reply that both denies access and carries
                // errors goes down the subscription path and its error texts are not passed on.
                if (error.isNotEmpty()) {
                    handler.onFailure(ArrayList(error.map { it.text }))
                    return
                }

                handler.onSuccess(Utils.getStringItem(response, "message"))
            }

            override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                // Only the message texts reach the handler; the raw response map and the success
                // messages are dropped.
                val result = error.map { it.text }.toTypedArray()
                handler.onFailure(arrayListOf(*result))
            }
        })
    }

    @JvmStatic
    fun my(accountId: Int, handler: MyResponse) {
        val client = ApiClient.instance ?: return
        // The body is an empty map; the account is named only by the path.
        client.post("/virtual_gifts/getUserGifts/" + accountId, hashMapOf(), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                // No access: report the failure and send the user to the subscription screen
                if (!Utils.getBooleanItem(response, "access")) {
                    val errors = arrayListOf<String>()
                    handler.onFailure(errors)
                    MessagesHelper.instance?.error(LanguagePages.get("access_denied"))
                    val activity = ApplicationHelper.instance?.activity
                    NavigationHelper.subscription((activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }

                if (error.isNotEmpty()) {
                    handler.onFailure(ArrayList(error.map { it.text }))
                    return
                }

                // A reply without a "data" map is still reported as success, with an empty list
                // and a count of 0.
                val data = Utils.getMapItem(response, "data")
                if (data != null) {
                    val count = Utils.getIntItem(data, "count")
                    val result = ArrayList<Gift>()
                    val gifts = Utils.getListItem(data, "gifts")
                    if (gifts != null) {
                        for (item in gifts) {
                            // Each item is cast to a map and loaded inside its own try, so one
                            // malformed entry is skipped instead of failing the whole call: with
                            // three items where the second is not a map, the handler gets two
                            // gifts and the server's count unchanged.
                            try {
                                val gift = Gift()
                                result.add(gift.load(item as Map<String, Any>))
                            } catch (ignored: Exception) {
                            }
                        }
                    }
                    handler.onSuccess(result, count)
                } else {
                    handler.onSuccess(arrayListOf(), 0)
                }
            }

            override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                val result = error.map { it.text }.toTypedArray()
                handler.onFailure(arrayListOf(*result))
            }
        })
    }

    @JvmStatic
    fun get(companyId: Int, handler: GetResponse) {
        val client = ApiClient.instance ?: return
        client.post("/virtual_gifts/getGifts/" + companyId, hashMapOf(), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                // No access: report the failure and send the user to the subscription screen
                if (!Utils.getBooleanItem(response, "access")) {
                    val errors = arrayListOf<String>()
                    handler.onFailure(errors)
                    MessagesHelper.instance?.error(LanguagePages.get("access_denied"))
                    val activity = ApplicationHelper.instance?.activity
                    NavigationHelper.subscription((activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }

                if (error.isNotEmpty()) {
                    handler.onFailure(ArrayList(error.map { it.text }))
                    return
                }

                // The list is created before the "data" check, so a missing "data" map or a
                // missing "gifts" list both end in onSuccess with an empty list.
                val result = ArrayList<Gift>()
                val data = Utils.getMapItem(response, "data")
                if (data != null) {
                    val gifts = Utils.getListItem(data, "gifts")
                    if (gifts != null) {
                        for (item in gifts) {
                            try {
                                val gift = Gift()
                                result.add(gift.load(item as Map<String, Any>))
                            } catch (ignored: Exception) {
                            }
                        }
                    }
                }

                // Unlike my, no count is read or passed; the caller only gets the parsed list.
                handler.onSuccess(result)
            }

            override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                val result = error.map { it.text }.toTypedArray()
                handler.onFailure(arrayListOf(*result))
            }
        })
    }

    @JvmStatic
    fun accept(giftId: Int, handler: StatusResponse) {
        val client = ApiClient.instance ?: return
        // The target status "approved" is sent twice, as the last path segment and as the "status"
        // body field.
        client.post("/virtual_gifts/userGiftStatus/" + giftId + "/approved", hashMapOf("status" to "approved"), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                // Unlike send, my and get, a denied access here only passes the localized
                // "access_denied" text to the handler; no message is shown and there is no
                // navigation to the subscription screen.
                if (!Utils.getBooleanItem(response, "access")) {
                    handler.onFailure(arrayListOf(LanguagePages.get("access_denied")))
                    return
                }

                if (error.isNotEmpty()) {
                    handler.onFailure(ArrayList(error.map { it.text }))
                    return
                }

                // The reply's "message" string is passed to the handler as is, for the caller to
                // show.
                handler.onSuccess(Utils.getStringItem(response, "message"))
            }

            override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                val result = error.map { it.text }.toTypedArray()
                handler.onFailure(arrayListOf(*result))
            }
        })
    }

    @JvmStatic
    fun decline(giftId: Int, handler: StatusResponse) {
        val client = ApiClient.instance ?: return
        // The same endpoint as accept, with "decline" as both the path segment and the "status"
        // value.
        client.post("/virtual_gifts/userGiftStatus/" + giftId + "/decline", hashMapOf("status" to "decline"), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                if (!Utils.getBooleanItem(response, "access")) {
                    handler.onFailure(arrayListOf(LanguagePages.get("access_denied")))
                    return
                }

                if (error.isNotEmpty()) {
                    handler.onFailure(ArrayList(error.map { it.text }))
                    return
                }

                // As in accept, success carries only the server's "message" string and no updated
                // gift.
                handler.onSuccess(Utils.getStringItem(response, "message"))
            }

            // Failures are reported the same way as in the other four calls: only the error texts,
            // in the order the client returns them.
            override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                val result = error.map { it.text }.toTypedArray()
                handler.onFailure(arrayListOf(*result))
            }
        })
    }
}
