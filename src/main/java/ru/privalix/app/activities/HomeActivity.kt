/*
 * Hosts one of four sections (users, like_me, chatbox, profile) in R.id.container, picked from the
 * page and filter extras of the starting intent or of a new one. setActive places the fragment
 * found by its tag, or a new one, then syncs the bottom navigation, the action bar title, the
 * account view and the options menu. The active string is the state that the menu, title and
 * resume logic all read. onCreate checks login and account activation before choosing a section,
 * and onResume checks login again. A language change event re-applies the title and the texts of
 * the tagged fragments.
 */
package ru.privalix.app.activities

import android.content.Intent
import android.content.res.AssetManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils

class HomeActivity : BaseActivity() {
    /**
     * Key of the shown section; null until setActive first runs, then always one of users,
     * like_me, chatbox or profile.
     */
    var active: String? = null

    private fun setTexts() {
        // Only the users and chatbox titles are refreshed here; for chatbox the activity's own
        // title is passed as the second argument to LanguagePages.get.
        if (active != null) {
            val actionBar = supportActionBar

            if (actionBar != null) {
                if (active == "users") {
                    actionBar.setTitle(LanguagePages.get("home", "Home"))
                } else if (active == "chatbox") {
                    actionBar.setTitle(
                        LanguagePages.get(
                            "page_messages",
                            Convert.stringValue(title)
                        )
                    )
                }
            }
        }

        // Each tagged fragment refreshes its own texts; one that is not in the manager yields null
        // from the safe cast and is skipped.
        val usersFragment = supportFragmentManager.findFragmentByTag("users_box") as? UsersFragment

        usersFragment?.setTexts()

        val likeMeFragment = supportFragmentManager.findFragmentByTag("like_me_box") as? LikeMeFragment

        likeMeFragment?.setTexts()

        val messagesFragment = supportFragmentManager.findFragmentByTag("messages_box") as? MessagesFragment

        messagesFragment?.setTexts()
    }

    /**
     * Maps the section to its bottom item; users, null and any other value fall through to
     * nav_home.
     */
    override fun getActiveBottomMenuItemId(): Int {
        when (active) {
            "profile" -> {
                return R.id.nav_profile
            }
            "like_me" -> {
                return R.id.nav_like_me
            }
            "chatbox" -> {
                return R.id.nav_messages
            }
        }

        return R.id.nav_home
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.home)

        // Returning before setActive leaves active null, so no section fragment is placed.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)

