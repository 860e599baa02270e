/*
 * Shows the signed-in user's balance and a three-column grid of in-app top-up packs, and starts a
 * payment for the selected pack. onCreate binds the views, shows the stored balance, requests the
 * pack list from OfflinePaymentManager and fills the labels from LanguagePages. The pack adapter
 * is set only when that load calls back. Click handlers are attached in onResume and removed in
 * onPause. If the user is not logged in, onResume opens the login screen instead. Profile and
 * language events redraw the balance and the texts.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.view.Menu
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.privalix.app.R
import ru.privalix.app.adapters.AccountAdapter
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.events.ChangeProfileEvent
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.OfflinePaymentManager
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.RecyclerViewOnScrollListener
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.InApp

class AccountActivity : BaseActivity() {
    private var accountTitle: TextView? = null
    private var accountValue: TextView? = null
    private var withdrawalLink: TextView? = null
    private var packTitle: TextView? = null
    private var packsRV: RecyclerView? = null
    private var accountButton: Button? = null
    private var termsView: TextView? = null
    private var privacyView: TextView? = null
    var layoutManager: GridLayoutManager? = null
    private var listScrollEvent: RecyclerViewOnScrollListener? = null
    override var isBackNavigation = true
    override var isBottomNavigation = false

    /**
     * With true, sets click listeners on the four clickable views. With false, clears those same
     * listeners so that none of them fires while the screen is paused.
     */
    private fun addOrDeleteEvents(action: Boolean) {
        if (action) {
            accountButton?.setOnClickListener {
                // The adapter stays null until the pack list has loaded, so a tap before then does
                // nothing.
                val adapter = packsRV?.adapter as AccountAdapter?
                if (adapter != null) {
                    // selected is used as an index into items. An index equal to or past the size,
                    // such as 3 when there are three packs, is ignored.
                    if (adapter.selected < adapter.items.size) {
                        val inApp = adapter.items[adapter.selected] as InApp
                        // A pack with no price, or a price of zero or less such as 0.0, shows an
                        // error snackbar instead of starting a payment.
                        if (inApp.price == null || inApp.price!! <= 0.0f) {
                            NotificationHelper.snackbar(this, R.id.content, LanguagePages.get("error_pack_empty"))
                        } else {
                            // The price is known to be positive at this point, so the 0f fallback
                            // is never used.
                            NavigationHelper.onePayment(this@AccountActivity, inApp.price?: 0f)
                        }
                    }
                }
            }
            withdrawalLink?.setOnClickListener { NavigationHelper.withdrawal(this) }
            termsView?.setOnClickListener { NavigationHelper.terms(this) }
            privacyView?.setOnClickListener { NavigationHelper.privacy(this) }
        } else {
            accountButton?.setOnClickListener(null)
            withdrawalLink?.setOnClickListener(null)
            termsView?.setOnClickListener(null)
            privacyView?.setOnClickListener(null)
        }
    }

    /**
     * Each call installs a new adapter in place of the previous one, along with that adapter's
     * selected index.
     */
    private fun setListAdapter(rows: List<InApp>) {
        packsRV?.adapter = AccountAdapter(this, rows)
    }

    /**
     * Runs on the main thread when a ChangeProfileEvent arrives. The event itself is not read; the
     * balance is fetched again from AuthHelper, with 0.0 when none is stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(pays: ChangeProfileEvent?) {
        updateAccount(AuthHelper.getAccount() ?: 0.0)
    }

    private fun setRecyclerViewLayout() {
        // The grid has three columns and scrolls vertically. Every span size below is 1, so each
        // pack fills one cell; seven packs, for example, fill rows of 3, 3 and 1.
        layoutManager = GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false)
        packsRV?.layoutManager = layoutManager
        listScrollEvent = RecyclerViewOnScrollListener(layoutManager)
        listScrollEvent?.setLoadMoreEventListener(object : RecyclerViewOnScrollListener.LoadMoreEventHandler {
            override fun onMoreEvent(isLoadedAll: Boolean) {

            }
        })
        // The listener is created two lines above, so the non-null assertion holds.
        packsRV?.addOnScrollListener(listScrollEvent!!)
        listScrollEvent?.isLoading = false
        layoutManager?.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return 1
            }
        })
    }

    /**
     * Formats the amount with the currency from SettingsHelper. Callers pass 0.0 when AuthHelper
     * has no balance.
     */
    private fun updateAccount(_value: Double) {
        accountValue?.text = Utils.formatPrice(_value, SettingsHelper.getCurrency())
    }

    private fun setTexts() {
        // The fragments tagged membership_box and services_box are refreshed as well. If no
        // fragment has a tag, the lookup gives null and its refresh is skipped.
        supportActionBar?.title = LanguagePages.get("page_account")
        accountTitle?.text = LanguagePages.get("services_your_account")
        withdrawalLink?.text = LanguagePages.get("request_withdrawal")
        packTitle?.text = LanguagePages.get("select_inapp")
        accountButton?.text = LanguagePages.get("add_money")
        (supportFragmentManager.findFragmentByTag("membership_box") as SubscriptionsFragment?)?.setTexts()
        (supportFragmentManager.findFragmentByTag("services_box") as ServicesFragment?)?.setTexts()
    }





    /**
     * Hides the soft keyboard before the activity finishes.
     */
    override fun close() {
        Utils.hideKeyboard(this)
        finish()
    }

    fun setupUI() {
        accountTitle = findViewById(R.id.account_title)
        accountValue = findViewById(R.id.account_value)
        withdrawalLink = findViewById(R.id.withdrawal)
        packTitle = findViewById(R.id.pack_title)
        packsRV = findViewById(R.id.packs)
        accountButton = findViewById(R.id.account_button)
        termsView = findViewById(R.id.terms)
        privacyView = findViewById(R.id.privacy)
        setRecyclerViewLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account)
        setupUI()
        updateAccount(AuthHelper.getAccount() ?: 0.0)
        // runOnUiThread makes sure the adapter is set on the main thread, whatever thread the load
        // callback runs on.
        OfflinePaymentManager.load("account", emptyList(), object : OfflinePaymentManager.LoadResponse {
            override fun onLoad(inapps: List<InApp>) {
                runOnUiThread { setListAdapter(inapps) }
            }
        })
        setTexts()
    }

    // All menu items are hidden on this screen
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        for (index in 0 until menu.size()) {
            menu.getItem(index).isVisible = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // A logged-out user is sent to login. The return skips attaching the click listeners, so
        // the buttons do nothing.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }
        updateAccount(AuthHelper.getAccount() ?: 0.0)
        // Any exception thrown while attaching listeners is swallowed, so the resume still
        // completes.
        try {
            addOrDeleteEvents(true)
        } catch (ignored: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        // Any progress indicator is dismissed before the listeners are removed.
        Utils.hideProgress()
        try {
            addOrDeleteEvents(false)
        } catch (ignored: Exception) {
        }
    }

    /**
     * On a language change, the superclass handles the event first, then this screen's labels and
     * fragment texts are refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        setTexts()
    }

}
