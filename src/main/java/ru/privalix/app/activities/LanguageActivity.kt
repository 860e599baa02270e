/*
 * Lists the languages whose status is true and lets the user switch the active one. attemptChange
 * stores the chosen id, shows progress and re-runs ApplicationHelper.init with a
 * CompletableFuture. When that future completes, every row is rebound and progress is hidden on
 * the UI thread. A ChangeLanguagePagesEvent re-reads the action bar title from LanguagePages.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.view.Menu

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.adapters.LanguageAdapter
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.LanguagesHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Language

import java.util.concurrent.CompletableFuture

class LanguageActivity : BaseActivity() {
    override var isBackNavigation: Boolean = true

    override var isBottomNavigation: Boolean = false

    /**
     * Built when the activity is constructed, with a reference to this activity. Its data is
     * cleared in onDestroy.
     */
    var adapter: LanguageAdapter = LanguageAdapter(this)

    private var mLanguages: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.language)

        mLanguages = findViewById(R.id.languages_list)

        mLanguages?.adapter = adapter

        setRecyclerViewLayout()
        setTexts()

        populateList()
    }

    override fun onDestroy() {
        adapter.clearData()
        super.onDestroy()
        delegate.onDestroy()
    }

    private fun setRecyclerViewLayout() {
        mLanguages?.layoutManager = GridLayoutManager(this, 1)
    }

    /**
     * Every menu item is hidden each time the menu is prepared, leaving only back navigation.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val size = menu.size()

        // hide action bar icons
        for (k in 0 until size) {
            menu.getItem(k).setVisible(false)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun close() {
        Utils.hideKeyboard(this)

        finish()
    }

    fun attemptChange(id: Int) {
        Utils.showProgress()

        LanguagesHelper.setActiveLanguage(id)

        // ApplicationHelper.init is given this future. thenAccept runs on whichever thread
        // completes it, which is why the callback posts to the UI thread.
        val result = CompletableFuture<Boolean>()

        // refresh the list once the application has been re-initialized
        val onNext: (Boolean?) -> Unit = {
            runOnUiThread {
                // Rebinds every row so the list reflects the newly active language.
                adapter.notifyItemRangeChanged(0, adapter.getItemCount())
                Utils.hideProgress()
            }
        }
        result.thenAccept(onNext)

        val applicationHelper: ApplicationHelper? = ApplicationHelper.instance
        applicationHelper?.init(result)
    }

    private fun setTexts() {
        val actionBar = supportActionBar

        actionBar?.setTitle(LanguagePages.get("page_settings_change_lang"))
    }

    /**
     * Delivered on the main thread, so it is safe to update the action bar directly after the base
     * handling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)

        setTexts()
    }

    private fun populateList() {
        val items = ArrayList<Language>()

        for (language in LanguagesHelper.get()) {
            // A comparison with true excludes both false and null statuses.
            if (language.status == true) {
                items.add(language)
            }
        }

        adapter.setData(items)
    }
}
