package ru.privalix.app.activities

import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.privalix.app.R
import ru.privalix.app.api.ServicesApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Report
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.UserService

class ServicesActivity : BaseActivity() {
    public override var isBottomNavigation = false
    public override var isBackNavigation = true

    // Lifecycle

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Не авторизованный пользователь
        if (!AuthHelper.isLogged()) {
            // The login check runs before the layout is set, so an unauthorised user never gets a
            // layout or fragments; returning early here skips all setup below.
            super.onCreate(savedInstanceState)
            NavigationHelper.login(this)

            // Return
            return
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.services)

        // Component Configuration
        setupUI()

        // Абонементы
        try {
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()

            // Проверка на наличие фрагмента абонементов
            val mService = fragmentManager.findFragmentByTag("membership_box")
            // The tag lookup keeps a recreated activity, which restores its fragments by tag, from
            // adding a second subscriptions fragment on top of the restored one.
            if (mService == null) {
                // newInstance goes through reflection, which is why InstantiationException and
                // IllegalAccessException are caught below.
                val fragment: Fragment = SubscriptionsFragment::class.java.newInstance();

                // Подключить абонементы
                transaction.add(R.id.subscriptions, fragment, "membership_box")
            }

            // Запретить добавление в стек возврата
            transaction.disallowAddToBackStack()

            // Фиксируем изменения
            transaction.commit()
        } catch (e: InstantiationException) {
            Report.crash(e)
        } catch (e: IllegalAccessException) {
            Report.crash(e)
        }

        // Услуги
        if (SettingsHelper.getActiveModules().contains("services")) {
            try {
                val fragmentManager = supportFragmentManager
                val transaction = fragmentManager.beginTransaction()

                // Проверка на наличие фрагмента услуг
                val mService = fragmentManager.findFragmentByTag("services_box")
                if (mService == null) {
                    val fragment: Fragment = ServicesFragment::class.java.newInstance();

                    // Подключить список услуг
                    transaction.add(R.id.services, fragment, "services_box")
                }

                // Запретить добавление в стек возврата
                transaction.disallowAddToBackStack()

                // Фиксируем изменения
                transaction.commit()
            } catch (ignored: InstantiationException) {
            } catch (ignored: IllegalAccessException) {
            }
        }

        // Установка текстов
        setTexts()
    }

    /**
     * Events are removed on pause and added again on resume, so they stay registered only while
     * the activity is in the foreground.
     */
    public override fun onPause() {
        super.onPause()

        // Скрыть индикатор загрузки
        Utils.hideProgress()

        try {
            // Удалить события
            addOrDeleteEvents(false)
        } catch (ignored: Exception) {
        }
    }

    public override fun onResume() {
        super.onResume()

        // Не авторизованный пользователь
        if (!AuthHelper.isLogged()) {
            // The login check is repeated on resume because the user can log out while this
            // activity sits in the back stack.
            NavigationHelper.login(this)

            // Return
            return
        }

        try {
            // Добавить события
            addOrDeleteEvents(true)
        } catch (ignored: Exception) {
        }
    }

    // Eventbus

    @Subscribe(threadMode = ThreadMode.MAIN)
    public override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)

        // Установка текстов
        setTexts()
    }

    // Interfaces

    public override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Скрываем все кнопки
        for (i in 0 until menu.size()) menu.getItem(i).isVisible = false

        // Return
        return super.onPrepareOptionsMenu(menu)
    }

    // Events

    private fun addOrDeleteEvents(isCreate: Boolean) {
    }

    // Events

    public override fun close() {
        // Скрыть клавиатуру
        Utils.hideKeyboard(this)

        // Закрыть форму
        finish()
    }

    // Initialization

    private fun setTexts() {
        // Titles are refreshed here and again on each language change event, so both fragments
        // must accept setTexts at any time after they are attached.
        val mActionBar = supportActionBar
        mActionBar?.setTitle(LanguagePages.get("paid_services"))

        // Абонементы
        val mSubs = supportFragmentManager.findFragmentByTag("membership_box") as SubscriptionsFragment?

        // Проверка
        mSubs?.setTexts()

        // Сервисы
        val mServices = supportFragmentManager.findFragmentByTag("services_box") as ServicesFragment?
        mServices?.setTexts()
    }

    // Component Configuration

    fun setupUI() {
    }

    // Действия

    fun activateService(userService: UserService) {
        val mbuild = AlertDialog.Builder(this)

        // Заголовок
        mbuild.setTitle(LanguagePages.get("service_activation"))

        // Сообщение о подтверждении активации
        var mMessage = LanguagePages.get("confirm_activate_service")
        // An unnamed service shows as "-" in the confirmation message instead of leaving the
        // "[service]" placeholder empty.
        mMessage = mMessage.replace("[service]", userService.name ?: "-")

        // Передаем сообщение
        mbuild.setMessage(mMessage)

        // Not cancelable, so the dialog closes only through the yes or no buttons.
        mbuild.setCancelable(false)

        // Подтверждение активации
        mbuild.setPositiveButton(LanguagePages.get("yes")) { dialog, which ->
            // Активация услуги
            ServicesApiClient.activate(userService, object : ServicesApiClient.ActivateResponse {
                override fun onFailure(errors: Array<String>) {
                    NotificationHelper.snackbar(this@ServicesActivity,R.id.content, errors)
                }

                override fun onSuccess(messages: Array<String>) {
                    // On success the local model is marked active; the list is not reloaded
                    // here.
                    userService.isActive = true
                    NotificationHelper.snackbar(this@ServicesActivity,R.id.content, messages)
                }
            })

            // Закрываем диалоговое окно
            dialog.cancel()
        }

        // Отмена активации
        mbuild.setNegativeButton(LanguagePages.get("no")) { dialog, which -> dialog.cancel() }

        // Слушатель закрытия диалога
        mbuild.setOnDismissListener {  }

        // Создание диалога
        val alert = mbuild.create()

        // Показать диалог
        alert.show()
    }
}
