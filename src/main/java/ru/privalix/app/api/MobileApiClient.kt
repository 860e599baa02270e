/*
 * Sends the app's mobile API requests through the shared ApiClient instance and turns each reply
 * into a small callback interface. Each call posts a string map to a fixed path; when
 * ApiClient.getInstance() returns null nothing is sent and no callback fires. Every response
 * handler has the same shape: a failed ResponseChecks.isSuccess gives the "access_denied" text and
 * returns early, a non-empty error list gives its texts, and otherwise the call's own success path
 * runs, with the base handler called last. The init reply is handled by InitResponseHandler, the
 * language change updates pages, properties and the active language itself, and the other calls
 * only report success or parse InApp products.
 */
package ru.privalix.app.api

import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.LanguagesHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.ResponseChecks
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.InApp

/**
 * Клиент мобильного API
 */
object MobileApiClient {

    /**
     * Callback InitResponse
     */
    interface InitResponse {
        /**
         * Every callback method in this object has an empty default body, so implementers override
         * only what they use; on success both onSuccess methods are called, the map one first.
         */
        fun onSuccess(data: Map<String, Any>) {}
        fun onSuccess() {}
        /**
         * Receives the server's error texts, a single "access_denied" or "error_api_response"
         * text, or an empty array when a transport failure carries no messages.
         */
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * Callback ChangeLanguageResponse
     */
    interface ChangeLanguageResponse {
        /**
         * The same two-step success as InitResponse, called only after pages, properties and the
         * active language are updated.
         */
        fun onSuccess(data: Map<String, Any>) {}
        fun onSuccess() {}
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * Callback SetFcmTokenResponse
     */
    interface SetFcmTokenResponse {
        /**
         * Called when the reply passes the check and has no error messages; nothing from the body
         * is passed on.
         */
        fun onSuccess() {}
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * Callback DeleteFcmTokenResponse
     */
    interface DeleteFcmTokenResponse {
        /**
         * Follows the same success rule as SetFcmTokenResponse.
         */
        fun onSuccess() {}
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * Callback VerifyPurchaseResponse
     */
    interface VerifyPurchaseResponse {
        /**
         * Success means the server reported no errors for the purchase; no purchase data is
         * returned.
         */
        fun onSuccess() {}
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * Callback InAppResponse
     */
    interface InAppResponse {
        /**
         * Receives the products that loaded, possibly an empty list when every entry failed.
         */
        fun onSuccess(inapps: ArrayList<InApp>) {}
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * Инициализация с активным языком
     * @param handler InitResponse
     */
    fun initialize(handler: InitResponse) {
        // With no active language the id is 0, which makes the overload below leave the id out of
        // the path.
        val langId = LanguagesHelper.getActiveLanguage()?.id ?: 0
        initialize(langId, handler)
    }

    /**
     * Инициализация: загрузка языков, настроек, модулей и данных пользователя
     * @param langId Int
     * @param handler InitResponse
     */
    fun initialize(langId: Int, handler: InitResponse) {
        // Only a positive id is appended, so 5 gives "/mobile/init/5" and 0 gives "/mobile/init";
        // the body is empty, and with no ApiClient instance the handler is never called.
        val client = ApiClient.getInstance()
        client?.post(
            "/mobile/init" + (if (langId > 0) "/" + langId else ""),
            HashMap(),
            InitResponseHandler(handler)
        )
    }

    /**
     * Смена языка
     * @param langId Int
     * @param handler ChangeLanguageResponse
     */
    @JvmStatic
    fun changeLanguage(langId: Int, handler: ChangeLanguageResponse) {
        // The id is sent as a string, so 3 goes as lang_id "3"; the null-instance rule above
        // applies to every request below.
        ApiClient.getInstance()?.post(
            "/mobile/change_lang",
            HashMap(mapOf("lang_id" to langId.toString())),
            object : ApiClient.ApiResponseHandler() {

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // The return skips super.onSuccess, as in every handler of this object.
                    if (!ResponseChecks.isSuccess(response)) {
                        handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                        return
                    }

                    if (error.isEmpty()) {
                        // A reply without a "data" map gets the "error_api_response" text and
                        // changes nothing.
                        Utils.getMapItem(response, "data")
                            ?.let { data ->

                                Utils.getMapItem(data, "l")?.also {
                                    // Only the pages and properties are refreshed here; the
                                    // language list stays as it is, and a missing properties
                                    // section clears the stored one.
                                    LanguagePages.set(it)
                                }

                                Utils.getMapItem(data, "properties")?.also {
                                    SettingsHelper.set("properties", it)
                                } ?: run {
                                    SettingsHelper.clear("properties")
                                }

                                // The active language becomes the requested id, not one read from
                                // the reply, and only when the reply has a "data" map.
                                LanguagesHelper.setActiveLanguage(langId)

                                handler.onSuccess(response as Map<String, Any>)
                                handler.onSuccess()

                            }
                            ?: handler.onFailure(arrayOf(LanguagePages.get("error_api_response")))
                    }
                    else {
                        handler.onFailure(error.map {
                            it.text
                        }.toTypedArray())
                    }

                    super.onSuccess(response, error, success)
                }

                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // Each failure handler in this object copies the message texts in order, so an
                    // empty error list reaches the caller as an empty array.
                    handler.onFailure(
                        ArrayList<String>()
                            .also {
                                error.forEach { message ->
                                    it.add(message.text)
                                }
                            }
                            .toTypedArray()
                    )

                    super.onFailure(response, error, success)
                }
            }
        )
    }

