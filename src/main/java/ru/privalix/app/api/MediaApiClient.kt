/*
 * Wraps the server's media endpoints. Each public function builds string parameters and often a
 * URL path, sends them as a post or file upload through the ApiClient singleton, and reports the
 * reply through one of the callback interfaces declared here. Every reply is checked in the same
 * order: ApiClient's failure callback becomes an array of error texts, then a reply rejected by
 * ResponseChecks.isSuccess is treated as access denied, then any server error messages become a
 * failure, and only then is the payload parsed into Media, MediaPositionInfo, PrivatePermission or
 * plain values. The object keeps no state apart from the default page number, so calls are
 * independent of each other.
 */
package ru.privalix.app.api

import android.graphics.Bitmap
import android.net.Uri
import java.io.IOException
import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Report
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.GalleryImage
import ru.privalix.app.models.Media
import ru.privalix.app.models.MediaPositionInfo
import ru.privalix.app.models.PrivatePermission
import ru.privalix.app.models.User
import ru.privalix.app.helpers.utils.ResponseChecks

object MediaApiClient {
    /**
     * Every method in these callback interfaces has an empty default body, so a caller overrides
     * only the outcomes it cares about. Apart from gallery, which fires both GalleryResponse
     * success overloads, the code in this object makes one handler call for each ApiClient
     * callback it receives.
     */
    interface AcceptPrivatePermissionsResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(messages: Array<String>) {}
    }

    interface AddToAlbumResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(status: Boolean) {}
    }

    interface CropResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess() {}
    }

    interface DeleteResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(messages: Array<String>) {}
    }

    interface DeletePrivatePermissionsResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(messages: Array<String>) {}
    }

    /**
     * gallery calls both overloads one after the other with the same items: first the one-argument
     * form, then the form with the server's media_count. An implementer that overrides both
     * therefore handles each reply twice.
     */
    interface GalleryResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(media: Array<Media>) {}
        fun onSuccess(media: Array<Media>, count: Int) {}
    }

    /**
     * media is a blank Media whenever accessPermitted is false, because get only loads the item
     * when access is granted. owner comes from is_user_media_owner and user from
     * is_user_media_user.
     */
    interface GetResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(
            media: Media,
            type: String,
            accessPermitted: Boolean,
            owner: Boolean,
            user: Boolean,
            positionInfo: MediaPositionInfo
        ) {}
    }

    /**
     * count is the server's media_count, not the array length. Items that fail to parse are
     * dropped, so the array can be shorter than count.
     */
    interface ListResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(media: Array<Media>, count: Int, privateStatus: Boolean) {}
    }

    /**
     * Receives the reply's data object as a string-to-string map, or an empty map when the cast
     * throws.
     */
    interface PermissionsResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(options: Map<String, String>) {}
    }

    interface DeleteFromAlbumResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(status: Boolean) {}
    }

    /**
     * Receives the nested selections object from the reply's data, with its values left untyped.
     */
    interface PhotoDimensionsResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(dimensions: Map<String, Any>) {}
    }

    /**
     * count is read from the top-level permissions_count value, separately from the parsed list,
     * so the two can differ when entries are skipped.
     */
    interface PrivatePermissionsResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(permissions: Array<PrivatePermission>, count: Int) {}
    }

    interface RequestPermissionsResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(messages: Array<String>) {}
    }

    interface RequestPermissionsStatusResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(status: Boolean) {}
    }

    interface RotateResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess() {}
    }

    /**
     * albumId is the id the caller passed when editing, or the one the server returns when a new
     * album is created.
     */
    interface SaveAlbumResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(status: Boolean, albumId: Int) {}
    }

    interface SaveDescriptionResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(status: Boolean) {}
    }

    interface SaveImageResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(messages: Array<String>) {}
    }

    interface SavePermissionsResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess() {}
    }

    interface SaveVideoResponse {
        fun onFailure(errors: Array<String>) {}
        fun onSuccess(messages: Array<String>) {}
    }

    /**
     * The page requested by the list overloads that take no page argument.
     */
    private const val pageDefault = 1
    // Принять представление приватной фотографии
    @JvmStatic
    fun acceptPrivatePermissions(
        userId: Int,
        handler: AcceptPrivatePermissionsResponse
    ) {
        // Only the other user's id is sent. The server decides which permission that accepts.
        val params = hashMapOf(
            "user_id" to userId.toString()
        )

        // getInstance is called through a safe call, so when it returns null no request is made
        // and the handler is never called. The same holds for every request in this object.
        val apiClient = ApiClient.getInstance()
        apiClient?.post("/media/accept_private_permissions", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                // ApiClient's failure path passes on only the text of each ApiMessage. When
                // ApiClient supplies no errors, the handler gets an empty array.
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                // When the access check fails, the handler gets an empty error array first, and
                // only then is the localized access_denied message shown and the subscription
                // screen opened. The launcher is null when the current activity is not a
                // BaseActivity, because of the as? cast.
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf())
                    MessagesHelper.getInstance()?.showError(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }

                // A reply that reached onSuccess and passed the access check can still carry error
                // messages. Those take precedence over any payload.
                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    // toTypedArray has already copied the texts into a new array, so clearing the
                    // list does not empty what the handler received.
                    errorsMessages.clear()
                } else {
                    val result = ArrayList<String>()
                    // When the server sends no messages, one localized default line is added, so
                    // the success array is never empty.
                    if (messages.size > 0) {
                        for (message in messages) {
                            result.add(message.text)
                        }
                    } else {
                        result.add(LanguagePages.get("success_delete_photo"))
                    }

                    handler.onSuccess(result.toTypedArray())
                    result.clear()
                }
            }
        })
    }

    // Добавить фотографию в альбом
    @JvmStatic
    fun addToAlbum(mediaId: Int, albumId: Int = 0, handler: AddToAlbumResponse) {
        // Both ids travel in the URL path, so the body map stays empty. For example, mediaId 12
        // with the default albumId 0 posts to /media/add_media_in_album/12/0.
        val params = HashMap<String, String>()

        val apiClient = ApiClient.getInstance()
        apiClient?.post("/media/add_media_in_album/${mediaId}/${albumId}", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                // Unlike the subscription-gated calls, this path does not open the subscription
                // screen. It reports the localized access_denied text as the only error.
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    // A false status is still reported through onSuccess. Only a missing data
                    // object becomes a failure, and that failure carries no error text.
                    val data = Utils.getMapItem(response, "data")
                    if (data != null) {
                        val status = Utils.getBooleanItem(data, "status")
                        handler.onSuccess(status)
                    } else {
                        handler.onFailure(arrayOf())
                    }
                }
            }
        })
    }

    // Обрезать изображение
    @JvmStatic
    fun crop(photoId: Int, thumbGid: String, x1: Int, y1: Int, width: Int, height: Int, handler: CropResponse) {
        // This shares the /media/savePhoto endpoint with rotate and savePermissions. The server
        // tells the three apart only by which keys are present. Here those keys are id, prefix and
        // the crop rectangle, sent as decimal strings; for example x1=10, y1=20, width=300,
        // height=300 become "10", "20", "300", "300".
        val params = hashMapOf(
            "id" to photoId.toString(),
            "prefix" to thumbGid,
            "x1" to x1.toString(),
            "y1" to y1.toString(),
            "width" to width.toString(),
            "height" to height.toString()
        )

        val apiClient = ApiClient.getInstance()
        apiClient?.post("/media/savePhoto", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    // Success carries no data. Callers that need the cropped image must fetch it
                    // again, for example through get.
                    handler.onSuccess()
                }
            }
        })
    }

    // Удалить фотографию
    @JvmStatic
    fun delete(media: Media, handler: DeleteResponse) {
        val params: HashMap<String, String>
        val id = media.id
        // The id is sent only when it is positive. A null or zero id gives an empty parameter map,
        // and the request is still made.
        params = if (id != null && id > 0) {
            hashMapOf(
                "id" to id.toString()
            )
        } else {
            HashMap()
        }

        val apiClient = ApiClient.getInstance()
        apiClient?.post("/media/delete_media", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf())
                    MessagesHelper.getInstance()?.showError(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    val data = Utils.getMapItem(response, "data")
                    if (data != null) {
                        // Only the integer status 1 counts as deleted. Any other value, like a
                        // missing data object, is reported with the fixed, unlocalized text "API
                        // error".
                        val status = Utils.getIntItem(data, "status")
                        if (status == 1) {
                            val result = ArrayList<String>()
                            if (messages.size > 0) {
                                for (message in messages) {
                                    result.add(message.text)
                                }
                            } else {
                                // Default line used when a successful delete comes back without
                                // server messages.
                                result.add(LanguagePages.get("success_delete_photo"))
                            }

                            handler.onSuccess(result.toTypedArray())
                            result.clear()
                        } else {
                            handler.onFailure(arrayOf("API error"))
                        }
                    } else {
                        handler.onFailure(arrayOf("API error"))
                    }
                }
            }
        })
    }

    // Удалить фотографию из альбома
    @JvmStatic
    fun deleteFromAlbum(mediaId: Int, albumId: Int = 0, handler: DeleteFromAlbumResponse) {
        // Like addToAlbum, both ids are placed in the path, so the body map is empty.
        val params = HashMap<String, String>()

        val apiClient = ApiClient.getInstance()
        apiClient?.post("/media/add_media_in_album/${mediaId}/${albumId}", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    // Reads the same boolean status from data as addToAlbum. A false status still
                    // reaches onSuccess, and a missing data object fails with no text.
                    val data = Utils.getMapItem(response, "data")
                    if (data != null) {
                        val status = Utils.getBooleanItem(data, "status")
                        handler.onSuccess(status)
                    } else {
                        handler.onFailure(arrayOf())
                    }
                }
            }
        })
    }

    // Удалить приватные фотографии из запросов и доступов
    @JvmStatic
    fun deletePrivatePermissions(userId: Int, handler: DeletePrivatePermissionsResponse) {
        // Identifies the other user whose private-photo requests and grants are removed.
        val params = hashMapOf(
            "user_id" to userId.toString()
        )

        val apiClient = ApiClient.getInstance()
        apiClient?.post("/media/delete_private_permissions", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                // Subscription-gated: the handler fails with an empty array before the access
                // message appears and navigation starts.
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf())
                    MessagesHelper.getInstance()?.showError(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    // Server messages are passed through as they are. When there are none, one
                    // localized default line replaces them.
                    val result = ArrayList<String>()
                    if (messages.size > 0) {
                        for (message in messages) {
                            result.add(message.text)
                        }
                    } else {
                        result.add(LanguagePages.get("success_delete_photo"))
                    }

                    handler.onSuccess(result.toTypedArray())
                    result.clear()
                }
            }
        })
    }

    // Список альбомов и публикаций профиля
    @JvmStatic
    fun gallery(
        userId: Int,
        count: Int,
        loadedCount: Int,
        page: Int,
        type: String = "all",
        albumId: Int = 0,
        handler: GalleryResponse
    ) {
        // Paging is driven by both page and loaded_count, and the order is fixed to newest first
        // by date_add. type is sent as "param", and the default "all" matches list's fixed value.
        val params = hashMapOf(
            "user_id" to userId.toString(),
            "album_id" to albumId.toString(),
            "count" to count.toString(),
            "loaded_count" to loadedCount.toString(),
            "page" to page.toString(),
            "param" to type,
            "order" to "date_add",
            "direction" to "desc"
        )

        val apiClient = ApiClient.getInstance()
        apiClient?.post("/media/get_gallery_list", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    val data = Utils.getMapItem(response, "data")
                    if (data != null) {
                        // media_count decides whether the list is read at all. With a count of 0
                        // or less, any items under "media" are ignored and an empty result is
                        // reported.
                        val mediaCount = Utils.getIntItem(data, "media_count")
                        if (mediaCount > 0) {
                            val media = ArrayList<Media>()
                            val dataList = Utils.getListItem(data, "media")
                            if (dataList != null) {
                                for (item in dataList) {
                                    // Each entry is cast to a map and loaded on its own. An entry
                                    // that throws is reported through Report.crash and skipped, so
                                    // the rest of the page still loads.
                                    try {
                                        val mediaItem = Media()
                                        media.add(mediaItem.load(item as Map<String, Any>))
                                    } catch (e: Exception) {
                                        Report.crash(e)
                                    }
                                }

                                // Clears the list taken from the reply once its entries have been
                                // copied into Media objects.
                                dataList.clear()
                            }

                            // Both overloads receive separate array copies of the same items. The
                            // second call also carries the server's total count.
                            handler.onSuccess(media.toTypedArray())
                            handler.onSuccess(media.toTypedArray(), mediaCount)
                            media.clear()
                        } else {
                            handler.onSuccess(arrayOf())
                            handler.onSuccess(arrayOf(), 0)
                        }
                    } else {
                        // A missing data object is treated as an empty gallery, not as a failure,
                        // unlike get and addToAlbum.
                        handler.onSuccess(arrayOf())
                        handler.onSuccess(arrayOf(), 0)
                    }
                }
            }
        })
    }

    // Детали фотографии
    @JvmStatic
    fun get(
        mediaId: Int,
        place: String = "site_gallery",
        type: String = "all",
        albumId: Int = 0,
        filterDuplicate: Boolean = false,
        withoutPosition: Boolean = false,
        order: String = "date_add",
        direction: String = "asc",
        handler: GetResponse
    ) {
        // The two flags are sent as the literal strings "true" or "false". The defaults ask for
        // the site gallery, all media types, no album, ascending date order and with position
        // data.
        val params = hashMapOf(
            "media_id" to mediaId.toString(),
            "place" to place,
            "gallery_param" to type,
            "album_id" to albumId.toString(),
            "filter_duplicate" to (if (filterDuplicate) {
                "true"
            } else {
                "false"
            }),
            "without_position" to (if (withoutPosition) {
                "true"
            } else {
                "false"
            }),
            "order" to order,
            "direction" to direction
        )

        val apiClient = ApiClient.getInstance()
        apiClient?.post("/media/get_media_content", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    val data = Utils.getMapItem(response, "data")
                    if (data != null) {
                        // The three access flags and the type are read even when access is denied,
                        // so the caller can explain why the item is hidden.
                        val mediaType = Utils.getStringItem(data, "media_type")
                        val ownerAccess = Utils.getBooleanItem(data, "is_user_media_owner")
                        val userOwnerAccess = Utils.getBooleanItem(data, "is_user_media_user")
                        val accessPermitted = Utils.getBooleanItem(data, "is_access_permitted")

                        val media = Media()
                        // The media body is loaded only when access is permitted and the item is
                        // present. Otherwise the blank Media created above is passed on.
                        if (accessPermitted) {
                            val item = Utils.getMapItem(data, "media")
                            if (item != null) {
                                media.load(item)
                            }
                        }

                        // A missing position_info leaves a default MediaPositionInfo, so the
                        // handler always gets a non-null object.
                        val positionInfo = MediaPositionInfo()
                        val positionInfoItem = Utils.getMapItem(data, "position_info")
                        if (positionInfoItem != null) {
                            positionInfo.load(positionInfoItem)
                        }

                        handler.onSuccess(
                            media,
                            mediaType,
                            accessPermitted,
                            ownerAccess,
                            userOwnerAccess,
                            positionInfo
                        )
                    } else {
                        // Without a data object, nothing can be reported, so the call fails with
                        // no error text.
                        handler.onFailure(arrayOf())
                    }
                }
            }
        })
    }

    // Список публикаций профиля
    @JvmStatic
    fun list(user: User, page: Int, handler: ListResponse) {
        // A User without an id fails immediately with the localized error_invalid_data text, and
        // no request is made.
        val userId = user.id

        if (userId == null) {
            handler.onFailure(arrayOf(LanguagePages.get("error_invalid_data")))
            return
        }

        list(userId, page, handler)
    }

    // Список публикаций профиля
    @JvmStatic
    fun list(user: User, handler: ListResponse) {
        // Uses pageDefault, so this is the same as requesting page 1.
        list(user, pageDefault, handler)
    }

    // Список публикаций профиля
    @JvmStatic
    fun list(userId: Int, handler: ListResponse) {
        // Uses pageDefault, so this is the same as requesting page 1.
        list(userId, pageDefault, handler)
    }

    // Список публикаций профиля
    @JvmStatic
    fun list(userId: Int, page: Int, handler: ListResponse) {
        // Every filter except user and page is fixed here: all types, album 0, newest first, the
        // user_gallery place and likes included. Callers who need other filters must use gallery
        // or get instead.
        val params = hashMapOf(
            "user_id" to userId.toString(),
            "page" to page.toString(),
            "param" to "all",
            "order" to "date_add",
            "direction" to "desc",
            "gallery_name" to "mediagallery",
            "album_id" to "0",
            "place" to "user_gallery",
            "get_likes" to "1"
        )

        val apiClient = ApiClient.getInstance()
        apiClient?.post("/media/get_list", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    // private_status is read from the top level of the reply, not from data, and
                    // before data is checked. Every success branch below therefore reports it,
                    // including the empty ones.
                    val privateStatus = Utils.getBooleanItem(response, "private_status")
                    val data = Utils.getMapItem(response, "data")
                    if (data != null) {
                        val mediaCount = Utils.getIntItem(data, "media_count")
                        // A count of 0 or less yields an empty array even if the reply still
                        // contains media entries.
                        if (mediaCount > 0) {
                            val media = ArrayList<Media>()
                            val dataList = Utils.getListItem(data, "media")
                            if (dataList != null) {
                                // A failing entry is reported and skipped, so the array length can
                                // fall below mediaCount.
                                for (item in dataList) {
                                    try {
                                        val mediaItem = Media()
                                        media.add(mediaItem.load(item as Map<String, Any>))
                                    } catch (e: Exception) {
                                        Report.crash(e)
                                    }
                                }

                                dataList.clear()
                            }

                            handler.onSuccess(media.toTypedArray(), mediaCount, privateStatus)
                            media.clear()
                        } else {
                            // Empty success with count 0. This branch and the missing-data branch
                            // below look the same to the handler.
                            handler.onSuccess(arrayOf(), 0, privateStatus)
                        }
                    } else {
                        handler.onSuccess(arrayOf(), 0, privateStatus)
                    }
                }
            }
        })
    }

    // Список разрешений
    @JvmStatic
    fun permissions(handler: PermissionsResponse) {
        val params = HashMap<String, String>()

        val apiClient = ApiClient.getInstance()
        apiClient?.post("/media/get_permissions_list", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    // The data object is handed over as it is, cast to a string map. A cast that
                    // throws gives an empty map through onSuccess, not a failure.
                    val data = Utils.getMapItem(response, "data")
                    if (data != null) {
                        try {
                            handler.onSuccess(data as Map<String, String>)
                        } catch (e: Exception) {
                            handler.onSuccess(mapOf())
                        }
                    } else {
                        handler.onFailure(arrayOf())
                    }
                }
            }
        })
    }

    // Данные размеров для кадрирования
    @JvmStatic
    fun photoDimensions(handler: PhotoDimensionsResponse) {
        val params = HashMap<String, String>()

        val apiClient = ApiClient.getInstance()
        // This path sits outside /media, unlike the other calls here, and sends no parameters.
        apiClient?.post("/getPhotoEdit", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    val data = Utils.getMapItem(response, "data")
                    if (data != null) {
                        // Both data and its nested selections object must be present. Either one
                        // missing produces a failure with an empty error array.
                        val selections = Utils.getMapItem(data, "selections")
                        if (selections != null) {
                            handler.onSuccess(selections)
                        } else {
                            handler.onFailure(arrayOf())
                        }
                    } else {
                        handler.onFailure(arrayOf())
                    }
                }
            }
        })
    }

    // Список приватных разрешений/запросов
    @JvmStatic
    private fun privatePermissions(type: String, page: Int, handler: PrivatePermissionsResponse) {
        // type selects the listing. The public wrappers below pass "permissions" for grants and
        // "requests" for incoming requests.
        val params = hashMapOf(
            "type" to type,
            "page" to page.toString()
        )

        val apiClient = ApiClient.getInstance()
        apiClient?.post("/media/private_permissions", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf())
                    MessagesHelper.getInstance()?.showError(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    val permissions = ArrayList<PrivatePermission>()
                    // The list and its count are read from the top level of the reply, not from a
                    // data object, unlike gallery and list.
                    val permissionsItems = Utils.getListItem(response, "permissions")
                    if (permissionsItems != null) {
                        for (item in permissionsItems) {
                            // An entry that fails to load is skipped without a report, unlike
                            // gallery and list, which pass the exception to Report.crash.
                            try {
                                val permission = PrivatePermission()
                                permissions.add(permission.load(item as Map<String, Any>))
                            } catch (e: Exception) {
                                continue
                            }
                        }
                    }

                    // A missing permissions list still leads to onSuccess, with an empty array and
                    // whatever count the server sent.
                    val count = Utils.getIntItem(response, "permissions_count")
                    handler.onSuccess(permissions.toTypedArray(), count)
                }
            }
        })
    }

    // Список приватных разрешений
    fun privatePermissions(page: Int, handler: PrivatePermissionsResponse) {
        // Lists the grants by requesting the "permissions" type.
        privatePermissions("permissions", page, handler)
    }

    // Список приватных запросов
    @JvmStatic
    fun privateRequests(page: Int, handler: PrivatePermissionsResponse) {
        // Lists the incoming requests by requesting the "requests" type.
        privatePermissions("requests", page, handler)
    }

    // Запросить доступ к приватной фотографии
    @JvmStatic
    fun requestPermissions(userId: Int, comment: String, handler: RequestPermissionsResponse) {
        // The user's comment is sent under the key "message" along with the target user's id.
        val params = hashMapOf(
            "user_id" to userId.toString(),
            "message" to comment
        )

        val apiClient = ApiClient.getInstance()
        apiClient?.post("/media/request_permissions", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf())
                    MessagesHelper.getInstance()?.showError(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    // Server messages are passed through as they are. When there are none, one
                    // localized default line stands in for them.
                    val result = ArrayList<String>()
                    if (messages.size > 0) {
                        for (message in messages) {
                            result.add(message.text)
                        }
                    } else {
                        result.add(LanguagePages.get("success_delete_photo"))
                    }

                    handler.onSuccess(result.toTypedArray())
                    result.clear()
                }
            }
        })
    }

    // Проверить доступ к фотографиям пользователя
    @JvmStatic
    fun requestPermissionsStatus(userId: Int, handler: RequestPermissionsStatusResponse) {
        val params = hashMapOf(
            "user_id" to userId.toString()
        )

        val apiClient = ApiClient.getInstance()
        apiClient?.post("/media/request_permissions_status", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf())
                    MessagesHelper.getInstance()?.showError(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    // status is read from the top level of the reply. This call has no data object
                    // to check, so any error-free reply that passes the access check ends in
                    // onSuccess.
                    val status = Utils.getBooleanItem(response, "status")
                    handler.onSuccess(status)
                }
            }
        })
    }

    // Повернуть изображение
    @JvmStatic
    fun rotate(photoId: Int, angle: Int = 90, handler: RotateResponse) {
        // The angle is sent as a plain integer string under "rotate". The default 90 sends "90",
        // and no other value is checked before sending. This shares /media/savePhoto with crop and
        // savePermissions.
        val params = hashMapOf(
            "id" to photoId.toString(),
            "rotate" to angle.toString()
        )

        val apiClient = ApiClient.getInstance()
        apiClient?.post("/media/savePhoto", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    // No payload is read. Callers learn the new orientation only by loading the
                    // photo again.
                    handler.onSuccess()
                }
            }
        })
    }

    // Добавить/Редактировать альбом
    @JvmStatic
    fun saveAlbum(
        mode: String = "small",
        name: String,
        description: String,
        permissions: Int = 1,
        albumId: Int? = null,
        handler: SaveAlbumResponse
    ) {
        // name, description and the integer permissions travel in the body. The mode and the
        // optional album id go into the path below.
        val params = hashMapOf(
            "name" to name,
            "description" to description,
            "permissions" to permissions.toString()
        )

        val apiClient = ApiClient.getInstance()
        // A missing or non-positive albumId creates an album; a positive one edits it. For
        // example, mode "small" with albumId null posts to /media/save_album/small, and with
        // albumId 7 posts to /media/save_album/small/7.
        apiClient?.post("/media/save_album/$mode${if (albumId == null || albumId <= 0) "" else "/" + albumId}", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    val data = Utils.getMapItem(response, "data")
                    if (data != null) {
                        val status = Utils.getBooleanItem(data, "status")
                        // When creating, the new id comes from data's album_id. When editing, the
                        // caller's positive id is echoed back instead of reading the reply.
                        val albumIdResult: Int = if (albumId == null || albumId <= 0) {
                            Utils.getIntItem(data, "album_id")
                        } else {
                            albumId
                        }

                        handler.onSuccess(status, albumIdResult)
                    } else {
                        handler.onFailure(arrayOf())
                    }
                }
            }
        })
    }

    // Редактировать описание
    @JvmStatic
    fun saveDescription(fileId: Int, fName: String, description: String, handler: SaveDescriptionResponse) {
        // fName is sent as "fname" next to the file id and the new description text.
        val params = hashMapOf(
            "id" to fileId.toString(),
            "fname" to fName,
            "description" to description
        )

        val apiClient = ApiClient.getInstance()
        apiClient?.post("/media/save_description", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    val data = Utils.getMapItem(response, "data")
                    if (data != null) {
                        // A false status still reaches onSuccess. Only a missing data object is
                        // reported as a failure.
                        val status = Utils.getBooleanItem(data, "status")
                        handler.onSuccess(status)
                    } else {
                        handler.onFailure(arrayOf())
                    }
                }
            }
        })
    }

    // Загрузить фотографию
    @JvmStatic
    fun saveImage(image: GalleryImage, handler: SaveImageResponse) {
        val id = image.id
        val bitmap = image.bitmap
        // Without a bitmap there is nothing to upload, so the call fails with the localized
        // error_invalid_data text before any request.
        if (bitmap == null) {
            handler.onFailure(arrayOf(LanguagePages.get("error_invalid_data")))
            return
        }

        // The bitmap is encoded as PNG to match the image/png type and .png name used in the
        // upload.
        val byteArrayInputStream = Utils.asByteArray(bitmap, Bitmap.CompressFormat.PNG)
        // The buffer is sized from available() and filled by a single read. An IOException aborts
        // the call before anything is sent.
        val imageData = ByteArray(byteArrayInputStream.available())
        try {
            byteArrayInputStream.read(imageData)
        } catch (e: IOException) {
            handler.onFailure(arrayOf(LanguagePages.get("error_invalid_data")))
            return
        }

        // A null permissions value is sent as "0", and a null description as an empty string.
        val params = hashMapOf(
            "permissions" to (image.permissions?.toString() ?: "0"),
            "description" to (image.description ?: "")
        )

        val apiClient = ApiClient.getInstance()
        // A positive image id is appended to the path, as in saveAlbum: id 15 uploads to
        // /media/save_image/15, and a null or non-positive id uploads to /media/save_image. The
        // bytes go in the multiUpload field under the name multiUpload.png.
        apiClient?.upload("/media/save_image${if (id == null || id <= 0) "" else "/" + id}", params, imageData, "multiUpload", "multiUpload.png", "image/png", object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf())
                    MessagesHelper.getInstance()?.showError(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }

                // A single "form_error" with code 0 is treated as success
                if (errors.isNotEmpty() && !(errors.size == 1 && errors[0].name == "form_error" && Convert.intValue(errors[0].text) == 0)) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    // Unlike the delete and permission calls, no default line is added, so a
                    // success without server messages yields an empty array.
                    val result = ArrayList<String>()
                    for (message in messages) {
                        result.add(message.text)
                    }

                    handler.onSuccess(result.toTypedArray())
                    result.clear()
                }
            }
        })
    }

    // Изменить доступы
    @JvmStatic
    fun savePermissions(photoId: Int, permissions: Int = 3, handler: SavePermissionsResponse) {
        // The photo id goes under "photo_id", not "id" as in crop and rotate. The default
        // permission level 3 is sent as "3".
        val params = hashMapOf(
            "photo_id" to photoId.toString(),
            "save_permissions" to permissions.toString()
        )

        val apiClient = ApiClient.getInstance()
        apiClient?.post("/media/savePhoto", params, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }

                if (errors.isNotEmpty()) {
                    val errorsMessages = ArrayList<String>()
                    for (error in errors) {
                        errorsMessages.add(error.text)
                    }

                    handler.onFailure(errorsMessages.toTypedArray())
                    errorsMessages.clear()
                } else {
                    // No payload is read. Success only means the server raised no errors and
                    // passed the access check.
                    handler.onSuccess()
                }
            }
        })
    }

    // Загрузить клип
    @JvmStatic
    fun saveVideo(filePath: Uri, description: String = "", permissions: Int = 3, albumId: Int = 0, handler: SaveVideoResponse) {
        // The album id is sent as "id_album". The default 0 is sent as "0".
        val params = hashMapOf(
            "description" to description,
            "permissions" to permissions.toString(),
            "id_album" to albumId.toString()
        )

        // A null path or a path without any dot gets ".mp4" appended to its last segment. For
        // example, /video/42 is uploaded as 42.mp4, and /storage/clip.mov keeps the name clip.mov.
        val filePathString = filePath.path
        val fileName = if (filePathString != null && filePathString.contains(".")) {
            filePath.pathSegments.last()
        } else {
            "${filePath.pathSegments.last()}.mp4"
        }

        val apiClient = ApiClient.getInstance()
        // This upload overload takes the Uri itself instead of bytes and is given no MIME type,
        // unlike saveImage.
        apiClient?.upload("/media/save_video", params, filePath, "videofile", fileName, object : ApiClient.ApiResponseHandler() {
            override fun onFailure(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                val errorMessages = ArrayList<String>()
                for (error in errors) {
                    errorMessages.add(error.text)
                }
                handler.onFailure(errorMessages.toTypedArray())
            }

            override fun onSuccess(
                response: MutableMap<String, Any?>,
                errors: ArrayList<ApiClient.ApiMessage>,
                messages: ArrayList<ApiClient.ApiMessage>
            ) {
                // As in the other subscription-gated calls, the handler gets an empty error array
                // when access is not granted.
                if (!ResponseChecks.isSuccess(response)) {
                    handler.onFailure(arrayOf())
                    MessagesHelper.getInstance()?.showError(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }

                if (errors.isNotEmpty()) {
                    // A single "form_error" with code 0 is treated as success
                    if (!(errors.size == 1 && errors[0].name == "form_error" && Convert.intValue(errors[0].text) == 0)) {
                        val errorsMessages = ArrayList<String>()
                        for (error in errors) {
                            errorsMessages.add(error.text)
                        }

                        handler.onFailure(errorsMessages.toTypedArray())
                        errorsMessages.clear()
                    } else {
                        // The tolerated form error produces a success with an empty array. Any
                        // server messages are dropped here, whereas saveImage passes them on.
                        handler.onSuccess(arrayOf())
                    }
                } else {
                    // On a clean success every server message is passed through. No default line
                    // is added, so the array can be empty.
                    val result = ArrayList<String>()
                    for (message in messages) {
                        result.add(message.text)
                    }

                    handler.onSuccess(result.toTypedArray())
                    result.clear()
                }
            }
        })
    }
}
