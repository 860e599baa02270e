/*
 * Lets a signed-in user set a new password typed twice. onCreate redirects to login or binds the
 * views and applies localized texts. onResume registers the activity with ApplicationHelper and
 * attaches the save handler; onPause clears both and hides any spinner, so the shared reference
 * exists only while the screen is in the foreground. changePassword checks length and match
 * locally, then sends both entries to UsersApiClient. Both outcomes hide the spinner and show the
 * server's strings in a snackbar.
 */
package ru.privalix.app.activities

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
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

class ChangePasswordActivity : BaseActivity() {
    override var isBottomNavigation: Boolean = false
    override var isBackNavigation: Boolean = true

    /**
     * Every item is hidden each time the menu is prepared, whatever was inflated into it, so this
     * screen shows no menu actions.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        for (i in 0 until menu.size()) {
            menu.getItem(i).isVisible = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Bound in setupUI only when the user is logged in; otherwise they stay null.
     */
    private var mPasswordView: TextInputLayout? = null
    private var mRepasswordView: TextInputLayout? = null
    private var mPasswordForm: LinearLayout? = null
    private var mChangePasswordButton: Button? = null

    override fun close() {
        Utils.hideKeyboard(this)
        this.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.change_password)

        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }

        setupUI()

        setTexts()
    }

    override fun onResume() {
        super.onResume()
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }

        // Paired with the reset in onPause, so ApplicationHelper holds this activity only between
        // resume and pause.
        ApplicationHelper.instance?.activity = this

        try {
            addOrDeleteEvents(true)
        } catch (ignored: Exception) {

        }
    }

    companion object {

        /**
         * Minimum number of characters accepted locally: a 5-character password passes and a
         * 4-character one fails.
         */
        private const val PASSWORD_MIN_LENGTH: Int = 5
    }

    override fun onPause() {
        super.onPause()
        Utils.hideProgress()
        ApplicationHelper.instance?.activity = null

        try {
            addOrDeleteEvents(false)
        } catch (ignored: Exception) {
        }

    }

    private fun addOrDeleteEvents(isAdd: Boolean) {
        if (isAdd) {
            mChangePasswordButton?.setOnClickListener { changePassword() }
        } else {
            mChangePasswordButton?.setOnClickListener(null)
        }
    }





    /**
     * Attempts to change the password on the server.
     */
    private fun changePassword() {

        // Reset errors.
        mPasswordView?.error = null

        // Missing views yield empty strings, which fail the length check (0 < 5).
        val password = mPasswordView?.editText?.text?.toString() ?: ""
        val repassword = mRepasswordView?.editText?.text?.toString() ?: ""

        var cancel = false
        var focusView: View? = null

        // Check the password and that both entries match.
        if (!isPasswordValid(password)) {
            mPasswordView?.error = LanguagePages.get("error_invalid_password")
            focusView = mPasswordView
            cancel = true
        } else if (password != repassword) {
            mPasswordView?.error = LanguagePages.get("error_passwords_not_match")
            focusView = mPasswordView
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt change, and focus the first
            // form field with an error.
            focusView?.requestFocus()
        } else {
            // Hide keyboard
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is hidden using the form container's window token, not a single
            // field's.
            imm.hideSoftInputFromWindow(mPasswordForm?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            // Show a progress spinner and send the change request.
            Utils.showProgress()
            // Both entries are sent, so any check on the server side is reported back through
            // onFailure.
            UsersApiClient.changePassword(password,repassword, object : UsersApiClient.ChangePasswordResponse {
                override fun onFailure(errors: Array<String>) {
                    Utils.hideProgress()
                    NotificationHelper.snackbar(this@ChangePasswordActivity, R.id.content, errors)
                }

                // Success does not reload the application data; the spinner is hidden and the
                // messages are shown immediately.
                override fun onSuccess(messages: Array<String>) {
                    Utils.hideProgress()
                    NotificationHelper.snackbar(this@ChangePasswordActivity, R.id.content, messages)
                }
            })
        }
    }

    private fun isPasswordValid(password: String): Boolean {
        // The length is counted in UTF-16 code units of the Kotlin string.
        return password.length >= PASSWORD_MIN_LENGTH
    }

    /**
     * Delivered on the main thread after the language pages change, so the labels can be refreshed
     * in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        setTexts()
    }

    /**
     * Looks up each visible label by its LanguagePages key; it is used both at creation and on
     * language change.
     */
    private fun setTexts() {
        supportActionBar?.setTitle(LanguagePages.get("page_settings_change_password"))
        mPasswordView?.editText?.hint = LanguagePages.get("field_password")
        mRepasswordView?.editText?.hint = LanguagePages.get("field_repassword")
        mChangePasswordButton?.text = LanguagePages.get("btn_save")
    }


    private fun setupUI() {
        mPasswordForm = findViewById(R.id.password_form)
        mPasswordView = findViewById(R.id.password)
        mRepasswordView = findViewById(R.id.repassword)
        mChangePasswordButton = findViewById(R.id.change_password_button)
    }

}
