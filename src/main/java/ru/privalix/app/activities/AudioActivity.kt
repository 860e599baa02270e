/*
 * Plays an audio stream whose URL comes in the launching intent, and closes the screen when no URL
 * is given. onCreate binds the views, hides both buttons and builds a MediaPlayer that prepares
 * asynchronously and starts itself once ready. Play and pause clicks then swap which button is
 * visible and keep the resume point in playbackPosition. Click listeners exist only between
 * onResume and onPause, the event bus registration only between onStart and onStop, and the player
 * is released in onDestroy.
 */
package ru.privalix.app.activities

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.FirebaseUserActions
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.privalix.app.R
import ru.privalix.app.helpers.AnalyticsHelper
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.MessagesHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NavigationMenu
import ru.privalix.app.helpers.NotificationHelper
import ru.privalix.app.helpers.utils.Utils
import java.io.IOException

class AudioActivity : BaseActivity() {
    override var isBackNavigation = true
    override var isBottomNavigation = false

    private var nameText: TextView? = null
    private var pbAudio: ProgressBar? = null
    private var btPlay: Button? = null
    private var btPause: Button? = null

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Resume point in milliseconds: stored on pause, sought to on play, and reset to 0 on
     * completion so the next play starts from the beginning.
     */
    private var playbackPosition = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.audio)
        setupUI()
        setTexts()
        val mediaUrl = intent.getStringExtra("audio_url")
        // A missing or empty URL finishes the screen without creating a player, so release in
        // onDestroy is then skipped through the null-safe call.
        if (mediaUrl != null && mediaUrl.isNotEmpty()) {
            preparePlayer(mediaUrl)
        } else {
            close()
        }
    }

    override fun onPause() {
        super.onPause()
        Utils.hideProgress()
        Utils.hideKeyboard(this)
        // The activity reference is cleared while paused and set again in onResume.
        ApplicationHelper.instance?.activity = null
        addOrDeleteEvents(false)
    }

    override fun onResume() {
        super.onResume()

        // Проверяем логин
        if (!AuthHelper.isLogged()) {
            // Returning here skips attaching the click listeners, so the buttons do nothing until
            // a later resume finds the user logged in.
            NavigationHelper.login(this)
            return
        }

        NavigationMenu.showIndicator(this)
        Utils.hideKeyboard(this)
        ApplicationHelper.instance?.activity = this
        addOrDeleteEvents(true)
        // With no pending messages, an empty array is passed.
        NotificationHelper.snackbar(this, R.id.content, MessagesHelper.getInstance()?.get() ?: arrayOf())
    }

    public override fun onStart() {
        super.onStart()

        // Проверяем логин
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this)
            return
        }
        // Exceptions from registering, such as a repeated registration, are swallowed so the
        // screen keeps running.
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
        }
        FirebaseAppIndex.getInstance(this).update(AnalyticsHelper.getFirebaseIndexable(this))
        FirebaseUserActions.getInstance(this).start(AnalyticsHelper.getFirebaseAction(this))
    }

    public override fun onStop() {
        // Ends the user action that onStart began.
        FirebaseUserActions.getInstance(this).end(AnalyticsHelper.getFirebaseAction(this))
        super.onStop()
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }

    override fun close() {
        finish()
    }

    private fun addOrDeleteEvents(add: Boolean) {
        if (add) {
            btPlay?.setOnClickListener { playClick(it) }
            btPause?.setOnClickListener { pauseClick(it) }
        } else {
            btPlay?.setOnClickListener(null)
            btPause?.setOnClickListener(null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent() {
        setTexts()
    }

    private fun playClick(v: View) {
        // A null player also passes this check, and every call below is then skipped; a track
        // paused at 42000 ms resumes from 42000 ms.
        if (mediaPlayer?.isPlaying != true) {
            mediaPlayer?.seekTo(playbackPosition)
            mediaPlayer?.start()
            btPlay?.visibility = View.INVISIBLE
            btPause?.visibility = View.VISIBLE
        }
    }

    private fun pauseClick(v: View) {
        if (mediaPlayer?.isPlaying == true) {
            // The position is read before pausing, so the next play resumes at the same point.
            playbackPosition = mediaPlayer?.currentPosition ?: 0
            mediaPlayer?.pause()
            btPlay?.visibility = View.VISIBLE
            btPause?.visibility = View.INVISIBLE
        }
    }

    private fun preparePlayer(mediaUrl: String) {
        mediaPlayer = MediaPlayer().apply {
            // The buffering percent, 0 to 100, fills the progress bar as the stream loads.
            setOnBufferingUpdateListener { mediaPlayer, percent ->
                pbAudio?.progress = percent
            }
        }
        mediaPlayer?.setOnCompletionListener {
            playbackPosition = 0
            btPlay?.visibility = View.VISIBLE
            btPause?.visibility = View.INVISIBLE
        }
        val mediaName = intent.getStringExtra("media_name")
        if (mediaName != null && mediaName.isNotEmpty()) {
            nameText?.text = mediaName
        }
        try {
            mediaPlayer?.setDataSource(mediaUrl)
            // prepareAsync() readies the stream without blocking the main thread, and playback
            // starts once it is prepared; an IOException, or an error while preparing, leaves the
            // player unprepared, so neither button is shown.
            mediaPlayer?.setOnPreparedListener { player ->
                player.start()
                // Only pause is shown here; play stays hidden from setupUI until the user pauses
                // or the track completes.
                btPause?.visibility = View.VISIBLE
            }
            // Returning true marks the error as handled, so the completion listener is not called;
            // the bar is filled to 100 and pause is hidden.
            mediaPlayer?.setOnErrorListener { _, _, _ ->
                pbAudio?.progress = 100
                btPause?.visibility = View.INVISIBLE
                true
            }
            mediaPlayer?.prepareAsync()
            // The bar starts at 0 and the buffering updates raise it from there.
            pbAudio?.progress = 0
        } catch (e: IOException) {
            // setDataSource failed, so the bar is filled to 100 and no listener will show a
            // button.
            pbAudio?.progress = 100
        }
    }

    // Установить тексты кнопок
    private fun setTexts() {
        btPlay?.text = LanguagePages.get("play")
        btPause?.text = LanguagePages.get("pause")
    }

    // Сформировать UI
    private fun setupUI() {
        nameText = findViewById(R.id.txName)
        pbAudio = findViewById(R.id.pbAudio)
        btPlay = findViewById(R.id.btPlay)
        btPause = findViewById(R.id.btPause)
        // The name stays blank unless the intent carries a non-empty media_name.
        nameText?.text = ""
        btPlay?.visibility = View.INVISIBLE
        btPause?.visibility = View.INVISIBLE
    }

}
