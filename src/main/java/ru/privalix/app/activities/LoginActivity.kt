package ru.privalix.app.activities

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.privalix.app.R
import ru.privalix.app.api.UsersApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Report
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.helpers.utils.Validation
import java.util.concurrent.CompletableFuture

/**
 * Login screen for email and password, with an optional social sign-in box. Listeners are attached
 * in onResume and detached in onPause, so the form only reacts while the activity is in the
 * foreground.
 */
class LoginActivity : BaseActivity() {
    // UI references.
    private var emailField: TextInputLayout? = null
    private var passwordField: TextInputLayout? = null
    private var mEmailSignInButton: Button? = null
    private var mForgotPassword: TextView? = null
    private var registerText: TextView? = null

    /**
     * Passing true attaches every listener and false clears them all. Keep both branches in step,
     * or a listener added here will outlive onPause.
     */
    private fun addOrDeleteEvents(activate: Boolean) {
        if (activate) {
            registerText?.setOnClickListener { NavigationHelper.register(this@LoginActivity) }
            // Only IME_NULL, the Enter key from a hardware keyboard, submits the form. Other
            // editor actions fall through with false so the default handling still runs.
            passwordField?.editText?.setOnEditorActionListener { _: TextView?, id: Int, _: KeyEvent? ->
                if (id == EditorInfo.IME_NULL) {
                    attemptLogin()
                    return@setOnEditorActionListener true
                }
                false
            }
            mForgotPassword?.setOnClickListener { restore() }
            mEmailSignInButton?.setOnClickListener { attemptLogin() }
        } else {
            registerText?.setOnClickListener(null)
            passwordField?.editText?.setOnEditorActionListener(null)
            mForgotPassword?.setOnClickListener(null)
            mEmailSignInButton?.setOnClickListener(null)
        }
    }

    private fun attemptLogin() {
        // Reset errors.
        emailField?.error = null
        passwordField?.error = null

        // Hide the SoftKeyboard.
        Utils.hideKeyboard(this)

        // Store values at the time of the login attempt.
        val email = emailField?.editText?.text?.toString() ?: ""
        val password = passwordField?.editText?.text?.toString() ?: ""
        // Submitting with both fields empty is treated as a request to register, so it opens
        // registration instead of showing validation errors.
        if (email.isEmpty() && password.isEmpty()) {
            // If both fields are empty, thus the user probably wants to register.
            NavigationHelper.register(this)
            return
        }
        var cancel = false
        var focusView: View? = null

        // Check for a valid password. If the user entered a password.
        if (!TextUtils.isEmpty(password) && !Validation.isPasswordValid(password)) {
            passwordField?.error = LanguagePages.get("error_invalid_password")
            focusView = passwordField
            cancel = true
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailField?.error = LanguagePages.get("error_field_required")
            focusView = emailField
            cancel = true
        } else if (!Validation.isEmailValid(email)) {
            emailField?.error = LanguagePages.get("error_invalid_email")
            focusView = emailField
            cancel = true
        }
        if (cancel) {
            // There was an error; don't attempt login and focus the first form field with an error.
            focusView?.requestFocus()
        } else {
            // Show a progress spinner, and kick off a background task to perform the user login attempt.
            Utils.showProgress()
            UsersApiClient.login(email, password, object: UsersApiClient.LoginResponse {
                override fun onFailure(errors: Array<String>) {
                    Utils.hideProgress()
                    NotificationHelper.snackbar(this@LoginActivity, R.id.content, errors)
                }
                override fun onSuccess(result: Boolean) {
                    // A false result sends the user to the confirm screen. The progress spinner is
                    // hidden first on that path.
                    if (result) {
                        start()
                    } else {
                        Utils.hideProgress()
                        NavigationHelper.confirm(this@LoginActivity)
                    }
                }
            })
        }
    }

    private fun restore() {
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(R.layout.restore_dialog)
        val email = dialog.findViewById<TextInputLayout>(R.id.email)
        val restore = dialog.findViewById<Button?>(R.id.restore)
        val cancel = dialog.findViewById<Button?>(R.id.cancel)
        // If the restore layout is missing any of the three views, the dialog is dropped before it
        // is ever shown.
        if (email == null || restore == null || cancel == null) {
            dialog.hide()
            return
        }
        email.hint = LanguagePages.get("enter_email")
        restore.text = LanguagePages.get("restore")
        restore.setOnClickListener { restoreRequest(dialog, email) }
        cancel.text = LanguagePages.get("btn_cancel")
        cancel.setOnClickListener { dialog.hide() }
        dialog.show()
    }

    private fun restoreRequest(dialog: BottomSheetDialog, email: TextInputLayout) {
        // Hide the SoftKeyboard.
        Utils.hideKeyboard(this)

        // Store values at the time of the restore attempt.
        var cancel = false
        var focusView: View? = null
        val restoreEmail = email.editText?.text?.toString() ?: ""

        // Check for a valid email address.
        if (restoreEmail.isEmpty()) {
            email.error = LanguagePages.get("error_field_required")
            focusView = email
            cancel = true
        } else if (!Validation.isEmailValid(restoreEmail)) {
            email.error = LanguagePages.get("error_invalid_email")
            focusView = email
            cancel = true
        }
        if (cancel) {
            // There was an error; don't attempt restore and focus the field with an error.
            focusView?.requestFocus()
        } else {
            // Show a progress spinner, and kick off a background task to perform the restore request.
            Utils.showProgress()
            UsersApiClient.restore(restoreEmail, object: UsersApiClient.RestoreResponse {
                override fun onFailure(errors: Array<String>) {
                    Utils.hideProgress()
                    NotificationHelper.snackbar(this@LoginActivity, R.id.content, errors)
                }

                override fun onSuccess(messages: Array<String>) {
                    Utils.hideProgress()
                    // The dialog is closed only on success. On failure it stays open so the email
                    // can be corrected.
                    dialog.hide()
                    NotificationHelper.snackbar(this@LoginActivity, R.id.content, messages)
                }
            })
        }
    }

