/*
 * Hosts a two-page swipeable screen, page 0 listing friends and page 1 listing friendship
 * requests, with each page's fragment fetched from the fragment manager by its pager tag. The
 * activity owns the toolbar menu that moves a page's adapter into and out of delete mode.
 * onPrepareOptionsMenu chooses between Edit and Done plus Cancel from the current page's list size
 * and mode, and each mode change ends with invalidateOptionsMenu so that choice is made again.
 * Done sends the checked ids to FriendlistApiClient and, on success, removes the matching rows
 * locally. Event bus messages on the main thread refresh texts after a language change or reload
 * one page; a page-change callback drops delete mode on both pages on every swipe.
 */
package ru.privalix.app.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.privalix.app.R;
import ru.privalix.app.adapters.FriendsFragmentPagerAdapter;
import ru.privalix.app.api.FriendlistApiClient;
import ru.privalix.app.events.ChangeLanguagePagesEvent;
import ru.privalix.app.events.FriendStatusChangedEvent;
import ru.privalix.app.events.FriendshipRequestChangedEvent;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.helpers.utils.Utils;

public final class FriendsActivity extends BaseActivity {
    /**
     * Stays null when the user is not logged in, because onCreate then skips view setup; every
     * method below checks it before use.
     */
    private ViewPager2 pager;

    private FriendsFragmentPagerAdapter pagerAdapter;

    private TabLayout tabs;

    /**
     * Registered in onResume and unregistered in onPause through addOrRemoveEvents, so it only
     * fires while the activity is in the foreground.
     */
    private ViewPager2.OnPageChangeCallback pagerCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Pages are looked up by their fragment tag ("f" + position)
            FriendsFragment prevFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag("f0");
            // Both pages are reset, not just the one being left, so neither page keeps delete mode
            // after a swipe in either direction.
            if (prevFragment != null && prevFragment.getAdapter() != null) {
                prevFragment.getAdapter().setDeleteMode(false);

                // Rebinds every row so the rows reflect the mode that was just switched off; with
                // a null list the range is 0 and nothing is rebound.
                prevFragment.getAdapter().notifyItemRangeChanged(0, prevFragment.getAdapter().getMFriends() != null ? prevFragment.getAdapter().getMFriends().size() : 0);
            }

            // The cast result fits a FriendsFragment variable, so FriendsRequestsFragment is
            // assignable to FriendsFragment and shares its adapter accessors.
            prevFragment = (FriendsRequestsFragment) getSupportFragmentManager().findFragmentByTag("f1");
            if (prevFragment != null && prevFragment.getAdapter() != null) {
                prevFragment.getAdapter().setDeleteMode(false);

                prevFragment.getAdapter().notifyItemRangeChanged(0, prevFragment.getAdapter().getMFriends() != null ? prevFragment.getAdapter().getMFriends().size() : 0);
            }

