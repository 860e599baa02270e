/*
 * Records either audio alone or camera video with sound into the file at recordingPath, and
 * reports start, finish and errors through RecordingListener. In video mode, startRecording lists
 * the cameras with the front camera first and opens camera 0. Opening is asynchronous:
 * CameraService's onOpened calls startRecording again, and that second pass picks a preview size,
 * configures MediaRecorder from the low-quality camcorder profile and prepares it. It then starts
 * a capture session that feeds both the TextureView and the recorder surface, and finally starts
 * the recorder. cancelRecording discards the file, while finishRecording hands the file and its
 * duration to the listener. Camera callbacks are delivered on the handler thread that
 * onResumeActivity starts and onPauseActivity stops.
 */
package ru.privalix.app.activities

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.AudioManager
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.Date

import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.utils.Convert
import ru.privalix.app.helpers.utils.GrantHelper

/**
 * Fragment that owns the recorder, the camera list and the preview views. An instance built with
 * the no-arg constructor has an empty recordingPath and recordMode, so startRecording takes the
 * audio-only branch for it.
 */
class RecordMediaFragment : Fragment {

    /**
     * Variables
     */
    var recordingPath = ""
    /**
     * Only the exact value "video" selects the camera path; any other value records audio alone as
     * AAC ADTS.
     */
    var recordMode = ""

    /**
     * Handler on the background thread, passed to openCamera, createCaptureSession and
     * setRepeatingRequest; it is null until onResumeActivity runs.
     */
    private var mBackgroundHandler: Handler? = null
    private var mBackgroundThread: HandlerThread? = null
    private var mCameraManager: CameraManager? = null
    var recorder: MediaRecorder? = null
    /**
     * Both timestamps are epoch milliseconds from Date().time. finishRecording divides their
     * difference by 1000 to get whole seconds.
     */
    var recordingBegin = 0L
    var recordingEnd = 0L

    /**
     * Set to true only after recorder.start() returns without an exception; cancelRecording relies
     * on it to decide whether stop() may be called.
     */
    var isRecording = false

    /**
     * Music stream volume saved before startRecording raises it to the maximum; cancel and finish
     * write it back.
     */
    var previousVolume = 0
    var am: AudioManager? = null
    /**
     * Holds a delayed startRecording that onOpened posts when the camera opens before the
     * SurfaceTexture exists. Surface availability, cancel and finish each remove it and clear it.
     */
    var handler: Handler? = null
    var runnable: Runnable? = null

    /**
     * At first these hold the TextureView size; startRecording then replaces them with the chosen
     * camera output size, which also becomes the video size.
     */
    var previewWidth = 0
    var previewHeight = 0

    /**
     * Views
     */
    var cameraFrame: FrameLayout? = null
    var cameraView: TextureView? = null

    var recordingListener: RecordingListener? = null
    /**
     * Only index 0 is ever opened or recorded from. getCamera places front-facing cameras at that
     * index.
     */
    var myCameras: ArrayList<CameraService>? = null

    private val errorListener = MediaRecorder.OnErrorListener { mr, what, extra -> }

    private val infoListener = MediaRecorder.OnInfoListener { mr, what, extra -> }

    constructor() : super()

    /**
     * Keeps the path, the mode and the optional listener; the mode defaults to "video".
     */
    constructor(recordingPath: String, recordMode: String = "video", recordingListener: RecordingListener? = null) {
        this.recordingListener = recordingListener
        this.recordingPath = recordingPath
        this.recordMode = recordMode
    }

    companion object {
        fun newInstance(
            recordingPath: String,
            recordMode: String = "video",
            listener: RecordingListener?
        ): RecordMediaFragment {
            val props: RecordMediaFragment = RecordMediaFragment(recordingPath, recordMode, listener)
            return props
        }
    }

