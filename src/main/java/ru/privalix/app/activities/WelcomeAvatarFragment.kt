/*
 * Lets the user pick an avatar during the welcome flow, from the gallery or from a new camera
 * shot, shows it, and hands it to the hosting WelcomeActivity on save. A menu dialog leads through
 * a permission request to one of two activity-result launchers. Both paths end in onAvatarSelect,
 * which keeps a resized copy in avatar and marks it unsaved. save then passes that copy to
 * saveAvatar or, if nothing changed since the last save, calls next. An avatar passed in through
 * newInstance arguments is shown when the view is created and counts as already saved.
 */
package ru.privalix.app.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

import java.io.File
import java.util.Date

import ru.privalix.app.R
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.dialogs.MenuDialogFragment
import ru.privalix.app.helpers.utils.GrantHelper
import ru.privalix.app.helpers.utils.Utils

import com.bumptech.glide.request.target.CustomTarget
import androidx.activity.result.ActivityResult
import com.bumptech.glide.request.transition.Transition
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.ActivityResultLauncher

class WelcomeAvatarFragment : Fragment() {
    var avatarLabel: TextView? = null
    var avatarImage: ImageView? = null
    var mSave: Button? = null
    /**
     * Copy produced by Utils.getResizedBitmap with 1024; this copy, not the bitmap on screen, is
     * what save hands to the activity.
     */
    var avatar: Bitmap? = null
    /**
     * Set to true by a new pick and cleared once saveAvatar is called; save uses it to choose
     * between uploading and moving on with next.
     */
    var unsaved: Boolean = false
    /**
     * Path the camera is told to write to; avatarFromCamera sets it before launching and the
     * camera callback reads it back to find the photo.
     */
    private var pictureImagePath: String? = null
    /**
     * The camera result is handled only when the capture returned RESULT_OK and a target path was
     * set.
     */
    var avatarCameraResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK && !pictureImagePath.isNullOrEmpty()) {
                // Glide loads the file asynchronously, so the outcome arrives in the target
                // callbacks below rather than on this line.
                Utils.showProgress()
                val request = Glide.with(this)
                    .asBitmap()
                    .load(File(pictureImagePath!!))
                // The progress indicator is hidden once the photo is shown, or when that fails.
                request.into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            try {
                                onAvatarSelect(resource)
                                Utils.hideProgress()
                            } catch (e: Exception) {
                                Utils.hideProgress()
                            } finally {
                                // the temporary camera file is removed once decoded
                                if (!pictureImagePath.isNullOrEmpty()) File(pictureImagePath!!).delete()
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        // A failed load leaves the previous avatar in place and only hides the
                        // progress indicator.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            Utils.hideProgress()
                        }
                    }
                )
            }
        }
    /**
     * Handles the chooser result from avatarFromGallery by decoding the picked content URI
     * straight into a Bitmap for onAvatarSelect. A cancelled pick, a missing or empty URI, or any
     * decoding error leaves the current avatar unchanged.
     */
    var avatarGalleryResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (data != null) {
                    val selectedImage = data.getData()
                    if (selectedImage != null && Uri.EMPTY != selectedImage) {
                        try {
                            // API 28 and newer decode through ImageDecoder; older versions use
                            // MediaStore.Images.Media.getBitmap.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                val source = ImageDecoder.createSource(
                                    requireActivity().getContentResolver(), selectedImage
                                )
                                onAvatarSelect(ImageDecoder.decodeBitmap(source))
                            } else {
                                onAvatarSelect(
                                    MediaStore.Images.Media.getBitmap(
                                        requireActivity().getContentResolver(),
                                        selectedImage
                                    )
                                )
                            }
                        } catch (e: java.lang.Exception) {
                        }
                    }
                }
            }
        }

    /**
     * Attaches the click handlers when given true, which onCreateView does once the views are
     * found. onDestroyView passes false so the old views stop calling back into this fragment.
     */
    private fun addOrDeleteEvents(isAdd: Boolean) {
        if (isAdd) {
            avatarImage?.setOnClickListener { uploadAvatarDialog() }
            mSave?.setOnClickListener { save() }
        } else {
            avatarImage?.setOnClickListener(null)
            mSave?.setOnClickListener(null)
        }
    }

    fun avatarFromCamera() {
        // Names the file after the current time, down to the second, inside the app's private
        // files directory.
        val timeStamp = Utils.formatDate(Date(), "yyyyMMdd_HHmmss")

        val storeDir = requireActivity().getFilesDir()
        pictureImagePath = "$storeDir/photo$timeStamp.jpg"
        // The path has to be stored before launching, because the result callback only learns
        // where the photo is from pictureImagePath.
        pictureImagePath?.let { NavigationHelper.camera(avatarCameraResultLauncher, it) }
    }

    fun avatarFromGallery() {
        // Builds an ACTION_PICK request for images. On API 29 and newer it addresses the external
        // volume's collection explicitly.
        val getIntent = Intent()
        getIntent.action = Intent.ACTION_PICK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getIntent.setData(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL))
        } else {
            getIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        }
        getIntent.type = "image/*"

        // Wraps the request in a chooser titled with the localized select_file text, so the user
        // picks which app supplies the image.
        val chooserIntent = Intent.createChooser(
            getIntent, LanguagePages.get("select_file")
        )
        avatarGalleryResultLauncher.launch(chooserIntent)
    }

    /**
     * A null bitmap shows the bundled user_big placeholder but leaves avatar and unsaved
     * untouched, so an earlier pick is still what save would send. A non-null bitmap is shown at
     * full size, while only the resized copy is kept.
     */
    fun onAvatarSelect(bitmap: Bitmap?) {
        if (bitmap != null) {
            avatar = Utils.getResizedBitmap(bitmap, 1024)
            avatarImage?.setImageBitmap(bitmap)
            unsaved = true;
        } else {
            avatarImage?.setImageBitmap(
                BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.user_big
                )
            )
        }
    }

    /**
     * Acts only when the host is a WelcomeActivity. A new unsaved picture goes to saveAvatar and
     * clears unsaved. A picture already saved, or one passed in, calls next. With no picture at
     * all, an error_logo_empty snackbar appears. Any exception is swallowed, including
     * requireActivity's when the fragment is not attached.
     */
    private fun save() {
        try {
            val activity: WelcomeActivity? = requireActivity() as? WelcomeActivity
            if (activity != null) {
                if (avatar != null) {
                    if (unsaved) {
                        activity.saveAvatar(
                            avatar!!
                        )
                        unsaved = false;
                    } else {
                        activity.next();
                    }
                } else if (!this.isDetached()) {
                    NotificationHelper.snackbar(
                        requireActivity(),
                        R.id.content,
                        LanguagePages.get("error_logo_empty")
                    )
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Needs a non-null view; the !! throws otherwise.
     */
    private fun setupUI(view: View?) {
        avatarLabel = view!!.findViewById<TextView>(R.id.avatar_label)
        avatarImage = view.findViewById<ImageView>(R.id.avatar)
        mSave = view.findViewById<Button>(R.id.save)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores an avatar given to newInstance. Because unsaved stays false, save treats it as
        // already stored and goes straight to next.
        if (getArguments() != null) {
            try {
                avatar = requireArguments().getParcelable("avatar")

            } catch (e: Exception) {
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.welcome_avatar, null) as View
        setupUI(view)
        // Shows the supplied avatar if there is one; otherwise it shows the user_big placeholder.
        if (avatar != null) {
            avatarImage?.setImageBitmap(avatar)
        } else {
            avatarImage?.setImageBitmap(
                BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.user_big
                )
            )
        }

        mSave?.setText(LanguagePages.get("continue_text"))

        addOrDeleteEvents(true)
        setTexts()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        addOrDeleteEvents(false)
    }

    /**
     * Fills the label and button from LanguagePages. onCreateView calls it last, so the button
     * text set here is the one that remains.
     */
    fun setTexts() {
        avatarLabel?.setText(LanguagePages.get("upload_a_pic"))
        mSave?.setText(LanguagePages.get("btn_save"))
    }

    fun uploadAvatarDialog() {
        try {
            // Item order matters: in onSelect below, index 0 opens the gallery and index 1 the
            // camera.
            val items = arrayOf<String>(
                LanguagePages.get("choose_image"),
                LanguagePages.get("take_photo")
            )
            MenuDialogFragment.newInstance(items, object : MenuDialogFragment.OnSelectListener {
                override fun onSelect(item: Int) {
                    when (item) {
                        0 -> {
                            val permissions: ArrayList<String> = ArrayList<String>()
                            // Storage read permission is requested only on API 23 to 29; on other
                            // versions the gallery request carries no permissions.
                            if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 30) {
                                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                            }
                            GrantHelper.permissions(
                                requireActivity(),
                                permissions.toTypedArray()
                            ) { granted: Boolean, message: String ->
                                if (granted) {
                                    avatarFromGallery()
                                } else {
                                    // The snackbar is shown only while the fragment is attached,
                                    // since requireActivity throws otherwise.
                                    if (isAdded && !this@WelcomeAvatarFragment.isDetached()) {
                                        val n: Int = R.id.content;
                                        NotificationHelper.snackbar(
                                            requireActivity(),
                                            n,
                                            message
                                        )
                                    }
                                }
                            }
                        }

                        1 -> {
                            val perms: ArrayList<String> = ArrayList<String>()
                            // Camera path: write-storage is added on API 23 to 29 and CAMERA on 23
                            // and newer, so on API 30 and above only CAMERA is requested.
                            if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 30) {
                                perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            }
                            if (Build.VERSION.SDK_INT >= 23) {
                                perms.add(Manifest.permission.CAMERA)
                            }
                            GrantHelper.permissions(
                                requireActivity(),
                                perms.toTypedArray()
                            ) { granted: Boolean, message: String ->
                                if (granted) {
                                    avatarFromCamera()
                                } else {
                                    if (isAdded && !this@WelcomeAvatarFragment.isDetached()) {
                                        val n: Int = R.id.content;
                                        NotificationHelper.snackbar(
                                            requireActivity(),
                                            n,
                                            message
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }).show(requireActivity().supportFragmentManager, "image")
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * A null bitmap is still stored under the avatar key; onCreate reads it back as null, and
         * the placeholder is shown.
         */
        fun newInstance(avatar: Bitmap?): WelcomeAvatarFragment {
            val args = Bundle()
            args.putParcelable("avatar", avatar)
            val fragment = WelcomeAvatarFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Overrides the default so view-model creation receives CreationExtras.Empty instead of extras
     * built from this fragment.
     */
    override val defaultViewModelCreationExtras: CreationExtras
        get() {
            return CreationExtras.Empty
        }
}
