/*
 * Provides an abstract base for screens that extends AppCompatActivity directly, so none of
 * BaseActivity's layout framing or back handling applies. onCreate, onStart and onResume each
 * check the login state, and when logged out they start login and skip their remaining setup.
 * onStart registers with EventBus and starts a Firebase user action, and onStop ends both.
 * onResume sets the app-wide current activity and onPause clears it, then shows queued messages as
 * a snackbar. A nullable incoming flag is kept with plain get and set accessors.
 */
package ru.privalix.app.activities

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.FirebaseUserActions

import org.greenrobot.eventbus.EventBus

import ru.privalix.app.R
import ru.privalix.app.helpers.AnalyticsHelper
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NavigationMenu
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.Utils

abstract class CallActivity : AppCompatActivity() {
    /**
     * Finishes the activity at once instead of stepping back through HistoryHelper as the base
     * screens do.
     */
    open fun close() {
        finish()
    }

    open var chatId: String? = null

    /**
     * Nullable, so null is a third state besides true and false; it starts as false.
     */
    private var isIncoming: Boolean? = false

    @SuppressLint("GestureBackNavigation")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When logged out, login is started and nothing else is set up.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }

    }

    @SuppressLint("GestureBackNavigation")
    public override fun onPause() {
        super.onPause()

        Utils.hideProgress()

        Utils.hideKeyboard(this)
        ApplicationHelper.instance?.activity = null

        // Runs after the current-activity reference is cleared, so queued messages are shown while
        // the screen pauses.
        NotificationHelper.snackbar(this, R.id.content, MessagesHelper.getInstance()?.get() ?: emptyArray())
    }

    @SuppressLint("GestureBackNavigation")
    public override fun onResume() {
        super.onResume()

        // Checked again on every resume; when logged out, login starts and the indicator, keyboard
        // and current-activity steps are skipped.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }

        NavigationMenu.showIndicator(this)
        Utils.hideKeyboard(this)
        ApplicationHelper.instance?.activity = this
    }

    public override fun onStart() {
        super.onStart()

        // When logged out, EventBus registration and Firebase tracking are skipped, but onStop
        // still ends the Firebase action and tries to unregister, ignoring any EventBus exception.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }

        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) { }
        FirebaseAppIndex.getInstance(this).update(AnalyticsHelper.getFirebaseIndexable(this))
        FirebaseUserActions.getInstance(this).start(AnalyticsHelper.getFirebaseAction(this))
    }

    public override fun onStop() {
        FirebaseUserActions.getInstance(this).end(AnalyticsHelper.getFirebaseAction(this))
        super.onStop()
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) { }
    }

    fun isIncoming(): Boolean? {
        return isIncoming
    }

    fun setIncoming(incoming: Boolean?) {
        isIncoming = incoming
    }
}
