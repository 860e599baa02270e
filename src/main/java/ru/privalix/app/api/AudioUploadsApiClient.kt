/*
 * Uploads an audio file from a content Uri with its description, permissions and album id as form
 * fields, and maps the reply to string-array callbacks. The upload filename comes from the Uri's
 * last path segment, with .aac appended when the path has no dot. An unsuccessful reply does more
 * than fail the handler with an empty array: it also shows access_denied and starts the
 * subscription screen through the current BaseActivity's launcher. A lone form_error whose text
 * converts to 0 counts as success.
 */
package ru.privalix.app.api

import android.net.Uri
import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.ResponseChecks

object AudioUploadsApiClient {

    interface SaveAudioResponse {
        fun onSuccess(messages: Array<String>) {}
        fun onFailure(errors: Array<String>) {}
    }

    @JvmStatic
    fun saveAudio(
        filePath: Uri,
        description: String = "",
        permissions: Int = 3,
        albumId: Int = 0,
        handler: SaveAudioResponse
    ) {
        val contentUriSegments = filePath.pathSegments
        val contentUriFileName: String = contentUriSegments.last()

        // If no ApiClient exists the upload is skipped and the handler never hears back.
        val apiClient = ApiClient.getInstance() ?: return

        val params = hashMapOf<String, String>(
            "description" to description,
            "permissions" to permissions.toString(),
            "id_album" to albumId.toString()
        )

        // Files without an extension are uploaded as AAC
        val uriPath: String? = filePath.path
        // The dot test runs over the whole path, not just the last segment: /a/rec.m4a keeps
        // rec.m4a, /media/1234 becomes 1234.aac, and /v.2/1234 stays 1234.
        val filename = if (uriPath != null && uriPath.contains(".")) {
            val contentUriSegments = filePath.pathSegments
            contentUriSegments.last() as String?
        } else {
            val contentUriSegments = filePath.pathSegments
            "${contentUriSegments.last()}.aac"
        }

        // The file is sent under the multipart field name audiofile.
        apiClient.upload(
            "/audio_uploads/save_audio", params, filePath, "audiofile", filename!!,
            object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(
                    data: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    successes: ArrayList<ApiClient.ApiMessage>
                ) {
                    // When the current activity is absent or is not a BaseActivity, the launcher
                    // passed on is null, and NavigationHelper decides what happens then.
                    if (!ResponseChecks.isSuccess(data)) {
                        handler.onFailure(arrayOf())
                        MessagesHelper.getInstance()?.showMessage(LanguagePages.get("access_denied"))
                        NavigationHelper.subscription(
                            (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )
                        return
                    }

                    if (errors.isNotEmpty()) {
                        // Example: errors holding just form_error with text "0" makes onSuccess
                        // fire with no messages; any other error list fails with all the error
                        // texts.
                        if (errors.size == 1 && errors[0].name == "form_error" && Convert.intValue(errors[0].text) == 0) {
                            handler.onSuccess(arrayOf())
                        } else {
                            val messages = ArrayList<String>()
                            for (error in errors) {
                                messages.add(error.text)
                            }
                            handler.onFailure(messages.toTypedArray())
                            messages.clear()
                            return
                        }
                    } else {
                        val messages = ArrayList<String>()
                        for (message in successes) {
                            messages.add(message.text)
                        }
                        handler.onSuccess(messages.toTypedArray())
                        messages.clear()
                        return
                    }
                }

                override fun onFailure(
                    data: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    successes: ArrayList<ApiClient.ApiMessage>
                ) {
                    val messages = ArrayList<String>()
                    for (error in errors) {
                        messages.add(error.text)
                    }
                    handler.onFailure(messages.toTypedArray())
                }
            })
    }
}
