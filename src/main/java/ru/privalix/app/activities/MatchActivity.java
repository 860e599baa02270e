/*
 * Shows a match screen between the logged-in user and another user whose id, name and logo arrive
 * as intent extras. onCreate binds the texts, both avatars and two buttons, but stops early when
 * nobody is logged in, the intent is null or the user_id extra is 0. The conversation button opens
 * a chat dialog with that user and finishes. The keep-surfing button only closes the screen. The
 * navigation flags live in fields and are exposed to BaseActivity through the overridden getters
 * and setters.
 */
package ru.privalix.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.text.HtmlCompat;

import com.bumptech.glide.Glide;

import ru.privalix.app.R;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;

public final class MatchActivity extends BaseActivity {

    /**
     * Navigation flags read and written through the overrides below: back navigation and
     * no-history start true, bottom navigation starts false.
     */
    private boolean isBottomNavigation;
    private boolean isBackNavigation = true;
    private boolean noHistory = true;
    private TextView titleView;

    @Override
    public void close() {
        // The soft keyboard is hidden before finishing so it is not left open over the next
        // screen.
        Utils.hideKeyboard(this);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated before the login check, so even a redirected screen has its
        // views.
        setContentView(R.layout.match);

        // Without a logged-in user the login screen is requested and setup stops; onResume repeats
        // this check.
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
            return;
        }

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        String userName = intent.getStringExtra("user_name");

        // 0 is the default when the extra is absent, so a missing or zero id leaves the layout
        // without texts, images or button handlers.
        int userId = intent.getIntExtra("user_id", 0);
        if (userId == 0) {
            return;
        }

        ImageView userLogo1 = (ImageView) findViewById(R.id.user_logo_1);
        ImageView userLogo2 = (ImageView) findViewById(R.id.user_logo_2);

        TextView matchText = (TextView) findViewById(R.id.matchText);
        TextView orText = (TextView) findViewById(R.id.tvOr);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(LanguagePages.get("title_match"));
        }

        titleView = (TextView) findViewById(R.id.matchTitle);
        if (titleView != null) {
            titleView.setText(LanguagePages.get("title_match"));
        }

        // The [name] placeholder is replaced by the user_name extra, or by the Guest string when
        // that extra is null, and the result is parsed as HTML; with name Anna, "You and [name]"
        // becomes "You and Anna".
        String text = LanguagePages.get("text_match").replace("[name]",
                userName == null ? LanguagePages.get("Guest") : userName);
        matchText.setText(HtmlCompat.fromHtml(text, 0));
        orText.setText(LanguagePages.get("text_or"));

        // The left avatar is the logged-in user's big icon, cropped to 100x100, with user_big
        // shown while loading and on error.
        Glide.with(this).load(AuthHelper.INSTANCE.load().getIcon().getImagePath("big")).placeholder(R.drawable.user_big)
                .error(R.drawable.user_big).override(100, 100).centerCrop().into(userLogo1);

        String userLogo = intent.getStringExtra("user_logo");
        // The second avatar loads only for a non-empty user_logo extra; otherwise the layout's own
        // image stays.
        if (userLogo != null && userLogo.length() > 0) {
            Glide.with(this).load(userLogo).placeholder(R.drawable.user_big).error(R.drawable.user_big)
                    .override(100, 100).centerCrop().into(userLogo2);
        }

        Button btnConversation = findViewById(R.id.btnConversation);
        btnConversation.setText(LanguagePages.get("text_start_conv"));
        btnConversation.setOnClickListener(view -> {
            // The chat dialog gets the same id, name and logo extras, then this screen finishes.
            NavigationHelper.chatboxDialog(this, userId, userName, userLogo);

            finish();
        });

        TextView btnSurf = findViewById(R.id.btnSurf);
        btnSurf.setText(LanguagePages.get("text_keep_surf"));
        btnSurf.setOnClickListener(view -> close());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
        }
    }

    @Override
    public boolean getNoHistory() {
        return noHistory;
    }

    @Override
    public boolean isBackNavigation() {
        return isBackNavigation;
    }

    @Override
    public boolean isBottomNavigation() {
        return isBottomNavigation;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu for this screen.
        return false;
    }

    @Override
    public void setBackNavigation(boolean b) {
        isBackNavigation = b;
    }

    @Override
    public void setBottomNavigation(boolean b) {
        isBottomNavigation = b;
    }

    @Override
    public void setNoHistory(boolean b) {
        noHistory = b;
    }

}
