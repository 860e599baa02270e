/*
 * Shows short messages to the user, either as a Toast posted to the main thread or as a Snackbar
 * attached to a view found by id in an Activity. The companion's show functions fetch a lazily
 * created singleton and go through its private toast. The snackbar functions join several messages
 * into one and render it as white, HTML-styled text.
 */
package ru.privalix.app.helpers

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.Toast

import androidx.core.text.HtmlCompat

import com.google.android.material.snackbar.Snackbar

import ru.privalix.app.helpers.utils.Convert

class NotificationHelper
    private constructor() {

    enum class Position {
        DEFAULT, CENTER
    }

    companion object {

        private var instance: NotificationHelper? = null

        /**
         * Synchronized so that concurrent first calls create only one instance.
         */
        @Synchronized
        fun getInstance(): NotificationHelper? {

            if (instance == null) instance = NotificationHelper()

            return instance
        }

        @JvmOverloads
        fun show(s: String?, position: Position = Position.DEFAULT) {
            val notifier = getInstance()
            notifier?.toast(s, position)
        }

        @JvmOverloads
        fun show(messages: ArrayList<Any?>, position: Position = Position.DEFAULT) {

            val output: ArrayList<CharSequence> = ArrayList()

            for (message in messages) {

                // Null entries become empty strings. Entries whose converted text is empty are
                // dropped, and if none remain no toast is shown. The rest are joined one per line.
                val m = message ?: ""
                val s: String = Convert.stringValue(m)

                if (s.isNotEmpty()) output.add(s)
            }

            if (output.isEmpty()) return

            val moutput = TextUtils.join("\n", output)
            show(moutput, position)
        }

        fun snackbar(activity: Activity?,
                     id: Int,
            messages: Array<out String?>) {

            val joinedMessages = TextUtils.join(", ", messages)

            snackbar(activity, id, joinedMessages)
        }

        /**
         * The same for messages passed one by one; callers use both forms.
         */
        @JvmName("snackbarMessages")
        fun snackbar(activity: Activity?,
                     id: Int,
                     vararg messages: String?) {
            // On the JVM the vararg parameter is a String array, the same signature as the array
            // overload, hence the separate JVM name. Passing messages without a spread picks the
            // array overload, which joins them with a comma and a space.
            snackbar(activity, id, messages)
        }

        fun snackbar(activity: Activity?,
                     id: Int,
                     message: String) {

            // Nothing is shown for a null activity or an empty message, nor when the id matches no
            // view in the activity's current layout.
            if (activity == null ||
                message.isEmpty()) return

            val view = activity.findViewById<View?>(id)

            if (view == null) return

            try {

                val builder = SpannableStringBuilder()
                // 63: compact HTML mode, the message may contain markup
                builder.append(HtmlCompat.fromHtml(message, 63))
                builder.setSpan(ForegroundColorSpan(Color.WHITE), 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                Snackbar.make(view, builder, Snackbar.LENGTH_LONG)
                    .setAction("Action", null)
                    .show()

            } catch (ex: Exception) {
                // Any failure while building the styled text falls back to the raw message, so
                // markup shows unrendered and the default text colour applies.
                Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                    .setAction("Action", null)
                    .show()
            }
        }

    }

    private fun toast(s: String?, position: Position) {

        // Null or empty text is dropped before posting. Posting to the main looper lets show be
        // called from any thread, since a Toast must be created on a thread with a Looper.
        if (s.isNullOrEmpty()) return

        Handler(Looper.getMainLooper()).post {
            val toast =
                Toast.makeText(
                    ApplicationHelper.instance?.getApplicationContext(), s,
                    Toast.LENGTH_LONG
                )

            if (position == Position.CENTER) toast.setGravity(Gravity.CENTER, 0, 0)

            toast.show()
        }
    }
}
