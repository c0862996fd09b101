/*
 * Stand-in for the Mugen infinite-scroll library's callbacks (com.mugen, not on Maven Central, so
 * not served).
 */
package com.mugen;

public interface MugenCallbacks {

    /** Called when the list is near its end and more items may be loaded. */
    void onLoadMore();

    /** While this is true no further onLoadMore is asked for. */
    boolean isLoading();

    /** Once this is true no further onLoadMore is asked for. */
    boolean hasLoadedAllItems();
}
