/*
 * Fills the inherited adapter with pending friendship requests, page by page, and sets the
 * empty-state texts. On page 1, populate() clears the held list and asks the server how many
 * requests exist. A zero count shows the empty layout; otherwise the count is stored in the
 * adapter as the total and the first page is loaded. Later pages are fetched only while fewer
 * items are held than that stored total. loadPage() appends each batch and notifies the adapter of
 * the new range. On failure it shows the server's errors in a snackbar and moves the page counter
 * back by one.
 */
package ru.privalix.app.activities;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import ru.privalix.app.R;
import ru.privalix.app.api.FriendlistApiClient;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.models.FriendshipRequest;
import ru.privalix.app.models.IFriend;

import androidx.lifecycle.viewmodel.CreationExtras;

public final class FriendsRequestsFragment extends FriendsFragment {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        public final FriendsRequestsFragment newInstance() {
            // Gives the fragment an empty argument Bundle; no arguments are read from it.
            FriendsRequestsFragment friendsRequestsFragment = new FriendsRequestsFragment();
            friendsRequestsFragment.setArguments(new Bundle());
            return friendsRequestsFragment;
        }

        private Companion() {
            // Nothing to do
        }
    }

    @Override
    public void populate() {
        // Only one populate runs at a time. The lock is cleared by the paths in this method and by
        // the page load callbacks.
        if (getLocked())
            return;
        setLocked(true);
        if (getPage() == 1) {
            // The old size is captured before the list is cleared so that the removal notice
            // covers exactly the rows that were shown, for example positions 0 to 9 when 10 were
            // held.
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
            // The request count decides whether any page is fetched at all. It also becomes the
            // total that later pages are checked against.
            FriendlistApiClient.countRequests(new FriendlistApiClient.GetRequestsCountResponse() {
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
                        // The empty state needs no page load, so the lock is released here rather
                        // than in a load callback.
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
            // The rest of this method handles only pages after the first.
            return;
        }
        // Example: 30 held against a total of 30 means every request is already shown, so only the
        // lock is dropped; 20 against 30 loads the next page.
        int localCount = (getAdapter() != null && getAdapter().getMFriends() != null) ? getAdapter().getMFriends().size() : 0;
        int total = (getAdapter() != null) ? getAdapter().getTotalCount() : 0;
        if (localCount < total)
            loadPage();
        else
            setLocked(false);
    }

    @Override
    public void setTexts() {
        if (getMNoFriends() != null)
            getMNoFriends().setText(LanguagePages.get("no_found"));
        if (getMSearch() != null)
            getMSearch().setText(LanguagePages.get("go_to_search"));
    }

    private void loadPage() {
        // Both callbacks here clear the lock once the page load has finished.
        FriendlistApiClient.requests(getPage(), new FriendlistApiClient.GetRequestsResponse() {
            @Override
            public void onSuccess(FriendshipRequest[] response) {
                if (response.length != 0) {
                    // Remembering the size before addAll gives the start of the inserted range.
                    // With 10 held and 10 returned, rows 10 to 19 are announced.
                    int originalCount = 0;
                    if (getAdapter() != null) {
                        ArrayList<IFriend> localFriends = getAdapter().getMFriends();
                        originalCount = (localFriends != null) ? localFriends.size() : 0;
                    }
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
                // Undoing the page increment makes the next populate retry the failed page. The
                // counter never drops below 1 here.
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
