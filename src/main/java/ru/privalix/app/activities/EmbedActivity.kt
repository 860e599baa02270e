/*
 * Shows an HTML fragment from the "embed_url" extra in a WebView, prefixed with CSS that stretches
 * divs and iframes to the full view. Each link navigation inside it is taken over and reloaded
 * into the same WebView, and each resume sends a user who is not logged in to login.
 */
package ru.privalix.app.activities

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import ru.privalix.app.R
import ru.privalix.app.helpers.AuthHelper
import ru.privalix.app.helpers.NavigationHelper
import ru.privalix.app.helpers.utils.Utils

class EmbedActivity : BaseActivity() {
    override var isBottomNavigation = false
    override var isBackNavigation = true

    override fun close() {
        Utils.hideKeyboard(this)
        finish()
    }

    private var wvEmbed: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.embed)

        // The extra holds markup rather than a URL, since it goes to loadData; when it is missing,
        // no WebView setup happens and the progress indicator is not hidden.
        val embed = intent.getStringExtra("embed_url")

        if (embed != null) {
            wvEmbed = findViewById(R.id.wvEmbed)
            wvEmbed?.settings?.javaScriptEnabled = true
            wvEmbed?.webViewClient = object : WebViewClient() {
                // Both overloads return true, cancelling the WebView's own handling and reloading
                // the URL through loadUrl; a WebChromeClient is attached only from the first
                // navigation on, not for the initial content.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    wvEmbed?.webChromeClient = WebChromeClient()
                    wvEmbed?.loadUrl(url)
                    return true
                }

                @TargetApi(24)
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    wvEmbed?.webChromeClient = WebChromeClient()
                    wvEmbed?.loadUrl(request.url.toString())
                    return true
                }
            }
            val css = "<style>div{width:100%;height:100%;}iframe{width:100%;height:100%;border:none;}</style>"
            // Protocol-relative sources are given an explicit scheme
            val stringEmbed = embed.replace("src=\"//", "src=\"http://")
            wvEmbed?.loadData(css + stringEmbed, "text/html", "UTF-8")
            Utils.hideProgress()
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, not only at creation, so returning to this screen without a
        // session leads to login.
        if (!AuthHelper.isLogged()) {
            NavigationHelper.login(this@EmbedActivity)
        }
    }
}
