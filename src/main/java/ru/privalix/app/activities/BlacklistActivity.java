/*
 * Shows the logged-in user's blacklist as a paged list and lets the user tick entries and delete
 * them on the server. Pages come from BlacklistApiClient and go into BlacklistAdapter. The
 * adapter's loaded list, total count and delete mode are shared state: populate appends to them,
 * the delete callback removes from them, and the options menu and scroll handler read them.
 * onCreate sends a logged-out user to login; otherwise it builds the views, sets the texts and
 * loads page one. After that, scrolling near the end asks for later pages through next, and the
 * pull-to-refresh listener is attached in onResume and removed in onPause.
 */
package ru.privalix.app.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.privalix.app.R;
import ru.privalix.app.adapters.BlacklistAdapter;
import ru.privalix.app.api.BlacklistApiClient;
import ru.privalix.app.events.ChangeLanguagePagesEvent;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.RecyclerViewOnScrollListener;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.User;

public final class BlacklistActivity extends BaseActivity {
    /**
     * Left package-private so the anonymous callbacks can reach it. It is hidden at setup and
     * after any page reporting a positive total, and shown when the total is zero or drops to zero
     * after deletes.
     */
    LinearLayout mNoUsersLayout;
    private TextView mNoUsers;
    private RecyclerView blacklistRV;
    private GridLayoutManager layoutManager;
    /**
     * Holds the loaded users, the server total count, the delete mode and the ticked ids; every
     * method here reads or changes it.
     */
    final BlacklistAdapter adapter = new BlacklistAdapter(this);
    private RecyclerViewOnScrollListener listScrollEvent;
    /**
     * Set before a scroll-triggered or refresh load and cleared by either populate callback. While
     * it is set, the scroll handler ignores load-more events.
     */
    private boolean locked;
    /**
     * One-based number of the last requested page: next raises it, a refresh resets it to 1, and a
     * failed load steps it back.
     */
    private int page = 1;
    private RefreshLayout refreshLayout;
    private boolean isBackNavigation = true;
    private boolean isBottomNavigation;

    @Override
    public void close() {
        Utils.hideKeyboard(this);
        this.finish();
    }

