/*
 * Puts up Google and Facebook sign-in buttons and turns a successful provider login into either a
 * finished app login or a prefilled registration screen. The Google path is the button, then the
 * result launcher, then onSignInActivityResult, then firebaseAuthWithGoogle. The Facebook path is
 * the button, then attemptFacebookLogin, then the Facebook SDK callback, which reaches it through
 * onActivityResult. Both paths end in UsersConnectionsApiClient.login. Its onSuccess runs
 * ApplicationHelper.init and then navigates, and its onRegister fills a Bundle for
 * NavigationHelper.register. The progress spinner is shown once a provider result arrives and is
 * hidden on every exit branch.
 */
package ru.privalix.app.activities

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
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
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
import java.util.Date
import java.util.concurrent.CompletableFuture

class SocialFragment : Fragment() {
    /**
     * Stays null until the first Facebook button click and is replaced on each click;
     * onActivityResult forwards results to whichever instance is current.
     */
    private var callbackManager: CallbackManager? = null
    private var facebookButton: Button? = null
    /**
     * Registered in onCreateView; launching it opens the Google account picker, and its result
     * goes to onSignInActivityResult.
     */
    private var googleActivityResultLauncher: ActivityResultLauncher<Intent>? = null
    private var googleButton: Button? = null
    /**
     * This and mGoogleSignInClient are set only when firebase_auth_id is non-empty; otherwise both
     * stay null.
     */
    private var mAuth: FirebaseAuth? = null
    private var mGoogleSignInClient: GoogleSignInClient? = null

    /**
     * logInWithReadPermissions is started with this fragment as caller, so the Facebook login
     * result comes back here and must be handed to the CallbackManager before the FacebookCallback
     * in attemptFacebookLogin can fire.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        val manager: CallbackManager? = this.callbackManager
        if (manager != null) {
            manager.onActivityResult(requestCode, resultCode, intent)
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Builds the view and wires both buttons. It hides each button whose provider id resource is
     * empty, prepares the Google client, and registers the result launcher.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflate = inflater.inflate(R.layout.social, container, false)
        val button = inflate.findViewById<Button>(R.id.google_sign_in)
        this.googleButton = button
        button?.setOnClickListener { view -> googleSignInClick(view) }
        val facebook = inflate.findViewById<Button>(R.id.facebook_sign_in)
        this.facebookButton = facebook
        facebook?.setOnClickListener { view -> facebookSignInClick(view) }
        var z = false
        // An empty firebase_auth_id hides the Google button; if the helper instance is null, the
        // comparison is null == 0, which is false, so the button stays visible.
        if (ApplicationHelper.getInstance()?.getString(R.string.firebase_auth_id)?.length == 0) {
            val button2: Button? = this.googleButton
            if (button2 != null) {
                button2.setVisibility(View.GONE)
            }
        }
        // z becomes true only when facebook_app_id is an empty string; the same null rule applies,
        // so a null instance leaves the Facebook button shown.
        if (ApplicationHelper.getInstance()?.getString(R.string.facebook_app_id)?.length == 0) {
            z = true
        }
        if (z) {
            val button3: Button? = this.facebookButton
            if (button3 != null) {
                button3.setVisibility(View.GONE)
            }
        }
        // Drop any previous Facebook session before a new login
        try {
            LoginManager.getInstance().logOut()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The elvis binds before the comparison, so this reads as (length ?: 0) > 0; a null helper
        // or string counts as length 0 and skips the Google setup.
        if (ApplicationHelper.getInstance()?.getString(R.string.firebase_auth_id)?.length ?: 0 > 0) {
            // The check above guarantees the helper and the string are non-null at this point.
            val serverClientId = ApplicationHelper.getInstance()?.getString(R.string.firebase_auth_id)!!
            // Asking for an ID token with the server client id is what later lets
            // firebaseAuthWithGoogle build a Firebase credential from idToken; requestEmail fills
            // the account email used in the registration bundle.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build()
            val context: Context = inflate.getContext()
            this.mGoogleSignInClient = GoogleSignIn.getClient(context, gso)
            this.mAuth = FirebaseAuth.getInstance()
        }
        // The Activity Result API needs registration before the fragment is started, which is why
        // this happens in onCreateView rather than in the click handler.
        this.googleActivityResultLauncher = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
            onSignInActivityResult(result)
        }
        changeLanguagePages()
        return inflate
    }

    /**
     * Checks the id again, so a click starts Google sign-in only when the client was built in
     * onCreateView.
     */
    private fun googleSignInClick(view: View?) {
        val authId = ApplicationHelper.getInstance()?.getString(R.string.firebase_auth_id)
        if (authId != null && authId.length > 0) {
            attemptGoogleLoginFirebase()
        }
    }

