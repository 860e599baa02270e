/*
 * Batches several backend requests into one POST to /start/backend. Each request's data entries
 * are rewritten under data[name][...] keys in one flat form, and the data map from the response is
 * handed back to the caller. Errors in the response, or ApiClient's failure path, become onFailure
 * with the error texts, and onFinish is forwarded unchanged.
 */
package ru.privalix.app.api

import java.util.regex.Pattern

import ru.privalix.app.helpers.backend.BackendRequest
import ru.privalix.app.helpers.utils.Utils


/**
 * Клиент API backend. POST {@code /start/backend} — данные нескольких запросов одним пакетом.
 */
object StartApiClient {

    interface BackendResponse {
        fun onSuccess(data: Map<String, Any>) {}
        fun onFinish() {}
        fun onFailure(errors: Array<String>) {}
    }

    /** Отправляет данные нескольких backend-запросов в одном запросе. */
    @JvmStatic
    fun backend(requests: ArrayList<BackendRequest>, handler: BackendResponse) {
        // The form is built before the ApiClient check, so when there is no client the handler
        // gets no callback at all, not even onFinish.
        val data = HashMap<String, String>()
        for (request in requests) {
            for ((path, value) in request.data.entries) {
                // "a[b]" превращается в "data[name][a][b]"
                val key = if (path.contains("[")) {
                    // Only the first opening bracket is rewritten. With name users, filter[id][]
                    // becomes filter][id][] and then data[users][filter][id][].
                    val parts = Pattern.compile("\\[").matcher(path)
                    val secondStep = parts.replaceFirst("][")
                    "data[${request.name}][${secondStep}"
                } else {
                    "data[${request.name}][${path}]"
                }
                // Keys from different requests that produce the same string overwrite each other,
                // and the last one wins.
                data[key] = value
            }
        }
        val apiClient = ApiClient.getInstance() ?: return
        apiClient.post("/start/backend", data, object : ApiClient.ApiResponseHandler() {
            override fun onFinish() {
                handler.onFinish()
            }

            override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                if (error.isNotEmpty()) {
                    val errors = ArrayList<String>()
                    for (item in error) {
                        errors.add(item.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    errors.clear()
                } else {
                    // Only the error list is checked here; a missing data entry still counts as
                    // success, with an empty map.
                    val result = Utils.getMapItem(response, "data")
                    if (result != null) {
                        handler.onSuccess(result)
                    } else {
                        handler.onSuccess(emptyMap())
                    }
                }
            }

            override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiClient.ApiMessage>, success: ArrayList<ApiClient.ApiMessage>) {
                val errors = ArrayList<String>()
                for (item in error) {
                    errors.add(item.text)
                }
                handler.onFailure(errors.toTypedArray())
                errors.clear()
            }
        })
    }
}
