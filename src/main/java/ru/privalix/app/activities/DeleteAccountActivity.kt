/*
 * Lets a logged-in user delete their account and sends the user to login whenever no session
 * exists, both at creation and on each resume. The delete button calls attemptDeleteAccount, which
 * sends the deletion request through UsersApiClient. On success it starts removing the stored push
 * token, cancels all notifications and clears stored user data, the session and history. It then
 * reinitialises ApplicationHelper with a CompletableFuture whose completion opens the login screen
 * on the UI thread. On failure the spinner is hidden and the errors are shown in a snackbar.
 */
package ru.privalix.app.activities

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.widget.Button
import android.widget.TextView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.api.MobileApiClient
import ru.privalix.app.api.UsersApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.HistoryHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NavigationMenu
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Utils

import java.util.concurrent.CompletableFuture

class DeleteAccountActivity : BaseActivity() {
    private var confirmText: TextView? = null
    private var deleteButton: Button? = null
    private var userId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.delete_account)

        // Without a session the views are never looked up, so no listener is attached and setTexts
        // changes nothing.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
        } else {
            // Set up views
            confirmText = findViewById(R.id.confirm)
            deleteButton = findViewById(R.id.delete)
            deleteButton?.setOnClickListener {
                attemptDeleteAccount()
            }
            userId = AuthHelper.getId().toString()
            setTexts()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
        }
    }

    override var isBackNavigation: Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        setTexts()
    }

    private fun setTexts() {
        supportActionBar?.setTitle(LanguagePages.get("delete_account"))
        confirmText?.text = LanguagePages.get("confirm_delete_account")
        deleteButton?.text = LanguagePages.get("btn_delete")
    }

    /**
     * Hides every item of the options menu, so this screen shows none of them, before the base
     * handling runs.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        var i = 0
        val length = menu.size()
        while (i < length) {
            menu.getItem(i).isVisible = false
            i++
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override var isBottomNavigation: Boolean = false

    private fun attemptDeleteAccount() {
        // Show a progress spinner, and kick off a background task to
        // perform the delete account attempt.
        Utils.showProgress()
        UsersApiClient.deleteAccount(object : UsersApiClient.DeleteAccountResponse {
            override fun onSuccess() {
                // Called first, so the token is read and its removal request started before user
                // data and the session are cleared below; its result is not awaited.
                deleteFcmRegToken()
                val nMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                nMgr.cancelAll()
                SettingsHelper.clear("userData")
                AuthHelper.clearSession()
                HistoryHelper.clear()
                val callback = CompletableFuture<Boolean>()
                // Navigation to login happens whatever the completed value; only a true value also
                // clears the navigation indicators.
                callback.thenAccept { isNewInit ->
                    runOnUiThread {
                        if (isNewInit)
                            NavigationMenu.clearIndicators()
                        NavigationHelper.login(this@DeleteAccountActivity)
                    }
                }
                ApplicationHelper.instance?.init(callback)
            }

            override fun onFailure(errors: Array<String>) {
                Utils.hideProgress()

                // Show messages
                NotificationHelper.snackbar(this@DeleteAccountActivity, R.id.content, errors)
            }
        })
    }

    override fun close() {
        // hide keyboard
        Utils.hideKeyboard(this)

        finish()
    }

    fun deleteFcmRegToken() {
        // If no token is stored, no request is made; success and failure of the request are both
        // ignored.
        val fcmRegToken = SettingsHelper.getFcmRegToken()
        if (fcmRegToken != null) {
            MobileApiClient.deleteFcmToken(fcmRegToken, object : MobileApiClient.DeleteFcmTokenResponse {
                override fun onSuccess() {
                    // Do nothing
                }

                override fun onFailure(errors: Array<String>) {
                    // Do nothing
                }
            })
        }
    }
}
