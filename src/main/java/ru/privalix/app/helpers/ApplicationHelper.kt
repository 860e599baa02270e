/*
 * Startup and navigation hub for the app process: it keeps the one Application instance in a
 * static field, picks cached settings or a remote init in onCreate, and switches screens through
 * whichever activity is currently registered. Both init paths complete a CompletableFuture, and
 * its continuation posts to the main looper to mark the helper initialized and post StartedEvent
 * and ChangeLanguagePagesEvent. A failed remote init is retried once, and a second failure posts
 * ErrorEvent instead. The startActivity overloads do nothing until a caller sets the activity
 * property, and the companion counters are shared mutable state for the whole process.
 */
package ru.privalix.app.helpers

import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.facebook.appevents.AppEventsLogger

import org.greenrobot.eventbus.EventBus

import java.util.Date
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

import ru.privalix.app.R
import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.activities.ConnectActivity
import ru.privalix.app.api.MobileApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.events.ErrorEvent
import ru.privalix.app.events.StartedEvent
import ru.privalix.app.helpers.backend.BackendManager
import ru.privalix.app.helpers.database.DatabaseHelper
import ru.privalix.app.helpers.database.SettingsDatabaseHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Report
import ru.privalix.app.helpers.utils.Utils

class ApplicationHelper : Application() {

    companion object {

        /**
         * Assigned only in onCreate, so it stays null until the Application object has been
         * created.
         */
        private var mInstance: ApplicationHelper? = null

        /**
         * Callers use both this function and the instance property; the property's JVM getter is
         * renamed so the two do not clash.
         */
        @JvmStatic
        fun getInstance(): ApplicationHelper? = instance

        /**
         * Makes one retry: if the field is still null it sleeps 100 ms and returns whatever is
         * there then, which can still be null; a main-thread caller is blocked for that time.
         */
        val instance: ApplicationHelper?
            @JvmName("instance") get() {
                if(mInstance != null) {
                    return mInstance
                }
                // Gives onCreate a moment to set the instance before returning
                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) { }
                return mInstance
            }

        @JvmStatic
        fun getApplicationSharedPreferences(preferenceName: String?, mode: Int): SharedPreferences? {
            // Returns null when the instance is still missing after the getter's wait.
            return instance?.getSharedPreferences(preferenceName, mode)
        }

