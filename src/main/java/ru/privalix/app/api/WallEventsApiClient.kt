/*
 * Wraps the server's wall-event endpoints: fetching a page of events, posting text, uploading a
 * file, deleting an event, and reading and saving the user's wall permissions. Each public method
 * builds a flat string parameter map and sends it through the shared ApiClient instance with an
 * anonymous ApiResponseHandler. That handler turns the raw response into typed values and passes
 * them to a small callback interface owned by the caller. Every path ends in exactly one onSuccess
 * or onFailure call on the caller's handler, except when ApiClient.getInstance() returns null. In
 * that case the safe call skips the request entirely and no callback is ever invoked.
 */
package ru.privalix.app.api

import android.net.Uri
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.User
import ru.privalix.app.models.WallEvent

object WallEventsApiClient {
    interface GetResponse {
        fun onSuccess(
            events: ArrayList<WallEvent>,
            posters: Map<Int, User>,
            likes: Map<String, Int>,
            myLikes: ArrayList<String>,
            countAll: Int
        ) {
        }
        fun onFailure(errors: ArrayList<String>) {
        }
    }

    interface PostResponse {
        fun onSuccess(id: Int, status: Int) {
        }
        fun onFailure(errors: ArrayList<String>) {
        }
    }

    interface UploadResponse {
        fun onSuccess(id: Int, status: Int) {
        }
        fun onFailure(errors: ArrayList<String>) {
        }
    }

    interface DeleteResponse {
        fun onSuccess(status: Int) {
        }
        fun onFailure(errors: ArrayList<String>) {
        }
    }

    /**
     * permissions maps each key under user_perm to its value as a string; redirectUrl is the
     * data.redirect_url string from the same response.
     */
    interface PermissionsResponse {
        fun onSuccess(permissions: Map<String, String>, redirectUrl: String) {
        }
        fun onFailure(errors: ArrayList<String>) {
        }
    }

    interface SavePermissionsResponse {
        fun onSuccess() {
        }
        fun onFailure(errors: ArrayList<String>) {
        }
    }

    /**
     * Shorthand for the full overload with both minId and maxId sent as 0.
     */
    @JvmStatic
    fun get(type: String, place: String, idWall: Int, handler: GetResponse) {
        get(type, place, idWall, 0, 0, handler)
    }

    /**
     * Same as the full overload with maxId sent as 0.
     */
    @JvmStatic
    fun get(type: String, place: String, idWall: Int, minId: Int, handler: GetResponse) {
        get(type, place, idWall, minId, 0, handler)
    }