    /**
     * Get camera
     */
    private fun getCamera() {
        // Without an attached activity there is no source for the camera system service.
        if (!this.isAdded || this.isDetached) {
            return
        }
        mCameraManager = activity?.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // The list is replaced on every call, so it is non-null afterwards even when no cameras
        // exist; startRecording then checks whether it is empty.
        myCameras = ArrayList()
        try {
            for (s in mCameraManager!!.cameraIdList) {
                // A camera whose characteristics cannot be read yields null, is treated as not
                // front-facing and is still appended.
                val cameraCharacteristics : CameraCharacteristics? = try {
                    mCameraManager?.getCameraCharacteristics(s)
                } catch (e: CameraAccessException) {
                    e.printStackTrace()
                    null
                }
                // Front cameras are inserted at index 0 and the others are appended. For example,
                // ids "0" (back) and "1" (front) give the order ["1", "0"], so camera "1" is the
                // one used.
                if (cameraCharacteristics?.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    myCameras?.add(0, CameraService(this, s!!))
                } else {
                    myCameras?.add(CameraService(this, s!!))
                }
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Release recorder
     */
    private fun releaseRecorder() {
        // reset() comes before release(). Any exception is ignored, so the field is cleared either
        // way and later null checks treat the recorder as gone.
        if (recorder != null) {
            try {
                recorder?.reset()
                recorder?.release()
            } catch (e: Exception) {}
            recorder = null
        }
    }

    /**
     * Setup UI Views
     */
    private fun setupUI(view: View) {
        cameraFrame = view.findViewById(ru.privalix.app.R.id.frame)
        cameraView = view.findViewById(ru.privalix.app.R.id.camera)
        cameraView?.setSurfaceTextureListener(object: TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {

                // Once startRecording has stored a preview size, that size is used in place of the
                // size this callback reports.
                var w = if (previewWidth > 0 && previewHeight > 0) previewWidth else width
                var h = if (previewWidth > 0 && previewHeight > 0) previewHeight else height

                // Caps the preview buffer width at 640 px and scales the height by the same
                // factor. For example, a 1280x720 view becomes 640x360.
                if (w > 640) {
                    h = ((h * 640.0) / w).toInt()
                    w = 640
                }

                surface.setDefaultBufferSize(w, h)

                // Run a pending delayed start of recording now that the surface exists
                if (runnable != null) {
                    handler?.removeCallbacks(runnable!!)
                    runnable = null
                    startRecording()
                }

            }

            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {

            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                return false
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }

        })

    }

    /**
     * On create view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated without a parent; the view is attached by the fragment machinery after it is
        // returned.
        val v: View = inflater.inflate(ru.privalix.app.R.layout.record_media_frame, null)
        setupUI(v)
        setTexts()
        return v
    }

    /**
     * Setup texts
     */
    private fun setTexts() {

    }

    /**
     * Chooses optimal preview size
     */
    private fun chooseOptimalSize(
        choices: Array<Size>,
        minWidth: Int,
        minHeight: Int,
        maxWidth: Int,
        maxHeight: Int,
        aspectRatio: Size
    ): Size {
        // Keeps only choices within the maximum whose height equals width times the aspect ratio
        // in integer arithmetic, then splits them by the minimum. It returns the smallest-area
        // size that is big enough, otherwise the largest-area size of the rest, otherwise
        // choices[0]. Example: aspect 1920x1080 with min and max 1280x720, and choices 1920x1080,
        // 1280x720 and 640x480. 1920 exceeds the maximum, 640*1080/1920 = 360 does not equal 480,
        // and 1280x720 matches, so the result is 1280x720.
        val bigEnough: MutableList<Size> = ArrayList()
        val notBigEnough: MutableList<Size> = ArrayList()

        val w: Int = aspectRatio.width
        val h: Int = aspectRatio.height

        for (option in choices) {
            if (option.width <= maxWidth
                &&
                option.height <= maxHeight
                &&
                option.height == option.width * h / w
            ) {
                if (option.width >= minWidth && option.height >= minHeight) bigEnough.add(option) else notBigEnough.add(
                    option
                )
            }
        }

        return if (bigEnough.size > 0) {
            Collections.min(bigEnough, object : Comparator<Size> {
                override fun compare(lhs: Size, rhs: Size): Int {
                    // Orders sizes by pixel area, width times height.
                    return lhs.width * lhs.height - rhs.width * rhs.height
                }
            })
        }
        else if (!notBigEnough.isEmpty()) {
            Collections.max(notBigEnough, object : Comparator<Size> {
                override fun compare(lhs: Size, rhs: Size): Int {
                    return lhs.width * lhs.height - rhs.width * rhs.height
                }
            })
        } else {
            choices[0]
        }
    }

    /**
     * Start Recording
     */
    fun startRecording() {

        // Records the current view size; a missing view gives 0x0.
        previewWidth = cameraView?.width ?: 0
        previewHeight = cameraView?.height ?: 0

        if (recordMode == "video") {
            if (myCameras == null) {
                getCamera()
            }

            // No usable camera: report the error and undo any partial setup.
            if (myCameras == null || myCameras?.isEmpty() == true) {
                recordingListener?.onError(LanguagePages.get("error_camera_exists"))
                cancelRecording()
                return
            }

            // Opening is asynchronous, so this call returns here. onOpened later calls
            // startRecording again, and that pass continues below with the device open.
            if (myCameras?.get(0)?.isOpen == false) {
                myCameras?.get(0)?.openCamera()
                return
            }

            //Choose preview size
            if (mCameraManager != null) {
                // Any failure in this block, such as a missing map or an empty choices array,
                // keeps previewWidth and previewHeight at the view size.
                try {
                    val myCamera = myCameras?.get(0)
                    val cameraCharacteristics =
                        mCameraManager!!.getCameraCharacteristics(myCamera!!.cameraID)

                    val map = cameraCharacteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    // The largest JPEG size only supplies the aspect ratio used to filter the
                    // SurfaceTexture sizes.
                    var largest: Size? = map?.getOutputSizes(ImageFormat.JPEG)?.maxByOrNull { it.width * it.height }
                    val choices = map?.getOutputSizes(SurfaceTexture::class.java)

                    // Minimum and maximum are both the view size, so only an exact size match
                    // counts as big enough. Failing that, the largest smaller size with the same
                    // ratio is chosen.
                    largest = chooseOptimalSize(
                        choices!!,
                        previewWidth,
                        previewHeight,
                        previewWidth,
                        previewHeight,
                        largest ?: Size(0, 0)
                    )

                    previewWidth = largest?.width ?: 0
                    previewHeight = largest?.height ?: 0
                } catch (e: Exception) {}
            }
            cameraFrame?.visibility = View.VISIBLE

            //Check surface texture
            if (cameraView?.getSurfaceTexture() == null) {
                recordingListener?.onError(LanguagePages.get("error_camera_exists"))
                cancelRecording()
                return
            }

        } else {
            cameraFrame?.visibility = View.GONE
        }

        //Delete file if exists
        if (recordingPath.isNotEmpty()) {
            val fileTest = File(recordingPath)
            try {
                if (fileTest.exists()) {
                    fileTest.delete()
                }
            } catch (e: Exception) {}
        }


        //Set full sound volume for music stream
        if (am != null) {
            previousVolume = am!!.getStreamVolume(AudioManager.STREAM_MUSIC)
            am!!.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                am!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                0
            )
        }

        // The QUALITY_LOW profile supplies the audio bitrate, sample rate, video frame rate and
        // video bitrate used below.
        if (!CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
            recordingListener?.onError(LanguagePages.get("error_camera_exists"))
            cancelRecording()
            return
        }

        val profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW)
        recorder = MediaRecorder()
        try {

            //Audio source
            recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)

            if (recordMode == "video") {
                // Stores a 270-degree rotation hint in the MP4 so that players rotate the video.
                recorder?.setOrientationHint(270)
                // With a SURFACE source, frames come from recorder.surface, which the camera
                // session writes into.
                recorder?.setVideoSource(MediaRecorder.VideoSource.SURFACE)
                recorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            } else {
                recorder?.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            }

            recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder?.setAudioEncodingBitRate(profile.audioBitRate)
            recorder?.setAudioSamplingRate(profile.audioSampleRate)

            if (recordMode == "video") {
                recorder?.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                recorder?.setVideoFrameRate(profile.videoFrameRate)
                recorder?.setVideoEncodingBitRate(profile.videoBitRate)
                // Uses the camera output size chosen above, or the view size if that choice
                // failed.
                recorder?.setVideoSize(previewWidth, previewHeight)
            }
            recorder?.setOutputFile(recordingPath)
            recorder?.setOnErrorListener(errorListener)
            recorder?.setOnInfoListener(infoListener)
            recorder?.prepare()

            if (recordMode == "video") {
                // Called after prepare() because the recorder surface is only usable once
                // prepared. The session itself is configured asynchronously on the background
                // handler.
                myCameras?.get(0)?.startCameraPreviewSession()
            }

            recorder?.start()
            recordingBegin = Date().time
            isRecording = true
        } catch (e: IllegalStateException) {
        } catch (e: IOException) {
        }

