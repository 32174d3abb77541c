package com.smart.coders.SocNetwork.animation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener of a list: onHide when the user scrolls down by more than a few rows' worth,
 * onShow when scrolling back up or at the top, and onLoadMore(page) once when a downward scroll
 * comes within VISIBLE_THRESHOLD rows of the end. Pages count from 1, so the first load-more asks
 * for page 2; the next one is asked for only after the list has grown. When the list shrinks (a
 * refresh back to page 1), the count starts again from 1.
 */
public abstract class HidingScrollLinearListener extends RecyclerView.OnScrollListener {

    private static final int HIDE_THRESHOLD = 20;
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager mLayoutManager;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;
    private int previousTotal = 0;
    private boolean loading = false;
    private int currentPage = 1;

    /**
     * A null layout manager is allowed: the one of the scrolled RecyclerView is used then.
     */
    public HidingScrollLinearListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager layoutManager = mLayoutManager != null ? mLayoutManager : (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // Hiding and showing.
        if (firstVisibleItem == 0) {
            if (!controlsVisible) {
                onShow();
                controlsVisible = true;
            }
            scrolledDistance = 0;
        } else {
            if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
                onHide();
                controlsVisible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
                onShow();
                controlsVisible = true;
                scrolledDistance = 0;
            }
        }
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }

        // Loading the next page.
        if (totalItemCount < previousTotal) {
            currentPage = 1;
            loading = false;
            previousTotal = totalItemCount;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && dy > 0 && totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
            loading = true;
            previousTotal = totalItemCount;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public abstract void onHide();

    public abstract void onShow();

    public abstract void onLoadMore(int page);
}
