/*
 * Shows one user's media items as a swipeable, full-screen gallery built from MediaApiClient
 * results, with one GalleryPhoto per item in a ViewFlipper. A GestureDetector gets touches from
 * both dispatchTouchEvent and the flipper's touch listener: horizontal flings flip pages, and taps
 * outside the toolbar toggle full-screen mode. Each time a fade-in animation ends, showPhoto runs,
 * which updates position, title and options menu and may ask for a private-album password. The
 * owner can upload, record, edit or delete items, and anyone else can report them. After an
 * upload, recording or edit, the list is cleared and populateData reloads it; recordings and edits
 * try to reopen the item that was shown before.
 */
package ru.privalix.app.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.ViewFlipper
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.Date
import kotlin.math.abs
import ru.privalix.app.R
import ru.privalix.app.api.MediaApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.HistoryHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.dialogs.MenuDialogFragment
import ru.privalix.app.helpers.utils.GrantHelper
import ru.privalix.app.helpers.utils.Report
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.GalleryPhoto
import ru.privalix.app.models.Media

/**
 * Touch listeners are attached in onResume and removed in onPause, so gestures are only handled
 * while the activity is in the foreground.
 */
class GalleryActivity : BaseActivity() {
    /**
     * True only when the gallery belongs to the logged-in user. It chooses between the owner menu
     * and the report menu, and is passed into each GalleryPhoto.
     */
    private var edit = false
    private var userName: String? = null
    private var userId = 0
    private var detector: GestureDetector? = null
    /**
     * Index i here matches child i of mPhotos, because addPhoto is called in list order. Deletion
     * relies on this by removing the same index from both.
     */
    private val photos = ArrayList<GalleryPhoto>()
    override var isBottomNavigation = false
    private var mPhotos: ViewFlipper? = null
    /**
     * Index of the shown item. It can equal photos.size when the list is empty, so every reader
     * checks it against photos.size first.
     */
    private var position = 0
    /**
     * Total reported by the server, not photos.size. It is decremented on delete and fills the [m]
     * placeholder in the title.
     */
    private var count = 0
    private var fullMode = false
    /**
     * Comes from the server's closed flag, and is also set once a password prompt is launched.
     * While it is true, showPhoto never prompts again.
     */
    private var lockPrivate = false
    /**
     * Attached to the flipper's in-animation, so position changes only after a flip's fade
     * finishes, not at the moment of the fling.
     */
    val animationListener: Animation.AnimationListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) { // each time new photo showed
            if (mPhotos != null) {
                showPhoto(mPhotos!!.displayedChild)
            }
        }
    }

    /**
     * Passing true wires the flipper's touch listener and the animation listener. Passing false
     * detaches both, so no page changes or password prompts fire while paused.
     */
    private fun addOrRemoveEvents(aOuter: Boolean) {
        if (aOuter) {
            mPhotos?.setOnTouchListener { _: View, aEvent: MotionEvent ->
                if (photos.size == 0) { // no photos for interaction
                    return@setOnTouchListener false
                }
                if (detector != null) {
                    detector!!.onTouchEvent(aEvent)
                }
                // Returning false leaves the event unconsumed by this listener, so the flipper's
                // normal handling still runs.
                false
            }
            mPhotos?.inAnimation?.setAnimationListener(animationListener)
        } else {
            mPhotos?.setOnTouchListener(null)
            mPhotos?.inAnimation?.setAnimationListener(null)
        }
    }

    /**
     * super runs first so child views and the toolbar still get every event. The value returned is
     * only the detector's result, and super's result is discarded.
     */
    override fun dispatchTouchEvent(aEvent: MotionEvent): Boolean {
        super.dispatchTouchEvent(aEvent)
        var swipeResult = false
        if (detector != null) {
            swipeResult = detector!!.onTouchEvent(aEvent)
        }
        return swipeResult
    }

    override var isBackNavigation = true

    /**
     * Turns raw gestures into page flips and full-screen toggles, reading and changing the
     * activity's state directly.
     */
    inner class SwipeGestureDetector : GestureDetector.SimpleOnGestureListener() {

        /**
         * GestureDetector only reports a fling or tap for a gesture whose down event was claimed,
         * so this must return true.
         */
        override fun onDown(aEvent: MotionEvent): Boolean {
            return true
        }

        // Обработаем отпускание пальца
        // return - обработали событие или нет
        override fun onFling(
            aEvent1: MotionEvent?,
            aEvent2: MotionEvent,
            aVelocityX: Float,
            aVelocityY: Float
        ): Boolean {
            // The start event can be null when the detector missed the down event; without it no
            // distance can be measured.
            if (aEvent1 == null) {
                return false
            }
            val dx = aEvent2.x - aEvent1.x
            val dy = aEvent2.y - aEvent1.y
            var result = false

            // горизонтальное смещение больше минимального, и вертикального
            if (abs(dx) > abs(dy) && abs(dx) > 100f && abs(aVelocityX) > 100f) {
                if (dx > 0) { // swipe left to right
                    mPhotos?.showPrevious()
                } else { // swipe right to left
                    mPhotos?.showNext()
                }
                result = true
            }
            return result
        }

        /**
         * Always returns false, so a tap is never consumed here, even when it toggles full-screen
         * mode.
         */
        override fun onSingleTapUp(aEvent: MotionEvent): Boolean {
            if (photos.size == 0) {
                return false
            }
            if (position >= photos.size) {
                return false
            }
            // rawX and rawY are screen coordinates, which match the getLocationOnScreen
            // coordinates used by isPointInsideView.
            if (isPointInsideView(
                    aEvent.rawX,
                    aEvent.rawY,
                    photos[position].likesBox
                )
            ) { // likes box area clicked - не трогаем
                return false
            }
            // Taps inside the toolbar are left to the toolbar. If there is no toolbar, taps never
            // toggle the mode.
            if (toolbar != null &&
                !isPointInsideView(aEvent.rawX, aEvent.rawY, toolbar!!)
            ) { // full view mode
                // Every GalleryPhoto gets the new mode, not just the one on screen, so pages
                // flipped to later match.
                fullMode = !fullMode
                for (photo in photos) {
                    photo.setMode(fullMode)
                }
                if (fullMode) {
                    val appBar =
                        findViewById<AppBarLayout>(R.id.app_bar)
                    appBar?.visibility = View.GONE
                    if (bottomView != null) {
                        bottomView!!.visibility = View.GONE
                    }
                    if (bottomAppBar != null) {
                        bottomAppBar!!.visibility = View.GONE
                    }
                } else {
                    val appBar =
                        findViewById<AppBarLayout>(R.id.app_bar)
                    appBar?.visibility = View.VISIBLE
                    if (bottomView != null) {
                        bottomView!!.visibility = View.VISIBLE
                    }
                    if (bottomAppBar != null) {
                        bottomAppBar!!.visibility = View.VISIBLE
                    }
                }
            }
            return false
        }
    }

    /**
     * Each early return below leaves detector or data unset. The activity then just navigates
     * elsewhere, and the rest of setup is skipped.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(aSavedInstance: Bundle?) {
        super.onCreate(aSavedInstance)

        setContentView(R.layout.gallery)

        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }

        // Must exist before onResume wires the flipper's touch listener, which forwards events to
        // it.
        detector = GestureDetector(this, SwipeGestureDetector())

        mPhotos = findViewById(R.id.photos)
        if (mPhotos != null) {
            // The fade-in animation set here is the one addOrRemoveEvents later hooks, so flips
            // only report their end when it exists.
            mPhotos!!.setInAnimation(this, android.R.anim.fade_in)
            mPhotos!!.setOutAnimation(this, android.R.anim.fade_out)
        }

        val extras = intent.extras
        if (extras == null) {
            NavigationHelper.users(this)
            return
        }

        // A user_id of 0, whether missing or explicit, is treated as no user and sends the user to
        // the users screen.
        userId = extras.getInt("user_id", 0)
        val mediaId = extras.getInt("media_id", 0)
        // A missing user_name becomes an empty string rather than null, so addPhoto does not skip
        // items because of it.
        userName = extras.getString("user_name") ?: ""
        if (userId == 0) {
            NavigationHelper.users(this)
            return
        }

        val authUser = AuthHelper.load()
        if (authUser.id != null && userId == authUser.id) {
            edit = true
        }

        // media_id picks which item to open first. A value of 0 or an unknown id leaves the
        // gallery on the first item.
        populateData(userId, mediaId)
    }

    /**
     * Drops the GalleryPhoto objects, which each hold the flipper and their own views.
     */
    override fun onDestroy() {
        photos.clear()
        super.onDestroy()
    }

    override fun close() {
        Utils.hideKeyboard(this)
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(aEvent: ChangeLanguagePagesEvent) {
        super.onMessageEvent(aEvent)
        setTexts()
    }

    override fun onResume() {
        super.onResume()
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }
        // Listeners are attached only after the login check, so a logged-out user gets no gesture
        // handling.
        addOrRemoveEvents(true)
    }

    override fun onPause() {
        super.onPause()
        addOrRemoveEvents(false)
    }

    /**
     * The menu resource is chosen once by edit; which of its items show is decided in
     * onPrepareOptionsMenu.
     */
    override fun onCreateOptionsMenu(aMenu: Menu): Boolean {
        if (edit) {
            menuInflater.inflate(R.menu.media, aMenu)
        } else {
            menuInflater.inflate(R.menu.spam, aMenu)
        }
        return true
    }

    /**
     * Runs after each invalidateOptionsMenu, which showPhoto calls, so the items shown follow the
     * current item.
     */
    override fun onPrepareOptionsMenu(aMenu: Menu): Boolean {
        if (edit) {
            if (photos.size > position) {
                aMenu.findItem(R.id.action_photo_upload).setVisible(true)
                    .title = LanguagePages.get("gallery_btn_upload")
                aMenu.findItem(R.id.action_photo_delete).setVisible(true)
                    .title = LanguagePages.get("delete")
                // Editing is offered only for items whose media type is "gallery_image"; other
                // types, such as recordings, hide this action.
                aMenu.findItem(R.id.action_photo_edit)
                    .setVisible(
                        position < photos.size && photos[position]
                            .media
                            .type == "gallery_image"
                    )
                    .title = LanguagePages.get("text_edit_photo")
            } else {
                aMenu.findItem(R.id.action_photo_upload).isVisible = false
                aMenu.findItem(R.id.action_photo_delete).isVisible = false
                aMenu.findItem(R.id.action_photo_edit).isVisible = false
            }
        } else {
            // isSpamMarked must be exactly false. A null value hides the report action just as
            // true does, and the unmark action is always hidden.
            if (photos.size > position && photos[position].media.isSpamMarked == false) {
                aMenu.findItem(R.id.action_spam_mark).setVisible(true)
                    .title = LanguagePages.get("action_spam_mark")
                aMenu.findItem(R.id.action_spam_unmark).isVisible = false
            } else {
                aMenu.findItem(R.id.action_spam_mark).isVisible = false
                aMenu.findItem(R.id.action_spam_unmark).isVisible = false
            }
        }
        return super.onPrepareOptionsMenu(aMenu)
    }

    override fun onOptionsItemSelected(aItem: MenuItem): Boolean {
        // Guards every branch below from indexing photos out of range, for example while a reload
        // is still empty.
        if (position >= photos.size) { // prevent error
            invalidateOptionsMenu()
            return true
        }

        val id = aItem.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_photo_upload) {
            uploadPhotoDialog()

            invalidateOptionsMenu()
            return true
        } else if (id == R.id.action_photo_edit) {
            // The result is set before the editor opens, so the caller sees RESULT_OK even if the
            // edit is cancelled.
            setResult(Activity.RESULT_OK)

            val mediaId = photos[position].media.id
            if (mediaId != null) {
                NavigationHelper.editGalleryImage(
                    editGalleryResultLauncher,
                    mediaId,
                    userName
                )

                invalidateOptionsMenu()
            }
            return true
        } else if (id == R.id.action_photo_delete) {
            // Deletion is asynchronous. position is read again inside onSuccess, so a swipe during
            // the request changes which index is removed.
            MediaApiClient.delete(
                photos[position].media,
                object : MediaApiClient.DeleteResponse {
                    override fun onSuccess(aMessages: Array<String>) {
                        // Both removals use the same index so photos and the flipper's children
                        // stay aligned.
                        photos.removeAt(position)
                        mPhotos?.removeViewAt(position)
                        count--

                        if (count == 0) {
                            HistoryHelper.back()
                            return
                        }

                        // For example, with count 3 and position 2, deleting the last item drops
                        // count to 2 and clamps position to 1.
                        if (position >= count) {
                            position = count - 1
                        }

                        NotificationHelper.snackbar(
                            this@GalleryActivity, R.id.content,
                            aMessages
                        )

                        setResult(Activity.RESULT_OK)
                    }

                    override fun onFailure(aErrors: Array<String>) {
                        NotificationHelper.snackbar(
                            this@GalleryActivity,
                            R.id.content,
                            aErrors
                        )
                    }
                })
        } else if (id == R.id.action_spam_mark) {
            val mediaId = photos[position].media.id
            if (mediaId != null) {
                NavigationHelper.spam(
                    this, "media_object",
                    mediaId, userId, userName
                )
                invalidateOptionsMenu()
            }
            return true
        } else if (id == R.id.action_spam_unmark) {
            invalidateOptionsMenu()
            return true
        }

        return super.onOptionsItemSelected(aItem)
    }

    /**
     * The four options map by index: 0 picks from the gallery, 1 uses the camera, 2 records video
     * and 3 records audio. Any exception while building or showing the dialog is reported, not
     * thrown.
     */
    fun uploadPhotoDialog() {
        try {
            MenuDialogFragment.newInstance(
                arrayOf(
                    LanguagePages.get("choose_image"),
                    LanguagePages.get("take_photo"),
                    LanguagePages.get("record_video"),
                    LanguagePages.get("record_audio")
                ),
                object : MenuDialogFragment.OnSelectListener {
                    override fun onSelect(aItem: Int) {
                        if (aItem == 0) { // choose photo from gallery
                            val permissions: MutableList<String> =
                                ArrayList()
                            // Storage read permission is requested only on API 23 to 29. On other
                            // versions an empty list is passed to GrantHelper.
                            if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 30) {
                                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                            }

                            GrantHelper.permissions(
                                this@GalleryActivity,
                                permissions.toTypedArray<String>()
                            ) { aGranted: Boolean, aMessage: String ->
                                if (aGranted) {
                                    photoFromGallery()
                                } else if (!isDestroyed) {
                                    NotificationHelper.snackbar(
                                        this@GalleryActivity,
                                        R.id.content, aMessage
                                    )
                                }
                            }
                        } else if (aItem == 1) { // take photo from camera
                            val permissions: MutableList<String> =
                                ArrayList()
                            // Write permission is requested only on API 23 to 29, because the
                            // camera path writes into the app's own files directory.
                            if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 30) {
                                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            }
                            if (Build.VERSION.SDK_INT >= 23) {
                                permissions.add(Manifest.permission.CAMERA)
                            }

                            GrantHelper.permissions(
                                this@GalleryActivity,
                                permissions.toTypedArray<String>()
                            ) { aGranted: Boolean, aMessage: String ->
                                if (aGranted) {
                                    photoFromCamera()
                                } else if (!isDestroyed) {
                                    NotificationHelper.snackbar(
                                        this@GalleryActivity,
                                        R.id.content, aMessage
                                    )
                                }
                            }
                        } else if (aItem == 2) { // record new video
                            // Recording results come back through recordResultLauncher, which
                            // reloads the gallery.
                            NavigationHelper.recordMedia(
                                recordResultLauncher,
                                "video"
                            )
                        } else if (aItem == 3) { // record new audio
                            NavigationHelper.recordMedia(
                                recordResultLauncher,
                                "audio"
                            )
                        }
                    }
                }
            ).show(supportFragmentManager, "image")
        } catch (e: Exception) {
            Report.crash(e)
        }
    }

    /**
     * Silently skips the item when the flipper or userName is missing, which leaves the flipper
     * and photos without that item.
     */
    private fun addPhoto(data: Media, width: Int) {
        if (mPhotos == null || userName == null) {
            return
        }
        photos.add(GalleryPhoto(mPhotos!!, userName!!, edit, data, width))
    }

    /**
     * result on enter password for private album
     */
    var privateRequestResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { }

    /**
     * result on take photo from camera
     */
    var mediaCameraResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // pictureImagePath is set by photoFromCamera before the camera starts. Without it there is
        // no file to load.
        if (it.resultCode == RESULT_OK && !pictureImagePath.isNullOrEmpty()) {
            Utils.showProgress()

            Glide.with(this)
                .asBitmap()
                .load(File(pictureImagePath!!))
                .into(object : CustomTarget<Bitmap?>() {
                    override fun onLoadCleared(placeholder: Drawable?) {}
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {
                        // The temporary file is deleted in finally, whether or not the upload
                        // started. A failure here only hides the progress indicator.
                        try {
                            onPhotoSelect(resource)
                        } catch (e: Exception) {
                            Utils.hideProgress()
                        } finally {
                            if (!pictureImagePath.isNullOrEmpty()) { // remove temporary file
                                File(pictureImagePath!!).delete()
                            }
                        }
                    }
                })
        }
    }

    /**
     * result of from select photo from gallery
     */
    var mediaGalleryResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == RESULT_OK) {
            val data = it.data
            // A result with no URI, or with Uri.EMPTY, is ignored without any message.
            if (data == null || data.data == null || Uri.EMPTY == data.data) {
                return@registerForActivityResult
            }

            try {
                val bitmap: Bitmap?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val source = ImageDecoder.createSource(
                        contentResolver,
                        data.data!!
                    )
                    bitmap = ImageDecoder.decodeBitmap(source)
                } else {
                    bitmap = MediaStore.Images.Media.getBitmap(
                        contentResolver,
                        data.data
                    )
                }
                // Decode failures are swallowed by the catch below, so the user gets no feedback
                // and no upload happens.
                onPhotoSelect(bitmap)
            } catch (e: Exception) {
                // image could not be decoded
            }
        }
    }

    /**
     * result on edit photo activity
     */
    var editGalleryResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Before clearing, the current item's id is saved so populateData can reopen the edited
        // item. With an empty list, 0 is used and the gallery opens on the first item.
        if (it.resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK)

            val mediaId = if (photos.isNotEmpty()) photos[position].media.id ?: 0 else 0
            position = 0

            photos.clear()
            mPhotos?.removeAllViews()

            invalidateOptionsMenu()
            populateData(userId, mediaId)
        }
    }

    /**
     * result on camera or audio recorded and file selected
     */
    var recordResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Same reload as after an edit: the current item's id is saved, state is cleared and data
        // is reloaded from the server.
        if (it.resultCode == RESULT_OK) { // reload photos with new
            setResult(Activity.RESULT_OK)

            val mediaId =
                if (photos.isNotEmpty()) photos[position].media.id
                    ?: 0 else 0
            position = 0

            photos.clear()
            if (mPhotos != null) {
                mPhotos!!.removeAllViews()
            }

            invalidateOptionsMenu()
            populateData(userId, mediaId)
        }
    }

    /**
     * A null bitmap only hides the progress indicator. Otherwise the image is resized to 1024 by
     * Utils.getResizedBitmap and uploaded.
     */
    private fun onPhotoSelect(aBitmap: Bitmap?) {
        if (aBitmap == null) {
            Utils.hideProgress()
            return
        }
        // upload photo
        Utils.showProgress()
        Media.uploadImage(Utils.getResizedBitmap(aBitmap, 1024), object : Media.SaveResponse {
            override fun onSuccess(messages: Array<String?>) {
                Utils.hideProgress()

                // Setting position to 0 together with populateData(userId, 0) reopens the reloaded
                // gallery at its first item.
                position = 0

                photos.clear()
                mPhotos?.removeAllViews()

                invalidateOptionsMenu()
                populateData(userId, 0)

                NotificationHelper.snackbar(
                    this@GalleryActivity,
                    R.id.content,
                    LanguagePages.get("image_saved")
                )
            }

            override fun onFailure(errors: Array<String?>) {
                Utils.hideProgress()

                NotificationHelper.snackbar(
                    this@GalleryActivity,
                    R.id.content, errors
                )
            }
        })
    }

    /**
     * Shared between photoFromCamera, which sets it, and the camera result callback, which reads
     * it and deletes the file.
     */
    internal var pictureImagePath: String? = null
    internal fun photoFromCamera() {
        // The path is in the app's private files directory, named photo plus a yyyyMMdd_HHmmss
        // timestamp and .jpg, so each shot gets its own file.
        pictureImagePath = filesDir.toString() +
                "/photo" + Utils.formatDate(
            Date(),
            "yyyyMMdd_HHmmss"
        ) + ".jpg"
        if (pictureImagePath == null) {
            return
        }

        NavigationHelper.camera(mediaCameraResultLauncher, pictureImagePath!!)
    }

    fun photoFromGallery() {
        val photoPickerIntent = Intent()
        photoPickerIntent.action = Intent.ACTION_PICK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            photoPickerIntent.data = MediaStore.Images.Media.getContentUri("external")
        } else {
            photoPickerIntent.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        photoPickerIntent.type = "image/*"
        mediaGalleryResultLauncher.launch(
            Intent.createChooser(photoPickerIntent, LanguagePages.get("select_file"))
        )
    }

    /**
     * Clears both lists first, then fills them asynchronously. A failed request or a count of 0
     * leaves the gallery empty with its title unchanged.
     */
    private fun populateData(aUserId: Int, mediaId: Int) {
        photos.clear()
        mPhotos?.removeAllViews()

        MediaApiClient.list(aUserId, object : MediaApiClient.ListResponse {
            override fun onSuccess(
                media: Array<Media>,
                aCount: Int, aClosed: Boolean
            ) {
                lockPrivate = aClosed
                count = aCount

                if (aCount == 0) { // no albums
                    return
                }

                // image width for large images
                val orientation = resources.configuration.orientation
                // In landscape the flipper's width is used, otherwise its height; the result is
                // capped at 300. For example, a portrait height of 1600 becomes 300, a landscape
                // width of 250 stays 250, and an unmeasured 0 becomes 300.
                var imageWidth =
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) mPhotos?.width ?: 0 else mPhotos?.height ?: 0
                if (imageWidth == 0 || imageWidth > 300) {
                    imageWidth = 300
                }

                // If several items match mediaId the last one wins. If none match, position keeps
                // its earlier value, which every caller sets to 0 beforehand.
                for (aMedia in media) {
                    addPhoto(aMedia, imageWidth)
                    if (aMedia.id != null && aMedia.id == mediaId) {
                        position = photos.size - 1
                    }
                }

                // This jumps straight to the item. showPhoto is called here directly, so the title
                // and the password check do not wait for the fade animation.
                mPhotos?.displayedChild = position
                showPhoto(position)
            }

            override fun onFailure(errors: Array<String>) {}
        })
    }

    /**
     * For example, if n_of_m is "[n] of [m]", position 1 and count 5 give the text "2 of 5" after
     * the file label.
     */
    private fun setTexts() {
        val parent = LanguagePages.get("file")
        val page = LanguagePages.get("n_of_m")

        supportActionBar?.title = "$parent $page"
            .replace("[n]", (position + 1).toString())
            .replace("[m]", count.toString())
    }

    /**
     * Also runs for positions past the end: it then skips the access check but still stores the
     * position and refreshes the title and menu.
     */
    private fun showPhoto(aPosition: Int) {
        if (aPosition < photos.size) {
            val data = photos[aPosition].media

            if (!lockPrivate) {
                val authUserId = AuthHelper.id
                // Prompts only for a viewer who is not the owner, or not identified, when the item
                // is marked as inaccessible. Once prompted, lockPrivate blocks further prompts.
                if ((authUserId == null || userId != authUserId) &&
                    data.isNotAccess == true
                ) { // enter password for private gallery
                    lockPrivate = true

                    NavigationHelper.privateRequest(
                        privateRequestResultLauncher,
                        userId, (data.id ?: 0)
                    )
                }
            }
        }

        position = aPosition
        setTexts()
        invalidateOptionsMenu()
    }

    companion object {
        /**
         * Bounds are strict, so a point exactly on an edge counts as outside. For example, a
         * 200x50 view at (0,100) contains (10,120) but not (0,120).
         */
        fun isPointInsideView(x: Float, y: Float, view: View): Boolean {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val viewX = location[0]
            val viewY = location[1]

            // point is inside view bounds
            return ((x > viewX && x < (viewX + view.width)) &&
                    (y > viewY && y < (viewY + view.height)))
        }
    }
}
