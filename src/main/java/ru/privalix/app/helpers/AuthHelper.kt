package ru.privalix.app.helpers

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import ru.privalix.app.activities.SplashActivity
import ru.privalix.app.api.ApiClient
import ru.privalix.app.events.ChangeProfileEvent
import ru.privalix.app.helpers.database.SettingsDatabaseHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.User
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.function.Consumer

object AuthHelper : User() {
    var premiumLeft : Int? = 0
    var isPremium : Boolean? = false
        @JvmName("isPremiumValue") get

    init {
        val self = this

        // При старте приложения загружаем данные пользователя из памяти телефона
        self.load()
    }

    fun clearSession() {
        val self: User = this

        // Очищаем ID пользователя
        self.id = null

        // Удаляем данные пользователя
        SettingsHelper.clear("userData")

        // Сбрасываем флаг инициализации
        val ses = Executors.newSingleThreadScheduledExecutor()
        // The "init" flag is reset on a separate thread 100 ms later, so clearSession returns
        // before it is written.
        ses.schedule({
            SettingsDatabaseHelper.save("init", "0")
        }, 100, TimeUnit.MILLISECONDS)
        ses.shutdown()
    }

    override fun getActivity() : Boolean? {
        SettingsHelper.get("userData")?.also {
            return Utils.getBooleanItem(it, "activity")
        }
        return false
    }

    // Callers use both the property and the function forms of isLogged and isPremium; the
    // property getters have other JVM names so the two forms do not clash.
    val isLogged: Boolean
        @JvmName("isLoggedValue") get() = isLogged()

    fun isPremium(): Boolean? = isPremium

    fun isLogged() : Boolean
    {
        val self: User = this

        // Only a positive id counts as logged in; a null, zero or negative id means no session.
        return self.id?.compareTo(0) == 1
    }

    // Загружает данные авторизированного пользователя из памяти
    fun load() : User
    {
        // With no stored data, a fresh User is returned while this object keeps its old fields.
        SettingsHelper.get("userData")?.also { userData ->
            return this.load(userData)
        }
        return User()
    }

    fun logout()
    {
        val self = this

        // Если пользователь был авторизирован
        if (self.id?.compareTo(0) == 1)
        {
            // Удалим ID
            self.id = null

            // Убираем все уведомления пользователя
            val nManager = ApplicationHelper.instance?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nManager.cancelAll()

            // Удаляем данные пользователя
            SettingsHelper.clear("userData")

            // Отменяем ожидающие запросы к серверу
            ApiClient.getInstance()?.clearPendingRequest()
            HistoryHelper.clear()
            // History is reset to just the splash screen, so back navigation after logout cannot
            // reach user screens.
            HistoryHelper.add(SplashActivity::class.java.canonicalName, Bundle())

            // Пере-загружаем все данные сервисов приложения
            val callback = CompletableFuture<Boolean>()
            callback.thenAccept(Consumer { success: Boolean? ->
                Handler(Looper.getMainLooper()).post {
                    // success is force-unwrapped, so init must deliver a non-null result or this
                    // throws on the main thread.
                    if (success!!) {
                        NavigationMenu.clearIndicators()
                    }
                    NavigationHelper.login(ApplicationHelper.instance?.activity)
                }
            })
            ApplicationHelper.instance?.init(callback)
        }
    }

    override fun load(data: Map<String, Any>) : User
    {
        super.load(data)

        // Проверка премиум-аккаунта
        isPremium = false
        Utils.getListItem(data, "roles")?.forEach {
            // Any role other than empty, "user" or "default" marks the account premium; a missing
            // roles list leaves it false.
            if(it != "" && it != "user" && it != "default") isPremium = true
        }
        premiumLeft = Utils.getIntItem(data, "premium_left")

        // The profile-change event is posted to the main thread, so subscribers run after load
        // returns, not inside it.
        Handler(Looper.getMainLooper()).post {
            EventBus.getDefault().post(ChangeProfileEvent())
        }

        return this
    }

    /**
     * User is a Java class whose setActivity(Boolean) clashes in Kotlin with a second
     * setActivity(Boolean), so the stored-data update is made in its override.
     */
    override fun setActivity(activity: Boolean?)
    {
        super.setActivity(activity)
        SettingsHelper.get("userData")?.toMutableMap()?.let {
            // Only an existing "activity" key is rewritten, stored as "1" or "0"; if stored data
            // lacks the key, nothing is saved.
            if(it.containsKey("activity")) {
                if (activity == true){
                    it.remove("activity")
                    it["activity"] = "1"
                    SettingsHelper.set("userData", it)
                }else{
                    it.remove("activity")
                    it["activity"] = "0"
                    SettingsHelper.set("userData", it)
                }
            }
        }
    }

    fun start(c : Activity?)
    {
        if (SettingsHelper.isWelcomeDone()) {
            NavigationHelper.users(c)
        }
        else
        {
            NavigationHelper.welcome(c)
        }
    }

    fun writeOff(amount: Double): User {
        val self: User = this

        if(self.account == null) {
            self.account = 0.0
        }
        // A null balance is treated as 0.0, so writing off 30.0 leaves -30.0; the result may go
        // negative.
        self.account = self.account!! - amount

        SettingsHelper.get("userData")?.toMutableMap()?.let {
            // The new balance is persisted only if stored data already has "account"; otherwise it
            // lives in memory only.
            if(it.containsKey("account")) {
                it["account"] = self.account!!
                SettingsHelper.set("userData", it)
            }
        }

        return this
    }
}
