/*
 * Supplies a two-page ViewPager2 adapter that creates a fresh friends list fragment for page 0 and
 * a fresh friend requests fragment for page 1.
 */
package ru.privalix.app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import ru.privalix.app.activities.FriendsListFragment;
import ru.privalix.app.activities.FriendsRequestsFragment;

import kotlin.jvm.internal.Intrinsics;

public final class FriendsFragmentPagerAdapter extends FragmentStateAdapter {
    public FriendsFragmentPagerAdapter(FragmentActivity fa) {
        super(fa);
        Intrinsics.checkNotNullParameter(fa, "fa");
    }

    @Override
    public int getItemCount() {
        // The page count is fixed and must match the positions handled in createFragment below.
        return 2;
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return FriendsListFragment.Companion.newInstance();
            case 1:
                return FriendsRequestsFragment.Companion.newInstance();
            // Any position other than 0 or 1 falls back to a new friends list fragment instead of
            // failing.
            default:
                return FriendsListFragment.Companion.newInstance();
        }
    }
}