            // Makes the framework call onPrepareOptionsMenu again, which picks the menu items for
            // the newly selected page.
            invalidateOptionsMenu();
        }
    };

    @Override
    public void close() {
        Utils.hideKeyboard(this);

        finish();
    }

    /**
     * Pairs registration with removal so the same callback is never added twice across pause and
     * resume cycles; does nothing while pager is null.
     */
    private void addOrRemoveEvents(boolean add) {
        if (add) {
            if (pager != null) {
                pager.registerOnPageChangeCallback(pagerCallback);
            }
        } else {
            if (pager != null) {
                pager.unregisterOnPageChangeCallback(pagerCallback);
            }
        }
    }

    /**
     * Maps a pager position to a localized label: 0 gives the friends title, 1 the requests title,
     * and any other position falls back to the friends title.
     */
    private String getTitle(int position) {
        String title;

        switch (position) {
            case 0:
                title = LanguagePages.get("page_friends");

                break;
            case 1:
                title = LanguagePages.get("page_friends_request");

                break;
            default:
                title = LanguagePages.get("page_friends");

                break;
        }

        return title;
    }

    /**
     * Called by TabLayoutMediator once per tab as tabs are created, so each tab's label comes from
     * getTitle for that position.
     */
    private void applyTabTitle(final FriendsActivity self, final TabLayout.Tab tab, int position) {
        tab.setText(getTitle(position));
    }

    /**
     * Re-applies all localized strings: the action bar title, every existing tab label and the
     * texts inside both page fragments if they exist yet.
     */
    private void setTexts() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(LanguagePages.get("page_friends"));
        }

        if (tabs != null) {
            int tabCount = tabs.getTabCount(), i;
            TabLayout.Tab tabItem;

            // Walks indices 0 to tabCount - 1; with no tabs the loop body never runs.
            for (i = 0; i <= tabCount - 1; i++) {
                tabItem = tabs != null ? tabs.getTabAt(i) : null;

                if (tabItem != null) {
                    tabItem.setText(getTitle(i));
                }
            }
        }

        FriendsFragment f = (FriendsFragment) getSupportFragmentManager().findFragmentByTag("f0");
        if (f != null) f.setTexts();

        FriendsRequestsFragment rf = (FriendsRequestsFragment) getSupportFragmentManager().findFragmentByTag("f1");
        if (rf != null) rf.setTexts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before the login check, so a logged-out user still gets the layout
        // while NavigationHelper.login handles navigation and no pager, adapter or tabs are set
        // up.
        setContentView(R.layout.friends);

        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
        } else {
            pager = findViewById(R.id.pager);

            pagerAdapter = new FriendsFragmentPagerAdapter(this);

            if (pager != null) {
                pager.setAdapter(pagerAdapter);
            }

            tabs = findViewById(R.id.tabs);

            // The mediator creates one tab per adapter page and keeps tab selection and pager
            // position in sync; it is only attached when both views exist.
            if (tabs != null && pager != null) {
                TabLayoutMediator mediator = new TabLayoutMediator(tabs, pager,
                        (tab, position) -> applyTabTitle(FriendsActivity.this, tab, position));
                mediator.attach();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflates the edit, done and cancel items; their visibility is decided later in
        // onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.friendlist, menu);

        return true;
    }

    @Override
    public void onDestroy() {
        // After the base teardown, empties the row lists and selections held by both page
        // adapters, for fragments the manager still has.
        super.onDestroy();

        FriendsFragment self = (FriendsFragment) getSupportFragmentManager().findFragmentByTag("f0");

        if (self != null && self.getAdapter() != null) {
            if (self.getAdapter() != null) {
                if (self.getAdapter().getMFriends() != null) {
                    self.getAdapter().getMFriends().clear();
                }

                if (self.getAdapter().getMSelectedItems() != null) {
                    self.getAdapter().getMSelectedItems().clear();
                }
            }
        }

        FriendsRequestsFragment sf = (FriendsRequestsFragment) getSupportFragmentManager().findFragmentByTag("f1");

        if (sf != null && sf.getAdapter() != null) {
            if (sf.getAdapter() != null) {
                if (sf.getAdapter().getMFriends() != null) {
                    sf.getAdapter().getMFriends().clear();
                }

                if (sf.getAdapter().getMSelectedItems() != null) {
                    sf.getAdapter().getMSelectedItems().clear();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(ChangeLanguagePagesEvent event) {
        // Lets the base class handle the language change first, then refreshes this screen's own
        // labels.
        super.onMessageEvent(event);

        setTexts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Null when there is no pager, and then none of the three actions below changes anything.
        Integer page = pager != null ? pager.getCurrentItem() : null;

        if (itemId == R.id.action_friends_edit) {
            // This condition means the current page is not 0; the inner check then handles only
            // page 1, so any other position falls through to return true with no effect.
            if (page == null || page != 0) {
                if (page != null && page == 1) {
                    FriendsFragment self = (FriendsRequestsFragment) getSupportFragmentManager().findFragmentByTag("f" + page);
                    int selfItemCount = self != null && self.getAdapter() != null ? (self.getAdapter().getMFriends() != null ? self.getAdapter().getMFriends().size() : 0) : 0;

                    // Delete mode is only entered when the page has at least one row, matching
                    // onPrepareOptionsMenu, which hides Edit for an empty list.
                    if (selfItemCount > 0) {
                        if (self != null && self.getAdapter() != null) {
                            self.getAdapter().setDeleteMode(true);
                        }

                        if (self != null && self.getAdapter() != null) {
                            self.getAdapter().notifyItemRangeChanged(0, self.getAdapter().getMFriends() != null ? self.getAdapter().getMFriends().size() : 0);
                        }

                        invalidateOptionsMenu();
                    }
                }
            } else {
                FriendsFragment self = (FriendsFragment) getSupportFragmentManager().findFragmentByTag("f" + page);

                if (self != null) {
                    int selfItemCount = self.getAdapter() != null ? (self.getAdapter().getMFriends() != null ? self.getAdapter().getMFriends().size() : 0) : 0;

                    if (selfItemCount > 0) {
                        if (self.getAdapter() != null) {
                            self.getAdapter().setDeleteMode(true);
                        }

                        if (self.getAdapter() != null) {
                            self.getAdapter().notifyItemRangeChanged(0, self.getAdapter().getMFriends() != null ? self.getAdapter().getMFriends().size() : 0);
                        }

                        invalidateOptionsMenu();
                    }
                }
            }

            return true;
        } else if (itemId == R.id.action_friends_done) {
            if (page == null || page != 0) {
                if (page != null && page == 1) {
                    final FriendsRequestsFragment self = (FriendsRequestsFragment) getSupportFragmentManager().findFragmentByTag("f" + page);

                    if (self != null && self.getAdapter() != null) {
                        // Ids of the rows the user ticked in delete mode; an empty array skips the
                        // server call but still leaves delete mode below.
                        final Integer[] checked = self.getAdapter().getChecked();

                        if (checked != null) {
                            if (!(checked.length == 0)) {
                                FriendlistApiClient.deleteFriends(checked, new FriendlistApiClient.DeleteFriendsResponse() {
                                    @Override
                                    public void onFailure(String[] errors) {
                                        NotificationHelper.Companion.snackbar(FriendsActivity.this, R.id.content, errors);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        // Runs after the server confirms. For each deleted id, the
                                        // list is scanned from the start and the first row whose
                                        // user id matches is removed, which shifts later rows down
                                        // one index.
                                        for (int id : checked) {
                                            // Recomputed for every id because each removal
                                            // shortens the list; with ids [5, 7, 9] and checked
                                            // [7, 9], 7 is found at index 1, the list becomes [5,
                                            // 9], and 9 is then found at index 1.
                                            int selfItemCount = self.getAdapter() != null ? (self.getAdapter().getMFriends() != null ? self.getAdapter().getMFriends().size() : 0) : 0;

                                            for (int i = 0; i < selfItemCount; i++) {
                                                boolean selfIdEquals = self.getAdapter() != null && self.getAdapter().getMFriends() != null && self.getAdapter().getMFriends().get(i) != null && self.getAdapter().getMFriends().get(i).getUser() != null && self.getAdapter().getMFriends().get(i).getUser().getId() != null && id == self.getAdapter().getMFriends().get(i).getUser().getId();

                                                if (selfIdEquals) {
                                                    if (self.getAdapter() != null) {
                                                        self.getAdapter().setTotalCount((self.getAdapter() != null ? self.getAdapter().getTotalCount() : 0) - 1);
                                                    }

                                                    if (self.getAdapter() != null && self.getAdapter().getMFriends() != null) {
                                                        self.getAdapter().getMFriends().remove(i);
                                                    }

                                                    if (self.getAdapter() != null) {
                                                        self.getAdapter().notifyItemRemoved(i);
                                                    }

                                                    // Stops at the first match, so the removal never
                                                    // invalidates the loop index and duplicate user ids
                                                    // lose only one row per checked id.
                                                    break;
                                                }
                                            }
                                        }

                                        // The empty-state layout depends on the adapter's total
                                        // count, not the list size, so it only appears when the
                                        // decrements bring that total to exactly 0.
                                        if (self.getAdapter() != null && self.getAdapter().getTotalCount() == 0) {
                                            View mNoFriendsLayout = self.getMNoFriendsLayout();
                                            if (mNoFriendsLayout != null) mNoFriendsLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }

                            // Delete mode ends as soon as the request is sent, without waiting for
                            // the response; rows disappear later only if onSuccess runs, and a
                            // failure only shows a snackbar.
                            if (self != null && self.getAdapter() != null) {
                                self.getAdapter().setDeleteMode(false);
                            }

                            if (self != null && self.getAdapter() != null) {
                                self.getAdapter().notifyItemRangeChanged(0, self.getAdapter().getMFriends() != null ? self.getAdapter().getMFriends().size() : 0);
                            }

                            invalidateOptionsMenu();
                        }
                    }
                }
            } else {
                // Page 0 branch; it repeats the page 1 delete flow for the friends list and
                // returns true on every path.
                final FriendsFragment self = (FriendsFragment) getSupportFragmentManager().findFragmentByTag("f" + page);

                if (self != null && self.getAdapter() != null) {
                    final Integer[] checked = self.getAdapter().getChecked();

                    if (checked != null) {
                        if (!(checked.length == 0)) {
                            FriendlistApiClient.deleteFriends(checked, new FriendlistApiClient.DeleteFriendsResponse() {
                                @Override
                                public void onFailure(String[] errors) {
                                    NotificationHelper.Companion.snackbar(FriendsActivity.this, R.id.content, errors);
                                }

                                @Override
                                public void onSuccess() {
                                    for (int id : checked) {
                                        int selfItemCount = self.getAdapter() != null ? (self.getAdapter().getMFriends() != null ? self.getAdapter().getMFriends().size() : 0) : 0;

                                        for (int i = 0; i < selfItemCount; i++) {
                                            // The null checks on the row, its user and the user id
                                            // run before the int comparison, which would otherwise
                                            // unbox a null id.
                                            boolean selfIdEquals = self.getAdapter() != null && self.getAdapter().getMFriends() != null && self.getAdapter().getMFriends().get(i) != null && self.getAdapter().getMFriends().get(i).getUser() != null && self.getAdapter().getMFriends().get(i).getUser().getId() != null && id == self.getAdapter().getMFriends().get(i).getUser().getId();

                                            if (selfIdEquals) {
                                                if (self.getAdapter() != null) {
                                                    // Decrements the running total by one per matched
                                                    // row; with a total of 3 and two matched ids it ends
                                                    // at 1.
                                                    self.getAdapter().setTotalCount((self.getAdapter() != null ? self.getAdapter().getTotalCount() : 0) - 1);
                                                }

                                                if (self.getAdapter() != null && self.getAdapter().getMFriends() != null) {
                                                    self.getAdapter().getMFriends().remove(i);
                                                }

                                                if (self.getAdapter() != null) {
                                                    self.getAdapter().notifyItemRemoved(i);
                                                }

                                                break;
                                            }
                                        }
                                    }

                                    // Shows the placeholder for an empty friends list once the
                                    // decremented total reaches 0.
                                    if (self.getAdapter() != null && self.getAdapter().getTotalCount() == 0) {
                                        View mNoFriendsLayout = self.getMNoFriendsLayout();
                                        if (mNoFriendsLayout != null) mNoFriendsLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }

                        // As with requests, the list leaves delete mode right away, while the
                        // server call may still be in progress.
                        if (self.getAdapter() != null) {
                            self.getAdapter().setDeleteMode(false);
                        }

                        if (self.getAdapter() != null) {
                            self.getAdapter().notifyItemRangeChanged(0, self.getAdapter().getMFriends() != null ? self.getAdapter().getMFriends().size() : 0);
                        }

                        invalidateOptionsMenu();

                        return true;
                    }
                }

                return true;
            }

            return true;
        } else if (itemId == R.id.action_friends_cancel) {
            if (page == null || page != 0) {
                if (page != null && page == 1) {
                    FriendsRequestsFragment self = (FriendsRequestsFragment) getSupportFragmentManager().findFragmentByTag("f" + page);

                    if (self != null) {
                        if (self.getAdapter() != null) {
                            self.getAdapter().setDeleteMode(false);
                        }

                        if (self.getAdapter() != null) {
                            self.getAdapter().notifyItemRangeChanged(0, self.getAdapter().getMFriends() != null ? self.getAdapter().getMFriends().size() : 0);
                        }

                        invalidateOptionsMenu();
                    }
                }
            } else {
                FriendsFragment self = (FriendsFragment) getSupportFragmentManager().findFragmentByTag("f" + page);

                if (self != null) {
                    if (self.getAdapter() != null) {
                        self.getAdapter().setDeleteMode(false);
                    }

                    if (self.getAdapter() != null) {
                        // Rebinds all rows so the selection controls shown in delete mode are
                        // redrawn for normal mode.
                        self.getAdapter().notifyItemRangeChanged(0, self.getAdapter().getMFriends() != null ? self.getAdapter().getMFriends().size() : 0);
                    }

                    invalidateOptionsMenu();
                }
            }

            return true;
        }

        // Items not handled here, including the navigation buttons, go to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Removing the page callback while paused keeps page changes from reaching fragments while
        // the activity is in the background.
        super.onPause();

        addOrRemoveEvents(false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Null when there is no pager; that case, like any page other than 0 or 1, hides all three
        // actions.
        Integer page = pager != null ? pager.getCurrentItem() : null;

        // For a page with rows: delete mode shows Done and Cancel and hides Edit; otherwise only
        // Edit is shown. A page with no rows hides all three.
        if (page == null || page != 0) {
            if (page == null || page != 1) {
                menu.findItem(R.id.action_friends_edit).setVisible(false);
                menu.findItem(R.id.action_friends_done).setVisible(false);
                menu.findItem(R.id.action_friends_cancel).setVisible(false);
            } else {
                FriendsFragment self = (FriendsRequestsFragment) getSupportFragmentManager().findFragmentByTag("f" + page);
                int selfItemCount = self != null && self.getAdapter() != null ? (self.getAdapter().getMFriends() != null ? self.getAdapter().getMFriends().size() : 0) : 0;

                if (selfItemCount > 0) {
                    // Reads the mode set by onOptionsItemSelected or cleared by the page callback,
                    // so menu state follows the adapter and not any field here.
                    boolean canEditOptionMenu = self != null && self.getAdapter() != null && self.getAdapter().getDeleteMode();

                    if (canEditOptionMenu) {
                        menu.findItem(R.id.action_friends_edit).setVisible(false);
                        menu.findItem(R.id.action_friends_done).setVisible(true);
                        menu.findItem(R.id.action_friends_cancel).setVisible(true);
                    } else {
                        menu.findItem(R.id.action_friends_edit).setVisible(true);
                        menu.findItem(R.id.action_friends_done).setVisible(false);
                        menu.findItem(R.id.action_friends_cancel).setVisible(false);
                    }
                } else {
                    menu.findItem(R.id.action_friends_edit).setVisible(false);
                    menu.findItem(R.id.action_friends_done).setVisible(false);
                    menu.findItem(R.id.action_friends_cancel).setVisible(false);
                }
            }
        } else {
            FriendsFragment self = (FriendsFragment) getSupportFragmentManager().findFragmentByTag("f" + page);
            int selfItemCount = self != null && self.getAdapter() != null ? (self.getAdapter().getMFriends() != null ? self.getAdapter().getMFriends().size() : 0) : 0;

            if (selfItemCount > 0) {
                boolean canEditOptionMenu = self != null && self.getAdapter() != null && self.getAdapter().getDeleteMode();

                if (canEditOptionMenu) {
                    menu.findItem(R.id.action_friends_edit).setVisible(false);
                    menu.findItem(R.id.action_friends_done).setVisible(true);
                    menu.findItem(R.id.action_friends_cancel).setVisible(true);
                } else {
                    menu.findItem(R.id.action_friends_edit).setVisible(true);
                    menu.findItem(R.id.action_friends_done).setVisible(false);
                    menu.findItem(R.id.action_friends_cancel).setVisible(false);
                }
            } else {
                menu.findItem(R.id.action_friends_edit).setVisible(false);
                menu.findItem(R.id.action_friends_done).setVisible(false);
                menu.findItem(R.id.action_friends_cancel).setVisible(false);
            }
        }

        // The base result is returned so the menu is still shown after the visibility changes
        // above.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The login state is checked again on each resume; a logged-out user is sent to login and
        // the page callback is not registered.
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
        } else {
            // Refreshes labels on every resume so strings changed while the activity was paused
            // appear without another language event.
            setTexts();

            addOrRemoveEvents(true);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(final FriendStatusChangedEvent event) {
        FriendsFragment f = (FriendsFragment) getSupportFragmentManager().findFragmentByTag("f0");

        if (f != null) {
            f.setPage(1);
            f.populate();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(final FriendshipRequestChangedEvent event) {
        FriendsRequestsFragment sf = (FriendsRequestsFragment) getSupportFragmentManager().findFragmentByTag("f1");

        if (sf != null) {
            sf.setPage(1);
            sf.populate();
        }
    }

    /**
     * Backs the bottom navigation flag exposed through the overrides below; it starts false.
     */
    private boolean isBottomNavigation;

    /**
     * Backs the back navigation flag exposed through the overrides below; it starts true, unlike
     * the bottom navigation flag.
     */
    private boolean isBackNavigation = true;

    @Override
    public boolean isBottomNavigation() {
        return isBottomNavigation;
    }

    @Override
    public void setBottomNavigation(final boolean value) {
        isBottomNavigation = value;
    }

    @Override
    public boolean isBackNavigation() {
        return isBackNavigation;
    }

    @Override
    public void setBackNavigation(final boolean value) {
        isBackNavigation = value;
    }
}
