/*
 * Displays a server-provided content page, identified by the "page_gid" intent extra, with its
 * title in the action bar and its HTML in a web view. onCreate binds the web view and then calls
 * fetch, which asks the content API for the page. Both API callbacks switch to the UI thread
 * before touching views. A page without content, or an API failure, is reported in a snackbar
 * instead. While the activity is in the foreground, it registers itself as the current activity of
 * the application helper and clears that registration on pause.
 */
package ru.privalix.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import ru.privalix.app.R;
import ru.privalix.app.api.ContentApiClient;
import ru.privalix.app.helpers.ApplicationHelper;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.models.InfoPage;

import androidx.appcompat.app.ActionBar;

public final class InfoActivity extends BaseActivity {

    /**
     * Back navigation starts enabled, and bottom navigation keeps the false default.
     */
    private boolean isBackNavigation = true;
    private boolean isBottomNavigation;

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        setupUI();
        Intent intent = getIntent();
        // A null intent is treated like an absent extra and yields an empty id.
        String gid = (intent != null) ? intent.getStringExtra("page_gid"): "";
        // finish() does not return from this method, so fetch below is still reached; fetch stops
        // on its own only for a null id.
        if (gid == null || gid.length() == 0)
            finish();
        fetch(gid);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the registration on pause means the helper holds this activity only between
        // onResume and onPause.
        ApplicationHelper applicationHelper = ApplicationHelper.Companion.getInstance();
        if (applicationHelper != null)
            applicationHelper.setActivity(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationHelper applicationHelper = ApplicationHelper.Companion.getInstance();
        if (applicationHelper != null)
            applicationHelper.setActivity(this);
    }

    private final void fetch(String gid) {
        if (gid == null)
            return;
        ContentApiClient.get(gid, new ContentApiClient.GetHandler() {

            @Override
            public void onSuccess(InfoPage response) {
                // The page is rendered on the UI thread because it changes the action bar and the
                // web view.
                InfoActivity.this.runOnUiThread(() -> showPageContent(InfoActivity.this, response));
            }

            @Override
            public void onFailure(String[] error) {
                InfoActivity.this.runOnUiThread(() -> showErrorSnackbar(InfoActivity.this, error));
            }

            private void showErrorSnackbar(InfoActivity clazz, String[] error) {
                NotificationHelper.Companion companion = NotificationHelper.Companion;
                // The error strings are joined into one message, one error per line.
                companion.snackbar(clazz, R.id.content, String.join("\n", error));
            }

            private void showPageContent(InfoActivity clazz, InfoPage response) {
                ActionBar supportActionBar = clazz.getSupportActionBar();
                if (supportActionBar != null)
                    supportActionBar.setTitle(response.getTitle());
                // The title is set before this check, so a page with a title but no content still
                // shows that title next to the "API error" snackbar.
                if (response.getContent() != null) {
                    WebView webView = clazz.getWebView();
                    if (webView != null) {
                        String content = response.getContent();
                        // With null base and history URLs, the HTML string is rendered as given,
                        // using UTF-8 encoding.
                        webView.loadDataWithBaseURL(null, content != null ? content: "", "text/html", "UTF-8", null);
                    }
                } else {
                    NotificationHelper.Companion companion = NotificationHelper.Companion;
                    companion.snackbar(clazz, R.id.content, new String[]{ "API error" });
                }
            }

        });
    }

    private final void setupUI() {
        // This must run after setContentView; the lookup would find nothing before the layout
        // exists.
        this.webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    public boolean isBackNavigation() {
        return this.isBackNavigation;
    }

    @Override
    public boolean isBottomNavigation() {
        return this.isBottomNavigation;
    }

    @Override
    public void setBackNavigation(boolean backNavigation) {
        this.isBackNavigation = backNavigation;
    }

    @Override
    public void setBottomNavigation(boolean bottomNavigation) {
        this.isBottomNavigation = bottomNavigation;
    }

    public final WebView getWebView() {
        return this.webView;
    }

    public final void setWebView(WebView webView) {
        this.webView = webView;
    }

}
