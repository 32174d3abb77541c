/*
 * Shows the main feed of all posts, reading the local Realm cache and fetching pages from the
 * server. The flow matches the other list screens: onCreateView binds the views, wires the list
 * and calls getPosts. getPosts reads every cached post and, when online, asks for currentPage; a
 * reply goes to updateView, while a failure or no network shows the cache. Swipe-refresh resets
 * currentPage to 1 and scrolling sets it to the reported page, which decides whether updateView
 * replaces or appends. Hiding and showing the floating button while scrolling depends on a user
 * preference.
 */
package com.smart.coders.SocNetwork.fragments.posts;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.adapters.posts.HomeListAdapter;
import com.smart.coders.SocNetwork.animation.HidingScrollLinearListener;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.PostsAPI;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.PostsModel;
import com.smart.coders.SocNetwork.preferences.UserPreference;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends Fragment {

    public RecyclerView postsList;
    private HomeListAdapter mHomeListAdapter;
    private ProgressBar mProgress;
    public Context mContext;

    private RealmList<PostsModel> mPostsModel;
    public Intent mIntent;
    public View mView;
    private RelativeLayout loadingPanel;
    public LinearLayoutManager layoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Realm realm;
    /**
     * Page for the next request. Only 1 makes updateView replace the list; other values append.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_home);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setShowHideAnimationEnabled(true);
        setupProgressBar();
        // This lets the fragment add entries to the activity's options menu.
        setHasOptionsMenu(true);
        initializeView();
        // The first load runs after initializeView, because getPosts uses the adapter and
        // mSwipeRefreshLayout that it creates.
        getPosts();
        return mView;
    }
    public void setupProgressBar()
    {
        mProgress = (ProgressBar) mView.findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout)mView.findViewById(R.id.loadingPanel);
        mProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
    }

    public void initializeView()
    {
        postsList = (RecyclerView)mView.findViewById(R.id.postsList);
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        postsList.setLayoutManager(layoutManager);
        mPostsModel = new RealmList<PostsModel>();
        mHomeListAdapter = new HomeListAdapter(getActivity(), mPostsModel);
        postsList.setAdapter(mHomeListAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeHome);
        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorGreenLight);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the next reply replace the adapter list rather than
                // extend it.
                setCurrentPage(1);
                getPosts();
            }
        });
        postsList.addOnScrollListener(new HidingScrollLinearListener(layoutManager) {
            @Override
            public void onHide() {
                // The floating button is only animated when the user preference allows it;
                // otherwise it stays as it is while scrolling.
                if (UserPreference.fabButtonAnimation(getActivity())) {
                    MainActivity.hideFABAnimation();
                }
            }

            @Override
            public void onShow() {
                if (UserPreference.fabButtonAnimation(getActivity()))
                    MainActivity.showFABAnimation();

            }

            @Override
            public void onLoadMore(int page) {
                Utils.L("is called");
                // Sets the page the scroll listener reports, then loads it. updateView appends it
                // because it is not page 1.
                setCurrentPage(page);
                getPosts();
            }
        });
    }

    public void getPosts()
    {
        // Stored in the field so the callback and onDestroy use the same instance.
        realm = Realm.getInstance(MainActivity.config);

        // Every cached post is read, with no filter, highest id first, and copied into a RealmList
        // for the adapter.
        List<PostsModel> postsItemsResults = realm.where(PostsModel.class).findAllSorted("id", Sort.DESCENDING);
        RealmList<PostsModel> postsModels = new RealmList<>();
        for (PostsModel postsModel : postsItemsResults) {
            postsModels.add(postsModel);
        }

        // Unlike the favourites screen, no loading panel is shown here; the swipe spinner and the
        // shared dialog are the only progress cues.
        if(Utils.isNetworkAvailable(getActivity())) {
            PostsAPI postsAPI = APIService.createService(PostsAPI.class, Utils.getToken(getActivity()), "https://www.backend.example/Backend/");

            postsAPI.getPosts(getCurrentPage(), new Callback<RealmList<PostsModel>>() {
                @Override
                public void success(RealmList<PostsModel> postsItems, Response response) {
                    // If the fragment was destroyed while the request was pending, its realm is
                    // closed and the reply is ignored.
                    if (realm.isClosed()) {
                        return;
                    }
                    updateView(postsItems, realm);
                }

                @Override
                public void failure(RetrofitError error) {

                    // The request failed, so the cached posts are shown and the refresh spinner and
                    // the shared dialog are dismissed.
                    mHomeListAdapter.setPosts(postsModels);
                    mSwipeRefreshLayout.setRefreshing(false);
                    Utils.hideDialog();
                }
            });
        }else
        {
            // Offline, the cached feed replaces the adapter contents and any swipe spinner is
            // stopped.
            mHomeListAdapter.setPosts(postsModels);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void updateView(RealmList<PostsModel> postsItems, Realm realm)
    {
        // Example: after a scroll to page 3, the page-3 posts are appended to what the adapter
        // holds. On page 1 the reply alone is shown.
        if(getCurrentPage() != 1) {
            RealmList<PostsModel> oldItems = mHomeListAdapter.getPosts();
            oldItems.addAll(postsItems);
            mHomeListAdapter.setPosts(oldItems);

            realm.beginTransaction();
            // The combined list is written so the cache holds everything loaded so far. Posts with
            // an existing primary key are overwritten.
            realm.copyToRealmOrUpdate(oldItems);
            realm.commitTransaction();
        }else
        {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(postsItems);
            realm.commitTransaction();
            // The adapter is set only after the commit, so it receives the list that was just
            // stored.
            mHomeListAdapter.setPosts(postsItems);
        }
        // The spinner is stopped only if a swipe refresh is in progress.
        if(mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);

        // This relies on Utils.pDialog existing, because it is read without a null check.
        if(Utils.pDialog.isShowing())
            Utils.hideDialog();
    }
    public int getCurrentPage() {
        return currentPage;
    }
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Close the Realm instance.
        realm.close();
    }
}
