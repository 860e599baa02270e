/*
 * Shows a form where the logged-in user writes a comment and sends an access request for another
 * user's private media. The caller passes user_id and media_id. attemptSend sends only userId and
 * the comment through MediaApiClient, and on success returns media_id with RESULT_OK. Every text
 * on the screen comes from LanguagePages and is set again when a ChangeLanguagePagesEvent arrives.
 */
package ru.privalix.app.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button

import com.google.android.material.textfield.TextInputLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.api.MediaApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils

class PrivateRequestActivity : BaseActivity() {
    /**
     * Not sent with the request; it is only echoed back in the result intent.
     */
    private var mediaId = 0

    private var userId = 0

    private var mSendButton: Button? = null

    private var mCommentView: TextInputLayout? = null

    // Fields
    override var isBottomNavigation: Boolean = false
    /**
     * Overrides from BaseActivity that turn bottom navigation off and back navigation on.
     */
    override var isBackNavigation: Boolean = true

    /**
     * Clears any earlier error, reads the comment (an empty string when the field has no
     * EditText), shows progress and sends the request.
     */
    private fun attemptSend() {
        mCommentView?.error = null

        val comment = mCommentView?.editText?.let { Convert.stringValue(it.text) } ?: ""

        // Show progress and send the access request.
        Utils.showProgress()
        MediaApiClient.requestPermissions(userId, comment, object : MediaApiClient.RequestPermissionsResponse {
            override fun onFailure(errors: Array<String>) {
                Utils.hideProgress()
                NotificationHelper.snackbar(this@PrivateRequestActivity, R.id.content, errors)
            }

            // Returns the media id to the caller and finishes.
            override fun onSuccess(messages: Array<String>) {
                val intent = Intent()
                intent.putExtra("media_id", mediaId)
                setResult(RESULT_OK, intent)
                finish()
            }
        })
    }

    private fun setTexts() {
        supportActionBar?.setTitle(LanguagePages.get("private_request"))
        mCommentView?.editText?.hint = LanguagePages.get("text_comment")
        mSendButton?.text = LanguagePages.get("btn_send")
    }

    /**
     * Overrides BaseActivity's close to hide the keyboard before finishing.
     */
    override fun close() {
        Utils.hideKeyboard(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.private_request)

        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }

        Log.d("DATINGAPP", "private")

        // Set up the request form.
        mCommentView = findViewById<View>(R.id.comment) as TextInputLayout?
        mSendButton = findViewById(R.id.send_button)
        // The listener is set before the extras are checked, but a missing intent or id closes the
        // activity anyway.
        mSendButton?.setOnClickListener { attemptSend() }

        val intent: Intent? = getIntent()
        if (intent == null) {
            close()
            return
        }

        userId = intent.getIntExtra("user_id", 0)
        mediaId = intent.getIntExtra("media_id", 0)

        // Both ids default to 0 when the extra is missing, so either missing value closes the
        // screen without a message.
        if (userId == 0 || mediaId == 0) {
            close()
            return
        }

        setTexts()
    }

    /**
     * Calls the base handler first, then re-applies the texts in the new language on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        setTexts()
    }

    override fun onResume() {
        super.onResume()
        // Re-checks login each time the activity returns to the foreground.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }
    }
}
