/*
 * Sends form and multipart POST requests to the app's API with OkHttp and delivers parsed JSON
 * results to callbacks on the main thread. Every request except the token request gets the current
 * token added. While a token request runs, or while no token exists, requests wait in a shared
 * queue, and onTokenUpdate sends or fails that queue once the token request ends. Tokens come from
 * requestToken and auth, which read stored email/password or social login data and save the
 * returned token to shared preferences. Error status codes go through handleStatusCode, which
 * switches screens, logs out, or refreshes the token and resends a request once.
 */
package ru.privalix.app.api

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.util.Log

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken

import java.io.FileNotFoundException
import java.io.IOException
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.Okio

import ru.privalix.app.R
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.UsersConnections
import ru.privalix.app.helpers.database.SettingsDatabaseHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Report
import ru.privalix.app.helpers.utils.Utils

import java.util.concurrent.CompletableFuture

/**
 * One shared client is reached through the companion's getInstance; the token fields and the queue
 * below are shared by every request it sends.
 */
open class ApiClient {
    /**
     * In-memory copy of the token; empty means not loaded or not issued, and getToken then falls
     * back to shared preferences.
     */
    private var token = ""
    private val client: OkHttpClient
    @Volatile
    private var requestingToken: Boolean = false
    /**
     * Requests waiting for a token. Every access goes through synchronized on this list, except
     * the size check in onTokenUpdate.
     */
    private val pendingRequests = ArrayList<ApiRequest>()
    private val baseApi: String

    constructor() {
        val proto = ApplicationHelper.instance?.getString(R.string.site_proto)
        val site = ApplicationHelper.instance?.getString(R.string.site_base)
        val base = ApplicationHelper.instance?.getString(R.string.api_url)
        baseApi = "$proto://$site$base"

        // Lifts StrictMode thread checks for the constructing thread, so disk or network work done
        // on it is not flagged.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        // Calls time out after 15 s to connect, 10 s between reads and 30 s between writes, and a
        // failed connection is not retried by OkHttp, so each failure reaches onFailure once.
        client = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS).retryOnConnectionFailure(false).build()

