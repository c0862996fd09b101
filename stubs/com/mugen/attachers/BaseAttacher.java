/*
 * Stand-in for the Mugen infinite-scroll library's attacher (com.mugen, not on Maven Central, so
 * not served). After start() it watches the RecyclerView's scrolling; when the last visible item
 * is within loadMoreOffset items of the end, loading is enabled, the callbacks are not loading and
 * not everything is loaded, it calls onLoadMore.
 */
package com.mugen.attachers;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mugen.MugenCallbacks;

public class BaseAttacher {

    private final RecyclerView recyclerView;
    private final MugenCallbacks callbacks;
    private boolean loadMoreEnabled = true;
    private int loadMoreOffset = 0;
    private RecyclerView.OnScrollListener scrollListener;

    public BaseAttacher(RecyclerView recyclerView, MugenCallbacks callbacks) {
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
    }

    /** Starts watching the list; calling it again keeps a single watcher. */
    public BaseAttacher start() {
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    checkLoadMore();
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }
        return this;
    }

    public BaseAttacher setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        return this;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /** How many items before the last one the next page is asked for. */
    public BaseAttacher setLoadMoreOffset(int offset) {
        loadMoreOffset = Math.max(0, offset);
        return this;
    }

    public int getLoadMoreOffset() {
        return loadMoreOffset;
    }

    private void checkLoadMore() {
        if (!loadMoreEnabled || callbacks.isLoading() || callbacks.hasLoadedAllItems()) {
            return;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int lastVisible = lastVisiblePosition();
        if (lastVisible != RecyclerView.NO_POSITION
                && lastVisible >= adapter.getItemCount() - 1 - loadMoreOffset) {
            callbacks.onLoadMore();
        }
    }

    private int lastVisiblePosition() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager == null || manager.getChildCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        View lastChild = manager.getChildAt(manager.getChildCount() - 1);
        return lastChild == null ? RecyclerView.NO_POSITION : manager.getPosition(lastChild);
    }
}