    private fun attemptGoogleLoginFirebase() {
        // signInIntent is null when mGoogleSignInClient was never created; the guard in
        // googleSignInClick keeps that case from reaching here.
        val intent: Intent? = this.mGoogleSignInClient?.signInIntent
        val launcher: ActivityResultLauncher<Intent>? = this.googleActivityResultLauncher
        if (launcher != null) {
            launcher.launch(intent)
        }
    }

    private fun facebookSignInClick(view: View?) {
        attemptFacebookLogin()
    }

    private fun attemptFacebookLogin() {
        // A fresh CallbackManager is made on every attempt and stored in the field, so the next
        // onActivityResult routes to this attempt's callback.
        this.callbackManager = CallbackManager.Factory.create()
        // WEB_ONLY makes the SDK use its web login dialog instead of handing off to an installed
        // Facebook app.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY)
        val loginManager: LoginManager = LoginManager.getInstance()
        val manager: CallbackManager? = this.callbackManager
        val callback = object : FacebookCallback<LoginResult> {
            override fun onError(error: FacebookException) {
                AnalyticsHelper.trackEvent("Event", "Error facebook registration via callback")
                Utils.hideProgress()
                Toast.makeText(this@SocialFragment.requireContext(), LanguagePages.get("error"), Toast.LENGTH_SHORT).show()
            }

            // Shows the spinner and asks the app server to log in with gid "facebook" and the
            // Facebook user id. The server's reply picks one of three branches: failure, a new
            // user that must register, or an existing user.
            override fun onSuccess(result: LoginResult) {
                Utils.showProgress()
                val socialService = SocialService()
                socialService.setGid("facebook")
                val accessToken: AccessToken = result.accessToken
                socialService.setUserId(accessToken.userId)
                UsersConnectionsApiClient.login(socialService, object : UsersConnectionsApiClient.LoginResponse {
                    override fun onFailure(errors: Array<String>) {
                        AnalyticsHelper.trackEvent("Event", "Failure login after facebook registration")
                        Utils.hideProgress()
                        Toast.makeText(this@SocialFragment.requireContext(), LanguagePages.get("error"), Toast.LENGTH_SHORT).show()
                    }

                    // An unknown user triggers a Graph "me" request. Its asynchronous callback
                    // copies profile fields into the Bundle that the registration screen reads.
                    override fun onRegister() {
                        val request = GraphRequest.newMeRequest(accessToken) { jsonObject, _ ->
                            if (jsonObject == null) {
                                Utils.hideProgress()
                                Toast.makeText(this@SocialFragment.requireContext(), LanguagePages.get("error"), Toast.LENGTH_SHORT).show()
                            } else {
                                val bundle = Bundle()
                                bundle.putBoolean("social", true)
                                bundle.putString("service_gid", "facebook")
                                bundle.putString("service_token", accessToken.token)
                                // getTime gives the token expiry in epoch milliseconds.
                                bundle.putLong("service_token_expires", accessToken.expires.getTime())
                                bundle.putString("service_token_secret", "")
                                // Each field sits in its own try block, so a missing or unreadable
                                // field leaves only that key out and the rest of the bundle is
                                // still filled.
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
                                        // Facebook's last_name is stored under second_name, the
                                        // key the registration bundle uses for the surname on both
                                        // providers.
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
                                    // location is a nested object, and only its name string is
                                    // copied into the bundle.
                                    if (jsonObject.has("location")) {
                                        val location = jsonObject.get("location") as JSONObject
                                        bundle.putString("location", Convert.stringValue(location.get("name")))
                                    }
                                } catch (e: JSONException) {
                                }
                                // Progress is hidden only after the bundle is complete,
                                // immediately before switching to the registration screen.
                                Utils.hideProgress()
                                NavigationHelper.register(this@SocialFragment.requireActivity(), bundle)
                            }
                        }
                        AnalyticsHelper.trackEvent("Event", "Facebook registration")
                        val bundle = Bundle()
                        // The Graph API returns only a few default fields unless they are listed,
                        // so this list decides which keys the callback above can find.
                        bundle.putString("fields", "id,first_name,last_name,email,gender,birthday,location")
                        request.parameters = bundle
                        request.executeAsync()
                    }

                    override fun onSuccess() {
                        // ApplicationHelper.init completes this future with a flag. thenAccept
                        // runs on whichever thread completes it, so UI work is posted back with
                        // runOnUiThread.
                        val initResult = CompletableFuture<Boolean>()
                        initResult.thenAccept { initialized ->
                            val activity = this@SocialFragment.activity ?: return@thenAccept
                            activity.runOnUiThread {
                                // On this path the flag only decides whether a failure is logged;
                                // navigation always goes to the users screen.
                                if (!initialized) {
                                    AnalyticsHelper.trackEvent("Event", "Failure init after facebook registration")
                                }
                                Utils.hideProgress()
                                NavigationHelper.users(activity)
                            }
                        }
                        ApplicationHelper.getInstance()?.init(initResult)
                    }
                })
            }

            // A cancelled Facebook login only clears the spinner and stays on this screen.
            override fun onCancel() {
                Utils.hideProgress()
            }
        }
        // The callback is registered on the shared LoginManager against the CallbackManager
        // created above.
        loginManager.registerCallback(manager, callback)

