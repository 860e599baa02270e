/*
 * Shows one gallery photo, fetched by id, in a square crop view and lets the user rotate, re-crop
 * or delete it on the server. onCreate checks login, reads the id from the intent and posts
 * /media/getPhoto. It builds a Media from the response's "data" map, downloads that file into the
 * crop view, stores the bitmap size and shows the button container. The rotate buttons post a
 * rotate request and turn the local view only once the server's response passes the permission
 * check. Save converts the crop rectangle back to unrotated image coordinates and posts
 * /media/recrop, while delete goes through a confirm dialog and MediaApiClient using the loaded
 * media.
 */
package ru.privalix.app.activities

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

import com.canhub.cropper.CropImageView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.privalix.app.R
import ru.privalix.app.api.ApiClient
import ru.privalix.app.api.ApiClient.ApiMessage
import ru.privalix.app.api.MediaApiClient
import ru.privalix.app.events.ChangeLanguagePagesEvent
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.DownloadImageHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.GalleryImage
import ru.privalix.app.models.Media

import com.google.gson.internal.LinkedTreeMap

class EditImageGalleryActivity : BaseActivity() {

    override var isBackNavigation = true
    override var isBottomNavigation = false

    var photoImageView: CropImageView? = null
    var fabContainer: LinearLayout? = null

    /**
     * Id of the edited upload, taken from the "id" extra and 0 when that extra is absent. It is
     * sent as the getPhoto id, as a path segment of the rotate URLs and as upload_id for recrop.
     */
    private var photoId = 0

    /**
     * Pixel size of the downloaded bitmap, set in processFinish. Both stay 0 until a bitmap
     * arrives, and the save handler uses them to map the crop origin when the view is rotated by
     * 90, 180 or 270 degrees.
     */
    var imageWidth: Int = 0
    var imageHeight: Int = 0