    private fun setTexts() {
        supportActionBar?.setTitle(LanguagePages.get("login"))
        emailField?.editText?.hint = LanguagePages.get("email")
        passwordField?.editText?.hint = LanguagePages.get("field_password")
        passwordField?.editText?.setImeActionLabel(LanguagePages.get("login"), passwordField?.editText!!.imeActionId)
        mForgotPassword?.text = LanguagePages.get("forgot_password")
        mEmailSignInButton?.text = LanguagePages.get("login")
        val signUp = findViewById<TextView>(R.id.sign_up)
        if (signUp != null) {
            // The link colour is masked to 24 bits and printed as six hex digits. For example,
            // 0xFF1E88E5 becomes "#1E88E5", which drops the alpha channel.
            val text = LanguagePages.get("not_account") + " <span style=\"color:" + String.format("#%06X", (0xFFFFFF and ContextCompat.getColor(this, R.color.link))) + ";\">" + LanguagePages.get("register_now") + "</color>"
            val spannableStringBuilder = SpannableStringBuilder()
            spannableStringBuilder.append(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT))
            signUp.text = spannableStringBuilder
        }
        // This condition must match the one in onCreate. The social fragment exists only when this
        // check or the firebase id check passes.
        val hasSocialConnect = SettingsHelper.activeModules.contains("users_connections") && !ApplicationHelper.instance?.getString(R.string.facebook_app_id).isNullOrEmpty()
        if (hasSocialConnect || !ApplicationHelper.instance?.getString(R.string.firebase_auth_id).isNullOrEmpty()) try {
            val fm = supportFragmentManager
            val socialFragment = fm.findFragmentByTag(SOCIAL_BOX) as SocialFragment?
            socialFragment?.changeLanguagePages()
        } catch (ignored: Exception) {
        }
    }

    private fun setupUI() {
        // Email field and password field.
        emailField = findViewById(R.id.email)
        passwordField = findViewById(R.id.password)
        mForgotPassword = findViewById(R.id.restore)
        // Login button.
        mEmailSignInButton = findViewById(R.id.email_sign_in_button)
        // Register text field.
        registerText = findViewById(R.id.sign_up)
    }

    /**
     * The progress spinner is hidden and AuthHelper.start runs only after the promise resolves.
     * The promise callback may arrive off the main thread, so the work is posted back to the UI
     * thread.
     */
    private fun start() {
        val promise = CompletableFuture<Boolean>()
        promise.thenAccept { runOnUiThread {
            Utils.hideProgress()
            AuthHelper.start(this@LoginActivity)
        } }
        // If ApplicationHelper.instance returns null, init never runs and the promise never
        // resolves.
        ApplicationHelper.instance?.init(promise)
    }

    /* Actions of the Activity */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // pass activity result to the corresponding fragments
        val fragments = supportFragmentManager.fragments
        // Every attached fragment receives each activity result, so the social sign-in fragment
        // can handle its own provider results.
        for (fragment in fragments) fragment.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /* Override methods of the class */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set up the login form.
        setContentView(R.layout.login)
        // If the user is authorized, go to the main page of the application
        if (AuthHelper.isLogged()) {
            NavigationHelper.users(this)
            return
        }
        setupUI()
        val hasSocialConnect = SettingsHelper.activeModules.contains("users_connections") && !ApplicationHelper.instance?.getString(R.string.facebook_app_id).isNullOrEmpty()
        // Without social connect or a firebase auth id, the social box is never added and stays in
        // its layout default visibility.
        if (!hasSocialConnect && ApplicationHelper.instance?.getString(R.string.firebase_auth_id).isNullOrEmpty()) {
            // Set language pages to the elements and return
            setTexts()
            return
        }
        try {
            val fm = supportFragmentManager
            val transaction = fm.beginTransaction()
            // After a recreation the fragment manager may already hold the tagged fragment, so it
            // is added only when missing to avoid a duplicate.
            if (fm.findFragmentByTag(SOCIAL_BOX) == null) {
                val socialBox = SocialFragment::class.java.newInstance()
                transaction.add(R.id.social_box, socialBox, SOCIAL_BOX)
            }
            transaction.disallowAddToBackStack()
            transaction.commit()
            // The social box is made visible only once the fragment transaction has been set up.
            findViewById<View?>(R.id.social_box)?.visibility = View.VISIBLE
        } catch (e: InstantiationException) {
            Report.crash(e)
        } catch (e: IllegalAccessException) {
            Report.crash(e)
        }
        // Set language pages to the elements
        setTexts()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        setTexts()
    }

    public override fun onPause() {
        super.onPause()
        // Set activity to the ApplicationHelper
        ApplicationHelper.instance?.activity = null
        try {
            // Deactivate events for the UI elements
            addOrDeleteEvents(false)
        } catch (ignored: Exception) {
        }
    }

    public override fun onResume() {
        super.onResume()
        // Set activity to the ApplicationHelper
        ApplicationHelper.instance?.activity = this
        try {
            // Activate events for the UI elements
            addOrDeleteEvents(true)
        } catch (ignored: Exception) {
        }
    }

    companion object {
        /* Constants of the Activity */
        private const val SOCIAL_BOX = "login_social_box"
    }
}
