/*
 * Logs the user out as soon as the screen is created, provided someone is logged in; otherwise it
 * goes straight to the login page. After the server confirms the logout, it asks the server to
 * drop the push token for the saved user id. It then cancels all notifications, wipes local user
 * data, the session, back history and menu indicators, and opens login. On failure the progress
 * spinner is hidden and the errors are shown in a snackbar, leaving the session untouched.
 */
package ru.privalix.app.activities

import android.app.NotificationManager
import android.os.Bundle
import android.view.Menu
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.privalix.app.R
import ru.privalix.app.api.ApiClient
import ru.privalix.app.api.UsersApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.HistoryHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NavigationMenu
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Utils

class LogoutActivity : BaseActivity() {
    override var isBottomNavigation: Boolean = false

    override fun close() {
        // Hide the SoftKeyboard.
        Utils.hideKeyboard(this)
        finish()
    }

    /**
     * Set in onCreate before the logout call, so the push-token request still has an id after the
     * session is cleared.
     */
    private var userId: String? = ""

    /* Service methods of the class */
    fun deleteFcmRegToken() {
        // Skips the request when no id was captured, for example when onCreate returned early for
        // a logged-out user.
        if (userId.isNullOrEmpty()) return
        val params = hashMapOf(
            "user_id" to userId!!
        )
        ApiClient.getInstance()?.post("/mobile/deleteFcmRegistrationToken", params, ApiClient.ApiResponseHandler())
    }

    /* Additional methods of the activity */
    private fun attemptLogout() {
        Utils.showProgress()
        UsersApiClient.logout(object: UsersApiClient.LogoutResponse {
            override fun onFailure(errors: Array<String>) {
                Utils.hideProgress()
                NotificationHelper.snackbar(this@LogoutActivity, R.id.content, errors)
            }

            override fun onSuccess() {
                Utils.hideProgress()
                // Runs before SettingsHelper.clear and AuthHelper.clearSession; it reads only the
                // id captured in onCreate, so this order does not affect it.
                deleteFcmRegToken()
                // Delete all notifications
                val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                manager.cancelAll()
                // delete local settings
                SettingsHelper.clear("userData")
                AuthHelper.clearSession()
                // Clear the back history
                HistoryHelper.clear()
                NavigationMenu.clearIndicators()
                // go to the login page
                NavigationHelper.login(this@LogoutActivity)
            }
        })
    }

    private fun setTexts() {
        supportActionBar?.setTitle(LanguagePages.get("logout"))
    }

    /* Override methods of the class */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set up the logout details form.
        setContentView(R.layout.logout)
        // If the user is not authorized, go to the login page
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            // Returning here means attemptLogout never runs and userId keeps its initial empty
            // value.
            return
        }
        userId = AuthHelper.id.toString() // set userId for push token deleting
        // Set language pages to the elements
        setTexts()
        // Run attemptLogout
        attemptLogout()
    }

    override fun onDestroy() {
        super.onDestroy()
        delegate.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        setTexts()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Hides every menu item, so no menu action can be started while the logout request is in
        // progress.
        for (i in 0 until menu.size()) {
            menu.getItem(i).isVisible = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Left empty so this screen is not recorded in the navigation history.
     */
    override fun setHistory() {}
}
