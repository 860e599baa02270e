/*
 * Wraps the server's "like me" endpoints: who liked the current user, matches, settings, the play
 * feed, and like, skip and unlike actions. Each method posts string parameters through
 * ApiClient.instance with an anonymous ApiResponseHandler, and results come back only through
 * small listener interfaces. Every success path checks in the same order: a response that fails
 * Utils.isResponseOk is reported as an empty failure and opens the subscription flow; then any
 * server errors are reported; only then is the payload read. If ApiClient.instance is null, the
 * safe call skips the request and the handler is never called. The overloads without a type pick
 * global or local play from SettingsHelper at the moment of the call.
 */
package ru.privalix.app.api

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.PlayType
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.User

object LikeMeApiClient {

    /**
     * Requests one page of users who liked the current user; page goes out as its decimal string,
     * so page 2 is sent as "2". Nothing is returned, and the outcome arrives later through
     * handler.
     */
    @JvmStatic
    fun likedMe(page: Int, handler: LikedMeResponse) {
        ApiClient.instance?.post(
            "/like_me/likedMe", hashMapOf(Pair("page", page.toString())),
            object : ApiClient.ApiResponseHandler() {
                // Copies each ApiMessage text in order, so two errors become a two-element array;
                // an empty errors list reaches the handler as an empty array, not as null.
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorsArray = ArrayList<String>()
                    for (error in errors) {
                        errorsArray.add(error.text)
                    }
                    handler.onFailure(errorsArray.toTypedArray())
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // Runs before the errors check, so a not-ok response always starts the
                    // subscription redirect, even if it also carries messages. The handler gets an
                    // empty array because the user is shown the localized text looked up under
                    // "access_denied" instead.
                    if (!Utils.isResponseOk(response)) {
                        handler.onFailure(emptyArray())
                        MessagesHelper.instance?.showMessage(LanguagePages.get("access_denied"))
                        // The current activity is cast with as?, so when it is null or not a
                        // BaseActivity, a null launcher is passed to
                        // NavigationHelper.subscription.
                        NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                        return
                    }

                    // Errors inside an ok response still count as failure, and the "users" payload
                    // is not read at all in that case.
                    if (errors.isNotEmpty()) {
                        val errorsArray = ArrayList<String>()


                        for (error in errors) {
                            errorsArray.add(error.text)
                        }

                        handler.onFailure(errorsArray.toTypedArray())
                        // toTypedArray already produced a separate array for the handler, so
                        // clearing the list afterwards does not empty what the handler received.
                        errorsArray.clear()
                        return
                    }

                    // A count of zero short-circuits: the handler gets an empty array and 0
                    // without "users" being read, even if the response holds a list.
                    val count = Utils.getIntItem(response, "count")

                    if (count == 0) {
                        handler.onSuccess(arrayOf(), 0)
                        return
                    }

                    // Each entry must be a map that User.load accepts; a non-map entry fails the
                    // cast and any exception from load is caught, so that entry is dropped.
                    // Example: three entries with one broken one give two users.
                    val array = ArrayList<User>()
                    val list = Utils.getListItem(response, "users")

                    if (list != null) {
                        for (item in list) {
                            try {
                                val user = User()
                                @Suppress("UNCHECKED_CAST")
                                array.add(user.load(item as Map<String, Any>))
                            } catch (exception: Exception) {
                                // entries that cannot be parsed are skipped
                            }
                        }

                        list.clear()
                    }

                    // count is passed on as the server sent it, not as array.size, so with skipped
                    // entries or paging it can be larger than the array, as with count 40 and 20
                    // users on the page.
                    handler.onSuccess(array.toTypedArray(), count)
                    array.clear()
                }
            }
        )
    }

    /**
     * Same request and parsing flow as likedMe, including the zero-count shortcut and the dropping
     * of unparseable entries, but it targets "/like_me/matches" and reports to a MatchesResponse.
     */
    @JvmStatic
    fun matches(page: Int, handler: MatchesResponse) {
        ApiClient.instance?.post(
            "/like_me/matches", hashMapOf(Pair("page", page.toString())),
            object : ApiClient.ApiResponseHandler() {
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorsArray = ArrayList<String>()
                    for (error in errors) {
                        errorsArray.add(error.text)
                    }
                    handler.onFailure(errorsArray.toTypedArray())
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (!Utils.isResponseOk(response)) {
                        handler.onFailure(emptyArray())
                        MessagesHelper.instance?.showMessage(LanguagePages.get("access_denied"))
                        NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                        return
                    }

                    if (errors.isNotEmpty()) {
                        val errorsArray = ArrayList<String>()


                        for (error in errors) {
                            errorsArray.add(error.text)
                        }

                        handler.onFailure(errorsArray.toTypedArray())
                        errorsArray.clear()
                        return
                    }

                    // As in likedMe, count is the server's figure and is passed through unchanged
                    // to onSuccess.
                    val count = Utils.getIntItem(response, "count")

                    if (count == 0) {
                        handler.onSuccess(arrayOf(), 0)
                        return
                    }

                    val array = ArrayList<User>()
                    val list = Utils.getListItem(response, "users")

                    if (list != null) {
                        for (item in list) {
                            try {
                                val user = User()
                                @Suppress("UNCHECKED_CAST")
                                array.add(user.load(item as Map<String, Any>))
                            } catch (exception: Exception) {
                                // entries that cannot be parsed are skipped
                            }
                        }

                        list.clear()
                    }

                    handler.onSuccess(array.toTypedArray(), count)
                    array.clear()
                }
            }
        )
    }

    /**
     * Posts an empty parameter map and needs no page or type.
     */
    @JvmStatic
    fun settings(handler: SettingsResponse) {
        ApiClient.instance?.post(
            "/like_me/settings", HashMap(),
            object : ApiClient.ApiResponseHandler() {
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorsArray = ArrayList<String>()
                    for (error in errors) {
                        errorsArray.add(error.text)
                    }
                    handler.onFailure(errorsArray.toTypedArray())
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (!Utils.isResponseOk(response)) {
                        handler.onFailure(emptyArray())
                        MessagesHelper.instance?.showMessage(LanguagePages.get("access_denied"))
                        NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                        return
                    }

                    if (errors.isNotEmpty()) {
                        val errorsArray = ArrayList<String>()


                        for (error in errors) {
                            errorsArray.add(error.text)
                        }

                        handler.onFailure(errorsArray.toTypedArray())
                        errorsArray.clear()
                        return
                    }

                    // The whole response map goes to the handler unparsed, so callers read the
                    // settings keys themselves.
                    handler.onSuccess(response)
                }
            }
        )
    }

    /**
     * The play type is read from SettingsHelper on every call, so changing the global setting
     * affects the next like with no other step.
     */
    fun like(user: User, handler: LikeUserResponse) {
        like(if (SettingsHelper.isPlayGlobal()) PlayType.PLAY_GLOBAL else PlayType.PLAY_LOCAL, user, handler)
    }

    /**
     * A user without an id fails at once, before any request, with the localized
     * "error_invalid_data" text. A null type is sent as "global"; otherwise the PlayType's
     * toString value is sent.
     */
    fun like(type: PlayType?, user: User, handler: LikeUserResponse) {
        val userId = user.id

        if (userId == null) {
            handler.onFailure(arrayOf(LanguagePages.get("error_invalid_data")))
            return
        }

        // Like, skip and unlike all post to "/like_me/like" and differ only in the "action" value.
        ApiClient.instance?.post(
            "/like_me/like", hashMapOf(Pair("type", type?.toString() ?: "global"), Pair("action", "like"), Pair("profile_id", userId.toString())),
            object : ApiClient.ApiResponseHandler() {
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorsArray = ArrayList<String>()
                    for (error in errors) {
                        errorsArray.add(error.text)
                    }
                    handler.onFailure(errorsArray.toTypedArray())
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (!Utils.isResponseOk(response)) {
                        handler.onFailure(emptyArray())
                        MessagesHelper.instance?.showMessage(LanguagePages.get("access_denied"))
                        NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                        return
                    }

                    if (errors.isNotEmpty()) {
                        val errorsArray = ArrayList<String>()


                        for (error in errors) {
                            errorsArray.add(error.text)
                        }

                        handler.onFailure(errorsArray.toTypedArray())
                        errorsArray.clear()
                        return
                    }

                    // The "match" flag tells the caller whether this like produced a mutual match.
                    handler.onSuccess(Utils.getBooleanItem(response, "match"))
                }
            }
        )
    }

    /**
     * Chooses global or local play from the current setting and forwards fromId and reload
     * unchanged.
     */
    fun play(fromId: Int, reload: Boolean, handler: PlayResponse) {
        play(fromId, reload, if (SettingsHelper.isPlayGlobal()) PlayType.PLAY_GLOBAL else PlayType.PLAY_LOCAL, handler)
    }

    /**
     * Here the type is part of the path, not a parameter, so a null type requests
     * "/like_me/play/global". reload is sent as "true" or "false", and fromId as a decimal string.
     */
    fun play(fromId: Int, reload: Boolean, type: PlayType?, handler: PlayResponse) {
        ApiClient.instance?.post(
            "/like_me/play/" + (type?.toString() ?: "global"), hashMapOf(
                Pair("reload", if (reload) "true" else "false"),
                Pair("from_id", fromId.toString())
            ),
            object : ApiClient.ApiResponseHandler() {
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorsArray = ArrayList<String>()
                    for (error in errors) {
                        errorsArray.add(error.text)
                    }
                    handler.onFailure(errorsArray.toTypedArray())
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (!Utils.isResponseOk(response)) {
                        handler.onFailure(emptyArray())
                        MessagesHelper.instance?.showMessage(LanguagePages.get("access_denied"))
                        NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                        return
                    }

                    if (errors.isNotEmpty()) {
                        val errorsArray = ArrayList<String>()


                        for (error in errors) {
                            errorsArray.add(error.text)
                        }

                        handler.onFailure(errorsArray.toTypedArray())
                        errorsArray.clear()
                        return
                    }

                    // Unlike the paged lists, play has no count, and a missing "users" list is a
                    // failure with the fixed text "API errors" rather than an empty success.
                    val list = Utils.getListItem(response, "users")

                    if (list == null) {
                        handler.onFailure(arrayOf("API errors"))
                        return
                    }

                    val array = ArrayList<User>()

                    // Entries that fail the cast or User.load are dropped one by one, so a list
                    // where every entry is broken still ends in onSuccess, with an empty array.
                    for (item in list) {
                        try {
                            val user = User()
                            @Suppress("UNCHECKED_CAST")
                            array.add(user.load(item as Map<String, Any>))
                        } catch (exception: Exception) {
                            // entries that cannot be parsed are skipped
                        }
                    }

                    list.clear()
                    // Reports only the parsed users; the caller keeps track of fromId and reload
                    // for the next call.
                    handler.onSuccess(array.toTypedArray())
                    array.clear()
                }
            }
        )
    }

    /**
     * Same setting-based type choice as like, and it forwards to the typed skip.
     */
    fun skip(user: User, handler: LikeUserResponse) {
        skip(if (SettingsHelper.isPlayGlobal()) PlayType.PLAY_GLOBAL else PlayType.PLAY_LOCAL, user, handler)
    }

    /**
     * Fails at once without a request if the user has no id, and sends action "skip" to the shared
     * like endpoint. A null type is sent as "global".
     */
    fun skip(type: PlayType?, user: User, handler: LikeUserResponse) {
        val userId = user.id

        if (userId == null) {
            handler.onFailure(arrayOf(LanguagePages.get("error_invalid_data")))
            return
        }

        ApiClient.instance?.post(
            "/like_me/like", hashMapOf(Pair("type", type?.toString() ?: "global"), Pair("action", "skip"), Pair("profile_id", userId.toString())),
            object : ApiClient.ApiResponseHandler() {
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorsArray = ArrayList<String>()
                    for (error in errors) {
                        errorsArray.add(error.text)
                    }
                    handler.onFailure(errorsArray.toTypedArray())
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (!Utils.isResponseOk(response)) {
                        handler.onFailure(emptyArray())
                        MessagesHelper.instance?.showMessage(LanguagePages.get("access_denied"))
                        NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                        return
                    }

                    if (errors.isNotEmpty()) {
                        val errorsArray = ArrayList<String>()


                        for (error in errors) {
                            errorsArray.add(error.text)
                        }

                        handler.onFailure(errorsArray.toTypedArray())
                        errorsArray.clear()
                        return
                    }

                    // Reports the server's "match" flag through the same LikeUserResponse used by
                    // like.
                    handler.onSuccess(Utils.getBooleanItem(response, "match"))
                }
            }
        )
    }

    /**
     * Chooses the type from the current global-play setting, the same way like and skip do.
     */
    fun unlike(user: User, handler: LikeUserResponse) {
        unlike(if (SettingsHelper.isPlayGlobal()) PlayType.PLAY_GLOBAL else PlayType.PLAY_LOCAL, user, handler)
    }

    /**
     * Same id check and endpoint as like, with action "unlike". The handler still receives the
     * "match" flag from the response.
     */
    fun unlike(type: PlayType?, user: User, handler: LikeUserResponse) {
        val userId = user.id

        if (userId == null) {
            handler.onFailure(arrayOf(LanguagePages.get("error_invalid_data")))
            return
        }

        ApiClient.instance?.post(
            "/like_me/like", hashMapOf(Pair("type", type?.toString() ?: "global"), Pair("action", "unlike"), Pair("profile_id", userId.toString())),
            object : ApiClient.ApiResponseHandler() {
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorsArray = ArrayList<String>()
                    for (error in errors) {
                        errorsArray.add(error.text)
                    }
                    handler.onFailure(errorsArray.toTypedArray())
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (!Utils.isResponseOk(response)) {
                        handler.onFailure(emptyArray())
                        MessagesHelper.instance?.showMessage(LanguagePages.get("access_denied"))
                        NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                        return
                    }

                    if (errors.isNotEmpty()) {
                        val errorsArray = ArrayList<String>()


                        for (error in errors) {
                            errorsArray.add(error.text)
                        }

                        handler.onFailure(errorsArray.toTypedArray())
                        errorsArray.clear()
                        return
                    }

                    handler.onSuccess(Utils.getBooleanItem(response, "match"))
                }
            }
        )
    }

    /**
     * Both callbacks have empty default bodies, so implementers override only what they need; a
     * callback that is not overridden is silently dropped.
     */
    interface LikedMeResponse {
        fun onFailure(errors: Array<String>) {
        }

        fun onSuccess(users: Array<User>, count: Int) {
        }
    }

    /**
     * Shape is identical to LikedMeResponse but it is a separate type, so one listener object can
     * serve both lists only by implementing both.
     */
    interface MatchesResponse {
        fun onFailure(errors: Array<String>) {
        }

        fun onSuccess(users: Array<User>, count: Int) {
        }
    }

    /**
     * onSuccess receives the raw response map from the settings call, with its keys left for the
     * caller to read.
     */
    interface SettingsResponse {
        fun onFailure(errors: Array<String>) {
        }

        fun onSuccess(response: Map<String, Any?>) {
        }
    }

    /**
     * onSuccess carries only users, with no count, because the play response is not paged by
     * count.
     */
    interface PlayResponse {
        fun onFailure(errors: Array<String>) {
        }

        fun onSuccess(users: Array<User>) {
        }
    }

    /**
     * Shared by like, skip and unlike; isMatch is the server's "match" flag, and onFailure also
     * receives the local error when the user has no id.
     */
    interface LikeUserResponse {
        fun onFailure(errors: Array<String>) {
        }

        fun onSuccess(isMatch: Boolean) {
        }
    }
}
