/*
 * Fetches news from the server, either as a paged list or as a single item by id, and hands the
 * results to callback interfaces. list and view each post their parameters through the shared
 * ApiClient instance and read the reply in the same order: the access check, then the server's
 * error messages, then the data payload. A failed access check calls the handler's onFailure with
 * no errors, queues a localized access-denied message and opens the subscription screen. Errors
 * reach the handlers as string arrays. Items that cannot be loaded are skipped in list, and in
 * view they yield a null result.
 */
package ru.privalix.app.api

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.News
import ru.privalix.app.helpers.utils.ResponseChecks

object NewsApiClient {
    /**
     * Callback for list. Both methods have empty default bodies, so an implementer overrides only
     * what it needs.
     */
    interface ListHandler {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess(news: ArrayList<News>, count: Int) {}
    }

    /**
     * Callback for view. onSuccess can receive null when the item in the reply could not be
     * loaded.
     */
    interface ViewHandler {
        fun onFailure(errors: Array<String>) {}

        fun onSuccess(news: News?) {}
    }

    /**
     * page defaults to 1 and is sent as a post parameter. If there is no shared client, nothing is
     * sent and the handler is never called.
     */
    @JvmStatic
    fun list(page: Int = 1, handler: ListHandler) {
        val apiClient: ApiClient? = ApiClient.getInstance()
        if (apiClient != null) {
            val params: MutableMap<String, String> = mutableMapOf(
                Pair("page", page.toString())
            )
            apiClient.post(
                "/news/news_list",
                params,
                object : ApiClient.ApiResponseHandler() {
                    override fun onSuccess(
                        response: MutableMap<String, Any?>,
                        error: ArrayList<ApiClient.ApiMessage>,
                        success: ArrayList<ApiClient.ApiMessage>
                    ) {
                        val isSuccess = ResponseChecks.isSuccess(response)
                        // On a failed access check the handler is called first with an empty
                        // array, then the message is queued and navigation starts. If the current
                        // activity is not a BaseActivity, the launcher passed on is null.
                        if (!isSuccess) {
                            // Access denied: report it and open the subscription screen
                            handler.onFailure(arrayOf())

                            val text = LanguagePages.get("access_denied")
                            val messagesHelper: MessagesHelper? = MessagesHelper.getInstance()
                            if (messagesHelper != null) {
                                messagesHelper.add(text)
                            }

                            val activity = ApplicationHelper.instance?.activity as? BaseActivity
                            NavigationHelper.subscription(activity?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                        } else if (error.isNotEmpty()) {
                            // Only message texts are kept. toTypedArray gives the handler its own
                            // array, separate from this list.
                            val messages = ArrayList<String>().apply {
                                error.forEach { err -> add(err.text) }
                            }
                            handler.onFailure(messages.toTypedArray())
                            messages.clear()
                        } else {
                            // A reply without a data map, or without a news list inside it, is
                            // reported as a failure with no messages.
                            val data = Utils.getMapItem(response, "data")
                            if (data == null) {
                                handler.onFailure(arrayOf())
                                return
                            }
                            val newsObjs = Utils.getListItem(data, "news")
                            if (newsObjs == null) {
                                handler.onFailure(arrayOf())
                                return
                            }
                            // count is read from the server's data. It is not the size of
                            // newsItems, which can be smaller when items are skipped.
                            val count = Utils.getIntItem(data, "count")
                            val newsItems = ArrayList<News>()
                            // Each entry must be a map that News.load accepts. Any exception drops
                            // that entry and the loop moves on.
                            for (obj in newsObjs) {
                                try {
                                    val news = News().load(obj as Map<String, Any>)
                                    newsItems.add(news)
                                } catch (ignored: Exception) {}
                            }
                            handler.onSuccess(newsItems, count)
                        }
                    }

                    // Transport-level failure: the error texts are forwarded as they are, possibly
                    // as an empty array.
                    override fun onFailure(
                        response: MutableMap<String, Any?>,
                        error: ArrayList<ApiClient.ApiMessage>,
                        success: ArrayList<ApiClient.ApiMessage>
                    ) {
                        val messages = ArrayList<String>().apply {
                            error.forEach { msg -> add(msg.text) }
                        }
                        handler.onFailure(messages.toTypedArray())
                    }
                }
            )
        }
    }

    /**
     * newsId defaults to 1 and is posted as news_id. As in list, a missing shared client means no
     * request and no callback.
     */
    @JvmStatic
    fun view(newsId: Int = 1, handler: ViewHandler) {
        val apiClient: ApiClient? = ApiClient.getInstance()
        if (apiClient != null) {
            val params: MutableMap<String, String> = mutableMapOf(
                Pair("news_id", newsId.toString())
            )
            apiClient.post(
                "/news/view",
                params,
                object : ApiClient.ApiResponseHandler() {
                    override fun onSuccess(
                        response: MutableMap<String, Any?>,
                        error: ArrayList<ApiClient.ApiMessage>,
                        success: ArrayList<ApiClient.ApiMessage>
                    ) {
                        val isSuccess = ResponseChecks.isSuccess(response)
                        if (!isSuccess) {
                            // Access denied: report it and open the subscription screen
                            handler.onFailure(arrayOf())

                            val text = LanguagePages.get("access_denied")
                            val messagesHelper: MessagesHelper? = MessagesHelper.getInstance()
                            if (messagesHelper != null) {
                                messagesHelper.add(text)
                            }

                            val activity = ApplicationHelper.instance?.activity as? BaseActivity
                            NavigationHelper.subscription(activity?.subscriptionActivityResultLauncher, SettingsHelper.getSubscription())
                        } else if (error.isNotEmpty()) {
                            val messages = ArrayList<String>().apply {
                                error.forEach { err -> add(err.text) }
                            }
                            handler.onFailure(messages.toTypedArray())
                            messages.clear()
                        } else {
                            val data = Utils.getMapItem(response, "data")
                            if (data == null) {
                                handler.onFailure(arrayOf())
                                return
                            }
                            // Unlike list, news is read here as a single map rather than a list.
                            val newsObjs = Utils.getMapItem(data, "news")
                            if (newsObjs == null) {
                                handler.onFailure(arrayOf())
                                return
                            }
                            // newsItem stays null if the cast or load throws. onSuccess is still
                            // called in that case, not onFailure.
                            var newsItem: News? = null
                            try {
                                val news = News().load(newsObjs as Map<String, Any>)
                                newsItem = news
                            } catch (ignored: Exception) {}
                            handler.onSuccess(newsItem)
                        }
                    }

                    // Same mapping as in list: message texts become the failure array.
                    override fun onFailure(
                        response: MutableMap<String, Any?>,
                        error: ArrayList<ApiClient.ApiMessage>,
                        success: ArrayList<ApiClient.ApiMessage>
                    ) {
                        val messages = ArrayList<String>().apply {
                            error.forEach { msg -> add(msg.text) }
                        }
                        handler.onFailure(messages.toTypedArray())
                    }
                }
            )
        }
    }
}
