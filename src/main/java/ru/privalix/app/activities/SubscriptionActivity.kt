package ru.privalix.app.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.ProductDetails

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.adapters.SubscriptionPeriodAdapter
import ru.privalix.app.api.AccessPermissionsApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.InAppManager
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Group
import ru.privalix.app.models.InApp
import ru.privalix.app.models.SubscriptionPeriod

/**
 * Membership screen opened on every "access denied": shows one membership group with its periods
 * and buys the selected period, through Play Billing when a product matches it, otherwise through
 * the web payment.
 */
class SubscriptionActivity : BaseActivity() {

    private var groupGid: String = ""
    private var adapter: SubscriptionPeriodAdapter? = null
    private var products: List<ProductDetails> = ArrayList()
    private var inApps: List<InApp> = ArrayList()
    private var nameView: TextView? = null
    private var descriptionView: TextView? = null
    private var periodsView: RecyclerView? = null
    private var mPurchase: Button? = null
    override var isBackNavigation = true
    override var isBottomNavigation = false

    /**
     * Passing true attaches the purchase listener, false detaches it, as in onResume and onPause.
     */
    private fun addOrDeleteEvents(flag: Boolean) {
        if (flag) {
            mPurchase?.setOnClickListener { purchase() }
        } else {
            mPurchase?.setOnClickListener(null)
        }
    }

    /**
     * Called by SubscriptionPeriodAdapter when a period card is tapped: the purchase button shows
     * only while a period is selected.
     */
    fun changePeriod() {
        mPurchase?.visibility = if (getSelectedPeriod() != null) View.VISIBLE else View.GONE
    }

    private fun getSelectedPeriod(): SubscriptionPeriod? {
        val a = adapter ?: return null
        // A selection outside the list, such as -1, gives null, which hides the purchase button
        // and makes purchase() do nothing.
        return a.periods.getOrNull(a.selected)
    }

    /**
     * A period with a matching Play product is bought in-app; any other goes to the web payment,
     * which needs a positive period id.
     */
    private fun purchase() {
        val period = getSelectedPeriod() ?: return
        val product = adapter?.getProduct(period)
        if (product != null) {
            InAppManager.INSTANCE.purchase(product)
            return
        }
        // A null period id counts as 0 and ends in the error message.
        val periodId = period.id ?: 0
        if (periodId > 0) {
            NavigationHelper.onePayment(this, groupGid, periodId)
        } else {
            NotificationHelper.snackbar(this, R.id.content, LanguagePages.get("error"))
        }
    }

    private fun populateData(groupGid: String) {
        Utils.showProgress()
        AccessPermissionsApiClient.group(groupGid, 0, object : AccessPermissionsApiClient.GroupResponse {
            override fun onFailure(errors: ArrayList<String>) {
                Utils.hideProgress()
                NotificationHelper.snackbar(this@SubscriptionActivity, R.id.content, errors.toTypedArray())
            }

            override fun onSuccess(groups: Group) {
                Utils.hideProgress()
                supportActionBar?.title = groups.name
                nameView?.text = groups.name
                descriptionView?.text = groups.description
                // A group without periods shows an empty list.
                val periods: List<SubscriptionPeriod> = groups.periods ?: ArrayList()
                // products and inApps may still be empty here. loadProducts fills them in
                // afterwards.
                adapter = SubscriptionPeriodAdapter(this@SubscriptionActivity, groupGid, periods, products, inApps)
                periodsView?.adapter = adapter
                // Called after the adapter is set, so the button matches the adapter's first
                // selection.
                changePeriod()
                loadProducts()
            }
        })
    }

    /**
     * Play products of the subscription model; while billing is not set up the periods keep the
     * prices from the server.
     */
    private fun loadProducts() {
        InAppManager.INSTANCE.load("subscription", ArrayList()) { loaded, allInApps ->
            runOnUiThread {
                products = loaded
                inApps = allInApps
                adapter?.setProducts(products)
                adapter?.setInapps(inApps)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun setTexts() {
        mPurchase?.text = LanguagePages.get("purchase")
    }

    private fun setupUI() {
        nameView = findViewById(R.id.name)
        descriptionView = findViewById(R.id.description)
        periodsView = findViewById(R.id.periods)
        mPurchase = findViewById(R.id.purchase)
        periodsView?.layoutManager = GridLayoutManager(this, 1)
    }

    override fun close() {
        Utils.hideKeyboard(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subscription)
        // Without a login, onCreate stops before the UI is set up. onResume checks again.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }
        // Callers without a group open the default membership group.
        val gid = intent?.getStringExtra("group_gid")
        groupGid = if (gid.isNullOrEmpty()) SettingsHelper.getSubscription() else gid
        setupUI()
        supportActionBar?.title = LanguagePages.get("title_buy_group")
        // The button stays hidden until a period is selected.
        mPurchase?.visibility = View.GONE
        setTexts()
        populateData(groupGid)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        // Texts are set again when the language pages change.
        setTexts()
    }

    public override fun onPause() {
        super.onPause()
        // Cleared while paused and set again in onResume.
        ApplicationHelper.instance?.activity = null
        addOrDeleteEvents(false)
    }

    public override fun onResume() {
        super.onResume()
        // Checked on every resume. Without a login, no listener is attached.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }
        // InAppManager starts the billing flow on the current activity.
        ApplicationHelper.instance?.activity = this
        addOrDeleteEvents(true)
    }
}
