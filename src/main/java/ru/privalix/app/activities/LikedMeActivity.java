/*
 * Lists, page by page, the users who liked the current user. populate() fetches the current page
 * from LikeMeApiClient, clearing the list first on page 1 and appending otherwise. The locked flag
 * keeps a second request from starting before the first one has answered. Scrolling near the end
 * calls next() as long as fewer items are shown than the server's total, and a failed request
 * steps the page back so the same page is asked for again. The empty-state layout depends on that
 * total, not on the list size.
 */
package ru.privalix.app.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.privalix.app.R;
import ru.privalix.app.adapters.LikedMeAdapter;
import ru.privalix.app.api.LikeMeApiClient;
import ru.privalix.app.events.ChangeLanguagePagesEvent;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.helpers.utils.RecyclerViewOnScrollListener;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.User;

public final class LikedMeActivity extends BaseActivity {
    private final LikedMeAdapter adapter = new LikedMeAdapter(this);
    private GridLayoutManager layoutManager;
    private RecyclerViewOnScrollListener listScrollEvent;
    private RecyclerView mLikedMe;
    private TextView mNoLikedMe;
    private LinearLayout mNoLikedMeLayout;
    private Button searchButton;
    /**
     * 1-based number of the most recently requested page.
     */
    private int page = 1;
    /**
     * True while a request is in flight; cleared again in both response callbacks.
     */
    private boolean locked;

    @Override
    public boolean isBottomNavigation() {
        return isBottomNavigation;
    }

    @Override
    public void setBottomNavigation(final boolean bottomNavigation) {
        isBottomNavigation = bottomNavigation;
    }

    private boolean isBottomNavigation;

    @Override
    public boolean isBackNavigation() {
        return isBackNavigation;
    }

    @Override
    public void setBackNavigation(final boolean backNavigation) {
        isBackNavigation = backNavigation;
    }

    private boolean isBackNavigation = true;

    private void populate() {
        if (locked) return;
        locked = true;

        // Page 1 means a fresh list: with 12 rows shown, rows 0 to 11 are removed along with any
        // selection before the new data arrives.
        if (page == 1) {
            int size = adapter.getMUsers().size();
            if (size > 0) {
                adapter.getMUsers().clear();
                adapter.getMSelectedItems().clear();
                adapter.notifyItemRangeRemoved(0, size);
            }
        }

        LikeMeApiClient.likedMe(page, new LikeMeApiClient.LikedMeResponse() {
            @Override
            public void onSuccess(final User[] users, final int totalCount) {
                adapter.setTotalCount(totalCount);
                // Appends at the end: with 20 users shown and 10 arriving, rows 20 to 29 are
                // inserted.
                if (!(users.length == 0)) {
                    int position = adapter.getMUsers().size();
                    Collections.addAll(adapter.getMUsers(), Arrays.copyOf(users, users.length));
                    adapter.notifyItemRangeInserted(position, users.length);
                }

                // Visibility follows the server total, so an empty later page does not bring back
                // the empty view.
                if (adapter.getTotalCount() > 0) {
                    if (mNoLikedMeLayout != null) mNoLikedMeLayout.setVisibility(View.GONE);
                } else {
                    if (mNoLikedMeLayout != null) mNoLikedMeLayout.setVisibility(View.VISIBLE);
                }
                locked = false;
            }

            @Override
            public void onFailure(final String[] errors) {
                NotificationHelper.Companion.snackbar(LikedMeActivity.this, R.id.content, errors);
                // Stepping back means the next scroll-triggered next() requests the failed page
                // again; page 1 is never decremented.
                if (page > 1) {
                    page--;
                }
                locked = false;
            }
        });
    }

    private void setRecyclerViewLayout() {
        // A span count of 1 gives a single-column list.
        layoutManager = new GridLayoutManager(this, 1);
        if (mLikedMe != null) mLikedMe.setLayoutManager(layoutManager);

        listScrollEvent = new RecyclerViewOnScrollListener(layoutManager);
        listScrollEvent.setLoadMoreEventListener(new RecyclerViewOnScrollListener.LoadMoreEventHandler() {
            @Override
            public void onMoreEvent(final boolean dy) {
                if (locked) return;
                // For example, 20 items against a total of 35 triggers page 2; once the count
                // reaches the total, no further pages are requested.
                if (adapter.getItemCount() < adapter.getTotalCount())
                    next();
            }
        });
        if (mLikedMe != null) mLikedMe.addOnScrollListener(listScrollEvent);
        if (listScrollEvent != null) listScrollEvent.isLoading = false;

        if (layoutManager != null) layoutManager
                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // The footer stretches across the whole row
                return adapter.isFooter(position) ? (getLayoutManager() != null ? getLayoutManager().getSpanCount() : 1) : 1;
            }
        });
    }

    /**
     * Called on every resume and every language change, so these texts follow the active language.
     */
    private void setTexts() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(LanguagePages.get("likedme"));

        if (mNoLikedMe != null) mNoLikedMe.setText(LanguagePages.get("no_users"));
        if (searchButton != null) searchButton.setText(LanguagePages.get("go_to_search"));
    }

    @Override
    public void close() {
        Utils.hideKeyboard(this);
        finish();
    }

    /**
     * The scroll handler checks locked before calling here, so populate() normally runs instead of
     * returning early.
     */
    public void next() {
        page++;
        populate();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liked_me);

        // Redirects before any view is looked up, so the list, its layout and the first fetch are
        // all skipped.
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
            return;
        }

        mNoLikedMeLayout = findViewById(R.id.no_likedme_layout);
        if (mNoLikedMeLayout != null) mNoLikedMeLayout.setVisibility(View.GONE);
        mNoLikedMe = findViewById(R.id.no_likedme);


        mLikedMe = findViewById(R.id.likedme);
        if (mLikedMe != null) mLikedMe.setAdapter(adapter);

        searchButton = findViewById(R.id.button_search);

        // The layout manager and scroll listener are in place before the first fetch inserts rows.
        setRecyclerViewLayout();
        populate();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true makes the options menu show.
        return true;
    }

    @Override
    public void onDestroy() {
        // The lists are emptied before super.onDestroy() runs.
        adapter.getMUsers().clear();
        adapter.getMSelectedItems().clear();

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(final ChangeLanguagePagesEvent event) {
        super.onMessageEvent(event);
        setTexts();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
            return;
        }
        setTexts();
    }

    public final GridLayoutManager getLayoutManager() { return layoutManager; }
    public final void setLayoutManager(final GridLayoutManager layoutManager) { this.layoutManager = layoutManager; }

    public final boolean getLocked() { return locked; }
    public final void setLocked(final boolean locked) { this.locked = locked; }
}
