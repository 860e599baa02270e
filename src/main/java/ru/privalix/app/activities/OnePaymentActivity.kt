/*
 * Hosts a WebView that shows a one-off payment page and closes itself when that page navigates to
 * the site's account or login URL. onCreate reads the "payment_type" extra and picks one of three
 * API clients: subscription, service, or a plain funds payment. Each success callback loads the
 * returned URL into the paymentForm WebView that setupUI configured. The WebViewClient intercepts
 * every navigation, and after each page finishes it injects a style that hides elements with class
 * header. onResume/onPause and onStart/onStop pair the back handling, the current-activity
 * reference, EventBus and Firebase user actions.
 */
package ru.privalix.app.activities

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.FirebaseUserActions

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

import ru.privalix.app.R
import ru.privalix.app.api.AccessPermissionsApiClient
import ru.privalix.app.api.PaymentsApiClient
import ru.privalix.app.api.ServicesApiClient
import ru.privalix.app.helpers.AnalyticsHelper
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NavigationMenu
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.Utils


class OnePaymentActivity : AppCompatActivity() {

    /* Data */

    private val loginUrl: String = (ApplicationHelper.instance?.getString(R.string.site_proto) + "://" + ApplicationHelper.instance?.getString(R.string.site_base) + "/users/login_form")
    /**
     * Built the same way as loginUrl; reaching either URL closes the activity instead of loading
     * the page.
     */
    private val accountUrl: String = (ApplicationHelper.instance?.getString(R.string.site_proto) + "://" + ApplicationHelper.instance?.getString(R.string.site_base) + "/users/account")

    /* Elements */

    private var backButton: View? = null
    private var paymentForm: WebView? = null

    /* #Elements */

    private fun addOrDeleteEvents(add: Boolean) {
        if (add) backButton?.setOnClickListener { close() }
        else backButton?.setOnClickListener(null)
    }

    /**
     * Must run before the payment requests in onCreate, because their callbacks load the URL into
     * paymentForm; if it were still null the safe call would skip the load silently.
     */
    private fun setupUI() {
        val cb: WebView? = findViewById(R.id.payment_form)
        paymentForm = cb
        // The header-hiding snippet in onPageFinished runs as a javascript: URL, which needs this
        // setting.
        paymentForm?.settings?.javaScriptEnabled = true
        paymentForm?.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                // Runs after every finished page, including each redirect, and appends a style
                // element to head that sets .header to display:none; any exception is swallowed,
                // so a failure only leaves the header visible.
                try {
                    // Hide the site header inside the payment page
                    var css = ""
                    css += "javascript:(function() "
                    css += "{"
                    css += "var parent = document.getElementsByTagName('head').item(0);"
                    css += "var style = document.createElement('style');"
                    css += "style.type = 'text/css';"
                    css += "style.innerHTML = '.header{display: none;}';"
                    css += "parent.appendChild(style)"
                    css += "})()"
                    paymentForm?.loadUrl(css)
                } catch (ex: Exception) {}
                super.onPageFinished(view, url)
            }

            // Older overload. Returning true means the WebView does not load the URL itself: the
            // code either closes on the account or login URL or loads the URL explicitly, so a
            // redirect to accountUrl ends the screen instead of showing the site. A new
            // WebChromeClient is set on every navigation.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val webChromeClient = WebChromeClient()
                paymentForm?.webChromeClient = webChromeClient

