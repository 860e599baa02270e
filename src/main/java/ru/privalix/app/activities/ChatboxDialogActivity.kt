/*
 * Drives the chat screen around one adapter whose highest positive message id is the cursor handed
 * to the polling backend request and to every send call. Every send path (text, photo, voice,
 * video) ends in onSent, which stores the returned messages locally and merges them through
 * addMessages, or in onSendFailed. Video recording is shared with the nested CameraService: the
 * activity owns the MediaRecorder and the camera handler thread, and CameraService reads both to
 * build its capture session. onResume and onPause pair up. onResume attaches listeners, starts the
 * handler thread and registers the poll. onPause removes the poll, detaches listeners, ends
 * recording, playback and the camera, and only then joins the thread.
 */
package ru.privalix.app.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore
import android.util.Size
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player

import java.io.File
import java.util.Collections
import java.util.Date
import java.util.Timer

import ru.privalix.app.R
import ru.privalix.app.adapters.ChatboxDialogAdapter
import ru.privalix.app.api.ChatboxApiClient
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.backend.BackendManager
import ru.privalix.app.helpers.backend.ChatboxDialogBackendRequest
import ru.privalix.app.helpers.database.ChatboxMessagesDatabaseHelper
import ru.privalix.app.helpers.utils.GrantHelper
import ru.privalix.app.helpers.utils.Utils
import ru.privalix.app.models.ChatboxMessage

/**
 * One-to-one chat with a contact: shows the history (local database first, then the server),
 * polls for new messages through the backend request while open, and sends text, photo, voice and
 * video messages. Voice is recorded while the record button is held; video is recorded with the
 * camera2 API into the camera frame and sent when stopped.
 */
class ChatboxDialogActivity : BaseActivity() {

    override var isBackNavigation: Boolean = true
    override var isBottomNavigation: Boolean = false

    /**
     * Stays 0 when the intent has no contact_id; the poll, the local database and every API call
     * use it as it is.
     */
    var contactId = 0
    private var contactName: String? = null
    private var contactLogo: String? = null
    /**
     * Decides whether onCreate closes chat notifications and whether close opens the contact list
     * instead of going back.
     */
    private var fromNotification = false

    /**
     * Views
     */
    var messagesView: RecyclerView? = null
    private var mMessage: EditText? = null
    var mSend: View? = null
    var recordButton: View? = null
    private var mAttach: View? = null
    private var recordView: View? = null
    private var cameraFrame: FrameLayout? = null
    var cameraView: TextureView? = null
    private var mStop: View? = null
    private var mCancel: View? = null

    lateinit var adapter: ChatboxDialogAdapter
    private var backendRequest: ChatboxDialogBackendRequest? = null
    /**
     * Receives each successful server history batch before the adapter is updated.
     */
    private val populateMessagesResponse = PopulateMessagesResponse()

    /**
     * Playback
     */
    var player: ExoPlayer? = null
    /**
     * Holds the url of the audio attachment being played; stopPlaying clears it and tells the
     * adapter which row stopped.
     */
    var playingFile = ""
    /**
     * Stays null until playback really starts, so at most one progress timer runs per player.
     */
    private var playbackTimer: Timer? = null

    /**
     * Recording
     */
    var handler: Handler? = Handler(Looper.getMainLooper())
    var runnable: Runnable? = null
    /**
     * Starts as the camera view's size, then becomes the chosen output size, which is also the
     * recorded video size.
     */
    var previewWidth = 0
    var previewHeight = 0
    var pictureImagePath: String? = null
    /**
     * Either "audio" or "video". It picks the branch in startRecording and is sent as the media
     * type in finishRecording.
     */
    private var recordMode = "audio"
    /**
     * A fixed file in cacheDir, so each new recording overwrites the previous one.
     */
    private var recordingPath = ""
    private var recorder: MediaRecorder? = null
    /**
     * Wall-clock start time in milliseconds; finishRecording turns it into whole seconds.
     */
    private var recordingBegin = 0L
    /**
     * Set only after recorder.start succeeded, so stopRecorder never calls stop on a recorder that
     * never started.
     */
    private var isRecording = false
    private var mCameraManager: CameraManager? = null
    /**
     * Null until getCamera scans the devices. closeCamera resets it, so the next video recording
     * scans again.
     */
    private var myCameras: ArrayList<CameraService>? = null
    /**
     * The camera open and capture-session callbacks run on this thread. It exists only between
     * onResume and onPause.
     */
    private var mBackgroundThread: HandlerThread? = null
    private var mBackgroundHandler: Handler? = null

