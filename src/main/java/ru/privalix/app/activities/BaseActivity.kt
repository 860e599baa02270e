/*
 * Provides an abstract activity base that wraps a subclass layout in a shared frame with toolbar,
 * account view and bottom navigation, and links the activity to app-wide helpers across its
 * lifecycle. setContentView inflates the base layout and sets up the bars from the login state and
 * the open flags. It then records history, inflates the subclass layout into a stub and installs a
 * back handler that calls close(). onStart registers with EventBus and starts a Firebase user
 * action, and onStop undoes both. onResume marks this as the current activity, refreshes texts and
 * shows queued messages, and onPause clears that reference.
 */
package ru.privalix.app.activities

import android.annotation.SuppressLint
import android.os.Build
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import android.window.OnBackInvokedDispatcher

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuCompat

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.FirebaseUserActions

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.events.NotificationEvent
import ru.privalix.app.events.UpdateIndicatorEvent
import ru.privalix.app.helpers.AdManager
import ru.privalix.app.helpers.AnalyticsHelper
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.HistoryHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NavigationMenu
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.GrantHelper
import ru.privalix.app.helpers.utils.Utils

abstract class BaseActivity : AppCompatActivity() {
    /**
     * When true, onResume returns right after super.onResume and skips all of its setup.
     */
    private var needRedirect = false
    var accountView: TextView? = null
    var bottomAppBar: BottomAppBar? = null
    var bottomNavigationView: BottomNavigationView? = null
    var bottomView: View? = null
    /**
     * These open flags are read inside setContentView, so overrides must already hold their values
     * when a subclass calls it.
     */
    open var isBackNavigation: Boolean = false
    open var isBottomNavigation: Boolean = true
    private var mContainerView: View? = null
    open var noHistory: Boolean = false
    var toolbar: MaterialToolbar? = null
    var tvUserName: TextView? = null
    var userLogo: ImageView? = null

    /**
     * Zero or a negative value means no bottom item belongs to this screen; setContentView then
     * makes menu group 0 uncheckable, so no item shows as selected.
     */
    open fun getActiveBottomMenuItemId(): Int = 0

