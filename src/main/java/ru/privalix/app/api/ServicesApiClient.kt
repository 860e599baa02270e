/*
 * Wraps the service endpoints of the API: listing services for purchase, fetching one service by
 * gid, listing the user's own services, activating one, and requesting a payment. Each public
 * method posts a parameter map through the shared ApiClient instance and passes an anonymous
 * ApiResponseHandler that turns the raw response map into typed results for one of the nested
 * callback interfaces. Every onSuccess path checks the same things in the same order: the
 * ResponseChecks verdict first, then the error message list, then the payload under "data" or
 * "messages". Nothing is kept between calls, and results reach the caller only through the
 * handler.
 */
package ru.privalix.app.api

import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.fieldeditor.ServiceFabric
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Service
import ru.privalix.app.models.UserService
import ru.privalix.app.helpers.utils.ResponseChecks
import ru.privalix.app.helpers.LanguagePages

/**
 * Stateless singleton; the JvmStatic annotations let Java callers use these methods as plain
 * static calls on the class.
 */
object ServicesApiClient
{
    // Fetches the services offered for purchase and reports them as Service objects built by
    // ServiceFabric.loadServices.
    @JvmStatic
    fun list(
        handler: (ListResponse)
    )
    {
        // If ApiClient.instance is null, the safe call skips the request entirely, so the handler
        // is never called, not even onFailure.
        ApiClient.instance?.post(
            "/services/buy_list",
            hashMapOf(),
            object : ApiClient.ApiResponseHandler()
            {
                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                )
                {
                    // A response that fails ResponseChecks is handled as an access problem: the
                    // caller gets onFailure with no messages, the user is shown the localized
                    // "access_denied" text and is sent to the subscription screen.
                    if (!ResponseChecks.isSuccess(response))
                    {
                        handler.onFailure(emptyArray())

                        MessagesHelper.instance?.error(LanguagePages.get("access_denied"))

                        // The launcher is only available when the current activity is a
                        // BaseActivity; otherwise null is passed on to NavigationHelper.
                        val activity = ApplicationHelper.instance?.activity as? BaseActivity

                        NavigationHelper.subscription(
                            activity?.subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )

                        return
                    }

                    // Server errors are handed over as plain texts, in the order the server sent
                    // them, and no payload parsing is attempted.
                    if (error.isNotEmpty())
                    {
                        handler.onFailure(
                            error
                                .map { it.text }
                                .toTypedArray()
                        )

                        return
                    }

                    val list = Utils.getListItem(
                        response,
                        "data"
                    )

                    // A missing "data" list here counts as an empty catalogue and is reported as
                    // success, unlike get, which treats a missing payload as a failure.
                    if (list == null)
                    {
                        handler.onSuccess(emptyArray())

                        return
                    }

                    // Any exception thrown while building the services is reported as a single
                    // failure message, falling back to "API error" when the exception has no
                    // message.
                    try
                    {
                        handler.onSuccess(ServiceFabric.loadServices(list))
                    }
                    catch (ex: Exception)
                    {
                        handler.onFailure(arrayOf(ex.message ?: "API error"))
                    }

                    list.clear()
                }

                // Transport or server level failures only forward the error texts; unlike the
                // success path, there is no access_denied message and no navigation here.
                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                )
                {
                    handler.onFailure(
                        mutableListOf<String>()
                        .apply {
                            this.addAll(
                                error.map { it.text }
                            )
                        }
                        .toTypedArray()
                    )
                }
            }
        )
    }

    // Fetches one service by its gid, sent as the "gid" parameter, and reports it through
    // GetResponse.
    @JvmStatic
    fun get(
        serviceGid: String,
        handler: (GetResponse)
    )
    {
        ApiClient.instance?.post(
            "/services/get",
            hashMapOf(
                "gid" to serviceGid
            ),
            object : ApiClient.ApiResponseHandler()
            {
                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                )
                {
                    // Same access check as in list: an empty onFailure, the localized message,
                    // then the subscription screen.
                    if (!ResponseChecks.isSuccess(response))
                    {
                        handler.onFailure(emptyArray())

                        MessagesHelper.instance?.error(LanguagePages.get("access_denied"))

                        val activity = ApplicationHelper.instance?.activity as? BaseActivity

                        NavigationHelper.subscription(
                            activity?.subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )

                        return
                    }

                    if (error.isNotEmpty())
                    {
                        handler.onFailure(
                            error
                                .map { it.text }
                                .toTypedArray()
                        )

                        return
                    }

                    val data = Utils.getMapItem(
                        response,
                        "data"
                    )

                    // Without a "data" map there is no service to build, so this is a failure with
                    // the fixed text "Api error".
                    if (data == null)
                    {
                        handler.onFailure(arrayOf("Api error"))

                        return
                    }

                    // ServiceFabric.loadService may throw on a malformed map; the exception
                    // message, or "Api error" when it has none, becomes the only failure text.
                    try
                    {
                        handler.onSuccess(
                            ServiceFabric.loadService(data)
                        )
                    }
                    catch (exception: Exception)
                    {
                        handler.onFailure(
                            arrayOf(exception.message ?: "Api error")
                        )
                    }
                }

                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                )
                {
                    handler.onFailure(
                        mutableListOf<String>()
                        .apply {
                            this.addAll(
                                error.map { it.text }
                            )
                        }
                        .toTypedArray()
                    )
                }
            }
        )
    }

    // Fetches the services the user already owns and reports them as UserService objects through
    // MyResponse.
    @JvmStatic
    fun my(
        handler: (MyResponse)
    )
    {
        ApiClient.instance?.post(
            "/services/my",
            hashMapOf(),
            object : ApiClient.ApiResponseHandler()
            {
                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                )
                {
                    if (!ResponseChecks.isSuccess(response))
                    {
                        handler.onFailure(emptyArray())

                        MessagesHelper.instance?.error(LanguagePages.get("access_denied"))

                        val activity = ApplicationHelper.instance?.activity as? BaseActivity

                        NavigationHelper.subscription(
                            activity?.subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )

                        return
                    }

                    if (error.isNotEmpty())
                    {
                        handler.onFailure(
                            error
                                .map { it.text }
                                .toTypedArray()
                        )

                        return
                    }

                    val data = Utils.getMapItem(
                        response,
                        "data"
                    )

                    // Both a missing and an empty "data" map end in success with an empty array,
                    // so callers cannot tell these two cases apart.
                    if (data.isNullOrEmpty())
                    {
                        handler.onSuccess(emptyArray())

                        return
                    }

                    val services = mutableListOf<UserService>()

                    // Only the values of the "data" map are used; the keys are ignored, and the
                    // results keep the map's iteration order.
                    for ((_, serviceJson) in data)
                    {
                        try
                        {
                            // The unchecked cast throws for a value that is not a map, including
                            // null, and that exception is caught below like one from load.
                            services.add(
                                UserService().load(
                                    serviceJson as Map<String, Any>
                                )
                            )
                        }
                        catch (ignored: Exception)
                        {
                            // entries that cannot be loaded are skipped
                        }
                    }

                    handler.onSuccess(
                        services.toTypedArray()
                    )

                    // toTypedArray creates a new array, so clearing the working list afterwards
                    // does not empty what the handler received.
                    services.clear()
                }

                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                )
                {
                    handler.onFailure(
                        mutableListOf<String>()
                        .apply {
                            this.addAll(
                                error.map { it.text }
                            )
                        }
                        .toTypedArray()
                    )
                }
            }
        )
    }

    // Asks the server to activate one of the user's services and reports the server's messages
    // through ActivateResponse.
    @JvmStatic
    fun activate(
        userService: UserService,
        handler: (ActivateResponse)
    )
    {
        // The id is sent as a string and falls back to "0" when it is null; the gid falls back to
        // an empty string.
        ApiClient.instance?.post(
            "/services/user_service_activate",
            hashMapOf(
                "id_user_service" to (userService.id ?: 0).toString(),
                "get" to (userService.gid ?: "")
            ),
            object : ApiClient.ApiResponseHandler()
            {
                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                )
                {
                    if (!ResponseChecks.isSuccess(response))
                    {
                        handler.onFailure(emptyArray())

                        MessagesHelper.instance?.error(LanguagePages.get("access_denied"))

                        val activity = ApplicationHelper.instance?.activity as? BaseActivity

                        NavigationHelper.subscription(
                            activity?.subscriptionActivityResultLauncher,
                            SettingsHelper.getSubscription()
                        )

                        return
                    }

                    if (error.isNotEmpty())
                    {
                        handler.onFailure(
                            error
                                .map { it.text }
                                .toTypedArray()
                        )

                        return
                    }

                    val list = Utils.getListItem(
                        response,
                        "messages"
                    )

                    // Activation is confirmed only through the "messages" list; if that list is
                    // absent, the result is a failure with "API error".
                    if (list == null)
                    {
                        handler.onFailure(arrayOf("API error"))

                        return
                    }

                    handler.onSuccess(
                        mutableListOf<String>().apply {
                            list.forEach {
                                val string = Convert.stringValue(
                                    it!!
                                )

                                // Entries that convert to an empty string are dropped, so a list
                                // of [“Done”, “”] reaches the handler as just ["Done"].
                                if (string.isNotEmpty())
                                {
                                    add(string)
                                }
                            }
                        }.toTypedArray()
                    )
                }

                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                )
                {
                    handler.onFailure(
                        mutableListOf<String>()
                        .apply {
                            this.addAll(
                                error.map { it.text }
                            )
                        }
                        .toTypedArray()
                    )
                }
            }
        )
    }

    // Shortcut that pays from the account balance, the same as calling the full overload with
    // paymentType "account".
    @JvmStatic
    fun payment(
        serviceGid: String,
        activateImmediately: Boolean,
        handler: (PaymentResponse)
    )
    {
        payment(serviceGid, activateImmediately, "account", handler)
    }

    // Requests payment for a service; the boolean is sent as "1" or "0", and paymentType decides
    // below whether the result is a balance write-off or a payment URL.
    @JvmStatic
    fun payment(
        serviceGid: String,
        activateImmediately: Boolean,
        paymentType: String,
        handler: (PaymentResponse)
    )
    {
        ApiClient.instance?.post(
            "/services/form",
            hashMapOf(
                "service_gid" to serviceGid,
                "activate_immediately" to (if (activateImmediately) "1" else "0"),
                "payment_type" to paymentType
            ),
            object : ApiClient.ApiResponseHandler()
            {
                override fun onSuccess(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                )
                {
                    // Unlike the other methods, a failed access check here only passes the
                    // localized "access_denied" text to the caller, with no popup and no
                    // navigation.
                    if (!ResponseChecks.isSuccess(response))
                    {
                        handler.onFailure(arrayOf(LanguagePages.get("access_denied")))

                        return
                    }

                    if (error.isNotEmpty())
                    {
                        handler.onFailure(
                            error
                                .map { it.text }
                                .toTypedArray()
                        )

                        return
                    }

                    // Messages are collected for both payment branches, so the caller receives the
                    // server's texts whether the payment is made from the balance or by URL.
                    val messages = mutableListOf<String>()

                    val messagesList = Utils.getListItem(
                        response,
                        "messages"
                    )

                    if (messagesList != null)
                    {
                        for (messageItem in messagesList)
                        {
                            val message = Convert.stringValue(
                                messageItem!!
                            )

                            if (message.isNotEmpty())
                            {
                                messages.add(message)
                            }
                        }
                    }

                    // Only the exact string "account" takes the balance branch; any other
                    // paymentType, including a different letter case, goes to the URL branch.
                    if (paymentType == "account")
                    {
                        // payment from account balance

                        val data = Utils.getMapItem(
                            response,
                            "data"
                        )

                        if (data != null)
                        {
                            // The "price" value from the data map is passed to
                            // AuthHelper.writeOff, and success is then reported with a null URL,
                            // since nothing is left for the user to open.
                            val accountBalance = Utils.getDoubleItem(
                                data,
                                "price"
                            )

                            AuthHelper.writeOff(accountBalance)

                            handler.onSuccess(
                                null,
                                messages.toTypedArray()
                            )
                        }
                        else
                        {
                            // Without a "data" map no price is known, so nothing is written off
                            // and the call fails.
                            handler.onFailure(
                                arrayOf("API error")
                            )
                        }
                    }
                    else
                    {
                        // other payment types continue on the returned payment URL

                        val paymentUrl = Utils.getStringItem(
                            response,
                            "payment_url"
                        )

                        // An empty or missing "payment_url" is reported as null, so callers can
                        // simply check for null instead of testing for an empty string.
                        handler.onSuccess(
                            paymentUrl.ifEmpty { null },
                            messages.toTypedArray()
                        )
                    }

                    // By this point each branch has already received its own copy of the messages
                    // as an array, so clearing the list does not affect what the caller got.
                    messages.clear()
                }

                override fun onFailure(
                    response: MutableMap<String, Any?>,
                    error: ArrayList<ApiClient.ApiMessage>,
                    success: ArrayList<ApiClient.ApiMessage>
                )
                {
                    handler.onFailure(
                        mutableListOf<String>()
                        .apply {
                            this.addAll(
                                error.map { it.text }
                            )
                        }
                        .toTypedArray()
                    )
                }
            }
        )
    }

    // The callback interfaces below all give their methods empty default bodies, so an implementer
    // can override just onSuccess or just onFailure.
    interface ListResponse
    {
        fun onSuccess(services: Array<Service>) {}
        fun onFailure(errors: Array<String>) {}
    }

    // Receives either the single service built from the "data" map or the failure texts.
    interface GetResponse
    {
        fun onSuccess(service: Service) {}
        fun onFailure(errors: Array<String>) {}
    }

    // onSuccess can receive an empty array, both when the user owns no services and when no entry
    // could be loaded.
    interface MyResponse
    {
        fun onSuccess(userServices: Array<UserService>) {}
        fun onFailure(errors: Array<String>) {}
    }

    // paymentUrl is null after a payment from the balance or when the server sent no URL;
    // otherwise it holds the address where payment continues.
    interface PaymentResponse
    {
        fun onSuccess(
            paymentUrl: String?,
            messages: Array<String>
        ) {}

        fun onFailure(errors: Array<String>) {}
    }

    // messages holds the non-empty texts from the server's "messages" list; the array is empty
    // when the list held no usable text.
    interface ActivateResponse
    {
        fun onSuccess(messages: Array<String>) {}
        fun onFailure(errors: Array<String>) {}
    }
}
