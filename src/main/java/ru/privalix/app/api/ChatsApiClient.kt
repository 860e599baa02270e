/*
 * Wraps the server's chat endpoints in asynchronous calls that report results through small
 * handler interfaces. Each public method posts to a path through ApiClient.getInstance()?.post and
 * gets back a response map, an error list and a message list. The map goes through a fixed
 * sequence: first ResponseChecks.isSuccess, then the server error list, then nested maps read with
 * Utils and turned into Chat objects or chat ids. Every exit ends in exactly one success or
 * failure call on the caller's handler. If ApiClient.getInstance() yields null, the safe call
 * skips the request and the handler is never called.
 */
package ru.privalix.app.api

import java.util.Date
import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Chat
import ru.privalix.app.helpers.utils.ResponseChecks

/**
 * Holds no state, so every call is independent and methods can be called in any order.
 */
object ChatsApiClient {
    // region Callback методы
    interface ListResponse {
        /**
         * The default empty bodies mean an implementer that leaves onSuccess unimplemented
         * silently drops the loaded list instead of failing to compile.
         */
        fun onSuccess(chats: ArrayList<Chat>) {}
        fun onFailure(errors: Array<String>) {}
    }

    interface GetResponse {
        /**
         * Unlike the other interfaces here, neither method has a default body, so every
         * implementer must handle both outcomes.
         */
        fun onSuccess(chat: Chat)
        fun onFailure(errors: Array<String>)
    }

    interface HistoryResponse {
        fun onSuccess(chats: ArrayList<Chat>) {}
        fun onFailure(errors: Array<String>) {}
    }

    interface CheckInviteResponse {
        fun onSuccess() {}
        fun onFailure(errors: Array<String>) {}
    }

    interface InviteResponse {
        /**
         * invite calls this overload when the response carries a chat_id above 0.
         */
        fun onSuccess(chatId: Int) {}
        /**
         * invite calls this overload when there is no chat id but the response gives enough data
         * to propose a time. Reaching it requires a user id, minimum date, offset, proposed date
         * and settings map.
         */
        fun onSuccess(userId: Int, minDate: Date, timezoneOffset: Int, proposedDate: Date, settings: Map<String, Any>) {}
        /**
         * invite uses this plain-array overload for empty failures, access denial and server
         * errors.
         */
        fun onFailure(errors: Array<String>) {}
        
        /**
         * Нет денег на балансе
         */
        fun onFailure(notMoney: Boolean, errors: ArrayList<String>) {}
    }

    interface CommandResponse {
        fun onSuccess(chat: Chat) {}
        fun onFailure(errors: Array<String>) {}
    }

    interface EndResponse {
        /**
         * chatId - ID чата
         */
        fun onSuccess(chatId: Int) {}
        fun onFailure(errors: Array<String>) {}
    }

    interface CompleteResponse {
        /**
         * chatId - ID чата
         */
        fun onSuccess(chatId: Int) {}
        fun onFailure(errors: Array<String>) {}
    }

    interface DeclineResponse {
        /**
         * chatId - ID чата
         */
        fun onSuccess(chatId: Int) {}
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * Called by both public set overloads with the chat_id the server returns under data.
     */
    interface SetResponse {
        /**
         * chatId - ID чата
         */
        fun onSuccess(chatId: Int) {}
        fun onFailure(errors: Array<String>) {}
    }

    /**
     * Both command and status use this interface, receiving a freshly loaded Chat on success.
     */
    interface StatusResponse {
        fun onSuccess(chat: Chat) {}
        fun onFailure(errors: Array<String>) {}
    }

    // endregion Callback методы

