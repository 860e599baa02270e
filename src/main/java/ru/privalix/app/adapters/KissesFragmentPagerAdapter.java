/*
 * Supplies a ViewPager2 with two fragment pages. Position 1 creates a KissesFromMeFragment with
 * "outbox", and every other position, in practice 0, creates a KissesForMeFragment with "inbox".
 */
package ru.privalix.app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import ru.privalix.app.activities.KissesForMeFragment;
import ru.privalix.app.activities.KissesFromMeFragment;

import kotlin.jvm.internal.Intrinsics;

public final class KissesFragmentPagerAdapter extends FragmentStateAdapter {

    public KissesFragmentPagerAdapter(FragmentActivity activity) {
        // Uses the given activity's fragment manager and lifecycle for the page fragments.
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "fa");
    }



    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public Fragment createFragment(int i) {
        return (i == 0 || i != 1) ? KissesForMeFragment.Companion.newInstance("inbox") : KissesFromMeFragment.Companion.newInstance("outbox");
    }
}
