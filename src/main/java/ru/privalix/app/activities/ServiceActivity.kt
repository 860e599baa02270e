/*
 * Shows one service, identified by the "service_gid" intent extra, and lets the user buy it.
 * onCreate checks login and the extra, binds views and starts populateData, which loads the
 * service asynchronously and hands its template parameters to renderData for the grid. Click
 * handlers exist only between onResume and onPause, through addOrDeleteEvents. Free services and
 * the balance write-off path call paymentService directly, while paid services on the purchase
 * button go to NavigationHelper.onePayment. After a successful payment, paymentService tracks
 * analytics and opens the account screen, or, for ability_delete, clears the session and returns
 * to login once the application re-initialises.
 */
package ru.privalix.app.activities

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.switchmaterial.SwitchMaterial

import java.util.regex.Pattern

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.api.ServicesApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.AnalyticsHelper
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.HistoryHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NavigationMenu
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.InApp
import ru.privalix.app.models.Service
import ru.privalix.app.models.ServiceTemplateParameter

import java.util.concurrent.CompletableFuture

class ServiceActivity : BaseActivity() {

    private var dataView: GridLayout? = null
    private var mName: TextView? = null
    private var mPurchase: Button? = null
    private var mWriteOff: Button? = null
    private var priceView: TextView? = null
    /**
     * Stays null until populateData succeeds; the click handlers read it at tap time, so a
     * purchase tap before loading finishes does nothing.
     */
    private var service: Service? = null
    /**
     * Filled from the intent in onCreate; onCreate returns early when it is null or empty, so
     * later code can force-unwrap it.
     */
    private var serviceGid: String? = ""
    private var termsView: TextView? = null
    private var privacyView: TextView? = null
    private var tvActivateImmediately: TextView? = null
    private var mActivateImmediately: SwitchMaterial? = null
    private var inapp: InApp? = null
    override var isBackNavigation = true
    override var isBottomNavigation = false

    /**
     * Passing true attaches every click and switch listener and false sets each one to null, so
     * listeners are present only while the activity is resumed.
     */
    private fun addOrDeleteEvents(flag: Boolean) {
        if (flag) {
            mActivateImmediately?.setOnCheckedChangeListener { _, isChecked ->
                mActivateImmediately?.isChecked = isChecked
            }
            mPurchase?.setOnClickListener {
                val s = service
                if (s != null) {
                    val gid = s.gid
                    if (gid != null) {
                        // A null price counts as 0.0, so it is treated as free; for example, a
                        // price of 150.0 takes the onePayment route, while 0.0 pays straight away
                        // through paymentService.
                        val paid = (s.price ?: 0.0) > 0
                        if (!paid) {
                            paymentService(gid, mActivateImmediately?.isChecked ?: false)
                        } else {
                            NavigationHelper.onePayment(this, gid, mActivateImmediately?.isChecked ?: false)
                        }
                    }
                }
            }
            mWriteOff?.setOnClickListener {
                // getAccount yields null when the payments module is inactive, which becomes 0.0
                // here; for example, a balance of 100.0 against a price of 150.0 shows
                // not_enough_money and stops before the dialog.
                val account = getAccount() ?: 0.0
                val price = service?.price ?: 0.0
                if (account < price) {
                    NotificationHelper.snackbar(this, R.id.content, LanguagePages.get("not_enough_money"))
                    return@setOnClickListener
                }
                val builder = AlertDialog.Builder(this)
                builder.setMessage(LanguagePages.get("text_payment_approve"))
                // The gid and the switch state are read when the user confirms, not when the
                // dialog opens.
                builder.setPositiveButton(LanguagePages.get("ok")) { dialog, which ->
                    val g = service?.gid
                    if (g != null) {
                        val activateImmediately = mActivateImmediately?.isChecked ?: false
                        paymentService(g, activateImmediately)
                    }
                }
                builder.setNegativeButton(LanguagePages.get("btn_cancel")) { dialog, which ->
                    dialog.dismiss()
                }
                builder.setCancelable(true)
                builder.setOnCancelListener { dialog ->
                    dialog.dismiss()
                }
                builder.show()
            }
            termsView?.setOnClickListener {
                NavigationHelper.terms(this)
            }
            privacyView?.setOnClickListener {
                NavigationHelper.privacy(this)
            }
        } else {
            mActivateImmediately?.setOnCheckedChangeListener(null)
            mPurchase?.setOnClickListener(null)
            mWriteOff?.setOnClickListener(null)
            termsView?.setOnClickListener(null)
            privacyView?.setOnClickListener(null)
        }
    }

