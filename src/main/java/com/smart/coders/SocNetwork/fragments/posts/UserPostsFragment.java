/*
 * Shows one user's posts in a vertical list, first from the local Realm store and then from the
 * server, one page at a time. onCreateView reads the user id from the hosting activity's intent,
 * sets up the spinner and the list, then calls getFeedsList. Swipe-to-refresh sets the page back
 * to 1 and reloads. Reaching the list end sets the page reported by the scroll listener and loads
 * again. getFeedsList sends server results to updateView, which uses the shared currentPage field
 * to choose between replacing and appending, then writes the posts back to Realm.
 */
package com.smart.coders.SocNetwork.fragments.posts;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserPostsFragment extends Fragment {
    private SwipeRefreshLayout RefreshLayout;
    private RelativeLayout loadingPanel;
    private ProgressBar mProgress;

    /*
    Feeds List
     */
    public RecyclerView feedsList;
    public LinearLayoutManager layoutManager;
    public Intent mIntent;

    /**
     * Empty list handed to the adapter at setup; later loads replace the adapter's list through
     * setPosts.
     */
    private RealmList<PostsModel> mPostsModel;
    private HomeListAdapter mUserPostsAdapter;

    public Context mContext; // The Current Context
    public View mView; // Current Fragment View

    /**
     * Page 1 makes updateView replace the shown list; any other value makes it append.
     */
    int currentPage = 1;
    /**
     * Stays 0 when the intent has no "userID" extra, and the query and API call then use 0.
     */
    private int userID;

    /**
     * Opened in getFeedsList and closed in onDestroy; the success callback checks isClosed so a
     * late response does nothing after the fragment is destroyed.
     */
    private Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_user_feeds, container,
                false);

        // getInt is reached only when the extra exists; otherwise userID keeps its default.
        if (getActivity().getIntent().hasExtra("userID")) {
            userID = getActivity().getIntent().getExtras().getInt("userID");
        }

        // Order matters: these two calls assign loadingPanel, mProgress, the adapter and
        // RefreshLayout, all of which getFeedsList and its callbacks use.
        setupProgressBar(); // Setup the Progress Bar
        initializeView(); // initialize the main Views and the list
        getFeedsList(); // Get the List Items

        return mView;
    }

    /**
     * Setup the Progress Bar
     */
    public void setupProgressBar() {
        mProgress = (ProgressBar) mView.findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) mView.findViewById(R.id.loadingPanel);
        // SRC_IN recolors the indeterminate drawable with the accent color and keeps its shape.
        mProgress.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);
    }


    /**
     * Initialize all the View Objects
     */
    public void initializeView() {
        feedsList = (RecyclerView) mView.findViewById(R.id.FeedsList);

        // The Feeds List Items STarts From the Top Of the Screen
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        feedsList.setLayoutManager(layoutManager);

        // User Posts List Adapter
        mPostsModel = new RealmList<>();
        // The adapter starts with an empty list; getFeedsList fills it.
        mUserPostsAdapter = new HomeListAdapter(getActivity(),
                mPostsModel);
        feedsList.setAdapter(mUserPostsAdapter);

        // The Swipe Refresh Listener
        RefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeFeeds);
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent, R.color.colorGreenLight);
        RefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Resetting to page 1 makes updateView replace the list instead of
                        // appending a duplicate first page.
                        setCurrentPage(1);
                        getFeedsList();
                    }
                }
        );

        feedsList.addOnScrollListener(new HidingScrollLinearListener(layoutManager) {
            @Override
            public void onHide() {
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onLoadMore(int current_page) {
                // The page number comes from HidingScrollLinearListener; a value other than 1
                // sends updateView down the append path.
                setCurrentPage(current_page);
                getFeedsList();
            }
        });

    }

    /**
     * Get the User Posts List Items
     */
    public void getFeedsList() {
        realm = Realm.getInstance(MainActivity.config);

        // Cached posts of this user, newest first by descending id; these are shown when offline
        // or when the request fails.
        List<PostsModel> postsItemsResults = realm.where(PostsModel.class).equalTo("holderID", userID).findAllSorted("id", Sort.DESCENDING);

        // Copied into a RealmList because the adapter's setPosts takes one.
        final RealmList<PostsModel> postsModels = new RealmList<>();

        for (PostsModel postsModel : postsItemsResults) {
            postsModels.add(postsModel);
        }

        // When online, the loading panel is shown and the current page is requested. When offline,
        // the cached list is shown at once.
        if (Utils.isNetworkAvailable(getActivity())) {
            loadingPanel.setVisibility(View.VISIBLE);
            PostsAPI postsAPI = APIService.createService(PostsAPI.class, Utils.getToken(getActivity()), "https://www.server.example/Backend/");
            postsAPI.getUserPosts(userID, getCurrentPage(),
                    new Callback<RealmList<PostsModel>>() {
                        @Override
                        public void success(RealmList<PostsModel> postsModels, Response response) {
                            // The fragment was destroyed before the response arrived, so views and
                            // Realm are left untouched.
                            if (realm.isClosed()) {
                                return;
                            }
                            loadingPanel.setVisibility(View.GONE);
                            // The parameter postsModels here is the server page and hides the
                            // cached list of the same name.
                            updateView(postsModels, realm);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            loadingPanel.setVisibility(View.GONE);
                            // On a failed request the cached posts from the query above are shown
                            // instead.
                            mUserPostsAdapter.setPosts(postsModels);
                            RefreshLayout.setRefreshing(false);
                        }});
        } else {
            mUserPostsAdapter.setPosts(postsModels);
            RefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Combines a fetched page with the list and stores it. On pages after 1 the page is appended
     * to the adapter's list and the whole combined list is written; on page 1 only the fetched
     * posts are written and they replace the adapter's list. copyToRealmOrUpdate keys on the
     * primary key id, so re-fetched posts overwrite their stored rows. Example: with 10 posts
     * shown and page 2 bringing 10 more, 20 are shown and 20 are written.
     */
    private void updateView(RealmList<PostsModel> postsModels, Realm realm) {
        if (getCurrentPage() != 1) {
            RealmList<PostsModel> oldItems = mUserPostsAdapter.getPosts();
            oldItems.addAll(postsModels);

            mUserPostsAdapter.setPosts(oldItems);

            realm.beginTransaction();
            realm.copyToRealmOrUpdate(oldItems);
            realm.commitTransaction();
        } else {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(postsModels);
            realm.commitTransaction();

            mUserPostsAdapter.setPosts(postsModels);
        }

        // Ends the swipe spinner if this load came from a refresh.
        if (RefreshLayout.isRefreshing()) // Check if we are Refreshing
            RefreshLayout.setRefreshing(false);

        // Hides the shared Utils dialog if another screen left it showing.
        if (Utils.pDialog.isShowing()) { // Check if we are loading
            Utils.hideDialog();
        }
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
        // After this, a pending success callback sees isClosed and returns.
        realm.close();
    }
}
