package com.smart.coders.SocNetwork.animation;

import android.support.v7.widget.GridLayoutManager;

/**
 * The same scroll listener for a grid (a GridLayoutManager is a LinearLayoutManager, and its
 * positions count items, not rows). A null layout manager is allowed: the one of the scrolled
 * RecyclerView is used then.
 */
public abstract class HidingScrollGridListener extends HidingScrollLinearListener {

    public HidingScrollGridListener(GridLayoutManager layoutManager) {
        super(layoutManager);
    }
}
