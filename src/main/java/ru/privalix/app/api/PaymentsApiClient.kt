/*
 * Wraps five payment endpoints of the shared ApiClient: the currency list, payment system data,
 * invoice creation, a withdrawal request and the withdrawal history. Each public method builds a
 * map of string parameters and posts it through ApiClient.getInstance(); if that returns null,
 * nothing is sent and no callback fires. An anonymous ApiResponseHandler checks
 * ResponseChecks.isSuccess first, then that the errors list is empty, and only then pulls the
 * payload and converts it into arrays for the caller's response interface. Server errors become
 * their texts, and a failed success check becomes the localized "access_denied" string.
 */
package ru.privalix.app.api

import java.util.ArrayList
import java.util.HashMap

import ru.privalix.app.api.ApiClient.ApiMessage
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Currency
import ru.privalix.app.models.WithdrawalRequest
import ru.privalix.app.helpers.utils.ResponseChecks


object PaymentsApiClient {
    /**
     * Both callbacks have empty default bodies, so a caller can override only the one it needs.
     */
    interface CurrenciesResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(currencies: Array<Currency>) {}
    }

    /**
     * Загрузить список доступных валют
     */
    @JvmStatic
    fun currencies(handler: CurrenciesResponse) {
        // The endpoint takes no parameters, so an empty map is posted.
        ApiClient.getInstance()?.post("/payments/get_currencies", hashMapOf<String, String>(), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                json_data: MutableMap<String, Any?>,
                errors: ArrayList<ApiMessage>,
                messages: ArrayList<ApiMessage>
            ) {
                // The order matters: an unsuccessful response reports access denied even if errors
                // were also sent, and server errors win over any payload present.
                if (ResponseChecks.isSuccess(json_data)) {
                    if (errors.isEmpty()) {
                        // If no "currencies" list can be read, the caller gets the fixed,
                        // non-localized "API error" text instead of an empty success.
                        val currencies_data = Utils.getListItem(json_data, "currencies")
                        if (currencies_data != null) {
                            val currencies: ArrayList<Currency> = ArrayList();

                            for (item in currencies_data) {
                                // An entry that is not a map, or that Currency.load rejects, is
                                // dropped without notice. So three server entries with one
                                // malformed give a two-element array.
                                try {
                                    @Suppress("UNCHECKED_CAST")
                                    currencies.add(Currency().load(item as Map<String, Any>))
                                } catch (e: Exception) {
                                    // Ошибка парсинга
                                }
                            }

                            // The caller gets a new array from toTypedArray, so clearing this list
                            // and the temporary list afterwards does not empty what onSuccess
                            // received.
                            currencies_data.clear()

                            handler.onSuccess(currencies.toTypedArray<Currency>())

                            currencies.clear()
                        } else
                            handler.onFailure(arrayOf("API error"))
                    } else {
                        // Error texts are passed on in the server's order; the same conversion is
                        // repeated in every handler of this object.
                        val err_arr = ArrayList<String>()
                        for (error in errors)
                            err_arr.add(error.text)
                        handler.onFailure(err_arr.toTypedArray<String>())

                        err_arr.clear()
                    }
                } else
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
            }

            // The failure path passes error texts through without checks; if errors is empty, the
            // caller gets an empty array.
            override fun onFailure(
                json_data: MutableMap<String, Any?>,
                errors: ArrayList<ApiMessage>,
                messages: ArrayList<ApiMessage>
            ) {
                val err_arr = ArrayList<String>()
                for (error in errors)
                    err_arr.add(error.text)
                handler.onFailure(err_arr.toTypedArray<String>())
            }

        })
    }

    /**
     * Загрузка данных платежной системы
     */
    interface PaymentSystemResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(data: Map<String, Any>) {}
    }
    @JvmStatic
    fun paymentSystem(GUID: String, handler: PaymentSystemResponse) {
        // The system identifier is sent under the key "system_gid".
        ApiClient.getInstance()?.post("/payments/get_system", hashMapOf("system_gid" to GUID), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                json_data: MutableMap<String, Any?>,
                errors: ArrayList<ApiMessage>,
                messages: ArrayList<ApiMessage>
            ) {
                if (ResponseChecks.isSuccess(json_data)) {
                    if (errors.isEmpty()) {
                        // The payload must be a map under "data"; otherwise the localized
                        // "error_invalid_data" text is reported.
                        val system_data = Utils.getMapItem(json_data, "data")

                        if (system_data != null) {
                            handler.onSuccess(system_data)

                            // Only this endpoint also runs the base handler's onSuccess, and it
                            // does so after the caller's callback has returned.
                            super.onSuccess(json_data, errors, messages)
                        } else
                            handler.onFailure(arrayOf(LanguagePages.get("error_invalid_data")))
                    } else {
                        val err_arr = ArrayList<String>()
                        for (error in errors)
                            err_arr.add(error.text)
                        handler.onFailure(err_arr.toTypedArray<String>())

                        err_arr.clear()
                    }
                } else
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
            }

            override fun onFailure(
                json_data: MutableMap<String, Any?>,
                errors: ArrayList<ApiMessage>,
                messages: ArrayList<ApiMessage>
            ) {
                val err_arr = ArrayList<String>()
                for (error in errors)
                    err_arr.add(error.text)
                handler.onFailure(err_arr.toTypedArray<String>())
            }

        })
    }

    /**
     * Создать инвойс для оплаты
     */
    interface PayResponse {
        /**
         * On success both onSuccess overloads are called, the invoice form first and then the
         * URL-only form, so an implementer should override just one of them.
         */
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(invoice_id: Int?, paymentUrl: String, messages: Array<String>) {}
        fun onSuccess(paymentUrl: String, messages: Array<String>) {}
    }
    @JvmStatic
    fun pay(
        systemGid: String,
        paymentType: String,
        amount: Float,
        currency: String,
        paymentData: HashMap<String, String>,
        handler: PayResponse
    ) {
        // The amount is formatted by Convert.stringValue; the other values are sent as given.
        val params = hashMapOf(
            "system_gid" to systemGid,
            "payment_type_gid" to paymentType,
            "amount" to Convert.stringValue(amount),
            "currency_gid" to currency
        )
        // Extra payment fields are flattened into bracketed keys. For example, {"card" to "x"} is
        // sent as "payment_data[card]" = "x".
        for ((key, value) in paymentData)
            params["payment_data[$key]"] = value

        ApiClient.getInstance()?.post("/payments/send", params, object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                json_data: MutableMap<String, Any?>,
                errors: ArrayList<ApiMessage>,
                messages: ArrayList<ApiMessage>
            ) {
                if (ResponseChecks.isSuccess(json_data)) {
                    if (errors.isEmpty()) {
                        // The URL is read before the payment map is checked and goes to the caller
                        // as returned by getStringItem.
                        val payment_url: String = Utils.getStringItem(json_data, "payment_url")
                        val payment_data = Utils.getMapItem(json_data, "payment")

                        // Success needs a "payment" map even though only its nested data is used;
                        // without it the caller gets "API error".
                        if (payment_data != null) {
                            // On success, server messages are passed to the caller as plain texts.
                            val msg_arr: Array<String> = messages.map { it.text }.toTypedArray()

                            // The invoice id comes from payment.payment_data.id_payment. When that
                            // inner map is missing, the invoice callback gets null while the URL
                            // and messages are still delivered.
                            Utils.getMapItem(payment_data, "payment_data")?.let {
                                val invoice_id = Utils.getIntItem(it, "id_payment")
                                handler.onSuccess(invoice_id, payment_url, msg_arr)
                                handler.onSuccess(payment_url, msg_arr)
                            } ?: run {
                                handler.onSuccess(null, payment_url, msg_arr)
                                handler.onSuccess(payment_url, msg_arr)
                            }
                        } else
                            handler.onFailure(arrayOf("API error"))
                    } else {
                        val err_arr = ArrayList<String>()
                        for (error in errors)
                            err_arr.add(error.text)
                        handler.onFailure(err_arr.toTypedArray<String>())
                        err_arr.clear()
                    }
                } else
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
            }

            override fun onFailure(
                json_data: MutableMap<String, Any?>,
                errors: ArrayList<ApiMessage>,
                messages: ArrayList<ApiMessage>
            ) {
                val err_arr = ArrayList<String>()
                for (error in errors)
                    err_arr.add(error.text)
                handler.onFailure(err_arr.toTypedArray<String>())
            }

        })
    }

    /**
     * Запрос на вывод средств
     */
    interface WithdrawalResponse {
        /**
         * The success callback carries only server messages, because the withdrawal endpoint
         * returns no payload that is read here.
         */
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(messages: Array<String>) {}
    }
    @JvmStatic
    fun withdrawal(amount: Int, comment: String, handler: WithdrawalResponse) {
        // The integer amount and the comment are sent as plain strings with no local validation.
        ApiClient.getInstance()?.post("/payments/withdrawal", hashMapOf(
            "amount" to amount.toString(),
            "comment" to comment
        ), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                json_data: MutableMap<String, Any?>,
                errors: ArrayList<ApiMessage>,
                messages: ArrayList<ApiMessage>
            ) {
                if (ResponseChecks.isSuccess(json_data)) {
                    if (errors.isEmpty()) {
                        // No payload is read; when the response passes the checks and has no
                        // errors, the request counts as accepted.
                        val msg_array = ArrayList<String>()
                        for (msg in messages)
                            msg_array.add(msg.text)
                        handler.onSuccess(msg_array.toTypedArray())
                        msg_array.clear()
                    } else {
                        val err_arr = ArrayList<String>()
                        for (error in errors)
                            err_arr.add(error.text)
                        handler.onFailure(err_arr.toTypedArray<String>())

                        err_arr.clear()
                    }
                } else
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
            }

            override fun onFailure(
                json_data: MutableMap<String, Any?>,
                errors: ArrayList<ApiMessage>,
                messages: ArrayList<ApiMessage>
            ) {
                val err_arr = ArrayList<String>()
                for (error in errors)
                    err_arr.add(error.text)
                handler.onFailure(err_arr.toTypedArray<String>())
            }

        })
    }

    /**
     * Запрос списка выводов
     */
    interface WithdrawalsResponse {
        /**
         * The success callback gives one page of requests together with the total reported by the
         * server.
         */
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(requests: Array<WithdrawalRequest>, total: Int) {}
    }
    @JvmStatic
    fun withdrawals(page: Int, handler: WithdrawalsResponse) {
        // The page number is sent as a string; its base and range are left to the server.
        ApiClient.getInstance()?.post("/payments/withdrawals", hashMapOf("page" to page.toString()), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                json_data: MutableMap<String, Any?>,
                errors: ArrayList<ApiMessage>,
                messages: ArrayList<ApiMessage>
            ) {
                if (ResponseChecks.isSuccess(json_data)) {
                    if (errors.isEmpty()) {
                        val requests: ArrayList<WithdrawalRequest> = ArrayList()

                        // A missing "requests" list is not a failure here: the caller gets an
                        // empty array plus the total, unlike the currency list.
                        val requests_data = Utils.getListItem(json_data, "requests")
                        if (requests_data != null) {
                            for (request in requests_data) {
                                // As with currencies, an entry that fails the cast or load is
                                // skipped.
                                try {
                                    @Suppress("UNCHECKED_CAST")
                                    val new_request = WithdrawalRequest()
                                    requests.add(new_request.load(request as Map<String, Any>))
                                } catch (e: Exception) {
                                    // Ошибка парсинга
                                }
                            }
                        }

                        // The total is read separately from the list, so skipped entries do not
                        // reduce it, and it can exceed the array length.
                        val total = Utils.getIntItem(json_data, "total")

                        handler.onSuccess(requests.toTypedArray<WithdrawalRequest>(), total)
                    } else {
                        val err_arr = ArrayList<String>()
                        for (error in errors)
                            err_arr.add(error.text)
                        handler.onFailure(err_arr.toTypedArray<String>())

                        err_arr.clear()
                    }
                } else
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
            }

            // Failures pass the server's error texts through unchanged, with the same conversion
            // as the other endpoints.
            override fun onFailure(
                json_data: MutableMap<String, Any?>,
                errors: ArrayList<ApiMessage>,
                messages: ArrayList<ApiMessage>
            ) {
                val err_arr = ArrayList<String>()
                for (error in errors)
                    err_arr.add(error.text)
                handler.onFailure(err_arr.toTypedArray<String>())
            }

        })
    }
}
