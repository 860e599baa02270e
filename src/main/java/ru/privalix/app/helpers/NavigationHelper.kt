/*
 * Turns named app destinations into started screens. Each function builds an explicit Intent for
 * one destination class and copies its arguments into extras under fixed string keys. It then
 * either starts the Intent from the caller's Activity or hands it to an ActivityResultLauncher, so
 * the outcome returns to whoever registered that launcher. Every function does nothing when its
 * Activity or launcher is null, so callers can pass a possibly missing screen without checking.
 * Several shortcuts route through home, which either switches the page of a HomeActivity already
 * showing or starts one with page and filter extras. The extra key strings are the contract with
 * the receiving screens, so renaming one here needs the same change where it is read.
 */
package ru.privalix.app.helpers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings

import androidx.activity.result.ActivityResultLauncher

import ru.privalix.app.activities.AccountActivity
import ru.privalix.app.activities.AllowLocationActivity
import ru.privalix.app.activities.AudioActivity
import ru.privalix.app.activities.BlacklistActivity
import ru.privalix.app.activities.CameraXActivity
import ru.privalix.app.activities.ChangeEmailActivity
import ru.privalix.app.activities.ChangePasswordActivity
import ru.privalix.app.activities.ChatboxDialogActivity
import ru.privalix.app.activities.ConfirmActivity
import ru.privalix.app.activities.ConnectActivity
import ru.privalix.app.activities.DeleteAccountActivity
import ru.privalix.app.activities.EditActivity
import ru.privalix.app.activities.EditImageGalleryActivity
import ru.privalix.app.activities.EditPhotoActivity
import ru.privalix.app.activities.EmbedActivity
import ru.privalix.app.activities.ErrorActivity
import ru.privalix.app.activities.FavouritesActivity
import ru.privalix.app.activities.FriendsActivity
import ru.privalix.app.activities.FriendshipRequestActivity
import ru.privalix.app.activities.GalleryActivity
import ru.privalix.app.activities.GiftsFragment
import ru.privalix.app.activities.GuestsFragment
import ru.privalix.app.activities.HomeActivity
import ru.privalix.app.activities.ImageActivity
import ru.privalix.app.activities.InfoActivity
import ru.privalix.app.activities.JanusActivity
import ru.privalix.app.activities.KissesActivity
import ru.privalix.app.activities.LanguageActivity
import ru.privalix.app.activities.LikedMeActivity
import ru.privalix.app.activities.LoginActivity
import ru.privalix.app.activities.LogoutActivity
import ru.privalix.app.activities.MatchActivity
import ru.privalix.app.activities.MatchesActivity
import ru.privalix.app.activities.MediaPermissionsActivity
import ru.privalix.app.activities.NearestUsersActivity
import ru.privalix.app.activities.OnePaymentActivity
import ru.privalix.app.activities.PaymentActivity
import ru.privalix.app.activities.PrivateRequestActivity
import ru.privalix.app.activities.RecordMediaActivity
import ru.privalix.app.activities.RegisterActivity
import ru.privalix.app.activities.RestoreActivity
import ru.privalix.app.activities.SendGiftActivity
import ru.privalix.app.activities.SendKissActivity
import ru.privalix.app.activities.SendTicketActivity
import ru.privalix.app.activities.ServiceActivity
import ru.privalix.app.activities.ServicesActivity
import ru.privalix.app.activities.SettingsActivity
import ru.privalix.app.activities.SpamActivity
import ru.privalix.app.activities.SubscriptionActivity
import ru.privalix.app.activities.TicketsActivity
import ru.privalix.app.activities.VideoActivity
import ru.privalix.app.activities.ViewActivity
import ru.privalix.app.activities.WelcomeActivity
import ru.privalix.app.activities.WinksFragment
import ru.privalix.app.activities.WithdrawalActivity
import ru.privalix.app.activities.WithdrawalHistoryActivity
import ru.privalix.app.models.User

object NavigationHelper {

