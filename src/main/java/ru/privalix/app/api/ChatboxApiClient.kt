/*
 * Wraps the chatbox server endpoints: listing contacts, fetching, posting and deleting messages,
 * deleting dialogs, and uploading images, audio and video. Each public method takes the ApiClient
 * singleton, builds string form parameters, and posts or uploads them. An anonymous
 * ApiResponseHandler then turns the raw reply into calls on one of the small response interfaces
 * declared here. Most handlers follow the same order: a failed Utils.checkApiResult shows the
 * access-denied message and opens the subscription screen, server errors become onFailure texts,
 * and only then is "data" parsed. If ApiClient.getInstance() is null, each method returns without
 * calling the handler at all.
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
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Report
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.ChatboxContact
import ru.privalix.app.models.ChatboxMessage
import ru.privalix.app.models.User

object ChatboxApiClient {
    /**
     * Every callback in these interfaces has an empty default body, so a caller overrides only the
     * ones it needs; errors arrive as plain message texts and may be an empty array.
     */
    interface GetContactsResponse {
        fun onSuccess(contacts: Array<ChatboxContact>) {}
        fun onFailure(errors: Array<String>) {}
    }

    interface GetMessagesResponse {
        fun onSuccess(messages: Array<ChatboxMessage>) {}
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * onFinish exists only in the interfaces whose requests forward ApiResponseHandler.onFinish;
     * the contact, fetch and delete requests never call it.
     */
    interface UploadImageResponse {
        fun onSuccess(messages: Array<ChatboxMessage>) {}
        fun onFailure(errors: Array<String>) {}
        fun onFinish() {}
    }

    interface PostMessageResponse {
        fun onSuccess(messages: Array<ChatboxMessage>) {}
        fun onFailure(errors: Array<String>) {}
        fun onFinish() {}
    }

    interface DeleteMessageResponse {
        fun onSuccess() {}
        fun onFailure(errors: Array<String>) {}
    }

    interface DeleteDialogResponse {
        fun onSuccess() {}
        fun onFailure(errors: Array<String>) {}
    }

    interface AttachMediaResponse {
        fun onSuccess(messages: Array<ChatboxMessage>) {}
        fun onFailure(errors: Array<String>) {}
        fun onFinish() {}
    }

    @JvmStatic
    fun contacts(handler: GetContactsResponse) {
        // With no ApiClient instance the call ends here, and the handler gets neither success nor
        // failure.
        val context = ApiClient.getInstance() ?: return
        // with_messages=1 asks the server to include each contact's last message in a "messages"
        // map next to the contact list.
        val params: Map<String, String> = mapOf("with_messages" to "1")
        context.post("/chatbox/get_contact_list", params, object : ApiResponseHandler() {
            override fun onSuccess(response: MutableMap<String, Any?>, errors: ArrayList<ApiMessage>, notices: ArrayList<ApiMessage>) {
                // When checkApiResult rejects the reply, the handler gets an empty error array,
                // and the user sees the localized access_denied text and is sent to the
                // subscription screen through the current BaseActivity's launcher, if there is
                // one.
                if (!Utils.checkApiResult(response, errors, notices)) {
                    handler.onFailure(emptyArray())
                    val deniedText = LanguagePages.get("access_denied")
                    MessagesHelper.getInstance()?.error(deniedText)
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                } else if (errors.isNotEmpty()) {
                    val strings = ArrayList<String>()
                    for (msg in errors) strings.add(msg.text)
                    handler.onFailure(strings.toTypedArray())
                    strings.clear()
                } else {
                    // A reply without a "data" map fails with "API error"; the return leaves
                    // onSuccess, so super.onSuccess is skipped on this path.
                    val data = Utils.getMapItem(response, "data") ?: run {
                        handler.onFailure(arrayOf("API error"))
                        return
                    }
                    val list = Utils.getListItem(data, "list")
                    if (list != null) {
                        // "messages" is a map keyed by contact id as a string; it may be absent,
                        // and then no contact gets a lastMessage.
                        val messages = Utils.getMapItem(data, "messages")
                        val contacts = ArrayList<ChatboxContact>()
                        for (item in list) {
                            val contact = ChatboxContact()
                            // The contact fields and the nested "contact" user are loaded in
                            // separate try blocks, so a malformed user still leaves a contact with
                            // whatever fields loaded; every parse error is swallowed.
                            try { contact.load(item as Map<String, Any>) } catch (_: Exception) {}
                            try {
                                val contactData = Utils.getMapItem(item as Map<String, Any>, "contact")
                                if (contactData != null) contact.contact = User().load(contactData)
                            } catch (_: Exception) {}
                            val contactId = contact.contactId
                            // Only a contact with a positive id is looked up in the messages map;
                            // a null or zero id leaves lastMessage unset.
                            if (contactId != null && contactId > 0) {
                                // Convert.stringValue builds the key, so it has to match the
                                // server's string form of the id.
                                val key = Convert.stringValue(contactId)
                                if (messages != null) {
                                    val msgData = Utils.getMapItem(messages, key)
                                    if (msgData != null) {
                                        try { contact.lastMessage = ChatboxMessage().load(msgData) } catch (_: Exception) {}
                                    }
                                }
                            }
                            // Contacts are added even when both loads failed, so the result has
                            // one entry per list item.
                            contacts.add(contact)
                        }
                        // Clearing empties the list inside the response map, so super.onSuccess
                        // then receives that map with an empty "list".
                        list.clear()
                        handler.onSuccess(contacts.toTypedArray())
                        contacts.clear()
                    } else {
                        // A "data" map without a "list" also counts as a failure, not as an empty
                        // contact list.
                        handler.onFailure(arrayOf("API error"))
                    }
                }
                super.onSuccess(response, errors, notices)
            }

            // Transport-level failures come here, not to onSuccess; only the error texts are
            // passed on.
            override fun onFailure(response: MutableMap<String, Any?>, errors: ArrayList<ApiMessage>, notices: ArrayList<ApiMessage>) {
                val arrayString = ArrayList<String>()
                for (msg in errors) arrayString.add(msg.text)
                handler.onFailure(arrayString.toTypedArray())
                super.onFailure(response, errors, notices)
            }
        })
    }

    /**
     * The overloads pass 0 for the values that are not given, and getMessages then leaves from_id
     * and count out of the request.
     */
    fun messages(contactId: Int, handler: GetMessagesResponse) {
        getMessages(contactId, 0, 0, handler)
    }

    fun messages(contactId: Int, fromId: Int, handler: GetMessagesResponse) {
        getMessages(contactId, fromId, 0, handler)
    }

    fun messages(contactId: Int, fromId: Int, count: Int, handler: GetMessagesResponse) {
        getMessages(contactId, fromId, count, handler)
    }

    @JvmStatic
    fun photo(contactId: Int, image: Bitmap, text: String, maxId: Int, handler: UploadImageResponse) {
        val stream: ByteArrayInputStream = Utils.asByteArray(image, Bitmap.CompressFormat.PNG)
        // available() on a ByteArrayInputStream is the number of unread bytes, so the buffer fits
        // the whole encoded image and one read fills it.
        val dataBytes = ByteArray(stream.available())
        try {
            stream.read(dataBytes)
        } catch (_: IOException) {
            // A failed read reports the localized error_invalid_data text and sends no request, so
            // onFinish is not called either.
            handler.onFailure(arrayOf(LanguagePages.get("error_invalid_data")))
            return
        }
        // The image is encoded before this check, so with no client the encoding work is done and
        // then dropped without a callback.
        val context = ApiClient.getInstance() ?: return
        // max_id is sent along with the text; each id is sent as its decimal string.
        val params: Map<String, String> = mapOf("id_contact" to contactId.toString(), "text" to text, "max_id" to maxId.toString())
        val file = "image.png"
        val mime = "image/png"
        // The bytes go in the multipart field "attach" with a fixed name and MIME type that match
        // the PNG encoding above.
        context.upload("/chatbox/upload_image", params, dataBytes, "attach", file, mime, object : ApiResponseHandler() {
            override fun onSuccess(response: MutableMap<String, Any?>, errors: ArrayList<ApiMessage>, notices: ArrayList<ApiMessage>) {
                if (!Utils.checkApiResult(response, errors, notices)) {
                    handler.onFailure(emptyArray())
                    val deniedText = LanguagePages.get("access_denied")
                    MessagesHelper.getInstance()?.error(deniedText)
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                } else if (errors.isNotEmpty()) {
                    val strings = ArrayList<String>()
                    for (msg in errors) strings.add(msg.text)
                    handler.onFailure(strings.toTypedArray())
                    strings.clear()
                } else {
                    val data = Utils.getMapItem(response, "data")
                    if (data == null) {
                        handler.onFailure(arrayOf("API error"))
                    } else {
                        // This local shadows the handler's notices parameter only inside this
                        // block; each non-empty string in data.notices is shown as a notification.
                        val notices = Utils.getListItem(data, "notices")
                        if (notices != null) {
                            for (obj in notices) {
                                val message = Convert.stringValue(obj)
                                if (message.isNotEmpty()) NotificationHelper.show(message)
                            }
                        }
                        val messagesArray = ArrayList<ChatboxMessage>()
                        val messages = Utils.getListItem(data, "messages")
                        if (messages != null) {
                            for (obj in messages) {
                                // Inserting at index 0 reverses the server order, so [a, b, c]
                                // becomes [c, b, a]; items that fail to load are skipped silently.
                                try { messagesArray.add(0, ChatboxMessage().load(obj as Map<String, Any>)) } catch (_: Exception) {}
                            }
                            // The response's "messages" list is emptied after copying, before
                            // super.onSuccess sees the response.
                            messages.clear()
                        }
                        // A reply without "messages" still succeeds, with an empty array.
                        handler.onSuccess(messagesArray.toTypedArray())
                        messagesArray.clear()
                    }
                }
                super.onSuccess(response, errors, notices)
            }

            override fun onFailure(response: MutableMap<String, Any?>, errors: ArrayList<ApiMessage>, notices: ArrayList<ApiMessage>) {
                val strings = ArrayList<String>()
                for (msg in errors) strings.add(msg.text)
                handler.onFailure(strings.toTypedArray())
                super.onFailure(response, errors, notices)
            }

            override fun onFinish() {
                // The caller's onFinish runs before the base handler's.
                handler.onFinish()
                super.onFinish()
            }
        })
    }

    @JvmStatic
    fun post(contactId: Int, text: String, maxId: Int, handler: PostMessageResponse) {
        val context = ApiClient.getInstance() ?: return
        val params: Map<String, String> = mapOf("id_contact" to contactId.toString(), "text" to text, "max_id" to maxId.toString())
        context.post("/chatbox/post_message", params, object : ApiResponseHandler() {
            override fun onSuccess(response: MutableMap<String, Any?>, errors: ArrayList<ApiMessage>, notices: ArrayList<ApiMessage>) {
                if (!Utils.checkApiResult(response, errors, notices)) {
                    handler.onFailure(emptyArray())
                    val deniedText = LanguagePages.get("access_denied")
                    MessagesHelper.getInstance()?.error(deniedText)
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                } else if (errors.isNotEmpty()) {
                    val strings = ArrayList<String>()
                    for (msg in errors) strings.add(msg.text)
                    handler.onFailure(strings.toTypedArray())
                    strings.clear()
                } else {
                    val data = Utils.getMapItem(response, "data")
                    if (data == null) {
                        handler.onFailure(arrayOf("API error"))
                    } else {
                        val messagesArray = ArrayList<ChatboxMessage>()
                        // Notices are shown before the handler gets its messages, so they appear
                        // even if the caller ignores the result.
                        val notices = Utils.getListItem(data, "notices")
                        if (notices != null) {
                            for (obj in notices) {
                                val message = Convert.stringValue(obj)
                                if (message.isNotEmpty()) NotificationHelper.show(message)
                            }
                        }
                        val messages = Utils.getListItem(data, "messages")
                        if (messages != null) {
                            for (obj in messages) {
                                try { messagesArray.add(0, ChatboxMessage().load(obj as Map<String, Any>)) } catch (_: Exception) {}
                            }
                            messages.clear()
                        }
                        handler.onSuccess(messagesArray.toTypedArray())
                        messagesArray.clear()
                    }
                }
                super.onSuccess(response, errors, notices)
            }
            override fun onFailure(response: MutableMap<String, Any?>, errors: ArrayList<ApiMessage>, notices: ArrayList<ApiMessage>) {
                val strings = ArrayList<String>()
                for (msg in errors) strings.add(msg.text)
                handler.onFailure(strings.toTypedArray())
                super.onFailure(response, errors, notices)
            }
            override fun onFinish() {
                handler.onFinish()
                super.onFinish()
            }
        })
    }

    @JvmStatic
    fun deleteMessage(messageId: Int, everywhere: Boolean, handler: DeleteMessageResponse) {
        val context = ApiClient.getInstance() ?: return
        // everywhere is sent as "1" or "0".
        val params: Map<String, String> = mapOf("message_id" to messageId.toString(), "everywhere" to (if (everywhere) "1" else "0"))
        context.post("/chatbox/delete_message", params, object : ApiResponseHandler() {
            override fun onSuccess(response: MutableMap<String, Any?>, errors: ArrayList<ApiMessage>, notices: ArrayList<ApiMessage>) {
                if (!Utils.checkApiResult(response, errors, notices)) {
                    handler.onFailure(emptyArray())
                    val deniedText = LanguagePages.get("access_denied")
                    MessagesHelper.getInstance()?.error(deniedText)
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    // Returning here keeps the error branch below from also calling onFailure.
                    return
                }
                if (errors.isNotEmpty()) {
                    val strings = ArrayList<String>()
                    for (msg in errors) strings.add(msg.text)
                    handler.onFailure(strings.toTypedArray())
                    strings.clear()
                    return
                }
                // Success carries no data; any "data" in the reply is ignored.
                handler.onSuccess()
            }
            override fun onFailure(response: MutableMap<String, Any?>, errors: ArrayList<ApiMessage>, notices: ArrayList<ApiMessage>) {
                val strings = ArrayList<String>()
                for (msg in errors) strings.add(msg.text)
                handler.onFailure(strings.toTypedArray())
                super.onFailure(response, errors, notices)
            }
        })
    }

    @JvmStatic
    fun deleteDialog(contactId: Int, handler: DeleteDialogResponse) {
        // The two-argument form always sends is_all=1.
        deleteDialog(contactId, true, handler)
    }

    @JvmStatic
    fun deleteDialog(contactId: Int, isAll: Boolean, handler: DeleteDialogResponse) {
        val context = ApiClient.getInstance() ?: return
        // contact_id is named differently from the id_contact parameter of the other endpoints.
        val params: Map<String, String> = mapOf("contact_id" to contactId.toString(), "is_all" to (if (isAll) "1" else "0"))
        context.post("/chatbox/delete_dialog", params, object : ApiResponseHandler() {
            override fun onSuccess(response: MutableMap<String, Any?>, errors: ArrayList<ApiMessage>, notices: ArrayList<ApiMessage>) {
                if (!Utils.checkApiResult(response, errors, notices)) {
                    handler.onFailure(emptyArray())
                    val deniedText = LanguagePages.get("access_denied")
                    MessagesHelper.getInstance()?.error(deniedText)
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                    return
                }
                if (errors.isNotEmpty()) {
                    val strings = ArrayList<String>()
                    for (msg in errors) strings.add(msg.text)
                    handler.onFailure(strings.toTypedArray())
                    strings.clear()
                    return
                }
                handler.onSuccess()
            }

            override fun onFailure(response: MutableMap<String, Any?>, errors: ArrayList<ApiMessage>, notices: ArrayList<ApiMessage>) {
                val strings = ArrayList<String>()
                for (msg in errors) strings.add(msg.text)
                handler.onFailure(strings.toTypedArray())
                super.onFailure(response, errors, notices)
            }
        })
    }

    /**
     * type is inserted straight into the endpoint path, so "video" gives /chatbox/upload_video; no
     * checkApiResult step is run for these uploads.
     */
    fun attachMedia(contactId: Int, data: ByteArray, type: String, duration: Int, maxId: Int, handler: AttachMediaResponse) {
        val context = ApiClient.getInstance() ?: return
        val url = "/chatbox/upload_$type"
        val params: MutableMap<String, String> = HashMap()
        params["id_contact"] = contactId.toString()
        params["max_id"] = maxId.toString()
        params["duration"] = duration.toString()
        // Only the exact string "audio" selects audio.aac with audio/aac; every other type is sent
        // as video.mp4 with video/mp4.
        val fileName = if (type == "audio") "audio.aac" else "video.mp4"
        val mime = if (type == "audio") "audio/aac" else "video/mp4"
        context.upload(url, params, data, "attach", fileName, mime, object : ApiResponseHandler() {
            override fun onSuccess(response: MutableMap<String, Any?>, errors: ArrayList<ApiMessage>, notices: ArrayList<ApiMessage>) {
                if (errors.isNotEmpty()) {
                    val strings = ArrayList<String>()
                    for (msg in errors) strings.add(msg.text)
                    handler.onFailure(strings.toTypedArray())
                    strings.clear()
                } else {
                    // A missing "data" fails with an empty error array, not "API error" as
                    // elsewhere.
                    val data = Utils.getMapItem(response, "data") ?: run {
                        handler.onFailure(emptyArray())
                        return
                    }
                    // Errors inside data are shown only as notifications; a non-empty list returns
                    // without calling onSuccess or onFailure, and super.onSuccess is skipped.
                    val errArray = Utils.getListItem(data, "errors")
                    if (errArray != null) {
                        // toString is used here, so unlike post and photo, empty entries are not
                        // filtered out.
                        for (obj in errArray) NotificationHelper.show(obj.toString())
                        if (errArray.size > 0) return
                    }
                    val noticesArray = Utils.getListItem(data, "notices")
                    if (noticesArray != null) {
                        for (obj in noticesArray) NotificationHelper.show(obj.toString())
                    }
                    // Reversed by inserting at index 0, as in photo and post.
                    val messagesArray = ArrayList<ChatboxMessage>()
                    val messages = Utils.getListItem(data, "messages")
                    if (messages != null) {
                        for (obj in messages) {
                            try { messagesArray.add(0, ChatboxMessage().load(obj as Map<String, Any>)) } catch (_: Exception) {}
                        }
                    }
                    // Clearing the response's list after copying matches the other upload
                    // handlers.
                    messages?.clear()
                    handler.onSuccess(messagesArray.toTypedArray())
                    messagesArray.clear()
                }
                super.onSuccess(response, errors, notices)
            }

            override fun onFailure(response: MutableMap<String, Any?>, errors: ArrayList<ApiMessage>, notices: ArrayList<ApiMessage>) {
                val strings = ArrayList<String>()
                for (msg in errors) strings.add(msg.text)
                handler.onFailure(strings.toTypedArray())
                super.onFailure(response, errors, notices)
            }

            override fun onFinish() {
                handler.onFinish()
                super.onFinish()
            }
        })
    }

    /**
     * The Uri form passes the file location to ApiClient.upload instead of bytes, and supplies no
     * MIME type, unlike the byte-array form.
     */
    fun attachMedia(contactId: Int, filePath: Uri, type: String, duration: Int, maxId: Int, handler: AttachMediaResponse) {
        val context = ApiClient.getInstance() ?: return
        val url = "/chatbox/upload_$type"
        val params: MutableMap<String, String> = HashMap()
        params["id_contact"] = contactId.toString()
        params["max_id"] = maxId.toString()
        params["duration"] = duration.toString()
        // The file name follows the same "audio"-or-else-video rule as the byte-array form.
        val fileName = if (type == "audio") "audio.aac" else "video.mp4"
        context.upload(url, params, filePath, "attach", fileName, object : ApiResponseHandler() {
            override fun onSuccess(response: MutableMap<String, Any?>, errors: ArrayList<ApiMessage>, notices: ArrayList<ApiMessage>) {
                if (errors.isNotEmpty()) {
                    val strings = ArrayList<String>()
                    for (msg in errors) strings.add(msg.text)
                    handler.onFailure(strings.toTypedArray())
                    strings.clear()
                } else {
                    val data = Utils.getMapItem(response, "data") ?: run {
                        handler.onFailure(emptyArray())
                        return
                    }
                    // As in the byte-array form, a non-empty error list ends processing with no
                    // callback to the handler.
                    val errArray = Utils.getListItem(data, "errors")
                    if (errArray != null) {
                        for (obj in errArray) NotificationHelper.show(obj.toString())
                        if (errArray.size > 0) return
                    }
                    val noticesArray = Utils.getListItem(data, "notices")
                    if (noticesArray != null) {
                        for (obj in noticesArray) NotificationHelper.show(obj.toString())
                    }
                    val messagesArray = ArrayList<ChatboxMessage>()
                    val messages = Utils.getListItem(data, "messages")
                    if (messages != null) {
                        for (obj in messages) {
                            try { messagesArray.add(0, ChatboxMessage().load(obj as Map<String, Any>)) } catch (_: Exception) {}
                        }
                    }
                    messages?.clear()
                    handler.onSuccess(messagesArray.toTypedArray())
                    messagesArray.clear()
                }
                super.onSuccess(response, errors, notices)
            }

            override fun onFailure(response: MutableMap<String, Any?>, errors: ArrayList<ApiMessage>, notices: ArrayList<ApiMessage>) {
                val strings = ArrayList<String>()
                for (msg in errors) strings.add(msg.text)
                handler.onFailure(strings.toTypedArray())
                super.onFailure(response, errors, notices)
            }

            override fun onFinish() {
                handler.onFinish()
                super.onFinish()
            }
        })
    }

    /**
     * Convert.stringValue turns each number into a parameter string; from_id and count are sent
     * only when positive, so 0 or a negative value means "not given".
     */
    private fun getMessages(contactId: Int, fromId: Int, count: Int, handler: GetMessagesResponse) {
        val params: MutableMap<String, String> = HashMap()
        params["id_contact"] = Convert.stringValue(contactId)
        if (fromId > 0) params["from_id"] = Convert.stringValue(fromId)
        if (count > 0) params["count"] = Convert.stringValue(count)
        // The safe call means a missing client sends nothing and gives no callback, the same
        // result as the early returns elsewhere.
        ApiClient.getInstance()?.post("/chatbox/get_messages", params, object : ApiResponseHandler() {
            override fun onSuccess(response: MutableMap<String, Any?>, errors: ArrayList<ApiMessage>, notices: ArrayList<ApiMessage>) {
                if (!Utils.checkApiResult(response, errors, notices)) {
                    handler.onFailure(emptyArray())
                    val deniedText = LanguagePages.get("access_denied")
                    MessagesHelper.getInstance()?.error(deniedText)
                    NavigationHelper.subscription((ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                } else if (errors.isNotEmpty()) {
                    val strings = ArrayList<String>()
                    for (msg in errors) strings.add(msg.text)
                    handler.onFailure(strings.toTypedArray())
                    strings.clear()
                } else {
                    val data = Utils.getMapItem(response, "data")
                    if (data == null) {
                        handler.onFailure(arrayOf("API error"))
                    } else {
                        // Messages arrive under "msg" here, not under "messages".
                        val msg = Utils.getListItem(data, "msg")
                        if (msg != null) {
                            val tmp = ArrayList<ChatboxMessage>()
                            for (obj in msg) {
                                try {
                                    tmp.add(0, ChatboxMessage().load(obj as Map<String, Any>))
                                } catch (ex: Exception) {
                                    Report.crash(ex)
                                }
                            }
                            // Sort descending by id
                            val sorted = tmp.sortedWith(compareByDescending { it.id })
                            handler.onSuccess(sorted.toTypedArray<ChatboxMessage>())
                            msg.clear()
                            tmp.clear()
                        } else {
                            // A missing "msg" list counts as success with no messages, where the
                            // other endpoints fail.
                            handler.onSuccess(emptyArray())
                        }
                    }
                }
                super.onSuccess(response, errors, notices)
            }

            // Only error texts reach the caller; the response and notices go to the base handler
            // alone.
            override fun onFailure(response: MutableMap<String, Any?>, errors: ArrayList<ApiMessage>, notices: ArrayList<ApiMessage>) {
                val strings = ArrayList<String>()
                for (msg in errors) strings.add(msg.text)
                handler.onFailure(strings.toTypedArray())
                super.onFailure(response, errors, notices)
            }
        })
    }
}