    /**
     * Установка FCM регистрационного токена
     * @param token String
     * @param handler SetFcmTokenResponse
     */
    @JvmStatic
    fun setFcmToken(deviceId: String, token: String, handler: SetFcmTokenResponse) {
        // The device id and token go as device_id and registration_id; success depends only on the
        // check and an empty error list.
        ApiClient.getInstance()?.post(
            "/mobile/setFcmRegistrationToken",
            HashMap(mapOf(
                "device_id" to deviceId,
                "registration_id" to token
            )),
            object : ApiClient.ApiResponseHandler() {

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (!ResponseChecks.isSuccess(response)) {
                        handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                        return
                    }

                    if (error.isEmpty()) {
                        handler.onSuccess()
                    }
                    else {
                        handler.onFailure(error.map {
                            it.text
                        }.toTypedArray())
                    }

                    super.onSuccess(response, error, success)
                }

                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    handler.onFailure(
                        ArrayList<String>()
                            .also {
                                error.forEach { message ->
                                    it.add(message.text)
                                }
                            }
                            .toTypedArray()
                    )

                    super.onFailure(response, error, success)
                }
            }
        )
    }

    /**
     * Удаление FCM регистрационного токена
     * @param handler DeleteFcmTokenResponse
     */
    @JvmStatic
    fun deleteFcmToken(deviceId: String, handler: DeleteFcmTokenResponse) {
        // Only device_id is sent; the reply is judged the same way as in setFcmToken.
        ApiClient.getInstance()?.post(
            "/mobile/deleteFcmRegistrationToken",
            HashMap(mapOf(
                "device_id" to deviceId
            )),
            object : ApiClient.ApiResponseHandler() {

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (!ResponseChecks.isSuccess(response)) {
                        handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                        return
                    }

                    if (error.isEmpty()) {
                        handler.onSuccess()
                    }
                    else {
                        handler.onFailure(error.map {
                            it.text
                        }.toTypedArray())
                    }

                    super.onSuccess(response, error, success)
                }

                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    handler.onFailure(
                        ArrayList<String>()
                            .also {
                                error.forEach { message ->
                                    it.add(message.text)
                                }
                            }
                            .toTypedArray()
                    )

                    super.onFailure(response, error, success)
                }
            }
        )
    }

    @JvmStatic
    fun inApp(model: String? = null, handler: InAppResponse) {

        val data = HashMap<String, String>()

        // The type is always "android", and a model is added only when non-null, so a null model
        // sends just this one field.
        data["type"] = "android"

        model?.also {
            data["model"] = it
        }

        // The path and the type field both name the platform, and the reply's "data" must be a
        // list rather than a map.
        ApiClient.getInstance()?.post(
            "/mobile/productList/android",
            data,
            object : ApiClient.ApiResponseHandler() {

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (!ResponseChecks.isSuccess(response)) {
                        handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                        return
                    }

                    if (error.isEmpty()) {
                        // Each element is cast to a map and loaded into an InApp, and elements
                        // that throw are skipped, so the handler can get fewer products than the
                        // server listed.
                        Utils.getListItem(response, "data")?.let {
                            val inapps = ArrayList<InApp>()
                            it.forEach { datum ->
                                try {
                                    inapps.add(InApp().load(datum as Map<String, Any>))
                                }
                                catch (ignored: Exception) { }
                            }
                            handler.onSuccess(inapps)
                        }
                        ?: run {
                            // A missing list gives an empty error array, and the return skips
                            // super.onSuccess here as well.
                            handler.onFailure(arrayOf())
                            return
                        }
                    }
                    else {
                        handler.onFailure(error.map {
                            it.text
                        }.toTypedArray())
                    }

                    super.onSuccess(response, error, success)
                }

                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    handler.onFailure(
                        ArrayList<String>()
                            .also {
                                error.forEach { message ->
                                    it.add(message.text)
                                }
                            }
                            .toTypedArray()
                    )

                    super.onFailure(response, error, success)
                }
            }
        )
    }

    /**
     * Gives Java callers a form without the model, since a Kotlin default argument is not exposed
     * to Java without JvmOverloads.
     */
    @JvmStatic
    fun inApp(handler: InAppResponse) = inApp(null, handler)


    @JvmStatic
    fun verifyPurchase(productId: String, purchaseToken: String, handler: VerifyPurchaseResponse) {
        // productId and purchaseToken are sent under those same keys; the reply body is not read
        // beyond the check and the error list.
        ApiClient.getInstance()?.post(
            "/mobile/verifyPurchase/android",
            HashMap(mapOf(
                "productId" to productId,
                "purchaseToken" to purchaseToken
            )),
            object : ApiClient.ApiResponseHandler() {

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (!ResponseChecks.isSuccess(response)) {
                        handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                        return
                    }

                    if (error.isEmpty()) {
                        handler.onSuccess()
                    }
                    else {
                        handler.onFailure(error.map {
                            it.text
                        }.toTypedArray())
                    }

                    super.onSuccess(response, error, success)
                }

                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // A transport failure passes every message text through in order, then the
                    // base handler runs.
                    handler.onFailure(
                        ArrayList<String>()
                            .also {
                                error.forEach { message ->
                                    it.add(message.text)
                                }
                            }
                            .toTypedArray()
                    )

                    super.onFailure(response, error, success)
                }
            }
        )
    }
}
