/*
 * Shows a video room or a one-to-one video call as a web page inside a WebView. onCreate builds
 * and configures the WebView, reads the feed, user and contact ids from the launching intent, then
 * calls load(). load() assembles the page URL and loads it only after camera and microphone
 * permissions are granted. Media capture requests from the page are granted only for origins whose
 * scheme and host match the configured site. The page talks back through a JavaScript bridge that
 * can close the screen or start sending a gift to the contact.
 */
package ru.privalix.app.activities;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.Unit;

import ru.privalix.app.R;
import ru.privalix.app.helpers.LanguagesHelper;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.helpers.utils.GrantHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.Language;

public final class JanusActivity extends AppCompatActivity {
    private WebView webView;

    /**
     * When greater than zero, load() opens the video room for this feed; otherwise it opens a call
     * keyed by the user and contact ids.
     */
    private int feedId;
    private int userId;
    private String userName = "";
    private int contactId;
    private String contactName = "";
    /**
     * Set by the first load() call, so later calls return at once and the URL is built and
     * requested only once per activity instance.
     */
    private boolean loaded;

    public final WebView getWebView() {
        return webView;
    }

    public final void setWebView(final WebView webView) {
        this.webView = webView;
    }

    public final int getFeedId() {
        return feedId;
    }

    public final void setFeedId(final int feedId) {
        this.feedId = feedId;
    }

    public final int getUserId() {
        return userId;
    }

    public final void setUserId(final int userId) {
        this.userId = userId;
    }

    public final String getUserName() {
        return userName;
    }

    public final void setUserName(final String userName) {
        this.userName = userName;
    }

    public final int getContactId() {
        return contactId;
    }

    public final void setContactId(final int contactId) {
        this.contactId = contactId;
    }

    public final String getContactName() {
        return contactName;
    }

    public final void setContactName(final String contactName) {
        this.contactName = contactName;
    }

    public final boolean getLoaded() {
        return loaded;
    }

    public final void setLoaded(final boolean loaded) {
        this.loaded = loaded;
    }

    private void load() {
        if (loaded) return;

        loaded = true;

        // Puts the smaller id first so both participants get the same chat key; for user 42 and
        // contact 7, either order yields "7-42".
        final String chatId = String.format("%d-%d", userId > contactId ? contactId : userId, contactId >= userId ? contactId : userId);

        final Language language = LanguagesHelper.getActiveLanguage();
        // Falls back to language id 1 when no active language is set or it has no id.
        final Integer languageId = language == null || language.getId() == null ? 1 : language.getId();

        String site = getString(R.string.site_proto) + "://" + getString(R.string.site_base);
        
        String params;
        // A positive feed id selects the room page with that feed; otherwise the call page gets
        // the pair key as its feed_id.
        if (feedId > 0) {
            params = "videoroom.php?feed_id=" + feedId + "&user_id=" + userId + "&lang_id=" + languageId;
        } else {
            params = "videocall.php?feed_id=" + chatId + "&user_id=" + userId + "&lang_id=" + languageId;
        }

        String uri = "chat/janus/" + params;

        String url = site + "/" + uri;

        // The URL is loaded only inside the permission callback, so the page never starts before
        // camera and microphone access is settled; on refusal the helper's message is shown in a
        // snackbar unless the activity is already destroyed.
        GrantHelper.INSTANCE.permissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, (isGranted, message) -> {
            if (isGranted) {
                if (webView != null) webView.loadUrl(url);
            } else if (!isDestroyed())
                NotificationHelper.Companion.snackbar(this, R.id.content, message);
            // The callback is a Kotlin function type, so it has to return Unit.
            return Unit.INSTANCE;
        });
    }


    private void setupUI() {
        webView = findViewById(R.id.webview);

        // Each setting is applied only if the layout actually contains the WebView; without the
        // view the activity keeps running with no page.
        final WebSettings settings = webView != null ? webView.getSettings() : null;
        if (settings != null) settings.setJavaScriptEnabled(true);
        if (settings != null) settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (settings != null) settings.setPluginState(WebSettings.PluginState.ON);
        // Lets the call's audio and video start without a tap.
        if (settings != null) settings.setMediaPlaybackRequiresUserGesture(false);
        if (settings != null) settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        if (webView != null)
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    // Grants every requested resource when the origin's scheme and host match the
                    // site, and denies the request otherwise.
                    if (isSiteOrigin(request.getOrigin())) request.grant(request.getResources());
                    else request.deny();
                }
            });
        if (webView != null) webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Navigation away from the loaded page is blocked
                return true;
            }
        });

        // Exposes the bridge to page scripts under the global name android, so the page calls for
        // example android.onClosed().
        if (webView != null) webView.addJavascriptInterface(new AndroidJSInterface(this), "android");
    }

    /**
     * Compares scheme and host case-insensitively and ignores port and path; a null origin, or a
     * site string without scheme or host, never matches.
     */
    private boolean isSiteOrigin(final Uri origin) {
        if (origin == null) return false;
        final Uri site = Uri.parse(getString(R.string.site_proto) + "://" + getString(R.string.site_base));
        return site.getScheme() != null && site.getScheme().equalsIgnoreCase(origin.getScheme())
                && site.getHost() != null && site.getHost().equalsIgnoreCase(origin.getHost());
    }

    /**
     * Used by both back handlers and by the JavaScript bridge.
     */
    public final void close() {
        Utils.hideKeyboard(this);
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.janus);

        // The WebView and its bridge must exist before load() runs, because load() only loads the
        // URL into an already configured view.
        setupUI();

        feedId = getIntent().getIntExtra("feed_id", 0);
        userId = getIntent().getIntExtra("user_id", 0);
        userName = getIntent().getStringExtra("user_name");
        contactId = getIntent().getIntExtra("contact_id", 0);
        contactName = getIntent().getStringExtra("contact_name");

        // A user id is required, plus either a feed id or a contact id.
        if (userId == 0 || (feedId == 0 && contactId == 0))
            finish();
        // A null or empty contact name becomes Guest.
        if (!(contactName != null && contactName.length() > 0)) contactName = "Guest";

        load();

        // From API 33 back gestures go through OnBackInvokedDispatcher, on older versions through
        // the AndroidX dispatcher; both end in close().
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            final OnBackInvokedCallback callback = this::close;
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback
                    (OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
        } else
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    close();
                }
            });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the request code and results on to GrantHelper so the answer to its permission
        // request reaches it.
        GrantHelper.INSTANCE.onRequest(requestCode, grantResults);
    }

    @Override
    public void onPause() {
        try { super.onPause(); } catch (Exception ignored) {}
    }

    @Override
    public void onResume() {
        try { super.onResume(); } catch (Exception ignored) {}
    }

    public static final class AndroidJSInterface {
        private final JanusActivity activity;

        public AndroidJSInterface(final JanusActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public final void onClosed(final int cluster) { activity.close(); }

        @JavascriptInterface
        public final void onClosed() { activity.close(); }

        @JavascriptInterface
        public final void onGift(final int cluster) { NavigationHelper.INSTANCE.sendGift(activity, activity.getContactId()); }
    }
}