        // With no stored token, a token request starts at once, so the first post calls are queued
        // and not sent without a token.
        if (this.getToken().isEmpty()) requestToken()
    }

    fun getToken(): String {
        // Preferences are read only while the cache is empty; once loaded, later calls return the
        // cached value even if preferences change.
        if (this.token.isEmpty()) {
            val sp = ApplicationHelper.getApplicationSharedPreferences(SHARED_REFERENCE_API, 0)
            val token = sp?.getString(REFERENCE_KEY_TOKEN, "")
            if (token != null && !token.isEmpty()) {
                this.token = token
            }
        }
        // Logs only whether a token exists, not its value.
        Log.d("DATINGAPI", "token present: ${this.token.isNotEmpty()}")
        return this.token
    }

    fun setToken(newToken: String) {
        // Changes only the in-memory value; unlike saveToken it is not written to preferences, so
        // a new instance will not see it.
        this.token = newToken
    }

    private fun addPendingRequest(request: ApiRequest) {
        // The check and the enqueue share one lock with onTokenUpdate's drain, so a request cannot
        // be added just after the queue was emptied and then be left waiting. If a token is ready
        // and no token request runs, the request is sent at once, outside the lock.
        val sendNow = synchronized(this.pendingRequests) {
            if (!this.requestingToken && this.getToken().isNotEmpty()) return@synchronized true
            // ApiRequest does not override equals, so this only stops the same object from being
            // queued twice.
            if (!this.pendingRequests.contains(request)) {
                this.pendingRequests.add(request)
            }
            false
        }
        if (sendNow) this.post(request)
    }

    private fun auth(email: String, password: String, handler: ApiResponseHandler) {
        val postParams = HashMap<String, String>()
        // Email and password send an email login, an email alone is sent as a phone number with
        // the device ID, and with both empty the token request carries no credentials.
        if (email.length > 0 && password.length > 0) {
            postParams["email"] = email
            postParams["password"] = password
        } else if (email.length > 0) {
            postParams["phone"] = email
            postParams["device_id"] = SettingsHelper.getDeviceID() ?: ""
        }

        // The "/get_token" path makes post set requestingToken and send without a token parameter.
        this.post("/get_token", postParams, object : ApiResponseHandler() {
            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>
            ) {
                // Credentials are stored before the caller's handler runs, and the caller runs
                // before super clears the shared maps, so it still sees the response.
                saveAuth(email, password)
                handler.onSuccess(response, error, success)
                super.onSuccess(response, error, success)
            }

            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>
            ) {
                // saveAuth writes nothing for empty values, so a failed login leaves earlier
                // stored credentials in place.
                saveAuth("", "")
                handler.onFailure(response, error, success)
                super.onFailure(response, error, success)
            }
        }, false)
    }

    private fun saveAuth(email: String, password: String) {
        // Only complete email logins are stored; phone logins store nothing. The writes run on a
        // one-off executor 100 ms later, and shutdown still lets that delayed task run.
        if (email.length > 0 && password.length > 0) {
            Executors.newSingleThreadScheduledExecutor().also { it.schedule({
                SettingsDatabaseHelper.save("auth_type", "email")
                SettingsDatabaseHelper.save("email", email)
                SettingsDatabaseHelper.save("password", password)
            }, 100, TimeUnit.MILLISECONDS); it.shutdown() }
        }
    }

    /**
     * Clears the whole "api" preferences file before writing, so the token is its only entry;
     * apply writes in the background while the in-memory copy changes at once.
     */
    private fun saveToken(token: String) {
        val sp = ApplicationHelper.getApplicationSharedPreferences(SHARED_REFERENCE_API, 0)
        val editor = sp?.edit()
        editor?.clear()
        editor?.putString(REFERENCE_KEY_TOKEN, token)
        editor?.apply()
        this.token = token
    }

    /**
     * Reacts to status codes that need app-wide action; any other code, 500 or 400 for example,
     * does nothing here, and the caller still reports the failure to its handler. token is the one
     * the request was sent with, and repeat marks a request that was already resent once.
     */
    internal fun handleStatusCode(
        statusCode: Int,
        url: String,
        params: HashMap<String, String>,
        token: String,
        handler: ApiResponseHandler,
        repeat: Boolean
    ) {
        when (statusCode) {
            503 -> {
                Log.e("DATINGAPI", "503: $url")
                NavigationHelper.connect(ApplicationHelper.instance?.activity)
            }

            404 -> {
                Log.e("DATINGAPI", "404: $url")
                NavigationHelper.error(ApplicationHelper.instance?.activity)
            }

            403 -> {
                // Init calls that get 403 skip the logout but still go to the login screen.
                if (!url.contains("mobile/init/")) {
                    Log.e("DATINGAPI", "403: $url")
                    AuthHelper.logout()
                }
                NavigationHelper.login(ApplicationHelper.instance?.activity)
            }

            401 -> {
                Log.e("DATINGAPI", "401: $url")
                // A 401 that arrives while a token is being fetched is queued and later resent
                // with the new token.
                if (this.requestingToken) {
                    this.addPendingRequest(ApiRequest(url, params, handler))
                } else if (token != this.getToken()) {
                    if (!repeat) {
                        this.post(ApiRequest(url, params, handler), true)
                    }
                } else {
                    // Runs after a fresh token arrives: it passes a future to
                    // ApplicationHelper.init and, once that future completes, resends the original
                    // request once on the main thread, whether the result is true or false.
                    val handlerToken = object : ApiResponseHandler() {
                        override fun onSuccess(
                            response: MutableMap<String, Any?>,
                            error: ArrayList<ApiMessage>,
                            success: ArrayList<ApiMessage>
                        ) {
                            super.onSuccess(response, error, success)

                            val successCallback: (Boolean?) -> Unit = { success ->
                                val mainThreadHandler = Handler(Looper.getMainLooper())
                                mainThreadHandler.post {
                                    if (success!!) {
                                        if (!repeat) {
                                            this@ApiClient.post(ApiRequest(url, params, handler), true)
                                        }
                                    } else {
                                        if (!repeat) {
                                            this@ApiClient.post(ApiRequest(url, params, handler), true)
                                        }
                                    }
                                }
                            }

                            val initResult = CompletableFuture<Boolean>()
                            // thenAccept runs the callback on whichever thread completes the
                            // future, which is why the callback hops to the main looper itself.
                            initResult.thenAccept(successCallback)
                            ApplicationHelper.instance?.init(initResult)
                        }
                    }

                    // The stored login type is read on a background thread after 100 ms; social
                    // logins get a token without credentials and then log in with the stored
                    // social IDs, while the others reuse the stored email and password.
                    Executors.newSingleThreadScheduledExecutor().also { it.schedule({
                        val authType = SettingsDatabaseHelper.getByGid("auth_type")
                        val isSocial = authType == "social"
                        if (isSocial) {
                            this.requestToken("", "", object: ApiResponseHandler() {
                                override fun onSuccess(
                                    response: MutableMap<String, Any?>,
                                    error: ArrayList<ApiMessage>,
                                    success: ArrayList<ApiMessage>
                                ) {
                                    // handlerToken runs first, so init and the resend start before
                                    // the social login; it also clears the response maps, which
                                    // nothing below reads.
                                    handlerToken.onSuccess(response, error, success)

                                    val socialServiceGid = SettingsDatabaseHelper.getByGid(
                                        "social_service_gid"
                                    )
                                        ?: ""
                                    val socialId = SettingsDatabaseHelper.getByGid(
                                        "social_user_id"
                                    )
                                        ?: ""
                                    loginBySocial(socialServiceGid, socialId)

                                    super.onSuccess(response, error, success)
                                }
                            })
                        } else {
                            val email = SettingsDatabaseHelper.getByGid("email") ?: ""
                            val password = SettingsDatabaseHelper.getByGid("password") ?: ""
                            this.requestToken(email, password, handlerToken)
                        }
                    }, 100, TimeUnit.MILLISECONDS); it.shutdown() }
                }
            }
        }
    }

    /**
     * Does nothing unless both IDs are non-empty and the users_connections module is active.
     */
    internal fun loginBySocial(socialServiceIdentifier: String, socialID: String) {
        if (socialServiceIdentifier.isNotEmpty() && socialID.isNotEmpty()) {
            if (!SettingsHelper.getActiveModules().contains("users_connections")) {
                return
            }
            UsersConnections.login(socialServiceIdentifier, socialID)
        }
    }

    /**
     * Runs after every token request ends, whether it succeeded or failed. An empty token means
     * the request failed or the response held none: stored credentials are dropped and another
     * request is made, or, when nothing is left to drop, the queued requests fail. A non-empty
     * token sends every queued request.
     */
    private fun onTokenUpdate() {
        if (this.getToken().isEmpty()) {
            // The failed token request is over: later requests must not wait for it.
            this.requestingToken = false
            val authType = SettingsDatabaseHelper.getByGid("auth_type")
            // A failed social login falls back to the email type with its credentials cleared and
            // then asks for a token again; the writes happen on background threads 100 ms later.
            if (authType == "social") {
                Executors.newSingleThreadScheduledExecutor().also { it.schedule({
                    SettingsDatabaseHelper.save("auth_type", "email")
                }, 100, TimeUnit.MILLISECONDS); it.shutdown() }
                if ((SettingsDatabaseHelper.getByGid("email")?.length ?: 0) > 0) {
                    Executors.newSingleThreadScheduledExecutor().also { it.schedule({
                        SettingsDatabaseHelper.save(
                            "email",
                            ""
                        )
                    }, 100, TimeUnit.MILLISECONDS); it.shutdown() }
                }

                if ((SettingsDatabaseHelper.getByGid("password")?.length ?: 0) > 0) {
                    Executors.newSingleThreadScheduledExecutor().also { it.schedule({
                        SettingsDatabaseHelper.save(
                            "password",
                            ""
                        )
                    }, 100, TimeUnit.MILLISECONDS); it.shutdown() }
                }

                this.requestToken()
            } else if ((SettingsDatabaseHelper.getByGid("email")?.length ?: 0) > 0) {
                Executors.newSingleThreadScheduledExecutor().also { it.schedule({
                    SettingsDatabaseHelper.save(
                        "email",
                        ""
                    )
                }, 100, TimeUnit.MILLISECONDS); it.shutdown() }
                if ((SettingsDatabaseHelper.getByGid("password")?.length ?: 0) > 0) {
                    Executors.newSingleThreadScheduledExecutor().also { it.schedule({
                        SettingsDatabaseHelper.save(
                            "password",
                            ""
                        )
                    }, 100, TimeUnit.MILLISECONDS); it.shutdown() }
                }

                this.requestToken()
            } else if (this.pendingRequests.size > 0) {
                // A failing request may queue its retry, so the queue is emptied before they fail.
                val failed = synchronized(this.pendingRequests) {
                    ArrayList(this.pendingRequests).also { this.pendingRequests.clear() }
                }
                for (request in failed) {
                    request.error()
                }
            }
            return
        }

        // Clearing the flag and taking the queue in one locked step means a request posted
        // afterwards sees a free token state and is sent directly, not stranded in an emptied
        // queue.
        val queued = synchronized(this.pendingRequests) {
            this.requestingToken = false
            ArrayList(this.pendingRequests).also { this.pendingRequests.clear() }
        }
        if (queued.size > 0) {
            if (this.token.length > 0) {
                for (request in queued) {
                    // Each request goes through post again, which writes the new token into its
                    // params.
                    this.post(request)
                }
            }
        }
    }

    /**
     * Holds everything post needs to build one call and is what gets queued while a token is
     * fetched; post picks the body from which file fields are set.
     */
    open class ApiRequest {
        /**
         * "request", "upload" or "file", set by the constructor used; post does not read it.
         */
        var type = "request"
        var url: String
        var params: HashMap<String, String>
        var handler: ApiResponseHandler
        var fileData: ByteArray? = null
        var fileUri: Uri? = null
        var fileField: String? = null
        var fileName: String? = null
        var mimeType: String? = null
        /**
         * Set by post when the call is created; it is null until then, so cancel before sending
         * does nothing.
         */
        var call: Call? = null

        constructor(url: String, params: HashMap<String, String>, handler: ApiResponseHandler) {
            this.url = url
            this.type = "request"
            this.params = params
            this.handler = handler
        }

        /**
         * In-memory upload, sent as a multipart part built from fileData and mimeType.
         */
        constructor(
            url: String,
            params: HashMap<String, String>,
            fileData: ByteArray,
            fileField: String?,
            fileName: String?,
            mimeType: String?,
            handler: ApiResponseHandler
        ) {
            this.url = url
            this.type = "upload"
            this.params = params
            this.fileData = fileData
            this.fileField = fileField
            this.fileName = fileName
            this.mimeType = mimeType
            this.handler = handler
        }

        /**
         * Streamed upload read from a content URI; if fileUri or fileField is null, post sends
         * only the form fields.
         */
        constructor(
            url: String,
            params: HashMap<String, String>,
            fileUri: Uri?,
            fileField: String?,
            fileName: String?,
            handler: ApiResponseHandler
        ) {
            this.url = url
            this.type = "file"
            this.params = params
            this.fileUri = fileUri
            this.fileField = fileField
            this.fileName = fileName
            this.handler = handler
        }

        public fun cancel() {
            // Skips calls that are already cancelled; cancelling an enqueued OkHttp call ends in
            // its onFailure, which post turns into onFailure and onFinish for the handler.
            if (!(this.call != null && this.call!!.isCanceled)) {
                this.call?.cancel()
            }
        }

        /**
         * Reports failure synchronously on the caller's thread without onFinish; onTokenUpdate
         * uses it to fail queued requests.
         */
        public fun error() {
            this.handler.onFailure(
                mutableMapOf(
                    "error" to LanguagePages.get("error_api_response")
                ), ArrayList(), ArrayList()
            )
        }
    }

    /**
     * JvmOverloads lets Java callers leave out repeat.
     */
    @JvmOverloads
    fun post(url: String, params: Map<String, String>, handler: ApiResponseHandler, repeat: Boolean = false) {
        // Clients also pass read-only maps; those are copied so the token can be added.
        this.post(ApiRequest(url, params as? HashMap<String, String> ?: HashMap(params), handler), repeat)
    }

    /**
     * Entry point for every request: it checks connectivity, gates on the token, builds the body
     * and enqueues the call, and results reach the handler on the main thread followed by
     * onFinish. With repeat true, a 401 does not cause another resend.
     */
    fun post(request: ApiRequest, repeat: Boolean = false) {
        // Offline, the connection screen opens and the handler is never called.
        if (!Utils.isConnectedToInternet()) {
            NavigationHelper.connect(ApplicationHelper.instance?.activity)
            return
        }

        // A token request always goes through and marks a token request as running; other requests
        // wait until it ends.
        if ("/get_token" == request.url) {
            this.requestingToken = true
        } else if (this.requestingToken) {
            this.addPendingRequest(request)

            return
        } else if (this.getToken().isEmpty()) {
            this.addPendingRequest(request)

            this.requestToken()

            Report.crash("Can't get token")

            return
        } else request.params["token"] = this.getToken()

        // Every request asks for HTML and for the connection to be closed after the response.
        val connectionSpecs = Headers.of("Accept", "text/html", "Connection", "close")
        val builder = Request.Builder()
        builder.headers(connectionSpecs)

        builder.url(this.baseApi + request.url)

        // A URI file is used even when fileData is also set.
        if (request.fileUri != null && request.fileField != null) {
            val boundaryMultipart = UUID.randomUUID().toString()
            val mediaTypeMultipart = MultipartBody.FORM

            val requestBuilderBody = MultipartBody.Builder(boundaryMultipart)
            requestBuilderBody.setType(mediaTypeMultipart)

            for (param in request.params) {
                requestBuilderBody.addFormDataPart(param.key, param.value)
            }

            val contentResolver = ApplicationHelper.instance?.applicationContext?.contentResolver
            val mime = contentResolver?.getType(request.fileUri!!)
            // The length comes from the asset file descriptor; an unknown length (-1) or a missing
            // file gives -1, which the size check rejects.
            val fileSize = run {
                try {
                    val afd = contentResolver?.openAssetFileDescriptor(request.fileUri!!, "r")
                    val declaredLength = afd?.length ?: -1L
                    afd?.close()
                    declaredLength
                }
                catch (e: FileNotFoundException) {
                    -1L
                }
            }

            // Files must be non-empty and at most 190 MiB
            if (fileSize <= 0 || fileSize > 199229440L) {
                // Unlike network results, this failure is delivered synchronously on the calling
                // thread.
                request.handler.onFailure(
                    hashMapOf<String, Any?>("error" to LanguagePages.get("error_invalid_data")),
                    ArrayList(),
                    ArrayList()
                )
                request.handler.onFinish()
                return
            }

            // Streams the file from the ContentResolver while OkHttp writes the body, instead of
            // reading it into memory first.
            val requestBody = object : RequestBody() {
                override fun contentType(): MediaType? {
                    // An unknown or unparseable MIME type leaves the file part without a
                    // Content-Type.
                    var contentType: MediaType? = null
                    if (mime != null) {
                        try {
                            contentType = MediaType.get(mime)
                        } catch (exception: IllegalArgumentException) {
                        }
                    }

                    return contentType
                }

                override fun contentLength(): Long {
                    return fileSize
                }

                override fun writeTo(bufferedSink: BufferedSink) {
                    // If the URI cannot be opened at send time, an IOException is thrown, and it
                    // ends in the call's onFailure.
                    val inputStream =
                        contentResolver?.openInputStream(
                            request.fileUri!!
                        )
                            ?: throw IOException("Could not open ${request.fileUri!!}")
                    inputStream.use {
                        bufferedSink.writeAll(Okio.source(it))
                    }
                }
            }

            requestBuilderBody.addFormDataPart(
                request.fileField!!,
                request.fileName,
                requestBody
            )

            builder.post(requestBuilderBody.build())
        } else if (request.fileField != null && request.fileData != null) {
            val boundaryMultipart = UUID.randomUUID().toString()
            val mediaTypeMultipart = MultipartBody.FORM

            val requestBuilderBody = MultipartBody.Builder(boundaryMultipart)
            requestBuilderBody.setType(mediaTypeMultipart)

            for (param in request.params) {
                requestBuilderBody.addFormDataPart(param.key, param.value)
            }

            // A null or unparseable mimeType gives a part with no content type.
            requestBuilderBody.addFormDataPart(
                request.fileField!!,
                request.fileName,
                RequestBody.create(request.mimeType?.let { MediaType.parse(it) }, request.fileData!!)
            )

            builder.post(requestBuilderBody.build())
        } else {
            // Without a file, parameters go as a URL-encoded form.
            val formBody = FormBody.Builder()
            for (param in request.params) {
                val name = param.key
                val value = param.value
                formBody.add(name, value)
            }
            builder.post(formBody.build())
        }

        val okRequest = builder.build()
        Log.d("DATINGAPI", "request: ${okRequest.url()}")
        // Logs parameter names only, not values such as the token.
        Log.d("DATINGAPI", "request: ${request.params.keys}")
        val client = this.client
        request.call = client.newCall(okRequest)
        // The token captured here is compared in handleStatusCode on a 401 to tell whether a newer
        // token already exists.
        val sentToken = this.getToken()

        request.call?.let {
            FirebasePerfOkHttpClient.enqueue(it, object : Callback {
                // Network errors, timeouts and cancellation arrive here; 500 matches no case in
                // handleStatusCode, so the failure reaches the handler only through the code
                // below.
                override fun onFailure(call: Call, e: IOException) {
                    Log.d("DATINGAPI", "response: 500")
                    handleStatusCode(
                        500,
                        request.url,
                        request.params,
                        getToken(),
                        request.handler,
                        repeat
                    )

                    val error = hashMapOf<String, Any?>(
                        "error" to LanguagePages.get("error_api_response")
                    )
                    // OkHttp calls back on its own threads, so handler methods are posted to the
                    // main looper, where they can touch the UI.
                    val mainHandler = Handler(Looper.getMainLooper())
                    mainHandler.post {
                        request.handler.onFailure(error, ArrayList(), ArrayList())
                        request.handler.onFinish()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // Only a 2xx response whose body parses to a non-empty JSON object counts as
                    // success; a 200 with "", "[]" or "{}" falls through to the failure path.
                    if (response.code() in 200..299) {
                        val body = response.body()

                        if (body != null) {
                            val responseString: String? = try {
                                body.string()
                            } catch (exception: Exception) {
                                null
                            }

                            Log.d("DATINGAPI", "response: $responseString")
                            var responseJson: Map<String, Any?>? = null
                            if (responseString != null && responseString.isNotEmpty()) {
                                try {
                                    val gson = Gson()
                                    // Gson turns nested objects into LinkedTreeMap and numbers
                                    // into Double, which readApiMessages and the handlers receive
                                    // as is.
                                    responseJson = gson.fromJson(
                                        responseString,
                                        object : TypeToken<TreeMap<String, Any>>() {}.type
                                    )
                                } catch (exception: Exception) {
                                }
                            }

                            if (responseJson != null && responseJson!!.isNotEmpty()) {
                                // Messages under "error" and "errors" merge into one list, and
                                // those under "success" go into another.
                                var errors = readApiMessages(
                                    responseJson!!,
                                    "error"
                                )
                                errors.addAll(readApiMessages(responseJson!!, "errors"))
                                val messages =
                                    readApiMessages(responseJson!!, "success")

                                val mainHandler = Handler(Looper.getMainLooper())
                                mainHandler.post {
                                    // A copy of the parsed map is passed, so the base handler's
                                    // clear leaves responseJson as it was.
                                    request.handler.onSuccess(responseJson!!.toMutableMap(), errors, messages)
                                    request.handler.onFinish()
                                }

                                return
                            }
                        }
                    }

                    Log.d("DATINGAPI", "response code: ${response.code()}")

                    // Non-2xx responses and unusable 2xx responses both land here; after
                    // handleStatusCode acts, the handler still gets onFailure and onFinish, even
                    // when a 401 led to the request being resent.
                    handleStatusCode(
                        response.code(),
                        request.url,
                        request.params,
                        sentToken,
                        request.handler,
                        repeat
                    )

                    val error = hashMapOf<String, Any?>(
                        "error" to LanguagePages.get("error_api_response")
                    )
                    val mainHandler = Handler(Looper.getMainLooper())
                    mainHandler.post {
                        request.handler.onFailure(error, ArrayList(), ArrayList())
                        request.handler.onFinish()
                    }
                }
            })
        }
    }

    /**
     * Sends in-memory bytes as a multipart file part; read-only params are copied first.
     */
    fun upload(
        url: String,
        params: Map<String, String>,
        fileData: ByteArray,
        fileField: String,
        fileName: String,
        mimeType: String,
        handler: ApiResponseHandler
    ) {
        this.post(ApiRequest(url, params as? HashMap<String, String> ?: HashMap(params), fileData, fileField, fileName, mimeType, handler))
    }

    /**
     * Streams the file at fileUri; post checks its size before sending.
     */
    fun upload(
        url: String,
        params: Map<String, String>,
        fileUri: Uri,
        fileField: String,
        fileName: String,
        handler: ApiResponseHandler
    ) {
        this.post(ApiRequest(url, params as? HashMap<String, String> ?: HashMap(params), fileUri, fileField, fileName, handler))
    }

    /**
     * Fetches a token with the given credentials, stores it and then lets onTokenUpdate send or
     * fail the queued requests. The caller's handler runs before the maps are cleared, and
     * onFinish is not passed on to it.
     */
    fun requestToken(
        email: String,
        password: String,
        handler: ApiResponseHandler
    ) {
        this.auth(email, password, object : ApiResponseHandler() {
            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>
            ) {
                // The token is read from response.data.token; a missing one is reported and stored
                // as empty, which onTokenUpdate treats as a failure.
                val data = Utils.getMapItem(response, "data")
                var token = if (data != null) Utils.getStringItem(data, "token") else ""
                if (token.isEmpty()) {
                    Report.crash("Can not fetch api token from response. Response: $response")
                }
                // Saved before the handler and onTokenUpdate run, so both see the new token.
                saveToken(token)
                handler.onSuccess(response, error, success)
                super.onSuccess(response, error, success)
                onTokenUpdate()
            }

            override fun onFailure(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiMessage>,
                success: ArrayList<ApiMessage>
            ) {
                handler.onFailure(response, error, success)
                super.onFailure(response, error, success)
                // Clears any old token, so getToken reports none and onTokenUpdate takes the
                // failure path.
                saveToken("")
                onTokenUpdate()
            }
        })
    }

    /**
     * Used when no token is stored; the flag is set at once, so requests posted during the 100 ms
     * delay are queued and not sent without a token.
     */
    private fun requestToken() {
        this.requestingToken = true
        Executors.newSingleThreadScheduledExecutor().also { it.schedule({
            val authType = SettingsDatabaseHelper.getByGid("auth_type")
            val isSocial = authType == "social"
            if (isSocial) {
                // Social logins fetch a token without credentials and then log in with the stored
                // social IDs.
                this.requestToken("", "", object: ApiResponseHandler() {
                    override fun onSuccess(
                        response: MutableMap<String, Any?>,
                        error: ArrayList<ApiMessage>,
                        success: ArrayList<ApiMessage>
                    ) {
                        val socialServiceGid = SettingsDatabaseHelper.getByGid(
                            "social_service_gid"
                        )
                            ?: ""
                        val socialId = SettingsDatabaseHelper.getByGid(
                            "social_user_id"
                        ) ?: ""
                        loginBySocial(socialServiceGid, socialId)

                        super.onSuccess(response, error, success)
                    }
                })
            } else {
                // Missing stored values become empty strings, which auth turns into a request
                // without credentials.
                val email = SettingsDatabaseHelper.getByGid("email") ?: ""
                val password = SettingsDatabaseHelper.getByGid("password") ?: ""
                this.requestToken(email, password, object : ApiResponseHandler() {
                    override fun onSuccess(
                        response: MutableMap<String, Any?>,
                        error: ArrayList<ApiMessage>,
                        success: ArrayList<ApiMessage>
                    ) {
                        // Leaves the response untouched instead of clearing it
                    }
                })
            }
        }, 100, TimeUnit.MILLISECONDS); it.shutdown() }
    }

    /**
     * Drops waiting requests without calling their handlers.
     */
    fun clearPendingRequest() {
        synchronized(this.pendingRequests) {
            this.pendingRequests.clear()
        }
    }

    /**
     * One message from a response: name is the field name or index key, and text is the message.
     */
    open class ApiMessage constructor(
        val name: String,
        val text: String
    ) {}

    companion object {
        private const val SHARED_REFERENCE_API = "api"
        private const val REFERENCE_KEY_TOKEN = "token"

        // Kotlin clients read the stored client as a property; it is null until getInstance()
        // has created it.
        @get:JvmName("instanceOrNull")
        var instance: ApiClient? = null
            private set
        /**
         * Creates the client on first call; the lock stops two threads from each building a
         * client, and each client would start its own token request.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): ApiClient? {
            if (instance == null) {
                instance = ApiClient()
            }

            return instance
        }

        /**
         * Deletes stored logins and empties the saved token on a background thread after 100 ms,
         * creating the client if needed; queued requests stay in the queue.
         */
        @JvmStatic
        fun resetLogins() {
            Executors.newSingleThreadScheduledExecutor().also { it.schedule({
                SettingsDatabaseHelper.delete("auth_type")
                SettingsDatabaseHelper.delete("email")
                SettingsDatabaseHelper.delete("password")
                SettingsDatabaseHelper.delete("social_service_gid")
                SettingsDatabaseHelper.delete("social_user_id")

                getInstance()?.saveToken("")
            }, 100, TimeUnit.MILLISECONDS); it.shutdown() }
        }

        /**
         * Reads the messages under key in one of three shapes, an object, a list or a plain
         * string, and returns an empty list for a missing key or any other shape.
         */
        @JvmStatic
        fun readApiMessages(
            response: Map<String, Any?>,
            key: String
        ): ArrayList<ApiMessage> {
            var result = ArrayList<ApiMessage>()

            if (!response.containsKey(key)) return result

            val errorsMap = Utils.getMapItem(response, key)
            // Object shape: each entry gives one message; a nested object supplies its own name
            // and text fields, and a plain value is named by its key.
            if (errorsMap != null) {
                for (pair in errorsMap) {
                    val langKey = pair.key
                    val errorData = pair.value
                    val errorObject = errorData as? LinkedTreeMap<String, Any>
                    if (errorObject != null) {
                        val name = Utils.getStringItem(errorObject, "name")
                        val text = Utils.getStringItem(errorObject, "text")
                        result.add(ApiMessage(name, text))
                    } else {
                        val text = Convert.stringValue(errorData)
                        result.add(ApiMessage(langKey, text))
                    }
                }

                return result
            }

            val errorsList = Utils.getListItem(response, key)
            if (errorsList != null) {
                var index = 0

                // List shape: each item is named by its index through Convert.stringValue. An
                // object with "text" gives one message, an object without it gives one per entry,
                // and a nested list gives one per element, all sharing the same index name. Only
                // plain items are skipped when their text is empty.
                for (errorData in errorsList) {
                    val langKeyBase = index++

                    val errorObject = errorData as? LinkedTreeMap<String, Any>
                    if (errorObject != null) {
                        if (errorObject.containsKey("text")) {
                            val langKey = Convert.stringValue(langKeyBase)
                            val errorText = Utils.getStringItem(errorObject, "text")

                            result.add(ApiMessage(langKey, errorText))
                        } else {
                            for (pair in errorObject) {
                                result.add(ApiMessage(pair.key, pair.value as String))
                            }
                        }

                        continue
                    }

                    val errorDataArray = errorData as? ArrayList<String?>
                    if (errorDataArray != null) {
                        for (arrayValue in errorDataArray) {
                            val langKey = Convert.stringValue(langKeyBase)
                            val errorText = Convert.stringValue(arrayValue!!)
                            result.add(ApiMessage(langKey, errorText))
                        }

                        continue
                    }

                    if (Convert.stringValue(errorData).isNotEmpty()) {
                        val langKey = Convert.stringValue(langKeyBase)
                        val errorText = Convert.stringValue(errorData)
                        result.add(ApiMessage(langKey, errorText))
                    }
                }

                return result
            }

            // Plain-string shape: one message named after the key itself; an empty string adds
            // nothing.
            val simpleError = Utils.getStringItem(response, key)
            if (simpleError.isNotEmpty()) {
                result.add(ApiMessage(key, simpleError))

                return result
            }

            return result
        }
    }

    /**
     * Callback base class. Each default clears the collections it receives, so overriding handlers
     * read them before calling super. For requests that post sends, onFinish follows onSuccess or
     * onFailure.
     */
    open class ApiResponseHandler {
        open fun onSuccess(
            response: MutableMap<String, Any?>,
            error: ArrayList<ApiMessage>,
            success: ArrayList<ApiMessage>
        ) {
            response.clear()
            error.clear()
            success.clear()
        }

        open fun onFailure(
            response: MutableMap<String, Any?>,
            error: ArrayList<ApiMessage>,
            success: ArrayList<ApiMessage>
        ) {
            response.clear()
            error.clear()
            success.clear()
        }

        open fun onFinish() {}
    }
}
