/*
 * Supplies two ViewPager2 pages: page 0 is a PrivatePermissionsFragment and page 1 is a
 * PrivateRequestsFragment.
 */
package ru.privalix.app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import ru.privalix.app.activities.PrivatePermissionsFragment;
import ru.privalix.app.activities.PrivateRequestsFragment;

public final class MediaPermissionsPagerAdapter extends FragmentStateAdapter {
    public MediaPermissionsPagerAdapter(FragmentActivity fa) {
        super(fa);
    }

    @Override
    public Fragment createFragment(int i) {
        // Any index other than 1 falls back to PrivatePermissionsFragment, and every call creates
        // a new fragment instance.
        if (i != 0) {
            return i != 1 ? PrivatePermissionsFragment.Companion.newInstance() : PrivateRequestsFragment.Companion.newInstance();
        }
        return PrivatePermissionsFragment.Companion.newInstance();
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