    private fun populateData(serviceGid: String) {
        Utils.showProgress()
        // The request is asynchronous, and each callback hides the progress indicator shown just
        // above.
        ServicesApiClient.get(serviceGid, object : ServicesApiClient.GetResponse {
            override fun onFailure(errors: Array<String>) {
                Utils.hideProgress()
                NotificationHelper.snackbar(this@ServiceActivity, R.id.content, errors)
            }

            override fun onSuccess(service: Service) {
                Utils.hideProgress()
                val s = service
                this@ServiceActivity.service = s
                supportActionBar?.title = s.name
                mName?.text = s.name
                // The elvis operator binds tighter than the comparison, so this reads (price ?:
                // 0.0) > 0, and the !! below holds only because the price was non-null in that
                // case.
                if (s.price ?: 0.0 > 0) {
                    priceView?.text = Utils.formatPrice(s.price!!, SettingsHelper.currency)
                } else {
                    priceView?.text = LanguagePages.get("free")
                }
                // If the parameter list is null or empty, the grid stays hidden and renderData is
                // not called.
                val collectionData = s.template?.adminData
                if (!collectionData.isNullOrEmpty()) {
                    renderData(collectionData)
                    dataView?.visibility = View.VISIBLE
                } else {
                    dataView?.visibility = View.GONE
                }
            }
        })
    }

