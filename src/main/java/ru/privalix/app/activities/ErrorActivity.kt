/*
 * Displays a localized 404 screen whose title, message, description and button label come from
 * LanguagePages. setTexts runs once after the views are bound and again whenever a
 * ChangeLanguagePagesEvent arrives on the main thread, so the open screen follows a language
 * change. The back button opens the users screen through NavigationHelper.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper

class ErrorActivity : BaseActivity() {
    override var isBottomNavigation = false

    private var errorMessage: TextView? = null
    private var descritpion404: TextView? = null
    private var mBackView: Button? = null

    /**
     * Depends on the views found in onCreate; any view still null is skipped by the safe calls.
     */
    private fun setTexts() {
        supportActionBar?.title = LanguagePages.get("error_404")
        errorMessage?.text = LanguagePages.get("error_404")
        descritpion404?.text = LanguagePages.get("description_404")
        mBackView?.text = LanguagePages.get("btn_back")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.error)

        errorMessage = findViewById(R.id.error_message)
        descritpion404 = findViewById(R.id.description_404)

        mBackView = findViewById(R.id.btBack)
        mBackView?.setOnClickListener { NavigationHelper.users(this) }

        setTexts()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        setTexts()
    }
}
