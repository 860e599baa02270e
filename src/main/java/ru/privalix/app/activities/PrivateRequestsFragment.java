/*
 * Displays a paged list of PrivatePermission records fetched by the static
 * MediaApiClient.privateRequests call, in the R.id.requests list, with pull-to-refresh and loading
 * on scroll. It follows the same flow as PrivatePermissionsFragment: onCreateView builds the
 * adapter and views, registers the refresh listener and loads page 1. Scrolling asks for further
 * pages through next() while fewer items are shown than the server total, and a refresh starts
 * over at page 1. The page counter and locked flag coordinate these paths, while the callbacks
 * fill the adapter's requests list and total count.
 */
package ru.privalix.app.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import ru.privalix.app.R;
import ru.privalix.app.adapters.PrivateRequestsAdapter;
import ru.privalix.app.api.MediaApiClient;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.helpers.utils.RecyclerViewOnScrollListener;
import ru.privalix.app.models.PrivatePermission;

public final class PrivateRequestsFragment extends Fragment {
   public static final PrivateRequestsFragment.Companion Companion = new PrivateRequestsFragment.Companion();
   private PrivateRequestsAdapter adapter;
   private GridLayoutManager layoutManager;
   private RecyclerViewOnScrollListener listScrollEvent;
   /**
    * Set by populate and cleared only by its success or failure callback; while true, populate and
    * the load-more handler skip, keeping requests one at a time.
    */
   private boolean locked;
   /**
    * One-based page of the current request; raised by next(), stepped back after a failure, reset
    * to 1 by a refresh.
    */
   private int page = 1;
   private RefreshLayout refreshLayout;
   private RecyclerView usersList;

   private final void addOrDeleteEvents(boolean enable) {
      if (enable) {
         if (this.refreshLayout != null) {
            // Pull-to-refresh reloads the list and closes the header after a delay
            this.refreshLayout.setOnRefreshListener(layout -> {
               // Page 1 makes populate empty the adapter before the request, giving a full reload.
               this.page = 1;
               this.populate();
               if (this.refreshLayout != null) {
                  this.refreshLayout.finishRefresh(2000);
               }
            });
         }
      } else if (this.refreshLayout != null) {
         // Removing the listener stops refresh gestures from reaching populate once the view is
         // gone.
         this.refreshLayout.setOnRefreshListener((OnRefreshListener)null);
      }

   }

   /**
    * Fetches this.page and appends the results to the adapter; does nothing while an earlier
    * request is still running.
    */
   private final void populate() {
      if (!this.locked) {
         this.locked = true;
         // A first-page load discards existing rows first, so a refresh shows only fresh data.
         if (this.page == 1) {
            PrivateRequestsAdapter currentAdapter = this.adapter;
            ArrayList<PrivatePermission> requests = currentAdapter != null ? currentAdapter.getRequests() : null;
            // Read before clearing, since the removal notice needs the previous count: 12 rows
            // report positions 0 to 11 removed.
            int size = requests != null ? requests.size() : 0;

            if (size > 0) {
               currentAdapter = this.adapter;
               if (currentAdapter != null) {
                  requests = currentAdapter.getRequests();
                  if (requests != null) {
                     requests.clear();
                  }
               }

               currentAdapter = this.adapter;
               if (currentAdapter != null) {
                  currentAdapter.notifyItemRangeRemoved(0, size);
               }
            }
         }

         MediaApiClient.privateRequests(this.page, new MediaApiClient.PrivatePermissionsResponse() {
            @Override
            public void onFailure(String[] errors) {
               // On failure the errors show in a snackbar, the page steps back and the lock is
               // released so that a later load can run the same page again.
               NotificationHelper.Companion.snackbar(PrivateRequestsFragment.this.getActivity(), R.id.content, errors);
               // The page stays at 1 when the first page fails, so it never goes below 1.
               if (PrivateRequestsFragment.this.page > 1) {
                  --PrivateRequestsFragment.this.page;
               }
               PrivateRequestsFragment.this.setLocked(false);
            }

            @Override
            public void onSuccess(PrivatePermission[] permissions, int totalCount) {
               // The total is saved even for an empty page because the scroll handler decides on
               // more loading by comparing against it.
               PrivateRequestsAdapter currentAdapter = PrivateRequestsFragment.this.getAdapter();
               if (currentAdapter != null) {
                  currentAdapter.setTotalCount(totalCount);
               }

               if (permissions.length != 0) {
                  currentAdapter = PrivateRequestsFragment.this.getAdapter();
                  ArrayList<PrivatePermission> requests = currentAdapter != null ? currentAdapter.getRequests() : null;
                  // Taken before the loop so the insert notice begins at the old end: 30 rows plus
                  // 5 new report positions 30 to 34.
                  int size = requests != null ? requests.size() : 0;

                  for (PrivatePermission permission : permissions) {
                     currentAdapter = PrivateRequestsFragment.this.getAdapter();
                     if (currentAdapter != null) {
                        requests = currentAdapter.getRequests();
                        if (requests != null) {
                           requests.add(permission);
                        }
                     }
                  }

                  currentAdapter = PrivateRequestsFragment.this.getAdapter();
                  if (currentAdapter != null) {
                     currentAdapter.notifyItemRangeInserted(size, permissions.length);
                  }
               }
               // Released only after the rows and notifications are in place, so the next
               // load-more check counts the new items.
               PrivateRequestsFragment.this.setLocked(false);
            }
         });
      }
   }