    @JvmStatic
    fun account(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, AccountActivity::class.java))
    }

    @JvmStatic
    fun allowLocation(activityResultLauncher: ActivityResultLauncher<Intent>?) {
        if (activityResultLauncher != null) {

            // Launcher-based functions receive no Activity, so the Intent's package context is
            // taken from ApplicationHelper's application context. The result of
            // AllowLocationActivity is delivered to the callback the launcher was registered with.
            val intent = Intent(
                ApplicationHelper.instance?.getApplicationContext(),
                AllowLocationActivity::class.java
            )

            activityResultLauncher.launch(intent)
        }
    }

    @JvmStatic
    fun blacklist(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, BlacklistActivity::class.java))
    }

    @JvmStatic
    fun camera(activityResultLauncher: ActivityResultLauncher<Intent>?, pictureImagePath: String) {

        if (activityResultLauncher != null) {
            val intent = Intent(
                ApplicationHelper.instance?.getApplicationContext(),
                CameraXActivity::class.java
            )
            // The caller's file path travels to CameraXActivity under the key filename, and the
            // camera's result comes back through the launcher.
            intent.putExtra("filename", pictureImagePath)
            activityResultLauncher.launch(intent)
        }
    }

    @JvmStatic
    fun changeEmail(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, ChangeEmailActivity::class.java))
    }

    @JvmStatic
    fun changePassword(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, ChangePasswordActivity::class.java))
    }

    @JvmStatic
    fun chatbox(activity: Activity?) {
        // chatbox is not a separate screen but a page of HomeActivity, selected by the page
        // string.
        home(activity, "chatbox")
    }

    @JvmStatic
    fun chatboxDialog(
        activity: Activity?,
        contactId: Int,
        contactName: String?,
        contactLogo: String?
    ) {

        if (activity != null) {

            // Name and logo may be null and are still put under their keys, so
            // ChatboxDialogActivity must cope with null values for them.
            val intent = Intent(activity, ChatboxDialogActivity::class.java)

            intent.putExtra("contact_id", contactId)
            intent.putExtra("contact_name", contactName)
            intent.putExtra("contact_logo", contactLogo)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun confirm(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, ConfirmActivity::class.java))
    }

    @JvmStatic
    fun connect(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, ConnectActivity::class.java))
    }

    @JvmStatic
    fun deleteAccount(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, DeleteAccountActivity::class.java))
    }

    /**
     * This overload edits through a launcher so the caller gets EditActivity's result. The other
     * edit overload further down starts the same screen from an Activity, with section extras and
     * no result.
     */
    @JvmStatic
    @JvmOverloads
    fun edit(activityResultLauncher: ActivityResultLauncher<Intent>?, focusOn: String? = null) {

        if (activityResultLauncher != null) {

            val intent = Intent(
                ApplicationHelper.instance?.getApplicationContext(),
                EditActivity::class.java
            )

            // focus_on is added only for a non-empty string, so null and "" both launch
            // EditActivity with no focus extra. For example, edit(launcher, "about") puts focus_on
            // = about.
            if (focusOn != null && focusOn.length > 0) {
                intent.putExtra("focus_on", focusOn)
            }

            activityResultLauncher.launch(intent)
        }
    }

    @JvmStatic
    fun editGalleryImage(
        activityResultLauncher: ActivityResultLauncher<Intent>?,
        id: Int,
        userName: String?
    ) {

        if (activityResultLauncher != null) {

            val intent = Intent(
                ApplicationHelper.instance?.getApplicationContext(),
                EditImageGalleryActivity::class.java
            )

            // The numeric id and user name go to EditImageGalleryActivity, and its result returns
            // through the launcher rather than to an Activity.
            intent.putExtra("id", id)
            intent.putExtra("user_name", userName)

            activityResultLauncher.launch(intent)
        }
    }

    @JvmStatic
    fun editPhoto(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, EditPhotoActivity::class.java))
    }

    @JvmStatic
    fun embed(activity: Activity?, embedUrl: String?) {

        if (activity != null) {

            val intent = Intent(activity, EmbedActivity::class.java)

            intent.putExtra("embed_url", embedUrl)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun error(activity: Activity?) {

        if (activity != null) {
            val intent = Intent(activity, ErrorActivity::class.java)
            // If an ErrorActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
            // activities above it instead of stacking another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun favorites(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, FavouritesActivity::class.java))
    }

    @JvmStatic
    fun featured(activity: Activity?) {
        // This takes the same HomeActivity route as users(activity, "featured"): page users,
        // filter featured.
        home(activity, "users", "featured")
    }

    @JvmStatic
    fun friends(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, FriendsActivity::class.java))
    }

    @JvmStatic
    fun friendshipRequest(
        activity: Activity?,
        userId: Int,
        userName: String?
    ) {

        if (activity != null) {

            val intent = Intent(activity, FriendshipRequestActivity::class.java)

            intent.putExtra("user_id", userId)
            intent.putExtra("user_name", userName)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun gallery(
        activityResultLauncher: ActivityResultLauncher<Intent>?,
        userId: Int,
        userName: String?,
        mediaId: Int
    ) {

        if (activityResultLauncher != null) {

            val intent = Intent(
                ApplicationHelper.instance?.getApplicationContext(),
                GalleryActivity::class.java
            )

            // The screen is started through the launcher, so whatever GalleryActivity sets as its
            // result reaches the launcher's callback along with these three extras.
            intent.putExtra("user_id", userId)
            intent.putExtra("user_name", userName)
            intent.putExtra("media_id", mediaId)

            activityResultLauncher.launch(intent)
        }
    }

    @JvmStatic
    fun galleryImage(
        activity: Activity?,
        url: String?,
        type: String?
    ) {

        // A null type, or any type other than the four handled below, starts nothing. The url may
        // be null and is passed through as is.
        if (activity != null && type != null) {

            // The type string picks both the screen and the extra key. For example, type
            // gallery_video with url u starts VideoActivity with video_url = u. gallery_embed
            // reuses ImageActivity and stores u under embed_url instead of image_url.
            when (type) {

                "gallery_image" -> {

                    val intent =
                        Intent(activity, ImageActivity::class.java)

                    intent.putExtra("image_url", url)

                    activity.startActivity(intent)
                }

                "gallery_audio" -> {

                    val intent =
                        Intent(activity, AudioActivity::class.java)

                    intent.putExtra("audio_url", url)

                    activity.startActivity(intent)
                }

                "gallery_video" -> {

                    val intent =
                        Intent(activity, VideoActivity::class.java)

                    intent.putExtra("video_url", url)

                    activity.startActivity(intent)
                }

                "gallery_embed" -> {

                    val intent =
                        Intent(activity, ImageActivity::class.java)

                    intent.putExtra("embed_url", url)

                    activity.startActivity(intent)
                }
            }
        }
    }

    @JvmStatic
    fun gifts(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, GiftsFragment::class.java))
    }

    @JvmStatic
    fun guests(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, GuestsFragment::class.java))
    }

    @JvmStatic
    @JvmOverloads
    fun home(
        activity: Activity?,
        page: String?,
        filter: String? = null
    ) {

        // chatbox, featured, lastRegistered, likeMe, profile and users all call this function, so
        // a change here affects every one of them.
        if (activity != null) {

            // When the caller already is the HomeActivity, no new screen starts. setActive
            // switches its page and filter in place, so the back stack does not grow.
            if (activity is HomeActivity) {

                activity.setActive(page, filter)

            } else {

                val intent = Intent(activity, HomeActivity::class.java)

                // CLEAR_TOP closes the activities above an existing HomeActivity in the task
                // instead of stacking a second one. The page and filter extras then carry the
                // requested page, with filter null when it was not given.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                intent.putExtra("page", page)
                intent.putExtra("filter", filter)

                activity.startActivity(intent)
            }
        }
    }

    @JvmStatic
    fun image(
        activity: Activity?,
        imageUrl: String?,
        mediaType: String?
    ) {

        if (activity != null) {

            val intent = Intent(activity, ImageActivity::class.java)

            intent.putExtra("image_url", imageUrl)
            intent.putExtra("media_type", mediaType)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun info(activity: Activity?, pageGid: String) {

        if (activity != null) {

            val intent = Intent(activity, InfoActivity::class.java)

            // privacy and terms reuse this function with the fixed gids privacy-and-security and
            // legal-terms.
            intent.putExtra("page_gid", pageGid)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun janus(
        activity: Activity?,
        feedId: Int?,
        userId: Int?,
        contactId: Int?
    ) {

        if (activity != null) {

            val intent = Intent(activity, JanusActivity::class.java)

            intent.putExtra("feed_id", feedId)
            intent.putExtra("user_id", userId)
            intent.putExtra("contact_id", contactId)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun kisses(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, KissesActivity::class.java))
    }

    @JvmStatic
    fun language(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, LanguageActivity::class.java))
    }

    @JvmStatic
    fun lastRegistered(activity: Activity?) {
        home(activity, "users", "last_registered")
    }

    @JvmStatic
    fun likeMe(activity: Activity?) {
        home(activity, "like_me")
    }

    @JvmStatic
    fun likedMe(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, LikedMeActivity::class.java))
    }

    @JvmStatic
    fun locationSettings(activityResultLauncher: ActivityResultLauncher<Intent>?) {

        if (activityResultLauncher != null) {

            // This is an implicit system action rather than an app screen, so it needs no package
            // context. The launcher's callback fires when the user returns from the system
            // location settings.
            activityResultLauncher.launch(
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            )
        }
    }

    @JvmStatic
    fun login(activity: Activity?) {

        if (activity != null) {

            val intent = Intent(activity, LoginActivity::class.java)

            // If LoginActivity is already in the task, CLEAR_TOP closes the activities above it
            // rather than stacking another login screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun logout(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, LogoutActivity::class.java))
    }

    @JvmStatic
    fun match(activity: Activity?, user: User?) {

        if (activity != null && user != null) {

            val intent = Intent(activity, MatchActivity::class.java)

            // The logo path is the user's icon image for the big size, read through getImagePath.
            // The name and id are copied straight from the User.
            intent.putExtra("user_logo", user.icon.getImagePath("big"))
            intent.putExtra("user_name", user.name)
            intent.putExtra("user_id", user.id)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun matches(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, MatchesActivity::class.java))
    }

    @JvmStatic
    fun mediaPermissions(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, MediaPermissionsActivity::class.java))
    }

    @JvmStatic
    fun nearestUsers(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, NearestUsersActivity::class.java))
    }

    @JvmStatic
    fun onePayment(activity: Activity?, amount: Float) {

        if (activity != null) {

            val intent = Intent(activity, OnePaymentActivity::class.java)

            // The three onePayment overloads share OnePaymentActivity and differ by payment_type.
            // This one is account, with a Float amount; service carries service_gid and
            // activate_immediately; subscription carries group_gid and period_id. Kotlin picks the
            // overload from the argument types.
            intent.putExtra("payment_type", "account")
            intent.putExtra("amount", amount)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun payment(activity: Activity?, serviceGid: String?) {

        if (activity != null) {

            val intent = Intent(activity, PaymentActivity::class.java)

            intent.putExtra("service_gid", serviceGid)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun privacy(activity: Activity?) {
        info(activity, "privacy-and-security")
    }

    @JvmStatic
    fun privateRequest(
        activityResultLauncher: ActivityResultLauncher<Intent>?,
        userId: Int,
        mediaId: Int
    ) {

        if (activityResultLauncher != null) {

            // Here ApplicationHelper.instance itself serves as the package context, rather than
            // its application context. The request's result still returns through the launcher.
            val intent = Intent(
                ApplicationHelper.instance,
                PrivateRequestActivity::class.java
            )

            intent.putExtra("user_id", userId)
            intent.putExtra("media_id", mediaId)

            activityResultLauncher.launch(intent)
        }
    }

    @JvmStatic
    fun profile(activity: Activity?) {
        home(activity, "profile")
    }

    @JvmStatic
    @JvmOverloads
    fun recordMedia(
        activityResultLauncher: ActivityResultLauncher<Intent>?,
        recordMode: String = "video"
    ) {

        if (activityResultLauncher != null) {

            // Here the package context comes from ApplicationHelper's current activity, not its
            // application context. recordMode defaults to video, so recordMedia(launcher) asks
            // RecordMediaActivity to record video.
            val intent = Intent(
                ApplicationHelper.instance?.getActivity(),
                RecordMediaActivity::class.java
            )

            intent.putExtra("record_mode", recordMode)

            activityResultLauncher.launch(intent)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun register(
        activity: Activity?,
        bundle: Bundle? = null
    ) {

        if (activity != null) {

            val intent = Intent(activity, RegisterActivity::class.java)

            // When a bundle is given, all of its entries are copied into the Intent's extras; with
            // no bundle, RegisterActivity starts without extras.
            if (bundle != null) {
                intent.putExtras(bundle)
            }

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun restore(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, RestoreActivity::class.java))
    }

    @JvmStatic
    fun sendGift(activity: Activity?, userId: Int) {

        if (activity != null) {

            val intent = Intent(activity, SendGiftActivity::class.java)

            intent.putExtra("user_id", userId)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun sendKiss(activity: Activity?, userId: Int) {

        if (activity != null) {

            val intent = Intent(activity, SendKissActivity::class.java)

            intent.putExtra("user_id", userId)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun sendTicket(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, SendTicketActivity::class.java))
    }

    @JvmStatic
    fun serviceForm(activity: Activity?, serviceGid: String?) {

        if (activity != null) {

            val intent = Intent(activity, ServiceActivity::class.java)

            intent.putExtra("service_gid", serviceGid)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun services(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, ServicesActivity::class.java))
    }

    @JvmStatic
    fun settings(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, SettingsActivity::class.java))
    }

    @JvmOverloads
    @JvmStatic
    fun spam(
        activity: Activity?,
        typeGid: String?,
        objectId: Int,
        userId: Int = 0,
        userName: String? = ""
    ) {

        if (activity != null) {

            val intent = Intent(activity, SpamActivity::class.java)

            intent.putExtra("type_gid", typeGid)
            intent.putExtra("object_id", objectId)

            // A userId of 0 or less and a null or empty userName count as absent, and their keys
            // are left out. So spam(activity, "chat", 5) puts only type_gid = chat and object_id =
            // 5, while spam(activity, "chat", 5, 12, name) with a non-empty name also adds user_id
            // and user_name.
            if (userId > 0) intent.putExtra("user_id", userId)
            if (userName != null && userName.length > 0) intent.putExtra("user_name", userName)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun subscription(
        activityResultLauncher: ActivityResultLauncher<Intent>?,
        groupGid: String?
    ) {

        if (activityResultLauncher != null) {

            // This is the launcher variant of subscription, so SubscriptionActivity's result
            // returns to the launcher's callback. The Activity variant at the end of the object
            // starts the same screen with no result.
            val intent = Intent(
                ApplicationHelper.instance?.getActivity(),
                SubscriptionActivity::class.java
            )

            intent.putExtra("group_gid", groupGid)

            activityResultLauncher.launch(intent)
        }
    }

    @JvmStatic
    fun terms(activity: Activity?) {
        info(activity, "legal-terms")
    }

    @JvmStatic
    fun tickets(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, TicketsActivity::class.java))
    }

    @JvmStatic
    @JvmOverloads
    fun users(activity: Activity?, filter: String? = null) {
        // A null filter reaches HomeActivity as a null argument or extra, which is the same as
        // calling home(activity, "users").
        home(activity, "users", filter)
    }

    @JvmStatic
    fun video(activity: Activity?, videoUrl: String?) {

        if (activity != null) {

            val intent = Intent(activity, VideoActivity::class.java)

            intent.putExtra("video_url", videoUrl)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun view(activity: Activity?, id: Int) {

        if (activity != null) {

            val intent = Intent(activity, ViewActivity::class.java)

            intent.putExtra("id", id)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun welcome(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, WelcomeActivity::class.java))
    }

    @JvmStatic
    fun winks(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, WinksFragment::class.java))
    }

    @JvmStatic
    fun withdrawal(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, WithdrawalActivity::class.java))
    }

    @JvmStatic
    fun withdrawalHistory(activity: Activity?) {
        if (activity != null) activity.startActivity(Intent(activity, WithdrawalHistoryActivity::class.java))
    }

    @JvmStatic
    fun edit(activity: Activity?, sectionCode: String?, sectionName: String?) {

        if (activity != null) {

            val intent = Intent(activity, EditActivity::class.java)

            // This edit opens EditActivity at a section using the camelCase keys sectionCode and
            // sectionName, unlike focus_on in the launcher variant. EditActivity is therefore
            // reached with two different sets of extras.
            intent.putExtra("sectionCode", sectionCode)
            intent.putExtra("sectionName", sectionName)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun onePayment(
        activity: Activity?,
        serviceGid: String,
        activateImmediately: Boolean
    ) {

        if (activity != null) {

            val intent = Intent(activity, OnePaymentActivity::class.java)

            intent.putExtra("payment_type", "service")
            intent.putExtra("service_gid", serviceGid)
            // activate_immediately is a Boolean extra. serviceGid is non-null in this overload,
            // unlike in payment and serviceForm.
            intent.putExtra("activate_immediately", activateImmediately)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun onePayment(
        activity: Activity?,
        groupGid: String,
        periodId: Int
    ) {

        if (activity != null) {

            val intent = Intent(activity, OnePaymentActivity::class.java)

            intent.putExtra("payment_type", "subscription")
            intent.putExtra("group_gid", groupGid)
            // period_id is an Int extra. This overload's parameters must stay distinct in type
            // from the service overload's (String, Boolean), or calls would become ambiguous.
            intent.putExtra("period_id", periodId)

            activity.startActivity(intent)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun subscription(
        activity: Activity?,
        groupGid: String? = null
    ) {

        if (activity != null) {

            val intent = Intent(activity, SubscriptionActivity::class.java)

            // groupGid defaults to null, so subscription(activity), from Kotlin or Java, starts
            // SubscriptionActivity with a null group_gid extra.
            intent.putExtra("group_gid", groupGid)

            activity.startActivity(intent)
        }
    }
}
