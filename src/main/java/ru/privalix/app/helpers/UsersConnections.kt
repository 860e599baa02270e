/*
 * Keeps one shared holder for Facebook and Google connection objects and runs social login and
 * social registration against the backend. Both flows send a SocialService to
 * UsersConnectionsApiClient. On success, each flow passes a CompletableFuture to
 * ApplicationHelper.init and starts AuthHelper on the main thread once that future completes.
 * Registration also saves or clears the stored auth settings. These writes go through short
 * delayed background tasks, so they happen after the callback returns.
 */
package ru.privalix.app.helpers

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import ru.privalix.app.R
import ru.privalix.app.activities.BaseActivity
import ru.privalix.app.api.UsersConnectionsApiClient
import ru.privalix.app.helpers.database.SettingsDatabaseHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.SocialService
import ru.privalix.app.models.social_services.Facebook
import ru.privalix.app.models.social_services.Google
import java.util.Date
import java.util.HashMap
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so the only instance comes from getInstance. The setters return the
 * same object, so calls can be chained, for example getInstance().setFacebook(f).setGoogle(g).
 */
class UsersConnections private constructor() {
    private var facebook: Facebook? = null
    private var google: Google? = null

    fun getFacebook(): Facebook? {
        return facebook
    }

    fun getGoogle(): Google? {
        return google
    }

    fun setFacebook(facebook: Facebook?): UsersConnections {
        this.facebook = facebook
        return this
    }

    fun setGoogle(google: Google?): UsersConnections {
        this.google = google
        return this
    }

    companion object {

        private var instance: UsersConnections? = null

        /**
         * Switches the stored login back to email auth and blanks the saved email and password.
         * Each call creates its own single-thread executor and runs the three writes together
         * about 100 ms later.
         */
        private fun resetAuth() {
            val executor = Executors.newSingleThreadScheduledExecutor()
            executor.schedule({
                SettingsDatabaseHelper.save("auth_type", "email")
                SettingsDatabaseHelper.save("email", "")
                SettingsDatabaseHelper.save("password", "")
            }, 100, TimeUnit.MILLISECONDS)
        }

        /**
         * Defers persistSocialAuth by about 100 ms on a new single-thread executor, so the
         * settings writes happen off the calling thread.
         */
        private fun saveAuth(service: SocialService) {
            val executor = Executors.newSingleThreadScheduledExecutor()
            executor.schedule({
                persistSocialAuth(service)
            }, 100, TimeUnit.MILLISECONDS)
        }

        private fun persistSocialAuth(service: SocialService) {
            SettingsDatabaseHelper.save("auth_type", "social")
            // A null gid or userId is stored as an empty string, so the settings never hold null
            // for these keys.
            SettingsDatabaseHelper.save("social_service_gid", service.gid ?: "")
            SettingsDatabaseHelper.save("social_user_id", service.userId ?: "")
        }

        @Synchronized
        fun getInstance(): UsersConnections {
            if (instance == null) {
                instance = UsersConnections()
            }
            return instance!!
        }

        /**
         * Only gid and userId are sent. No token or expiry is set here, unlike in register.
         */
        fun login(gid: String?, userId: String?) {
            val socialService = SocialService()
            socialService.gid = gid
            socialService.userId = userId

            UsersConnectionsApiClient.login(socialService, object : UsersConnectionsApiClient.LoginResponse {
                override fun onSuccess() {
                    val sync = CompletableFuture<Boolean>()
                    // The continuation is attached before the future is handed to init. It runs
                    // whenever the future completes, and it posts to the main looper because
                    // AuthHelper.start works with an activity.
                    sync.thenAccept({ r ->
                        val mainHandler = Handler(Looper.getMainLooper())
                        mainHandler.post {
                            AuthHelper.start(ApplicationHelper.getInstance()?.activity)
                        }
                    })

                    ApplicationHelper.getInstance()?.init(sync)
                }

                override fun onFailure(errors: Array<String>) {}

                override fun onRegister() {}

            })
        }

        @JvmStatic
        fun register(activity: BaseActivity, data: HashMap<String, String>, extras: Bundle?) {
            val socialService = SocialService()
            // With no extras, the expiry stays at the current time and every other service field
            // is left unset.
            socialService.dateExpired = Date()
            if (extras != null) {
                val expires = Date()

                // A missing "service_token_expires" key yields -1, which puts the expiry one
                // millisecond before the epoch.
                expires.time = extras.getLong("service_token_expires", -1L)
                socialService.gid = extras.getString("service_gid")
                socialService.token = extras.getString("service_token")
                socialService.tokenSecret = extras.getString("service_token_secret")
                socialService.dateExpired = expires
                socialService.userId = extras.getString("service_user_id")

                // Empty names are skipped, so an existing "fname" or "sname" entry in the caller's
                // map is not overwritten by a blank value. Non-empty names are written into the
                // caller's own map.
                var data2 = extras.getString("first_name") ?: ""
                if (data2.length > 0) {
                    data["fname"] = data2
                }

                data2 = extras.getString("second_name") ?: ""
                if (data2.length > 0) {
                    data["sname"] = data2
                }
            }

            UsersConnectionsApiClient.register(socialService, data, object : UsersConnectionsApiClient.RegisterResponse {
                override fun onSuccess() {
                    val trackingData = HashMap<String, String>()
                    trackingData["registration_type"] = "social"
                    trackingData["registration_social"] = socialService.gid ?: ""
                    AnalyticsHelper.trackEvent("new_registrations", trackingData)

                    // saveAuth is queued before init starts, so the social auth type and ids end
                    // up stored regardless of when the sync future completes.
                    saveAuth(socialService)
                    val sync = CompletableFuture<Boolean>()
                    sync.thenAccept({ r ->
                        val mainHandler = Handler(Looper.getMainLooper())
                        mainHandler.post {
                            Utils.hideProgress()
                            AuthHelper.start(ApplicationHelper.getInstance()?.activity)
                        }
                    })

                    ApplicationHelper.getInstance()?.init(sync)
                }

                override fun onFailure(errors: Array<String>) {
                    // A failed registration clears any stored credentials, then hides the progress
                    // indicator and shows the server's error messages in a snackbar on
                    // R.id.content.
                    resetAuth()

                    Utils.hideProgress()
                    NotificationHelper.snackbar(activity, R.id.content, errors)
                }

            })
        }

        private fun isEmailValid(email: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }

    }

}