        // isRecording stays false when any recorder call above threw, and the listener then gets
        // the generic error.
        if (isRecording) {
            recordingListener?.onStart()
        } else {
            recordingListener?.onError(LanguagePages.get("error"))
        }
    }


    /**
     * Stops and discards any recording and may be called at any stage. It clears the pending
     * retry, stops and releases the recorder, closes the camera session, deletes the output file,
     * hides the preview and restores the volume.
     */
    fun cancelRecording() {
        if (runnable != null) {
            handler?.removeCallbacks(runnable!!)
            runnable = null
        }

        if (recorder != null) {
            // stop() is called only after a successful start, since stopping a recorder that never
            // started throws IllegalStateException.
            if (isRecording) {
                try {
                    recorder?.stop()
                } catch (e: IllegalStateException) {}
            }
            releaseRecorder()
        }

        isRecording = false

        if (myCameras != null && myCameras?.size != 0) {
            try {
                myCameras?.get(0)?.stopRecordingVideo()
            } catch (ignored: Exception) {
            }
        }

        if (recordingPath.isNotEmpty()) {
            val fileTest = File(recordingPath)
            if (fileTest.exists()) {
                fileTest.delete()
            }
        }

        cameraFrame?.visibility = View.GONE
        am?.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, 0)
    }

    /**
     * Ends a recording and keeps the file. It stamps the end time, stops the recorder, and reports
     * the file with its duration before releasing the recorder and the camera session.
     */
    fun finishRecording() {
        recordingEnd = Date().time
        if (runnable != null) {
            handler?.removeCallbacks(runnable!!)
            runnable = null
        }

        if (recorder == null) {
            return
        }

        try {
            // A failing stop() is ignored, and the file is then checked for existence.
            recorder?.stop()
        } catch (e: IllegalStateException) {}

        if (recordingPath.isEmpty()) {
            return
        }

        val file = File(recordingPath)
        if (!file.exists()) {
            recordingListener?.onError(LanguagePages.get("error"))
            return
        }

        // Whole seconds. For example, a begin of 1000 ms and an end of 8500 ms give 7500 / 1000 =
        // 7.
        recordingListener?.onFinish(file, Convert.intValue((recordingEnd - recordingBegin) / 1000))

        releaseRecorder()
        isRecording = false
        if (myCameras != null && myCameras!!.size > 0) {
            myCameras?.get(0)?.stopRecordingVideo()
        }

        cameraFrame?.visibility = View.GONE
        am?.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, 0)

    }

    /**
     * Pause activity
     */
    fun onPauseActivity() {
        // The camera is let go while paused; the next recording opens it again.
        myCameras?.forEach { it.mCameraDevice?.close(); it.mCameraDevice = null }
        // Quits the handler thread only after the devices are closed, so their callbacks can still
        // be delivered.
        stopBackgroundThread()
    }

    /**
     * Resume activity
     */
    fun onResumeActivity() {
        // Creates the handler thread that the camera open, session and repeating-request callbacks
        // use.
        startBackgroundThread()
    }

    /**
     * Starts a background thread and its Handler.
     */
    private fun startBackgroundThread() {
        try {
            // If the looper is null, the method returns and the handler stays unchanged.
            mBackgroundThread = HandlerThread("CameraBackground").also { it.start() }
            mBackgroundHandler = Handler(mBackgroundThread?.looper ?: return)
        } catch (ignored: Exception) {}
    }

    /**
     * Stops the background thread and its Handler.
     */
    private fun stopBackgroundThread() {
        if (mBackgroundThread != null) {
            try {
                // quitSafely() lets already-due messages run, and join() then waits for the thread
                // to end before the fields are cleared.
                mBackgroundThread?.quitSafely()
            } catch (ignored: Exception) {}
            try {
                mBackgroundThread?.join()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            mBackgroundThread = null
        }
        mBackgroundHandler = null
    }

    /**
     * Camera service class
     */
    class CameraService(
        val fragment: RecordMediaFragment,
        val cameraID: String
    ) {

        // Session used for recording
        private var mSession: CameraCaptureSession? = null
        /**
         * Capture request built from the TEMPLATE_RECORD template, targeting both the preview
         * surface and the recorder surface.
         */
        private var mPreviewBuilder: CaptureRequest.Builder? = null

        /**
         * Non-null while the device is open; isOpen reads it, and onPauseActivity and
         * onDisconnected close it and clear it.
         */
        var mCameraDevice: CameraDevice? = null

        private val mCameraCallback: CameraDevice.StateCallback =
            object : CameraDevice.StateCallback() {
                // Runs on the background handler. When the preview texture exists, startRecording
                // is resumed on the UI thread. Otherwise it is retried after 500 ms through
                // fragment.handler, and a surface that becomes available cancels that retry and
                // starts at once.
                override fun onOpened(camera: CameraDevice) {
                    mCameraDevice = camera

                    if (fragment.cameraView != null) {
                        try {
                            if (fragment.cameraView?.getSurfaceTexture() != null) {
                                if (!fragment.isAdded || fragment.isDetached) {
                                    return
                                }
                                fragment.requireActivity().runOnUiThread {
                                    fragment.startRecording()
                                }
                            } else {
                                fragment.runnable = Runnable {
                                    fragment.startRecording()
                                }
                                fragment.handler?.postDelayed(fragment.runnable!!, 500)
                            }

                        } catch (e: Exception) {
                            fragment.runnable = Runnable { fragment.startRecording() }
                            fragment.handler?.postDelayed(fragment.runnable!!, 500)
                        }
                    }
                }

                override fun onDisconnected(camera: CameraDevice) {
                    // The device is closed on disconnect, so the next startRecording finds it
                    // closed and opens it again.
                    if (mCameraDevice != null) {
                        mCameraDevice?.close()
                        mCameraDevice = null
                    }
                }

                // The device stays assigned here; only the listener is told.
                override fun onError(camera: CameraDevice, error: Int) {
                    fragment.recordingListener?.onError(LanguagePages.get("error"))
                }
            }

        /**
         * Requests the needed permissions and, once they are granted, opens this camera; the
         * result arrives in mCameraCallback. A detached fragment or a refusal cancels the
         * recording and reports an error.
         */
        fun openCamera() {

            if (!fragment.isAdded || fragment.isDetached) {
                fragment.cancelRecording()
                fragment.recordingListener?.onError(LanguagePages.get("error"))
                return
            }

            val permissions = arrayListOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
            )

            // Storage permissions are requested only on API levels 23 to 29.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

            GrantHelper.permissions(fragment.requireActivity(), permissions.toTypedArray()) { success, errorText ->
                if (!fragment.isAdded || fragment.isDetached) {
                    fragment.cancelRecording()
                    fragment.recordingListener?.onError(LanguagePages.get("error"))
                } else {
                    if (success) {
                        try {
                            // CameraManager.openCamera requires the CAMERA permission, so it is
                            // checked again directly before the call.
                            if (ContextCompat.checkSelfPermission(
                                    fragment.requireContext(),
                                    Manifest.permission.CAMERA
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                fragment.mCameraManager?.openCamera(
                                    cameraID,
                                    mCameraCallback,
                                    fragment.mBackgroundHandler
                                )
                            }
                        } catch (ignored: CameraAccessException) {
                        }
                    } else {
                        fragment.cancelRecording()
                        fragment.recordingListener?.onError(errorText)
                    }
                }
            }
        }

        /**
         * Starting preview session
         */
        fun startCameraPreviewSession() {

            // Without a preview texture there is nothing to show, and no session is created.
            if (fragment.cameraView == null || fragment.cameraView!!.surfaceTexture == null) {
                return
            }

            // Wraps the TextureView's texture as the preview output of the session.
            val surface = Surface(fragment.cameraView!!.surfaceTexture)
            try {
                if (mCameraDevice != null) {
                    mPreviewBuilder =
                        mCameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
                    mPreviewBuilder?.addTarget(surface)
                }
                // A session is created only when a recorder exists, because the recorder surface
                // is the second output and is required.
                if (fragment.recorder != null) {
                    val recorderSurface = fragment.recorder!!.surface
                    mPreviewBuilder?.addTarget(recorderSurface)
                    //Start a capture session
                    mCameraDevice?.createCaptureSession(
                        listOf(
                            surface,
                            recorderSurface
                        ),
                        object : CameraCaptureSession.StateCallback() {
                            override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
                                mSession = cameraCaptureSession
                                try {
                                    if (mPreviewBuilder != null && mSession != null) {
                                        // A repeating request keeps both surfaces receiving frames
                                        // until stopRecordingVideo stops it.
                                        mSession!!.setRepeatingRequest(
                                            mPreviewBuilder!!.build(), null,
                                            fragment.mBackgroundHandler
                                        )
                                    }
                                } catch (e: CameraAccessException) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) {}
                        },
                        fragment.mBackgroundHandler
                    )
                }
            } catch (e: CameraAccessException) {
                e.printStackTrace()
            } catch (e: Exception) {
            }
        }

        /**
         * Stop recording video
         */
        fun stopRecordingVideo() {
            // Stop recording
            try {
                // Stops the repeating request, drops captures in flight, then closes the session;
                // the camera device itself stays open.
                if (mSession != null) {
                    mSession!!.stopRepeating()
                    mSession!!.abortCaptures()
                    mSession!!.close()
                }
            } catch (e: CameraAccessException) {
                e.printStackTrace()
            }
        }

        /**
         * True when a CameraDevice is held, meaning onOpened has run and no later close cleared
         * it.
         */
        val isOpen: Boolean
        /**
         * Check camera is open or not
         */
        get() = mCameraDevice != null

    }

    /**
     * All three methods have empty default bodies, so an implementer overrides only the events it
     * needs.
     */
    interface RecordingListener {
        fun onError(error: String) {

        }

        fun onFinish(file: File, seconds: Int) {

        }

        fun onStart() {

        }
    }

}
