/*
 * Displays a horizontal row of new matches fetched from the first page of the matches API, and
 * hides the whole block when there are none. onCreateView inflates the layout, attaches the
 * adapter, and configures the grid layout manager and scroll listener before calling populate.
 * populate clears the adapter's user list, requests page one and appends the result. The locked
 * flag lets only one request run at a time, and both the success and the failure callback release
 * it.
 */
package ru.privalix.app.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import ru.privalix.app.R;
import ru.privalix.app.adapters.NewMatchesAdapter;
import ru.privalix.app.api.LikeMeApiClient;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.helpers.utils.RecyclerViewOnScrollListener;
import ru.privalix.app.models.User;

public final class NewMatchesFragment extends Fragment {
	public static final Companion Companion = new Companion();
	
	/**
	 * Created once with the fragment and reused each time the view is recreated, so populate must
	 * clear its list before adding a fresh page.
	 */
	private final NewMatchesAdapter adapter;
	private RecyclerView matchesRV;
	private GridLayoutManager layoutManager;
	private RecyclerViewOnScrollListener listScrollEvent;
	/**
	 * True while a matches request is in flight; populate returns at once while it is set.
	 */
	private boolean locked;
	private TextView matchesTitle;
	private ConstraintLayout matchesLayout;
	
	
	
	
	public NewMatchesFragment() {
		super();
		adapter = new NewMatchesAdapter(this);
	}
	
	@SuppressWarnings("all")
	private void setRecyclerViewLayout() {
		// fails early when the fragment is not attached
		requireActivity();
		// One span with orientation 0, GridLayoutManager's horizontal value, so the items form a
		// single scrolling row.
		layoutManager = new GridLayoutManager(requireActivity(), 1, 0, false);
		if (matchesRV != null) matchesRV.setLayoutManager(layoutManager);
		
		listScrollEvent = new RecyclerViewOnScrollListener(layoutManager);
		listScrollEvent.setLoadMoreEventListener(new RecyclerViewOnScrollListener.LoadMoreEventHandler() {
			@Override
			public void onMoreEvent(boolean isif) {
			}
		});
		
		if (matchesRV != null) matchesRV.addOnScrollListener(listScrollEvent);
		// Starts the scroll listener in the not-loading state.
		if (listScrollEvent != null) listScrollEvent.isLoading = false;
		
		if (layoutManager != null) layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Every item takes the one available span.
				return 1;
			}
		});
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflated with no parent, so layout parameters from a container are not applied to the
		// root view.
		View root = inflater.inflate(R.layout.new_matches, null);
		
		matchesTitle = root.findViewById(R.id.matches_title);
		if (matchesTitle != null) matchesTitle.setText(LanguagePages.get("new_matches"));
		matchesLayout = root.findViewById(R.id.layout);
		
		
		matchesRV = root.findViewById(R.id.matches);
		if (matchesRV != null) matchesRV.setAdapter(adapter);
		// Must run after matchesRV is looked up, because it attaches the layout manager and scroll
		// listener to it.
		setRecyclerViewLayout();
		populate();
		
		return root;
	}
	
	
	@SuppressWarnings("all")
	public void populate() {
		if (locked) return;
		locked = true;
		
		
		
		int len = 0;
		// Removes the previous results and reports the exact range removed; for example, 5 old
		// users give notifyItemRangeRemoved(0, 5).
		if ((len = adapter.getUsers().size()) > 0) {
			adapter.getUsers().clear();
			adapter.notifyItemRangeRemoved(0, len);
		}
		
		LikeMeApiClient.matches(1, new LikeMeApiClient.MatchesResponse() {
			@Override
			public void onSuccess(User[] users, int current_page) {
				if (!(users.length == 0)) {
					int size = adapter.getUsers().size();
					Collections.addAll(adapter.getUsers(), users);
					// New users go after any existing entries: with 0 users present and 8
					// returned, positions 0 through 7 are reported as inserted.
					adapter.notifyItemRangeInserted(size, users.length);
				}
				
				// Visibility follows the adapter's total, so an empty result hides the matches
				// block.
				if (adapter.getUsers().size() > 0) {
					if (matchesLayout != null) matchesLayout.setVisibility(View.VISIBLE);
				} else {
					if (matchesLayout != null) matchesLayout.setVisibility(View.GONE);
				}
				
				locked = false;
			}
			
			@Override
			public void onFailure(String[] errors) {
				// Released before the detach check, so a later populate can still run even when no
				// snackbar is shown.
				locked = false;
				// No snackbar if the fragment is detached when the failure arrives.
				if (getActivity() == null) return;
				NotificationHelper.Companion.snackbar(requireActivity(), R.id.content, errors);
			}
		});
	}
	
	
	public final NewMatchesAdapter getAdapter() {
		return adapter;
	}
	
	public final GridLayoutManager getLayoutManager() {
		return layoutManager;
	}
	
	public final boolean getLocked() {
		return locked;
	}
	
	public final void setLayoutManager(GridLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}
	
	public final void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	
	public static final class Companion {
		private Companion() {
		}
		
		public NewMatchesFragment newInstance() {
			NewMatchesFragment fragment = new NewMatchesFragment();
			
			final Bundle bundle = new Bundle();
			
			fragment.setArguments(bundle);
			
			return fragment;
		}
	}
}
