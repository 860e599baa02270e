/*
 * Asks the server to switch the language to langId through the shared ApiClient and reports the
 * outcome to a ChangeResponse. A missing or false "response" flag fails the handler with an empty
 * array, shows access_denied text and opens subscription navigation. Server messages fail it with
 * their texts. Otherwise onSuccess is called without any data from the body.
 */
package ru.privalix.app.api

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Utils

object LanguagesApiClient {
    /**
     * Both callbacks have empty defaults, and onSuccess carries no payload.
     */
    interface ChangeResponse {
        fun onSuccess() {}
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * The id is sent as the string field lang_id. If ApiClient.instance is null, no request is
     * made and neither callback runs.
     */
    @JvmStatic
    fun change(langId: Int, handler: ChangeResponse) {
        ApiClient.instance?.post("/languages/change_lang", mapOf("lang_id" to langId.toString()), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                // This check runs before the error list, so a denied response fails with an empty
                // array even if server messages exist.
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
                    // toTypedArray already copied the texts, so clearing the list leaves the
                    // handler's array intact.
                    errors.clear()
                } else {
                    handler.onSuccess()
                }
            }

            // Only ApiMessage texts are forwarded here and the body is ignored, so an empty list
            // yields onFailure with an empty array.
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