   /**
    * Binds the adapter and a one-column GridLayoutManager to the list and adds a load-more scroll
    * listener that uses the same manager.
    */
   private final void setRecyclerViewLayout() {
      if (this.usersList != null) {
         this.usersList.setAdapter(this.adapter);
      }

      this.layoutManager = new GridLayoutManager(this.getActivity(), 1);
      if (this.usersList != null) {
         this.usersList.setLayoutManager(this.layoutManager);
      }

      RecyclerViewOnScrollListener listener = new RecyclerViewOnScrollListener(this.layoutManager);
      this.listScrollEvent = listener;
      listener.setLoadMoreEventListener(new RecyclerViewOnScrollListener.LoadMoreEventHandler() {
         @Override
         public void onMoreEvent(boolean loading) {
            // Skips while a request runs; otherwise next() is called only if the shown count is
            // below the server total, for example 10 of 40. Without an adapter both counts are 0,
            // so nothing is requested.
            if (!PrivateRequestsFragment.this.getLocked()) {
               PrivateRequestsAdapter currentAdapter = PrivateRequestsFragment.this.getAdapter();
               int itemCount = currentAdapter != null ? currentAdapter.getItemCount() : 0;

               currentAdapter = PrivateRequestsFragment.this.getAdapter();
               int totalCount = currentAdapter != null ? currentAdapter.getTotalCount() : 0;

               if (itemCount < totalCount) {
                  PrivateRequestsFragment.this.next();
               }
            }

         }
      });
      if (this.usersList != null) {
         this.usersList.addOnScrollListener(listener);
      }

      if (this.listScrollEvent != null) {
         this.listScrollEvent.isLoading = false;
      }

      if (this.layoutManager != null) {
         // The footer spans the whole row, other items take one span
         this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
               // The span count is 1 here, so a footer and a normal row both get span 1; the
               // lookup matters only if more columns are configured.
               int spanSize = 1;
               PrivateRequestsAdapter currentAdapter = PrivateRequestsFragment.this.getAdapter();
               if (currentAdapter != null && currentAdapter.isFooter(position)) {
                  GridLayoutManager manager = PrivateRequestsFragment.this.getLayoutManager();
                  if (manager != null) {
                     spanSize = manager.getSpanCount();
                  }
               }

               return spanSize;
            }
         });
      }
   }

   /**
    * Locates the R.id.requests list and the refresh layout and adds a MaterialHeader before the
    * list setup runs.
    */
   private final void setupUI(View view) {
      this.usersList = (RecyclerView)view.findViewById(R.id.requests);
      this.refreshLayout = (RefreshLayout)view.findViewById(R.id.refreshLayout);
      RefreshLayout layout = this.refreshLayout;
      if (layout != null) {
         layout.setRefreshHeader(new MaterialHeader(this.requireContext(), null));
      }

      this.setRecyclerViewLayout();
   }

   /**
    * Reached from the load-more handler only while unlocked, so populate fetches the newly raised
    * page.
    */
   public final void next() {
      ++this.page;
      this.populate();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.private_requests, container, false);
      // The adapter is created before setupUI, which binds it to the list. Refresh events are
      // registered once refreshLayout has been found, and the first page is requested last.
      this.adapter = new PrivateRequestsAdapter(this);
      this.setupUI(view);
      this.addOrDeleteEvents(true);
      this.populate();
      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.addOrDeleteEvents(false);
   }

   public final PrivateRequestsAdapter getAdapter() {
      return this.adapter;
   }

   @Override
   public CreationExtras getDefaultViewModelCreationExtras() {
      // Supplies no default creation extras to ViewModel factories for this fragment.
      return CreationExtras.Empty.INSTANCE;
   }

   public final GridLayoutManager getLayoutManager() {
      return this.layoutManager;
   }

   public final boolean getLocked() {
      return this.locked;
   }

   public final int getPage() {
      return this.page;
   }

   public final RefreshLayout getRefreshLayout() {
      return this.refreshLayout;
   }

   public final void setAdapter(PrivateRequestsAdapter adapter) {
      this.adapter = adapter;
   }

   public final void setLayoutManager(GridLayoutManager layoutManager) {
      this.layoutManager = layoutManager;
   }

   public final void setLocked(boolean locked) {
      this.locked = locked;
   }

   public final void setPage(int page) {
      this.page = page;
   }

   public final void setRefreshLayout(RefreshLayout refreshLayout) {
      this.refreshLayout = refreshLayout;
   }

   public void texts() {
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Returns a fragment with an empty arguments bundle; the fragment's own code reads none.
       */
      public final PrivateRequestsFragment newInstance() {
         PrivateRequestsFragment fragment = new PrivateRequestsFragment();
         fragment.setArguments(new Bundle());
         return fragment;
      }
   }
}
