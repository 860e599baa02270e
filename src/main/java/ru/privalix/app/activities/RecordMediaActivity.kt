/*
 * Records audio or video through a hosted recording fragment and uploads the finished file when
 * the save menu item is chosen. onCreate picks the mode and installs the fragment with a listener.
 * onResume wires the start and stop buttons to the fragment, and the listener callbacks switch
 * which button shows and store the result. save() sends the file as a content URI to the upload
 * client for the mode and deletes the file on either response. The shared `file` field decides
 * whether the save item is visible, and onPause unwires the buttons and cancels any recording in
 * progress.
 */
package ru.privalix.app.activities

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.core.content.FileProvider
import java.io.File
import ru.privalix.app.R
import ru.privalix.app.api.AudioUploadsApiClient
import ru.privalix.app.api.MediaApiClient
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.Utils

class RecordMediaActivity : BaseActivity() {
    private var startButton: ImageView? = null
    private var stopButton: ImageView? = null
    /**
     * Set only by onFinish and cleared by onError and save(). While it is non-null,
     * onPrepareOptionsMenu shows the save item.
     */
    private var file: File? = null
    private var duration: Int? = null

    /**
     * After onCreate this is always "video" or "audio". It picks the file extension, the
     * fragment's mode and which API client save() uses.
     */
    private var recordMode: String? = null

    override var isBottomNavigation: Boolean = false

    override var isBackNavigation: Boolean = true

    /**
     * The fragment reports through these callbacks, and each one leaves exactly one of the start
     * and stop buttons visible.
     */
    private val recordingListener = object : RecordMediaFragment.RecordingListener {
        override fun onStart() {
            invalidateOptionsMenu()
            startButton?.visibility = View.GONE
            stopButton?.visibility = View.VISIBLE
        }

        // The file and duration are stored before invalidateOptionsMenu so that the menu rebuild
        // sees a non-null file and shows save.
        override fun onFinish(file: File, duration: Int) {
            this@RecordMediaActivity.file = file
            this@RecordMediaActivity.duration = duration
            invalidateOptionsMenu()
            startButton?.visibility = View.VISIBLE
            stopButton?.visibility = View.GONE
        }

        override fun onError(error: String) {
            // Clearing the file here hides the save item once the menu is rebuilt a few lines
            // below.
            file = null
            duration = null
            startButton?.visibility = View.VISIBLE
            stopButton?.visibility = View.GONE
            invalidateOptionsMenu()
            NotificationHelper.snackbar(this@RecordMediaActivity, R.id.content, error)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.record_media)

        // The return skips setupUI, so no fragment is installed while the user is logged out.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }

        recordMode = intent.getStringExtra("record_mode")

        // A missing or unknown extra falls back to video. For example, null or "photo" both become
        // "video".
        if (recordMode != "video" && recordMode != "audio") {
            recordMode = "video"
        }

        setupUI()
        texts()
    }

    private fun setupUI() {
        startButton = findViewById(R.id.start)
        stopButton = findViewById(R.id.stop)

        startButton?.visibility = View.VISIBLE
        stopButton?.visibility = View.GONE

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        // The path is fixed for each mode. Audio gives filesDir + "/record.aac" and video gives
        // filesDir + "/record.mp4".
        val tmpFile = filesDir.toString() + "/" + "record." + (if (recordMode == "audio") "aac" else "mp4")
        // The "record_media" tag is how the click handlers, onResume and onPause find this
        // fragment again.
        ft.replace(R.id.frame, RecordMediaFragment.newInstance(tmpFile, recordMode ?: "video", recordingListener), "record_media")
        ft.disallowAddToBackStack()
        ft.commitAllowingStateLoss()
    }

    /**
     * This is called with true in onResume and false in onPause, so the buttons act only while the
     * activity is resumed.
     */
    private fun addOrDeleteEvents(add: Boolean) {
        if (add) {
            startButton?.setOnClickListener {
                val fragment = supportFragmentManager.findFragmentByTag("record_media") as RecordMediaFragment?
                fragment?.startRecording()
            }
            stopButton?.setOnClickListener {
                val fragment = supportFragmentManager.findFragmentByTag("record_media") as RecordMediaFragment?
                fragment?.finishRecording()
            }
        } else {
            startButton?.setOnClickListener(null)
            stopButton?.setOnClickListener(null)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.record_media, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.action_save).isVisible = file != null
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                R.id.action_save -> {
                    save()
                    invalidateMenu()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }


    private fun save() {
        var fileInternal: File? = null

        // A null or missing file shows a generic error snackbar instead of uploading.
        if (file != null && file!!.exists()) {
            // The local copy is needed because `file` is set to null at the end of this method,
            // before the asynchronous callbacks run. The callbacks delete the file through this
            // copy.
            fileInternal = file
            Utils.showProgress(this)

            val authority = packageName + ".provider"
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws IllegalArgumentException.
            val uri = FileProvider.getUriForFile(this, authority, file!!)


            if (recordMode == "audio") {
                AudioUploadsApiClient.saveAudio(uri, "", 3, 0, object : AudioUploadsApiClient.SaveAudioResponse {
                    override fun onFailure(errors: Array<String>) {
                        fileInternal?.let { it.delete() }
                        Utils.hideProgress(this@RecordMediaActivity)
                        NotificationHelper.snackbar(this@RecordMediaActivity, R.id.content, errors)
                    }

                    override fun onSuccess(messages: Array<String>) {
                        fileInternal?.let { it.delete() }
                        Utils.hideProgress(this@RecordMediaActivity)
                        setResult(Activity.RESULT_OK)
                        close()
                    }
                })
            } else {
                MediaApiClient.saveVideo(uri, "", 3, 0, object : MediaApiClient.SaveVideoResponse {
                    override fun onFailure(errors: Array<String>) {
                        fileInternal?.let { it.delete() }
                        Utils.hideProgress(this@RecordMediaActivity)
                        // An empty error array is swapped for the generic "error" text, so the
                        // snackbar always has a message.
                        NotificationHelper.snackbar(this@RecordMediaActivity, R.id.content, if (errors.isEmpty()) {
                            arrayOf(LanguagePages.get("error"))
                        } else errors)
                    }

                    override fun onSuccess(messages: Array<String>) {
                        fileInternal?.let { it.delete() }
                        Utils.hideProgress(this@RecordMediaActivity)
                        setResult(Activity.RESULT_OK)
                        close()
                    }
                })
            }

        } else {
            NotificationHelper.snackbar(this, R.id.content, LanguagePages.get("error"))
        }

        // This runs right after the upload starts, not when it finishes. The save item hides while
        // the upload is pending, and another tap would find a null file and show the error.
        file = null
        duration = 0
        invalidateMenu()
    }

    override fun onResume() {
        super.onResume()

        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }

        ApplicationHelper.instance?.activity = this

        addOrDeleteEvents(true)

        val fragment = supportFragmentManager.findFragmentByTag("record_media") as RecordMediaFragment?
        fragment?.onResumeActivity()
    }

    override fun onPause() {
        super.onPause()

        // This dismisses any progress spinner that save() left open.
        Utils.hideProgress()

        ApplicationHelper.instance?.activity = null

        addOrDeleteEvents(false)

        val fragment = supportFragmentManager.findFragmentByTag("record_media") as RecordMediaFragment?

        fragment?.also {
            // A recording still running when the activity pauses is cancelled rather than
            // finished, so no file is delivered for it.
            it.cancelRecording()
            it.onPauseActivity()
        }
    }

    private fun texts() {

    }

    override fun close() {
        // Leaving through close() discards a recorded file that was never saved.
        file?.let { it.delete() }
        finish()
    }
}
