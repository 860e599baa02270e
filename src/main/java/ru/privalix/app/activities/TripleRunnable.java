/*
 * Stores a kind and two untyped arguments, and run() casts them by kind: for 0 the second is a
 * Boolean and the third a ServiceActivity, otherwise the second is an InfoActivity and the third
 * the InfoPage to show on it.
 */
package ru.privalix.app.activities;

import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import ru.privalix.app.R;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.NavigationMenu;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.models.InfoPage;

// Runs one of two posted actions with two arguments, chosen by kind: the body of the
// ServiceActivity account-deletion init callback, or InfoActivity's page display.
public final class TripleRunnable implements Runnable {
   public final int kind;
   public final Object second;
   public final Object third;

   public TripleRunnable(int kind, Object second, Object third) {
      this.kind = kind;
      this.second = second;
      this.third = third;
   }

   @Override
   public final void run() {
      int id = this.kind;
      Object second = this.second;
      Object third = this.third;
      switch(id) {
         case 0:
            // A true flag clears the navigation indicators before login; a null second would fail
            // on unboxing with NullPointerException.
            if ((Boolean)second) NavigationMenu.clearIndicators();
            NavigationHelper.login((ServiceActivity)third);
            return;
         default:
            InfoActivity activity = (InfoActivity)second;
            InfoPage page = (InfoPage)third;
            ActionBar actionBar = activity.getSupportActionBar();
            // The title is set even when the page content is missing; with no action bar this step
            // is skipped.
            if (actionBar != null) actionBar.setTitle(page.getTitle());
            WebView webView = activity.getWebView();
            // Null content shows an "API error" snackbar on R.id.content and loads nothing;
            // otherwise the HTML is loaded as UTF-8 with no base URL, and only if the activity has
            // a WebView.
            if (page.getContent() == null) NotificationHelper.Companion.snackbar(activity, R.id.content, new String[]{ "API error" });
            else if (webView != null) webView.loadDataWithBaseURL(null, page.getContent(), "text/html", "UTF-8", null);
            return;
      }
   }
}
