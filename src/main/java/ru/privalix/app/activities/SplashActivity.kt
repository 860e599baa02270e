/*
 * Runs the app's splash screen: it waits for application initialization, then either hands a
 * signed-in user to AuthHelper.start or reveals the register, login, language and social controls.
 * onCreate binds the views hidden, may forward notification extras to another screen, attaches the
 * social fragment and fills in localized texts. EventBus is registered in onStart and unregistered
 * in onStop, and it delivers StartedEvent, ErrorEvent and ChangeLanguagePagesEvent on the main
 * thread. Click listeners exist only between onResume and onPause. The reload and language actions
 * both rerun ApplicationHelper.init with a CompletableFuture whose completion drives what happens
 * next.
 */
package ru.privalix.app.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.FirebaseUserActions

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.events.ErrorEvent
import ru.privalix.app.events.StartedEvent
import ru.privalix.app.helpers.AnalyticsHelper
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.LanguagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.backend.BackendManager
import ru.privalix.app.helpers.dialogs.SelectLanguageDialogFragment
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Report
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Language

import java.util.concurrent.CompletableFuture

@SuppressLint("CustomSplashScreen")
class SplashActivity : AppCompatActivity() {

    /**
     * The view fields below stay null until setupUI binds them in onCreate, and every access goes
     * through ?., so earlier calls have no effect.
     */
    private var promoLabel: TextView? = null

    private var orLabel: TextView? = null

    private var registerButton: Button? = null

    private var loginLabel: TextView? = null

    private var languageView: TextView? = null

    private var errorLayout: LinearLayout? = null

    private var errorLabel: TextView? = null

    private var reloadButton: Button? = null

    /**
     * Attaches listeners when isAdd is true and clears them when it is false; onResume and onPause
     * call it in pairs, so taps are handled only while the screen is in the foreground.
     */
    private fun addOrDeleteEvents(isAdd: Boolean) {
        if (isAdd) {
            languageView?.setOnClickListener { selectLanguage() }

            registerButton?.setOnClickListener { NavigationHelper.register(this) }

            loginLabel?.setOnClickListener { NavigationHelper.login(this) }

            reloadButton?.setOnClickListener {
                errorLayout?.visibility = View.GONE

                val callback = CompletableFuture<Boolean>()
                // thenAccept runs on whichever thread completes the future, so the UI work is
                // posted to the main looper; success!! throws if the future is completed with
                // null.
                callback.thenAccept { success ->
                    if (success!!) {
                        Handler(applicationContext.mainLooper).post {
                            // Marking the app initialized first lets a later onResume take the
                            // isInitialized path even if the events below are missed while this
                            // activity is unregistered.
                            ApplicationHelper.getInstance()?.setInitialized(true)

                            BackendManager.initialize()

                            // While this activity is started, StartedEvent reaches its subscriber,
                            // which calls onInited too, in addition to the direct call below.
                            EventBus.getDefault().post(StartedEvent())
                            EventBus.getDefault().post(ChangeLanguagePagesEvent())

                            onInited()
                        }
                    } else {
                        // show error
                        EventBus.getDefault().post(ErrorEvent())
                    }
                }
                // The future passed to init decides the branch above; nothing in this class
                // completes it.
                ApplicationHelper.getInstance()?.init(callback)
            }
        } else {
            languageView?.setOnClickListener(null)
            registerButton?.setOnClickListener(null)
            loginLabel?.setOnClickListener(null)
            reloadButton?.setOnClickListener(null)
        }
    }

    /**
     * If the language has no id, nothing after showProgress runs.
     */
    private fun changeLanguage(language: Language) {
        Utils.showProgress()

        val activeLanguageId = language.id
        if (activeLanguageId != null) {
            LanguagesHelper.setActiveLanguage(activeLanguageId)
            val callback = CompletableFuture<Boolean>()
            // Progress is hidden whatever the Boolean result is; runOnUiThread is used because the
            // completing thread is unknown.
            callback.thenAccept { runOnUiThread(Utils::hideProgress) }
            ApplicationHelper.getInstance()?.init(callback)
        }
    }

