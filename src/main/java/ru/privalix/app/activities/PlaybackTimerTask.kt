/*
 * On the UI thread, reports the playback position to the adapter while the player is playing, and
 * stops playback otherwise.
 */
package ru.privalix.app.activities

import java.util.TimerTask

/**
 * TimerTask for the playback
 */
class PlaybackTimerTask(private val activity: ChatboxDialogActivity): TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            if (activity.player?.isPlaying == true) {
                // Whole seconds truncated, so 2,750 ms gives 2; a null position counts as 0.
                val seconds = (activity.player?.currentPosition ?: 0L) / 1000
                activity.adapter.onChangeDuration(activity.playingFile, seconds)
            } else {
                activity.stopPlaying()
            }
        }
    }
}
