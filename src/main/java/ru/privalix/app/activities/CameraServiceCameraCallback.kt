/*
 * Handles camera2 state changes for the chat camera service. When the device opens, it is stored
 * on the service and recording starts on the UI thread. If the preview surface is not ready, or
 * checking it throws, a start is instead posted to the activity's handler for 500 ms later. On
 * disconnect the stored device is closed and cleared.
 */
package ru.privalix.app.activities

import android.hardware.camera2.CameraDevice

class CameraServiceCameraCallback(private val service: ChatboxDialogActivity.CameraService): CameraDevice.StateCallback() {
    override fun onOpened(camera: CameraDevice) {
        service.mCameraDevice = camera
        if (service.activity.cameraView != null) {
            var runnable: Runnable?
            try {
                if (service.activity.cameraView?.surfaceTexture != null) {
                    service.activity.runOnUiThread {
                        service.activity.startRecording()
                    }
                } else {
                    // The surface is not ready yet, retry shortly
                    service.also {
                        runnable = Runnable {
                            service.activity.startRecording()
                        }
                    }
                    // The pending start is kept on the activity so that
                    // ChatboxSurfaceTextureListener can remove it from the handler when the
                    // surface arrives, and recording is not started twice.
                    service.activity.runnable = runnable
                    service.activity.handler?.postDelayed(runnable!!, 500)
                }
            } catch (e: Exception) {
                service.also {
                    runnable = Runnable {
                        service.activity.startRecording()
                    }
                }
                service.activity.runnable = runnable
                service.activity.handler?.postDelayed(runnable!!, 500)
            }
        }
    }

    override fun onDisconnected(camera: CameraDevice) {
        if (service.mCameraDevice != null) {
            service.mCameraDevice?.close()
            service.mCameraDevice = null
        }
    }

    override fun onError(camera: CameraDevice, error: Int) {
    }
}