    // region Список чатов
    @JvmStatic
    fun list(handler: ListResponse) {
        // Sends an empty body. The chats are expected at response["data"]["chats"], and any
        // missing level ends in onFailure with an empty array.
        ApiClient.getInstance()?.post("/chats/getChatsList", HashMap(), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>) {
                // On access denial the handler gets its empty failure first, then a localized
                // message is shown and subscription navigation starts. If the current activity is
                // not a BaseActivity, the as? cast yields null and a null launcher is passed on.
                if (!ResponseChecks.isSuccess(data)) {
                    handler.onFailure(arrayOf())
                    MessagesHelper.getInstance()?.text(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription(
                        (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                        SettingsHelper.getSubscription())
                    return
                }

                // Если нет ошибок
                if (errors.isEmpty()) {
                    val dataItem = Utils.getMapItem(data, "data")
                    if (dataItem == null) {
                        handler.onFailure(arrayOf())
                        return
                    }

                    val list = Utils.getListItem(dataItem, "chats")
                    if (list == null) {
                        handler.onFailure(arrayOf())
                        return
                    }

                    val chats = ArrayList<Chat>()
                    // Each entry must be a map that Chat.load accepts. Any entry whose cast or
                    // load throws is skipped, so five entries with one malformed give four chats.
                    // An empty list still reaches onSuccess with an empty result.
                    for (chatData in list) {
                        try {
                            chats.add(Chat().load(chatData as Map<String, Any>))
                        } catch (_: Exception) {
                            // Пропускаем некорретные данные
                        }
                    }

                    handler.onSuccess(chats)
                } else {
                    // Есть ошибки
                    val errorsList = ArrayList<String>()
                    // Server-reported errors take priority over the payload: a non-empty list
                    // means the data map is not read at all.
                    for (error in errors) errorsList.add(error.text)
                    handler.onFailure(errorsList.toTypedArray())
                    // toTypedArray has already copied the texts into a new array, so clearing the
                    // list does not change what the handler received.
                    errorsList.clear()
                }
            }

            // Failure path of ApiClient. The data map is ignored and only error texts are
            // forwarded, so with no error entries the handler gets an empty array.
            override fun onFailure(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>) {
                val errorsList = ArrayList<String>()
                for (error in errors) errorsList.add(error.text)
                handler.onFailure(errorsList.toTypedArray())
            }
        })
    }
    // endregion Список чатов

    // region История чатов
    @JvmStatic
    fun history(handler: HistoryResponse) {
        // Same parsing pipeline as list, including skipping malformed entries and the subscription
        // redirect, but against the history endpoint.
        ApiClient.getInstance()?.post("/chats/getHistory", HashMap(), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>) {
                if (!ResponseChecks.isSuccess(data)) {
                    handler.onFailure(arrayOf())
                    MessagesHelper.getInstance()?.text(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription(
                        (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                        SettingsHelper.getSubscription())
                    return
                }
                
                // Если нет ошибок
                if (errors.isEmpty()) {
                    val dataItem = Utils.getMapItem(data, "data")
                    if (dataItem == null) {
                        handler.onFailure(arrayOf())
                        return
                    }

                    val list = Utils.getListItem(dataItem, "chats")
                    if (list == null) {
                        handler.onFailure(arrayOf())
                        return
                    }

                    val chats = ArrayList<Chat>()
                    for (chatData in list) {
                        try {
                            chats.add(Chat().load(chatData as Map<String, Any>))
                        } catch (_: Exception) {
                            // Пропускаем некорретные данные
                        }
                    }

                    handler.onSuccess(chats)
                } else {
                    // Есть ошибки
                    val errorsList = ArrayList<String>()
                    for (error in errors) errorsList.add(error.text)
                    handler.onFailure(errorsList.toTypedArray())
                    errorsList.clear()
                }
            }

            override fun onFailure(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>) {
                val errorsList = ArrayList<String>()
                for (error in errors) errorsList.add(error.text)
                handler.onFailure(errorsList.toTypedArray())
            }
        })
    }
    // endregion История чатов

    // region Получение информации о чате
    @JvmStatic
    fun get(chatId: Int, handler: GetResponse) {
        // The id is put into the path without a range check, unlike command and status. The chat
        // map is read from response["data"]["chat"].
        ApiClient.getInstance()?.post("/chats/getChat/$chatId", HashMap(), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>) {
                if (!ResponseChecks.isSuccess(data)) {
                    handler.onFailure(arrayOf())
                    MessagesHelper.getInstance()?.text(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription(
                        (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                        SettingsHelper.getSubscription())
                    return
                }

                // Если нет ошибок
                if (errors.isEmpty()) {
                    val dataItem = Utils.getMapItem(data, "data")
                    if (dataItem == null) {
                        handler.onFailure(arrayOf())
                        return
                    }

                    val chatData = Utils.getMapItem(dataItem, "chat")
                    if (chatData == null) {
                        handler.onFailure(arrayOf())
                        return
                    }

                    // Unlike list and history, this load is not inside try/catch.
                    val chat = Chat().load(chatData)
                    handler.onSuccess(chat)
                } else {
                    // Есть ошибки
                    val errorsList = ArrayList<String>()
                    for (error in errors) errorsList.add(error.text)
                    handler.onFailure(errorsList.toTypedArray())
                    errorsList.clear()
                }
            }

            override fun onFailure(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>) {
                val errorsList = ArrayList<String>()
                for (error in errors) errorsList.add(error.text)
                handler.onFailure(errorsList.toTypedArray())
            }
        })
    }
    // endregion Получение информации о чате

