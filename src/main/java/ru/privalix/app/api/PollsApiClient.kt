/*
 * Wraps the server's three poll endpoints: listing polls, fetching one poll by id and saving a
 * user's answers. Each method posts form params through the shared ApiClient instance and passes
 * an anonymous ApiResponseHandler that turns the raw response map into Poll models for the
 * caller's handler. A response that fails ResponseChecks.isSuccess is reported as a failure with
 * no messages, and the user then sees a localized access-denied message and is sent to the
 * subscription screen. Server error messages are reduced to their text and passed on as a string
 * array. A missing data or poll map gives an empty failure array.
 */
package ru.privalix.app.api

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Poll
import ru.privalix.app.helpers.utils.ResponseChecks

object PollsApiClient {

    /**
     * Получение опросов
     */
    @JvmStatic
    fun list(
        handler: ListHandler
    ) {
        // With no ApiClient instance the method returns without calling the handler, so the caller
        // gets neither onSuccess nor onFailure.
        val client = ApiClient.getInstance() ?: return

        client.post(
            url = "/polls/polls_list",
            params = HashMap(),
            handler = object : ApiClient.ApiResponseHandler() {
                // On a transport-level or server failure only the text of each ApiMessage is
                // forwarded, and the response and success messages are dropped.
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    successMessages: ArrayList<ApiClient.ApiMessage>,
                ) {
                    val errorMessages: ArrayList<String> = arrayListOf()

                    errors.forEach {
                        errorMessages.add(it.text)
                    }

                    handler.onFailure(
                        errorMessages.toTypedArray()
                    )
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    successMessages: ArrayList<ApiClient.ApiMessage>,
                ) {
                    // A response that fails the access check is first reported to the handler as a
                    // failure with an empty array, and only then is the user told and sent to the
                    // subscription screen. The launcher is null when the current activity is not a
                    // BaseActivity.
                    if (!ResponseChecks.isSuccess(response)) {
                        handler.onFailure(arrayOf())
                        val text = LanguagePages.get("access_denied")
                        MessagesHelper.getInstance()?.add(text)
                        val activity = ApplicationHelper.instance?.activity as? BaseActivity
                        NavigationHelper.subscription(
                            activity?.subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )
                        return
                    }

                    // Errors in an otherwise successful response take priority over any data and
                    // are returned as failure texts.
                    if (errors.isNotEmpty()) {
                        val errorMessages: ArrayList<String> = arrayListOf()

                        errors.forEach {
                            errorMessages.add(it.text)
                        }

                        handler.onFailure(errorMessages.toTypedArray())

                        errorMessages.clear()
                    } else {
                        // The payload must sit under data and the polls map under data.polls; if
                        // either is missing, the call ends with an empty failure array.
                        val data: Map<String, Any?> = Utils.getMapItem(response, "data") ?: run {
                            handler.onFailure(arrayOf())
                            return
                        }

                        val pollsArray = Utils.getMapItem(data, "polls") ?: run {
                            handler.onFailure(arrayOf())
                            return
                        }

                        val polls = arrayListOf<Poll>()

                        // Each entry of the polls map is parsed on its own. A value that is not a
                        // map, or that Poll.load throws on, is skipped, so a bad entry drops only
                        // itself. The list keeps the map's iteration order.
                        pollsArray.values.forEach { pollValue ->
                            try {
                                val poll = Poll().load(pollValue as Map<String, Any?>)
                                polls.add(poll)
                            } catch (e: Exception) {
                                return@forEach
                            }
                        }

                        // This is called even when no entry parsed, with an empty list.
                        handler.onSuccess(polls)
                    }
                }
            },
        )
    }

     /**
     * Получение опроса
     */
    @JvmStatic
    fun get(
        id: Int,
        handler: GetHandler
    ) {
        val client = ApiClient.getInstance() ?: return

        // The id is sent as a decimal string, for example id 42 becomes poll_id=42.
        client.post(
            url = "/polls/poll",
            params = hashMapOf(
                "poll_id" to "$id"
            ),
            handler = object : ApiClient.ApiResponseHandler() {
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    successMessages: ArrayList<ApiClient.ApiMessage>,
                ) {
                    val errorMessages: ArrayList<String> = arrayListOf()

                    errors.forEach {
                        errorMessages.add(it.text)
                    }

                    handler.onFailure(errorMessages.toTypedArray())
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    successMessages: ArrayList<ApiClient.ApiMessage>
                ) {
                    if (!ResponseChecks.isSuccess(response)) {
                        handler.onFailure(arrayOf())
                        val text = LanguagePages.get("access_denied")
                        MessagesHelper.getInstance()?.add(text)
                        val activity = ApplicationHelper.instance?.activity as? BaseActivity
                        NavigationHelper.subscription(
                            activity?.subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )
                        return
                    }

                    if (errors.isNotEmpty()) {
                        val errorMessages: ArrayList<String> = arrayListOf()

                        errors.forEach {
                            errorMessages.add(it.text)
                        }

                        handler.onFailure(errorMessages.toTypedArray())

                        errorMessages.clear()
                    } else {
                        val data: Map<String, Any?> = Utils.getMapItem(response, "data") ?: run {
                            handler.onFailure(arrayOf())
                            return
                        }

                        // This reads data.poll. Unlike in list, an exception thrown by Poll.load
                        // here is not caught and leaves the callback.
                        val pollMap: Map<String, Any?> = Utils.getMapItem(data, "poll") ?: run {
                            handler.onFailure(arrayOf())
                            return
                        }

                        val poll = Poll().load(pollMap)

                        handler.onSuccess(
                            poll = poll
                        )
                    }
                }
            }
        )
    }

    /**
     * Сохранение результата опроса
     */
    @JvmStatic
    fun saveResult(
        id: Int,
        answers: Array<String>,
        comment: String = "",
        handler: SaveResultHandler
    )
    {
        // The comment field is always sent, as an empty string when the caller gives none.
        val params = hashMapOf(
            "poll_id" to "$id",
            "comment" to comment
        )

        // Answers are sent as indexed array fields: answers ["7", "9"] add answer_id[0]=7 and
        // answer_id[1]=9, and an empty array adds none.
        answers.forEachIndexed { index, answerId ->
            params["answer_id[$index]"] = answerId
        }
        
        // The params are built before the client check, so with no client they are discarded and
        // the handler is not called.
        val client = ApiClient.getInstance() ?: return

        client.post(
            url = "/polls/save_result",
            params = params,
            handler = object : ApiClient.ApiResponseHandler() {
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    successMessages: ArrayList<ApiClient.ApiMessage>,
                ) {
                    val errorMessages: ArrayList<String> = arrayListOf()

                    errors.forEach {
                        errorMessages.add(it.text)
                    }

                    handler.onFailure(errorMessages.toTypedArray())
                }

                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    errors: ArrayList<ApiClient.ApiMessage>,
                    successMessages: ArrayList<ApiClient.ApiMessage>,
                ) {
                    if (!ResponseChecks.isSuccess(response)) {
                        handler.onFailure(arrayOf())
                        val text = LanguagePages.get("access_denied")
                        MessagesHelper.getInstance()?.add(text)
                        val activity = ApplicationHelper.instance?.activity as? BaseActivity
                        NavigationHelper.subscription(
                            activity?.subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )
                        return
                    }

                    if (errors.isNotEmpty()) {
                        val errorMessages: ArrayList<String> = arrayListOf()

                        errors.forEach {
                            errorMessages.add(it.text)
                        }

                        handler.onFailure(errorMessages.toTypedArray())

                        errorMessages.clear()
                    } else {
                        val data: Map<String, Any?> = Utils.getMapItem(response, "data") ?: run {
                            handler.onFailure(arrayOf())
                            return
                        }

                        val pollMap: Map<String, Any?> = Utils.getMapItem(data, "poll") ?: run {
                            handler.onFailure(arrayOf())
                            return
                        }

                        // Saving returns the poll from data.poll together with max_results and
                        // max_answers read from data, and all three go to onSuccess.
                        val maxResults = Utils.getIntItem(data, "max_results")
                        val maxAnswers = Utils.getIntItem(data, "max_answers")

                        val poll = Poll().load(pollMap)

                        handler.onSuccess(
                            poll = poll,
                            maxResults = maxResults,
                            maxAnswers = maxAnswers
                        )
                    }
                }
            }
        )
    }

    /**
     * The handler methods have empty default bodies, so callers override only the outcomes they
     * care about.
     */
    interface ListHandler {
        fun onSuccess(polls: ArrayList<Poll>) {}
        fun onFailure(errors: Array<String>) {}
    }

    interface GetHandler {
        fun onSuccess(poll: Poll) {}
        fun onFailure(errors: Array<String>) {}
    }

    interface SaveResultHandler {
        fun onSuccess(poll: Poll, maxResults: Int, maxAnswers: Int) {}
        fun onFailure(errors: Array<String>) {}
    }
}