    /**
     * The page is raised before populate so the request asks for the following page; after page 2
     * has loaded, this asks for page 3.
     */
    public final void next() {
        ++this.page;
        this.populate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login check runs before setContentView, so a logged-out user gets no views, texts or
        // request from this activity.
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
        } else {
            this.setContentView(R.layout.blacklist);
            this.setupUI();
            this.setLangs();
            this.populate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.blacklist, menu);
        return true;
    }

    @Override
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(ChangeLanguagePagesEvent event) {
        super.onMessageEvent(event);
        this.setLangs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // notifyItemRangeChanged over every loaded row makes the rows rebind in delete mode.
        // invalidateOptionsMenu re-runs onPrepareOptionsMenu so edit is swapped for done and
        // cancel.
        if (id == R.id.action_blacklist_edit) {
            this.adapter.setDeleteMode(true);
            adapter.notifyItemRangeChanged(0, this.adapter.getBlacklist().size());
            this.invalidateOptionsMenu();
            return true;
        } else if (id == R.id.action_blacklist_done) {
            // A request is sent only when at least one row is ticked. The lines after this block
            // leave delete mode at once, before the server answers.
            final Integer[] checked = this.adapter.getChecked();
            if (checked.length != 0) {
                BlacklistApiClient.delete(checked, new BlacklistApiClient.DeleteResponse() {
                    @Override
                    public void onSuccess(String message) {
                        // Each deleted id is found by a linear search for the first loaded user
                        // with that id; users with a null id are skipped. With loaded ids [7, 9,
                        // 12] and checked [9], hitIndex is 1, the total goes from 3 to 2 and the
                        // list becomes [7, 12]. A checked id that is not in the loaded list leaves
                        // the count unchanged.
                        for (Integer intV : checked) {
                            int hitIndex = -1;
                            int i = 0;

                            for (int count = adapter.getBlacklist().size(); i < count; ++i) {
                                Integer userId = adapter.getBlacklist().get(i).getId();
                                if (userId != null && intV == userId.intValue()) {
                                    hitIndex = i;
                                    break;
                                }
                            }

                            if (hitIndex >= 0) {
                                BlacklistAdapter blackListAdapter = adapter;
                                int localCount = blackListAdapter.getTotalCount();
                                blackListAdapter.setTotalCount(localCount - 1);
                                adapter.getBlacklist().remove(hitIndex);
                                adapter.notifyItemRemoved(hitIndex);
                            }
                        }

                        // The empty layout depends on the server total reaching zero, not on the
                        // loaded list being empty.
                        if (adapter.getTotalCount() == 0 && mNoUsersLayout != null) {
                            mNoUsersLayout.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onFailure(String[] errors) {
                    }
                });
            }
            this.adapter.setDeleteMode(false);
            this.adapter.notifyItemRangeChanged(0, this.adapter.getBlacklist().size());
            this.invalidateOptionsMenu();
            return true;
        } else if (id == R.id.action_blacklist_cancel) {
            this.adapter.setDeleteMode(false);
            this.adapter.notifyItemRangeChanged(0, this.adapter.getBlacklist().size());
            this.invalidateOptionsMenu();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the refresh listener here pairs with attaching it in onResume, so refreshes
        // only start while the activity is in the foreground.
        this.addOrDeleteEvents(false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With nothing loaded, all three actions are hidden. Otherwise delete mode shows done and
        // cancel, and normal mode shows only edit.
        if (this.adapter.getBlacklist().size() > 0) {
            if (this.adapter.getDeleteMode()) {
                menu.findItem(R.id.action_blacklist_edit).setVisible(false);
                menu.findItem(R.id.action_blacklist_done).setVisible(true);
                menu.findItem(R.id.action_blacklist_cancel).setVisible(true);
            } else {
                menu.findItem(R.id.action_blacklist_edit).setVisible(true);
                menu.findItem(R.id.action_blacklist_done).setVisible(false);
                menu.findItem(R.id.action_blacklist_cancel).setVisible(false);
            }
        } else {
            menu.findItem(R.id.action_blacklist_edit).setVisible(false);
            menu.findItem(R.id.action_blacklist_done).setVisible(false);
            menu.findItem(R.id.action_blacklist_cancel).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login check is repeated here, so a user who is no longer logged in when the activity
        // returns is sent to login instead of getting the refresh listener.
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
        } else {
            this.addOrDeleteEvents(true);
        }
    }

    private static void refreshUsers(BlacklistActivity activity, RefreshLayout it) {
        // A refresh resets the page and the list, then calls populate for the first page.
        activity.page = 1;
        activity.adapter.getBlacklist().clear();
        activity.adapter.notifyDataSetChanged();
        activity.setLocked(true);
        activity.populate();
        if (activity.refreshLayout != null) {
            // finishRefresh(2000) stops the refresh header after a fixed 2000 ms delay, whether or
            // not populate has answered yet.
            activity.refreshLayout.finishRefresh(2000);
        }
    }

    private void addOrDeleteEvents(boolean add) {
        if (add) {
            if (this.refreshLayout != null) {
                // The lambda passes this activity and the layout to the static refreshUsers.
                this.refreshLayout.setOnRefreshListener(layout -> refreshUsers(this, layout));
            }
        } else if (this.refreshLayout != null) {
            this.refreshLayout.setOnRefreshListener(null);
        }

    }

    /**
     * Runs at creation and again on each ChangeLanguagePagesEvent, so the title and the
     * empty-state text follow a language change.
     */
    private void setLangs() {
        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(LanguagePages.get("blacklist"));
        }

        if (this.mNoUsers != null) {
            this.mNoUsers.setText(LanguagePages.get("no_blacklist_users"));
        }

    }

    private void setupUI() {
        this.mNoUsersLayout = this.findViewById(R.id.no_users_layout);
        mNoUsers = this.findViewById(R.id.tvNoUsers);
        blacklistRV = this.findViewById(R.id.users_list_rv);
        if (this.mNoUsersLayout != null) {
            this.mNoUsersLayout.setVisibility(View.GONE);
        }

        this.refreshLayout = (RefreshLayout) this.findViewById(R.id.refreshLayout);
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshHeader(new MaterialHeader(this, null));
        }

        this.setRecyclerViewLayout();
    }

    private void setRecyclerViewLayout() {
        if (this.blacklistRV != null) {
            this.blacklistRV.setAdapter(adapter);
        }

        // A span count of 1 makes the grid lay rows out as a single column.
        this.layoutManager = new GridLayoutManager(this, 1);
        if (this.blacklistRV != null) {
            this.blacklistRV.setLayoutManager(this.layoutManager);
        }

        this.listScrollEvent = new RecyclerViewOnScrollListener(this.layoutManager);
        this.listScrollEvent.setLoadMoreEventListener(new RecyclerViewOnScrollListener.LoadMoreEventHandler() {
            @Override
            public void onMoreEvent(boolean scrollingDown) {
                // More is loaded only when no load is in progress and fewer items are shown than
                // the server total. With a total of 45 and 20 loaded, this locks and asks for page
                // 2.
                if (!getLocked() && adapter.getItemCount() < adapter.getTotalCount()) {
                    setLocked(true);
                    next();
                }

            }
        });
        if (this.blacklistRV != null) {
            this.blacklistRV.addOnScrollListener(this.listScrollEvent);
        }

        if (this.listScrollEvent != null) {
            // Starts the scroll listener in the not-loading state before any scrolling happens.
            this.listScrollEvent.isLoading = false;
        }

        if (this.layoutManager != null) {
            this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes the whole row
                    boolean footer = adapter.isFooter(position);
                    int spanSize;
                    if (footer) {
                        GridLayoutManager manager = BlacklistActivity.this.getLayoutManager();
                        // With the span count of 1 set above, footer and normal rows both get a
                        // span of 1.
                        spanSize = manager != null ? manager.getSpanCount() : 1;
                    } else {
                        spanSize = 1;
                    }

                    return spanSize;
                }
            });
        }

    }

    private void populate() {
        // Each successful page replaces the adapter's total count with the server's latest value,
        // and the scroll handler compares against that.
        BlacklistApiClient.blacklist(page, new BlacklistApiClient.GetResponse() {
            @Override
            public void onFailure(ArrayList<String> errors) {
                // The page counter steps back and the lock is released on failure too, so a later
                // scroll can try the same page again.
                if (page > 1) {
                    --page;
                }
                setLocked(false);
            }

            @Override
            public void onSuccess(ArrayList<User> users, int totalCount) {
                BlacklistActivity.this.adapter.setTotalCount(totalCount);
                if (totalCount > 0) {
                    if (BlacklistActivity.this.mNoUsersLayout != null) {
                        BlacklistActivity.this.mNoUsersLayout.setVisibility(View.GONE);
                    }

                    // The current list size is the start index of the new rows. With 20 loaded and
                    // 20 more arriving, the inserted range is positions 20 to 39.
                    int insertLast = adapter.getBlacklist().size();
                    BlacklistActivity.this.adapter.getBlacklist().addAll(users);
                    BlacklistActivity.this.adapter.notifyItemRangeInserted(insertLast, users.size());
                } else if (BlacklistActivity.this.mNoUsersLayout != null) {
                    BlacklistActivity.this.mNoUsersLayout.setVisibility(View.VISIBLE);
                }

                // Clearing the lock here lets the next scroll event request the following page.
                setLocked(false);
            }
        });
    }

    public final GridLayoutManager getLayoutManager() {
        return this.layoutManager;
    }

    public final void setLayoutManager(GridLayoutManager layoutGridManager) {
        this.layoutManager = layoutGridManager;
    }

    public final boolean getLocked() {
        return this.locked;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean isBackNavigation() {
        return this.isBackNavigation;
    }

    @Override
    public void setBackNavigation(boolean isBackNavigation) {
        this.isBackNavigation = isBackNavigation;
    }

    @Override
    public boolean isBottomNavigation() {
        return this.isBottomNavigation;
    }

    @Override
    public void setBottomNavigation(boolean isBottomNavigation) {
        this.isBottomNavigation = isBottomNavigation;
    }

}