        // The field was assigned a few lines earlier, so this early return does not trigger in
        // practice.
        val callbackManager: CallbackManager = this.callbackManager ?: return
        // Passing the fragment as caller routes the result to this fragment's onActivityResult and
        // requests only email and public_profile.
        LoginManager.getInstance().logInWithReadPermissions(this, callbackManager, listOf("email", "public_profile"))
    }

    /**
     * Exchanges the Google ID token for a Firebase credential and signs in. After a successful
     * Firebase sign-in it runs the same three-way server login as the Facebook path, using gid
     * "google" and the Google account id.
     */
    private fun firebaseAuthWithGoogle(googleSignInAccount: GoogleSignInAccount) {
        val credential = GoogleAuthProvider.getCredential(googleSignInAccount.idToken, null)
        val firebaseAuth: FirebaseAuth? = this.mAuth
        if (firebaseAuth != null) {
            val signInTask = firebaseAuth.signInWithCredential(credential)
            // Passing the activity scopes the listener to it, so Play services drops the listener
            // when that activity stops.
            signInTask?.addOnCompleteListener(requireActivity()) { task ->
                if (task.isSuccessful()) {
                    val socialService: SocialService = SocialService()
                    socialService.setGid("google")
                    socialService.setUserId(googleSignInAccount.id)
                    UsersConnectionsApiClient.login(socialService, object : UsersConnectionsApiClient.LoginResponse {
                        override fun onSuccess() {
                            val initResult = CompletableFuture<Boolean>()
                            initResult.thenAccept { initialized ->
                                val activity = this@SocialFragment.activity ?: return@thenAccept
                                activity.runOnUiThread {
                                    Utils.hideProgress()
                                    // When init reports true the user goes to likeMe, and when it
                                    // reports false to the users screen.
                                    if (initialized!!) {
                                        NavigationHelper.likeMe(activity)
                                    } else {
                                        NavigationHelper.users(activity)
                                    }
                                }
                            }
                            ApplicationHelper.getInstance()?.init(initResult)
                        }

                        override fun onRegister() {
                            val bundle: Bundle = Bundle()
                            bundle.putBoolean("social", true)
                            bundle.putString("service_user_id", googleSignInAccount.id)
                            bundle.putString("service_gid", "google")
                            // service_token gets the same account id as service_user_id. The
                            // expiry on the next lines is simply the current time, because no
                            // Google token or expiry is passed here.
                            bundle.putString("service_token", googleSignInAccount.id)
                            bundle.putString("service_token_secret", "")
                            bundle.putLong("service_token_expires", Date().getTime())
                            bundle.putString("email", googleSignInAccount.email)
                            val uri: Uri? = googleSignInAccount.photoUrl
                            if (uri != null) {
                                bundle.putString("icon", uri.toString())
                            } else {
                                bundle.putString("icon", "")
                            }
                            bundle.putString("birth_date", "")
                            bundle.putString("location", "")
                            val str: String? = googleSignInAccount.displayName
                            if (str != null && str.length > 0) {
                                // Splits on single spaces. With more than two words, a
                                // second-to-last word of up to 2 characters is treated as part of
                                // the surname. "Aa Bbb Cc" gives first "Aa Bbb" and second "Cc",
                                // while "Aa de Cc" gives first "Aa" and second "de Cc". "Aa Bb"
                                // splits into one word each, and a single word fills only
                                // first_name. A double space produces an empty token, so "Aa  Bb"
                                // has 3 parts, and the empty middle part (length 0) sends "Bb",
                                // with its leading space, into second_name.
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
                // Runs once the listener finishes, whatever the task's outcome. On success it
                // follows the call that starts the server login rather than waiting for that
                // call's reply.
                Utils.hideProgress()
            }
        }
    }

    /**
     * Takes a GoogleSignInResult directly, without Firebase. A failed status or a missing account
     * logs an event and clears the spinner. Otherwise it performs the same server login and
     * registration bundle as firebaseAuthWithGoogle, except that onSuccess always navigates to the
     * users screen and ignores the init flag.
     */
    private fun handleSignInResult(signInResult: GoogleSignInResult) {
        val signInAccount: GoogleSignInAccount? = signInResult.signInAccount
        if (!signInResult.status.isSuccess || signInAccount == null) {
            AnalyticsHelper.trackEvent("Event", "Failure registration via Google Sign-In")
            Utils.hideProgress()
            return
        }
        val socialService: SocialService = SocialService()
        socialService.setGid("google")
        socialService.setUserId(signInAccount.id)
        UsersConnectionsApiClient.login(socialService, object : UsersConnectionsApiClient.LoginResponse {
            override fun onSuccess() {
                val initResult = CompletableFuture<Boolean>()
                initResult.thenAccept { _ ->
                    val activity = this@SocialFragment.activity ?: return@thenAccept
                    activity.runOnUiThread {
                        Utils.hideProgress()
                        NavigationHelper.users(activity)
                    }
                }
                ApplicationHelper.getInstance()?.init(initResult)
            }

            override fun onRegister() {
                val bundle: Bundle = Bundle()
                bundle.putBoolean("social", true)
                bundle.putString("service_user_id", signInAccount.id)
                bundle.putString("service_gid", "google")
                bundle.putString("service_token", signInAccount.id)
                bundle.putString("service_token_secret", "")
                bundle.putLong("service_token_expires", Date().getTime())
                bundle.putString("email", signInAccount.email)
                val uri: Uri? = signInAccount.photoUrl
                if (uri != null) {
                    bundle.putString("icon", uri.toString())
                } else {
                    bundle.putString("icon", "")
                }
                bundle.putString("birth_date", "")
                bundle.putString("location", "")
                val str: String? = signInAccount.displayName
                if (str != null && str.length > 0) {
                    // Uses the same name-splitting rule as firebaseAuthWithGoogle, so "Aa de Cc"
                    // again becomes first "Aa" and second "de Cc".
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

    /**
     * Handles the account picker's result. Only Activity.RESULT_OK (-1) is handled; a cancelled
     * picker, or OK with no data, returns without showing progress.
     */
    private fun onSignInActivityResult(activityResult: ActivityResult) {
        val task: Task<GoogleSignInAccount>
        if (activityResult.resultCode == -1) {
            val intent: Intent? = activityResult.data
            if (intent == null) {
                return
            }
            Utils.showProgress()
            task = GoogleSignIn.getSignedInAccountFromIntent(intent)
            try {
                // getResult throws ApiException when the picker reported a failed sign-in; the
                // catch hides the spinner that was just shown.
                val result: GoogleSignInAccount? = task.getResult(ApiException::class.java)
                firebaseAuthWithGoogle(result!!)
            } catch (e: ApiException) {
                Utils.hideProgress()
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Has an empty body, so the call at the end of onCreateView changes nothing.
     */
    fun changeLanguagePages() {
    }
}
