/*
 * Logs in or registers a user with credentials from an external social service, posting to two
 * endpoints through the shared ApiClient and storing the returned API token on that client when it
 * succeeds. Login has three outcomes: success with a token, a call to onRegister (first error
 * "connection_not_found", or a reply without a token), and failure. Register sends the service
 * credentials plus profile fields from a caller-supplied map and shows any server "messages" to
 * the user. It succeeds only when a non-empty token comes back. In both methods a status other
 * than "success" gives a single access-denied error and opens no screen.
 */
package ru.privalix.app.api

import java.util.HashMap
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.SocialService

object UsersConnectionsApiClient {
    /**
     * onRegister fires in place of onFailure when the server's first error is
     * "connection_not_found" or when the reply holds no token.
     */
    interface LoginResponse {
        fun onSuccess() {}
        fun onRegister() {}
        fun onFailure(errors: Array<String>) {}
    }

    @JvmStatic
    fun login(service: SocialService, handler: LoginResponse) {
        // A null service gid fails at once with a localized error, and no request is sent.
        val serviceGid = service.gid
        if (serviceGid == null) {
            handler.onFailure(arrayOf(LanguagePages.get("error_invalid_data")))
            return
        }

        // A missing token, secret or user id is sent as an empty string rather than being left
        // out.
        ApiClient.instance?.post(
            url = "/users_connections/oauth_login",
            params = hashMapOf(
                "service_gid" to serviceGid,
                "access_token" to (service.token ?: ""),
                "access_token_secret" to (service.tokenSecret ?: ""),
                "service_user_id" to (service.userId ?: ""),
            ),
            handler = object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // Any status but "success" collapses into one localized access-denied error;
                    // the server's own error texts are dropped.
                    if (response["response"] != "success") {
                        handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                        return
                    }

                    if (error.isNotEmpty()) {
                        // Only the first error is examined. Errors [connection_not_found, x] lead
                        // to onRegister, while [x, connection_not_found] reports both texts as
                        // failure.
                        if (error[0].text.equals("connection_not_found")) {
                            handler.onRegister()
                        } else {
                            val errorsLst: ArrayList<String> = ArrayList()
                            for (em in error) {
                                errorsLst.add(em.text)
                            }
                            handler.onFailure(errorsLst.toTypedArray())
                            errorsLst.clear()
                        }
                    } else {
                        // This failure text is a fixed literal, not a LanguagePages lookup.
                        val responseData = Utils.getMapItem(response, "data")
                        if (responseData == null) {
                            handler.onFailure(arrayOf("API error"))
                            return
                        }
                        val apiToken = Utils.getStringItem(responseData, "token")
                        // An empty token is taken as "not registered yet" rather than as an error.
                        if (apiToken.isEmpty()) {
                            handler.onRegister()
                        } else {
                            // The token is set on the shared client before onSuccess runs, so the
                            // handler already finds it in place.
                            ApiClient.instance?.setToken(apiToken)
                            handler.onSuccess()
                        }
                    }
                }

                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorsLst: ArrayList<String> = ArrayList()
                    for (em in error) {
                        errorsLst.add(em.text)
                    }
                    handler.onFailure(errorsLst.toTypedArray())
                }
            }
        )
    }

    interface RegisterResponse {
        fun onSuccess() {}
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * Profile fields are read from data by key; a key that is absent is still sent, with whatever
     * Utils.getStringItem returns for it.
     */
    @JvmStatic
    fun register(
        service: SocialService,
        data: HashMap<String, String>,
        handler: RegisterResponse
    ) {
        val serviceGid = service.gid
        if (serviceGid == null) {
            handler.onFailure(arrayOf(LanguagePages.get("error_invalid_data")))
            return
        }

        // date_end is formatted as "yyyy-MM-dd HH:mm:ss" when the service gives an expiry, and
        // otherwise is a fixed zero date in the same layout.
        ApiClient.instance?.post(
            url = "/users_connections/oauth_register",
            params = hashMapOf(
                "service_gid" to serviceGid,
                "access_token" to (service.token ?: ""),
                "access_token_secret" to (service.tokenSecret ?: ""),
                "date_end" to (
                    if (service.dateExpired != null)
                        Utils.formatDate(service.dateExpired, "yyyy-MM-dd HH:mm:ss")
                    else
                        "0000-00-00 00:00:00"
                ),
                "service_user_id" to (service.userId ?: ""),
                "service_user_fname" to Utils.getStringItem(data, "fname"),
                "service_user_sname" to Utils.getStringItem(data, "sname"),
                "service_user_email" to Utils.getStringItem(data, "email"),
                "user_type" to Utils.getStringItem(data, "user_type"),
                "looking_user_type" to Utils.getStringItem(data, "looking_user_type"),
                "birth_date" to Utils.getStringItem(data, "birth_date"),
                "nickname" to Utils.getStringItem(data, "nickname"),
                "password" to Utils.getStringItem(data, "password"),
                "country_code" to Utils.getStringItem(data, "country_code"),
                "region_id" to Utils.getStringItem(data, "region_id"),
                "city_id" to Utils.getStringItem(data, "city_id"),
            ),
            handler = object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (response["response"] != "success") {
                        handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                        return
                    }

                    if (error.isNotEmpty()) {
                        val errorsLst: ArrayList<String> = ArrayList()
                        for (em in error) {
                            errorsLst.add(em.text)
                        }
                        handler.onFailure(errorsLst.toTypedArray())
                        errorsLst.clear()
                    } else {
                        // Server messages are shown even on the success path, skipping empty
                        // texts. This runs before the token check, so the messages appear even
                        // when registration then fails with "No token".
                        val messages: ArrayList<Any>? = Utils.getListItem(response, "messages")
                        if (!messages.isNullOrEmpty()) {
                            for (message in messages) {
                                val text = Convert.stringValue(message)
                                if (text.isNotEmpty()) {
                                    MessagesHelper.instance?.add(text)
                                }
                            }
                        }

                        val responseData = Utils.getMapItem(response, "data")
                        if (responseData == null) {
                            handler.onFailure(arrayOf("API error"))
                            return
                        }
                        val apiToken = Utils.getStringItem(responseData, "token")
                        // Unlike login, a reply without a token is a failure here, not a call to
                        // onRegister.
                        if (apiToken.isEmpty()) {
                            handler.onFailure(arrayOf("No token"))
                        } else {
                            ApiClient.instance?.setToken(apiToken)
                            handler.onSuccess()
                        }
                    }
                }

                // Failure at the request level: the error texts are passed on as an array, and an
                // empty error list gives an empty array.
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorsLst: ArrayList<String> = ArrayList()
                    for (em in error) {
                        errorsLst.add(em.text)
                    }
                    handler.onFailure(errorsLst.toTypedArray())
                }
            }
        )
    }
}
