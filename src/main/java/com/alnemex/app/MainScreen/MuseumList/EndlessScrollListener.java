package com.alnemex.app.MainScreen.MuseumList;

import android.widget.AbsListView;

/**
 * Asks for the next page of rows when the list is scrolled near its end. Page 1 is the rows the
 * list is first filled with, so the first request is for page 2. When the row count shrinks, as
 * when a search or filter replaces the rows, counting starts over from the new rows.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    /**
     * How many rows before the end the next page is requested.
     */
    private int visibleThreshold = 5;

    /**
     * Pages counted so far; 0 until the first rows arrive.
     */
    private int currentPage = 0;

    private int previousTotalItemCount = 0;

    /**
     * True while a requested page has not yet made the row count grow.
     */
    private boolean loading = true;

    /**
     * Called with the page to load (2 for the first request) and the current row count. Returns
     * true when rows are being added, so no further request is made until the count grows.
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fewer rows than before: the rows were replaced, so start over as if the list were new.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = 0;
            loading = true;
        }

        // The awaited rows arrived: one more page is shown.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }

        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
