package com.smart.coders.SocNetwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.smart.coders.SocNetwork.activities.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the screens: lists laid out so that their rows are bound, the pull to refresh,
 * and the main screen's left drawer.
 */
public final class Screens {

    private Screens() {
    }

    /** Lays the list out at a phone's size (480 x 800 px), so that its rows are bound and can be read. */
    public static void layout(RecyclerView list) {
        layout(list, 800);
    }

    /** The same, the list given that height. */
    public static void layout(RecyclerView list, int height) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
    }

    /** The row at an adapter position, scrolled to and laid out; null when it is not shown. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Pulls the list down to refresh, as the gesture does: the spinner turns and the layout's
     * listener runs (Robolectric draws no frames, so the gesture itself can't finish).
     */
    public static void pull(SwipeRefreshLayout refresh) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    /**
     * Pulls each list down with the backend out of reach, then each again with the network off
     * (left off): every time the spinner must stop.
     */
    public static void pullFailingThenOffline(SwipeRefreshLayout... refreshes) throws Exception {
        TestBackend.unreachable(() -> {
            for (SwipeRefreshLayout refresh : refreshes) {
                pull(refresh);
                TestBackend.waitUntil(() -> !refresh.isRefreshing());
            }
        });
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (SwipeRefreshLayout refresh : refreshes) {
            pull(refresh);
            assertFalse("the spinner stops offline", refresh.isRefreshing());
        }
    }

    /** Picks an item of the main screen's left drawer, as a tap on it does. */
    public static void drawer(MainActivity main, int itemId) {
        NavigationView navigation = (NavigationView) main.findViewById(R.id.drawerNav);
        main.onNavigationItemSelected(navigation.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