            return
        }

        // A null activity flag counts the same as false: a message is queued and the profile
        // screen opens instead of a section.
        if (AuthHelper.activity != true) {
            MessagesHelper.instance?.add(
                LanguagePages.get(
                    "text_activate",
                    getString(R.string.text_activate)
                )
            )

            NavigationHelper.profile(this)

            return
        }

        // A missing or unknown page becomes users inside setActive.
        setActive(intent.getStringExtra("page"), intent.getStringExtra("filter"))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // Which menu resources are inflated depends on the enabled modules; the search and profile
        // menus both require the users module.
        val modules = SettingsHelper.activeModules

        if (modules.contains("users")) {
            menuInflater.inflate(R.menu.search, menu)

            menuInflater.inflate(R.menu.profile, menu)
        }

        if (modules.contains("like_me")) {
            menuInflater.inflate(R.menu.likeme, menu)
        }

        return true
    }

    /**
     * Clears the data held by the users and like_me adapters, when those fragments are present,
     * before the base teardown.
     */
    override fun onDestroy() {
        val usersFragment = supportFragmentManager.findFragmentByTag("users_box") as? UsersFragment

        usersFragment?.adapter?.clearData()

        val likeMeFragment = supportFragmentManager.findFragmentByTag("like_me_box") as? LikeMeFragment

        val users = likeMeFragment?.adapter?.users

        users?.clear()

        super.onDestroy()
    }

    /**
     * Delivered on the main thread, so the title and fragment texts can be set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)

        setTexts()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // A running activity can switch section from a new intent; naming the section already
        // shown only reapplies the filter for users.
        setActive(intent.getStringExtra("page"), intent.getStringExtra("filter"))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId

        // Each handled item ends with invalidateOptionsMenu so onPrepareOptionsMenu recomputes
        // which items are visible.
        if (itemId == R.id.action_search_refine) {
            (supportFragmentManager.findFragmentByTag("users_box") as? UsersFragment)?.search()

            invalidateOptionsMenu()

            return true
        }

        if (itemId == R.id.action_search_nearest) {
            NavigationHelper.nearestUsers(this)

            invalidateOptionsMenu()

            return true
        }

        if (itemId == R.id.action_like_me_my_matches) {
            NavigationHelper.matches(this)

            invalidateOptionsMenu()

            return true
        }

        if (itemId == R.id.action_like_me_likedme) {
            NavigationHelper.likedMe(this)

            invalidateOptionsMenu()

            return true
        }

        if (itemId == R.id.action_settings) {
            NavigationHelper.settings(this)

            invalidateOptionsMenu()

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // After the base pause, the users fragment, when present, stops its location updates.
        super.onPause()

        (supportFragmentManager.findFragmentByTag("users_box") as? UsersFragment)?.removeLocationUpdates()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Every item starts hidden and each branch below reveals only its own items, so chatbox,
        // which has no branch, shows none.
        for (i in 0 until menu.size()) {
            menu.getItem(i).isVisible = false
        }

        when (active) {
            "like_me" -> {
                menu.findItem(R.id.action_like_me_my_matches).setVisible(true)
                    .setTitle(LanguagePages.get("page_matches"))

                menu.findItem(R.id.action_like_me_likedme).setVisible(true)
                    .setTitle(LanguagePages.get("likedme"))
            }
            "users" -> {
                val usersFragment = supportFragmentManager.findFragmentByTag("users_box") as? UsersFragment

                // default sorting shows only refine, nearest_users shows only nearest, and any
                // other value or a missing fragment shows neither; titles are set in every case.
                if (usersFragment?.sorting == "default") {
                    menu.findItem(R.id.action_search_refine).setVisible(true)
                        .setTitle(LanguagePages.get("find_people"))

                    menu.findItem(R.id.action_search_nearest).setVisible(false)
                        .setTitle(LanguagePages.get("nearest_users"))
                } else if (usersFragment?.sorting == "nearest_users") {
                    menu.findItem(R.id.action_search_refine).setVisible(false)
                        .setTitle(LanguagePages.get("find_people"))

                    menu.findItem(R.id.action_search_nearest).setVisible(true)
                        .setTitle(LanguagePages.get("nearest_users"))
                } else {
                    menu.findItem(R.id.action_search_refine).setVisible(false)
                        .setTitle(LanguagePages.get("find_people"))

                    menu.findItem(R.id.action_search_nearest).setVisible(false)
                        .setTitle(LanguagePages.get("nearest_users"))
                }
            }
            "profile" -> {
                menu.findItem(R.id.action_settings).setVisible(true)
                    .setTitle(LanguagePages.get("page_settings"))
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()

        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)

            return
        }

        // Only the users section is asked whether it needs a reload on resume.
        if (active == "users") {
            val usersFragment = supportFragmentManager.findFragmentByTag("users_box") as? UsersFragment

            usersFragment?.checkNeedReload()
        }
    }

    fun setActive(page: String?, filter: String?) {
        var newActive = page;

        // Normalises the page: null or any value outside the four known keys becomes users.
        if (newActive == null || !listOf("users", "like_me", "chatbox", "profile").contains(newActive)) {
            newActive = "users";
        }

        // Choosing the section already shown does not replace it. For users, a present fragment
        // only receives a non-null filter, while a missing one is recreated with the filter or
        // default; other sections return unchanged.
        if (active != null && active == newActive) {
            if (active == "users") {
                val usersFragment = supportFragmentManager.findFragmentByTag("users_box") as? UsersFragment

                if (usersFragment != null) {
                    if (filter != null) {
                        usersFragment.setFilter(filter)

                        usersFragment.setTexts()
                    }
                } else {
                    // New fragment transaction
                    val transaction = supportFragmentManager.beginTransaction()

                    transaction.replace(R.id.container, UsersFragment.newInstance(filter ?: "default"), "users_box")

                    transaction.disallowAddToBackStack()
                    transaction.commit()
                }
            }

            return
        }
        active = newActive

        val transaction = supportFragmentManager.beginTransaction()

        // A fragment found by its tag is reused; a new one is added under its tag so later lookups
        // in this class can find it.
        when (active) {
            "profile" -> {
                val profileFragment = supportFragmentManager.findFragmentByTag("profile_box") as? ProfileFragment

                if (profileFragment == null) {
                    transaction.replace(R.id.container, ProfileFragment.newInstance(), "profile_box")
                } else {
                    transaction.replace(R.id.container, profileFragment, null)
                }
            }
            "users" -> {
                val usersFragment = supportFragmentManager.findFragmentByTag("users_box") as? UsersFragment

                if (usersFragment == null) {
                    // A null filter is passed on as default.
                    transaction.replace(R.id.container, UsersFragment.newInstance(filter ?: "default"), "users_box")
                } else {
                    usersFragment.setFilter(filter)

                    transaction.replace(R.id.container, usersFragment, null)
                }
            }
            "like_me" -> {
                val likeMeFragment = supportFragmentManager.findFragmentByTag("like_me_box") as? LikeMeFragment

                if (likeMeFragment == null) {
                    transaction.replace(R.id.container, LikeMeFragment.newInstance(), "like_me_box")
                } else {
                    transaction.replace(R.id.container, likeMeFragment, null)
                }
            }
            "chatbox" -> {
                val messagesFragment = supportFragmentManager.findFragmentByTag("messages_box") as? MessagesFragment

                if (messagesFragment == null) {
                    transaction.replace(R.id.container, MessagesFragment.Companion(null).newInstance(), "messages_box")
                } else {
                    transaction.replace(R.id.container, messagesFragment, null)
                }
            }
        }

        // The change is not put on the back stack, so Back does not step through earlier sections.
        transaction.disallowAddToBackStack()
        transaction.commit()

        // Select the item without triggering the listener
        bottomNavigationView?.setOnItemSelectedListener(null)

        bottomNavigationView?.setSelectedItemId(getActiveBottomMenuItemId())

        // Re-attached after the selection so later taps by the user are handled again.
        setBottomNavigationListener()

        val actionBar = supportActionBar

        if (actionBar != null) {
            when (active) {
                "profile" -> {
                    actionBar.setTitle(LanguagePages.get("page_my_profile"))
                }
                "users" -> {
                    actionBar.setTitle(LanguagePages.get("home"))
                }
                "like_me" -> {
                    actionBar.setTitle(LanguagePages.get("like_me"))
                }
                "chatbox" -> {
                    actionBar.setTitle(LanguagePages.get("page_messages"))
                }
            }
        }

        // Only profile shows the balance view, formatted in the configured currency, with a null
        // account shown as 0.0; every other section hides it and drops its click listener.
        if (active == "profile") {
            toolbar?.navigationIcon = null

            accountView?.text = Utils.formatPrice(AuthHelper.account ?: 0.0, SettingsHelper.getCurrency())

            accountView?.visibility = View.VISIBLE

            accountView?.setOnClickListener { NavigationHelper.account(this) }
        } else {
            accountView?.visibility = View.GONE

            accountView?.setOnClickListener(null)
        }

        // Rebuilds the options menu so onPrepareOptionsMenu applies the new section.
        invalidateOptionsMenu()
    }

    override fun getAssets(): AssetManager {
        return resources.assets
    }
}
