/*
 * Wraps three file-upload calls on the shared ApiClient instance: fetching upload settings,
 * listing uploads and sending one file. Each method builds a request. An anonymous
 * ApiClient.ApiResponseHandler then turns the raw response map into either a typed result for the
 * caller's handler or a list of error texts. A response that ResponseChecks.isSuccess rejects is
 * treated as access denied: the caller gets an empty error list, a localized message is shown and
 * subscription navigation starts. When ApiClient.instance is null, the safe call skips the request
 * and the handler is never invoked.
 */
package ru.privalix.app.api

import android.net.Uri

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.FileUpload
import ru.privalix.app.models.FileUploadConfig
import ru.privalix.app.helpers.utils.ResponseChecks

/**
 * File upload API client
 */
object FileUploadsApiClient {

    /**
     * Both callbacks have empty default bodies, so a caller overrides only the outcome it cares
     * about; the other handler interfaces here follow the same pattern.
     */
    interface ConfigResponse {

        fun onFailure(errors: ArrayList<String>) {}

        fun onSuccess(config: FileUploadConfig) {}

    }

    /**
     * onSuccess receives the parsed uploads; that list can be empty when the response has no data
     * list or when no entry loads.
     */
    interface ListResponse {

        fun onFailure(errors: ArrayList<String>) {}

        fun onSuccess(reasons: ArrayList<FileUpload>) {}

    }

    /**
     * onSuccess receives the "message" text read from the response's data map, not the whole
     * response.
     */
    interface UploadResponse {

        fun onFailure(errors: ArrayList<String>) {}

        fun onSuccess(reasons: String) {}

    }

    /**
     * @param direction not sent with the request
     */
    @JvmStatic
    fun config(
        direction: String = "in",
        handler: ConfigResponse
    ) {

        ApiClient.instance?.post(
            "/file_uploads/getConfig",
            hashMapOf(),
            object : ApiClient.ApiResponseHandler() {

                // Failure path for the whole request: the error texts go to the caller first, and
                // the base handler's onFailure runs after that.
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorsMessages: ArrayList<String> = arrayListOf()
                    errors.forEach { msg ->
                        errorsMessages.add(msg.text)
                    }
                    handler.onFailure(errorsMessages)
                    super.onFailure(response, errors, success)
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    // This check comes before the error list is read, so a rejected response
                    // yields onFailure with an empty list, not the server's error texts, followed
                    // by the access-denied message and the subscription screen.
                    if (!ResponseChecks.isSuccess(response)) {
                        handler.onFailure(arrayListOf())

                        val message = LanguagePages.get("access_denied")
                        MessagesHelper.instance?.text(message)

                        val activity = ApplicationHelper.instance?.activity
                        // The launcher exists only when the current activity is a BaseActivity;
                        // otherwise null is handed to NavigationHelper.subscription.
                        NavigationHelper.subscription((activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())

                        return
                    }

                    val errorsMessages: ArrayList<String> = arrayListOf()
                    // Any error message in an otherwise successful response counts as failure; the
                    // texts are passed on in the order received.
                    if (errors.isNotEmpty()) {
                        errors.forEach { msg ->
                            errorsMessages.add(msg.text)
                        }
                        handler.onFailure(errorsMessages)
                        errorsMessages.clear()
                    }
                    else {
                        // When Utils.getMapItem finds no "data" map, the caller gets onFailure
                        // with an empty list instead of a config.
                        val data = Utils.getMapItem(response, "data")
                        if (data == null) {
                            handler.onFailure(arrayListOf())
                            return
                        }
                        // A fresh FileUploadConfig is filled from the data map and its load result
                        // goes straight to onSuccess.
                        val config = FileUploadConfig().load(data)
                        handler.onSuccess(config)
                    }
                }

            }
        );

    }

    /**
     * @param direction "out" requests outgoing uploads
     */
    @JvmStatic
    fun list(
        direction: String = "in",
        handler: ListResponse
    ) {
        // The direction travels as the text flag "outgoing": "out" gives "true", and every other
        // value, including the default "in" or "OUT", gives "false".
        ApiClient.instance?.post(
            "/file_uploads/getUploads",
            (hashMapOf(("outgoing" to if (direction == "out") "true" else "false"))),
            object : ApiClient.ApiResponseHandler() {

                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorsMessages: ArrayList<String> = arrayListOf()
                    errors.forEach { msg ->
                        errorsMessages.add(msg.text)
                    }
                    handler.onFailure(errorsMessages)
                    super.onFailure(response, errors, success)
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (!ResponseChecks.isSuccess(response)) {
                        handler.onFailure(arrayListOf())

                        val message = LanguagePages.get("access_denied")
                        MessagesHelper.instance?.text(message)

                        val activity = ApplicationHelper.instance?.activity
                        NavigationHelper.subscription((activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())

                        return
                    }

                    val errorsMessages: ArrayList<String> = arrayListOf()
                    if (errors.isNotEmpty()) {
                        errors.forEach { msg ->
                            errorsMessages.add(msg.text)
                        }
                        handler.onFailure(errorsMessages)
                        errorsMessages.clear()
                    }
                    else {
                        val reasons: ArrayList<FileUpload> = arrayListOf()
                        val data = Utils.getListItem(response, "data")
                        // A null data list leaves the result empty and still reports success. Each
                        // entry is cast to a map and loaded on its own, and an entry that fails
                        // the cast or the load is dropped silently. For example, three entries
                        // with one malformed give a two-item list.
                        data?.forEach {
                            try {
                                @Suppress("UNCHECKED_CAST")
                                reasons.add(FileUpload().load(it as Map<String, Any>))
                            }
                            catch (_: Exception) {}
                        }
                        handler.onSuccess(reasons)
                    }
                }

            }
        );
    }

    /**
     * Uploads the file at filePath for the given user; the result passed on is the "message" text
     * from the response's data map.
     */
    @JvmStatic
    fun upload(
        userId: Int,
        filePath: Uri,
        handler: UploadResponse
    ) {
        ApiClient.instance?.upload(
            "/file_uploads/upload",
            hashMapOf(("user_id" to userId.toString())),
            filePath,
            "file",
            filePath.pathSegments.last(),
            object : ApiClient.ApiResponseHandler() {

                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    val errorsMessages: ArrayList<String> = arrayListOf()
                    errors.forEach { msg ->
                        errorsMessages.add(msg.text)
                    }
                    handler.onFailure(errorsMessages)
                    super.onFailure(response, errors, success)
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (!ResponseChecks.isSuccess(response)) {
                        handler.onFailure(arrayListOf())

                        val message = LanguagePages.get("access_denied")
                        MessagesHelper.instance?.text(message)

                        val activity = ApplicationHelper.instance?.activity
                        NavigationHelper.subscription((activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())

                        return
                    }

                    val errorsMessages: ArrayList<String> = arrayListOf()
                    if (errors.isNotEmpty()) {
                        errors.forEach { msg ->
                            errorsMessages.add(msg.text)
                        }
                        handler.onFailure(errorsMessages)
                        errorsMessages.clear()
                    }
                    else {
                        val data = Utils.getMapItem(response, "data")
                        if (data == null) {
                            handler.onFailure(arrayListOf())
                            return
                        }
                        // Only the "message" field of data reaches the caller; other fields in
                        // data are ignored.
                        val reasons = Utils.getStringItem(data, "message")
                        handler.onSuccess(reasons)
                    }
                }

            }
        );
    }

}
