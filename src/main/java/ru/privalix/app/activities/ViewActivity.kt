/*
 * Shows another user's profile: it reads the profile id from the launching Intent, loads the user
 * and their field sections from the server, and fills the header, action buttons, photo slider and
 * section list. Friend and favourite status are fetched at the same time and stored in flags.
 * onPrepareOptionsMenu turns those flags and the active server modules into visible menu items,
 * and each action's callback updates the flags and calls invalidateOptionsMenu to redraw. Block
 * state lives in companion fields shared by all instances, with per-instance copies restored in
 * onResume. Click listeners for the logo, decline, message and stream buttons are attached in
 * onResume and removed in onPause.
 */
package ru.privalix.app.activities

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.api.BlacklistApiClient
import ru.privalix.app.api.FriendlistApiClient
import ru.privalix.app.api.UsersApiClient
import ru.privalix.app.api.WinksApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.events.FriendStatusChangedEvent
import ru.privalix.app.events.FriendshipRequestChangedEvent
import ru.privalix.app.helpers.AnalyticsHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.GrantHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.helpers.widgets.MediaSlider
import ru.privalix.app.models.Favourite
import ru.privalix.app.models.User
import ru.privalix.app.models.fieldeditor.Section


/**
 * The activity expects an Intent extra "id" holding the profile's user id; without it
 * readUserIdExtra yields 0 and that id is requested. Its state is split between instance fields,
 * which hold this screen's views and flags, and the companion object, which every ViewActivity
 * instance shares.
 */
class ViewActivity : BaseActivity() {

    override var isBackNavigation: Boolean = true

    override var isBottomNavigation: Boolean = false

    /**
     * These view references stay null until setupUI runs, and setupUI runs only for a logged-in
     * user, so every use goes through safe calls.
     */
    private var mPhotos: TextView? = null
    private var mUserName: TextView? = null
    private var mLookingFor: TextView? = null
    private var mUserStatus: ImageView? = null
    private var mFabCall: ImageView? = null
    private var mFabMessage: ImageView? = null
    private var mFabGift: ImageView? = null
    private var mAcceptFriendBlock: FrameLayout? = null
    private var mAcceptFriend: Button? = null
    private var mDeclineFriend: Button? = null
    private var mAcceptFriendMessage: TextView? = null
    private var mUserLocation: TextView? = null
    private var mUserLogo: ImageView? = null
    private var streamButton: Button? = null
    private var mSendMsgBtn: Button? = null
    private var mStub: ViewStub? = null
    private var sliderLayout: ConstraintLayout? = null
    private var sliderView: MediaSlider? = null
    private var sectionsLayout: LinearLayout? = null

    /**
     * Set only when the profile request succeeds, and cleared in onDestroy. While it is null,
     * onOptionsItemSelected returns false and the friend, blacklist and chat actions return before
     * sending anything.
     */
    private var mUser: User? = null

    /**
     * Per-instance copies of the companion isBlocked and youBlocked flags. Another ViewActivity
     * can overwrite the shared values, so onResume copies these back before the menu is rebuilt.
     */
    private var mIsBlocked = false
    private var mYouBlocked = false

    /**
     * Friendship permissions reported by the friendlist status request. All start false and are
     * reset to false in onCreate. onPrepareOptionsMenu maps each flag to one friend menu item, and
     * the accept, decline and delete callbacks set them to the state that follows the action
     * without asking the server again.
     */
    var canFriendRequest = false
    var canFriendAccept = false
    var canFriendDecline = false
    var canFriendDelete = false
    var canRequestDelete = false

    /**
     * Chooses between the add and remove favourite menu items; it is set by the status request and
     * flipped by the save and delete callbacks.
     */
    var isFavourite = false