    /**
     * ThreadMode.MAIN lets background threads post these events while the handlers still touch
     * views safely.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: StartedEvent) {
        onInited()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ErrorEvent) {
        errorLayout?.visibility = View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        setLangs()
    }

    internal fun onInited() {
        // A signed-in user is handed off at once; otherwise the entry controls hidden by setupUI
        // are revealed.
        if (AuthHelper.isLogged()) {
            AuthHelper.start(this)
        } else {
            registerButton?.visibility = View.VISIBLE
            loginLabel?.visibility = View.VISIBLE
            promoLabel?.visibility = View.VISIBLE
            languageView?.visibility = View.VISIBLE
            orLabel?.visibility = View.VISIBLE
            // The !! throws if the layout has no social_box view.
            findViewById<View>(R.id.social_box)!!.visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()

        Utils.hideProgress()
        Utils.hideKeyboard(this)
        // Clearing the registered activity while paused is the counterpart of setActivity(this) in
        // onResume.
        ApplicationHelper.getInstance()?.setActivity(null)

        try {
            addOrDeleteEvents(false)
        } catch (ignored: Exception) {

        }
    }

    override fun onResume() {
        super.onResume()

        ApplicationHelper.getInstance()?.setActivity(this)
        try {
            addOrDeleteEvents(true)
        } catch (ignored: Exception) {
        }

        Utils.hideKeyboard(this)

        AnalyticsHelper.trackActivity(SplashActivity::class.java.canonicalName)

        // Covers the case where initialization finished while the activity was stopped and its
        // EventBus subscription could not receive StartedEvent.
        if (ApplicationHelper.getInstance()?.isInitialized() == true) {
            onInited()
        }
    }

    override fun onStart() {
        super.onStart()

        try {
            // register throws if this subscriber is already registered, and that exception is
            // swallowed here.
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
        }
        // App indexing and the user action start here, and onStop ends the same action.
        FirebaseAppIndex.getInstance(this).update(AnalyticsHelper.getFirebaseIndexable(this))
        FirebaseUserActions.getInstance(this).start(AnalyticsHelper.getFirebaseAction(this))
    }

    override fun onStop() {
        FirebaseUserActions.getInstance(this).end(AnalyticsHelper.getFirebaseAction(this))
        super.onStop()

        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
    }

    /**
     * Maps the extra "activity" to a class: "ChatActivity" becomes ChatboxDialogActivity,
     * "ProfileActivity" becomes ViewActivity, and any other name is used unchanged under the
     * activities package. For example, with package name ru.privalix.app, "ChatActivity" resolves
     * to ru.privalix.app.activities.ChatboxDialogActivity.
     */
    private fun processNotification(bundle: Bundle) {
        try {
            // The "" default applies only when the key is absent, so the !! throws only if the key
            // holds null, and the outer catch absorbs that.
            val activity = bundle.getString("activity", "")!!
            if (activity.isEmpty()) {
                return
            }

            val className: String = when (activity) {
                "ChatActivity" -> {
                    "ChatboxDialogActivity"
                }
                "ProfileActivity" -> {
                    "ViewActivity"
                }
                else -> {
                    activity
                }
            }
            val fullClassName = "$packageName.activities.$className"

            if (activity.javaClass.canonicalName == fullClassName) {
                return
            }

            try {
                // A missing class is reported through Report.crash; any other exception falls
                // through to the outer catch and is ignored.
                val cls = Class.forName(fullClassName)
                val intent = Intent(this, cls)
                if (className == "ChatboxDialogActivity") {
                    val contactId = bundle.getString("contact_id", "")
                    intent.putExtra("contact_id", Convert.intValue(contactId))
                    intent.putExtra("contact_name", bundle.getString("contact_name", ""))
                    intent.putExtra("from_notification", true)
                } else if (className == "ViewActivity") {
                    val profileId = bundle.getString("viewer_id", "")
                    intent.putExtra("id", Convert.intValue(profileId))
                }
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target activity and
                // finishes the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)

                // The static flag on BaseActivity is cleared before this screen finishes.
                BaseActivity.needFinishOnBackPressed = false
                finish()
            } catch (e: ClassNotFoundException) {
                Report.crash("No ${fullClassName}activity", e)
            }

        } catch (ignored: Exception) {

        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.splash)

        val extras = intent.extras
        if (extras != null) {
            val source = extras.getString("activity", "")!!
            if (source.isNotEmpty()) {
                // finish() inside processNotification does not stop onCreate, so the setup below
                // still runs after a redirect.
                processNotification(extras)
            }
        }

        setupUI()

        // The social login box is added only when a social provider is configured
        if (SettingsHelper.getActiveModules().contains("users_connections") &&
            ApplicationHelper.getInstance()?.getString(R.string.facebook_app_id)?.isNotEmpty() == true ||
            ApplicationHelper.getInstance()?.getString(R.string.firebase_auth_id)?.isNotEmpty() == true
        ) {
            // Because && binds before ||, the block runs when users_connections is active with a
            // Facebook id, or whenever a Firebase auth id is set.
            try {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()

                // After recreation the fragment manager restores the tagged fragment, and this
                // check keeps a second copy from being added.
                if (fm.findFragmentByTag(SOCIAL_BOX) == null) {
                    ft.add(R.id.social_box, SocialFragment::class.java.newInstance() as Fragment, SOCIAL_BOX)
                }

                ft.disallowAddToBackStack()
                ft.commit()

                // The box shows now only if initialization has already finished; otherwise
                // onInited reveals it later.
                findViewById<View>(R.id.social_box)!!.visibility = if (ApplicationHelper.getInstance()?.isInitialized() == true) View.VISIBLE else View.GONE
            } catch (e: InstantiationException) {
                Report.crash(e)
            } catch (e: IllegalAccessException) {
                Report.crash(e)
            }
        }

        setLangs()
    }

