/*
 * Wraps the server's user endpoints: account login, logout, registration, confirmation and
 * restore, settings and profile edits, avatar upload and removal, notifications, search, guest
 * lists, featured and new-user lists, and profile views. Each public method follows the same
 * pattern. It fetches the shared ApiClient.instance and returns silently if it is null. Otherwise
 * it builds a string parameter map, posts or uploads it to a fixed path, and passes an
 * ApiResponseHandler. That handler turns the raw response map into a call on the caller's matching
 * callback interface. Responses are checked in a fixed order: first ResponseChecks.isSuccess, then
 * the error message list, then the expected data keys. Only then is onSuccess called.
 */
package ru.privalix.app.api

import android.graphics.Bitmap
import android.net.Uri

import java.io.ByteArrayInputStream
import java.io.IOException

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.api.ApiClient.ApiMessage
import ru.privalix.app.api.ApiClient.ApiResponseHandler
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.LanguagesHelper
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.fieldeditor.FieldFabric
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Report
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.User
import ru.privalix.app.models.UserNotification
import ru.privalix.app.models.fieldeditor.BaseField
import ru.privalix.app.models.fieldeditor.Section
import ru.privalix.app.models.fieldeditor.types.CheckboxField
import ru.privalix.app.models.fieldeditor.types.TextField
import ru.privalix.app.models.fieldeditor.types.TextareaField

import ru.privalix.app.helpers.utils.ResponseChecks

object UsersApiClient {

    /**
     * Page number that search(handler) sends when the caller gives none, so pages are counted from
     * 1 in that call.
     */
    private const val pageDefault = 1
    /**
     * Page size sent as items_on_page by the search overloads that take no perPage argument.
     */
    private const val perPageDefault = 12

    /**
     * Every callback interface here gives each method an empty default body, so an implementer
     * overrides only the outcomes it cares about. Here onSuccess receives a derived flag rather
     * than a raw field: it is true only when content_buy_block is set and available is not.
     */
    interface ActivateUserActivateInSearchResponse {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess(contentBuyBlock: Boolean) {}
    }

    /**
     * onSuccess carries no data: it means the response passed the access check and had no error
     * messages.
     */
    interface ActiveInSearchResponse {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess() {}
    }

    /**
     * Unlike ActivateUserActivateInSearchResponse, both raw flags reach onSuccess unchanged, so
     * the caller combines them itself.
     */
    interface AvailableUserActivateInSearchResponse {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess(available: Boolean, contentBuyBlock: Boolean) {}
    }

    /**
     * Shared by both avatar overloads, the Bitmap upload and the Uri upload, which report outcomes
     * the same way.
     */
    interface AvatarResponse {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess() {}
    }

    /**
     * The messages passed to onSuccess are the non-empty strings from the response's top-level
     * messages list.
     */
    interface ChangeEmailResponse {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess(messages: Array<String>) {}
    }

    interface ChangePasswordResponse {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess(messages: Array<String>) {}
    }

    interface ConfirmResponse {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess(messages: Array<String>) {}
    }

    /**
     * onFailure may receive an empty array when access is denied; in that case the denial text
     * goes to MessagesHelper instead.
     */
    interface DeleteAccountResponse {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess() {}
    }

    interface DeleteAvatarResponse {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess() {}
    }

    /**
     * onError may get an empty list: failed requests and denied access both pass one. viewsDates
     * maps the integer form of each view_dates key to a formatted date string.
     */
    interface GuestsResponse {
        fun onError(errors: ArrayList<String>) {}

        fun onSuccess(
            users: ArrayList<User>,
            totalRows: Int,
            viewsDates: Map<Int, String>
        ) {}
    }

    /**
     * onFinish is forwarded from the base handler's onFinish. onSuccess(false) means the server
     * flagged need_confirm; onSuccess(true) is a plain successful login.
     */
    interface LoginResponse {
        fun onFailure(errors: Array<String>) {}

        fun onFinish() {}

        fun onSuccess(confirmed: Boolean) {}
    }

    interface LogoutResponse {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess() {}
    }

    /**
     * Errors arrive as an ArrayList here, where most interfaces in this object take an Array.
     */
    interface NotificationsResponse {
        fun onFailure(errors: ArrayList<String>) {}

        fun onSuccess(notifications: ArrayList<UserNotification>) {}
    }

    interface ProfileResponse {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess(fields: Array<BaseField>) {}
    }

    /**
     * Failures come through onError rather than onFailure. The confirm flag is read from
     * data.confirm of the registration response.
     */
    interface RegisterResponse {
        fun onError(errors: Array<String>) {}

        fun onSuccess(confirm: Boolean, messages: Array<String>) {}
    }

    interface RestoreResponse {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess(messages: Array<String>) {}
    }

    interface SaveNotificationResponse {
        fun onFailure(errors: ArrayList<String>) {}

        fun onSuccess() {}
    }

    interface SaveResponse {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess() {}
    }

    interface SaveSectionResponse {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess() {}
    }

    /**
     * Access denial goes to onDenied rather than onError. Both onSuccess overloads are called for
     * every successful response, so an implementer should override just one of them to avoid
     * handling the result twice.
     */
    interface SearchResponse {
        fun onDenied() {}

        fun onError(errors: Array<String>) {}

        fun onSuccess(users: Array<User>) {}

        fun onSuccess(users: Array<User>, totalRows: Int) {}
    }

    /**
     * count is the number the caller asked for, echoed back; it is not the size of the users list.
     */
    interface UsersResponse {
        fun onError(errors: ArrayList<String>) {}

