/*
 * Hosts two tabs of kisses, received and sent, in a ViewPager2 with a TabLayout whose titles come
 * from LanguagePages. The page change callback is registered in onResume and removed in onPause.
 * On each page switch it rebinds every row of both tab fragments, found by the tags f0 and f1, and
 * refreshes the options menu. A login check runs in onCreate and onResume and redirects to login
 * instead of building or wiring the pager. onDestroy empties both fragments' kiss lists.
 */
package ru.privalix.app.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.privalix.app.R;
import ru.privalix.app.adapters.KissesFragmentPagerAdapter;
import ru.privalix.app.events.ChangeLanguagePagesEvent;
import ru.privalix.app.helpers.AuthHelper;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NavigationHelper;
import ru.privalix.app.helpers.utils.Utils;

public final class KissesActivity extends BaseActivity {
    private KissesFragmentPagerAdapter pagerAdapter;
    private ViewPager2 pager;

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

    /**
     * Back navigation defaults to on, while bottom navigation stays off.
     */
    private boolean isBackNavigation = true;

    /**
     * pager stays null when onCreate redirected to login, so both branches check it before
     * touching the callback.
     */
    private void addOrRemoveEvents(final boolean toAdd) {
        if (toAdd) {
            if (pager != null) pager.registerOnPageChangeCallback(pagerCallback);
        } else {
            if (pager != null) pager.unregisterOnPageChangeCallback(pagerCallback);
        }
    }

    /**
     * Rebinds rows rather than reloading data: with 5 kisses in a list, rows 0 to 4 are redrawn; a
     * missing fragment or an empty list is skipped.
     */
    private ViewPager2.OnPageChangeCallback pagerCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(final int position) {
            // The lookup expects the fragment for position 0 under tag f0 and the one for position
            // 1 under f1; a fragment stored under any other tag is not refreshed.
            KissesForMeFragment forMeFragment = (KissesForMeFragment) getSupportFragmentManager().findFragmentByTag("f0");
            if (forMeFragment != null && forMeFragment.getAdapter() != null) {
                RecyclerView.Adapter forMeAdapter = forMeFragment.getAdapter();
                if (forMeAdapter != null) {
                    forMeAdapter.notifyItemRangeChanged(0, forMeFragment.getAdapter() != null ?
                            (forMeFragment.getAdapter().getKisses() != null ? forMeFragment.getAdapter().getKisses().size() : 0) :
                            0);
                }
            }

            KissesFromMeFragment fromMeFragment = (KissesFromMeFragment) getSupportFragmentManager().findFragmentByTag("f1");
            if (fromMeFragment != null && fromMeFragment.getAdapter() != null) {
                RecyclerView.Adapter fromMeAdapter = fromMeFragment.getAdapter();
                if (fromMeAdapter != null) {
                    fromMeAdapter.notifyItemRangeChanged(0, fromMeFragment.getAdapter() != null ?
                            (fromMeFragment.getAdapter().getKisses() != null ? fromMeFragment.getAdapter().getKisses().size() : 0) :
                            0);
                }
            }

            invalidateOptionsMenu();
        }
    };

    private String getTitle(final int position) {
        // Position 0 is received kisses and 1 is sent kisses; any other position falls back to the
        // received title.
        return switch (position) {
            case 0 -> LanguagePages.get("title_kisses_for_me");
            case 1 -> LanguagePages.get("title_kisses_from_me");
            default -> LanguagePages.get("title_kisses_for_me");
        };
    }

    /**
     * Called by TabLayoutMediator once for each tab it creates.
     */
    private void configureTabTitle(final TabLayout.Tab tab, final int position) {
        tab.setText(getTitle(position));
    }

    @Override
    public void close() {
        Utils.hideKeyboard(this);
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kisses);

        // Returning here leaves pager, adapter and tabs unset, which the null checks elsewhere
        // tolerate.
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
            return;
        }

        pager = findViewById(R.id.pager);
        pagerAdapter = new KissesFragmentPagerAdapter(this);
        if (pager != null) pager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // attach() links the tabs to the pager pages and takes each tab's title from
        // configureTabTitle.
        if (pager != null)
            new TabLayoutMediator(tabLayout, pager,
                    this::configureTabTitle
            ).attach();

        setTexts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy() and clears the lists held by the fragments' adapters.
        KissesForMeFragment forMeFragment = (KissesForMeFragment) getSupportFragmentManager().findFragmentByTag("f0");
        if (forMeFragment != null && forMeFragment.getAdapter() != null) {
            if (forMeFragment.getAdapter().getKisses() != null) {
                forMeFragment.getAdapter().getKisses().clear();
            }
        }

        KissesFromMeFragment fromMeFragment = (KissesFromMeFragment) getSupportFragmentManager().findFragmentByTag("f1");
        if (fromMeFragment != null && fromMeFragment.getAdapter() != null) {
            if (fromMeFragment.getAdapter().getKisses() != null) {
                fromMeFragment.getAdapter().getKisses().clear();
            }
        }
    }

    /**
     * Delivered on the main thread, so the action bar title can be updated directly when the
     * language pages change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(final ChangeLanguagePagesEvent event) {
        super.onMessageEvent(event);
        setTexts();
    }

    @Override
    public void onPause() {
        super.onPause();

        addOrRemoveEvents(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page callback is registered only when the user is still logged in.
        if (!AuthHelper.INSTANCE.isLogged()) {
            NavigationHelper.login(this);
            return;
        }

        addOrRemoveEvents(true);
    }

    private void setTexts() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(LanguagePages.get("kisses"));
    }
}
