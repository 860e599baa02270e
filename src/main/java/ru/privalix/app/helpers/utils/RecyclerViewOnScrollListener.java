package ru.privalix.app.helpers.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Endless-list scroll listener: when the list is scrolled down to its last few items and no page is
 * loading, the load-more handler is told to fetch the next page.
 */
public class RecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many items before the end the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 2;

    /**
     * Set by the screen while a page is loading, so no second request is fired.
     */
    public boolean isLoading = false;

    private final LinearLayoutManager layoutManager;
    private LoadMoreEventHandler loadMoreEventListener;

    public RecyclerViewOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only downward scrolls count; dy is 0 on layout passes and negative going up. Until the
        // screen sets isLoading, every further scroll near the end fires again.
        if (dy <= 0 || isLoading || layoutManager == null || loadMoreEventListener == null) {
            return;
        }
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // Positions start at 0; with 20 items and item 18 last visible, 18 + 2 >= 20 asks for the
        // next page.
        if (lastVisible + VISIBLE_THRESHOLD >= layoutManager.getItemCount()) {
            loadMoreEventListener.onMoreEvent(true);
        }
    }

    public LoadMoreEventHandler getLoadMoreEventListener() {
        return loadMoreEventListener;
    }

    public void setLoadMoreEventListener(LoadMoreEventHandler loadMoreEventListener) {
        this.loadMoreEventListener = loadMoreEventListener;
    }

    public interface LoadMoreEventHandler {
        void onMoreEvent(boolean fromScroll);
    }
}
