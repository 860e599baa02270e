/*
 * Runs an onboarding wizard that loads the "registration_form" and builds one step fragment for
 * personal details, one for each form field with a gid, and a final avatar step, all in the same
 * container. The fragments list and the tab positions grow together, so fragments[i] is the step
 * for tab i. next() and close() move between steps by hiding the current fragment, showing its
 * neighbour and selecting the matching tab. The save methods post the current step's data and call
 * next() on success. Moving past the last tab marks the welcome flow done and opens the profile.
 */
package ru.privalix.app.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import ru.privalix.app.R
import ru.privalix.app.api.FieldEditorApiClient
import ru.privalix.app.api.UsersApiClient
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.fieldeditor.BaseField
import ru.privalix.app.models.fieldeditor.FormField
import ru.privalix.app.models.fieldeditor.types.TextField
import java.util.concurrent.CompletableFuture

class WelcomeActivity : BaseActivity() {
    /**
     * Holds only the form entries whose field was non-null; save() sends this whole array,
     * including fields that got no step of their own.
     */
    var fields: Array<BaseField> = arrayOf()
    private var welcomeText: TextView? = null
    /**
     * Order is personal, then field steps in form order, then avatar. After a failed form load it
     * is just [personal, avatar], two tabs.
     */
    var fragments: ArrayList<Fragment> = ArrayList()
    override var isBottomNavigation: Boolean = false
    override var isBackNavigation: Boolean = true
    var welcomeTabs: TabLayout? = null

    private fun initialize(list: ArrayList<FormField>) {
        val beginTransaction = supportFragmentManager.beginTransaction()
        // Looks the step up by tag first so a fragment the manager already holds is reused instead
        // of being added a second time.
        var findFragmentByTag = supportFragmentManager.findFragmentByTag("personal")
        if (findFragmentByTag == null) {
            findFragmentByTag = WelcomePersonalFragment.newInstance(
                AuthHelper.nickname,
                AuthHelper.firstName,
                AuthHelper.lastName
            )
            beginTransaction.add(R.id.fields, findFragmentByTag, "personal")
        }
        fragments.add(findFragmentByTag)
        // Only the personal step starts visible; every later step is added hidden and revealed by
        // next().
        beginTransaction.show(findFragmentByTag)
        beginTransaction.commit()
        if (this.welcomeTabs != null) {
            val tabLayout = this.welcomeTabs
            tabLayout!!.addTab(tabLayout.newTab())
        }
        if (list.isNotEmpty()) {
            val arrayList = ArrayList<BaseField>()
            for (formField in list) {
                // Entries without a field are dropped, so indexes in fields do not match indexes
                // in the form list.
                if (formField.field != null) {
                    arrayList.add(formField.field!!)
                }
            }
            this.fields = arrayList.toTypedArray()
            val count = this.fields.size
            for (i in 0 until count) {
                // A field without a gid gets no fragment and no tab but stays in fields, so it is
                // still sent by save().
                if (this.fields[i].gid != null) {
                    val beginTransaction2 = supportFragmentManager.beginTransaction()
                    var findFragmentByTag2 = supportFragmentManager.findFragmentByTag(
                        "field_editor_" + this.fields[i].gid
                    )
                    if (findFragmentByTag2 == null) {
                        val fields = this.fields[i]
                        findFragmentByTag2 = WelcomeFragment.newInstance(fields)
                        beginTransaction2.add(
                            R.id.fields, findFragmentByTag2,
                            "field_editor_" + this.fields[i].gid
                        )
                    }
                    this.fragments.add(findFragmentByTag2)
                    beginTransaction2.hide(findFragmentByTag2)
                    beginTransaction2.commit()
                    if (this.welcomeTabs != null) {
                        val tabLayout2 = this.welcomeTabs
                        tabLayout2!!.addTab(tabLayout2.newTab())
                    }
                }
            }
        }
        // The avatar step is always added last, after all field steps.
        val beginTransaction3 = supportFragmentManager.beginTransaction()
        var findFragmentByTag3 = supportFragmentManager.findFragmentByTag("avatar")
        if (findFragmentByTag3 == null) {
            findFragmentByTag3 = WelcomeAvatarFragment.newInstance(null)
            beginTransaction3.add(R.id.fields, findFragmentByTag3, "avatar")
        }
        this.fragments.add(findFragmentByTag3)
        beginTransaction3.hide(findFragmentByTag3)
        beginTransaction3.commit()
        if (this.welcomeTabs != null) {
            val tabLayout3 = this.welcomeTabs
            tabLayout3!!.addTab(tabLayout3.newTab())
        }
    }

    private fun setDone() {
        SettingsHelper.setWelcomeDone()
        NavigationHelper.profile(this)
    }

    private fun setupUI() {
        this.welcomeText = findViewById<View>(R.id.welcome) as TextView?
        this.welcomeTabs = findViewById<View>(R.id.tabs) as TabLayout?
    }

