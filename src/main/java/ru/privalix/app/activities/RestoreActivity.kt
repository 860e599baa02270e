package ru.privalix.app.activities

import android.os.Bundle
import android.text.TextUtils
import android.view.View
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
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.helpers.utils.Validation

/**
 * A screen that offers password restore via email.
 */
class RestoreActivity : BaseActivity() {
    /**
     * UI references.
     */
    private var emailField: TextInputLayout? = null
    private var mRestoreButton: Button? = null

    override var isBackNavigation: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.restore)

        // A signed-in user has no use for restore and is sent to the users screen; setup is
        // skipped.
        if (AuthHelper.isLogged()) {
            NavigationHelper.users(this)
            return
        }

        // Set up the restore form.
        setupUI()
        setLangs()
    }

    private fun addOrDeleteEvents(add: Boolean) {
        if (add) {
            mRestoreButton?.setOnClickListener { attemptRestore() }
        } else {
            mRestoreButton?.setOnClickListener(null)
        }
    }

    /**
     * Re-applies the texts when the language pages change while this screen is open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        setLangs()
    }

    private fun setupUI() {
        emailField = findViewById(R.id.email)
        mRestoreButton = findViewById(R.id.restore)
    }

    /**
     * Attempts to restore the account specified by the form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual restore attempt is made.
     */
    private fun attemptRestore() {
        // Reset errors.
        emailField?.error = null

        Utils.hideKeyboard(this)


        // Store values at the time of the restore attempt.
        val editText = emailField?.editText
        // A missing edit text counts as an empty address and fails the required check.
        val email = if (editText != null) Convert.stringValue(editText.text) else ""

        var cancel = false
        var focusView: View? = null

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
            // There was an error; don't attempt restore and focus the first
            // form field with an error.
            focusView?.requestFocus()
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user restore attempt.
            Utils.showProgress()
            // On success the server messages are queued in MessagesHelper rather than shown here,
            // so they can be displayed after this screen finishes.
            UsersApiClient.restore(email, object : UsersApiClient.RestoreResponse {
                override fun onFailure(errors: Array<String>) {
                    Utils.hideProgress()
                    NotificationHelper.snackbar(this@RestoreActivity, R.id.content, errors)
                }

                override fun onSuccess(messages: Array<String>) {
                    for (message in messages) {
                        MessagesHelper.instance?.add(message)
                    }

                    finish()
                }
            })
        }
    }


    override fun onResume() {
        super.onResume()

        ApplicationHelper.instance?.activity = this

        // Click listeners are bound only while resumed, so a restore request cannot start from a
        // paused screen.
        try {
            addOrDeleteEvents(true)
        } catch (e: Exception) {
        }

    }

    override fun onPause() {
        super.onPause()

        ApplicationHelper.instance?.activity = null

        try {
            addOrDeleteEvents(false)
        } catch (e: Exception) {
        }

    }

    override fun close() {
        Utils.hideKeyboard(this)
        finish()
    }

    /**
     * All visible texts come from LanguagePages, so this also runs on language change.
     */
    private fun setLangs() {
        supportActionBar?.title = LanguagePages.get("forgot_password")
        emailField?.setHint(LanguagePages.get("email"))
        mRestoreButton?.text = LanguagePages.get("restore")
    }
}