    companion object {
        // Ids of the chat notifications shown by MessagingService; they are closed when a dialog
        // opens.
        @JvmStatic
        var dialogUserIdsForNotify: MutableList<Int>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chatbox_dialog)

        // Missing extras fall back to 0, null, null and false.
        contactId = intent.getIntExtra("contact_id", 0)
        contactName = intent.getStringExtra("contact_name")
        contactLogo = intent.getStringExtra("contact_logo")
        fromNotification = intent.getBooleanExtra("from_notification", false)

        // Must run before populateData: the adapter is lateinit and populateData writes to it at
        // once.
        setupUI()

        if (fromNotification) {
            // Closes every listed notification, then empties the shared list so the same ids are
            // not closed twice.
            dialogUserIdsForNotify?.forEach { Utils.closeNotificationById(it) }
            dialogUserIdsForNotify?.clear()
        }

        populateData()
    }

    private fun setupUI() {
        supportActionBar?.title = contactName ?: ""
        val logoView = findViewById<ImageView>(R.id.user_logo)
        if (logoView != null && !contactLogo.isNullOrEmpty()) {
            Glide.with(this).load(contactLogo).circleCrop().into(logoView)
        }

        adapter = ChatboxDialogAdapter(this)
        messagesView = findViewById(R.id.list)
        val layoutManager = LinearLayoutManager(this)
        // Short histories sit at the bottom of the screen, next to the input field.
        layoutManager.stackFromEnd = true
        messagesView?.layoutManager = layoutManager
        messagesView?.adapter = adapter

        mMessage = findViewById(R.id.message)
        mSend = findViewById(R.id.send)
        recordButton = findViewById(R.id.record_button)
        mAttach = findViewById(R.id.attach)
        recordView = findViewById(R.id.record_view)
        cameraFrame = findViewById(R.id.frame)
        cameraView = findViewById(R.id.camera)
        mStop = findViewById(R.id.stop)
        mCancel = findViewById(R.id.cancel)

        mMessage?.hint = LanguagePages.get("write_message")
        // INVISIBLE rather than GONE keeps the send button's place in the layout.
        mSend?.visibility = View.INVISIBLE
        recordView?.visibility = View.GONE
        cameraFrame?.visibility = View.GONE
        cameraView?.surfaceTextureListener = ChatboxSurfaceTextureListener(this)
    }

    /**
     * Called with true in onResume and false in onPause, so no click or touch reaches the activity
     * while it is paused. Removing the text listener only works because the same textListener
     * instance is passed both times.
     */
    private fun addOrDeleteEvents(add: Boolean) {
        if (add) {
            mMessage?.addTextChangedListener(textListener)
            mSend?.setOnClickListener { sendMessage() }
            mAttach?.setOnClickListener { showAttachMenu(it) }
            mStop?.setOnClickListener { finishRecording() }
            mCancel?.setOnClickListener { cancelRecording() }
            // Voice messages are recorded while the button is held and sent on release.
            recordButton?.setOnTouchListener { _, event ->
                when (event.action) {
                    // Holding the button always records voice, even if the attach menu last chose
                    // video.
                    MotionEvent.ACTION_DOWN -> {
                        recordMode = "audio"
                        startRecording()
                        true
                    }
                    // If ACTION_DOWN did not start a recording (for example while the permission
                    // is asked), finishRecording sees isRecording false and only cleans up.
                    MotionEvent.ACTION_UP -> {
                        finishRecording()
                        true
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        cancelRecording()
                        true
                    }
                    else -> false
                }
            }
        } else {
            mMessage?.removeTextChangedListener(textListener)
            mSend?.setOnClickListener(null)
            mAttach?.setOnClickListener(null)
            mStop?.setOnClickListener(null)
            mCancel?.setOnClickListener(null)
            recordButton?.setOnTouchListener(null)
        }
    }

    /**
     * Kept as one instance so removeTextChangedListener matches the listener that was added.
     */
    private val textListener = ChangeTextListener(this)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.chatbox, menu)
        menu.findItem(R.id.action_view_profile)?.title = LanguagePages.get("view_profile")
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_view_profile) {
            NavigationHelper.view(this, contactId)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        addOrDeleteEvents(true)
        // Started before anything can open the camera, because openCamera and the capture session
        // post their callbacks to this thread's handler.
        startBackgroundThread()
        // New messages of this dialog are polled with the backend heartbeat while it is open.
        backendRequest = ChatboxDialogBackendRequest(this, contactId, getMaxId())
        BackendManager.addAction(backendRequest!!)
    }

    override fun onPause() {
        // Removed first and set to null, so setFromId calls from late API answers are skipped.
        backendRequest?.let { BackendManager.deleteAction(it) }
        backendRequest = null
        addOrDeleteEvents(false)
        if (isRecording) {
            cancelRecording()
        }
        stopPlaying()
        // The camera devices are closed while their handler thread still runs; the thread is
        // joined only after that.
        closeCamera()
        stopBackgroundThread()
        super.onPause()
    }

    override fun close() {
        // A dialog opened from a notification has no screen behind it, so the contact list opens.
        if (fromNotification) {
            Utils.hideKeyboard(this)
            // Opens the contact list and finishes this dialog, so back does not return here.
            NavigationHelper.chatbox(this)
            finish()
        } else {
            super.close()
        }
    }

    /**
     * The local copy is shown at once; the server history then replaces it and is saved locally.
     */
    private fun populateData() {
        val local = ChatboxMessagesDatabaseHelper.get(contactId)
        if (!local.isNullOrEmpty()) {
            // Messages are always shown in ascending id order.
            adapter.updateData(local.sortedBy { it.id }.toTypedArray())
            scrollToLastMessage()
        }

        ChatboxApiClient.messages(contactId, object : ChatboxApiClient.GetMessagesResponse {
            override fun onSuccess(messages: Array<ChatboxMessage>) {
                populateMessagesResponse.onSuccess(messages)
                if (messages.isNotEmpty()) {
                    // The server list replaces the local one completely. An empty server answer
                    // keeps the local copy on screen.
                    adapter.updateData(messages.sortedBy { it.id }.toTypedArray())
                    // The poll now continues after the newest server message.
                    backendRequest?.setFromId(getMaxId())
                    scrollToLastMessage()
                }
            }

            override fun onFailure(errors: Array<String>) {
                // On failure the local copy, if any, stays shown.
                NotificationHelper.snackbar(this@ChatboxDialogActivity, R.id.content, arrayOf<String?>(*errors))
            }
        })
    }

    /**
     * Appends messages not shown yet (in id order) and moves the poll cursor past them.
     */
    fun addMessages(messages: Array<ChatboxMessage>) {
        // Messages with a null id are never added, and ids already shown are skipped, so the same
        // message from the poll and from a send answer appears once. Example: shown ids {5, 6} and
        // batch [7, 6, null] give [7].
        val shown = adapter.messages.mapNotNull { it.id }.toSet()
        val newMessages = messages.filter { it.id != null && !shown.contains(it.id) }.sortedBy { it.id }
        if (newMessages.isEmpty()) {
            return
        }
        adapter.addMessages(newMessages.toTypedArray())
        // Moves the poll cursor past the newly added messages.
        backendRequest?.setFromId(getMaxId())
        scrollToLastMessage()
    }

    private fun getMaxId(): Int {
        // Null ids count as 0, and the local "sending" copies with id -1 are clamped to 0, so they
        // never move the cursor. Example: ids [-1, 12, 9] give 12; only [-1] or an empty list give
        // 0.
        return adapter.messages.maxOfOrNull { it.id ?: 0 }?.coerceAtLeast(0) ?: 0
    }

    fun scrollToLastMessage() {
        handler?.postDelayed(ActivityRunnable(this, 1), 100)
    }

    fun scrollToBottom() {
        // Guards the empty list, where itemCount - 1 would be -1.
        if (adapter.itemCount > 0) {
            messagesView?.scrollToPosition(adapter.itemCount - 1)
        }
    }

    /**
     * A local copy with a negative id shows as "sending" until the server answer replaces it.
     */
    private fun addLocalMessage(text: String) {
        val message = ChatboxMessage()
        // The negative id keeps this copy out of getMaxId and marks it as unsent.
        message.id = -1
        message.contactId = contactId
        message.created = Date()
        message.message = text
        message.type = ChatboxMessage.Type.OUTPUT
        adapter.addMessage(message)
        scrollToLastMessage()
    }

    private fun sendMessage() {
        // Whitespace-only input is not sent.
        val text = mMessage?.text?.toString()?.trim() ?: ""
        if (text.isEmpty()) {
            return
        }
        // The field is cleared and the local copy added before the request, so the text shows at
        // once.
        mMessage?.setText("")
        addLocalMessage(text)
        // getMaxId is read after the local copy was added, but its -1 id does not change the
        // value.
        ChatboxApiClient.post(contactId, text, getMaxId(), object : ChatboxApiClient.PostMessageResponse {
            override fun onSuccess(messages: Array<ChatboxMessage>) {
                onSent(messages)
            }

            override fun onFailure(errors: Array<String>) {
                onSendFailed(errors)
            }
        })
    }

    private fun onSent(messages: Array<ChatboxMessage>) {
        // Each returned message is saved to the local database before the list is merged, so the
        // next populateData shows it.
        messages.forEach { ChatboxMessagesDatabaseHelper.save(it) }
        addMessages(messages)
    }

    private fun onSendFailed(errors: Array<String>) {
        // The local "sending" copies are dropped by an empty batch.
        adapter.addMessages(emptyArray())
        NotificationHelper.snackbar(this, R.id.content, arrayOf<String?>(*errors))
    }

    private fun showAttachMenu(anchor: View) {
        val popupMenu = PopupMenu(this, anchor)
        // Item ids 0, 1 and 2 are the cases handled in the click listener below.
        popupMenu.menu.add(0, 0, 0, LanguagePages.get("take_photo"))
        popupMenu.menu.add(0, 1, 1, LanguagePages.get("select_from_gallery"))
        popupMenu.menu.add(0, 2, 2, LanguagePages.get("record_video"))
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                0 -> photoFromCamera()
                1 -> photoFromGallery()
                2 -> {
                    // Sets the mode before startRecording, which then takes the video branch.
                    recordMode = "video"
                    startRecording()
                }
            }
            true
        }
        popupMenu.show()
    }

    /**
     * result on take photo from camera
     */
    private val mediaCameraResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // pictureImagePath is set by photoFromCamera before the camera is launched; a cancelled
        // capture or a missing path does nothing.
        if (it.resultCode == RESULT_OK && !pictureImagePath.isNullOrEmpty()) {
            Utils.showProgress()
            Glide.with(this).asBitmap().load(File(pictureImagePath!!)).into(MediaCameraTarget(this))
        }
    }

    /**
     * result of select photo from gallery
     */
    private val mediaGalleryResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == RESULT_OK) {
            val data = it.data
            // No result intent, no uri or Uri.EMPTY ends here without a progress indicator.
            if (data == null || data.data == null || Uri.EMPTY == data.data) {
                return@registerForActivityResult
            }
            try {
                // ImageDecoder is used from Android P on; older versions use
                // MediaStore.Images.Media.getBitmap.
                val bitmap: Bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ImageDecoder.decodeBitmap(ImageDecoder.createSource(contentResolver, data.data!!))
                } else {
                    MediaStore.Images.Media.getBitmap(contentResolver, data.data)
                }
                // Progress is shown only after decoding succeeded; the upload's onFinish hides it.
                Utils.showProgress()
                onImageSelect(bitmap)
            } catch (e: Exception) {
                // A decoding error sends nothing and hides the progress.
                Utils.hideProgress()
            }
        }
    }

    private fun photoFromCamera() {
        // The name carries the time to the second in yyyyMMdd_HHmmss form, inside the app's
        // private filesDir.
        pictureImagePath = filesDir.toString() + "/photo" + Utils.formatDate(Date(), "yyyyMMdd_HHmmss") + ".jpg"
        NavigationHelper.camera(mediaCameraResultLauncher, pictureImagePath!!)
    }

    private fun photoFromGallery() {
        val photoPickerIntent = Intent()
        photoPickerIntent.action = Intent.ACTION_PICK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q on, the external image collection is addressed through
            // getContentUri("external").
            photoPickerIntent.data = MediaStore.Images.Media.getContentUri("external")
        } else {
            photoPickerIntent.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        photoPickerIntent.type = "image/*"
        mediaGalleryResultLauncher.launch(Intent.createChooser(photoPickerIntent, LanguagePages.get("select_file")))
    }

    /**
     * Sends the picked or taken photo, resized to 1024 px at most.
     */
    fun onImageSelect(bitmap: Bitmap) {
        ChatboxApiClient.photo(contactId, Utils.getResizedBitmap(bitmap, 1024), "", getMaxId(), object : ChatboxApiClient.UploadImageResponse {
            override fun onSuccess(messages: Array<ChatboxMessage>) {
                onSent(messages)
            }

            override fun onFailure(errors: Array<String>) {
                onSendFailed(errors)
            }

            override fun onFinish() {
                Utils.hideProgress()
            }
        })
    }

    /**
     * Playback of audio attachments
     */
    fun isPlaying(url: String?): Boolean {
        // True only while a player exists and the url is the one being played.
        return player != null && url != null && url == playingFile
    }

    fun startPlaying(url: String) {
        // Stopping first keeps a single player alive and lets the adapter reset the row that was
        // playing.
        stopPlaying()
        playingFile = url
        val exoPlayer = ExoPlayer.Builder(this).build()
        player = exoPlayer
        // The progress timer starts once playback really runs, so buffering does not stop it.
        exoPlayer.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // Pausing and resuming do not add another timer, because the check sees the
                // existing one.
                if (isPlaying && playbackTimer == null) {
                    playbackTimer = Timer()
                    // Runs at once and then every 500 ms until stopPlaying cancels it.
                    playbackTimer?.schedule(PlaybackTimerTask(this@ChatboxDialogActivity), 0, 500)
                }
            }
        })
        exoPlayer.setMediaItem(MediaItem.fromUri(url))
        exoPlayer.prepare()
        exoPlayer.play()
    }

    fun stopPlaying() {
        playbackTimer?.cancel()
        playbackTimer = null
        if (player != null) {
            player?.release()
            player = null
        }
        // The url is copied and cleared before adapter.onStop runs, so isPlaying already returns
        // false for that row.
        val file = playingFile
        playingFile = ""
        if (file.isNotEmpty()) {
            adapter.onStop(file)
        }
    }

    /**
     * Recording of voice and video messages
     */
    private fun getCamera() {
        mCameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        myCameras = ArrayList()
        try {
            for (s in mCameraManager!!.cameraIdList) {
                // A camera whose characteristics cannot be read is still listed, but at the end,
                // like any non-front camera.
                val cameraCharacteristics: CameraCharacteristics? = try {
                    mCameraManager?.getCameraCharacteristics(s)
                } catch (e: CameraAccessException) {
                    null
                }
                // The front camera is preferred: only myCameras[0] is used.
                if (cameraCharacteristics?.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    myCameras?.add(0, CameraService(this, s))
                } else {
                    myCameras?.add(CameraService(this, s))
                }
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Keeps the sizes that fit inside maxWidth x maxHeight and, unless aspectRatio.width is 0,
     * match its ratio in integer arithmetic. It returns the largest of them by area, or choices[0]
     * when none fits. Example: limit 1080x1080, ratio 4000x3000, choices 1920x1440, 1280x960,
     * 640x480, 1280x720. 1920x1440 is too big and 1280x720 fails 1280*3000/4000 = 960, so 1280x960
     * wins over 640x480.
     */
    private fun chooseOptimalSize(choices: Array<Size>, maxWidth: Int, maxHeight: Int, aspectRatio: Size): Size {
        val fits = choices.filter {
            it.width <= maxWidth && it.height <= maxHeight &&
                    (aspectRatio.width == 0 || it.height == it.width * aspectRatio.height / aspectRatio.width)
        }
        return if (fits.isNotEmpty()) {
            // Compares by width times height.
            Collections.max(fits) { lhs, rhs -> lhs.width * lhs.height - rhs.width * rhs.height }
        } else {
            choices[0]
        }
    }

    /**
     * For video the camera is opened first; its callback and the preview surface listener call
     * this again once the device and the surface are ready.
     */
    fun startRecording() {
        // A second press or callback during a recording is ignored.
        if (isRecording) {
            return
        }
        if (recordMode == "video") {
            // Cameras are scanned only once until closeCamera resets the list.
            if (myCameras == null) {
                getCamera()
            }
            if (myCameras.isNullOrEmpty()) {
                NotificationHelper.snackbar(this, R.id.content, LanguagePages.get("error_camera_exists"))
                return
            }
            val camera = myCameras!![0]
            // Opening is asynchronous, so this call ends here and recording starts on a later
            // call.
            if (!camera.isOpen) {
                camera.openCamera()
                return
            }
            // The frame is shown so the TextureView can be laid out and create its surface.
            cameraFrame?.visibility = View.VISIBLE
            // The surface listener starts the recording once the preview surface exists.
            if (cameraView?.surfaceTexture == null) {
                return
            }
            // The view's size bounds the output size chosen below.
            previewWidth = cameraView?.width ?: 0
            previewHeight = cameraView?.height ?: 0
            // If the characteristics or sizes cannot be read, the view's own size is used as the
            // video size.
            try {
                val characteristics = mCameraManager!!.getCameraCharacteristics(camera.cameraID)
                val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                // The largest JPEG size supplies the aspect ratio. Without one, Size(0, 0) turns
                // the ratio check off.
                val largest = map?.getOutputSizes(ImageFormat.JPEG)?.maxByOrNull { it.width * it.height }
                val choices = map?.getOutputSizes(SurfaceTexture::class.java)
                if (choices != null && choices.isNotEmpty()) {
                    val size = chooseOptimalSize(choices, previewWidth, previewHeight, largest ?: Size(0, 0))
                    previewWidth = size.width
                    previewHeight = size.height
                }
            } catch (e: Exception) {
            }
            recordingPath = cacheDir.toString() + "/video.mp4"
        } else {
            val permission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            if (permission != PackageManager.PERMISSION_GRANTED) {
                GrantHelper.permissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), PermissionGrantedHandler(this))
                return
            }
            recordingPath = cacheDir.toString() + "/audio.aac"
        }

        // Removes the previous file so a failed start cannot leave old content at this path.
        File(recordingPath).delete()

        // Voice recording also needs this profile, because its audio bit rate and sample rate come
        // from it.
        if (!CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
            NotificationHelper.snackbar(this, R.id.content, LanguagePages.get("error_camera_exists"))
            cancelRecording()
            return
        }
        val profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW)
        recorder = MediaRecorder()
        try {
            // MediaRecorder requires this order: sources, then output format, then encoders and
            // their settings, then output file, prepare and start.
            recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
            if (recordMode == "video") {
                recorder?.setOrientationHint(270)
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
                recorder?.setVideoSize(previewWidth, previewHeight)
            }
            recorder?.setOutputFile(recordingPath)
            // prepare must come before the preview session: with a SURFACE video source the
            // recorder's input surface exists only after prepare, and startCameraPreviewSession
            // returns without it.
            recorder?.prepare()
            if (recordMode == "video") {
                myCameras?.get(0)?.startCameraPreviewSession()
            }
            recorder?.start()
            // The start time and flag are set only when every call above succeeded; any exception
            // leaves isRecording false.
            recordingBegin = Date().time
            isRecording = true
        } catch (e: Exception) {
        }

        // A failed start shows an error and releases whatever was set up.
        if (isRecording) {
            recordView?.visibility = View.VISIBLE
        } else {
            NotificationHelper.snackbar(this, R.id.content, LanguagePages.get("error"))
            cancelRecording()
        }
    }

    private fun stopRecorder() {
        if (runnable != null) {
            handler?.removeCallbacks(runnable!!)
            runnable = null
        }
        if (recorder != null) {
            // stop is called only on a started recorder; reset and release are tried in every
            // case.
            if (isRecording) {
                try {
                    recorder?.stop()
                } catch (e: Exception) {
                }
            }
            try {
                recorder?.reset()
                recorder?.release()
            } catch (e: Exception) {
            }
            recorder = null
        }
        isRecording = false
        // Only the capture session is closed here; the camera device stays open until closeCamera
        // runs in onPause.
        myCameras?.firstOrNull()?.stopRecordingVideo()
        recordView?.visibility = View.GONE
        cameraFrame?.visibility = View.GONE
    }

    fun cancelRecording() {
        stopRecorder()
        // Deletes the partial file; startRecording deletes it again before the next recording.
        if (recordingPath.isNotEmpty()) {
            File(recordingPath).delete()
        }
    }

    /**
     * Sends the recorded file as a voice or video message with its length in seconds.
     */
    fun finishRecording() {
        // A release with no running recording, for example after a permission prompt, only cleans
        // up.
        if (!isRecording) {
            cancelRecording()
            return
        }
        // The duration is measured before stopRecorder and truncated to whole seconds: 1999 ms
        // gives 1. Anything under one second is thrown away unsent.
        val seconds = ((Date().time - recordingBegin) / 1000).toInt()
        stopRecorder()
        val file = File(recordingPath)
        if (seconds < 1 || !file.exists()) {
            file.delete()
            return
        }
        // The whole file is read into memory and deleted before the upload starts.
        val data = file.readBytes()
        file.delete()
        Utils.showProgress()
        ChatboxApiClient.attachMedia(contactId, data, recordMode, seconds, getMaxId(), object : ChatboxApiClient.AttachMediaResponse {
            override fun onSuccess(messages: Array<ChatboxMessage>) {
                onSent(messages)
            }

            override fun onFailure(errors: Array<String>) {
                onSendFailed(errors)
            }

            override fun onFinish() {
                Utils.hideProgress()
            }
        })
    }

    private fun closeCamera() {
        // Every device is closed, not only the one used, and the list is dropped so getCamera runs
        // again next time.
        myCameras?.forEach {
            it.mCameraDevice?.close()
            it.mCameraDevice = null
        }
        myCameras = null
    }

    private fun startBackgroundThread() {
        mBackgroundThread = HandlerThread("CameraBackground").also { it.start() }
        mBackgroundHandler = Handler(mBackgroundThread!!.looper)
    }

    private fun stopBackgroundThread() {
        // quitSafely lets callbacks already queued run, and join waits for the thread to end.
        mBackgroundThread?.quitSafely()
        try {
            mBackgroundThread?.join()
        } catch (e: InterruptedException) {
        }
        mBackgroundThread = null
        mBackgroundHandler = null
    }

    /**
     * Camera service class
     */
    class CameraService(val activity: ChatboxDialogActivity, val cameraID: String) {
        /**
         * The capture session exists only between startCameraPreviewSession and
         * stopRecordingVideo.
         */
        private var mSession: CameraCaptureSession? = null
        private var mPreviewBuilder: CaptureRequest.Builder? = null
        /**
         * isOpen reads only this field; closeCamera closes the device and sets it back to null.
         */
        var mCameraDevice: CameraDevice? = null
        private val mCameraCallback = CameraServiceCameraCallback(this)

        val isOpen: Boolean
            get() = mCameraDevice != null

        fun openCamera() {
            // Both permissions are asked together because a video message records camera and
            // microphone.
            val permissions = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
            GrantHelper.permissions(activity, permissions) { success, errorText ->
                if (success) {
                    try {
                        // CAMERA is checked again before openCamera, which needs that permission;
                        // the open result comes back on the activity's background handler.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            activity.mCameraManager?.openCamera(cameraID, mCameraCallback, activity.mBackgroundHandler)
                        }
                    } catch (ignored: CameraAccessException) {
                    }
                } else {
                    // A refusal goes through the same PermissionGrantedHandler as the voice
                    // permission request.
                    PermissionGrantedHandler(activity).invoke(false, errorText)
                }
            }
        }

        /**
         * Returns silently unless the preview texture, an open device and a prepared recorder
         * surface all exist. One TEMPLATE_RECORD request targets both surfaces, so the same frames
         * go to the screen and to the recorder.
         */
        fun startCameraPreviewSession() {
            val texture = activity.cameraView?.surfaceTexture ?: return
            val device = mCameraDevice ?: return
            val recorderSurface = activity.recorder?.surface ?: return
            val surface = Surface(texture)
            try {
                mPreviewBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
                mPreviewBuilder?.addTarget(surface)
                mPreviewBuilder?.addTarget(recorderSurface)
                device.createCaptureSession(listOf(surface, recorderSurface), object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
                        mSession = cameraCaptureSession
                        try {
                            // The request repeats on the background handler until
                            // stopRecordingVideo stops it.
                            mSession?.setRepeatingRequest(mPreviewBuilder!!.build(), null, activity.mBackgroundHandler)
                        } catch (e: CameraAccessException) {
                        }
                    }

                    override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) {}
                }, activity.mBackgroundHandler)
            } catch (e: Exception) {
            }
        }

        fun stopRecordingVideo() {
            // Repeating is stopped and pending captures are aborted before the session closes. The
            // field is cleared even if one of these calls throws.
            try {
                mSession?.stopRepeating()
                mSession?.abortCaptures()
                mSession?.close()
            } catch (e: Exception) {
            }
            mSession = null
        }
    }
}
