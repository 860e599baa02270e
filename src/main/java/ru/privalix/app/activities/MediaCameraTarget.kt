/*
 * Glide target for a loaded camera photo. It passes the bitmap to the activity's onImageSelect and
 * hides the progress indicator if that throws. The finally block deletes the temporary picture
 * file whether or not the hand-off worked.
 */
package ru.privalix.app.activities

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import java.io.File
import ru.privalix.app.helpers.utils.Utils
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class MediaCameraTarget(private val activity: ChatboxDialogActivity) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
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
        // Nothing is deleted when pictureImagePath is null or empty.
        if (!activity.pictureImagePath.isNullOrEmpty()) {
            File(activity.pictureImagePath!!).delete()
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