        fun onSuccess(users: ArrayList<User>, count: Int) {}
    }

    /**
     * On success both overloads run: first onSuccess(user), then onSuccess(user, sections). An
     * implementer normally overrides only one.
     */
    interface ViewResponse {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess(user: User) {}

        fun onSuccess(user: User, sections: Array<Section>) {}
    }

    @JvmStatic
    fun activateUserActivateInSearch(handler: ActivateUserActivateInSearchResponse) {
        // When no ApiClient exists the method returns without calling any handler method. This
        // holds for every request method here, so a caller waiting on a callback gets nothing.
        val apiClient = ApiClient.instance
        if (apiClient == null) {
            return
        }
        // The request carries no parameters; the path alone selects the server action.
        val apiParams = HashMap<String, String>()
        val items = "/users/activate_user_activate_in_search"
        apiClient.post(
            items,
            apiParams,
            object : ApiResponseHandler() {
                // Transport- or server-level failure: each ApiMessage is reduced to its text, the
                // handler gets the array, and then the base handler's own onFailure runs.
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiMessage>,
                    success: ArrayList<ApiMessage>,
                ) {
                    val errors = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    super.onFailure(response, error, success)
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiMessage>,
                    success: ArrayList<ApiMessage>,
                ) {
                    // Access is checked before the error list. A denied response therefore reports
                    // only the access_denied text, even if it also carries error messages.
                    val access = ResponseChecks.isSuccess(response)
                    if (!access) {
                        handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                        return
                    }
                    if (error.isNotEmpty()) {
                        val errors = ArrayList<String>()
                        for (message in error) {
                            errors.add(message.text)
                        }
                        handler.onFailure(errors.toTypedArray())
                        // Clearing the list does not affect the handler, because toTypedArray
                        // already copied the strings into a new array.
                        errors.clear()
                    } else {
                        // The flags sit under a data map; a response without that map is reported
                        // as a generic API error.
                        val data = Utils.getMapItem(response, "data")
                        if (data == null) {
                            handler.onFailure(arrayOf("API error"))
                        } else {
                            val contentBuyBlock = Utils.getBooleanItem(data, "content_buy_block")
                            // Worked cases: content_buy_block true with available false gives
                            // onSuccess(true). With available true it gives false. With
                            // content_buy_block false the result is false whatever available says.
                            val blocked = contentBuyBlock && !Utils.getBooleanItem(data, "available")
                            handler.onSuccess(blocked)
                        }
                    }
                    super.onSuccess(response, error, success)
                }
            }
        )
    }

    @JvmStatic
    fun availableUserActivateInSearch(handler: AvailableUserActivateInSearchResponse) {
        val apiClient = ApiClient.instance
        if (apiClient == null) {
            return
        }
        val apiParams = HashMap<String, String>()
        val items = "/users/available_user_activate_in_search"
        apiClient.post(
            items,
            apiParams,
            object : ApiResponseHandler() {
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiMessage>,
                    success: ArrayList<ApiMessage>,
                ) {
                    val errors = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    super.onFailure(response, error, success)
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiMessage>,
                    success: ArrayList<ApiMessage>,
                ) {
                    val access = ResponseChecks.isSuccess(response)
                    if (!access) {
                        handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                        return
                    }
                    if (error.isNotEmpty()) {
                        val errors = ArrayList<String>()
                        for (message in error) {
                            errors.add(message.text)
                        }
                        handler.onFailure(errors.toTypedArray())
                        errors.clear()
                    } else {
                        val data = Utils.getMapItem(response, "data")
                        if (data == null) {
                            handler.onFailure(arrayOf("API error"))
                        } else {
                            val available = Utils.getBooleanItem(data, "available")
                            val contentBuyBlock = Utils.getBooleanItem(data, "content_buy_block")
                            handler.onSuccess(available, contentBuyBlock)
                        }
                    }
                    super.onSuccess(response, error, success)
                }
            }
        )
    }

    @JvmStatic
    fun avatar(image: Bitmap, handler: AvatarResponse) {
        val dataStream: ByteArrayInputStream = Utils.asByteArray(image, Bitmap.CompressFormat.PNG)
        // For a ByteArrayInputStream, available() returns the count of unread bytes. On a fresh
        // stream that is the whole PNG, so the array is sized to hold all of it.
        val byteArray = ByteArray(dataStream.available())
        try {
            dataStream.read(byteArray)
        } catch (exception: IOException) {
            // This failure is reported before the ApiClient lookup, so the handler hears about bad
            // image data even when no client exists.
            handler.onFailure(arrayOf(LanguagePages.get("error_invalid_data")))
            return
        }
        val apiClient = ApiClient.instance
        if (apiClient == null) {
            return
        }
        val post = HashMap<String, String>()
        // Uploads to the same save path used by save, saveSection and deleteAvatar. The bytes go
        // in the form field user_icon with file name image.png and type image/png, alongside an
        // empty parameter map.
        apiClient.upload(
            "/users/save",
            post,
            byteArray,
            "user_icon",
            "image.png",
            "image/png",
            object : ApiResponseHandler() {
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiMessage>,
                    success: ArrayList<ApiMessage>,
                ) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiMessage>,
                    success: ArrayList<ApiMessage>,
                ) {
                    val access: Boolean = ResponseChecks.isSuccess(response)
                    if (!access) {
                        handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                        return
                    }
                    // An empty error list is the only condition for success here; no data keys are
                    // read from the response.
                    if (!error.isEmpty()) {
                        val errors: ArrayList<String> = ArrayList<String>()
                        for (message in error) {
                            errors.add(message.text)
                        }
                        handler.onFailure(errors.toTypedArray())
                        errors.clear()
                    } else {
                        handler.onSuccess()
                    }
                }
            })
    }

    @JvmStatic
    fun changeEmail(email: String, handler: ChangeEmailResponse) {
        val apiClient = ApiClient.instance
        if (apiClient == null) {
            return
        }
        var apiParams = hashMapOf("email" to email, "contact_save" to "1")
        var items = "/users/settings"
        apiClient.post(items, apiParams, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onFailure(errors.toTypedArray())
                super.onFailure(response, error, success)
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean = ResponseChecks.isSuccess(response)
                if (!access) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    errors.clear()
                } else {
                    // Success messages are read from the top-level messages key, not from a data
                    // map. A response without that key counts as an API error, even with no errors
                    // listed.
                    val messages = Utils.getListItem(response, "messages")
                    if (messages == null) {
                        handler.onFailure(arrayOf("API error"))
                    } else {
                        val parsedMessages: ArrayList<String> = ArrayList<String>()
                        // Each entry is converted to text and empty results are dropped: a
                        // messages list of ["Saved", ""] reaches onSuccess as ["Saved"].
                        for (messageObject in messages) {
                            val message = Convert.stringValue(messageObject!!)
                            if (message.length > 0) {
                                parsedMessages.add(message)
                            }
                        }
                        handler.onSuccess(parsedMessages.toTypedArray())
                        parsedMessages.clear()
                    }
                }
                super.onSuccess(response, error, success)
            }
        })
    }

    @JvmStatic
    fun changePassword(
        password: String,
        repassword: String,
        handler: ChangePasswordResponse,
    ) {
        val apiClient = ApiClient.instance
        if (apiClient == null) {
            return
        }
        // password_save marks this as the password form on the shared settings path; changeEmail
        // sends contact_save instead.
        val apiParams = hashMapOf("password" to password, "repassword" to repassword, "password_save" to "1")
        apiClient.post("/users/settings", apiParams, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onFailure(errors.toTypedArray())
                super.onFailure(response, error, success)
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean =
                    ResponseChecks.isSuccess(response)
                if (!access) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    errors.clear()
                } else {
                    val messages = Utils.getListItem(response, "messages")
                    if (messages == null) {
                        handler.onFailure(arrayOf("API error"))
                    } else {
                        val parsedMessages: ArrayList<String> = ArrayList<String>()
                        for (messageObject in messages) {
                            val message = Convert.stringValue(messageObject!!)
                            if (message.length > 0) {
                                parsedMessages.add(message)
                            }
                        }
                        handler.onSuccess(parsedMessages.toTypedArray())
                        parsedMessages.clear()
                    }
                }
                super.onSuccess(response, error, success)
            }
        })
    }

    @JvmStatic
    fun checkActiveInSearch(handler: ActiveInSearchResponse) {
        val apiClient = ApiClient.instance ?: return

        val apiParams = hashMapOf("gid" to "user_activate_in_search")
        var items = "/users/isActiveService"
        apiClient.post(items, apiParams, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onFailure(errors.toTypedArray())
                super.onFailure(response, error, success)
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean = ResponseChecks.isSuccess(response)
                if (!access) {
                    handler.onFailure(
                        arrayOf(
                            LanguagePages.get("access_denied")
                        )
                    )
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    errors.clear()
                } else {
                    // Success carries no payload: reaching this line means the access check passed
                    // and no error messages came back.
                    handler.onSuccess()
                }
            }
        })
    }

    @JvmStatic
    fun confirm(code: String, handler: ConfirmResponse) {
        val apiClient = ApiClient.instance ?: return

        val apiParams = hashMapOf("code" to code)
        var items = "/users/confirm"
        apiClient.post(items, apiParams, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onFailure(errors.toTypedArray())
                super.onFailure(response, error, success)
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean = ResponseChecks.isSuccess(response)
                if (!access) {
                    handler.onFailure(
                        arrayOf(
                            LanguagePages.get("access_denied")
                        )
                    )
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                } else {
                    val messages = Utils.getListItem(response, "messages")
                    if (messages == null) {
                        handler.onFailure(arrayOf("API error"))
                    } else {
                        val parsedMessages: ArrayList<String> = ArrayList<String>()
                        for (messageObject in messages) {
                            val message = Convert.stringValue(messageObject!!)
                            if (message.length > 0) {
                                parsedMessages.add(message)
                            }
                        }
                        handler.onSuccess(parsedMessages.toTypedArray())
                        parsedMessages.clear()
                    }
                }
                super.onSuccess(response, error, success)
            }
        })
    }

    @JvmStatic
    fun deleteAccount(handler: DeleteAccountResponse) {
        val apiClient = ApiClient.instance ?: return

        val apiParams = HashMap<String, String>()
        var items = "/users/delete_account"
        apiClient.post(items, apiParams, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onFailure(errors.toTypedArray())
                super.onFailure(response, error, success)
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean = ResponseChecks.isSuccess(response)
                if (!access) {
                    // On denial the handler gets an empty array. The user-facing text goes to
                    // MessagesHelper when that helper exists, and navigation to a service form is
                    // triggered.
                    handler.onFailure(arrayOf<String>())
                    val helper = MessagesHelper.instance
                    if (helper != null) {
                        helper.add(LanguagePages.get("access_denied"))
                    }
                    // Opens the service form for the ability_delete service on the current
                    // activity, which may be null if ApplicationHelper has none.
                    NavigationHelper.serviceForm(
                        ApplicationHelper.instance?.activity,
                        "ability_delete"
                    )
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    errors.clear()
                } else {
                    // resetLogins runs before onSuccess, so whatever it resets is already reset
                    // when the caller's success code runs.
                    ApiClient.resetLogins()
                    handler.onSuccess()
                }
                super.onSuccess(response, error, success)
            }
        })
    }

    @JvmStatic
    fun deleteAvatar(handler: DeleteAvatarResponse) {
        val apiClient = ApiClient.instance ?: return

        val apiParams = hashMapOf("user_icon_delete" to "1")
        var items = "/users/save"
        apiClient.post(items, apiParams, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onFailure(errors.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean = ResponseChecks.isSuccess(response)
                if (!access) {
                    handler.onFailure(
                        arrayOf(
                            LanguagePages.get("access_denied")
                        )
                    )
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    errors.clear()
                } else {
                    handler.onSuccess()
                }
            }
        })
    }

    @JvmStatic
    fun featured(handler: UsersResponse) {
        featured("", 50, handler)
    }

    @JvmStatic
    fun guests(page: Int, handler: GuestsResponse) {
        val apiClient = ApiClient.instance ?: return

        val post = hashMapOf("period" to "all", "page" to page.toString())
        apiClient.post("/users/my_guests", post, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                // The server's messages are dropped on this path; onError always receives an empty
                // list here.
                handler.onError(ArrayList<String>())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean =
                    ResponseChecks.isSuccess(response)
                // On denial the caller gets an empty error list. The access_denied text goes to
                // MessagesHelper, and the subscription screen is requested through the current
                // BaseActivity's launcher, or null if the activity is not one.
                if (!access) {
                    handler.onError(ArrayList<String>())

                    val helper = MessagesHelper.instance
                    if (helper != null) {
                        helper.add(LanguagePages.get("access_denied"))
                    }
                    val activity = ApplicationHelper.instance?.activity
                    NavigationHelper.subscription(
                        (activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                        SettingsHelper.getSubscription()
                    )
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onError(errors)
                    errors.clear()
                } else {
                    val data = Utils.getMapItem(response, "data")
                    if (data != null) {
                        // Built before the users are checked, but used only when the full success
                        // path below is reached.
                        val viewsDates = HashMap<Int, String>()
                        val map = Utils.getMapItem(data, "view_dates")
                        if (map != null) {
                            var key: String
                            for (entry in map.entries) {
                                key = entry.key
                                // An entry is skipped whenever converting its key to an int or
                                // formatting its value throws, so one bad date does not lose the
                                // rest.
                                try {
                                    viewsDates.put(
                                        Convert.intValue(key),
                                        Utils.formatDateAndTime(Convert.stringValue(entry.value))
                                    )
                                } catch (ignored: Exception) {
                                }
                            }
                        }
                        // A non-empty result needs all of these: data, data.page_data, total_rows
                        // above zero, and a data.users list. If any of them is missing the code
                        // falls through to the empty result below.
                        val pageData = Utils.getMapItem(data, "page_data")
                        if (pageData != null) {
                            val totalRows: Int = Utils.getIntItem(pageData, "total_rows")
                            if (totalRows > 0) {
                                val users = Utils.getListItem(data, "users")
                                if (users != null) {
                                    val u: ArrayList<User> = ArrayList<User>()
                                    for (userObject in users) {
                                        try {
                                            // The unchecked cast and User.load sit in the try, so
                                            // entries that are not maps or fail to load are
                                            // dropped silently.
                                            u.add(User().load(userObject as Map<String, Any>))
                                        } catch (ignored: Exception) {
                                        }
                                    }
                                    // totalRows is the server's count, not u.size. With total_rows
                                    // 40 and 3 of 12 entries unloadable, the handler gets 9 users
                                    // and 40.
                                    handler.onSuccess(u, totalRows, viewsDates)
                                    return
                                }
                            }
                        }
                    }
                    // Fallback for every incomplete success response. For example, total_rows 0
                    // with a non-empty users list still yields an empty list, 0, and an empty date
                    // map, and any dates parsed above are discarded.
                    handler.onSuccess(ArrayList<User>(), 0, HashMap<Int, String>())
                }
            }
        })
    }

    @JvmStatic
    fun lastRegistered(handler: UsersResponse) {
        lastRegistered("", 50, handler)
    }

    @JvmStatic
    fun login(email: String, password: String, handler: LoginResponse) {
        val apiClient = ApiClient.instance ?: return

        apiClient.requestToken(email.trim { it <= ' ' }, password.trim { it <= ' ' },
            object : ApiResponseHandler() {
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiMessage>,
                    success: ArrayList<ApiMessage>,
                ) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    super.onFailure(response, error, success)
                }

                // Forwards the end-of-request signal to the caller first, then lets the base
                // handler run its own onFinish.
                override fun onFinish() {
                    handler.onFinish()
                    super.onFinish()
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiMessage>,
                    success: ArrayList<ApiMessage>,
                ) {
                    val access: Boolean =
                        ResponseChecks.isSuccess(response)
                    if (!access) {
                        handler.onFailure(
                            arrayOf(
                                LanguagePages.get("access_denied")
                            )
                        )
                        return
                    }
                    // need_confirm is read from the top level of the response and checked before
                    // the error list. If it is set, the result is onSuccess(false) even when error
                    // messages are present.
                    val need_confirm: Boolean = Utils.getBooleanItem(response, "need_confirm")
                    if (need_confirm) {
                        handler.onSuccess(false)
                    } else if (!error.isEmpty()) {
                        val errors: ArrayList<String> = ArrayList<String>()
                        for (message in error) {
                            errors.add(message.text)
                        }
                        handler.onFailure(errors.toTypedArray())
                        errors.clear()
                    } else {
                        handler.onSuccess(true)
                    }
                    super.onSuccess(response, error, success)
                }
            })
    }

    @JvmStatic
    fun logout(handler: LogoutResponse) {
        val apiClient = ApiClient.instance ?: return

        val apiParams = HashMap<String, String>()
        var items = "/users/logout"
        apiClient.post(items, apiParams, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onFailure(errors.toTypedArray())
                super.onFailure(response, error, success)
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean = ResponseChecks.isSuccess(response)
                if (!access) {
                    handler.onFailure(
                        arrayOf(
                            LanguagePages.get("access_denied")
                        )
                    )
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    errors.clear()
                } else {
                    ApiClient.resetLogins()
                    handler.onSuccess()
                }
                super.onSuccess(response, error, success)
            }
        })
    }

    @JvmStatic
    fun notifications(handler: NotificationsResponse) {
        val apiClient = ApiClient.instance ?: return

        val apiParams = HashMap<String, String>()
        val items = "/users/settings/notifications"
        apiClient.post(items, apiParams, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                // The ArrayList is handed over as is. It is not cleared afterwards, unlike the
                // array-based methods.
                handler.onFailure(errors)
                super.onFailure(response, error, success)
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean =
                    ResponseChecks.isSuccess(response)
                if (!access) {
                    handler.onFailure(
                        arrayListOf(
                            LanguagePages.get("access_denied")
                        )
                    )
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors)
                } else {
                    // The list is read from the top-level notifications key.
                    val notifications = Utils.getListItem(response, "notifications")
                    if (notifications == null) {
                        handler.onFailure(arrayListOf("API error"))
                        // Returning here skips super.onSuccess for a response without
                        // notifications, while the path below reaches it.
                        return
                    }
                    val items: ArrayList<UserNotification> = ArrayList<UserNotification>()
                    for (notificationData in notifications) {
                        try {
                            // Entries that are not maps or fail to load into a UserNotification
                            // are skipped, so the list may be shorter than the server's.
                            items.add(UserNotification().load(notificationData as Map<String, Any>))
                        } catch (ignored: Exception) {
                        }
                    }
                    handler.onSuccess(items)
                }
                super.onSuccess(response, error, success)
            }
        })
    }

    @JvmStatic
    fun profile(code: String, handler: ProfileResponse) {
        val post = HashMap<String, String>()
        // The id parameter is added only when stored userData exists. Otherwise the request goes
        // without an id.
        val userData = SettingsHelper.get("userData")
        if (userData != null) {
            val id: String = Utils.getStringItem(userData, "id")
            post.put("id", id)
        }
        post.put("section", code)
        // lang_id is sent only for a positive active language id. A missing language or an id of 0
        // leaves it out.
        val languageId = LanguagesHelper.getActiveLanguage()?.id
        if (languageId != null && languageId > 0) {
            post.put("lang_id", languageId.toString())
        }
        // The parameters are built before the client check, so with no client that work is
        // discarded and nothing is reported.
        val apiClient = ApiClient.instance ?: return

        apiClient.post("/users/profile", post, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onFailure(errors.toTypedArray())
                super.onFailure(response, error, success)
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean =
                    ResponseChecks.isSuccess(response)
                if (!access) {
                    // Denied access sends an empty array to the handler. It then shows the denial
                    // text through MessagesHelper and requests the subscription screen, as guests
                    // does.
                    handler.onFailure(arrayOf<String>())
                    val helper = MessagesHelper.instance
                    if (helper != null) {
                        helper.add(LanguagePages.get("access_denied"))
                    }
                    val activity = ApplicationHelper.instance?.activity
                    NavigationHelper.subscription(
                        (activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                        SettingsHelper.getSubscription()
                    )
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    errors.clear()
                } else {
                    val data = Utils.getMapItem(response, "data")
                    if (data == null) {
                        handler.onFailure(arrayOf("API error"))
                    } else {
                        // fields_data is a map, and only its values are used. The fields come in
                        // that map's iteration order, and its keys are ignored.
                        val fields = Utils.getMapItem(data, "fields_data")
                        if (fields == null) {
                            handler.onFailure(arrayOf("API error"))
                        } else {
                            val items: ArrayList<BaseField> = ArrayList<BaseField>()
                            for (fieldObject in fields.values) {
                                // FieldFabric.loadField failures, including entries that are not
                                // maps, drop that one field and keep the others.
                                try {
                                    items.add(
                                        FieldFabric.loadField(
                                            fieldObject as Map<String, Any>
                                        )
                                    )
                                } catch (ignored: Exception) {
                                }
                            }
                            handler.onSuccess(items.toTypedArray())
                            items.clear()
                        }
                    }
                }
                super.onSuccess(response, error, success)
            }
        })
    }

    @JvmStatic
    fun register(data: HashMap<String, String>, handler: RegisterResponse) {
        // Copies the entries into a new map, so the caller's data map is not modified by the put
        // calls below.
        val params = HashMap<String, String>()
        for (entry in data.entries) {
            params.put(entry.key, entry.value)
        }
        val password = data.get("password")
        // repassword is always set to the password value, replacing any repassword in data. With
        // password "abc" both are sent as "abc"; with no password key, repassword is sent as an
        // empty string.
        params.put("repassword", if (password != null) password else "")
        val apiClient = ApiClient.instance ?: return

        apiClient.post("/users/registration", params, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onError(errors.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean =
                    ResponseChecks.isSuccess(response)
                if (!access) {
                    handler.onError(
                        arrayOf(
                            LanguagePages.get("access_denied")
                        )
                    )
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onError(errors.toTypedArray())
                    errors.clear()
                } else {
                    val responseData = Utils.getMapItem(response, "data")
                    if (responseData == null) {
                        handler.onError(arrayOf("API error"))
                    } else {
                        // A missing or empty token counts as an API error, even though the server
                        // listed no errors.
                        val token: String = Utils.getStringItem(responseData, "token")
                        if (token.isEmpty()) {
                            handler.onError(arrayOf("API error"))
                        } else {
                            // The token is stored before onSuccess runs, so requests made from the
                            // success callback already carry it. The safe call makes this a no-op
                            // if the client instance is gone.
                            ApiClient.instance?.setToken(token)
                            val confirm: Boolean = Utils.getBooleanItem(responseData, "confirm")
                            val messages: ArrayList<String> = ArrayList<String>()
                            // Messages are read through ApiClient.readApiMessages, and only when
                            // the key exists. The other methods here read plain strings with
                            // getListItem instead.
                            if (response.containsKey("messages")) {
                                for (message in ApiClient.readApiMessages(
                                    response,
                                    "messages"
                                )) {
                                    messages.add(message.text)
                                }
                            }
                            handler.onSuccess(confirm, messages.toTypedArray())
                        }
                    }
                }
            }
        })
    }

    @JvmStatic
    fun restore(email: String, handler: RestoreResponse) {
        val apiClient = ApiClient.instance ?: return

        val apiParams = hashMapOf("email" to email)
        var items = "/users/restore"
        apiClient.post(items, apiParams, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onFailure(errors.toTypedArray())
                super.onFailure(response, error, success)
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean = ResponseChecks.isSuccess(response)
                if (!access) {
                    handler.onFailure(
                        arrayOf(
                            LanguagePages.get("access_denied")
                        )
                    )
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    errors.clear()
                } else {
                    val messages = Utils.getListItem(response, "messages")
                    if (messages == null) {
                        handler.onFailure(arrayOf("API error"))
                    } else {
                        val parsedMessages: ArrayList<String> = ArrayList<String>()
                        for (messageObject in messages) {
                            val message = Convert.stringValue(messageObject!!)
                            if (message.length > 0) {
                                parsedMessages.add(message)
                            }
                        }
                        handler.onSuccess(parsedMessages.toTypedArray())
                    }
                }
                super.onSuccess(response, error, success)
            }
        })
    }

    @JvmStatic
    fun save(user: User, handler: SaveResponse) {
        val post: HashMap<String, String> = user.data()
        post.put("section", "personal")
        val apiClient = ApiClient.instance ?: return

        apiClient.post("/users/save", post, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onFailure(errors.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean = ResponseChecks.isSuccess(response)
                if (!access) {
                    handler.onFailure(
                        arrayOf(
                            LanguagePages.get("access_denied")
                        )
                    )
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    errors.clear()
                } else {
                    handler.onSuccess()
                }
            }
        })
    }

    @JvmStatic
    fun saveNotification(notification: UserNotification, handler: SaveNotificationResponse) {
        val post: HashMap<String, String> = notification.data()
        post.put("notification_save", "1")
        val apiClient = ApiClient.instance ?: return

        apiClient.post("/users/settings/notifications", post, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onFailure(errors)
                super.onFailure(response, error, success)
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean = ResponseChecks.isSuccess(response)
                if (!access) {
                    handler.onFailure(
                        arrayListOf(
                            LanguagePages.get("access_denied")
                        )
                    )
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors)
                    errors.clear()
                } else {
                    handler.onSuccess()
                }
                super.onSuccess(response, error, success)
            }
        })
    }

    @JvmStatic
    fun saveSection(
        id: Int,
        section: String,
        fields: Array<BaseField>,
        handler: SaveSectionResponse,
    ) {
        val params = HashMap<String, String>()
        params.put("section", section)
        // id is sent only when positive, so an id of 0 or less leaves it out.
        if (id > 0) {
            params.put("id", Convert.stringValue(id))
        }
        // Fields whose field alias is null send nothing. A later field with the same alias
        // replaces an earlier one's value, because every branch uses put.
        for (field in fields) {
            val alias = field.field
            val codeValue = field.codeValue
            if (alias != null) {
                // The type checks run before the array check. A TextField or TextareaField always
                // sends its value, whatever its codeValue holds.
                if (field is TextField) {
                    val value = field.value
                    params.put(
                        alias,
                        Convert.stringValue(if (value != null) value else "")
                    )
                } else if (field is TextareaField) {
                    val value = field.value
                    params.put(
                        alias,
                        Convert.stringValue(if (value != null) value else "")
                    )
                } else if (field is CheckboxField) {
                    // An unset checkbox counts as unchecked, so it is sent as "0".
                    var current = field.value
                    if (current == null) {
                        current = false
                    }
                    params.put(
                        alias,
                        if (Convert.booleanValue(current)) "1" else "0"
                    )
                } else if (codeValue != null && codeValue.javaClass.isArray) {
                    var items = arrayOf<String>()
                    try {
                        // If the cast to Array<String> throws, items stays empty and the field
                        // contributes no parameters.
                        items = codeValue as Array<String>
                    } catch (ignored: Exception) {
                    }
                    for (i in items.indices) {
                        params.put(alias + "[" + i + "]", Convert.stringValue(items[i]))
                    }
                } else {
                    // All other field types send codeValue as a string, or an empty string when it
                    // is null.
                    val value = field.codeValue
                    params.put(alias, Convert.stringValue(if (value != null) value else ""))
                }
            }
        }
        val apiClient = ApiClient.instance ?: return

        apiClient.post("/users/save", params, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onFailure(errors.toTypedArray())
                super.onFailure(response, error, success)
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean = ResponseChecks.isSuccess(response)
                if (!access) {
                    // Denied access sends an empty array to the handler, then shows the denial
                    // text and requests the subscription screen, as profile does.
                    handler.onFailure(arrayOf<String>())
                    val helper = MessagesHelper.instance
                    if (helper != null) {
                        helper.add(LanguagePages.get("access_denied"))
                    }
                    val activity = ApplicationHelper.instance?.activity
                    NavigationHelper.subscription(
                        (activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                        SettingsHelper.getSubscription()
                    )
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    errors.clear()
                } else {
                    handler.onSuccess()
                }
                super.onSuccess(response, error, success)
            }
        })
    }

    @JvmStatic
    fun search(handler: SearchResponse) {
        search(HashMap<String, String>(), pageDefault, perPageDefault, handler)
    }

    @JvmStatic
    fun view(id: Int, handler: ViewResponse) {
        val apiClient = ApiClient.instance ?: return

        var apiParams = hashMapOf("id" to id.toString(), "section" to "view")
        apiClient.post("/users/view", apiParams, ViewHandler(handler))
    }

    @JvmStatic
    fun featured(type: String, count: Int, handler: UsersResponse) {
        val apiClient = ApiClient.instance ?: return

        val post = hashMapOf("user_type" to type, "count" to count.toString())
        apiClient.post("/users/get_featured", post, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onError(errors)
                super.onFailure(response, error, success)
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean =
                    ResponseChecks.isSuccess(response)
                if (!access) {
                    handler.onError(ArrayList<String>())

                    val helper = MessagesHelper.instance
                    if (helper != null) {
                        helper.add(LanguagePages.get("access_denied"))
                    }
                    val activity = ApplicationHelper.instance?.activity
                    NavigationHelper.subscription(
                        (activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                        SettingsHelper.getSubscription()
                    )
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onError(errors)
                    errors.clear()
                } else {
                    // The users are expected under data.items. If either level is missing, the
                    // caller gets onError with an empty list and super.onSuccess is not reached.
                    val data = Utils.getMapItem(response, "data")
                    if (data == null) {
                        handler.onError(ArrayList<String>())
                        return
                    }
                    val items = Utils.getListItem(data, "items")
                    if (items == null) {
                        handler.onError(ArrayList<String>())
                        return
                    }
                    val u: ArrayList<User> = ArrayList<User>()
                    for (item in items) {
                        try {
                            // Items that are not maps or fail User.load are skipped silently.
                            u.add(User().load(item as Map<String, Any>))
                        } catch (ignored: Exception) {
                        }
                    }
                    // The requested count is passed back, not the number parsed: asking for 50 and
                    // getting 3 users gives onSuccess(list of 3, 50).
                    handler.onSuccess(u, count)
                }
                super.onSuccess(response, error, success)
            }
        })
    }

    @JvmStatic
    fun lastRegistered(type: String, count: Int, handler: UsersResponse) {
        val apiClient = ApiClient.instance ?: return

        val post = hashMapOf("user_type" to type, "count" to count.toString())
        apiClient.post("/users/get_new", post, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onError(errors)
                super.onFailure(response, error, success)
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean =
                    ResponseChecks.isSuccess(response)
                if (!access) {
                    handler.onError(ArrayList<String>())

                    val helper = MessagesHelper.instance
                    if (helper != null) {
                        helper.add(LanguagePages.get("access_denied"))
                    }
                    val activity = ApplicationHelper.instance?.activity
                    NavigationHelper.subscription(
                        (activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                        SettingsHelper.getSubscription()
                    )
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onError(errors)
                    errors.clear()
                } else {
                    // A data value that is missing or not a list gives onError with an empty list.
                    val data = Utils.getListItem(response, "data")
                    if (data == null) {
                        handler.onError(ArrayList<String>())
                        return
                    }
                    val u: ArrayList<User> = ArrayList<User>()
                    for (item in data) {
                        try {
                            u.add(User().load(item as Map<String, Any>))
                        } catch (ignored: Exception) {
                        }
                    }
                    // As in featured, count is the requested number, not u.size.
                    handler.onSuccess(u, count)
                }
                super.onSuccess(response, error, success)
            }
        })
    }

    @JvmStatic
    fun search(page: Int, handler: SearchResponse) {
        search(HashMap<String, String>(), page, perPageDefault, handler)
    }

    @JvmStatic
    fun search(filters: HashMap<String, String>, page: Int, handler: SearchResponse) {
        search(filters, page, perPageDefault, handler)
    }

    @JvmStatic
    fun search(
        filters: HashMap<String, String>,
        page: Int,
        perPage: Int,
        handler: SearchResponse,
    ) {
        // The filters are copied, and page and items_on_page are put afterwards. A filters map
        // containing page=5 called with page 2 therefore sends page 2.
        val post = HashMap<String, String>()
        for (entry in filters.entries) {
            post.put(entry.key, entry.value)
        }
        post.put("page", Convert.stringValue(page))
        post.put("items_on_page", Convert.stringValue(perPage))
        val apiClient = ApiClient.instance ?: return

        apiClient.post("/users/search", post, object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onError(errors.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean =
                    ResponseChecks.isSuccess(response)
                if (!access) {
                    // Denial gets its own callback here, with no message and no navigation, unlike
                    // the other list requests.
                    handler.onDenied()
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onError(errors.toTypedArray())
                    errors.clear()
                } else {
                    val data = Utils.getMapItem(response, "data")
                    if (data == null) {
                        handler.onError(arrayOf("API error"))
                    } else {
                        val pageData = Utils.getMapItem(data, "page_data")
                        // A missing page_data counts as a total of 0, which leads to the empty
                        // result below even if users were returned.
                        val totalCount: Int = if ((pageData != null)) Utils.getIntItem(
                            pageData,
                            "total_rows"
                        ) else 0
                        // Both overloads are called in turn with empty results, so an implementer
                        // that overrides both handles the empty page twice.
                        if (totalCount == 0) {
                            handler.onSuccess(arrayOf<User>())
                            handler.onSuccess(arrayOf<User>(), 0)
                        } else {
                            val usersList: ArrayList<User> = ArrayList<User>()
                            val users = Utils.getListItem(data, "users")
                            if (users != null) {
                                for (userObject in users) {
                                    val user = User()
                                    try {
                                        usersList.add(user.load(userObject as Map<String, Any>))
                                    } catch (ignored: Exception) {
                                    }
                                }
                                // Clears the users list that is still held inside the response map
                                // once its users have been copied.
                                users.clear()
                            }
                            // Each overload gets its own array from toTypedArray, so the
                            // usersList.clear() that follows does not empty what the handlers
                            // received.
                            handler.onSuccess(usersList.toTypedArray())
                            handler.onSuccess(usersList.toTypedArray(), totalCount)
                            usersList.clear()
                        }
                    }
                }
            }
        })
    }

    @JvmStatic
    fun avatar(filePath: Uri, handler: AvatarResponse) {
        val apiClient = ApiClient.instance ?: return

        apiClient.upload("/users/save", hashMapOf("section" to "logo"), filePath, "user_icon", "image.png", object : ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onFailure(errors.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>,
            ) {
                val access: Boolean =
                    ResponseChecks.isSuccess(response)
                if (!access) {
                    handler.onFailure(
                        arrayOf(
                            LanguagePages.get("access_denied")
                        )
                    )
                    return
                }
                if (!error.isEmpty()) {
                    val errors: ArrayList<String> = ArrayList<String>()
                    for (message in error) {
                        errors.add(message.text)
                    }
                    handler.onFailure(errors.toTypedArray())
                    errors.clear()
                } else {
                    handler.onSuccess()
                }
            }
        })
    }

    // Response handler for the user view request
    private open class ViewHandler(handler: ViewResponse) :
        ApiResponseHandler() {
        /**
         * The caller's callbacks, kept for the single response this handler serves.
         */
        private val handler: ViewResponse = handler

        /**
         * Failures pass only the message texts on; the base onFailure is not called here.
         */
        override fun onFailure(
            response: MutableMap<String, Any?>,
            error: ArrayList<ApiMessage>,
            success: ArrayList<ApiMessage>,
        ) {
            val errors: ArrayList<String> = ArrayList<String>()
            for (message in error) {
                errors.add(message.text)
            }
            handler.onFailure(errors.toTypedArray())
        }

        override fun onSuccess(
            response: MutableMap<String, Any?>,
            error: ArrayList<ApiMessage>,
            success: ArrayList<ApiMessage>,
        ) {
            val access: Boolean =
                ResponseChecks.isSuccess(response)
            // Denial sends an empty array to the handler, shows the access_denied text through
            // MessagesHelper, and requests the subscription screen.
            if (!access) {
                handler.onFailure(arrayOf<String>())

                val helper = MessagesHelper.instance
                if (helper != null) {
                    helper.add(LanguagePages.get("access_denied"))
                }
                val activity = ApplicationHelper.instance?.activity
                NavigationHelper.subscription(
                    (activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                    SettingsHelper.getSubscription()
                )
                return
            }
            if (!error.isEmpty()) {
                val errors: ArrayList<String> = ArrayList<String>()
                for (message in error) {
                    errors.add(message.text)
                }
                handler.onFailure(errors.toTypedArray())
                errors.clear()
            } else {
                val data = Utils.getMapItem(response, "data")
                if (data == null) {
                    handler.onFailure(arrayOf("API Error"))
                } else {
                    // A missing user map and a user whose loaded id is 0 both end in onFailure
                    // with an empty array, so the caller cannot tell them apart from each other.
                    val userData = Utils.getMapItem(data, "user")
                    if (userData == null) {
                        handler.onFailure(arrayOf<String>())
                    } else {
                        val user = User().load(userData)
                        val userId = user.id
                        if (userId == 0) {
                            handler.onFailure(arrayOf<String>())
                        } else {
                            // Sections are optional. Without a data.sections map the user is still
                            // reported, with an empty sections array.
                            val sections = ArrayList<Section>()
                            val sectionsData = Utils.getMapItem(data, "sections")
                            if (sectionsData != null) {
                                for (sectionObject in sectionsData.values) {
                                    try {
                                        // A section that fails to load is passed to Report.crash
                                        // and skipped, while the remaining sections still load.
                                        sections.add(Section().load(sectionObject as Map<String, Any>))
                                    } catch (e: Exception) {
                                        Report.crash(e)
                                    }
                                }
                            }
                            // Both overloads run in this order for every successful view; the
                            // plain-user one comes first.
                            handler.onSuccess(user)
                            handler.onSuccess(user, sections.toTypedArray())
                            sections.clear()
                        }
                    }
                }
            }
        }
    }
}
