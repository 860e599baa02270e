/*
 * Watches the message input. Non-empty text shows the send button and hides the record button;
 * empty text does the reverse. Each change also schedules a scroll to the last message.
 */
package ru.privalix.app.activities

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View

class ChangeTextListener(private val activity: ChatboxDialogActivity): TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        when {
            charSequence.isNotEmpty() -> {
                activity.mSend?.visibility = View.VISIBLE
                activity.recordButton?.visibility = View.GONE
            }
            else -> {
                // The send button becomes INVISIBLE, so it keeps its layout space, while the
                // record button uses GONE.
                activity.mSend?.visibility = View.INVISIBLE
                activity.recordButton?.visibility = View.VISIBLE
            }
        }
        // A new main-looper handler is made on every change, so fast typing queues one delayed
        // scroll per keystroke, each to the last item at the time it runs.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(
            {
                // Keep the last message visible while typing
                val itemCount = activity.adapter.itemCount
                // A list with zero or one item is not scrolled.
                if (itemCount > 1) {
                    activity.messagesView?.scrollToPosition(itemCount - 1)
                }
            },
            300
        )
    }

    override fun afterTextChanged(editable: Editable) {
    }
}
