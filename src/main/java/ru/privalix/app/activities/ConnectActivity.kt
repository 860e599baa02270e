/*
 * Shows a no-connection screen and leaves it again once the device is back online. On each
 * onResume, connectivity is checked: when online, HistoryHelper.back is called, and otherwise the
 * offline labels are filled in. The refresh button opens the users screen through NavigationHelper
 * only when a connection is present and does nothing otherwise.
 */
package ru.privalix.app.activities

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import ru.privalix.app.R
import ru.privalix.app.helpers.HistoryHelper
import ru.privalix.app.helpers.LanguagePages
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.NavigationMenu
import ru.privalix.app.helpers.utils.Utils

class ConnectActivity : BaseActivity() {
    private var imageView: ImageView? = null
    private var titleView: TextView? = null
    private var mConnectView: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.connect)
        NavigationMenu.clearIndicators()

        // Set up views
        imageView = findViewById(R.id.pic503)
        titleView = findViewById(R.id.title503)
        mConnectView = findViewById(R.id.btConnect)
        mConnectView?.setOnClickListener {
            if (Utils.isConnectedToInternet()) {
                NavigationHelper.users(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (Utils.isConnectedToInternet()) {
            HistoryHelper.back()
        } else {
            // Labels are set only while offline, so a resume that navigates back never fills them
            // in.
            setTexts()
        }
    }

    override var isBottomNavigation: Boolean = false

    private fun setTexts() {
        supportActionBar?.setTitle(LanguagePages.get("no_connect"))
        imageView?.contentDescription = LanguagePages.get("error_503")
        mConnectView?.text = LanguagePages.get("refresh")
        titleView?.text = LanguagePages.get("service_unavailable")
    }

    override fun close() {
        // The keyboard is hidden before finish so it does not stay open over the screen shown
        // next.
        Utils.hideKeyboard(this)
        finish()
    }
}
