/*
 * Asks the user to turn on location and reports the outcome to the caller through the activity
 * result. The settings button opens the location settings through a result launcher. When the user
 * comes back, onLocationSettingsResult checks permissions and providers and finishes with
 * RESULT_OK or RESULT_CANCELED. The skip button finishes with RESULT_CANCELED right away. onResume
 * and onPause attach and remove the listeners and the ApplicationHelper current activity. onStart
 * and onStop handle the login redirect, EventBus registration and Firebase app indexing.
 */
package ru.privalix.app.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.FirebaseUserActions
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.privalix.app.R
import ru.privalix.app.helpers.AnalyticsHelper
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NavigationMenu
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.Utils

class AllowLocationActivity : AppCompatActivity() {
    var settingsButton: Button? = null
    var skipButton: TextView? = null
    /**
     * Registered in a property initializer so that it exists before the activity is started, as
     * the Activity Result API requires. Its callback goes to onLocationSettingsResult.
     */
    private val settingsActivityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        { result: ActivityResult -> onLocationSettingsResult(result) }
    )

    /**
     * With true, sets the settings and skip listeners. With false, clears both so that neither
     * reacts while paused.
     */
    private fun addOrDeleteEvents(action: Boolean) {
        if (action) {
            settingsButton?.setOnClickListener {
                // The outcome is decided by onLocationSettingsResult once the user returns from
                // the settings.
                NavigationHelper.locationSettings(settingsActivityResultLauncher)
            }
            // Skipping reports RESULT_CANCELED to the caller, the same result as returning from
            // settings with no usable provider.
            skipButton?.setOnClickListener { v: View? ->
                setResult(RESULT_CANCELED)
                finish()
            }
        } else {
            settingsButton?.setOnClickListener(null)
            skipButton?.setOnClickListener(null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent() {
        setTexts()
    }

    /**
     * Views are looked up on each call and null-checked. The [app_name] placeholder in the
     * subtitle text is replaced with the application_name string resource.
     */
    private fun setTexts() {
        val title: TextView? = findViewById(R.id.title)
        title?.text = LanguagePages.get("allow_location")
        val subtitle: TextView? = findViewById(R.id.subtitle)
        if (subtitle != null) {
            subtitle.text = LanguagePages.get("allow_location_text").replace(
                "[app_name]",
                getString(R.string.application_name)
            )
        }
        settingsButton?.text = LanguagePages.get("page_settings")
        skipButton?.text = LanguagePages.get("tutorial_skip")
    }

    // Succeeds when a permitted location provider is enabled after returning from settings
    private fun onLocationSettingsResult(result: ActivityResult?) {
        // The returned ActivityResult is not read; the current permission and provider state
        // decides the outcome. Fine permission with GPS on is checked first. Coarse permission
        // with the network provider on also counts: for example, GPS off but network on with
        // coarse granted still gives RESULT_OK. Any other state gives RESULT_CANCELED.
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        ) {
            setResult(RESULT_OK)
            finish()
            return
        }
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        ) {
            setResult(RESULT_OK)
            finish()
            return
        }
        setResult(RESULT_CANCELED)
        finish()
    }

    fun setupUI() {
        settingsButton = findViewById(R.id.settings)
        skipButton = findViewById(R.id.skip)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.allow_location)
        setupUI()
    }

    override fun onPause() {
        super.onPause()
        Utils.hideProgress()
        Utils.hideKeyboard(this)
        // This is cleared here and set again in onResume, so ApplicationHelper points at this
        // screen only while it is in the foreground.
        ApplicationHelper.instance?.activity = null
        addOrDeleteEvents(false)
    }

    override fun onResume() {
        super.onResume()
        NavigationMenu.showIndicator(this)
        Utils.hideKeyboard(this)
        ApplicationHelper.instance?.activity = this
        addOrDeleteEvents(true)
        setTexts()
        // Shows any pending messages from MessagesHelper. An empty array is passed when there is
        // no instance or it returns null.
        NotificationHelper.snackbar(
            this,
            R.id.content,
            (MessagesHelper.getInstance()?.get() ?: arrayOf<String>())
        )
    }

    override fun onStart() {
        super.onStart()
        // A logged-out user is sent to login. The return skips EventBus registration and both
        // Firebase calls.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }
        try {
            // Exceptions from registration, such as registering the same subscriber twice, are
            // swallowed.
            EventBus.getDefault().register(this)
        } catch (ignored: Exception) {
        }
        // The user action started here is ended in onStop, using the same action from
        // AnalyticsHelper.
        FirebaseAppIndex.getInstance(this).update(AnalyticsHelper.getFirebaseIndexable(this))
        FirebaseUserActions.getInstance(this).start(AnalyticsHelper.getFirebaseAction(this))
    }

    override fun onStop() {
        FirebaseUserActions.getInstance(this).end(AnalyticsHelper.getFirebaseAction(this))
        super.onStop()
        try {
            // This runs even when onStart returned early. Any exception from unregistering is
            // swallowed.
            EventBus.getDefault().unregister(this)
        } catch (ignored: Exception) {
        }
    }
}