    private fun selectLanguage() {
        try {
            SelectLanguageDialogFragment
                .newInstance(object : SelectLanguageDialogFragment.OnSelectListener {
                    override fun onSelect(language: Language?) {
                        // Dismissing the dialog without a choice passes null and changes nothing.
                        if (language != null) {
                            changeLanguage(language)
                        }
                    }
                }).show(supportFragmentManager, "select_language")
        } catch (e: Exception) {
            Report.crash(e)
        }
    }

    /**
     * Rereads every localized label from LanguagePages, so it runs both in onCreate and on each
     * ChangeLanguagePagesEvent.
     */
    private fun setLangs() {
        languageView?.text = LanguagePages.get("btn_change_lang")
        promoLabel?.text = LanguagePages.get("promo_text")
        registerButton?.text = LanguagePages.get("btn_register")

        val s = SpannableString(LanguagePages.get("login"))
        // The underline spans the whole string; flags 0 leaves the span's default behavior on text
        // edits.
        s.setSpan(UnderlineSpan(), 0, s.length, 0)

        loginLabel?.text = s
        orLabel?.text = LanguagePages.get("text_or")

        // Uses the same precedence as the check in onCreate, so it is true exactly when the
        // fragment could have been added.
        val canUseSocial = SettingsHelper.getActiveModules().contains("users_connections") &&
            ApplicationHelper.getInstance()?.getString(R.string.facebook_app_id)?.isNotEmpty() == true
            || ApplicationHelper.getInstance()?.getString(R.string.firebase_auth_id)?.isNotEmpty() == true
        if (canUseSocial) {
            try {
                // The cast yields null when no fragment has that tag, and any other failure while
                // refreshing it is swallowed.
                val social = supportFragmentManager.findFragmentByTag(SOCIAL_BOX) as SocialFragment?

                social?.changeLanguagePages()
            } catch (ignored: Exception) {

            }
        }
    }

    /**
     * Binds the views and hides them all, including the error block, until onInited or ErrorEvent
     * reveals them.
     */
    private fun setupUI() {
        promoLabel = findViewById(R.id.promo_text)
        registerButton = findViewById(R.id.started)
        languageView = findViewById(R.id.language)
        loginLabel = findViewById(R.id.login)
        orLabel = findViewById(R.id.or)

        registerButton?.visibility = View.GONE
        loginLabel?.visibility = View.GONE
        promoLabel?.visibility = View.GONE
        languageView?.visibility = View.GONE
        orLabel?.visibility = View.GONE

        errorLayout = findViewById(R.id.error_block)
        errorLayout?.visibility = View.GONE
        errorLabel = findViewById(R.id.error)
        reloadButton = findViewById(R.id.reloadBtn)
    }

    companion object {

        /**
         * Tag used to find the single social fragment in social_box across recreation.
         */
        private const val SOCIAL_BOX = "splash_social_box"
    }
}