    /**
     * Both the toolbar back icon and the system back handler call this method; it hides the
     * keyboard and then lets HistoryHelper step back.
     */
    open fun close() {
        Utils.hideKeyboard(this)
        HistoryHelper.back(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // API 28 and later have setGroupDividerEnabled on Menu itself, while older versions use
        // MenuCompat; returning true lets the menu be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            menu.setGroupDividerEnabled(true)
        } else {
            MenuCompat.setGroupDividerEnabled(menu, true)
        }
        return true
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    open fun onNavigationItemSelected(item: MenuItem): Boolean = true

    /**
     * Delivered on the main thread because the handler touches views; events arrive only between
     * onStart and onStop, while this activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: UpdateIndicatorEvent) {
        NavigationMenu.showIndicator(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NotificationEvent) {
        // Shows whatever MessagesHelper holds as a snackbar on the content view; a null helper
        // gives an empty array.
        NotificationHelper.snackbar(this, R.id.content, MessagesHelper.getInstance()?.get() ?: emptyArray())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        // Reapplies the bottom menu titles and rebuilds the options menu so strings for the new
        // language appear.
        setTexts()
        invalidateOptionsMenu()
    }

    @SuppressLint("GestureBackNavigation")
    public override fun onPause() {
        super.onPause()

        Utils.hideProgress()
        Utils.hideKeyboard(this)
        // Clears the app-wide current-activity reference that onResume sets.
        ApplicationHelper.instance?.activity = null
    }

    @SuppressLint("RestrictedApi")
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the grant results to GrantHelper together with the request code.
        GrantHelper.onRequest(requestCode, grantResults)
    }

    @SuppressLint("GestureBackNavigation")
    public override fun onResume() {
        super.onResume()
        if (needRedirect) return

        NavigationMenu.showIndicator(this)
        Utils.hideKeyboard(this)
        // Publishes this screen as the app-wide current activity until onPause clears it.
        ApplicationHelper.instance?.activity = this
        AnalyticsHelper.trackActivity(javaClass.getCanonicalName())
        setTexts()
        NotificationHelper.snackbar(this, R.id.content, MessagesHelper.getInstance()?.get() ?: emptyArray())
    }

    public override fun onStart() {
        super.onStart()
        try {
            // EventBus throws when a subscriber is registered twice; this and any other exception
            // from register or unregister are ignored.
            EventBus.getDefault().register(this)
        } catch (e: Exception) { }
        FirebaseAppIndex.getInstance(this).update(AnalyticsHelper.getFirebaseIndexable(this))
        FirebaseUserActions.getInstance(this).start(AnalyticsHelper.getFirebaseAction(this))
    }

    public override fun onStop() {
        // Ends the Firebase action started in onStart, and does so before super.onStop runs.
        FirebaseUserActions.getInstance(this).end(AnalyticsHelper.getFirebaseAction(this))
        super.onStop()
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) { }
    }

    override fun setContentView(layoutResID: Int) {
        // The given layout is not set directly: the shared base frame is set, and layoutResID is
        // inflated into its stub further down.
        super.setContentView(R.layout.base)

        toolbar = findViewById(R.id.toolbar)
        // Cleared so that no icon shows unless isBackNavigation adds the back icon below.
        toolbar?.navigationIcon = null
        setSupportActionBar(toolbar)

        accountView = findViewById(R.id.account)
        accountView?.visibility = View.GONE

        bottomView = findViewById(R.id.navigation_menu_space)
        bottomAppBar = findViewById(R.id.bottomBar)

        // The bottom bar and its spacer are shown only when the user is logged in and
        // isBottomNavigation is true; both other cases hide them.
        if (AuthHelper.isLogged()) {
            if (isBottomNavigation) {
                bottomNavigationView = findViewById(R.id.bottomNavigationView)
                if (bottomNavigationView != null) {
                    // A null tint list keeps the icons' own colours.
                    bottomNavigationView!!.setItemIconTintList(null)
                    setBottomNavigationListener()

                    if (getActiveBottomMenuItemId() <= 0) {
                        bottomNavigationView?.menu?.setGroupCheckable(0, false, true)
                    }
                }

                bottomView?.visibility = View.VISIBLE
                bottomAppBar?.visibility = View.VISIBLE
            } else {
                bottomView?.visibility = View.GONE
                bottomAppBar?.visibility = View.GONE
            }
        } else {
            bottomView?.visibility = View.GONE
            bottomAppBar?.visibility = View.GONE
        }

        if (isBackNavigation) {
            toolbar?.setNavigationIcon(R.drawable.ic_back)
            toolbar?.setNavigationOnClickListener { close() }
        }

        if (!noHistory) {
            setHistory()
        }

        // The base layout must contain a ViewStub with the id stub, or the !! throws; container is
        // looked up only after the subclass layout is inflated.
        val viewStub = findViewById<ViewStub>(R.id.stub)!!
        viewStub.layoutResource = layoutResID
        viewStub.inflate()
        mContainerView = findViewById(R.id.container)

        AdManager.initialize(this)

        // API 33 and later use the platform dispatcher, while earlier versions use the AndroidX
        // dispatcher bound to this lifecycle; either way, back calls close().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) { close() }
        else
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    close()
                }
            })
    }

    fun setBottomNavigationListener() {
        // Each known id starts navigation through NavigationHelper. Every selection, including an
        // unknown id, returns true, so the tapped item is marked selected.
        bottomNavigationView?.setOnItemSelectedListener { item: MenuItem ->
            when (item.itemId) {
                R.id.nav_home -> NavigationHelper.users(this)
                R.id.nav_like_me -> NavigationHelper.likeMe(this)
                R.id.nav_messages -> NavigationHelper.chatbox(this)
                R.id.nav_profile -> NavigationHelper.profile(this)
            }
            true
        }
    }

    open fun setHistory() {
        HistoryHelper.add(javaClass.getCanonicalName(), getIntent().getExtras())
    }

    /**
     * Retitles bottom items by id from LanguagePages, and items with other ids keep their titles;
     * it does nothing while bottomNavigationView is null.
     */
    @SuppressLint("SetTextI18n") private fun setTexts() {
        if (bottomNavigationView != null) {
            val total = bottomNavigationView!!.menu.size()
            for (i in 0..<total) {
                val item = bottomNavigationView!!.menu.getItem(i)
                if (item.itemId == R.id.nav_home) {
                    item.title = LanguagePages.get("bottom_menu_home")
                } else if (item.itemId == R.id.nav_like_me) {
                    item.title = LanguagePages.get("bottom_menu_like_me")
                } else if (item.itemId == R.id.nav_messages) {
                    item.title = LanguagePages.get("bottom_menu_messages")
                } else if (item.itemId == R.id.nav_profile) {
                    item.title = LanguagePages.get("bottom_menu_profile")
                }
            }
        }
    }

    // Opens the profile when the launched screen returns a cancelled result
    val subscriptionActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultCallback { result: ActivityResult ->
        if (result.resultCode == RESULT_CANCELED) {
            NavigationHelper.profile(this)
        }
    })

    companion object {
        // Declared in the companion, so a single value is shared by all instances.
        var needFinishOnBackPressed = false
    }
}