                if (url == accountUrl || url == loginUrl) {
                    close()
                } else {
                    paymentForm?.loadUrl(url)
                }
                return true
            }

            // API 24+ overload with the same logic, reading the URL from the request.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val webChromeClient = WebChromeClient()
                paymentForm?.webChromeClient = webChromeClient

                val url = request.url.toString()
                if (url == accountUrl || url == loginUrl) {
                    close()
                } else {
                    paymentForm?.loadUrl(url)
                }
                return true
            }

        }

        backButton = findViewById(R.id.back)
    }

    /**
     * Shared exit path for the back button, system back and the exit URLs; hides the keyboard
     * before finishing.
     */
    fun close() {
        Utils.hideKeyboard(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.one_payment)

        // Returns before setupUI, so no WebView client, back handler or payment request is set up
        // for a logged-out user.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }

        // Setup
        setupUI()

        // Data
        val type: String? = intent.getStringExtra("payment_type")

        // For a missing or empty type, the error text is added to MessagesHelper, whose get()
        // result onResume shows in a snackbar, and the activity closes.
        if (type.isNullOrEmpty()) {
            MessagesHelper.instance?.add(LanguagePages.get("error"))
            close()
            return
        }

        // Subscription needs a non-empty group_gid and a period_id of at least 1; period_id
        // defaults to 0 when absent, so a missing extra fails the check.
        if (type == "subscription") {
            val groupGid: String? = intent.getStringExtra("group_gid")
            val periodId = intent.getIntExtra("period_id", 0)

            if (groupGid.isNullOrEmpty() || periodId < 1) {
                MessagesHelper.instance?.add(LanguagePages.get("error"))
                close()
                return
            }

            AccessPermissionsApiClient.payment(groupGid, periodId, "onepayment", object : AccessPermissionsApiClient.PaymentResponse {
                override fun onFailure(errors: ArrayList<String>) {
                    // The ArrayList of errors is converted to an array for the snackbar, and the
                    // progress indicator is hidden on both outcomes.
                    NotificationHelper.snackbar(this@OnePaymentActivity, R.id.content, errors.toTypedArray<String?>())
                    Utils.hideProgress()
                }

                override fun onSuccess(url: String?, messages: ArrayList<String>) {
                    // A null or empty URL is reported as an error because there is nothing to
                    // load.
                    if (!url.isNullOrEmpty()) {
                        paymentForm?.loadUrl(url)
                    } else {
                        NotificationHelper.snackbar(this@OnePaymentActivity, R.id.content, LanguagePages.get("error"))
                    }
                    Utils.hideProgress()
                }
            })
        } else if (type == "service") {
            // Service needs a non-empty service_gid; activate_immediately defaults to true when
            // the extra is missing and is passed through unchanged.
            val gid = intent.getStringExtra("service_gid")

            if (gid.isNullOrEmpty()) {
                MessagesHelper.instance?.add(LanguagePages.get("error"))
                close()
                return
            }

            val activateImmediately = intent.getBooleanExtra("activate_immediately", true)

            ServicesApiClient.payment(gid, activateImmediately, "onepayment", object : ServicesApiClient.PaymentResponse {
                override fun onFailure(errors: Array<String>) {
                    NotificationHelper.snackbar(this@OnePaymentActivity, R.id.content, errors)
                    Utils.hideProgress()
                }

                override fun onSuccess(url: String?, messages: Array<String>) {
                    if (!url.isNullOrEmpty()) {
                        paymentForm?.loadUrl(url)
                    } else {
                        NotificationHelper.snackbar(this@OnePaymentActivity, R.id.content, LanguagePages.get("error"))
                    }
                    Utils.hideProgress()
                }
            })
        } else {
            // Any other type value is passed as the payment type to PaymentsApiClient with an
            // amount in USD. A missing amount defaults to 0F and fails the check, as does any
            // negative value, while 25.0 is sent as is.
            val amount: Float = intent.getFloatExtra("amount", 0F)

            if (amount <= 0) {
                MessagesHelper.instance?.add(LanguagePages.get("error"))
                close()
                return
            }

            // Fixed description fields for an add-funds payment; comment is always empty here.
            val data: HashMap<String, String> = hashMapOf(
                Pair("name", LanguagePages.get("add_funds")),
                Pair("lang", "header_add_funds"),
                Pair("module", "users_payments"),
                Pair("comment", "")
            )

            PaymentsApiClient.pay("onepayment", type, amount, "USD", data, object : PaymentsApiClient.PayResponse {
                override fun onFailure(errors: Array<String>) {
                    NotificationHelper.snackbar(this@OnePaymentActivity, R.id.content, errors)
                    Utils.hideProgress()
                }

                override fun onSuccess(id: Int?, url: String, messages: Array<String>) {
                    // Runs the interface's default onSuccess before loading the URL.
                    super.onSuccess(id, url, messages)
                    if (url.isNotEmpty()) {
                        paymentForm?.loadUrl(url)
                    } else {
                        NotificationHelper.snackbar(this@OnePaymentActivity, R.id.content, LanguagePages.get("error"))
                    }
                    Utils.hideProgress()
                }
            })
        }

        // On API 33+ the callback is only created here and is registered in onResume. Older
        // versions add it to onBackPressedDispatcher with this activity as lifecycle owner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback = OnBackInvokedCallback { close() }
        } else {
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    close()
                }
            })
        }
    }

    /**
     * Declared after onCreate but initialised at construction, so it is null until onCreate
     * assigns it. It stays null on older API levels and when onCreate returned early.
     */
    private var onBackInvokedCallback: OnBackInvokedCallback? = null

    /**
     * Mirrors onResume in reverse: it clears the current-activity reference in ApplicationHelper,
     * removes the back button listener and unregisters the API 33+ back callback.
     */
    override fun onPause() {
        super.onPause()
        Utils.hideProgress()
        Utils.hideKeyboard(this)
        ApplicationHelper.instance?.activity = null
        addOrDeleteEvents(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (onBackInvokedCallback != null) {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(
                    onBackInvokedCallback!!
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        NavigationMenu.showIndicator(this)
        Utils.hideKeyboard(this)
        // Publishes this activity as the current one in ApplicationHelper; onPause sets it back to
        // null.
        ApplicationHelper.instance?.activity = this
        // Shows the messages stored in MessagesHelper, or an empty array when there is no
        // instance.
        NotificationHelper.snackbar(
            this,
            R.id.content,
            MessagesHelper.instance?.get() ?: arrayOf()
        )
        addOrDeleteEvents(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (onBackInvokedCallback != null) {
                onBackInvokedDispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    onBackInvokedCallback!!
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Repeats the login check on every start, so a user who is not logged in is sent to login
        // and EventBus and Firebase are skipped.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }
        // Exceptions from EventBus registration are ignored, as they are on unregister in onStop.
        try {
            EventBus.getDefault().register(this)
        } catch (ex: Exception) {
        }
        // Updates the app index and starts a Firebase user action; onStop ends the action built by
        // the same AnalyticsHelper call.
        FirebaseAppIndex.getInstance(this)
            .update(AnalyticsHelper.getFirebaseIndexable(this))
        FirebaseUserActions.getInstance(this).start(AnalyticsHelper.getFirebaseAction(this))
    }

    override fun onStop() {
        FirebaseUserActions.getInstance(this)
            .end(AnalyticsHelper.getFirebaseAction(this))
        super.onStop()
        try {
            EventBus.getDefault().unregister(this)
        } catch (ex: Exception) {
        }
    }


}
