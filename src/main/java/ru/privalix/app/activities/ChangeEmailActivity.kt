/*
 * Lets a signed-in user submit a new email address. onCreate redirects to login when there is no
 * session; otherwise it binds the views, pre-fills the stored email and applies localized texts.
 * The save button's click handler is attached in onResume and removed in onPause, so taps are
 * handled only while the screen is in the foreground. changeEmail checks the input locally and
 * sends it through UsersApiClient. On success it waits for ApplicationHelper to reinitialize
 * before it hides the spinner and shows the server's messages.
 */
package ru.privalix.app.activities

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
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
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.helpers.utils.Validation
import java.util.concurrent.CompletableFuture

class ChangeEmailActivity : BaseActivity() {
    override var isBottomNavigation: Boolean = false
    override var isBackNavigation: Boolean = true

    /**
     * Nullable because setupUI fills these views only after the login check passes; if the user is
     * redirected, they stay null and every later access goes through safe calls.
     */
    private var mEmailView: TextInputLayout? = null
    private var mChangeEmailButton: Button? = null

    override fun close() {
        Utils.hideKeyboard(this)
        this.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.change_email)

        // This check runs after setContentView but before setupUI, so a redirected activity never
        // binds its views or fills the field.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }

        setupUI()

        // If no email is stored, the field is filled with an empty string.
        mEmailView?.editText?.setText(AuthHelper.load().email ?: "")

        setTexts()
    }

    override fun onResume() {
        super.onResume()
        // The session is checked again on every resume, so a session that ended while the screen
        // was in the background sends the user to login before the listener is attached.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }
        try {
            addOrDeleteEvents(true)
        } catch (ignored: Exception) {

        }
    }

    override fun onPause() {
        super.onPause()
        Utils.hideProgress()
        try {
            addOrDeleteEvents(false)
        } catch (ignored: Exception) {
        }

    }

    private fun addOrDeleteEvents(isAdd: Boolean) {
        if (isAdd) {
            mChangeEmailButton?.setOnClickListener { changeEmail() }
        } else {
            mChangeEmailButton?.setOnClickListener(null)
        }
    }






    /**
     * Attempts to change email on the server.
     */
    private fun changeEmail() {

        // Reset errors.
        mEmailView?.error = null

        // If the view or its text is missing, this yields an empty string, which goes to the
        // required-field branch below.
        val email = mEmailView?.editText?.text?.toString() ?: ""

        var cancel = false
        var focusView: View? = null

        // The format check runs only on non-empty input; empty input is caught by the next check,
        // so at most one of the two errors is set per attempt.
        if (!TextUtils.isEmpty(email) && !Validation.isEmailValid(email)) {
            mEmailView?.error = LanguagePages.get("error_invalid_email")
            focusView = mEmailView
            cancel = true
        }

        // An email address is required.
        if (TextUtils.isEmpty(email)) {
            mEmailView?.error = LanguagePages.get("error_field_required")
            focusView = mEmailView
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt change, and focus the first
            // form field with an error.
            focusView?.requestFocus()
        } else {
            // Hide keyboard
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mEmailView?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            // Show a progress spinner and send the change request.
            Utils.showProgress()
            UsersApiClient.changeEmail(email, object : UsersApiClient.ChangeEmailResponse {
                override fun onSuccess(messages: Array<String>) {
                    // Show the messages once the application data is reloaded.
                    val onInit = CompletableFuture<Boolean>()
                    onInit.thenAccept {
                        runOnUiThread {
                            Utils.hideProgress()
                            NotificationHelper.snackbar(this@ChangeEmailActivity, R.id.content, messages)
                        }
                    }
                    ApplicationHelper.instance?.init(onInit)
                }

                // On failure, the spinner is hidden and the server's errors are shown at once,
                // with no reload step.
                override fun onFailure(errors: Array<String>) {
                    Utils.hideProgress()
                    NotificationHelper.snackbar(this@ChangeEmailActivity, R.id.content, errors)
                }
            })
        }
    }

    /**
     * EventBus delivers this on the main thread, so the texts can be re-applied directly after the
     * language pages change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        setTexts()
    }

    /**
     * Labels come from LanguagePages keys rather than Android string resources, so the same method
     * works both at creation and after a language switch.
     */
    private fun setTexts() {
        supportActionBar?.setTitle(LanguagePages.get("page_settings_change_email"))

        mEmailView?.editText?.hint = LanguagePages.get("email")
        mChangeEmailButton?.text = LanguagePages.get("btn_save")
    }


    private fun setupUI() {
        mEmailView = findViewById(R.id.email)
        mChangeEmailButton = findViewById(R.id.change_email_button)
    }

}
