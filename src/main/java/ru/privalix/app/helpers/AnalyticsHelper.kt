/*
 * Logs app events and screen views to Firebase Analytics and builds App Indexing objects for an
 * activity. initialize must run before tracking, because both track functions log through the
 * nullable firebaseAnalytics and send nothing until it is set. Every tracked item goes out as a
 * select_content event, and content_type in its bundle tells events apart from activities.
 */
package ru.privalix.app.helpers

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.appindexing.Action
import com.google.firebase.appindexing.Indexable
import com.google.firebase.appindexing.builders.Actions

import ru.privalix.app.R
import ru.privalix.app.helpers.utils.Convert

object AnalyticsHelper {
    var firebaseAnalytics: FirebaseAnalytics? = null
    private var useFirebaseAnalytics = true

    @JvmStatic
    fun getFirebaseAction(activity: Activity): Action {
        // The title falls back to Page only when the activity has no action bar.
        val title = activity.actionBar?.let {
            Convert.stringValue(it.title)
        } ?: "Page"

        // The URI is built from the package name; if ApplicationHelper has no instance, the text
        // null stands where the package would be.
        val url = Uri.parse("android-app://${ApplicationHelper.getInstance()?.applicationPackageName}/http/").toString()
        return Actions.newView(title, url)
    }

    @JvmStatic
    fun getFirebaseIndexable(activity: Activity): Indexable {
        val title = activity.actionBar?.let {
            Convert.stringValue(it.title)
        } ?: "Page"

        return Indexable.Builder()
            .setName(title)
            .setUrl("${activity.getString(R.string.site_proto)}://${activity.getString(R.string.site_base)}")
            .build()
    }

    @JvmStatic
    fun initialize(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    @JvmStatic
    fun trackEvent(action: String?, params: Map<String, String>? = null) {
        // Delegates with an empty category, which the full overload treats like null and leaves
        // out of the bundle.
        trackEvent(action, "", params)
    }

    @JvmStatic
    fun trackEvent(action: String?, category: String? = null, params: Map<String, String>? = null) {
        if (useFirebaseAnalytics) {
            try {
                val bundle = Bundle()
                bundle.putString("content_type", "event")

                // The category key is added only for a non-empty category.
                if (category?.isNotEmpty() == true) {
                    bundle.putString("dp_event_category", category)
                }

                bundle.putString("dp_event_action", action)

                // Each param key gets a prefix, e.g. screen=home becomes dp_event_screen=home.
                params?.let {
                    it.forEach { (k, v) ->
                        bundle.putString("dp_event_$k", v)
                    }
                }

                // The whole bundle build and log sits in the try, so an exception is swallowed and
                // never reaches the caller.
                firebaseAnalytics?.logEvent("select_content", bundle)
            } catch (ex: Exception) {
            }
        }
    }

    @JvmStatic
    fun trackActivity(activityName: String?) {
        if (useFirebaseAnalytics) {
            try {
                val bundle = Bundle()
                bundle.putString("content_type", "activity")
                // The activity name may be null and is stored as given.
                bundle.putString("dp_activity_name", activityName)

                firebaseAnalytics?.logEvent("select_content", bundle)
            } catch (ex: Exception) {
            }
        }
    }
}
