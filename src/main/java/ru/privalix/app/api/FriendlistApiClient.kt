/*
 * Sends the current user's friendlist requests to the server and turns each reply into a callback.
 * Every public method builds string parameters and calls the private post helper with the
 * handler's onFailure and a lambda that reads the reply. Post then picks one of three outcomes:
 * access denied, server error texts, or success. Lists are read from data.list, and rows that
 * cannot be loaded are left out. Because the response interfaces give empty default bodies, a
 * caller implements only the callbacks it uses.
 */
package ru.privalix.app.api

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.ResponseChecks
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Friend
import ru.privalix.app.models.FriendshipRequest

/**
 * Wraps the friendlist module endpoints; every call is dropped without any callback when
 * ApiClient.instance is null, so a handler may never be invoked.
 */
object FriendlistApiClient {

    /**
     * Five flags read from the status reply, in the order of the keys listed on status.
     */
    interface GetStatusesResponse {
        fun onSuccess(
            canRequest: Boolean,
            canAccept: Boolean,
            canDecline: Boolean,
            canDelete: Boolean,
            canDeleteRequest: Boolean
        ) {}

        fun onFailure(errors: Array<String>) {}
    }

    interface RequestFriendResponse {
        fun onSuccess() {}

        fun onFailure(errors: Array<String>) {}
    }

    interface AcceptFriendResponse {
        fun onSuccess() {}

        fun onFailure(errors: Array<String>) {}
    }

    interface DeclineFriendResponse {
        fun onSuccess() {}

        fun onFailure(errors: Array<String>) {}
    }

    interface DeleteFriendResponse {
        fun onSuccess() {}

        fun onFailure(errors: Array<String>) {}
    }

    interface DeleteFriendsResponse {
        fun onSuccess() {}

        fun onFailure(errors: Array<String>) {}
    }

    interface GetFriendsCountResponse {
        fun onSuccess(count: Int) {}

        fun onFailure(errors: Array<String>) {}
    }

    interface GetFriendsResponse {
        fun onSuccess(friends: Array<Friend>) {}

        fun onFailure(errors: Array<String>) {}
    }

    interface GetRequestsCountResponse {
        fun onSuccess(count: Int) {}

        fun onFailure(errors: Array<String>) {}
    }

    interface GetRequestsResponse {
        fun onSuccess(requests: Array<FriendshipRequest>) {}

        fun onFailure(errors: Array<String>) {}
    }

    /**
     * What the current user may do with the given user: data.can_request, data.can_accept,
     * data.can_decline, data.can_delete, data.can_delete_request.
     */
    @JvmStatic
    fun status(userId: Int, handler: GetStatusesResponse) {
        // Ids and pages go to the server as strings, since post takes a string-to-string map.
        post("/friendlist/status", hashMapOf("user_id" to userId.toString()), handler::onFailure) { response ->
            val data = Utils.getMapItem(response, "data")
            // The flags come from the reply's data map, not from its top level.
            handler.onSuccess(
                Utils.getBooleanItem(data, "can_request"),
                Utils.getBooleanItem(data, "can_accept"),
                Utils.getBooleanItem(data, "can_decline"),
                Utils.getBooleanItem(data, "can_delete"),
                Utils.getBooleanItem(data, "can_delete_request")
            )
        }
    }

    @JvmStatic
    fun requestFriend(userId: Int, comment: String, handler: RequestFriendResponse) {
        // The comment text is sent as given, next to the user id.
        post(
            "/friendlist/request",
            hashMapOf("user_id" to userId.toString(), "comment" to comment),
            handler::onFailure
        ) { handler.onSuccess() }
    }

    @JvmStatic
    fun acceptFriend(userId: Int, handler: AcceptFriendResponse) {
        post("/friendlist/accept", hashMapOf("user_id" to userId.toString()), handler::onFailure) {
            handler.onSuccess()
        }
    }

    @JvmStatic
    fun declineFriend(userId: Int, handler: DeclineFriendResponse) {
        post("/friendlist/decline", hashMapOf("user_id" to userId.toString()), handler::onFailure) {
            handler.onSuccess()
        }
    }

    /**
     * Removes a friend or cancels the current user's own pending request to that user.
     */
    @JvmStatic
    fun deleteFriend(userId: Int, handler: DeleteFriendResponse) {
        post("/friendlist/delete", hashMapOf("user_id" to userId.toString()), handler::onFailure) {
            handler.onSuccess()
        }
    }

