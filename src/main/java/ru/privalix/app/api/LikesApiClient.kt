/*
 * Sends like and unlike actions for a likeId through the shared ApiClient. Both methods post to
 * the same /likes/like path and differ only in the "action" field value. Each reports through its
 * own handler interface, and the two interfaces have the same shape. Result handling follows one
 * pattern in both. A missing or false "response" flag means denied access: an empty error array,
 * access_denied text and subscription navigation. Server messages become the error array, and
 * otherwise onSuccess runs with no data.
 */
package ru.privalix.app.api

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Utils

object LikesApiClient {
    /**
     * Callback for like(). Its empty defaults mean an outcome the caller does not override is
     * simply dropped.
     */
    interface LikeResponse {
        fun onSuccess() {}
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * Callback for unlike(), kept separate from LikeResponse even though the shape is the same.
     */
    interface UnlikeResponse {
        fun onSuccess() {}
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * likeId is sent as given, with no conversion. A null ApiClient.instance means no request is
     * made and no callback runs.
     */
    @JvmStatic
    fun like(likeId: String, handler: LikeResponse) {
        ApiClient.instance?.post("/likes/like", mapOf(
            "like_id" to likeId,
            "action" to "like")
        , object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                // This check runs before the error list, so a denial fails with an empty array and
                // never forwards server messages.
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
                    // The texts were already copied by toTypedArray, so clearing the list does not
                    // affect the handler's array.
                    errors.clear()
                } else {
                    handler.onSuccess()
                }
            }

            // Only ApiMessage texts reach the handler and the body is not read.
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
     * Sends the same request as like() except that action is "unlike", and the response is handled
     * the same way.
     */
    @JvmStatic
    fun unlike(likeId: String, handler: UnlikeResponse) {
        ApiClient.instance?.post("/likes/like", mapOf(
            "like_id" to likeId,
            "action" to "unlike")
        , object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                // A missing or false flag triggers the same denied-access path as in like(): an
                // empty array, access_denied text and subscription navigation.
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
                    handler.onSuccess()
                }
            }

            // Failure forwards only the ApiMessage texts, so an empty list yields onFailure with
            // an empty array.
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
}