    // region Начало чата
    /**
     * Метод начинает чат с пользователем
     * onlyAudio - Только аудио
     */
    @JvmStatic
    fun invite(chatId: Int, onlyAudio: Boolean = false, handler: InviteResponse) {
        // The audio flag is sent as the string "1" or "0" in the only_audio field.
        ApiClient.getInstance()?.post("/chats/ajax_invite_form/$chatId", mapOf(
            "only_audio" to (if (onlyAudio) "1" else "0")
        ), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>,) {
                if (!ResponseChecks.isSuccess(data)) {
                    handler.onFailure(arrayOf())
                    MessagesHelper.getInstance()?.text(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription(
                        (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                        SettingsHelper.getSubscription())
                    return
                }

                // This check runs before the error-list check. A not_money response therefore
                // always takes this branch, even when the server also returned errors.
                if (Utils.getBooleanItem(data, "not_money")) {
                    val errorsList = ArrayList<String>()
                    for (error in errors) errorsList.add(error.text)

                    // The server's own lang_add_money text wins, with the localized
                    // not_enough_money text as fallback. Example: errors ["A"] and an empty
                    // lang_add_money give ["A", <not_enough_money text>].
                    var errorText = Utils.getStringItem(data, "lang_add_money")
                    if (errorText.isNotEmpty()) {
                        errorsList.add(errorText)
                    } else {
                        errorText = LanguagePages.get("not_enough_money")
                        errorsList.add(errorText)
                    }

                    handler.onFailure(true, errorsList)
                    return
                }

                // Если нет ошибок
                if (errors.isEmpty()) {
                    // A positive chat_id means the server answered with a chat directly, so no
                    // scheduling fields are read.
                    val chatId = Utils.getIntItem(data, "chat_id")
                    if (chatId > 0) {
                        handler.onSuccess(chatId)
                    } else {
                        // Scheduling needs user_id > 0, a parseable minDate, a timezone_offset,
                        // a non-empty proposedDate and a settings map. If any one is missing, the
                        // result is an empty failure.
                        val userId = Utils.getIntItem(data, "user_id")
                        if (userId > 0) {
                            val minDate = Utils.getDateItem(data, "minDate")
                            if (minDate == null) {
                                handler.onFailure(arrayOf())
                            } else {
                                val timezoneOffset = Utils.getIntItem(data, "timezone_offset")
                                // Any offset present in the response, including zero or
                                // negative, reaches onSuccess.
                                if (data["timezone_offset"] != null) {
                                    val date = Utils.getStringItem(data, "proposedDate")
                                    if (date.isNotEmpty()) {
                                        // The proposed time is built from up to three strings.
                                        // Hours plus minutes are joined as "<date>
                                        // <hours>:<minutes>" and parsed with yyyy-MM-dd HH:mm.
                                        // Hours alone use yyyy-MM-dd HH, and with no hours only
                                        // the date is parsed. Minutes without hours are ignored.
                                        val hours = Utils.getStringItem(data, "proposedHours")
                                        val proposedDate = if (hours.isNotEmpty()) {
                                            val minutes = Utils.getStringItem(data, "proposedMinutes")
                                            if (minutes.isNotEmpty()) {
                                                Convert.dateValue("$date $hours:$minutes", "yyyy-MM-dd HH:mm")
                                            } else {
                                                Convert.dateValue("$date $hours", "yyyy-MM-dd HH")
                                            }
                                        } else {
                                            Convert.dateValue(date, "yyyy-MM-dd")
                                        }

                                        val settings = Utils.getMapItem(data, "settings")
                                        if (settings == null) {
                                            handler.onFailure(arrayOf())
                                        } else {
                                            // If the proposed date string does not parse to a
                                            // value, the current time from Date() is passed
                                            // instead. A bad proposedDate therefore never causes a
                                            // failure here.
                                            handler.onSuccess(userId, minDate, timezoneOffset, proposedDate ?: Date(), settings)
                                        }
                                    } else {
                                        handler.onFailure(arrayOf())
                                    }
                                } else {
                                    handler.onFailure(arrayOf())
                                }
                            }
                        } else {
                            handler.onFailure(arrayOf())
                        }
                    }
                } else {
                    // Есть ошибки
                    val errorsList = ArrayList<String>()
                    for (error in errors) errorsList.add(error.text)
                    handler.onFailure(errorsList.toTypedArray())
                    errorsList.clear()
                }
            }

            override fun onFailure(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>) {
                val errorsList = ArrayList<String>()
                for (error in errors) errorsList.add(error.text)
                handler.onFailure(errorsList.toTypedArray())
            }
        })
    }
    // endregion Начало чата

