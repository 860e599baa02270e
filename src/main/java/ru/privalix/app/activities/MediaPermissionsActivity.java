/*
 * Shows a two-tab pager of private permissions and private requests, with tab titles taken from
 * LanguagePages. onCreate checks login, attaches the pager adapter and tab mediator, and sets the
 * action bar title. onResume registers a page-change callback and onPause removes it. Each page
 * switch rebinds every row in both tab lists and rebuilds the options menu. A language-change
 * event refreshes the action bar title, and onDestroy clears the request lists held by both tab
 * adapters.
 */
package ru.privalix.app.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.privalix.app.R;
import ru.privalix.app.adapters.MediaPermissionsPagerAdapter;
import ru.privalix.app.adapters.PrivatePermissionsAdapter;
import ru.privalix.app.adapters.PrivateRequestsAdapter;
import ru.privalix.app.events.ChangeLanguagePagesEvent;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;
import ru.privalix.app.models.PrivatePermission;

public final class MediaPermissionsActivity extends BaseActivity {

    private MediaPermissionsPagerAdapter pagerAdapter;
    private ViewPager2 pager;

    /**
     * Navigation flags read and written through the overrides below; back navigation starts true.
     */
    private boolean isBottomNavigation;
    private boolean isBackNavigation = true;

    @Override
    public void close() {
        Utils.hideKeyboard(this);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_permissions);

        if (!AuthHelper.INSTANCE.isLogged()) {
            // Redirects to login and skips building the pager, so pager stays null and the later
            // register and unregister calls do nothing.
            NavigationHelper.login(this);
            return;
        }

        // setupUI must run first so the pager and tabs exist; texts only sets the action bar
        // title.
        setupUI();
        texts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each fragment is looked up by its tag; a lookup can return null, so each step is guarded
        // before touching its adapter.
        final PrivatePermissionsFragment fragment0 = (PrivatePermissionsFragment) getSupportFragmentManager().findFragmentByTag("f0");
        if (fragment0 != null && fragment0.getAdapter() != null) {
            final PrivatePermissionsAdapter adapter = fragment0.getAdapter();
            if (adapter != null) {
                final ArrayList<PrivatePermission> requestList = adapter.getRequests();
                if (requestList != null) {
                    // The list the adapter holds is emptied in place rather than replaced.
                    requestList.clear();
                }
            }
        }

        final PrivateRequestsFragment fragment1 = (PrivateRequestsFragment) getSupportFragmentManager().findFragmentByTag("f1");
        if (fragment1 != null && fragment1.getAdapter() != null) {
            final PrivateRequestsAdapter adapter = fragment1.getAdapter();
            if (adapter != null) {
                final ArrayList<PrivatePermission> requestList = adapter.getRequests();
                if (requestList != null) {
                    requestList.clear();
                }
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeLanguagePagesEvent event) {
        // The base class handles the event first, then the action bar title is set again in the
        // new language.
        super.onMessageEvent(event);

        texts();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The callback is removed on pause so page switches are only handled while the screen is
        // in the foreground.
        addOrDeleteEvents(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
            // Returning before registration means the callback is only added once login is
            // confirmed.
            return;
        }
        addOrDeleteEvents(true);
    }

    /**
     * true registers the page callback and false removes it; both do nothing when pager is null.
     */
    private void addOrDeleteEvents(boolean isAdd) {
        if (isAdd) {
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
     * Position 0 maps to private_permissions and 1 to private_requests; any other position falls
     * back to private_permissions, so position 2 would repeat the first tab's title.
     */
    private String getTitle(int position) {
        switch (position) {
            case 0:
                return LanguagePages.get("private_permissions");
            case 1:
                return LanguagePages.get("private_requests");
            default:
                return LanguagePages.get("private_permissions");
        }
    }

    /**
     * Static bridge the mediator lambda uses to reach the private getTitle.
     */
    public static void setTabTitle(MediaPermissionsActivity activity, TabLayout.Tab tab, int position) {
        tab.setText(activity.getTitle(position));
    }

    private void setupUI() {
        pager = (ViewPager2) findViewById(R.id.pager);
        MediaPermissionsPagerAdapter adapter = new MediaPermissionsPagerAdapter(this);
        pagerAdapter = adapter;
        if (pager != null) {
            pager.setAdapter(adapter);
        }
        TabLayout layout = (TabLayout) findViewById(R.id.tabs);
        if (pager != null) {
            ViewPager2 pager = this.pager;
            // The mediator reads the tab count from the pager's adapter and calls setTabTitle per
            // position, so attach must follow setAdapter.
            TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(layout, pager,
                    (tab, position) -> setTabTitle(this, tab, position));
            tabLayoutMediator.attach();
        }
    }

    private void texts() {
        // Only the action bar title is set here; tab titles are set by the mediator.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(LanguagePages.get("media_permissions"));
        }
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
    public void setBackNavigation(boolean b) {
        isBackNavigation = b;
    }

    @Override
    public void setBottomNavigation(boolean b) {
        isBottomNavigation = b;
    }

    /**
     * Registered in onResume and removed in onPause through addOrDeleteEvents.
     */
    private ViewPager2.OnPageChangeCallback pagerCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            final PrivatePermissionsFragment fragment0 = (PrivatePermissionsFragment) getSupportFragmentManager().findFragmentByTag("f0");
            if (fragment0 != null && fragment0.getAdapter() != null) {
                RecyclerView.Adapter listAdapter = fragment0.getAdapter();
                if (listAdapter != null) {
                    PrivatePermissionsAdapter adapter = fragment0.getAdapter();
                    // size1 stays 0 when the adapter or its list is null, so nothing is rebound;
                    // with 5 requests, rows 0 to 4 are rebound.
                    int size1 = 0;
                    if (adapter != null) {
                        ArrayList<PrivatePermission> arrayList = adapter.getRequests();
                        if (arrayList != null) {
                            size1 = arrayList.size();
                        }
                    }

                    // Rebinds existing rows without signalling inserts or removals.
                    listAdapter.notifyItemRangeChanged(0, size1);
                }
            }

            final PrivateRequestsFragment fragment1 = (PrivateRequestsFragment) getSupportFragmentManager().findFragmentByTag("f1");
            if (fragment1 != null && fragment1.getAdapter() != null) {
                RecyclerView.Adapter listAdapter = fragment1.getAdapter();
                if (listAdapter != null) {
                    PrivateRequestsAdapter adapter = fragment1.getAdapter();
                    int size1 = 0;
                    if (adapter != null) {
                        ArrayList<PrivatePermission> arrayList = adapter.getRequests();
                        if (arrayList != null) {
                            size1 = arrayList.size();
                        }
                    }

                    // Same rebind for the requests tab, sized by that adapter's own list.
                    listAdapter.notifyItemRangeChanged(0, size1);
                }
            }
            // Requests a rebuild of the options menu after every page switch.
            invalidateOptionsMenu();
        }
    };
}
