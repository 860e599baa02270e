/*
 * Supplies ViewPager2 with one FeaturesFragment page per AccessPermissions entry, so the page
 * count equals the list size. The list is kept by reference, so later changes to it are seen by
 * later calls, though no change notification is issued here.
 */
package ru.privalix.app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

import ru.privalix.app.activities.FeaturesFragment;
import ru.privalix.app.models.AccessPermissions;

import kotlin.jvm.internal.Intrinsics;

public final class FeaturesPagerAdapter extends FragmentStateAdapter {
    private final ArrayList<AccessPermissions> access;

    public FeaturesPagerAdapter(FragmentActivity fa, ArrayList<AccessPermissions> access) {
        super(fa);

        Intrinsics.checkNotNullParameter(fa, "fa");
        Intrinsics.checkNotNullParameter(access, "access");
        this.access = access;
    }

    @Override
    public Fragment createFragment(int position) {
        FeaturesFragment.Companion companion = FeaturesFragment.Companion;
        Object item = this.access.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "get(...)");

        return companion.newInstance((AccessPermissions) item);
    }

    public final ArrayList<AccessPermissions> getAccess() {
        return this.access;
    }

    @Override
    public int getItemCount() {
        return this.access.size();
    }
}
