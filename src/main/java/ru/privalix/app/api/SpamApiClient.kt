/*
 * Wraps two moderation endpoints: reasons fetches the catalogue of complaint reasons, and report
 * files a complaint against an object. Both get the ApiClient singleton, post a form map, and turn
 * ApiClient callbacks into calls on the caller's handler. On the success path each method first
 * runs ResponseChecks.isSuccess. A rejected response fails the handler with no text, queues the
 * access_denied message and opens the subscription screen. Otherwise, server error messages become
 * a failure, and only a response without errors is parsed into reasons or confirmation text.
 */
package ru.privalix.app.api

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.SpamReason

import ru.privalix.app.helpers.utils.ResponseChecks
import ru.privalix.app.helpers.LanguagePages

/**
 * Клиент API модерации. POST {@code /spam/get_reasons} — справочник причин; POST {@code /spam/mark_as_spam}
 * ({@code type_gid}, {@code object_id}, {@code data[id_reason]}, {@code data[message]}).
 */
object SpamApiClient {

    /**
     * Both methods have empty default bodies, so a caller overrides only the outcome it cares
     * about.
     */
    interface ReportResponse {
        fun onSuccess(messages: Array<String>) {}
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * Follows the same pattern as ReportResponse, except that onSuccess receives parsed SpamReason
     * objects.
     */
    interface ReasonsResponse {
        fun onSuccess(reasons: Array<SpamReason>) {}
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * Загружает список причин жалоб.
     */
    @JvmStatic
    fun reasons(handler: ReasonsResponse) {
        // With no ApiClient instance the call returns silently and the handler is never invoked.
        val apiClient = ApiClient.getInstance() ?: return
        // The reasons endpoint takes no parameters, so an empty form is posted.
        val data = HashMap<String, String>()
        apiClient.post("/spam/get_reasons", data, object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                // This check runs before the error list, so a rejected response never reaches the
                // error branch; the handler gets an empty array, and the only text the user sees
                // comes from MessagesHelper.
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(emptyArray())
                    val messagesHelper = MessagesHelper.getInstance()
                    if (messagesHelper != null) {
                        messagesHelper.add(LanguagePages.get("access_denied"))
                    }
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }
                // Server-reported errors take precedence over any payload, and their texts are
                // passed on in their original order.
                if (error.isNotEmpty()) {
                    val errors = ArrayList<String>()
                    for (item in error) {
                        errors.add(item.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    errors.clear()
                } else {
                    val reasonsDataMap = Utils.getMapItem(response, "reasons")
                    // A missing reasons block is the only case that produces the fixed text "API
                    // error".
                    if (reasonsDataMap == null) {
                        handler.onFailure(arrayOf("API error"))
                        return
                    }
                    val reasons = ArrayList<SpamReason>()
                    // Keys of option are reason ids and values are their labels. A blank label
                    // falls back to the id, so {"3": ""} becomes a SpamReason with id "3" and text
                    // "3". Reasons keep the map's iteration order.
                    val optionsMap = Utils.getMapItem(reasonsDataMap, "option")
                    if (optionsMap != null) {
                        for (entry in optionsMap.entries) {
                            val id = entry.key
                            val textValue = Convert.stringValue(entry.value)
                            val text = if (textValue.isEmpty()) id else textValue
                            reasons.add(SpamReason().load(id, text))
                        }
                    }
                    // If option is absent, the handler still succeeds, with an empty array.
                    handler.onSuccess(reasons.toTypedArray())
                    reasons.clear()
                }
            }

            // This is ApiClient's failure path: only the collected error texts are forwarded, and
            // the array is empty if ApiClient supplied none.
            override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                val errors = ArrayList<String>()
                for (item in error) {
                    errors.add(item.text)
                }
                handler.onFailure(errors.toTypedArray())
            }
        })
    }

    /**
     * Отправляет жалобу.
     *
     * @param typeGid      символьный код типа объекта
     * @param objectId     id объекта
     * @param reasonId     id выбранной причины
     * @param message      дополнительное описание
     * @param handler      обработчик результата
     */
    @JvmStatic
    fun report(typeGid: String, objectId: Int, reasonId: Int, message: String, handler: ReportResponse) {
        val apiClient = ApiClient.getInstance() ?: return
        // Nested keys use bracket notation, and numeric ids are sent as decimal strings, so
        // objectId 42 is posted as object_id=42.
        val data = mapOf(
            "type_gid" to typeGid,
            "object_id" to objectId.toString(),
            "data[id_reason]" to reasonId.toString(),
            "data[message]" to message
        )
        apiClient.post("/spam/mark_as_spam", data, object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                // Applies the same access check and subscription redirect as reasons.
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(emptyArray())
                    val messagesHelper = MessagesHelper.getInstance()
                    if (messagesHelper != null) {
                        messagesHelper.add(LanguagePages.get("access_denied"))
                    }
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }
                if (error.isNotEmpty()) {
                    val errors = ArrayList<String>()
                    for (item in error) {
                        errors.add(item.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    errors.clear()
                } else {
                    // messages is read as a single string; an empty value means success with
                    // nothing to show, not a failure.
                    val text = Utils.getStringItem(response, "messages")
                    if (text.isNotEmpty()) {
                        handler.onSuccess(arrayOf(text))
                    } else {
                        handler.onSuccess(emptyArray())
                    }
                }
            }

            // Mirrors the failure path of reasons.
            override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                val errors = ArrayList<String>()
                for (item in error) {
                    errors.add(item.text)
                }
                handler.onFailure(errors.toTypedArray())
            }
        })
    }
}
