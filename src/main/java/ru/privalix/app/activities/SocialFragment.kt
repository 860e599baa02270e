package ru.privalix.app.activities

import android.accounts.Account
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.facebook.FacebookActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONException
import org.json.JSONObject
import ru.privalix.app.R
import ru.privalix.app.api.UsersConnectionsApiClient
import ru.privalix.app.helpers.AnalyticsHelper
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.SocialService
import unnamed.ActivityOutcome
import unnamed.ApiExceptions
import unnamed.Checks
import unnamed.CodeChallengeMethod
import unnamed.CrashShield
import unnamed.FacebookAccessToken
import unnamed.FacebookAuthToken
import unnamed.FacebookGraphRequest
import unnamed.FacebookLoginBehavior
import unnamed.FacebookLoginClient
import unnamed.FacebookLoginLogger
import unnamed.FacebookLoginManager
import unnamed.FacebookLoginResult
import unnamed.FacebookProfileManager
import unnamed.FacebookResultCallback
import unnamed.FacebookSdkException
import unnamed.FacebookSdkState
import unnamed.FacebookTokenManager
import unnamed.GoogleIdCredential
import unnamed.GoogleSignInIntents
import unnamed.GraphCallbackAdapter
import unnamed.LoginCallbackAdapter
import unnamed.LoginCallbackManager
import unnamed.LoginCallbackManagerImpl
import unnamed.LoginStaticCallback
import unnamed.ObservableResult
import unnamed.PkceHelper
import unnamed.ResultLauncher
import unnamed.SignInClient
import unnamed.SignInResult
import unnamed.StartForResultContract
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashSet
import java.util.UUID
import kotlin.random.Random

class SocialFragment : Fragment() {
    private var callbackManager: LoginCallbackManager? = null
    private var facebookButton: Button? = null
    private var googleActivityResultLauncher: ResultLauncher<Intent>? = null
    private var googleButton: Button? = null
    private var mAuth: FirebaseAuth? = null
    private var mGoogleSignInClient: SignInClient? = null

