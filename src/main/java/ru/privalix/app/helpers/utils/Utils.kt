package ru.privalix.app.helpers.utils

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity

import com.google.firebase.messaging.FirebaseMessaging

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import ru.privalix.app.R
import ru.privalix.app.api.ApiClient
import ru.privalix.app.api.MobileApiClient
import ru.privalix.app.helpers.ApplicationHelper
import ru.privalix.app.helpers.LanguagesHelper
import ru.privalix.app.helpers.SettingsHelper
import ru.privalix.app.helpers.dialogs.ProgressDialogFragment

/**
 * Shared helpers: tolerant reading of values from parsed JSON maps (Gson gives numbers as Double,
 * flags as Boolean, "1" or 1), date and price formatting, bitmaps, keyboard, the global progress
 * dialog, connectivity and the API access check.
 */
object Utils {

    private const val SERVER_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss"
    private const val DISPLAY_DATE_PATTERN = "dd MMM yyyy, HH:mm"

    /**
     * The one progress dialog on screen; null when none is shown.
     */
    private var progressDialog: ProgressDialogFragment? = null

    /* Values of parsed JSON maps */

    /**
     * "" when the key is absent or holds null; whole numbers lose the ".0" Gson gives them.
     */
    @JvmStatic
    fun getStringItem(map: Map<String, *>?, key: String): String {
        val value = map?.get(key)
        // 42.0 gives "42"; 42.5 goes on to Convert.stringValue.
        if (value is Double && value % 1.0 == 0.0) return value.toLong().toString()
        if (value is Long) return value.toString()
        return Convert.stringValue(value)
    }

    @JvmStatic
    fun getIntItem(map: Map<String, *>?, key: String): Int {
        val value = map?.get(key)
        // A Long beyond the Int range keeps only its low 32 bits.
        if (value is Long) return value.toInt()
        return Convert.intValue(value)
    }

    @JvmStatic
    fun getBooleanItem(map: Map<String, *>?, key: String): Boolean {
        return Convert.booleanValue(map?.get(key))
    }

    @JvmStatic
    fun getDoubleItem(map: Map<String, *>?, key: String): Double {
        return Convert.doubleValue(map?.get(key))
    }

    @JvmStatic
    fun getFloatItem(map: Map<String, *>?, key: String): Float {
        return Convert.floatValue(map?.get(key))
    }

    /**
     * Reads the date in the server's time zone; null when absent or not in the pattern.
     */
    @JvmStatic
    @JvmOverloads
    fun getDateItem(map: Map<String, *>?, key: String, pattern: String = SERVER_DATE_PATTERN): Date? {
        return Convert.dateValue(Convert.stringValue(map?.get(key)), pattern)
    }

    /**
     * Null when the key is absent or does not hold a JSON object.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun getMapItem(map: Map<String, *>?, key: String): Map<String, Any>? {
        return map?.get(key) as? Map<String, Any>
    }

    /**
     * Null when the key is absent or does not hold a JSON array.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun getListItem(map: Map<String, *>?, key: String): ArrayList<Any>? {
        // An ArrayList is returned as the same instance, so changing it changes the map; any other
        // list is copied.
        return when (val value = map?.get(key)) {
            is ArrayList<*> -> value as ArrayList<Any>
            is List<*> -> ArrayList(value as List<Any>)
            else -> null
        }
    }

    /* Formatting */

    /**
     * Month and day names follow the active language; with serverTime the date is written in the
     * server's time zone (the zone dates are read in), otherwise in the device's. Null gives "".
     */
    @JvmStatic
    @JvmOverloads
    fun formatDate(date: Date?, pattern: String = DISPLAY_DATE_PATTERN, serverTime: Boolean = false): String {
        if (date == null) return ""
        // A new format on each call, since SimpleDateFormat is not thread-safe; "en" is used when
        // no language is active.
        val format = SimpleDateFormat(pattern, Locale(LanguagesHelper.getActiveLanguage()?.code ?: "en"))
        if (serverTime) {
            // Without the application instance the device's time zone stays.
            ApplicationHelper.instance?.getString(R.string.server_timezone)?.let {
                format.timeZone = TimeZone.getTimeZone(it)
            }
        }
        return format.format(date)
    }

    @JvmStatic
    fun formatDateAndTime(date: Date?): String {
        return formatDate(date, DISPLAY_DATE_PATTERN)
    }

    /**
     * For a date as the server writes it, for example "2020-01-31 18:05:00".
     */
    @JvmStatic
    fun formatDateAndTime(date: String?): String {
        return formatDateAndTime(Convert.dateValue(date ?: "", SERVER_DATE_PATTERN))
    }

    @JvmStatic
    fun formatPrice(amount: Double, currency: String?): String {
        // Locale.US keeps a dot as the decimal separator: "$" and 25.0 give "$25.00", with no
        // space after the currency.
        return (currency ?: "") + String.format(Locale.US, "%.2f", amount)
    }

