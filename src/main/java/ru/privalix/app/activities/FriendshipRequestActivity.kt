/*
 * Screen that sends a friend request, with an optional comment, to the user named by the launching
 * intent's user_id and user_name extras. onCreate checks the login and the extras, and closes when
 * user_id is missing or 0. The send button runs attemptSend(), which calls the friend-list API. On
 * success it posts two change events and hands a future to ApplicationHelper.init, and the screen
 * closes once that future resolves. Texts come from LanguagePages and are reapplied whenever a
 * ChangeLanguagePagesEvent arrives.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.api.FriendlistApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.events.FriendStatusChangedEvent
import ru.privalix.app.events.FriendshipRequestChangedEvent
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils

import java.util.concurrent.CompletableFuture

class FriendshipRequestActivity : BaseActivity() {
    private var mCommentView: TextInputLayout? = null
    private var mSendButton: Button? = null

    private var userId = 0

    override var isBackNavigation: Boolean = true
    override var isBottomNavigation: Boolean = false

    private fun setTexts() {
        supportActionBar?.title = LanguagePages.get("action_friend_request")

        mCommentView?.editText?.hint = LanguagePages.get("text_comment")

        mSendButton?.text = LanguagePages.get("btn_send")
    }

    /**
     * Hides the soft keyboard before finishing, so it is not left open over the previous screen.
     */
    override fun close() {
        Utils.hideKeyboard(this)

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.friendship_request)

        // Returns before any view is bound, so a logged-out launch leaves the send button without
        // a click listener.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }

        val mNameView = findViewById<TextView>(R.id.name)
        mCommentView = findViewById(R.id.comment)

        mSendButton = findViewById(R.id.send_button)
        mSendButton?.setOnClickListener { attemptSend() }

        val intent = intent

        if (intent == null) {
            close()
            return
        }

        // 0 is both the default for a missing extra and the value rejected below, so an absent id
        // closes the screen.
        userId = intent.getIntExtra("user_id", 0)

        val userName = intent.getStringExtra("user_name")

        if (userId == 0) {
            close()
            return
        }

        mNameView?.text = userName

        setTexts()
    }

    private fun attemptSend() {
        mCommentView?.error = null

        // Falls back to an empty comment when the layout has no edit text.
        val comment = mCommentView?.editText?.let { Convert.stringValue(it.text) } ?: ""

        Utils.showProgress()

        FriendlistApiClient.requestFriend(userId, comment, object : FriendlistApiClient.RequestFriendResponse {
            override fun onFailure(errors: Array<String>) {
                Utils.hideProgress()

                NotificationHelper.snackbar(this@FriendshipRequestActivity, R.id.content, errors)
            }

            override fun onSuccess() {
                // Both events are posted on the main thread, whatever thread this callback runs
                // on.
                Handler(Looper.getMainLooper())
                    .post { EventBus.getDefault().post(FriendStatusChangedEvent()) }

                Handler(Looper.getMainLooper())
                    .post { EventBus.getDefault().post(FriendshipRequestChangedEvent()) }

                val callback = CompletableFuture<Boolean>()
                // thenAccept runs on the thread that completes the future, so the UI work is moved
                // to the main thread. True adds the success message before closing, while false
                // closes without a message.
                callback.thenAccept { isCurrentUserLoaded ->
                    this@FriendshipRequestActivity.runOnUiThread {
                        if (isCurrentUserLoaded) {
                            Utils.hideProgress()

                            MessagesHelper.getInstance()?.add(LanguagePages.get("request_successfull"))

                            close()
                        } else {
                            Utils.hideProgress()

                            close()
                        }
                    }
                }
                // Hands the future to ApplicationHelper.init. Progress stays shown and the screen
                // stays open until something completes the future.
                ApplicationHelper.instance?.init(callback)
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Re-checks the login when the user returns to the screen. Unlike onCreate, execution
        // continues after redirecting.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)

        setTexts()
    }
}
