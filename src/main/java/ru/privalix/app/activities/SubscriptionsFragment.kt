/*
 * Shows the user's active subscription names, their latest expiry, and one button for each group
 * that can be renewed or upgraded. All of this comes from a single POST request. onCreateView
 * hides the content views and starts populateData. Its success callback rebuilds the fragment's
 * groups list and defaultName, then fills nameView, expireView and the button container in turn.
 * The cancel button stays hidden on every path shown here.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import java.util.Date
import ru.privalix.app.R
import ru.privalix.app.api.ApiClient
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.Subscription

class SubscriptionsFragment : Fragment() {

    var subscriptionsLayout: LinearLayout? = null
    var cancelButton: Button? = null
    var layoutView: LinearLayout? = null
    var isPurchasedGroup = false

    /**
     * Sends type=android and does all view updates inside the success callback, so the views stay
     * hidden until a response arrives.
     */
    private fun populateData() {
        val params: HashMap<String, String> = HashMap()
        params["type"] = "android"

        ApiClient.getInstance()?.post("/access_permissions/index", params, object :
            ApiClient.ApiResponseHandler() {
            override fun onSuccess(
                response: MutableMap<String, Any?>,
                error: ArrayList<ApiClient.ApiMessage>,
                success: ArrayList<ApiClient.ApiMessage>
            ) {
                groups.clear()

                // A response without data or groups returns here with the list already cleared and
                // the views left as they were.
                val data = Utils.getMapItem(response, "data") ?: return
                val groups = Utils.getMapItem(data, "groups") ?: return
                // Reset on each response. A group flagged default replaces it, and it is only
                // shown when no group is purchased or on trial.
                defaultName = LanguagePages.get("standard")
                val subscriptions = arrayListOf<String>()
                var expire: Date? = null

                // Each group lands in one bucket: skipped when it lacks a gid or name, taken as
                // the default name, listed as active when purchased or on trial, or otherwise kept
                // as a button candidate.
                for (group in groups.values) {
                    try {
                        // A value that is not a map, or that makes load throw, is dropped by the
                        // empty catch below, and the loop moves on.
                        val subscription = Subscription().load(group as Map<String, Any?>)
                        if (subscription.gid.isNullOrEmpty() || subscription.name.isNullOrEmpty()) continue
                        if (subscription.default == true) {
                            defaultName = subscription.name!!
                            continue
                        }
                        // Trial groups count towards the shown names and expiry but never get a
                        // button. A purchased group that is not a trial is kept so it can be
                        // renewed.
                        if (subscription.purchased == true || subscription.trial == true) {
                            subscriptions.add(subscription.name!!)
                            // Keep the latest expiration date among the active subscriptions
                            subscription.expire?.let {
                                expire = if (expire != null) {
                                    if (it > expire) {
                                        it
                                    } else {
                                        expire
                                    }
                                } else {
                                    it
                                }
                            }

                            if (subscription.trial != true) this@SubscriptionsFragment.groups.add(
                                subscription
                            )
                        } else {
                            this@SubscriptionsFragment.groups.add(subscription)
                        }
                    } catch (_: Exception) {
                    }
                }

                // With active names A and B, nameView reads "A, B". expireView shows the
                // active_until text with the latest expiry in place of [date], or is hidden when
                // no active group has one.
                if (subscriptions.size > 0) {
                    nameView?.text = subscriptions.joinToString(", ")
                    if (expire != null) {
                        expireView?.text = LanguagePages.get("active_until").replace(
                            "[date]",
                            Utils.formatDate(expire!!)
                        )
                        expireView?.visibility = View.VISIBLE
                    } else {
                        expireView?.visibility = View.GONE
                    }
                } else {
                    nameView?.text = defaultName
                    expireView?.visibility = View.GONE
                }

                layoutView?.visibility = View.VISIBLE

                // The list holds purchased non-trial groups and groups that are neither purchased
                // nor on trial, in the order the response map iterates.
                if (this@SubscriptionsFragment.groups.size > 0) {
                    // Only the final element's gid is saved, so the map order decides which group
                    // SettingsHelper records.
                    val gid = this@SubscriptionsFragment.groups.last().gid

                    if (!gid.isNullOrEmpty()) {
                        SettingsHelper.setSubscription(gid)
                    }

                    // Old buttons are removed first, so a repeated response does not stack
                    // duplicates.
                    subscriptionsLayout?.removeAllViews()

                    for (subscription in this@SubscriptionsFragment.groups) {
                        if (subscription.gid.isNullOrEmpty() || subscription.name.isNullOrEmpty()
                        ) continue

                        val subscriptionBtn = MaterialButton(requireContext(), null)
                        val btnParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        btnParams.bottomMargin = Utils.dpToPx(10)
                        subscriptionBtn.layoutParams = btnParams
                        subscriptionBtn.setOnClickListener {
                            NavigationHelper.subscription(requireActivity(), subscription.gid!!)
                        }

                        // Purchased groups get the renew text and the others the upgrade text,
                        // each with the name in place of [subscription].
                        val text =
                            if (subscription.purchased == true) LanguagePages.get("renew_membership")
                                .replace("[subscription]", subscription.name!!) else LanguagePages
                                .get("upgrade_membership")
                                .replace("[subscription]", subscription.name!!)

                        subscriptionBtn.text = text

                        subscriptionsLayout?.addView(subscriptionBtn)
                    }

                    subscriptionsLayout?.visibility = View.VISIBLE
                    cancelButton?.visibility = View.GONE
                } else {
                    // With no candidate groups the expiry line is hidden too, even when the active
                    // branch above has just shown it.
                    subscriptionsLayout?.visibility = View.GONE
                    cancelButton?.visibility = View.GONE
                    expireView?.visibility = View.GONE
                }
            }
        })
    }

    private var titleView: TextView? = null
    var nameView: TextView? = null
    var expireView: TextView? = null

    val groups: ArrayList<Subscription> = ArrayList()
    var defaultName: String = LanguagePages.get("standard")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val root = inflater.inflate(R.layout.subscriptions, null)

        titleView = root.findViewById(R.id.subscription_title)
        nameView = root.findViewById(R.id.subscription_value)
        expireView = root.findViewById(R.id.expire)
        subscriptionsLayout = root.findViewById(R.id.subscriptions)
        cancelButton = root.findViewById(R.id.cancel_button)
        layoutView = root.findViewById(R.id.layout)

        // All content starts hidden. populateData's callback reveals layoutView and, when there
        // are groups, the button container.
        expireView?.visibility = View.GONE

        layoutView?.visibility = View.GONE
        subscriptionsLayout?.visibility = View.GONE
        cancelButton?.visibility = View.GONE

        populateData()

        return root
    }

    /**
     * Sets the title and cancel labels from the current language strings. populateData never
     * touches these two views.
     */
    fun setTexts() {
        titleView?.text = LanguagePages.get("current_subscription")
        cancelButton?.text = LanguagePages.get("btn_cancel")
    }
}
