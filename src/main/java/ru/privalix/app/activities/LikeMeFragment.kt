/*
 * Shows users one card at a time in a swipeable stack, loading them in pages from LikeMeApiClient;
 * swiping right sends a like, and a match opens the match screen. onCreateView sets up the card
 * manager, adapter, buttons and a local/global spinner, then requests the first page starting
 * after the stored last id. Each swipe stores the swiped user's id and time in SettingsHelper, so
 * reopening within an hour resumes from there. onCardSwiped asks for the next page when five cards
 * remain, and populateData either appends the results or shows the empty layout.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.textfield.TextInputLayout
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.StackFrom
import com.yuyakaido.android.cardstackview.SwipeableMethod
import java.util.concurrent.TimeUnit
import ru.privalix.app.R
import ru.privalix.app.adapters.LikeMeCardStackAdapter
import ru.privalix.app.api.LikeMeApiClient
import ru.privalix.app.helpers.AnalyticsHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.User

class LikeMeFragment : Fragment(), CardStackListener {

    var adapter: LikeMeCardStackAdapter? = null
    /**
     * Size of the most recent page; populateData uses it as the count for notifyItemRangeInserted.
     */
    private var count = 0
    var mCardStackView: CardStackView? = null
    private var mNoUsers: TextView? = null
    private var mNoUsersLayout: NestedScrollView? = null
    private var mReloadBtn: TextView? = null
    private var mSearch: Button? = null
    var manager: CardStackLayoutManager? = null
    /**
     * When true, the next swipe sends no like even if it goes right; onCardSwiped clears it after
     * every swipe, including swipes that find no user.
     */
    var skipMode = false
    private var typeDropdownView: Spinner? = null
    private var typeValueView: TextInputLayout? = null

    /**
     * Returns empty extras, so the default ViewModel factory receives none of the fragment's
     * arguments.
     */
    override val defaultViewModelCreationExtras: CreationExtras
        get() = CreationExtras.Empty

    override fun onCardAppeared(view: View, position: Int) {
    }

    override fun onCardCanceled() {
    }

    override fun onCardDisappeared(view: View, position: Int) {
    }

    override fun onCardDragging(direction: Direction, percentage: Float) {
    }

    override fun onCardRewound() {
    }

    /**
     * The manager's topPosition is read here as already pointing past the swiped card, so the
     * swiped user is taken from topPosition - 1; for example, swiping the first card gives
     * topPosition 1 and getUser(0).
     */
    override fun onCardSwiped(direction: Direction) {
        val settingsHelper = SettingsHelper

        // The engaged event is tracked once, on the first swipe recorded in settings.
        if (!settingsHelper.getEngagedLikeMe()) {
            settingsHelper.setEngagedLikeMe(true)
            AnalyticsHelper.trackEvent("engaged_like_me")
        }

        // Top position of the card stack
        var currentPosition: Int = manager?.topPosition ?: 0

        val user: User? = adapter?.getUser(currentPosition - 1)

        // With no user, nothing is stored or liked, and no further page is requested.
        if (user == null) {
            skipMode = false
            return
        } else {
            // A null id is stored as 0; the timestamp is in epoch seconds, and onCreateView
            // compares it later.
            settingsHelper.set("like_me_last_id", user.id ?: 0)
            settingsHelper.set("like_me_last_tstamp", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toInt())
        }

        if (!skipMode) {
            // Only right swipes send a like; a left swipe just passes the user.
            if (direction == Direction.Right) {
                like(user)
            }
        }

        skipMode = false

        var totalItemCount: Int = adapter?.itemCount ?: 0
        var isEndAdapter: Boolean

        // Load more users when five cards are left
        if (manager != null && manager?.topPosition == totalItemCount-5) {
            isEndAdapter = true
        } else {
            isEndAdapter = false
        }

        if (isEndAdapter) {
            // The next page starts after the adapter's last id and is not merged.
            populateData(adapter?.getLastId() ?: 0, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        var view: View = inflater.inflate(R.layout.like_me, container, false)

        mNoUsersLayout = view.findViewById<NestedScrollView>(R.id.no_users_layout)
        mNoUsersLayout?.visibility = View.GONE

        // One visible card, no stacking offset or scaling, a 30% drag threshold, rotation up to 20
        // degrees, and horizontal swipes only, either by hand or by code.
        manager = CardStackLayoutManager(requireActivity(), this)

        manager?.setStackFrom(StackFrom.None)
        manager?.setVisibleCount(1)
        manager?.setTranslationInterval(0.0f)
        manager?.setScaleInterval(1.0f)
        manager?.setSwipeThreshold(0.3f)
        manager?.setMaxDegree(20.0f)
        manager?.setDirections(Direction.HORIZONTAL)
        manager?.setCanScrollHorizontal(true)
        manager?.setCanScrollVertical(false)
        manager?.setSwipeableMethod(SwipeableMethod.AutomaticAndManual)
        manager?.setOverlayInterpolator(LinearInterpolator())

        mCardStackView = view.findViewById<CardStackView>(R.id.card_stack_view)
        mCardStackView?.layoutManager = manager

        adapter = LikeMeCardStackAdapter(this)
        mCardStackView?.adapter = adapter
        // The stack stays hidden until a non-empty page arrives.
        mCardStackView?.visibility = View.GONE
        val itemAnimator = mCardStackView?.itemAnimator
        if (itemAnimator is SimpleItemAnimator) {
            // Change animations are turned off so that updating a card's item does not cross-fade
            // it.
            itemAnimator.supportsChangeAnimations = false
        }

        mNoUsers = view.findViewById<TextView>(R.id.no_users)

        mSearch = view.findViewById<Button>(R.id.button_search)
        mSearch?.setOnClickListener(null)
        mSearch?.setOnClickListener({ NavigationHelper.users(requireActivity()) })

        mReloadBtn = view.findViewById<TextView>(R.id.reloadBtn)
        mReloadBtn?.setOnClickListener(null)
        // Reload starts again from id 0, clearing the stored id and count. It passes mergeData
        // true, unlike the other requests.
        mReloadBtn?.setOnClickListener({
            mNoUsersLayout?.visibility = View.GONE
            count = 0
            SettingsHelper.set("like_me_last_id", 0)
            Utils.showProgress()
            populateData(0, true)
        })

        typeValueView = view.findViewById<TextInputLayout>(R.id.type_value)
        typeDropdownView = view.findViewById<Spinner>(R.id.type_dropdown)

        val typeDropdownData: ArrayList<String> = arrayListOf(LanguagePages.get("play_local"), LanguagePages.get("play_global"))

        var dataAdapter: ArrayAdapter<String> = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_list_item_1,
            typeDropdownData
        )

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        typeDropdownView?.setAdapter(dataAdapter)
        typeDropdownView?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            // Position 0 means local and 1 means global. If the position matches the stored flag,
            // nothing happens, so the setSelection call below, which matches the flag, does not
            // reload the cards.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, rowId: Long) {
                var currentValue: String? = SettingsHelper.isPlayGlobal.toString()
                var newValue: String? = position.toString()
                if ((currentValue == "false" && newValue == "0") || (currentValue == "true" && newValue == "1")) {
                } else {
                    if (newValue == "1") {
                        SettingsHelper.isPlayGlobal = true
                        typeValueView?.getEditText()?.setText(LanguagePages.get("play_global"))
                    } else {
                        SettingsHelper.isPlayGlobal = false
                        typeValueView?.getEditText()?.setText(LanguagePages.get("play_local"))
                    }

                    // Switching mode removes every loaded card and notifies the removal before
                    // requesting from id 0 in the new mode.
                    var itemCount = adapter?.users?.size ?: 0

                    if (itemCount > 0) {
                        adapter?.users?.clear()
                        adapter?.notifyItemRangeRemoved(0, itemCount)
                    }
                    populateData(0, false)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })

        // The spinner selection and the text field are both synced to the stored mode.
        if (SettingsHelper.isPlayGlobal) {
            typeValueView?.getEditText()?.setText(LanguagePages.get("play_global"))
            typeDropdownView?.setSelection(1)
        } else {
            typeValueView?.getEditText()?.setText(LanguagePages.get("play_local"))
            typeDropdownView?.setSelection(0)
        }
        typeValueView?.getEditText()?.setOnClickListener(null)
        // The text field acts only as the visible face of the spinner: clicking it drops focus and
        // opens the spinner's list.
        typeValueView?.getEditText()?.setOnClickListener(View.OnClickListener {
            typeValueView?.isEndIconCheckable = false
            typeValueView?.getEditText()?.clearFocus()
            typeDropdownView?.performClick()
        })

        typeValueView?.setEndIconOnClickListener(null)
        // The end icon forwards its click to the text field, which opens the spinner.
        typeValueView?.setEndIconOnClickListener(View.OnClickListener {
            typeValueView?.getEditText()?.performClick()
        })

        Utils.showProgress()

        // For example, with the last swipe 4000 seconds ago, 4000 > 3600 resets the start id to 0.
        // A swipe 1200 seconds ago keeps the stored id, so loading resumes after it.
        val lastTstamp: Int = SettingsHelper.getInt("like_me_last_tstamp")
        val now: Int = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toInt()
        val periodSeconds: Int = 3600

        // Start over when the last swipe is older than an hour
        if (now - lastTstamp > periodSeconds) {
            SettingsHelper.set("like_me_last_id", 0)
        }

        setTexts()
        populateData(SettingsHelper.getInt("like_me_last_id"), false)

        return view
    }

    fun setTexts() {
        // The title is set only when the host activity is a HomeActivity.
        val actionBar: ActionBar? = (requireActivity() as? HomeActivity)?.getSupportActionBar()
        actionBar?.setTitle(LanguagePages.get("like_me"))
        mNoUsers?.setText(LanguagePages.get("no_like_me_users"))
        mSearch?.setText(LanguagePages.get("go_to_search"))
        mReloadBtn?.setText(LanguagePages.get("reload"))
    }

    /**
     * Failures show the returned errors in a snackbar. Only a reported match is tracked and
     * navigates to the match screen for that user.
     */
    private fun like(user: User) {
        LikeMeApiClient.like(user, object : LikeMeApiClient.LikeUserResponse {
            override fun onFailure(errors: Array<String>) {
                NotificationHelper.snackbar(activity, R.id.content, errors)
            }

            override fun onSuccess(matched: Boolean) {
                if (matched) {
                    AnalyticsHelper.trackEvent("engaged_like_me_matched")
                    NavigationHelper.match(requireActivity(), user)
                }
            }
        })
    }

    /**
     * Results are appended after the adapter's current items: with 10 cards loaded and 20
     * returned, notifyItemRangeInserted(10, 20) is sent. An empty page hides the stack and shows
     * the empty layout. A failure also shows the empty layout but leaves the stack's visibility as
     * it was.
     */
    private fun populateData(lastId: Int, mergeData: Boolean) {
        LikeMeApiClient.play(lastId, mergeData, object : LikeMeApiClient.PlayResponse {
            override fun onFailure(errors: Array<String>) {
                Utils.hideProgress()
                NotificationHelper.snackbar(activity, R.id.content, errors)
                mNoUsersLayout?.visibility = View.VISIBLE
            }

            override fun onSuccess(users: Array<User>) {
                count = users.size

                if (count == 0) {
                    Utils.hideProgress()
                    mCardStackView?.visibility = View.GONE
                    mNoUsersLayout?.visibility = View.VISIBLE
                    return
                }

                mNoUsersLayout?.visibility = View.GONE
                mCardStackView?.visibility = View.VISIBLE

                val lastPosition = adapter?.itemCount ?: 0

                Utils.hideProgress()

                for (user in users) {
                    adapter?.addUser(user)
                }

                adapter?.notifyItemRangeInserted(lastPosition, count)
            }
        })
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): LikeMeFragment {
            val args = Bundle()
            val fragment = LikeMeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