    // The result of the launched activity is not handled
    var galleryActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        }

    /**
     * Attaches the listeners when add is true and clears them when it is false. onResume attaches
     * them and onPause clears them, so they act only while the screen is in front. The accept
     * button and the floating buttons get their listeners elsewhere and are not touched here.
     */
    private fun addOrDeleteEvents(add: Boolean) {
        if (add) {
            mUserLogo?.setOnClickListener {
                // The logo opens full-size only after the profile has loaded with a non-empty logo
                // URL; before that a tap does nothing.
                if (mUser?.userLogoUrl?.isNotEmpty() == true) {
                    NavigationHelper.image(
                        this@ViewActivity,
                        mUser?.userLogoUrl,
                        "gallery_image"
                    )
                }
            }

            mDeclineFriend?.setOnClickListener {
                declineFriend()
            }

            mSendMsgBtn?.setOnClickListener {
                // The handler returns without opening anything while the profile is not loaded.
                NavigationHelper.chatboxDialog(
                    this@ViewActivity, mUser?.id ?: return@setOnClickListener, mUser?.name,
                    mUser?.icon?.getImagePath("big")
                )
            }

            streamButton?.setOnClickListener {
                // The stream screen opens only while the activity is not destroyed, and only when
                // both the viewed user's id and the signed-in user's id are known. The viewed id
                // goes in the second argument and the last argument is null.
                if (!isDestroyed) {
                    NavigationHelper.janus(
                        this@ViewActivity,
                        mUser?.id ?: return@setOnClickListener,
                        AuthHelper.getId() ?: return@setOnClickListener,
                        null
                    )
                }
            }

        } else {
            mUserLogo?.setOnClickListener(null)
            mDeclineFriend?.setOnClickListener(null)
            mSendMsgBtn?.setOnClickListener(null)
            streamButton?.setOnClickListener(null)
        }
    }

    /**
     * Does nothing unless the "favourites" module is active. The first entry of the returned array
     * becomes isFavourite, and the menu is rebuilt to show the matching add or remove item. Only
     * onSuccess is overridden here, so isFavourite otherwise keeps its previous value.
     */
    private fun getFavouriteStatus(destId: Int) {
        if (!SettingsHelper.getActiveModules().contains("favourites")) {
            return
        }
        val req = Favourite()
        req.destId = destId
        // The request is keyed by destId alone, which is set just above.
        req.status(object : Favourite.StatusResponse {
            override fun onSuccess(statuses: BooleanArray) {
                isFavourite = statuses[0]
                invalidateOptionsMenu()
            }
        })
    }

    /**
     * Does nothing unless "friendlist" is active, which leaves all friend flags false and every
     * friend menu item hidden.
     */
    private fun getFriendlistStatus(userId: Int) {
        if (!SettingsHelper.getActiveModules().contains("friendlist")) {
            return
        }
        // This stores the flags, updates the accept block and decline button, and invalidates the
        // options menu so the friend menu items show the new values. Failures are ignored, so
        // every flag stays false.
        FriendlistApiClient.status(userId, object : FriendlistApiClient.GetStatusesResponse {
            override fun onSuccess(
                canRequest: Boolean,
                canAccept: Boolean,
                canDecline: Boolean,
                canDelete: Boolean,
                canDeleteRequest: Boolean
            ) {
                canFriendRequest = canRequest
                canFriendAccept = canAccept
                canFriendDecline = canDecline
                canFriendDelete = canDelete
                canRequestDelete = canDeleteRequest
                if (canFriendAccept) {
                    mAcceptFriendBlock?.visibility = View.VISIBLE
                    // The accept listener is set both here and in populateData, so it exists
                    // whichever of the two callbacks runs last.
                    mAcceptFriend?.setOnClickListener {
                        acceptFriend()
                    }
                } else {
                    mAcceptFriendBlock?.visibility = View.GONE
                }
                mDeclineFriend?.visibility = if (canFriendDecline) View.VISIBLE else View.GONE
                invalidateOptionsMenu()
            }

            override fun onFailure(errors: Array<String>) {
            }
        })
    }

    /**
     * The layout is set before the login check, so a logged-out user is sent to login with no
     * views bound and no request made. Otherwise the friend widgets start hidden and the flags
     * start false until the server answers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.view)

        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }

        setupUI()

        mFabCall?.visibility = View.GONE
        mFabMessage?.visibility = View.GONE
        mFabGift?.visibility = View.GONE
        mAcceptFriendBlock?.visibility = View.GONE
        mDeclineFriend?.visibility = View.GONE

        canFriendRequest = false
        canFriendAccept = false
        canFriendDecline = false
        canFriendDelete = false
        canRequestDelete = false

        // The id is stored in the companion object, where all instances share it and each new
        // profile screen replaces it.
        ViewActivity.userId = readUserIdExtra()

        // Profile notifications use ids offset by notifyStartIdsForProfile, so user 42 maps to
        // 100000042. The notification is cancelled only when the shared map has that key; a null
        // map cancels nothing.
        val id = notifyStartIdsForProfile + ViewActivity.userId
        if (profileIdsForNotify?.containsKey(id) == true) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(id)
        }

        populateData(ViewActivity.userId)

    }

    /**
     * Starts the profile request and, unless isOwner is true, the friendlist and favourite status
     * requests; the three run at the same time. A failed profile request opens the error screen
     * and leaves the views as onCreate set them.
     */
    private fun populateData(userId: Int) {
        UsersApiClient.view(userId, object : UsersApiClient.ViewResponse {

            override fun onFailure(errors: Array<String>) {
                NavigationHelper.error(this@ViewActivity)
            }

            // Everything below reads the just-stored mUser, so the views reflect this response
            // only.
            override fun onSuccess(user: User, sections: Array<Section>) {
                mUser = user
                // Null block flags from the server count as false. The values go to both the
                // shared companion fields and this instance's copies so that onResume can restore
                // them.
                isBlocked = user.blocked ?: false
                youBlocked = user.youBlocked ?: false
                mIsBlocked = isBlocked
                mYouBlocked = youBlocked

                supportActionBar?.setTitle(user.name)

                val builder = SpannableStringBuilder()

                // When the name is missing, the translated "guest" text is shown instead.
                val name = mUser?.name ?: LanguagePages.get("guest")
                builder.append(name)

                // The age suffix gets its own size and color. Its span starts one past the name so
                // the space is skipped; for the name "Anna" (4 chars) and the age text "25 yrs" (6
                // chars) the span covers 5 until 11.
                if (mUser?.age?.isNotEmpty() == true) {
                    builder.append(" ")
                    val age = mUser?.age + " " + LanguagePages.get("y_o")
                    builder.append(age)
                    builder.setSpan(
                        AbsoluteSizeSpan(Utils.dpToPx(20)), name.length + 1, name.length + 1 + age.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    builder.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                this@ViewActivity,
                                R.color.text
                            )
                        ), name.length + 1, name.length + 1 + age.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                mUserName?.text = builder

                // The color int is turned into hex and its first two digits are dropped, leaving
                // RRGGBB for the HTML style. An opaque 0xFF333333 becomes "ff333333", then
                // "333333".
                val nameColor =
                    Integer.toHexString(ContextCompat.getColor(this@ViewActivity, R.color.text))
                        .substring(2)
                // Builds "<colored label>: looking-for, <colored label> min-max" as HTML. Both
                // labels use the same text color, and the age range prints as ageMin-ageMax, for
                // example 25-35.
                var token = String.format(
                    "<span style=\"color:#%s;\">%s:</span> %s, <span style=\"color:#%s;\">%s</span> %s-%s",
                    nameColor,
                    LanguagePages.get("field_looking_for"),
                    mUser?.lookingFor?.name,
                    Integer.toHexString(
                        ContextCompat.getColor(
                            this@ViewActivity,
                            R.color.text
                        )
                    ).substring(2),
                    LanguagePages.get("partner_age"),
                    mUser?.ageMin,
                    mUser?.ageMax
                )
                mLookingFor?.text = HtmlCompat.fromHtml(
                    token,
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )

                mUserLocation?.text = mUser?.location

                // Only the code "online" gives the online badge; any other value, null included,
                // shows offline.
                if (mUser?.onlineStatusCode == "online") {
                    mUserStatus?.background =
                        ContextCompat.getDrawable(this@ViewActivity, R.drawable.online)
                } else {
                    mUserStatus?.background =
                        ContextCompat.getDrawable(this@ViewActivity, R.drawable.offline)
                }
                // The accept prompt reads "<first> <last> <translated text>".
                mAcceptFriendMessage?.text = String.format(
                    "%s %s %s",
                    mUser?.firstName,
                    mUser?.lastName,
                    LanguagePages.get("text_accept_friend")
                )
                mAcceptFriend?.text = LanguagePages.get("accept")
                mDeclineFriend?.text = LanguagePages.get("decline")

                // When the viewed user has blocked the signed-in user, the call and message
                // buttons stay hidden. Otherwise the call button appears only for a VIP profile,
                // and the message button only when the "chatbox" module is active.
                if (!youBlocked) {
                    if (mUser?.isVip == true) {
                        mFabCall?.visibility = View.VISIBLE
                        mFabCall?.setOnClickListener {
                            // Calling also needs the signed-in user to be VIP; otherwise the
                            // subscription screen opens. When camera and microphone access is
                            // granted, the call opens with the viewed user's id in the last
                            // argument and null in the second, the reverse of the stream button. A
                            // refusal shows the returned message unless the activity is destroyed.
                            if (AuthHelper.isVip() == true) {

                                GrantHelper.permissions(
                                    this@ViewActivity,
                                    arrayOf(
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.RECORD_AUDIO
                                    )
                                ) { isGranted: Boolean, message: String ->
                                    if (isGranted) {
                                        NavigationHelper.janus(
                                            this@ViewActivity,
                                            null,
                                            AuthHelper.getId() ?: return@permissions,
                                            mUser?.id ?: return@permissions
                                        )
                                    } else if (!isDestroyed) {
                                        NotificationHelper.snackbar(this@ViewActivity, R.id.content, message)
                                    }
                                }

                            } else {
                                NavigationHelper.subscription(this@ViewActivity)
                            }
                        }
                    }
                    if (SettingsHelper.getActiveModules().contains("chatbox")) {
                        mFabMessage?.visibility = View.VISIBLE
                        mFabMessage?.setOnClickListener {
                            NavigationHelper.chatboxDialog(
                                this@ViewActivity,
                                mUser?.id ?: return@setOnClickListener,
                                mUser?.name,
                                mUser?.icon?.getImagePath("big")
                            )
                        }
                    }
                } else {
                    mFabCall?.visibility = View.GONE
                    mFabMessage?.visibility = View.GONE
                }

                // These flags may not be set yet if the friendlist status callback has not run. In
                // that case they are still false, and the block stays hidden until that callback
                // shows it.
                if (SettingsHelper.getActiveModules().contains("friendlist")) {
                    if (canFriendAccept) {
                        mAcceptFriendBlock?.visibility = View.VISIBLE
                        mAcceptFriend?.setOnClickListener {
                            acceptFriend()
                        }
                    } else {
                        mAcceptFriendBlock?.visibility = View.GONE
                    }

                    if (canFriendDecline) {
                        mDeclineFriend?.visibility = View.VISIBLE
                    } else {
                        mDeclineFriend?.visibility = View.GONE
                    }
                } else {
                    mAcceptFriendBlock?.visibility = View.GONE
                    mDeclineFriend?.visibility = View.GONE
                }

                // The gift button depends only on the "virtual_gifts" module, not on the block
                // flags.
                if (SettingsHelper.getActiveModules().contains("virtual_gifts")) {
                    mFabGift?.visibility = View.VISIBLE
                    mFabGift?.setOnClickListener {
                        // userId is populateData's parameter, so the gift goes to this screen's
                        // user even when another profile opened since.
                        NavigationHelper.sendGift(this@ViewActivity, userId)
                    }
                } else {
                    mFabGift?.visibility = View.GONE
                }

                // Loads the "great" image into the logo at 300x300, with the default avatar as
                // placeholder and on error. Both listener methods return false, so Glide still
                // applies the error drawable or the image itself. A failed load while offline also
                // opens the connection screen.
                if (mUserLogo != null) {
                    Glide
                        .with(this@ViewActivity)
                        .load(mUser?.icon?.getImagePath("great"))
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                if (!Utils.isConnectedToInternet()) {
                                    NavigationHelper.connect(this@ViewActivity)
                                }
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                return false
                            }
                        })
                        .placeholder(R.drawable.user_big)
                        .error(R.drawable.user_big)
                        .override(300, 300)
                        .into(mUserLogo!!)
                }

                // ViewStub.inflate can run only once per stub, and mStub is not cleared
                // afterwards, so this relies on the profile request succeeding once per activity.
                // sliderLayout was looked up in setupUI and must be non-null here, or the !!
                // throws.
                if (mStub != null) {
                    mStub?.inflate()

                    sliderView = MediaSlider(
                        this@ViewActivity, galleryActivityResultLauncher, user.id,
                        user.name, sliderLayout!!
                    )
                    sliderView?.load()
                }

                renderSections(sections)

            }
        })

        // These two requests start at the same time as the profile request, and the order in which
        // they finish is not fixed. populateData reads canFriendAccept and canFriendDecline when
        // the profile arrives, and the friendlist status callback sets the accept block and
        // decline button again if it comes back later.
        if (!isOwner()) {
            getFriendlistStatus(userId)
            getFavouriteStatus(userId)
        }
    }

    /**
     * Rebuilds the section list from scratch. Each section with at least one non-empty field gets
     * an inflated view holding its title and an HTML list of "label: value" lines. The list is
     * hidden when no section produced a view, including when the array is empty.
     */
    fun renderSections(sections: Array<Section>) {

        sectionsLayout?.removeAllViews()

        sections.forEachIndexed { index, section: Section ->

            var token = ""

            // An HTML line is built for every field, but only fields whose stringValue is
            // non-empty (null counts as empty) are appended. Each line ends with <br>, so the
            // fields appear one per line.
            section.fields.forEach { field ->

                val nameColorField = String.format(
                    "<span style=\"color:#%s;\">%s:</span> %s<br>", Integer.toHexString(
                        ContextCompat.getColor(
                            this@ViewActivity,
                            R.color.text
                        )
                    ).substring(2), field.name, field.stringValue
                )

                if (field.stringValue?.isNotEmpty() == true) {
                    token += nameColorField
                }

            }

            // The trimmed HTML string is shown below. If it is empty, no view is added for this
            // section, so sections whose fields are all empty are skipped.
            val spanned = token.trim()

            if (spanned.isNotEmpty()) {

                val layout = LayoutInflater.from(this@ViewActivity)
                    .inflate(R.layout.view_section, null, false)

                val sectionText = layout.findViewById<TextView>(R.id.section)!!
                sectionText.text = section.name
                val fieldsTextView = layout.findViewById<TextView>(R.id.fields)!!
                fieldsTextView.text = HtmlCompat.fromHtml(spanned, HtmlCompat.FROM_HTML_MODE_LEGACY)

                // Only the section at the last array index hides its separator; with 3 sections,
                // index 2 gives 3 >= 3.
                if (index + 1 >= sections.size) {
                    layout.findViewById<View>(R.id.separator)!!.visibility = View.GONE
                }

                sectionsLayout?.addView(layout)

            }

        }

        // Visibility depends on the views actually added, not on the size of the input array.
        sectionsLayout?.visibility =
            if ((sectionsLayout?.childCount ?: 0) > 0) View.VISIBLE else View.GONE

    }

    /**
     * Returns 0 when the Intent has no extras or no "id" key. The wink and favourite actions read
     * the id from here rather than from mUser.
     */
    private fun readUserIdExtra(): Int {
        val extras = intent.extras ?: return 0
        return extras.getInt("id", 0)
    }

    /**
     * Both menu resources are inflated into the same menu; onPrepareOptionsMenu decides which
     * items are visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.view, menu)
        menuInflater.inflate(R.menu.spam, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Runs after each invalidateOptionsMenu. It first hides every item, then shows items according
     * to the active modules and the current flags, so an item stays hidden unless a rule below
     * turns it on. The order matters: the youBlocked step hides items that the module steps turned
     * on, and the blacklist step runs after it so the blacklist items stay available.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)

        for (i in 0 until menu.size()) {
            menu.getItem(i).isVisible = false
        }

        val activeModules = SettingsHelper.getActiveModules()

        if (activeModules.contains("chatbox")) {
            menu.findItem(R.id.action_chatbox).setVisible(true)
                .setTitle(LanguagePages.get("send_message"))
        }

        // The video call item depends on no module; only youBlocked hides it.
        menu.findItem(R.id.action_video_chat).setVisible(true).setTitle(LanguagePages.get("video_call"))

        if (activeModules.contains("kisses")) {
            menu.findItem(R.id.action_send_kiss).setVisible(true).setTitle(LanguagePages.get("send_kiss"))
        }

        if (activeModules.contains("virtual_gifts")) {
            menu.findItem(R.id.action_send_gift).setVisible(true).setTitle(LanguagePages.get("send_gift"))
        }

        if (activeModules.contains("winks")) {
            menu.findItem(R.id.action_send_wink).setVisible(true).setTitle(LanguagePages.get("send_wink"))
        }

        // Each friend item is visible exactly when its flag is true. The titles are set anyway, so
        // they follow the current language.
        if (activeModules.contains("friendlist")) {
            menu.findItem(R.id.action_friend_request).setVisible(canFriendRequest).setTitle(
                LanguagePages.get("friend_send_request")
            )
            menu.findItem(R.id.action_friend_accept).setVisible(canFriendAccept).setTitle(
                LanguagePages.get("friend_accept_request")
            )
            menu.findItem(R.id.action_friend_decline).setVisible(canFriendDecline).setTitle(
                LanguagePages.get("friend_decline_request")
            )
            menu.findItem(R.id.action_friend_delete).setVisible(canFriendDelete).setTitle(
                LanguagePages.get("friend_delete")
            )
            menu.findItem(R.id.action_request_delete).setVisible(canRequestDelete).setTitle(
                LanguagePages.get("friend_cancel_request")
            )
        }

        if (activeModules.contains("favourites")) {
            // Favourite items are hidden on the user's own profile. isOwner returns false, so the
            // choice rests on isFavourite alone.
            val owner = isOwner()
            menu.findItem(R.id.action_favourite_add).setVisible(!isFavourite && !owner).setTitle(
                LanguagePages.get("favourite_add")
            )
            menu.findItem(R.id.action_favourite_delete).setVisible(isFavourite && !owner).setTitle(
                LanguagePages.get("favourite_remove")
            )
        }

        if (activeModules.contains("spam")) {
            menu.findItem(R.id.action_spam_mark).setVisible(true)
                .setTitle(LanguagePages.get("action_spam_mark"))
        }

        if (youBlocked) {
            menu.findItem(R.id.action_chatbox).isVisible = false
            menu.findItem(R.id.action_video_chat).isVisible = false
            menu.findItem(R.id.action_send_kiss).isVisible = false
            menu.findItem(R.id.action_send_gift).isVisible = false
            menu.findItem(R.id.action_send_wink).isVisible = false
            menu.findItem(R.id.action_friend_request).isVisible = false
        }

        // Exactly one of the two blacklist items is visible, chosen by the shared isBlocked flag,
        // which onResume restores from this instance's copy.
        if (activeModules.contains("blacklist")) {
            if (isBlocked) {
                menu.findItem(R.id.action_remove_from_blacklist).setVisible(true)
                    .setTitle(LanguagePages.get("action_blacklist_remove"))
                menu.findItem(R.id.action_add_to_blacklist).setVisible(false)
                    .setTitle(LanguagePages.get("action_blacklist_add"))
            } else {
                menu.findItem(R.id.action_remove_from_blacklist).setVisible(false)
                    .setTitle(LanguagePages.get("action_blacklist_remove"))
                menu.findItem(R.id.action_add_to_blacklist).setVisible(true)
                    .setTitle(LanguagePages.get("action_blacklist_add"))
            }
        }

        return true
    }

    /**
     * Always false, so the status requests in populateData always run and the favourite items
     * never hide for ownership.
     */
    private fun isOwner() = false

    /**
     * Hides the soft keyboard before finishing.
     */
    override fun close() {
        Utils.hideKeyboard(this)
        finish()
    }

    /**
     * Clearing mUser makes any later taps and menu actions return early through their mUser null
     * checks.
     */
    override fun onDestroy() {
        mUser = null

        super.onDestroy()
    }

    /**
     * Runs on the main thread when the language pages change. After the base handling, the two
     * button labels are read again; menu titles are refreshed in onPrepareOptionsMenu.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        setTexts()
    }

    /**
     * Nothing is handled until the profile has loaded. Items are matched in order: chat, video
     * call, kiss, gift, wink, the friend actions, favourites, spam, then blacklist. An item whose
     * module is not active, or an unknown id, reaches super. Most branches call
     * invalidateOptionsMenu right away, and the async ones do so again in their callbacks once the
     * state changes.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (mUser == null) {
            return false
        }
        val id = item.itemId
        val activeModules = SettingsHelper.getActiveModules()
        if (activeModules.contains("chatbox") && R.id.action_chatbox == id) {
            NavigationHelper.chatboxDialog(
                this, mUser?.id ?: return true, mUser?.name,
                mUser?.icon?.getImagePath("big")
            )
            invalidateOptionsMenu()
            return true
        } else if (R.id.action_video_chat == id) {

            // Uses the same permission flow as the call button, but without the VIP check.
            GrantHelper.permissions(
                this,
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
                )
            ) { isGranted: Boolean, message: String ->
                if (isGranted) {
                    NavigationHelper.janus(
                        this@ViewActivity,
                        null,
                        AuthHelper.getId() ?: return@permissions,
                        mUser?.id ?: return@permissions
                    )
                } else if (!isDestroyed) {
                    NotificationHelper.snackbar(this@ViewActivity, R.id.content, message)
                }
            }

            invalidateOptionsMenu()
            return true
        } else if (activeModules.contains("kisses") && R.id.action_send_kiss == id) {
            NavigationHelper.sendKiss(this, mUser?.id ?: return true)
            invalidateOptionsMenu()
            return true
        } else if (activeModules.contains("virtual_gifts") && R.id.action_send_gift == id) {
            NavigationHelper.sendGift(this, mUser?.id ?: return true)
            invalidateOptionsMenu()
            return true
        } else if (activeModules.contains("winks") && R.id.action_send_wink == id) {
            // The wink goes to the id from the Intent. The server's messages or errors are shown
            // in a snackbar, and a success is tracked as "engaged_winks".
            WinksApiClient.send(readUserIdExtra(), object : WinksApiClient.SendResponse {

                override fun onSuccess(messages: Array<String>) {
                    AnalyticsHelper.trackEvent("engaged_winks")
                    NotificationHelper.snackbar(this@ViewActivity, R.id.content, messages)
                }

                override fun onFailure(errors: Array<String>) {
                    NotificationHelper.snackbar(this@ViewActivity, R.id.content, errors)
                }
            })
            invalidateOptionsMenu()
            return true
        } else if (activeModules.contains("friendlist")) {

            // When friendlist is active but the id matches none of these, control continues to the
            // favourite checks below.
            if (R.id.action_friend_request == id) {
                NavigationHelper.friendshipRequest(
                    this,
                    mUser?.id ?: return true,
                    mUser?.name
                )
                invalidateOptionsMenu()
                return true
            } else if (R.id.action_friend_delete == id) {
                deleteFriend()
                return true
            } else if (R.id.action_request_delete == id) {
                deleteRequest()
                return true
            } else if (R.id.action_friend_accept == id) {
                acceptFriend()
                return true
            } else if (R.id.action_friend_decline == id) {
                declineFriend()
                return true
            }

        }

        if (activeModules.contains("favourites")) {
            if (R.id.action_favourite_add == id) {

                // Saves the Intent id as a favourite. Only a success flips isFavourite and redraws
                // the menu, so after a failure the current item stays shown.
                val req = Favourite()
                req.destId = readUserIdExtra()

                req.save(object : Favourite.SaveResponse {

                    override fun onSuccess(statuses: BooleanArray) {
                        isFavourite = true
                        invalidateOptionsMenu()
                        NotificationHelper.snackbar(
                            this@ViewActivity, R.id.content,
                            LanguagePages.get("success_favourite_add", "User was added to favorites successfully")
                        )
                    }

                    override fun onFailure(errors: Array<String>) {
                        NotificationHelper.snackbar(this@ViewActivity, R.id.content, errors)
                    }
                })
                // The menu is redrawn here as well, before the save answers, with the state
                // unchanged.
                invalidateOptionsMenu()
                return true
            } else if (R.id.action_favourite_delete == id) {

                val req = Favourite()
                req.destId = readUserIdExtra()

                req.delete(object : Favourite.DeleteResponse {

                    override fun onSuccess(statuses: BooleanArray) {
                        isFavourite = false
                        invalidateOptionsMenu()
                        NotificationHelper.snackbar(
                            this@ViewActivity, R.id.content,
                            LanguagePages.get("success_favourite_delete", "User was removed from favorites successfully")
                        )
                    }

                    override fun onFailure(errors: Array<String>) {
                        NotificationHelper.snackbar(this@ViewActivity, R.id.content, errors)
                    }
                })
                invalidateOptionsMenu()
                return true
            }
        }

        // Spam reports are filed against the "users_object" type with the loaded user's id.
        if (activeModules.contains("spam")) {
            if (R.id.action_spam_mark == id) {
                NavigationHelper.spam(this, "users_object", mUser?.id ?: return true)
                invalidateOptionsMenu()
                return true
            }
        }

        if (activeModules.contains("blacklist")) {
            if (R.id.action_add_to_blacklist == id) {
                addToBlacklist()
                return true
            } else if (R.id.action_remove_from_blacklist == id) {
                removeFromBlacklist()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns at once when no profile is loaded. On success both the shared and the instance block
     * flags become true, so the menu switches to the remove item.
     */
    private fun addToBlacklist() {
        BlacklistApiClient.add(mUser?.id ?: return, object : BlacklistApiClient.AddResponse {
            override fun onSuccess(message: String) {
                isBlocked = true
                mIsBlocked = true
                NotificationHelper.snackbar(this@ViewActivity, R.id.content, message)
                invalidateOptionsMenu()
            }

            override fun onFailure(errors: Array<String>) {
                NotificationHelper.snackbar(this@ViewActivity, R.id.content, errors)
            }

        })
    }

    /**
     * Mirrors addToBlacklist: on success both block flags become false and the add item returns.
     */
    private fun removeFromBlacklist() {
        BlacklistApiClient.delete(mUser?.id ?: return, object : BlacklistApiClient.DeleteResponse {
            override fun onSuccess(message: String) {
                isBlocked = false
                mIsBlocked = false
                NotificationHelper.snackbar(this@ViewActivity, R.id.content, message)
                invalidateOptionsMenu()
            }

            override fun onFailure(errors: Array<String>) {
                NotificationHelper.snackbar(this@ViewActivity, R.id.content, errors)
            }

        })
    }

    /**
     * On success the flags move to the friends state, in which only delete stays true.
     * FriendStatusChangedEvent is posted through a main-thread Handler, so subscribers receive it
     * after this callback returns.
     */
    fun acceptFriend() {
        FriendlistApiClient.acceptFriend(
            mUser?.id ?: return,
            object : FriendlistApiClient.AcceptFriendResponse {
                override fun onSuccess() {
                    canFriendRequest = false
                    canFriendAccept = false
                    canFriendDecline = false
                    canFriendDelete = true
                    canRequestDelete = false
                    mAcceptFriendBlock?.visibility = View.GONE
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        EventBus.getDefault().post(FriendStatusChangedEvent())
                    }
                    invalidateOptionsMenu()
                    NotificationHelper.snackbar(
                        this@ViewActivity, R.id.content,
                        LanguagePages.get("friend_request_accepted")
                    )
                }

                override fun onFailure(errors: Array<String>) {
                    NotificationHelper.snackbar(this@ViewActivity, R.id.content, errors)
                }
            })
    }

    /**
     * On success only a new friend request is allowed, and the accept block hides.
     */
    fun declineFriend() {
        FriendlistApiClient.declineFriend(
            mUser?.id ?: return,
            object : FriendlistApiClient.DeclineFriendResponse {
                override fun onSuccess() {
                    canFriendRequest = true
                    canFriendAccept = false
                    canFriendDecline = false
                    canFriendDelete = false
                    canRequestDelete = false
                    mAcceptFriendBlock?.visibility = View.GONE
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        EventBus.getDefault().post(FriendStatusChangedEvent())
                    }
                    invalidateOptionsMenu()
                    NotificationHelper.snackbar(
                        this@ViewActivity, R.id.content,
                        LanguagePages.get("friend_request_declined")
                    )
                }

                override fun onFailure(errors: Array<String>) {
                    NotificationHelper.snackbar(this@ViewActivity, R.id.content, errors)
                }
            })
    }

    /**
     * On success the flags return to the state where only a new request is allowed, and
     * FriendStatusChangedEvent is posted after this callback.
     */
    fun deleteFriend() {
        FriendlistApiClient.deleteFriend(
            mUser?.id ?: return,
            object : FriendlistApiClient.DeleteFriendResponse {
                override fun onSuccess() {
                    canFriendRequest = true
                    canFriendAccept = false
                    canFriendDecline = false
                    canFriendDelete = false
                    canRequestDelete = false
                    mAcceptFriendBlock?.visibility = View.GONE
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        EventBus.getDefault().post(FriendStatusChangedEvent())
                    }
                    invalidateOptionsMenu()
                    NotificationHelper.snackbar(
                        this@ViewActivity,
                        R.id.content,
                        LanguagePages.get("friend_deleted")
                    )
                }

                override fun onFailure(errors: Array<String>) {
                    NotificationHelper.snackbar(this@ViewActivity, R.id.content, errors)
                }
            })
    }

    /**
     * Uses the same server call as deleteFriend and ends in the same flag state, but posts
     * FriendshipRequestChangedEvent and shows the cancelled text.
     */
    fun deleteRequest() {
        FriendlistApiClient.deleteFriend(
            mUser?.id ?: return,
            object : FriendlistApiClient.DeleteFriendResponse {
                override fun onSuccess() {
                    canFriendRequest = true
                    canFriendAccept = false
                    canFriendDecline = false
                    canFriendDelete = false
                    canRequestDelete = false
                    mAcceptFriendBlock?.visibility = View.GONE
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        EventBus.getDefault().post(FriendshipRequestChangedEvent())
                    }
                    invalidateOptionsMenu()
                    NotificationHelper.snackbar(
                        this@ViewActivity,
                        R.id.content,
                        LanguagePages.get("friend_request_canceled")
                    )
                }

                override fun onFailure(errors: Array<String>) {
                    NotificationHelper.snackbar(this@ViewActivity, R.id.content, errors)
                }
            })
    }

    /**
     * Clears the shared active flag and detaches the button listeners; any exception from
     * detaching is ignored.
     */
    override fun onPause() {
        super.onPause()
        active = false
        try {
            addOrDeleteEvents(false)
        } catch (e: Exception) {
        }
    }

    /**
     * Checks login again each time the screen comes back. It then restores this instance's block
     * flags into the shared fields before redrawing the menu, since another profile screen may
     * have changed them. Listeners are reattached and the button labels refreshed.
     */
    override fun onResume() {
        super.onResume()
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }
        active = true
        isBlocked = mIsBlocked
        youBlocked = mYouBlocked
        invalidateOptionsMenu()
        try {
            addOrDeleteEvents(true)
        } catch (e: Exception) {
        }
        setTexts()
    }

    /**
     * Only the send-message and stream labels are set here; the other texts come from populateData
     * and onPrepareOptionsMenu.
     */
    fun setTexts() {
        mSendMsgBtn?.text = LanguagePages.get("send_message")
        streamButton?.text = LanguagePages.get("join_stream")
    }

    /**
     * Binds every view field once. An id missing from the layout leaves its field null, which the
     * safe calls allow; sliderLayout is the exception, since populateData unwraps it with !!.
     */
    private fun setupUI() {
        mUserName = findViewById(R.id.user_name)
        mLookingFor = findViewById(R.id.looking_for)
        mUserStatus = findViewById(R.id.user_status)
        mUserLocation = findViewById(R.id.user_location)
        mUserLogo = findViewById(R.id.user_logo)
        mFabCall = findViewById(R.id.fabCall)
        mFabMessage = findViewById(R.id.fabMessage)
        mFabGift = findViewById(R.id.fabGift)
        mAcceptFriendBlock = findViewById(R.id.acceptFriendDialogContainer)
        mAcceptFriend = findViewById(R.id.btnAccept)
        mDeclineFriend = findViewById(R.id.btnCancel)
        mAcceptFriendMessage = findViewById(R.id.messageText)
        mPhotos = findViewById(R.id.text_photos)
        mStub = findViewById<ViewStub>(R.id.slider_stub)
        sliderLayout = findViewById(R.id.profile_slider_layout)
        sectionsLayout = findViewById(R.id.sections)
        mSendMsgBtn = findViewById(R.id.send_msg_btn)
        streamButton = findViewById(R.id.join_stream)
    }

    /**
     * Shared by every ViewActivity and readable from other classes; each new profile screen
     * overwrites userId and the block flags. active is true between onResume and onPause.
     */
    companion object {
        var isBlocked = false
        var youBlocked = false

        var userId = 0

        private const val notifyStartIdsForProfile = 100000000
        /**
         * Keys are notification ids, each being notifyStartIdsForProfile plus a user id; onCreate
         * reads only the keys, and a null map means no profile notification is cancelled.
         */
        var profileIdsForNotify: HashMap<Int, Long>? = null

        var active = false
    }

}