    @JvmStatic
    fun get(
        type: String,
        place: String,
        idWall: Int,
        minId: Int,
        maxId: Int,
        handler: GetResponse
    ) {
        // All five values are sent as strings because the parameter map is string-to-string; the
        // ids are converted with toString().
        ApiClient.getInstance()?.post("/wall_events/get_events", hashMapOf(
            "type" to type,
            "place" to place,
            "id_wall" to idWall.toString(),
            "min_id" to minId.toString(),
            "max_id" to maxId.toString()
        ), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                responseData: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                // Messages in the error list mean failure even though the transport call
                // succeeded. Only their text fields are passed on, in the order they arrived.
                if (error.isNotEmpty()) {
                    val errors = ArrayList<String>()
                    error.forEach {
                        errors += it.text
                    }
                    handler.onFailure(errors)
                    errors.clear()
                } else {
                    // A response without a data map is reported as a failure with an empty message
                    // list, so the caller gets no reason text.
                    val data = Utils.getMapItem(responseData, "data")
                    if (data == null) {
                        handler.onFailure(ArrayList())
                        return
                    } else {
                        // data.events must be a list; if it is absent the whole result is treated
                        // as a failure, even when users or likes are present.
                        val eventsArray = Utils.getListItem(data, "events")
                        if (eventsArray == null) {
                            handler.onFailure(ArrayList())
                            return
                        } else {
                            // count_all is read from the top-level response, not from data, unlike
                            // every other field parsed here.
                            val countAll = Utils.getIntItem(responseData, "count_all")
                            val events = ArrayList<WallEvent>()
                            // Each event is parsed in its own try block, so one malformed entry,
                            // such as a non-map item that fails the cast, is dropped while the
                            // rest are kept. Entries for which load returns null are dropped too.
                            eventsArray.forEach {
                                try {
                                    val event = WallEvent()
                                    val e = event.load(it as Map<String, Any>)
                                    if (e != null) {
                                        events += e
                                    }
                                } catch (e: Exception) {}
                            }
                            val posters = HashMap<Int, User>()
                            val postersArray = Utils.getMapItem(data, "users")
                            // data.users is keyed by user id as a string. Each entry's key is
                            // converted to Int and used both as the map key and as the user's id,
                            // overwriting whatever id load set. For example, "17" yields
                            // posters[17] with id 17.
                            postersArray?.forEach {
                                try {
                                    val user = User()
                                    val u = user.load(it.value as Map<String, Any>)
                                    u.id = Convert.intValue(it.key)
                                    posters[Convert.intValue(it.key)] = u
                                } catch (e: Exception) {}
                            }
                            val likes = HashMap<String, Int>()
                            val likesArray = Utils.getMapItem(data, "likes")
                            // data.likes maps a string key to a count; each value goes through
                            // Convert.intValue, so the map keeps the server's keys unchanged.
                            likesArray?.forEach {
                                likes[it.key] = Convert.intValue(it.value)
                            }
                            val myLikes = ArrayList<String>()
                            val myLikesArray = Utils.getListItem(data, "my_likes")
                            // data.my_likes is a list whose items are converted to strings; a
                            // missing list leaves myLikes empty rather than failing.
                            myLikesArray?.forEach {
                                myLikes += Convert.stringValue(it)
                            }
                            handler.onSuccess(events, posters, likes, myLikes, countAll)
                        }
                    }
                }
                // The base handler's onSuccess runs after the caller's callback has returned.
                super.onSuccess(responseData, error, success)
            }

            // Transport-level failure: the error messages' texts are forwarded in order, and the
            // base handler's onFailure runs afterwards.
            override fun onFailure(
                responseData: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                val errors = ArrayList<String>()
                error.forEach {
                    errors += it.text
                }
                handler.onFailure(errors)
                super.onFailure(responseData, error, success)
            }
        })
    }

    @JvmStatic
    fun post(text: String, place: String, idWall: Int, handler: PostResponse) {
        // Parameters are nested under post[...] names, unlike the flat names used by get and
        // upload.
        ApiClient.getInstance()?.post("wall_events/post", hashMapOf(
            Pair("post[place]", place),
            Pair("post[id_wall]", idWall.toString()),
            Pair("post[text]", text)
        ), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                responseData: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                if (error.isNotEmpty()) {
                    val errors = ArrayList<String>()
                    error.forEach {
                        errors += it.text
                    }
                    handler.onFailure(errors)
                    errors.clear()
                } else {
                    val data = Utils.getMapItem(responseData, "data")
                    if (data == null) {
                        handler.onFailure(ArrayList())
                        return
                    } else {
                        // Besides the ApiClient error list, the payload itself can report failure
                        // through data.error, with an optional data.msg.
                        val msg = Utils.getStringItem(data, "msg")
                        val error = Utils.getBooleanItem(data, "error")
                        // The message is included only when it is non-empty. For error=true and
                        // msg="", onFailure receives an empty list; for msg="Too long", it
                        // receives ["Too long"].
                        if (error) {
                            val msgs = ArrayList<String>()
                            if (msg.isNotEmpty()) {
                                msgs += msg
                            }
                            handler.onFailure(msgs)
                            return
                        } else {
                            // id and status come from data and are handed on as they are; their
                            // meaning is left to the caller.
                            val id = Utils.getIntItem(data, "id")
                            val status = Utils.getIntItem(data, "status")
                            handler.onSuccess(id, status)
                        }
                    }
                }
                super.onSuccess(responseData, error, success)
            }
            override fun onFailure(
                responseData: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                val errors = ArrayList<String>()
                error.forEach {
                    errors += it.text
                }
                handler.onFailure(errors)
                super.onFailure(responseData, error, success)
            }
        })
    }

    @JvmStatic
    fun delete(id: Int, handler: DeleteResponse) {
        // The event id is the only parameter and is sent as a string under event_id.
        ApiClient.getInstance()?.post("/wall_events/post_delete", hashMapOf(
            Pair("event_id", id.toString())
        ), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                responseData: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                if (error.isNotEmpty()) {
                    val errors = ArrayList<String>()
                    error.forEach {
                        errors += it.text
                    }
                    handler.onFailure(errors)
                    errors.clear()
                } else {
                    val data = Utils.getMapItem(responseData, "data")
                    if (data == null) {
                        handler.onFailure(ArrayList())
                        return
                    } else {
                        // Uses the same data.error / data.msg check as post, but success reports
                        // only data.status.
                        val msg = Utils.getStringItem(data, "msg")
                        val error = Utils.getBooleanItem(data, "error")
                        if (error) {
                            val msgs = ArrayList<String>()
                            if (msg.isNotEmpty()) {
                                msgs += msg
                            }
                            handler.onFailure(msgs)
                            return
                        } else {
                            val status = Utils.getIntItem(data, "status")
                            handler.onSuccess(status)
                        }
                    }
                }
                super.onSuccess(responseData, error, success)
            }
            override fun onFailure(
                responseData: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                val errors = ArrayList<String>()
                error.forEach {
                    errors += it.text
                }
                handler.onFailure(errors)
                super.onFailure(responseData, error, success)
            }
        })
    }

    /**
     * The file at uri is sent under the form field multiupload. Its file name is the Uri's last
     * path segment, or "file" when the Uri has no path segments; for example, a Uri ending in
     * /images/42 is sent as "42".
     */
    @JvmStatic
    fun upload(uri: Uri, text: String, id: Int, place: String, idWall: Int, handler: UploadResponse) {
        // The text and wall fields use flat names here, not the post[...] names used by post, and
        // id is sent alongside them as a string.
        ApiClient.getInstance()?.upload("wall_events/post_upload", hashMapOf(
            Pair("text", text),
            Pair("place", place),
            Pair("id_wall", idWall.toString()),
            Pair("id", id.toString())
        ), uri, "multiupload", uri.lastPathSegment ?: "file", object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                responseData: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                if (error.isNotEmpty()) {
                    val errors = ArrayList<String>()
                    error.forEach {
                        errors += it.text
                    }
                    handler.onFailure(errors)
                    errors.clear()
                } else {
                    val data = Utils.getMapItem(responseData, "data")
                    if (data == null) {
                        handler.onFailure(ArrayList())
                        return
                    } else {
                        // Response handling matches post: the data.error flag with optional msg
                        // means failure, otherwise data.id and data.status are reported.
                        val msg = Utils.getStringItem(data, "msg")
                        val error = Utils.getBooleanItem(data, "error")
                        if (error) {
                            val msgs = ArrayList<String>()
                            if (msg.isNotEmpty()) {
                                msgs += msg
                            }
                            handler.onFailure(msgs)
                            return
                        } else {
                            val id = Utils.getIntItem(data, "id")
                            val status = Utils.getIntItem(data, "status")
                            handler.onSuccess(id, status)
                        }
                    }
                }
                super.onSuccess(responseData, error, success)
            }
            override fun onFailure(
                responseData: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                val errors = ArrayList<String>()
                error.forEach {
                    errors += it.text
                }
                handler.onFailure(errors)
                super.onFailure(responseData, error, success)
            }
        })
    }

    @JvmStatic
    fun permissions(handler: PermissionsResponse) {
        // No parameters are sent; the server determines the user, so the request body map is
        // empty.
        ApiClient.getInstance()?.post("/wall_events/userPermissions", HashMap(), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                responseData: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                if (error.isNotEmpty()) {
                    val errors = ArrayList<String>()
                    error.forEach {
                        errors += it.text
                    }
                    handler.onFailure(errors)
                    errors.clear()
                } else {
                    val data = Utils.getMapItem(responseData, "data")
                    if (data == null) {
                        handler.onFailure(ArrayList())
                        return
                    } else {
                        // data.user_perm must be a map, otherwise the call fails with no messages,
                        // even if redirect_url is present.
                        val userPerm = Utils.getMapItem(data, "user_perm")
                        if (userPerm == null) {
                            handler.onFailure(ArrayList())
                            return
                        } else {
                            val permissions = HashMap<String, String>()
                            userPerm.forEach {
                                // Every permission value is converted to a string, so numeric or
                                // boolean flags from the server reach the caller as text.
                                permissions[it.key] = Convert.stringValue(it.value)
                            }
                            // redirect_url is read after the permissions are copied and is passed
                            // through as returned.
                            val redirectUrl = Utils.getStringItem(data, "redirect_url")
                            handler.onSuccess(permissions, redirectUrl)
                        }
                    }
                }
                super.onSuccess(responseData, error, success)
            }
            override fun onFailure(
                responseData: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                val errors = ArrayList<String>()
                error.forEach {
                    errors += it.text
                }
                handler.onFailure(errors)
                super.onFailure(responseData, error, success)
            }
        })
    }

    @JvmStatic
    fun savePermissions(redirectUrl: String, permissions: Map<String, Any>, handler: SavePermissionsResponse) {
        // The request is flattened into one string map: redirect_url plus one entry per
        // permission.
        val params = HashMap<String, String>()
        params["redirect_url"] = redirectUrl
        permissions.forEach {
            // Each permission key is wrapped in perm[...], so a key "view" becomes the parameter
            // perm[view], and its value is converted to a string. Duplicate keys cannot occur
            // because the input is already a map.
            params["perm[${it.key}]"] = Convert.stringValue(it.value)
        }
        ApiClient.getInstance()?.post("/wall_events/saveUserPermissions", params, object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                responseData: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                // This endpoint's payload is never inspected: an empty error list alone counts as
                // success, and no data.error flag is checked here.
                if (error.isNotEmpty()) {
                    val errors = ArrayList<String>()
                    error.forEach {
                        errors += it.text
                    }
                    handler.onFailure(errors)
                    errors.clear()
                } else {
                    handler.onSuccess()
                }
                super.onSuccess(responseData, error, success)
            }
            // A transport failure is reported with the texts of the error messages, as in the
            // other calls.
            override fun onFailure(
                responseData: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                val errors = ArrayList<String>()
                error.forEach {
                    errors += it.text
                }
                handler.onFailure(errors)
                super.onFailure(responseData, error, success)
            }
        })
    }
}
