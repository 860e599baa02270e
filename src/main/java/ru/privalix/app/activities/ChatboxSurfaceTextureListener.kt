/*
 * Sizes the preview buffer when the TextureView's surface becomes available, then starts
 * recording. It uses the activity's preview size when both sides are positive, else the view's
 * size. It cancels any delayed start queued by CameraServiceCameraCallback.
 */
package ru.privalix.app.activities

import android.graphics.SurfaceTexture
import android.view.TextureView

class ChatboxSurfaceTextureListener(private val activity: ChatboxDialogActivity): TextureView.SurfaceTextureListener {
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        var newWidth = width
        var newHeight = height

        if (activity.previewWidth > 0 && activity.previewHeight > 0) {
            newWidth = activity.previewWidth
            newHeight = activity.previewHeight
        }

        // The aspect ratio is kept while the width is capped. For example, 1280x720 becomes
        // 640x360 and 1920x1080 becomes 640x360.
        if (newWidth > 640) {
            newHeight = (newHeight * 640.0 / newWidth).toInt()
            newWidth = 640
        }

        surface.setDefaultBufferSize(newWidth, newHeight)

        if (activity.runnable != null) {
            activity.handler?.removeCallbacks(activity.runnable!!)
            activity.runnable = null
        }

        activity.runOnUiThread {
            activity.startRecording()
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning false leaves releasing the SurfaceTexture to the app instead of the
        // TextureView.
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }
}