    // region Проверка может ли пользователь отправить приглашение
    /**
     * Метод проверяет может ли собеседник приглашать пользователя
     * date - Дата и время приглашения
     */
    @JvmStatic
    fun checkInvite(chatId: Int, date: Date, handler: CheckInviteResponse) {
        // One Date is split into two fields, a yyyy-MM-dd date and an HH:mm time, both produced by
        // Utils.formatDate.
        ApiClient.getInstance()?.post("/chats/ajaxCheckInvite/$chatId", mapOf(
            "date" to Utils.formatDate(date, "yyyy-MM-dd"),
            "time" to Utils.formatDate(date, "HH:mm")
        ), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>,) {
                if (!ResponseChecks.isSuccess(data)) {
                    handler.onFailure(arrayOf())
                    MessagesHelper.getInstance()?.text(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription(
                        (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                        SettingsHelper.getSubscription())
                    return
                }

                // Если нет ошибок
                if (errors.isEmpty()) {
                    // No payload is read. Success means only that the status check passed and the
                    // error list is empty.
                    handler.onSuccess()
                } else {
                    // Есть ошибки
                    val errorsList = ArrayList<String>()
                    for (error in errors) errorsList.add(error.text)
                    handler.onFailure(errorsList.toTypedArray())
                    errorsList.clear()
                }
            }

            override fun onFailure(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>) {
                val errorsList = ArrayList<String>()
                for (error in errors) errorsList.add(error.text)
                handler.onFailure(errorsList.toTypedArray())
            }
        })
    }
    // endregion Проверка может ли пользователь отправить приглашение