    public override fun onActivityResult(i: Int, i2: Int, intent: Intent?) {
        val manager: LoginCallbackManager? = this.callbackManager
        if (manager != null) {
            manager.onActivityResult(i, i2, intent)
        }
        super.onActivityResult(i, i2, intent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflate = inflater.inflate(R.layout.social, container, false)
        val button = inflate.findViewById<Button>(R.id.google_sign_in)
        this.googleButton = button
        button?.setOnClickListener { view -> googleSignInClick(view) }
        val facebook = inflate.findViewById<Button>(R.id.facebook_sign_in)
        this.facebookButton = facebook
        facebook?.setOnClickListener { view -> facebookSignInClick(view) }
        var z = false
        if (ApplicationHelper.getInstance()?.getString(R.string.firebase_auth_id)?.length == 0) {
            val button2: Button? = this.googleButton
            if (button2 != null) {
                button2.setVisibility(8)
            }
        }
        if (ApplicationHelper.getInstance()?.getString(R.string.facebook_app_id)?.length == 0) {
            z = true
        }
        if (z) {
            val button3: Button? = this.facebookButton
            if (button3 != null) {
                button3.setVisibility(8)
            }
        }
        // Drop any previous Facebook session before a new login
        try {
            val loginManager: FacebookLoginManager = FacebookLoginManager.getInstance()
            FacebookTokenManager.getInstance().setCurrentToken(null, true)
            FacebookAuthToken.setCurrent(null)
            FacebookProfileManager.getInstance().setCurrentProfile(null, true)
            val edit = loginManager.sharedPreferences.edit()
            edit.putBoolean("express_login_allowed", false)
            edit.apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (ApplicationHelper.getInstance()?.getString(R.string.firebase_auth_id)?.length ?: 0 > 0) {
            val defaults: GoogleSignInOptions = GoogleSignInOptions.t
            Checks.checkNotNull(defaults)
            val scopes = HashSet<Scope>(defaults.b)
            val serverAuthCodeRequested = defaults.e
            val forceCodeForRefreshToken = defaults.n
            val account: Account? = defaults.c
            val hostedDomain = defaults.p
            val extensions = GoogleSignInOptions.B(defaults.q)
            val logSessionId = defaults.r
            val serverClientId = ApplicationHelper.getInstance()?.getString(R.string.firebase_auth_id)!!
            Checks.checkNotEmpty(serverClientId)
            val existingClientId = defaults.o
            Checks.checkArgument("two different server client ids provided",
                existingClientId == null || existingClientId == serverClientId)
            scopes.add(GoogleSignInOptions.u)
            if (scopes.contains(GoogleSignInOptions.x)) {
                val redundantScope = GoogleSignInOptions.w
                if (scopes.contains(redundantScope)) {
                    scopes.remove(redundantScope)
                }
            }
            if (account == null || !scopes.isEmpty()) {
                scopes.add(GoogleSignInOptions.v)
            }
            val gso = GoogleSignInOptions(3, ArrayList<Scope>(scopes), account, true, serverAuthCodeRequested,
                forceCodeForRefreshToken, serverClientId, hostedDomain, extensions, logSessionId)
            val context: Context = inflate.getContext()
            this.mGoogleSignInClient = SignInClient(context, gso)
            this.mAuth = FirebaseAuth.getInstance()
        }
        this.googleActivityResultLauncher = registerForActivityResult(StartForResultContract()) { result: ActivityOutcome ->
            onSignInActivityResult(result)
        }
        changeLanguagePages()
        return inflate
    }

    private fun googleSignInClick(view: View?) {
        val authId = ApplicationHelper.getInstance()?.getString(R.string.firebase_auth_id)
        if (authId != null && authId.length > 0) {
            attemptGoogleLoginFirebase()
        }
    }

    private fun attemptGoogleLoginFirebase() {
        var intent: Intent? = null
        val client: SignInClient? = this.mGoogleSignInClient
        if (client != null) {
            val applicationContext: Context? = client.getApplicationContext()
            val mode: Int = client.signInMode()
            val i: Int = mode - 1
            // Pick the sign-in intent that fits the client's implementation mode
            if (mode == 0) {
                throw NullPointerException()
            } else if (i != 2) {
                if (i != 3) {
                    val options: GoogleSignInOptions? = client.getApiOptions()
                    GoogleSignInIntents.logger.debug("getNoImplementationSignInIntent()")
                    intent = GoogleSignInIntents.createSignInIntent(applicationContext, options)
                    intent.setAction("com.google.android.gms.auth.NO_IMPL")
                } else {
                    intent = GoogleSignInIntents.createSignInIntent(applicationContext, client.getApiOptions())
                }
            } else {
                val options: GoogleSignInOptions? = client.getApiOptions()
                GoogleSignInIntents.logger.debug("getFallbackSignInIntent()")
                intent = GoogleSignInIntents.createSignInIntent(applicationContext, options)
                intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN")
            }
        }
        val launcher: ResultLauncher<Intent>? = this.googleActivityResultLauncher
        if (launcher != null) {
            launcher.launch(intent)
        }
    }

    private fun facebookSignInClick(view: View?) {
        attemptFacebookLogin()
    }

    private fun attemptFacebookLogin() {
        this.callbackManager = LoginCallbackManagerImpl()
        FacebookLoginManager.getInstance().loginBehavior = FacebookLoginBehavior.WEB_ONLY
        val loginManager: FacebookLoginManager = FacebookLoginManager.getInstance()
        val manager: LoginCallbackManager? = this.callbackManager
        val callback = object : FacebookResultCallback<FacebookLoginResult> {
            override fun onError(error: FacebookSdkException) {
                AnalyticsHelper.trackEvent("Event", "Error facebook registration via callback")
                Utils.hideProgress()
                Toast.makeText(this@SocialFragment.requireContext(), LanguagePages.get("error"), Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(result: FacebookLoginResult) {
                Utils.showProgress()
                val socialService = SocialService()
                socialService.setGid("facebook")
                val accessToken: FacebookAccessToken = result.accessToken
                socialService.setUserId(accessToken.userId)
                UsersConnectionsApiClient.login(socialService, object : UsersConnectionsApiClient.LoginResponse {
                    override fun onFailure(errors: Array<String>) {
                        AnalyticsHelper.trackEvent("Event", "Failure login after facebook registration")
                        Utils.hideProgress()
                        Toast.makeText(this@SocialFragment.requireContext(), LanguagePages.get("error"), Toast.LENGTH_SHORT).show()
                    }

                    override fun onRegister() {
                        val userInfoCallback = GraphCallbackAdapter({ jsonObject, _ ->
                            if (jsonObject == null) {
                                Utils.hideProgress()
                                Toast.makeText(this@SocialFragment.requireContext(), LanguagePages.get("error"), Toast.LENGTH_SHORT).show()
                            } else {
                                val bundle = Bundle()
                                bundle.putBoolean("social", true)
                                bundle.putString("service_gid", "facebook")
                                bundle.putString("service_token", accessToken.token)
                                bundle.putLong("service_token_expires", accessToken.expires.getTime())
                                bundle.putString("service_token_secret", "")
                                try {
                                    if (jsonObject.has("id")) {
                                        val id = Convert.stringValue(jsonObject.get("id"))
                                        bundle.putString("service_user_id", id)
                                        bundle.putString("icon", "http://graph.facebook.com/" + id + "/picture?type=large")
                                    }
                                } catch (e: JSONException) {
                                }
                                try {
                                    if (jsonObject.has("email")) {
                                        bundle.putString("email", Convert.stringValue(jsonObject.get("email")))
                                    }
                                } catch (e: JSONException) {
                                }
                                try {
                                    if (jsonObject.has("gender")) {
                                        bundle.putString("gender", Convert.stringValue(jsonObject.get("gender")))
                                    }
                                } catch (e: JSONException) {
                                }
                                try {
                                    if (jsonObject.has("first_name")) {
                                        bundle.putString("first_name", Convert.stringValue(jsonObject.get("first_name")))
                                    }
                                } catch (e: JSONException) {
                                }
                                try {
                                    if (jsonObject.has("last_name")) {
                                        bundle.putString("second_name", Convert.stringValue(jsonObject.get("last_name")))
                                    }
                                } catch (e: JSONException) {
                                }
                                try {
                                    if (jsonObject.has("birthday")) {
                                        bundle.putString("birth_date", Convert.stringValue(jsonObject.get("birthday")))
                                    }
                                } catch (e: JSONException) {
                                }
                                try {
                                    if (jsonObject.has("location")) {
                                        val location = jsonObject.get("location") as JSONObject
                                        bundle.putString("location", Convert.stringValue(location.get("name")))
                                    }
                                } catch (e: JSONException) {
                                }
                                Utils.hideProgress()
                                NavigationHelper.register(this@SocialFragment.requireActivity(), bundle)
                            }
                        }, 0)
                        val request = FacebookGraphRequest(accessToken, "me", null, null, userInfoCallback, 32)
                        AnalyticsHelper.trackEvent("Event", "Facebook registration")
                        val bundle = Bundle()
                        bundle.putString("fields", "id,first_name,last_name,email,gender,birthday,location")
                        request.parameters = bundle
                        request.executeAsync()
                    }

                    override fun onSuccess() {
                        val initResult = ObservableResult<Boolean>()
                        initResult.observe { initialized ->
                            this@SocialFragment.requireActivity().runOnUiThread {
                                if (!initialized) {
                                    AnalyticsHelper.trackEvent("Event", "Failure init after facebook registration")
                                }
                                Utils.hideProgress()
                                NavigationHelper.users(this@SocialFragment.requireActivity())
                            }
                        }
                        ApplicationHelper.getInstance()?.init(initResult)
                    }
                })
            }

            override fun onCancel() {
                Utils.hideProgress()
            }
        }
        if (manager !is LoginCallbackManagerImpl) {
            throw FacebookSdkException("Unexpected CallbackManager, please use the provided Factory.")
        }
        val loginRequestCode: Int = LoginCallbackManagerImpl.RequestCode.Login.toRequestCode()
        val callbackAdapter = LoginCallbackAdapter(loginManager, callback)
        manager.callbacks.put(loginRequestCode, callbackAdapter)

        val currentManager: FacebookLoginManager = FacebookLoginManager.getInstance()
        val callbackManager: LoginCallbackManager = this.callbackManager ?: return
        val permissions: Collection<String> = listOf("email", "public_profile")
        val fragmentActivity = getActivity()
            ?: throw FacebookSdkException("Cannot obtain activity context on the fragment $this")
        for (permission in permissions) {
            if (FacebookLoginManager.isPublishPermission(permission)) {
                throw FacebookSdkException("Cannot pass a publish or manage permission ($permission) to a request for read authorization")
            }
        }
        val nonce = UUID.randomUUID().toString()
        // PKCE code verifier of 43..128 allowed characters
        val codeVerifierLength = (43..128).random(Random)
        val allowedChars = ('a'..'z') + ('A'..'Z') + ('0'..'9') + '-' + '.' + '_' + '~'
        val verifierChars = ArrayList<Char>(codeVerifierLength)
        for (i in 0 until codeVerifierLength) {
            verifierChars.add(allowedChars.random(Random))
        }
        val codeVerifier = verifierChars.joinToString("")
        require(nonce.isNotEmpty() && !nonce.contains(' ') && PkceHelper.isValidCodeVerifier(codeVerifier))
        val permissionSet = HashSet(permissions)
        permissionSet.add("openid")
        val readPermissions: Set<String> = Collections.unmodifiableSet(permissionSet)
        var challengeMethod = CodeChallengeMethod.S256
        val codeChallenge: String = try {
            PkceHelper.generateCodeChallenge(codeVerifier)
        } catch (e: FacebookSdkException) {
            challengeMethod = CodeChallengeMethod.PLAIN
            codeVerifier
        }
        val request = FacebookLoginClient.Request(
            currentManager.loginBehavior,
            readPermissions.toSet(),
            currentManager.defaultAudience,
            currentManager.authType,
            FacebookSdkState.getApplicationId(),
            UUID.randomUUID().toString(),
            currentManager.loginTargetApp,
            nonce,
            codeVerifier,
            codeChallenge,
            challengeMethod
        )
        request.isRerequest = FacebookAccessToken.isCurrentTokenActive()
        request.messengerPageId = null
        request.resetMessengerState = false
        request.isFamilyLogin = false
        request.shouldSkipAccountDeduplication = false
        val delegate = FacebookLoginManager.ActivityDelegate(fragmentActivity, callbackManager)

        // Log the start of the login attempt
        val logger: FacebookLoginLogger? = FacebookLoginManager.LoggerHolder.getLogger(fragmentActivity)
        if (logger != null) {
            val eventName = if (request.isFamilyLogin) "foa_mobile_login_start" else "fb_mobile_login_start"
            if (!CrashShield.isObjectCrashing(logger)) {
                try {
                    val bundle = FacebookLoginLogger.newAuthorizationBundle(request.authId)
                    try {
                        val extras = JSONObject()
                        extras.put("login_behavior", request.loginBehavior.toString())
                        extras.put("request_code", LoginCallbackManagerImpl.RequestCode.Login.toRequestCode())
                        extras.put("permissions", TextUtils.join(",", request.permissions))
                        extras.put("default_audience", request.defaultAudience.toString())
                        extras.put("isReauthorize", request.isRerequest)
                        val facebookVersion = logger.facebookVersion
                        if (facebookVersion != null) {
                            extras.put("facebookVersion", facebookVersion)
                        }
                        val targetApp = request.loginTargetApp
                        if (targetApp != null) {
                            extras.put("target_app", targetApp.appName)
                        }
                        bundle.putString("6_extras", extras.toString())
                    } catch (e: JSONException) {
                    }
                    logger.eventLogger.logEventImplicitly(bundle, eventName)
                } catch (e: Throwable) {
                    CrashShield.handleThrowable(logger, e)
                }
            }
        }

        // Register the static callback for the login request code once
        val requestCodeOffset = LoginCallbackManagerImpl.RequestCode.Login
        val requestCode: Int = requestCodeOffset.toRequestCode()
        val staticCallback = LoginStaticCallback(currentManager)
        synchronized(LoginCallbackManagerImpl.Companion) {
            val staticCallbacks = LoginCallbackManagerImpl.staticCallbacks
            if (!staticCallbacks.containsKey(requestCode)) {
                staticCallbacks.put(requestCode, staticCallback)
            }
        }

        val intent = Intent()
        intent.setClass(FacebookSdkState.getApplicationContext(), FacebookActivity::class.java)
        intent.setAction(request.loginBehavior.toString())
        val requestBundle = Bundle()
        requestBundle.putParcelable("request", request)
        intent.putExtra("com.facebook.LoginFragment:Request", requestBundle)
        var started = false
        if (FacebookSdkState.getApplicationContext().getPackageManager().resolveActivity(intent, 0) != null) {
            try {
                requestCodeOffset.toRequestCode()
                delegate.startForResult(intent)
                started = true
            } catch (e: ActivityNotFoundException) {
                started = false
            }
        }
        if (!started) {
            val exception = FacebookSdkException("Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.")
            val owner = delegate.owner
            FacebookLoginManager.logCompleteLogin(owner as? Activity, FacebookLoginClient.Result.Code.ERROR, null,
                exception, false, request)
            throw exception
        }
    }

    private fun firebaseAuthWithGoogle(googleSignInAccount: GoogleSignInAccount) {
        val credential = GoogleIdCredential(googleSignInAccount.c, null)
        val firebaseAuth: FirebaseAuth? = this.mAuth
        if (firebaseAuth != null) {
            val signInTask = firebaseAuth.b(credential)
            signInTask?.addOnCompleteListener(requireActivity()) { task ->
                if (task.isSuccessful()) {
                    val socialService: SocialService = SocialService()
                    socialService.setGid("google")
                    socialService.setUserId(googleSignInAccount.b)
                    UsersConnectionsApiClient.login(socialService, object : UsersConnectionsApiClient.LoginResponse {
                        override fun onSuccess() {
                            val initResult = ObservableResult<Boolean>()
                            initResult.observe { initialized ->
                                this@SocialFragment.requireActivity().runOnUiThread {
                                    Utils.hideProgress()
                                    if (initialized!!) {
                                        NavigationHelper.likeMe(this@SocialFragment.requireActivity())
                                    } else {
                                        NavigationHelper.users(this@SocialFragment.requireActivity())
                                    }
                                }
                            }
                            ApplicationHelper.getInstance()?.init(initResult)
                        }

                        override fun onRegister() {
                            val bundle: Bundle = Bundle()
                            bundle.putBoolean("social", true)
                            bundle.putString("service_user_id", googleSignInAccount.b)
                            bundle.putString("service_gid", "google")
                            bundle.putString("service_token", googleSignInAccount.b)
                            bundle.putString("service_token_secret", "")
                            bundle.putLong("service_token_expires", Date().getTime())
                            bundle.putString("email", googleSignInAccount.d)
                            val uri: Uri? = googleSignInAccount.n
                            if (uri != null) {
                                bundle.putString("icon", uri.toString())
                            } else {
                                bundle.putString("icon", "")
                            }
                            bundle.putString("birth_date", "")
                            bundle.putString("location", "")
                            val str: String? = googleSignInAccount.e
                            if (str != null && str.length > 0) {
                                val array: Array<String> = Regex(" ").split(str).toTypedArray()
                                if (array.size > 2) {
                                    if (array[array.size - 2].length > 2) {
                                        bundle.putString("first_name", TextUtils.join(" ", array.copyOfRange(0, array.size - 1)))
                                        bundle.putString("second_name", TextUtils.join(" ", array.copyOfRange(array.size - 1, array.size)))
                                    } else {
                                        bundle.putString("first_name", TextUtils.join(" ", array.copyOfRange(0, array.size - 2)))
                                        bundle.putString("second_name", TextUtils.join(" ", array.copyOfRange(array.size - 2, array.size)))
                                    }
                                } else if (array.size == 2) {
                                    bundle.putString("first_name", array[0])
                                    bundle.putString("second_name", array[1])
                                } else {
                                    bundle.putString("first_name", str)
                                }
                            }
                            AnalyticsHelper.trackEvent("Event", "Google registration")
                            Utils.hideProgress()
                            NavigationHelper.register(this@SocialFragment.requireActivity(), bundle)
                        }

                        override fun onFailure(errors: Array<String>) {
                            AnalyticsHelper.trackEvent("Event", "Failure login after google registration")
                            Utils.hideProgress()
                        }
                    })
                }
                Utils.hideProgress()
            }
        }
    }

    private fun handleSignInResult(signInResult: SignInResult) {
        val signInAccount: GoogleSignInAccount? = signInResult.account
        if (!signInResult.status.A() || signInAccount == null) {
            AnalyticsHelper.trackEvent("Event", "Failure registration via Google Sign-In")
            Utils.hideProgress()
            return
        }
        val socialService: SocialService = SocialService()
        socialService.setGid("google")
        socialService.setUserId(signInAccount.b)
        UsersConnectionsApiClient.login(socialService, object : UsersConnectionsApiClient.LoginResponse {
            override fun onSuccess() {
                val initResult = ObservableResult<Boolean>()
                initResult.observe { _ ->
                    this@SocialFragment.requireActivity().runOnUiThread {
                        Utils.hideProgress()
                        NavigationHelper.users(this@SocialFragment.requireActivity())
                    }
                }
                ApplicationHelper.getInstance()?.init(initResult)
            }

            override fun onRegister() {
                val bundle: Bundle = Bundle()
                bundle.putBoolean("social", true)
                bundle.putString("service_user_id", signInAccount.b)
                bundle.putString("service_gid", "google")
                bundle.putString("service_token", signInAccount.b)
                bundle.putString("service_token_secret", "")
                bundle.putLong("service_token_expires", Date().getTime())
                bundle.putString("email", signInAccount.d)
                val uri: Uri? = signInAccount.n
                if (uri != null) {
                    bundle.putString("icon", uri.toString())
                } else {
                    bundle.putString("icon", "")
                }
                bundle.putString("birth_date", "")
                bundle.putString("location", "")
                val str: String? = signInAccount.e
                if (str != null && str.length > 0) {
                    val array: Array<String> = Regex(" ").split(str).toTypedArray()
                    if (array.size > 2) {
                        if (array[array.size - 2].length > 2) {
                            bundle.putString("first_name", TextUtils.join(" ", array.copyOfRange(0, array.size - 1)))
                            bundle.putString("second_name", TextUtils.join(" ", array.copyOfRange(array.size - 1, array.size)))
                        } else {
                            bundle.putString("first_name", TextUtils.join(" ", array.copyOfRange(0, array.size - 2)))
                            bundle.putString("second_name", TextUtils.join(" ", array.copyOfRange(array.size - 2, array.size)))
                        }
                    } else if (array.size == 2) {
                        bundle.putString("first_name", array[0])
                        bundle.putString("second_name", array[1])
                    } else {
                        bundle.putString("first_name", str)
                    }
                }
                AnalyticsHelper.trackEvent("Event", "Google registration")
                Utils.hideProgress()
                NavigationHelper.register(this@SocialFragment.requireActivity(), bundle)
            }

            override fun onFailure(errors: Array<String>) {
                AnalyticsHelper.trackEvent("Event", "Failure login after google registration")
                Utils.hideProgress()
            }
        })
    }

    private fun onSignInActivityResult(activityResult: ActivityOutcome) {
        val task: Task<GoogleSignInAccount>
        if (activityResult.resultCode == -1) {
            val intent: Intent? = activityResult.data
            if (intent == null) {
                return
            }
            Utils.showProgress()
            val statusExtra: Status? = intent.getParcelableExtra<Status>("googleSignInStatus")
            val accountExtra: GoogleSignInAccount? = intent.getParcelableExtra<GoogleSignInAccount>("googleSignInAccount")
            val signInResult: SignInResult
            if (accountExtra == null) {
                signInResult = SignInResult(null, statusExtra ?: Status.p)
            } else {
                signInResult = SignInResult(accountExtra, Status.n)
            }
            val status: Status = signInResult.status
            val signedInAccount: GoogleSignInAccount? = signInResult.account
            if (status.A() && signedInAccount != null) {
                task = Tasks.forResult(signedInAccount)
            } else {
                task = Tasks.forException(ApiExceptions.fromStatus(status))
            }
            try {
                val result: GoogleSignInAccount? = task.getResult(com.google.android.gms.common.api.b::class.java)
                firebaseAuthWithGoogle(result!!)
            } catch (e: com.google.android.gms.common.api.b) {
                Utils.hideProgress()
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    fun changeLanguagePages() {
    }
}