    /**
     * Steps back one tab. At tab 0, or with no tab layout, nothing happens here.
     */
    override fun close() {
        val tabLayout = this.welcomeTabs ?: return
        val selectedTabPosition = tabLayout.selectedTabPosition
        // Example: at tab 2 of 4, fragments[2] is hidden, fragments[1] is shown and tab 1 is
        // selected. The upper bound keeps a tab count larger than fragments.size from indexing
        // past the list.
        if (selectedTabPosition > 0 && selectedTabPosition < fragments.size) {
            val beginTransaction = supportFragmentManager.beginTransaction()
            beginTransaction.hide(this.fragments[selectedTabPosition])
            beginTransaction.show(this.fragments[selectedTabPosition - 1])
            beginTransaction.commit()
            tabLayout.selectTab(tabLayout.getTabAt(selectedTabPosition - 1), true)
            // Leaving tab 1 lands on the first step, which has no back icon, matching onCreate.
            if (selectedTabPosition == 1) {
                this.toolbar?.navigationIcon = null
            }
        }
    }

    /**
     * Example with 3 tabs: 0 goes to 1, then 1 goes to 2, and at 2 the check 3 < 3 fails, so
     * setDone() runs. With no tab layout, the first call finishes the flow at once.
     */
    fun next() {
        val tabLayout = this.welcomeTabs
        val selectedTabPosition = tabLayout?.selectedTabPosition ?: 0
        if (tabLayout != null && selectedTabPosition + 1 < tabLayout.tabCount) {
            val beginTransaction = supportFragmentManager.beginTransaction()
            beginTransaction.hide(this.fragments[selectedTabPosition])
            beginTransaction.show(this.fragments[selectedTabPosition + 1])
            beginTransaction.commit()
            this.welcomeTabs!!.selectTab(this.welcomeTabs!!.getTabAt(selectedTabPosition + 1), true)
            // Any step after the first shows a back icon; close() clears it again on return to tab
            // 0.
            this.toolbar?.setNavigationIcon(R.drawable.ic_back)
            return
        }
        setDone()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.welcome)
        setupUI()
        // The first step has nothing to go back to, so it starts without a navigation icon.
        this.toolbar?.navigationIcon = null
        setTexts()
        // Tabs and fragments are only built once the form request answers, so they start empty
        // until then.
        populate()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.welcome, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Skip advances to the next step without sending anything for the current one.
        if (item.itemId == R.id.action_skip) {
            next()
            invalidateOptionsMenu()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        Utils.hideProgress()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so losing the session while the wizard is open sends the user
        // to login.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
        }
    }

    fun save() {
        Utils.showProgress()

        val id = AuthHelper.id
        if (id == null) return

        // Every step that calls save() sends the full fields array as the "view" section, then
        // advances by one step.
        UsersApiClient.saveSection(id, "view",
            fields, object : UsersApiClient.SaveSectionResponse {
                override fun onSuccess() {
                    Utils.hideProgress()
                    next()
                }

                override fun onFailure(strArr: Array<String>) {
                    Utils.hideProgress()
                    NotificationHelper.snackbar(this@WelcomeActivity, R.id.content, strArr)
                }
            })
    }

    fun saveAvatar(bitmap: Bitmap) {
        Utils.showProgress()

        UsersApiClient.avatar(bitmap, object : UsersApiClient.AvatarResponse {
            override fun onSuccess() {
                Utils.hideProgress()
                // Clears the cached icon so the newly uploaded avatar is fetched instead of the
                // old one.
                AuthHelper.icon.clearCache()
                // Move on once the application state has been reloaded
                val bc = CompletableFuture<Boolean>()
                bc.thenAccept {
                    // thenAccept runs on whichever thread completes the future, so the fragment
                    // and tab changes in next() are posted to the UI thread.
                    runOnUiThread {
                        Utils.hideProgress()
                        next()
                    }
                }
                ApplicationHelper.getInstance()?.init(bc)
            }

            override fun onFailure(strArr: Array<String>) {
                Utils.hideProgress()
                NotificationHelper.snackbar(this@WelcomeActivity, R.id.content, strArr)
            }
        })
    }

    fun savePersonal() {
        Utils.showProgress()

        val id = AuthHelper.id
        if (id == null) {
            return
        }
        // the personal step sends its own fragment's values (the fragment's getters), not the form's fields
        val personal = supportFragmentManager.findFragmentByTag("personal") as WelcomePersonalFragment?
        val values = arrayOf("nickname" to personal?.username, "fname" to personal?.firstName, "sname" to personal?.lastName)
        // Each (name, value) pair becomes a TextField with field set to "nickname", "fname" or
        // "sname", sent as the "personal" section.
        UsersApiClient.saveSection(id, "personal", values.map { (name, value) -> TextField().also { it.field = name; it.value = value } }.toTypedArray<BaseField>(),
            object : UsersApiClient.SaveSectionResponse {
                override fun onSuccess() {
                    Utils.hideProgress()
                    next()
                }

                override fun onFailure(strArr: Array<String>) {
                    Utils.hideProgress()
                    NotificationHelper.snackbar(this@WelcomeActivity, R.id.content, strArr)
                }
            })
    }

    private fun populate() {
        // On error the wizard is still built from an empty list, leaving only the personal and
        // avatar steps.
        FieldEditorApiClient.form("registration_form", object : FieldEditorApiClient.FormResponse {
            override fun onSuccess(arrayList: ArrayList<FormField>) {
                initialize(arrayList)
            }

            override fun onError(arrayList: ArrayList<String>) {
                initialize(ArrayList())
            }
        })
    }

    private fun setTexts() {
        // The welcome text comes from LanguagePages under the "welcome" key and is skipped if the
        // view is missing.
        this.welcomeText?.text = LanguagePages.get("welcome")
    }
}