    @JvmStatic
    fun fromHtml(html: String?): Spanned {
        return HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Replaces the ":name:" emoji shortcodes of a chat message with the emoji; null gives "".
     */
    @JvmStatic
    fun escapeMessage(message: String?): String {
        var result = message ?: return ""
        // Shortcodes are replaced in Emoji.data's iteration order.
        for ((code, emoji) in Emoji.data) {
            if (result.contains(code)) result = result.replace(code, emoji)
        }
        return result
    }

    /* Bitmaps and sizes */

    /**
     * Scales the bitmap down so its longer side is at most maxSize, keeping the proportions.
     */
    @JvmStatic
    fun getResizedBitmap(bitmap: Bitmap, maxSize: Int): Bitmap {
        var width = bitmap.width
        var height = bitmap.height
        // The same bitmap comes back, not a copy, when it already fits.
        if (width <= maxSize && height <= maxSize) return bitmap
        // 4000 x 3000 with maxSize 1000: ratio 1.33 gives 1000 x 750. A square goes to the else
        // branch and gets maxSize on both sides.
        val ratio = width.toFloat() / height.toFloat()
        if (ratio > 1) {
            width = maxSize
            height = (maxSize / ratio).toInt()
        } else {
            height = maxSize
            width = (maxSize * ratio).toInt()
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    @JvmStatic
    fun asByteArray(bitmap: Bitmap, format: Bitmap.CompressFormat): ByteArrayInputStream {
        val stream = ByteArrayOutputStream()
        // Quality 100; lossless formats such as PNG ignore it.
        bitmap.compress(format, 100, stream)
        return ByteArrayInputStream(stream.toByteArray())
    }

    @JvmStatic
    fun dpToPx(dp: Int): Int {
        // The fraction is dropped: 1 dp at density 1.5 gives 1 px.
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    @JvmStatic
    fun dipToPixels(context: Context, dip: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.resources.displayMetrics).toInt()
    }

    /* Screen */

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        if (activity == null) return
        // With nothing focused a new view stands in, so the call needs no null check.
        val view = activity.currentFocus ?: View(activity)
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Shows the progress dialog over the current activity.
     */
    @JvmStatic
    fun showProgress() {
        showProgress(ApplicationHelper.instance?.activity)
    }

    @JvmStatic
    fun showProgress(activity: Activity?) {
        val fragmentActivity = activity as? FragmentActivity ?: return
        fragmentActivity.runOnUiThread {
            // Checked on the UI thread, so two calls cannot both add a dialog.
            if (progressDialog != null || fragmentActivity.isFinishing) return@runOnUiThread
            val dialog = ProgressDialogFragment.newInstance()
            // Set before the commit, so a hide posted right after still finds the dialog.
            progressDialog = dialog
            fragmentActivity.supportFragmentManager.beginTransaction()
                .add(dialog, "progress")
                .commitAllowingStateLoss()
        }
    }

    @JvmStatic
    fun hideProgress() {
        hideProgress(ApplicationHelper.instance?.activity)
    }

    /**
     * Closes the progress dialog whichever activity shows it; the activity only gives the thread.
     */
    @JvmStatic
    fun hideProgress(activity: Activity?) {
        val close = Runnable {
            val dialog = progressDialog ?: return@Runnable
            // Cleared before dismissing, so a second hide does nothing.
            progressDialog = null
            dialog.dismissAllowingStateLoss()
        }
        // Without an activity the close is posted to the main thread.
        if (activity != null) activity.runOnUiThread(close) else Handler(Looper.getMainLooper()).post(close)
    }

    @JvmStatic
    fun closeNotificationById(id: Int) {
        val manager = ApplicationHelper.instance?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        manager?.cancel(id)
    }

    /* Network and API */

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnectedToInternet(): Boolean {
        val manager = ApplicationHelper.instance?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // False when there is no application instance or no active network.
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * False when the server denied access (see ResponseChecks.isSuccess).
     */
    @JvmStatic
    fun checkPermissions(response: Map<String, Any?>?): Boolean {
        return ResponseChecks.isSuccess(response)
    }

    @JvmStatic
    fun isResponseOk(response: Map<String, Any?>?): Boolean {
        return ResponseChecks.isSuccess(response)
    }

    /**
     * The access check of the chat calls; the errors and notices are left to the caller.
     */
    @JvmStatic
    fun checkApiResult(
        response: Map<String, Any?>?,
        errors: ArrayList<ApiClient.ApiMessage>,
        notices: ArrayList<ApiClient.ApiMessage>
    ): Boolean {
        // errors and notices are not read here.
        return ResponseChecks.isSuccess(response)
    }

    /**
     * Asks Firebase for the push token, stores it and sends it to the server with the device id.
     */
    @JvmStatic
    fun setFcmRegToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener
            // A failed task or a null token leaves the stored token unchanged.
            val token = task.result ?: return@addOnCompleteListener
            SettingsHelper.setFcmRegToken(token)
            MobileApiClient.setFcmToken(
                SettingsHelper.getDeviceID() ?: "",
                token,
                object : MobileApiClient.SetFcmTokenResponse {}
            )
        }
    }
}
