/*
 * Hosts the settings screen: on creation it places a SettingsFragment under the tag
 * "settings_box", and setTexts later finds it by that tag to refresh its texts after a resume or a
 * language change. clearCache empties the local database and starts the application's data load
 * again. A progress indicator stays visible until that load completes the future it was given.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.view.Menu
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.privalix.app.R
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.database.DatabaseHelper
import ru.privalix.app.helpers.utils.Utils
import java.util.concurrent.CompletableFuture

class SettingsActivity : BaseActivity() {
    public override var isBottomNavigation = false
    public override var isBackNavigation = true

    // Lifecycle

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Unlike onResume, creation does not check the login, so the layout and fragment are built
        // even for a user who is then sent to login on resume.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings)

        // Component Configuration
        val transaction = supportFragmentManager.beginTransaction()

        // Подключить фрагмент настроек
        transaction.replace(R.id.settings_frame, SettingsFragment(this), "settings_box")

        // Фиксируем изменения
        transaction.commit()
    }

    /**
     * The login check runs on every resume, so a logout elsewhere sends the user to login when
     * they come back here.
     */
    public override fun onResume() {
        super.onResume()

        // Не авторизованный пользователь
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)

            // Return
            return
        }

        // Установка текстов
        setTexts()
    }

    // Eventbus

    @Subscribe(threadMode = ThreadMode.MAIN)
    public override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)

        // Установка текстов
        setTexts()
    }

    // Initialization

    private fun setTexts() {
        // The title is reset on every resume as well as on language events, so it always follows
        // the current language pages.
        val mActionBar = supportActionBar
        mActionBar?.setTitle(LanguagePages.get("page_settings"))

        // Фрагмент настроек
        val fragment = supportFragmentManager.findFragmentByTag("settings_box") as? SettingsFragment

        // Обновить текст
        fragment?.setTexts()
    }

    // Interfaces

    public override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Скрываем все кнопки
        for (i in 0 until menu.size()) menu.getItem(i).isVisible = false

        // Return
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Returning true keeps the menu enabled, though onPrepareOptionsMenu hides every item in it.
     */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // Return
        return true
    }

    // Действия

    fun clearCache() {
        // Показать индикатор загрузки
        Utils.showProgress()

        // Очистка базы данных
        DatabaseHelper.getInstance()?.clear()

        // Заново загрузить данные
        val deferred = CompletableFuture<Boolean>()
        // The callback may run on whichever thread completes the future, so hiding the progress
        // indicator is posted to the UI thread.
        deferred.thenAccept { result: Boolean? ->
            runOnUiThread { Utils.hideProgress() }
        }
        // The future is handed to init, and the progress indicator is hidden only once init
        // completes it.
        ApplicationHelper.getInstance()?.init(deferred)
    }

    // Events

    public override fun close() {
        // Скрыть клавиатуру
        Utils.hideKeyboard(this)

        // Закрыть форму
        finish()
    }
}