    /**
     * Bulk form of deleteFriend; the ids go as user_ids[0], user_ids[1], ...
     */
    @JvmStatic
    fun deleteFriends(userIds: Array<Int>, handler: DeleteFriendsResponse) {
        // Each id gets an indexed key: [7, 12] becomes user_ids[0]=7 and user_ids[1]=12, and an
        // empty array posts no parameters.
        val params = HashMap<String, String>()
        for ((index, userId) in userIds.withIndex()) {
            params["user_ids[$index]"] = userId.toString()
        }
        post("/friendlist/delete_friends", params, handler::onFailure) { handler.onSuccess() }
    }

    /**
     * The count is read directly from data.
     */
    @JvmStatic
    fun countFriends(handler: GetFriendsCountResponse) {
        // Sent with an empty parameter map.
        post("/friendlist/count_friends", hashMapOf(), handler::onFailure) { response ->
            handler.onSuccess(Utils.getIntItem(response, "data"))
        }
    }

    /**
     * One page of friends from data.list; a row that fails to load is skipped.
     */
    @JvmStatic
    fun friends(page: Int, handler: GetFriendsResponse) {
        post("/friendlist/friends", hashMapOf("page" to page.toString()), handler::onFailure) { response ->
            val friends = ArrayList<Friend>()
            // When the list item is null, nothing is added and onSuccess still runs, with an empty
            // array.
            Utils.getListItem(Utils.getMapItem(response, "data"), "list")?.forEach { row ->
                try {
                    // A row that is not a map fails the cast and is skipped like a row whose load
                    // throws, so a page may hold fewer entries than the server sent.
                    @Suppress("UNCHECKED_CAST")
                    friends.add(Friend().load(row as Map<String, Any?>))
                } catch (_: Exception) {}
            }
            handler.onSuccess(friends.toTypedArray())
        }
    }

    @JvmStatic
    fun countRequests(handler: GetRequestsCountResponse) {
        // Read the same way as countFriends: data itself is the number.
        post("/friendlist/count_requests", hashMapOf(), handler::onFailure) { response ->
            handler.onSuccess(Utils.getIntItem(response, "data"))
        }
    }

    /**
     * One page of the requests sent to the current user from data.list.
     */
    @JvmStatic
    fun requests(page: Int, handler: GetRequestsResponse) {
        post("/friendlist/requests", hashMapOf("page" to page.toString()), handler::onFailure) { response ->
            val requests = ArrayList<FriendshipRequest>()
            // Built the same way as friends: a null list gives an empty array and bad rows are
            // dropped.
            Utils.getListItem(Utils.getMapItem(response, "data"), "list")?.forEach { row ->
                try {
                    @Suppress("UNCHECKED_CAST")
                    requests.add(FriendshipRequest().load(row as Map<String, Any?>))
                } catch (_: Exception) {}
            }
            handler.onSuccess(requests.toTypedArray())
        }
    }

    /**
     * Shared handling as in the other clients: server errors go to onFailure; a denied access
     * check gives an empty onFailure, shows access_denied and opens the subscription screen;
     * otherwise onSuccess reads the response.
     */
    private fun post(
        url: String,
        params: HashMap<String, String>,
        onFailure: (Array<String>) -> Unit,
        onSuccess: (MutableMap<String, Any?>) -> Unit
    ) {
        // The handler object goes to ApiClient, and its two overrides decide which of the caller's
        // lambdas runs.
        ApiClient.instance?.post(url, params, object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                // The access check comes first, so a denied reply gives empty errors even when it
                // also carries error messages.
                if (!ResponseChecks.isSuccess(response)) {
                    // The caller's onFailure runs before the message is queued and the
                    // subscription screen is opened.
                    onFailure(arrayOf())
                    MessagesHelper.instance?.add(LanguagePages.get("access_denied"))
                    // The launcher is taken from the current activity only when that is a
                    // BaseActivity, otherwise null is passed. The group is
                    // SettingsHelper.getSubscription, the same default that SubscriptionActivity
                    // opens when no group_gid is given.
                    NavigationHelper.subscription(
                        (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                        SettingsHelper.getSubscription()
                    )
                } else if (error.isNotEmpty()) {
                    // Only the text of each server error is passed on.
                    onFailure(error.map { it.text }.toTypedArray())
                } else {
                    onSuccess(response)
                }
                // The base handler's onSuccess runs after whichever callback was chosen, in all
                // three branches.
                super.onSuccess(response, error, success)
            }

            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                // A failed request passes on its error texts, which may be an empty array, and
                // skips the access check.
                onFailure(error.map { it.text }.toTypedArray())
                // As on success, the base handler runs after the caller's callback.
                super.onFailure(response, error, success)
            }
        })
    }
}
