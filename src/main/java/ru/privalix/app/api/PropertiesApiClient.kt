/*
 * Fetches a named property set from the server and passes the raw response map to the caller. The
 * property method posts the name as gid through ApiClient and routes the result to a
 * PropertyResponse. Server error texts and a failed access check go to onError, and everything
 * else goes to onSuccess.
 */
package ru.privalix.app.api
import ru.privalix.app.helpers.utils.ResponseChecks
import ru.privalix.app.helpers.LanguagePages


object PropertiesApiClient {
    interface PropertyResponse {
        fun onSuccess(data: Map<String, Any?>) {}
        fun onError(errors: Array<String>) {}
    }

    /**
     * Получение свойств страницы
     */
    @JvmStatic
    fun property(
        name: String,
        handler: PropertyResponse
    ) {
        // With no ApiClient instance the method returns silently and the handler is never called.
        val client = ApiClient.getInstance() ?: return

        client.post(
            url = "/properties/get_property",
            params = hashMapOf(
                "gid" to name
            ),
            handler = object : ApiClient.ApiResponseHandler()
            {
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    successMessages: ArrayList<ApiClient.ApiMessage>,
                )
                {
                    val errorMessages: ArrayList<String> = arrayListOf()

                    errors.forEach {
                        errorMessages.add(it.text)
                    }

                    handler.onError(errorMessages.toTypedArray())

                    // After the handler is told, the base ApiResponseHandler failure handling also
                    // runs with the same arguments.
                    super.onFailure(
                        response,
                        errors,
                        successMessages,
                    )
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    successMessages: ArrayList<ApiClient.ApiMessage>,
                )
                {
                    // A failed access check yields one localized access_denied text. Unlike the
                    // polls client, no message is queued and no subscription screen opens.
                    if (!ResponseChecks.isSuccess(response)) {
                        handler.onError(
                            arrayOf(
                                LanguagePages.get("access_denied")
                            )
                        )
                        return
                    }

                    if (errors.isNotEmpty()) {
                        val errorMessages: ArrayList<String> = arrayListOf()

                        errors.forEach {
                            errorMessages.add(it.text)
                        }

                        handler.onError(errorMessages.toTypedArray())

                        errorMessages.clear()
                    } else {
                        // The whole response is passed on, not its data entry, so callers must
                        // read data themselves.
                        handler.onSuccess(response)
                    }
                }
            },
        )
    }
}