    // region Отправка команд
    @JvmStatic
    fun command(chatId: Int, command: String, handler: StatusResponse) {
        // id должен быть больше 0
        if (chatId <= 0) {
            // Rejects ids of 0 or less before any request. onFailure is then called synchronously,
            // before command returns, on the caller's thread.
            handler.onFailure(arrayOf())
            return
        }

        ApiClient.getInstance()?.post("/chats/sendCommand/$chatId", mapOf(
            "command" to command
        ), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>,) {
                if (!ResponseChecks.isSuccess(data)) {
                    // Unlike list or invite, access denial here shows nothing and starts no
                    // navigation. It passes the localized access_denied text as the single error.
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }

                // Если нет ошибок
                if (errors.isEmpty()) {
                    // The chat is read from the top level, response["chat"], not from under "data"
                    // as in get.
                    val chatData = Utils.getMapItem(data, "chat")
                    if (chatData == null) {
                        handler.onFailure(arrayOf())
                        return
                    }

                    val chat = Chat().load(chatData)
                    handler.onSuccess(chat)
                } else {
                    // Есть ошибки
                    val errorsList = ArrayList<String>()
                    for (error in errors) errorsList.add(error.text)
                    handler.onFailure(errorsList.toTypedArray())
                    errorsList.clear()
                }
            }

            override fun onFailure(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>) {
                val errorsList = ArrayList<String>()
                for (error in errors) errorsList.add(error.text)
                handler.onFailure(errorsList.toTypedArray())
            }
        })
    }
    // endregion Отправка команд

    // region Завершение чата
    @JvmStatic
    fun end(chatId: Int, handler: EndResponse) {
        // end, complete and decline share the /chats/setCompleted/<id> path and differ only by the
        // "/end", empty or "/decline" suffix. All three read the id from
        // response["data"]["chat_id"].
        ApiClient.getInstance()?.post("/chats/setCompleted/$chatId/end", HashMap(), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>,) {
                if (!ResponseChecks.isSuccess(data)) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }

                // Если нет ошибок
                if (errors.isEmpty()) {
                    val dataItem = Utils.getMapItem(data, "data")
                    if (dataItem == null) {
                        handler.onFailure(arrayOf())
                        return
                    }

                    val returnChatId = Utils.getIntItem(dataItem, "chat_id")
                    // A returned id of 0 or less counts as failure even when the server reported
                    // no errors.
                    if (returnChatId > 0) {
                        handler.onSuccess(returnChatId)
                    } else {
                        handler.onFailure(arrayOf())
                    }
                } else {
                    // Есть ошибки
                    val errorsList = ArrayList<String>()
                    for (error in errors) errorsList.add(error.text)
                    handler.onFailure(errorsList.toTypedArray())
                    errorsList.clear()
                }
            }

            override fun onFailure(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>) {
                val errorsList = ArrayList<String>()
                for (error in errors) errorsList.add(error.text)
                handler.onFailure(errorsList.toTypedArray())
            }
        })
    }
    // endregion Завершение чата

    // Требуется ручное завершение
    @JvmStatic
    fun complete(chatId: Int, handler: CompleteResponse) {
        // Same response handling as end, including the access_denied text on denial, but posted
        // without a suffix.
        ApiClient.getInstance()?.post("/chats/setCompleted/$chatId", HashMap(), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>,) {
                if (!ResponseChecks.isSuccess(data)) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }

                // Если нет ошибок
                if (errors.isEmpty()) {
                    val dataItem = Utils.getMapItem(data, "data")
                    if (dataItem == null) {
                        handler.onFailure(arrayOf())
                        return
                    }

                    val returnChatId = Utils.getIntItem(dataItem, "chat_id")
                    if (returnChatId > 0) {
                        handler.onSuccess(returnChatId)
                    } else {
                        handler.onFailure(arrayOf())
                    }
                } else {
                    // Есть ошибки
                    val errorsList = ArrayList<String>()
                    for (error in errors) errorsList.add(error.text)
                    handler.onFailure(errorsList.toTypedArray())
                    errorsList.clear()
                }
            }

            override fun onFailure(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>) {
                val errorsList = ArrayList<String>()
                for (error in errors) errorsList.add(error.text)
                handler.onFailure(errorsList.toTypedArray())
            }
        })
    }

    // Отклонение завершения чата и продолжение
    @JvmStatic
    fun decline(chatId: Int, handler: DeclineResponse) {
        // Same response handling as end and complete, but with the "/decline" suffix.
        ApiClient.getInstance()?.post("/chats/setCompleted/$chatId/decline", HashMap(), object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>,) {
                if (!ResponseChecks.isSuccess(data)) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }

                // Если нет ошибок
                if (errors.isEmpty()) {
                    val dataItem = Utils.getMapItem(data, "data")
                    if (dataItem == null) {
                        handler.onFailure(arrayOf())
                        return
                    }

                    val returnChatId = Utils.getIntItem(dataItem, "chat_id")
                    if (returnChatId > 0) {
                        handler.onSuccess(returnChatId)
                    } else {
                        handler.onFailure(arrayOf())
                    }
                } else {
                    // Есть ошибки
                    val errorsList = ArrayList<String>()
                    for (error in errors) errorsList.add(error.text)
                    handler.onFailure(errorsList.toTypedArray())
                    errorsList.clear()
                }
            }

            override fun onFailure(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>) {
                val errorsList = ArrayList<String>()
                for (error in errors) errorsList.add(error.text)
                handler.onFailure(errorsList.toTypedArray())
            }
        })
    }

    // region Добавление / Установка данных чата в БД
    /**
     * Метод отправляет данные чата на сервер
     * chatId - ИД пользователя (передается как user_id)
     * chatKey - Ключ чата
     * inviterPeerId - peer id приглашающего
     */
    @JvmStatic
    fun set(chatId: Int, chatKey: String, inviterPeerId: String, handler: SetResponse) {
        set(
            chatId = null,
            userId = chatId,
            chatKey = chatKey,
            inviterPeerId = inviterPeerId,
            invitedPeerId = null,
            handler = handler)
    }

    /**
     * Метод отправляет данные чата на сервер
     * chatId - ID чата в БД
     * invitedPeerId - peer id приглашенного
     */
    @JvmStatic
    fun set(chatId: Int, invitedPeerId: String, handler: SetResponse) {
        set(
            chatId = chatId,
            userId = null,
            chatKey = null,
            inviterPeerId = null,
            invitedPeerId = invitedPeerId,
            handler = handler)
    }

    /**
     * Метод отправляет данные чата на сервер
     * chatId - ID чата в БД
     * userId - ИД пользователя
     * chatKey - Ключ чата
     * inviterPeerId - peer id приглашающего
     * invitedPeerId - peer id приглашенного
     */
    @JvmStatic
    private fun set(chatId: Int?, userId: Int?, chatKey: String?, inviterPeerId: String?, invitedPeerId: String?, handler: SetResponse) {
        // Only non-null arguments become form fields. The first public overload sends user_id,
        // chat_key and inviter_peer_id with no id in the path. The second sends only
        // invited_peer_id, with the chat id in the path.
        val params = HashMap<String, String>()

        if (userId != null) params["user_id"] = "$userId"
        if (chatKey != null) params["chat_key"] = chatKey
        if (inviterPeerId != null) params["inviter_peer_id"] = inviterPeerId
        if (invitedPeerId != null) params["invited_peer_id"] = invitedPeerId

        // A chatId of 42 gives "/chats/setChat/42", while a null chatId posts to "/chats/setChat"
        // itself.
        ApiClient.getInstance()?.post("/chats/setChat" + (if (chatId != null) "/$chatId" else ""), params, object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>,) {
                if (!ResponseChecks.isSuccess(data)) {
                    handler.onFailure(arrayOf())
                    MessagesHelper.getInstance()?.text(LanguagePages.get("access_denied"))
                    NavigationHelper.subscription(
                        (ApplicationHelper.instance?.activity as? BaseActivity)?.subscriptionActivityResultLauncher,
                        SettingsHelper.getSubscription())
                    return
                }

                // Если нет ошибок
                if (errors.isEmpty()) {
                    val dataItem = Utils.getMapItem(data, "data")
                    if (dataItem == null) {
                        handler.onFailure(arrayOf())
                        return
                    }

                    // The id comes from response["data"]["chat_id"] and must be above 0, as in
                    // end. Unlike end, access denial on this endpoint also triggers the message
                    // and subscription navigation.
                    val returnChatId = Utils.getIntItem(dataItem, "chat_id")
                    if (returnChatId > 0) {
                        handler.onSuccess(returnChatId)
                    } else {
                        handler.onFailure(arrayOf())
                    }
                } else {
                    // Есть ошибки
                    val errorsList = ArrayList<String>()
                    for (error in errors) errorsList.add(error.text)
                    handler.onFailure(errorsList.toTypedArray())
                    errorsList.clear()
                }
            }

            override fun onFailure(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>) {
                val errorsList = ArrayList<String>()
                for (error in errors) errorsList.add(error.text)
                handler.onFailure(errorsList.toTypedArray())
            }
        })
    }
    // endregion Добавление / Установка данных чата в БД

    // region Изменения статуса чата сайта
    /**
     * Метод отправляет запрос изменения статуса чата
     * handler - Колбек, в который придет ответ от сервера
     */
    @JvmStatic
    fun status(chat: Chat, handler: StatusResponse) {
        // id должен быть больше 0
        if (chat.id == null || chat.id!! <= 0) {
            // A null or non-positive id fails synchronously with an empty error array, and no
            // request is sent.
            handler.onFailure(arrayOf())
            return
        }

        val url = "/chats/ajaxChangeStatus"
        val id = "/" + chat.id!!
        // The request body is whatever chat.data() produces, so the fields sent are decided by
        // Chat, not by this method.
        val params = chat.data()

        ApiClient.getInstance()?.post(url + id, params, object : ApiClient.ApiResponseHandler() {
            override fun onSuccess(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>,) {
                if (!ResponseChecks.isSuccess(data)) {
                    handler.onFailure(arrayOf(LanguagePages.get("access_denied")))
                    return
                }

                // Если нет ошибок
                if (errors.isEmpty()) {
                    // The chat is read from the top level of the response, as in command.
                    val chatData = Utils.getMapItem(data, "chat")
                    if (chatData == null) {
                        handler.onFailure(arrayOf())
                        return
                    }

                    // A new Chat is loaded from the response and handed over. This method does not
                    // modify the chat object that was passed in.
                    val loadedChat = Chat().load(chatData)
                    handler.onSuccess(loadedChat)
                } else {
                    val errorsList = ArrayList<String>()
                    for (error in errors) errorsList.add(error.text)
                    handler.onFailure(errorsList.toTypedArray())
                    errorsList.clear()
                }
            }

            override fun onFailure(data: MutableMap<String, Any?>, errors: ArrayList<ApiClient.ApiMessage>, messages: ArrayList<ApiClient.ApiMessage>) {
                val errorsList = ArrayList<String>()
                for (error in errors) errorsList.add(error.text)
                handler.onFailure(errorsList.toTypedArray())
            }
        })
    }
    // endregion Изменения статуса чата сайта
}
