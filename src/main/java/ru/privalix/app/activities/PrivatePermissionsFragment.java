/*
 * Displays a paged list of PrivatePermission records loaded from
 * MediaApiClient.privatePermissions, with pull-to-refresh and loading on scroll. onCreateView
 * creates the adapter, wires the RecyclerView, the grid manager and the refresh layout, then loads
 * page 1 through populate. Scrolling calls next() while the adapter holds fewer items than the
 * server total. A refresh resets page to 1, which empties the list before reloading. Every path
 * shares the page counter and the locked flag, and the network callbacks update the adapter's
 * requests list and total count, which the scroll check reads.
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
import ru.privalix.app.adapters.PrivatePermissionsAdapter;
import ru.privalix.app.api.MediaApiClient;
import ru.privalix.app.helpers.NotificationHelper;
import ru.privalix.app.helpers.utils.RecyclerViewOnScrollListener;
import ru.privalix.app.models.PrivatePermission;

public final class PrivatePermissionsFragment extends Fragment {
   public static final PrivatePermissionsFragment.Companion Companion = new PrivatePermissionsFragment.Companion();
   private PrivatePermissionsAdapter adapter;
   private GridLayoutManager layoutManager;
   private RecyclerViewOnScrollListener listScrollEvent;
   /**
    * True from the start of populate until its request reports success or failure; while set,
    * populate and the load-more handler do nothing, so at most one page request is in flight.
    */
   private boolean locked;
   /**
    * One-based page of the current request; next() raises it before loading, a failed load lowers
    * it again, and a refresh puts it back to 1.
    */
   private int page = 1;
   private RefreshLayout refreshLayout;
   private RecyclerView usersList;

   private final void addOrDeleteEvents(boolean enable) {
      if (enable) {
         if (this.refreshLayout != null) {
            // Pull-to-refresh reloads the list and closes the header after a delay
            this.refreshLayout.setOnRefreshListener(layout -> {
               // Setting page to 1 makes populate clear the adapter before requesting, so the list
               // is rebuilt rather than appended to.
               this.page = 1;
               this.populate();
               if (this.refreshLayout != null) {
                  this.refreshLayout.finishRefresh(2000);
               }
            });
         }
      } else if (this.refreshLayout != null) {
         // With the listener removed, a refresh gesture no longer calls populate after the view is
         // destroyed.
         this.refreshLayout.setOnRefreshListener((OnRefreshListener)null);
      }

   }

   /**
    * Requests this.page and appends the returned records to the adapter's requests list; returns
    * at once without any request if one is already running.
    */
   private final void populate() {
      if (!this.locked) {
         this.locked = true;
         // Page 1 means a fresh load, so old rows are removed first; otherwise the new first page
         // would be appended after them.
         if (this.page == 1) {
            PrivatePermissionsAdapter currentAdapter = this.adapter;
            ArrayList<PrivatePermission> requests = currentAdapter != null ? currentAdapter.getRequests() : null;
            // The count is read before clearing because notifyItemRangeRemoved needs the old size:
            // with 25 rows, positions 0 to 24 are reported removed.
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

         MediaApiClient.INSTANCE.privatePermissions(this.page, new MediaApiClient.PrivatePermissionsResponse() {
            @Override
            public void onFailure(String[] errors) {
               // On failure the errors go to a snackbar, the page steps back and the lock is
               // released, so scrolling or a refresh can try the same page again.
               NotificationHelper.Companion.snackbar(PrivatePermissionsFragment.this.getActivity(), R.id.content, errors);
               // Page 1 is never lowered, so the counter cannot drop below 1.
               if (PrivatePermissionsFragment.this.page > 1) {
                  --PrivatePermissionsFragment.this.page;
               }
               PrivatePermissionsFragment.this.setLocked(false);
            }

            @Override
            public void onSuccess(PrivatePermission[] permissions, int totalCount) {
               // The total is stored even when the page comes back empty, since the load-more
               // handler compares the item count against it.
               PrivatePermissionsAdapter currentAdapter = PrivatePermissionsFragment.this.getAdapter();
               if (currentAdapter != null) {
                  currentAdapter.setTotalCount(totalCount);
               }

               if (permissions.length != 0) {
                  currentAdapter = PrivatePermissionsFragment.this.getAdapter();
                  ArrayList<PrivatePermission> requests = currentAdapter != null ? currentAdapter.getRequests() : null;
                  // The old size is taken before appending so the insert starts at the previous
                  // end: 20 rows plus 10 new ones report positions 20 to 29.
                  int size = requests != null ? requests.size() : 0;

                  for (PrivatePermission permission : permissions) {
                     currentAdapter = PrivatePermissionsFragment.this.getAdapter();
                     if (currentAdapter != null) {
                        requests = currentAdapter.getRequests();
                        if (requests != null) {
                           requests.add(permission);
                        }
                     }
                  }

                  currentAdapter = PrivatePermissionsFragment.this.getAdapter();
                  if (currentAdapter != null) {
                     currentAdapter.notifyItemRangeInserted(size, permissions.length);
                  }
               }
               // The lock is released last, after the list and its notifications are updated, so
               // the next load-more check sees the new item count.
               PrivatePermissionsFragment.this.setLocked(false);
            }
         });
      }
   }

   /**
    * Attaches the adapter and a one-column GridLayoutManager to the list, then hooks a load-more
    * scroll listener built on that same manager.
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
            // Loads more only when idle and when fewer items are shown than the server total: 20
            // of 35 calls next(). With no adapter both counts are 0 and nothing loads.
            if (!PrivatePermissionsFragment.this.getLocked()) {
               PrivatePermissionsAdapter currentAdapter = PrivatePermissionsFragment.this.getAdapter();
               int itemCount = currentAdapter != null ? currentAdapter.getItemCount() : 0;

               currentAdapter = PrivatePermissionsFragment.this.getAdapter();
               int totalCount = currentAdapter != null ? currentAdapter.getTotalCount() : 0;

               if (itemCount < totalCount) {
                  PrivatePermissionsFragment.this.next();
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
               // With a span count of 1, a footer and a normal row both get span 1; the lookup
               // changes the layout only if the span count is raised.
               int spanSize = 1;
               PrivatePermissionsAdapter currentAdapter = PrivatePermissionsFragment.this.getAdapter();
               if (currentAdapter != null && currentAdapter.isFooter(position)) {
                  GridLayoutManager manager = PrivatePermissionsFragment.this.getLayoutManager();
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
    * Finds the list and the refresh layout in the inflated view and gives the refresh layout a
    * MaterialHeader before the list is configured.
    */
   private final void setupUI(View view) {
      this.usersList = (RecyclerView)view.findViewById(R.id.users);
      this.refreshLayout = (RefreshLayout)view.findViewById(R.id.refreshLayout);
      RefreshLayout layout = this.refreshLayout;
      if (layout != null) {
         layout.setRefreshHeader(new MaterialHeader(this.requireContext(), null));
      }

      this.setRecyclerViewLayout();
   }

   /**
    * Called from the load-more handler only when no request is running, so the raised page is
    * exactly the one populate fetches.
    */
   public final void next() {
      ++this.page;
      this.populate();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.private_permissions, container, false);
      // The adapter must exist before setupUI attaches it to the list. Events are wired after
      // setupUI so that refreshLayout is already found, and only then is page 1 loaded.
      this.adapter = new PrivatePermissionsAdapter(this);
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

   public final PrivatePermissionsAdapter getAdapter() {
      return this.adapter;
   }

   @Override
   public CreationExtras getDefaultViewModelCreationExtras() {
      // No default creation extras are supplied to ViewModel factories used with this fragment.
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

   public final void setAdapter(PrivatePermissionsAdapter adapter) {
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
       * Builds the fragment with an empty arguments bundle; the fragment's own code reads no
       * arguments.
       */
      public final PrivatePermissionsFragment newInstance() {
         PrivatePermissionsFragment fragment = new PrivatePermissionsFragment();
         fragment.setArguments(new Bundle());
         return fragment;
      }
   }
}
