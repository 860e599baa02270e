/*
 * Shows an account confirmation screen where the user enters a code and submits it with the
 * confirm button or the keyboard action. Listeners are attached in onResume and removed in onPause
 * through addOrDeleteEvents, so input only reaches attemptConfirm while the screen is in the
 * foreground. attemptConfirm checks that the code is not empty and sends it with
 * UsersApiClient.confirm. On success it shows the returned messages, passes a CompletableFuture to
 * ApplicationHelper.init and, once that future completes, calls AuthHelper.start on the UI thread.
 * Labels come from LanguagePages and are reapplied on each ChangeLanguagePagesEvent.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button

import com.google.android.material.textfield.TextInputLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.api.UsersApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.AnalyticsHelper
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils

import java.util.concurrent.CompletableFuture

class ConfirmActivity : BaseActivity() {
    /**
     * Both views stay null until setupUI runs in onCreate, so every access goes through safe
     * calls.
     */
    private var mConfirmButton: Button? = null
    private var mCodeView: TextInputLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.confirm)
        setupUI()
        setTexts()
    }

    override fun onResume() {
        super.onResume()
        // Registers this screen as the current activity in ApplicationHelper; onPause sets it back
        // to null.
        ApplicationHelper.instance?.activity = this
        try {
            // Any exception while attaching listeners is caught and ignored, so resuming carries
            // on.
            addOrDeleteEvents(true)
        } catch (ex: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides a spinner left by a confirm request still in flight, so it does not stay over the
        // next screen.
        Utils.hideProgress()
        ApplicationHelper.instance?.activity = null
        try {
            addOrDeleteEvents(false)
        } catch (ex: Exception) {
        }
    }

    override var isBackNavigation: Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        // Runs after the base handler so every label reflects the newly loaded language pages.
        setTexts()
    }

    /**
     * onCreate calls this after setupUI; before that the views are null and every assignment would
     * be skipped.
     */
    private fun setTexts() {
        supportActionBar?.setTitle(LanguagePages.get("confirm_account"))
        mCodeView?.editText?.setHint(LanguagePages.get("prompt_code"))
        mConfirmButton?.text = LanguagePages.get("btn_confirm")
    }

    private fun setupUI() {
        // Set up views
        mCodeView = findViewById(R.id.code)
        mConfirmButton = findViewById(R.id.confirm_button)
    }

    override var isBottomNavigation: Boolean = false

    private fun attemptConfirm() {
        // Reset errors.
        mCodeView?.error = null

        // Validate confirm fields
        val code = mCodeView?.editText?.let { Convert.stringValue(it.text) } ?: ""
        // If the code field has no edit text, the code falls back to "" and fails the empty check
        // below.
        var cancel = false
        var focusView: View? = null

        // With only this one check, focusView is still null here, so an empty code always moves
        // focus to the code field.
        if (TextUtils.isEmpty(code)) {
            mCodeView?.error = LanguagePages.get("error_empty_confirm_code")
            cancel = true
            if (focusView == null) {
                focusView = mCodeView
            }
        }

        // When validation fails, only focus changes and no request is sent.
        if (cancel) {
            focusView?.requestFocus()
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user confirm attempt.
            Utils.showProgress()
            UsersApiClient.confirm(code, object : UsersApiClient.ConfirmResponse {
                override fun onSuccess(messages: Array<String>) {
                    // Both callbacks hide the spinner first, whatever the outcome.
                    Utils.hideProgress()

                    // Show messages
                    NotificationHelper.snackbar(this@ConfirmActivity, R.id.content, messages)

                    // Initialize ApplicationHelper and navigate
                    val readyCallback = CompletableFuture<Boolean>()
                    // The lambda runs on whichever thread completes the future, which is why
                    // navigation is wrapped in runOnUiThread.
                    readyCallback.thenAccept { isFirstInit ->
                        if (isFirstInit) {
                            // Recorded only when the future completes with true.
                            AnalyticsHelper.trackEvent("new_registrations_verified")
                        }

                        runOnUiThread {
                            AuthHelper.start(this@ConfirmActivity)
                        }
                    }

                    ApplicationHelper.instance?.init(readyCallback)
                }

                override fun onFailure(errors: Array<String>) {
                    Utils.hideProgress()

                    // Show messages
                    NotificationHelper.snackbar(this@ConfirmActivity, R.id.content, errors)
                }
            })
        }
    }

    private fun addOrDeleteEvents(isAdd: Boolean) {
        if (isAdd) {
            mCodeView?.editText?.setOnEditorActionListener { _, id, _ ->
                if (id == EditorInfo.IME_NULL) {
                    attemptConfirm()
                    return@setOnEditorActionListener true
                }
                false
            }
            mConfirmButton?.setOnClickListener {
                attemptConfirm()
            }
        } else {
            // Removing both listeners on pause stops clicks and key actions from starting a
            // request while the screen is not resumed.
            mCodeView?.editText?.setOnEditorActionListener(null)
            mConfirmButton?.setOnClickListener(null)
        }
    }
}
