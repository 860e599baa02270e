/*
 * Fetches the field editor form for a given gid and turns the response into a list of FormField
 * objects for the caller. The single form call posts through the shared ApiClient. Its handler
 * sends transport failures and server error texts to onError. A failed response check reports an
 * empty error list, shows the access-denied message and opens the subscription screen. Otherwise
 * the handler parses fields.field_data.
 */
package ru.privalix.app.api

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.fieldeditor.FormField
import ru.privalix.app.helpers.utils.ResponseChecks

object FieldEditorApiClient {

    /**
     * Both callbacks default to empty bodies; onError receives an empty list in the access-denied
     * case.
     */
    interface FormResponse {
        fun onSuccess(fields: ArrayList<FormField>) {}
        fun onError(errors: ArrayList<String>) {}
    }

    @JvmStatic
    fun form(gid: String, handler: FormResponse) {
        val params = hashMapOf("gid" to gid)
        ApiClient.instance?.post("/field_editor/form", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(errorsMap: MutableMap<String, Any?>, errorsList: ArrayList<ApiClient.ApiMessage>, messagesList: ArrayList<ApiClient.ApiMessage>) {
                // Transport failure: the server's message texts are forwarded before the base
                // handler runs.
                val formattedErrors = arrayListOf<String>()
                for (error in errorsList) {
                    formattedErrors.add(error.text)
                }
                handler.onError(formattedErrors)
                super.onFailure(errorsMap, errorsList, messagesList)
            }

            // The first parameter holds the parsed response: it is both checked for success and
            // read for the fields entry.
            override fun onSuccess(errorsMap: MutableMap<String, Any?>, errorsList: ArrayList<ApiClient.ApiMessage>, messagesList: ArrayList<ApiClient.ApiMessage>) {
                // A failed check gives an empty onError, a localized access-denied message and the
                // subscription screen; parsing sits in the else branch, so no return is needed.
                if (!ResponseChecks.isSuccess(errorsMap)) {
                    handler.onError(arrayListOf())
                    // show the subscription dialog
                    val message = LanguagePages.get("access_denied")
                    val messagesHelper = MessagesHelper.instance
                    messagesHelper?.let {
                        it.text(message)
                    }
                    NavigationHelper.subscription(
                        (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                        SettingsHelper.getSubscription()
                    )
                } else {
                    if (errorsList.isNotEmpty()) {
                        val formattedErrors = arrayListOf<String>()
                        for (error in errorsList) {
                            formattedErrors.add(error.text)
                        }
                        handler.onError(formattedErrors)
                        formattedErrors.clear()
                    } else {
                        val fields = arrayListOf<FormField>()
                        // Parsing walks fields, then field_data; if either is missing, the handler
                        // still gets onSuccess with an empty list.
                        val input = Utils.getMapItem(errorsMap, "fields")
                        if (input != null) {
                            val array = Utils.getListItem(input, "field_data")
                            if (array != null) {
                                for (item in array) {
                                    // Entries that fail the cast or loading are skipped silently,
                                    // without the Report.crash call used by the favourites list.
                                    try {
                                        @Suppress("UNCHECKED_CAST")
                                        val map = item as Map<String, Any>
                                        val type = Utils.getStringItem(map, "type")
                                        // Only entries whose type is exactly "field" become
                                        // FormField objects, so entries typed field, other, field
                                        // yield two fields.
                                        if (type == "field") {
                                            fields.add(FormField().load(map))
                                        }
                                    } catch (_: Exception) {
                                    }
                                }
                            }
                        }
                        handler.onSuccess(fields)
                    }
                }
            }
        })
    }
}