        /**
         * These per-type counters are plain companion vars, shared across the process with no
         * synchronization in this class.
         */
        var newMessagesCountForNotify: Int = 0
        var newGuestsCountForNotify: Int = 0
        var newWinksCountForNotify: Int = 0
        var newKissesCountForNotify: Int = 0
        var newFriendsCountForNotify: Int = 0
        var newGiftsCountForNotify: Int = 0
        var newTicketsCountForNotify: Int = 0
    }

    /**
     * Set to true only on the main thread, after a successful init path; the JvmName annotations
     * keep the JVM accessors apart from the explicit isInitialized/setInitialized functions.
     */
    var isInitialized : Boolean = false
        @JvmName("initializedValue") get
        @JvmName("initialized") set
    /**
     * Nullable, but isForeground compares it with true, so null reads as background.
     */
    private var foreground: Boolean? = false
    /**
     * The activity that every startActivity overload launches from and then finishes; while it is
     * null those calls are no-ops.
     */
    var activity: AppCompatActivity? = null
        @JvmName("activity") get
        @JvmName("activity") set
    private var applicationName: String = ""

    // Callers use both the property forms and these accessor functions.
    fun isInitialized(): Boolean = isInitialized

    fun setInitialized(initialized: Boolean) {
        isInitialized = initialized
    }

    fun getActivity(): AppCompatActivity? = activity

    fun setActivity(activity: AppCompatActivity?) {
        this.activity = activity
    }

    /**
     * Runs the remote init: the map-carrying success callback initializes BackendManager and
     * completes the future with true, while failure completes it with false.
     */
    fun init(completableFuture: CompletableFuture<Boolean>) {
        MobileApiClient.initialize(object : MobileApiClient.InitResponse {
            override fun onSuccess(data: Map<String, Any>) {
                BackendManager.initialize()
                // Completes the future on the async pool after a zero-second delay
                completableFuture.completeAsync({ true }, CompletableFuture.delayedExecutor(0L, TimeUnit.SECONDS))
            }

            override fun onSuccess() {
            }

            override fun onFailure(errors: Array<String>) {
                // False makes onCreate's continuation either retry init or, on the second attempt,
                // post ErrorEvent.
                completableFuture.completeAsync { false }
            }
        })
    }

    override fun onCreate() {
        super.onCreate()

        // Set before anything else so code reached from the steps below can use instance without
        // waiting.
        mInstance = this

        applicationName = getString(R.string.application_name)
        DatabaseHelper.checkVersion()

        val facebookId = getString(R.string.facebook_app_id)
        // Facebook app events are activated only when the resource string is non-empty.
        if (facebookId.length > 0) {
            AppEventsLogger.activateApp(this, facebookId)
        }

        val completableFuture = CompletableFuture<Boolean>()

        // This continuation runs on whatever thread completes the future, usually the async pool,
        // so all state changes and event posts are handed to the main looper.
        completableFuture.thenAccept { r ->
            if (r) {
                Handler(applicationContext.mainLooper).post {
                    isInitialized = true
                    BackendManager.initialize()
                    EventBus.getDefault().post(StartedEvent())
                    EventBus.getDefault().post(ChangeLanguagePagesEvent())
                }
            } else {
                // Retry path: a second future with its own continuation, and it never retries
                // again after this.
                val completableFutureSecond = CompletableFuture<Boolean>()
                completableFutureSecond.thenAccept { r ->
                    if (r) {
                        Handler(applicationContext.mainLooper).post {
                            isInitialized = true
                            EventBus.getDefault().post(StartedEvent())
                            EventBus.getDefault().post(ChangeLanguagePagesEvent())
                        }
                    } else {
                        // Both attempts failed; listeners get ErrorEvent and isInitialized stays
                        // false.
                        Handler(applicationContext.mainLooper).post {
                            EventBus.getDefault().post(ErrorEvent())
                        }
                    }
                }

                init(completableFutureSecond)
            }
        }

        // Cached settings are used while the stored init timestamp has not passed
        var completableFuture2Complete: Boolean = false
        // Cached settings are used only when "init" equals 1 and "init_tstamp" in seconds is at or
        // after now; e.g. a tstamp of 5000 with now at 4000 gives true, and now at 6000 gives
        // false and a remote init.
        completableFuture2Complete = if (Convert.intValue(SettingsDatabaseHelper.getByGid("init") ?: 0) == 1) {
            Convert.intValue(SettingsDatabaseHelper.getByGid("init_tstamp")
                ?: 0) >= (Date().time / 1000)
        } else {
            false
        }

        if (completableFuture2Complete) {
            // Settings are loaded from the database before the future completes, so they are ready
            // when StartedEvent fires.
            SettingsHelper.loadFromDatabase()
            BackendManager.initialize()
            completableFuture.completeAsync { true }
        } else {
            init(completableFuture)
        }

        // Runs synchronously on every start, usually before the init future has completed.
        AnalyticsHelper.initialize(this)
    }

    /**
     * Moving to the background closes the incoming-message notification when its stored id is
     * positive.
     */
    fun setForeground(tr: Boolean) {
        foreground = tr
        if (!tr) {
            val notifyId = SettingsHelper.getIncomingNotificationId()
            if (notifyId > 0) {
                Utils.closeNotificationById(notifyId)
            }
        }
    }

    /**
     * Fills the name and avatar views of the given activity if they exist; the avatar is loaded
     * only when the "big" image path is non-null and non-empty.
     */
    fun setUser(activity: BaseActivity) {
        val name = AuthHelper.getName()
        activity.tvUserName?.let {
            it.text = name
        }

        val icon = AuthHelper.getIcon().getImagePath("big")

        activity.userLogo?.let {
            if (icon != null) {
                if(icon.isNotEmpty()) {
                    applicationContext.let { it1 ->
                        Glide.with(it1)
                            .load(icon)
                            .listener(object : RequestListener<Drawable> {
                                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                    // Returning false lets Glide put the resource into the view as
                                    // usual.
                                    return false
                                }

                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                                    // A failed avatar load while offline sends the user to
                                    // ConnectActivity through the current activity.
                                    if (!Utils.isConnectedToInternet()) {
                                        startActivity(ConnectActivity::class.java)
                                    }
                                    return false
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .placeholder(R.drawable.user_big)
                            .error(R.drawable.user_big)
                            .override(200, 200)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
                            .into(it)
                    }
                }
            }
        }
    }

    /**
     * Delegates with an empty Bundle, so the CLEAR_TOP variant is used.
     */
    fun startActivity(clazz: Class<*>) {
        startActivity(clazz, Bundle())
    }

    /**
     * Skips the launch when the current activity is already of the target class; otherwise it
     * starts the target with CLEAR_TOP and finishes the current activity.
     */
    fun startActivity(clazz: Class<*>, bundle: Bundle?) {
        val localActivity = activity
        localActivity?.let {
            if (!localActivity.javaClass.equals(clazz)) {
                val intent = Intent(localActivity, clazz)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                // Cleared before the switch, unlike the flag-taking overloads, which leave it
                // untouched.
                BaseActivity.needFinishOnBackPressed = false
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                localActivity.startActivity(intent)
                localActivity.finish()
            }
        }
    }

    /**
     * Same as the class variant, but the caller's flag replaces CLEAR_TOP.
     */
    fun startActivity(clazz: Class<*>, flag: Int) {
        startActivity(clazz, Bundle(), flag)
    }

    fun startActivity(clazz: Class<*>, bundle: Bundle?, flag: Int) {
        val localActivity = activity
        localActivity?.let {
            if (!localActivity.javaClass.equals(clazz)) {
                val intent = Intent(localActivity, clazz)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                intent.addFlags(flag)
                localActivity.startActivity(intent)
                localActivity.finish()
            }
        }
    }

    /**
     * Matches the current activity by canonical name and resolves the target with Class.forName.
     */
    fun startActivity(className: String, bundle: Bundle?) {
        val localActivity = activity
        localActivity?.let {
            val clazzName = localActivity.javaClass.canonicalName
            if (clazzName != null && !(clazzName).equals(className)) {
                try {
                    val clazz: Class<*> = Class.forName(className)
                    val intent = Intent(localActivity, clazz)
                    if (bundle != null) {
                        intent.putExtras(bundle)
                    }
                    BaseActivity.needFinishOnBackPressed = false
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    localActivity.startActivity(intent)
                } catch (e: ClassNotFoundException) {
                    // Logs the missing class; the current activity is still finished below either
                    // way.
                    Report.crash("No " + className + "activity", e)
                }
                localActivity.finish()
            }
        }
    }

    /**
     * Flag-taking variant of the name-based launch, leaving needFinishOnBackPressed unchanged.
     */
    fun startActivity(className: String, bundle: Bundle?, flag: Int) {
        val localActivity = activity
        localActivity?.let {
            val clazzName = localActivity.javaClass.canonicalName
            if (clazzName != null && !(clazzName).equals(className)) {
                try {
                    val clazz: Class<*> = Class.forName(className)
                    val intent = Intent(localActivity, clazz)
                    if (bundle != null) {
                        intent.putExtras(bundle)
                    }
                    intent.addFlags(flag)
                    localActivity.startActivity(intent)
                } catch (e: ClassNotFoundException) {
                    Report.crash("No " + className + " activity", e)
                }
                localActivity.finish()
            }
        }
    }

    fun getApplicationPackageName(): String {
        return packageName
    }

    /**
     * The JvmName keeps this getter from clashing with getApplicationPackageName on the JVM.
     */
    val applicationPackageName: String
        @JvmName("applicationPackageNameValue") get() = getApplicationPackageName()

    /**
     * Reads true only after setForeground(true) and before any later setForeground(false).
     */
    fun isForeground() = foreground == true
}