    private fun renderData(collection: List<ServiceTemplateParameter>) {
        // Clearing first keeps a repeated load from appending a second set of rows.
        dataView?.removeAllViews()
        for (item in collection) {
            val view: View = LayoutInflater.from(this).inflate(R.layout.service_form, null, false)
            // Weight 1 on both specs with UNDEFINED positions lets GridLayout place each inflated
            // cell in the next free slot and share space evenly.
            val params = GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, 1f)
            )
            view.layoutParams = params
            view.findViewById<TextView>(R.id.name)!!.text = item.name
            // "-" is shown when the parameter has no value.
            var valueString = "-"
            if (item.value != null) {
                valueString = Convert.stringValue(item.value ?: valueString)
            }
            // Trim a trailing decimal point followed only by zeros
            val matcher = Pattern.compile("\\.0*$").matcher(valueString)
            // For example, "12.000" and "12." both become "12", but "12.50" stays unchanged
            // because the pattern needs only zeros between the point and the end.
            valueString = matcher.replaceAll("")
            view.findViewById<TextView>(R.id.value)!!.text = valueString
            dataView?.addView(view)
        }
    }

    /**
     * Called once in onCreate and again on every language change, so it must only set text.
     */
    private fun setTexts() {
        tvActivateImmediately?.text = LanguagePages.get("activate_immediately")
        mPurchase?.text = LanguagePages.get("purchase")
        mWriteOff?.text = LanguagePages.get("write_off")
    }

    private fun setupUI() {
        mName = findViewById(R.id.name)
        priceView = findViewById(R.id.price)
        dataView = findViewById(R.id.data)
        tvActivateImmediately = findViewById(R.id.text_activate_immediately)
        mActivateImmediately = findViewById(R.id.activate_immediately)
        mPurchase = findViewById(R.id.purchase)
        mWriteOff = findViewById(R.id.write_off)
        termsView = findViewById(R.id.terms)
        privacyView = findViewById(R.id.privacy)
    }

    override fun close() {
        Utils.hideKeyboard(this)
        finish()
    }

    /**
     * Returns null when "users_payments" is not among the active modules; otherwise it returns the
     * stored balance, with 0.0 when none is stored.
     */
    fun getAccount(): Double? {
        return if (!SettingsHelper.getActiveModules().contains("users_payments")) {
            null
        } else AuthHelper.getAccount() ?: 0.0
    }

    /**
     * Layout is set before the early returns, so a redirect leaves the view fields null, and the
     * ?. calls elsewhere then skip them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.service)
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }
        val intent = intent
        if (intent == null) {
            NavigationHelper.users(this)
            return
        }
        serviceGid = intent.getStringExtra("service_gid")
        // A missing or empty gid sends the user to the users screen instead of loading anything.
        if (serviceGid == null || serviceGid!!.isEmpty()) {
            NavigationHelper.users(this)
            return
        }
        setupUI()
        supportActionBar?.title = LanguagePages.get("page_payment")
        dataView?.visibility = View.GONE
        // The activate-immediately switch starts on, and its state is what paymentService and
        // onePayment receive.
        mActivateImmediately?.isChecked = true
        // The direct purchase button is shown only when the service-direct setting is on; the
        // write-off button is always shown.
        if (!SettingsHelper.getServiceDirect()) {
            mPurchase?.visibility = View.GONE
        }
        setTexts()
        populateData(serviceGid!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(messageEvent: ChangeLanguagePagesEvent) {
        super.onMessageEvent(messageEvent)
        setTexts()
    }

    public override fun onPause() {
        super.onPause()
        // Clears the application's current-activity reference and detaches the listeners; any
        // exception from detaching is swallowed.
        val application = ApplicationHelper.getInstance()
        application?.setActivity(null)
        try {
            addOrDeleteEvents(false)
        } catch (t: Exception) {
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Hides every menu item on each preparation before deferring to the base class.
        val size = menu.size()
        for (i in 0 until size) {
            val menuItem = menu.getItem(i)
            menuItem.isVisible = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    public override fun onResume() {
        super.onResume()
        // Login is checked again on every resume, because the session can end while the screen is
        // in the background.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }
        val application = ApplicationHelper.getInstance()
        application?.setActivity(this)
        try {
            addOrDeleteEvents(true)
        } catch (t: Exception) {
        }
    }

    /**
     * Runs the payment request for the given gid and, on success, stores the returned messages,
     * records analytics and navigates away; errors are shown as a snackbar.
     */
    fun paymentService(serviceGid: String, immediately: Boolean) {
        Utils.showProgress()
        ServicesApiClient.payment(serviceGid, immediately, object : ServicesApiClient.PaymentResponse {
            override fun onFailure(errors: Array<String>) {
                Utils.hideProgress()
                NotificationHelper.snackbar(this@ServiceActivity, R.id.content, errors)
            }

            override fun onSuccess(accountId: String?, messages: Array<String>) {
                Utils.hideProgress()
                MessagesHelper.getInstance()?.set(messages)

                // Buying search activation also marks the user as active locally.
                if (serviceGid == "user_activate_in_search") {
                    AuthHelper.setActivity(true)
                }

                // Only the seven listed gids get a named purchase event; every gid, listed or not,
                // still gets the generic event below.
                when (serviceGid) {
                    "ability_delete" -> {
                        val param = hashMapOf("system" to "account")
                        AnalyticsHelper.trackEvent("purchase_profile_delete", param)
                    }
                    "user_activate_in_search" -> {
                        val param = hashMapOf("system" to "account")
                        AnalyticsHelper.trackEvent("purchase_activity", param)
                    }
                    "highlight_in_search" -> {
                        val param = hashMapOf("system" to "account")
                        AnalyticsHelper.trackEvent("purchase_highlight", param)
                    }
                    "admin_approve" -> {
                        val param = hashMapOf("system" to "account")
                        AnalyticsHelper.trackEvent("purchase_admin_approval", param)
                    }
                    "up_in_search" -> {
                        val param = hashMapOf("system" to "account")
                        AnalyticsHelper.trackEvent("purchase_lift_up", param)
                    }
                    "hide_on_site" -> {
                        val param = hashMapOf("system" to "account")
                        AnalyticsHelper.trackEvent("purchase_stealth", param)
                    }
                    "users_featured" -> {
                        val param = hashMapOf("system" to "account")
                        AnalyticsHelper.trackEvent("purchase_featured_users", param)
                    }
                }

                AnalyticsHelper.trackEvent("Event", "Service bought: $serviceGid")

                // Profile deletion cancels all notifications, clears the session and records
                // StartActivity in history before re-initialising the application.
                if (serviceGid == "ability_delete") {
                    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancelAll()

                    AuthHelper.clearSession()
                    val packageName = ApplicationHelper.getInstance()?.getApplicationPackageName()
                    HistoryHelper.add("$packageName.StartActivity", Bundle())

                    // The future is handed to application init, which completes it; thenAccept may
                    // run off the main thread, so the UI work is posted with runOnUiThread.
                    val flag = CompletableFuture<Boolean>()
                    flag.thenAccept { result ->
                        runOnUiThread {
                            // A true result also clears the navigation indicators; login opens
                            // whether the result is true or false.
                            if (result!!) {
                                NavigationMenu.clearIndicators()
                            }
                            NavigationHelper.login(this@ServiceActivity)
                        }
                    }
                    val application = ApplicationHelper.getInstance()
                    application?.init(flag)
                } else {
                    // Every other service returns to the account screen.
                    NavigationHelper.account(this@ServiceActivity)
                }
            }
        })
    }
}
