/*
 * Loads the user's friends into the inherited adapter one page at a time. populate() is guarded by
 * the inherited lock flag. On page 1 it empties the adapter's list, asks the server for the total
 * count, and then either shows the empty layout or loads the page. On later pages it loads only
 * while fewer items are held than that total. loadPage() appends each returned batch and reports
 * the inserted range to the adapter. On failure it shows a snackbar and steps the page counter
 * back. Each path that sets the lock clears it when its request ends.
 */
package ru.privalix.app.activities;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import ru.privalix.app.R;
import ru.privalix.app.api.FriendlistApiClient;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.models.Friend;
import ru.privalix.app.models.IFriend;

import androidx.lifecycle.viewmodel.CreationExtras;

public final class FriendsListFragment extends FriendsFragment {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        /**
         * Attaches an empty argument Bundle; nothing in this class reads fragment arguments.
         */
        public final FriendsListFragment newInstance() {
            FriendsListFragment friendslistFragment = new FriendsListFragment();
            friendslistFragment.setArguments(new Bundle());
            return friendslistFragment;
        }

        private Companion() {
            // Nothing to do
        }

    }

    @Override
    public void populate() {
        // A populate that is already in flight makes this call a no-op, so scrolling cannot start
        // overlapping requests.
        if (getLocked())
            return;
        setLocked(true);
        if (getPage() == 1) {
            // The size is taken before clear() so that notifyItemRangeRemoved gets the real count;
            // with 25 rows held it removes positions 0 to 24.
            int oldCount = 0;
            if (getAdapter() != null) {
                ArrayList<IFriend> localFriends = getAdapter().getMFriends();
                oldCount = localFriends != null ? localFriends.size(): 0;
            }
            if (oldCount > 0) {
                if (getAdapter() != null && getAdapter().getMFriends() != null)
                    getAdapter().getMFriends().clear();
                if (getAdapter() != null)
                    getAdapter().notifyItemRangeRemoved(0, oldCount);
            }
            // The total is fetched first and stored in the adapter. Later pages compare against
            // it, and a zero total shows the empty layout without any page request.
            FriendlistApiClient.countFriends(new FriendlistApiClient.GetFriendsCountResponse() {
                @Override
                public void onSuccess(int response) {
                    if (getAdapter() != null)
                        getAdapter().setTotalCount(response);
                    if ((getAdapter() != null ? getAdapter().getTotalCount() : 0) > 0) {
                        if (getMNoFriendsLayout() != null)
                            getMNoFriendsLayout().setVisibility(View.GONE);
                        loadPage();
                    } else {
                        if (getMNoFriendsLayout() != null)
                            getMNoFriendsLayout().setVisibility(View.VISIBLE);
                        // No page load follows this branch, so the lock is released here.
                        setLocked(false);
                    }
                }

                @Override
                public void onFailure(String[] errors) {
                    NotificationHelper.Companion companion = NotificationHelper.Companion;
                    companion.snackbar(getActivity(), R.id.content, errors);
                    setLocked(false);
                }
            });
            // Page 1 is finished by the count callback, so the held-versus-total check below is
            // skipped.
            return;
        }
        // Example: with 40 held and a total of 45, the next page is requested; with 45 held,
        // nothing is left to fetch and the lock is dropped.
        int localCount = (getAdapter() != null && getAdapter().getMFriends() != null) ? getAdapter().getMFriends().size(): 0;
        int total = (getAdapter() != null) ? getAdapter().getTotalCount(): 0;
        if (localCount < total)
            loadPage();
        else
            setLocked(false);
    }

    private void loadPage() {
        FriendlistApiClient.friends(getPage(), new FriendlistApiClient.GetFriendsResponse() {
            @Override
            public void onSuccess(Friend[] response) {
                if (response.length != 0) {
                    // The old size becomes the insert position. With 20 held and 20 returned, rows
                    // 20 to 39 are reported as inserted.
                    int originalCount = (getAdapter() != null && getAdapter().getMFriends() != null) ? getAdapter().getMFriends().size() : 0;
                    if ((getAdapter() != null ? getAdapter().getMFriends() : null) != null)
                        Collections.addAll(getAdapter().getMFriends(), response);
                    if (getAdapter() != null)
                        getAdapter().notifyItemRangeInserted(originalCount, response.length);
                }
                setLocked(false);
            }

            @Override
            public void onFailure(String[] errors) {
                NotificationHelper.Companion companion = NotificationHelper.Companion;
                companion.snackbar(getActivity(), R.id.content, errors);
                // The page counter is stepped back so that a retry asks for the same page again.
                // Page 1 is never lowered.
                if (getPage() > 1)
                    setPage(getPage() - 1);
                setLocked(false);
            }
        });
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Always supplies empty view-model creation extras.
        return CreationExtras.Empty.INSTANCE;
    }
    
}