    /**
     * Set only by a getPhoto response that carries a "data" map, so deletePhoto does nothing until
     * that response has been handled.
     */
    private var media: Media? = null
    private var userName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.edit_photo)

        // The login check runs before the intent is read or any request is sent. On failure the
        // layout is already set, but no data is loaded and the buttons get no listeners.
        if(!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }

        this.let {
            intent?.let {
                photoId     = it.getIntExtra("id",0)
                userName    = it.getStringExtra("user_name")
            }
        }

        if(userName == null)
            userName = ""

        photoImageView = findViewById(R.id.photoImageView)
        if(photoImageView != null) {
            // A 1:1 ratio plus the fixed-ratio flag keeps the crop window square, which is why the
            // save handler sends the crop width as both width and height.
            photoImageView!!.setAspectRatio(1, 1)
        }

        photoImageView?.setFixedAspectRatio(true)

        val params = HashMap<String, String>()
        params["id"] = Convert.stringValue(photoId)

            // The handler stops at the first of three outcomes. A permission failure queues
            // access_denied and opens the subscription screen. Server errors are shown in one
            // snackbar. Otherwise the photo is parsed and downloaded.
            ApiClient.getInstance()?.post("/media/getPhoto", params, object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiMessage>, success: ArrayList<ApiMessage>) {
                    if(!Utils.checkPermissions(response)) {
                        val messagesHelper = MessagesHelper.getInstance()
                        messagesHelper?.add(LanguagePages.get("access_denied"))

                        NavigationHelper.subscription((ApplicationHelper.instance)?.activity, SettingsHelper.getSubscription())
                        return
                    }

                    if(error.isNotEmpty()) {
                        val errors = arrayListOf<String>()
                        for (err in error)
                            errors.add(err.text)
                        NotificationHelper.snackbar(this@EditImageGalleryActivity, R.id.content, errors.toTypedArray())
                        return
                    }

                    // Only a Gson LinkedTreeMap under "data" is parsed. If Media.load throws, the
                    // exception is printed and the partly filled media is still kept.
                    if(response.containsKey("data") && response["data"] is LinkedTreeMap<*, *>) {
                        val r = Utils.getMapItem(response, "data") ?: return
                        media = Media()
                        try { media!!.load(r) }
                        catch (e: Exception) { e.printStackTrace() }

                        if(media!!.fileUrl != null) {
                            // The progress indicator is hidden in processFinish even when the
                            // bitmap is null, and the button container is made visible either way.
                            // The buttons therefore appear once the download attempt ends, whether
                            // or not an image was shown.
                            Utils.showProgress()
                            val downloadImageHelper = DownloadImageHelper(object: DownloadImageHelper.DownloadImageResponse {
                                override fun processFinish(bitmap: Bitmap?) {
                                    bitmap?.let {
                                        photoImageView?.setImageBitmap(it)
                                        imageWidth = it.width
                                        imageHeight = it.height
                                    }
                                    Utils.hideProgress()
                                    fabContainer?.visibility = View.VISIBLE
                                }
                            })
                            downloadImageHelper.execute(media!!.fileUrl!!)
                        }
                    }
                }
            })

        fabContainer = findViewById(R.id.fabContainer)
        val fabRotateLeft = findViewById<ImageView>(R.id.fabRotateLeft)
        val fabRotateRight = findViewById<ImageView>(R.id.fabRotateRight)
        val fabSaveImage = findViewById<ImageView>(R.id.fabSaveImage)

        // In both rotate handlers, the angle in the server path and the angle passed to
        // rotateImage have opposite signs: this one posts 90 and rotates the view by -90. Change
        // both values together so the view keeps matching the server copy.
        fabRotateLeft?.setOnClickListener {
            Utils.showProgress()
            val params = HashMap<String, String>()
            ApiClient.getInstance()?.post("/media/rotate/$photoId/90", params, object: ApiClient.ApiResponseHandler() {
                override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiMessage>, success: ArrayList<ApiMessage>) {
                    Utils.hideProgress()

                    if(!Utils.checkPermissions(response)) {
                        val messagesHelper = MessagesHelper.getInstance()
                        messagesHelper?.add(LanguagePages.get("access_denied"))

                        NavigationHelper.subscription((ApplicationHelper.instance)?.activity, SettingsHelper.getSubscription())
                        return
                    }

                    // Only the permission result is checked here, not the error list, so any
                    // permitted response rotates the view.
                    photoImageView?.rotateImage(-90)
                }

                // On failure the progress indicator is hidden and the view is not rotated.
                override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiMessage>, success: ArrayList<ApiMessage>) {
                    Utils.hideProgress()
                }
            })
        }
        fabRotateRight?.setOnClickListener {

            Utils.showProgress()
            val params = HashMap<String, String>()
            ApiClient.getInstance()?.post("/media/rotate/$photoId/-90", params, object: ApiClient.ApiResponseHandler() {
                override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiMessage>, success: ArrayList<ApiMessage>) {
                    Utils.hideProgress()

                    if(!Utils.checkPermissions(response)) {
                        val messagesHelper = MessagesHelper.getInstance()
                        messagesHelper?.add(LanguagePages.get("access_denied"))

                        NavigationHelper.subscription((ApplicationHelper.instance)?.activity, SettingsHelper.getSubscription())
                        return
                    }

                    // Mirrors the left button: the server gets -90 and the view turns by +90.
                    photoImageView?.rotateImage(90)
                }

                override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiMessage>, success: ArrayList<ApiMessage>) {
                    Utils.hideProgress()
                }
            })

        }
        fabSaveImage?.setOnClickListener {

            Utils.showProgress()

            // A null crop rectangle turns into zero width and a zero origin through the elvis
            // defaults below.
            val cropRect = photoImageView?.cropRect

            val width = cropRect?.width()
            val rotateDegrees: Int? = photoImageView?.rotatedDegrees

            // Map the crop origin from the rotated view back to the original image
            val x1 = when (rotateDegrees) {
                0 -> cropRect?.left ?: 0
                90 -> imageHeight - (cropRect?.bottom ?: 0)
                180 -> imageWidth - (cropRect?.right ?: 0)
                270 -> cropRect?.top ?: 0
                else -> cropRect?.left ?: 0
            }

            val y1 = when (rotateDegrees) {
                0 -> cropRect?.top ?: 0
                90 -> cropRect?.left ?: 0
                180 -> imageHeight - (cropRect?.bottom ?: 0)
                270 -> imageWidth - (cropRect?.right ?: 0)
                else -> cropRect?.top ?: 0
            }

            val params = HashMap<String, String>()
            params["data[x1]"] = Convert.stringValue(x1)
            params["data[y1]"] = Convert.stringValue(y1)
            params["data[width]"] = Convert.stringValue(width?: 0)
            // Height reuses the width because the fixed 1:1 ratio keeps the crop square.
            params["data[height]"] = Convert.stringValue(width?: 0)
            params["upload_id"] = Convert.stringValue(photoId)

            ApiClient.getInstance()?.post("/media/recrop", params, object : ApiClient.ApiResponseHandler() {
                override fun onSuccess(response: MutableMap<String, Any?>, error: ArrayList<ApiMessage>, success: ArrayList<ApiMessage>) {
                    Utils.hideProgress()

                    if(!Utils.checkPermissions(response)) {
                        val messagesHelper = MessagesHelper.getInstance()
                        messagesHelper?.add(LanguagePages.get("access_denied"))

                        NavigationHelper.subscription((ApplicationHelper.instance)?.activity, SettingsHelper.getSubscription())
                        return
                    }

                    // Errors can arrive two ways: the top-level error list, shown together in one
                    // snackbar, or an "errors" list inside data, shown one snackbar per entry and
                    // ending the handler. In both cases the activity stays open.
                    if(error.isNotEmpty()) {
                        val errors = arrayListOf<String>()
                        for (err in error)
                            errors.add(err.text)
                        NotificationHelper.snackbar(this@EditImageGalleryActivity, R.id.content, errors.toTypedArray())
                        errors.clear()
                    } else {
                        val map = Utils.getMapItem(response, "data")
                        if(map != null) {
                            val errors = Utils.getListItem(map, "errors")
                            if (errors != null) {
                                for (err in errors) {
                                    val errText = Convert.stringValue(err)
                                    NotificationHelper.snackbar(this@EditImageGalleryActivity, R.id.content, errText)
                                }
                                errors.clear()
                                return
                            }
                        }

                        // The local cropped bitmap is only checked here, not sent. If it is null,
                        // the activity stays open after the server has already accepted the
                        // recrop.
                        if(photoImageView?.getCroppedImage() == null) {
                            NotificationHelper.snackbar(this@EditImageGalleryActivity, R.id.content, "Error image")
                            return
                        }

                        // On success the image_saved message is queued for the next screen and the
                        // activity finishes without setting a result code.
                        val messagesHelper = MessagesHelper.getInstance()
                        messagesHelper?.add(LanguagePages.get("image_saved"))

                        finish()
                    }
                }

                override fun onFailure(response: MutableMap<String, Any?>, error: ArrayList<ApiMessage>, success: ArrayList<ApiMessage>) {
                    Utils.hideProgress()
                }
            })

        }

    }

    /**
     * The photo menu provides the delete action handled below.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.photo, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Delete first asks for confirmation, and only the positive button calls deletePhoto. The
        // method returns false after showing the dialog and does not pass the item to the
        // superclass.
        if(item.itemId == R.id.action_photo_delete) {
            AlertDialog.Builder(this).let {
                it.setMessage(LanguagePages.get("text_confirm_delete"))
                it.setPositiveButton(LanguagePages.get("ok"), { dialog, _ ->
                    dialog?.dismiss()

                    deletePhoto()
                })
                it.setNegativeButton(LanguagePages.get("btn_action"), { dialog, _ ->
                    dialog?.dismiss()
                })
                it.setCancelable(true)
                it.setOnDismissListener(DialogInterface.OnDismissListener { dialogInterface ->
                    dialogInterface.dismiss()
                })
                it.show()
            }
            return false
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Login is checked again each time the activity resumes, so a logged-out session is sent to
     * login even when returning from another screen.
     */
    override fun onResume() {
        super.onResume()

        if(!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }
    }

    /**
     * EventBus delivers this on the main thread, so the action bar title can be updated directly.
     * Within this class the title is set only when the language event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: ChangeLanguagePagesEvent) {
        super.onMessageEvent(event)
        setLangs()
    }

    private fun setLangs() {
        supportActionBar?.setTitle(LanguagePages.get("text_edit_photo"))
    }

    /**
     * The keyboard is hidden before finishing. Successful deletion takes this path.
     */
    override fun close() {
        Utils.hideKeyboard(this)
        finish()
    }

    private fun saveImage() {
        if(photoImageView != null) {
            val bitmap = photoImageView!!.getCroppedImage()
            if(bitmap != null) {
                Utils.showProgress()
                val galleryImage = GalleryImage()
                galleryImage.bitmap = bitmap
                galleryImage.description = media?.description
                galleryImage.permissions = media?.permissions
                galleryImage.id = media?.id

                MediaApiClient.saveImage(galleryImage, object : MediaApiClient.SaveImageResponse {
                    override fun onSuccess(messages: Array<String>) {
                        Utils.hideProgress()
                        MessagesHelper.getInstance()?.add(LanguagePages.get("image_saved"))

                        setResult(RESULT_OK)

                        close()
                    }

                    override fun onFailure(errors: Array<String>) {
                        Utils.hideProgress()
                        NotificationHelper.snackbar(this@EditImageGalleryActivity, R.id.content, errors)
                    }
                })
            }
        }
    }

    /**
     * Does nothing while media is null. On success the server messages replace the message queue
     * through set rather than add, RESULT_OK is set and the activity closes. On failure the errors
     * are shown and the user stays on this screen.
     */
    private fun deletePhoto() {
        if (media == null) return
        Utils.showProgress()
        MediaApiClient.delete(media!!, object : MediaApiClient.DeleteResponse {
            override fun onSuccess(messages: Array<String>) {
                Utils.hideProgress()
                MessagesHelper.getInstance()?.set(messages)

                setResult(RESULT_OK)

                close()
            }

            override fun onFailure(errors: Array<String>) {
                Utils.hideProgress()
                NotificationHelper.snackbar(this@EditImageGalleryActivity, R.id.content, errors)
            }
        })
    }

}
