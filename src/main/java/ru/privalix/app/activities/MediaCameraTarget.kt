package ru.privalix.app.activities

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import java.io.File
import ru.privalix.app.helpers.utils.Utils
import unnamed.cn0
import unnamed.fa4

class MediaCameraTarget(private val activity: ChatboxDialogActivity) : cn0<Bitmap>() {

    /**
     * The picture file is deleted in every case, even when image handling throws.
     */
    override fun onResourceReady(resource: Bitmap, transition: fa4<in Bitmap>?) {
        try {
            try {
                activity.onImageSelect(resource)
            } catch (e: Exception) {
                Utils.hideProgress()
            }
        } finally {
            deletePictureFile()
        }
    }

    private fun deletePictureFile() {
        // Skips deletion when no path was recorded.
        if (!activity.pictureImagePath.isNullOrEmpty()) {
            File(activity.pictureImagePath!!).delete()
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
