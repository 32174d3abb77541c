/*
 * Shows one user's posts as a grid, taken from the local Realm cache and from the server a page at
 * a time. The user id comes from the hosting activity's intent, and the column count depends on
 * screen width. getFeedsList reads the cached posts held by that user and, when online, requests
 * currentPage; the reply goes to updateView, while a failure or no network shows the cache. Pages
 * advance either by scrolling or by tapping the load-more button, and both raise currentPage by
 * one. The realm field holds the instance opened by the latest load and is closed in onDestroy.
 */
package com.smart.coders.SocNetwork.fragments.posts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.adapters.posts.UserGalleryPostsAdapter;
import com.smart.coders.SocNetwork.animation.HidingScrollGridListener;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.PostsAPI;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.PostsModel;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserGalleryFragment extends Fragment implements View.OnClickListener {

    public RecyclerView feedsList;
    private UserGalleryPostsAdapter mUserGalleryPostsAdapter;
    private ProgressBar mProgress;
    public Context mContext;

    private RealmList<PostsModel> mPostsModel;
    public Intent mIntent;
    public View mView;
    private RelativeLayout loadingPanel;
    public GridLayoutManager layoutManager;
    private Realm realm;
    /**
     * Stays 0 when the intent has no "userID" extra, and is then used as given in both the cache
     * query and the request.
     */
    private int userID;
    private Button btnLoadMore;
    /**
     * Page for the next request. Page 1 replaces the gallery in updateView; later pages append.
     */
    int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getActivity().getIntent().hasExtra("userID"))
        {
            userID = getActivity().getIntent().getExtras().getInt("userID");
        }
        Configuration config = getResources().getConfiguration();

        // Screens whose smallest width is 600dp or more get 5 columns; smaller screens get 3. Both
        // branches otherwise run the same steps.
        if(config.smallestScreenWidthDp >= 600){
            mView = inflater.inflate(R.layout.fragment_user_gallery, container, false);
            // initializeView must come first here, because the grid manager is attached to
            // feedsList, which it looks up.
            initializeView();

            layoutManager = new GridLayoutManager(getActivity(), 5);
            feedsList.setLayoutManager(layoutManager);

            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A header cell spans the full row (5 or 3 columns) and every other cell takes
                    // one column.
                    return mUserGalleryPostsAdapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
                }
            });

            setupProgressBar();
            // The load runs last, after loadingPanel has been bound by setupProgressBar.
            getFeedsList();
        }else
        {
            mView = inflater.inflate(R.layout.fragment_user_gallery, container, false);
            initializeView();

            layoutManager = new GridLayoutManager(getActivity(), 3);
            feedsList.setLayoutManager(layoutManager);

            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return mUserGalleryPostsAdapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
                }
            });

            setupProgressBar();
            getFeedsList();
        }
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
        feedsList = (RecyclerView)mView.findViewById(R.id.GalleryList);

        mPostsModel = new RealmList<>();
        // The adapter starts empty, so the grid can render before any posts are loaded.
        mUserGalleryPostsAdapter = new UserGalleryPostsAdapter(getActivity(), mPostsModel);
        feedsList.setAdapter(mUserGalleryPostsAdapter);

        btnLoadMore = (Button) mView.findViewById(R.id.LoadMoreBtn);
        btnLoadMore.setOnClickListener(this);

        feedsList.addOnScrollListener(new HidingScrollGridListener(layoutManager) {
            @Override
            public void onHide() {
                // When the listener reports hide, the button slides back to its laid-out position.
                btnLoadMore.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }

            @Override
            public void onShow() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btnLoadMore.getLayoutParams();
                int fabBottomMargin = lp.bottomMargin;

                // Example: a button 48px tall with a 16px bottom margin moves down 64px, which
                // takes it fully past the bottom edge.
                btnLoadMore.animate().translationY(btnLoadMore.getHeight() + fabBottomMargin).setInterpolator(new AccelerateInterpolator(2)).start();
            }

            @Override
            public void onLoadMore(int page) {
                // The page the listener passes is ignored. The count is always raised by one, the
                // same as a tap on the button.
                setCurrentPage(getCurrentPage() + 1);
                getFeedsList();
            }
        });
    }

    public void getFeedsList()
    {
        realm = Realm.getInstance(MainActivity.config);
        // Only cached posts whose holderID matches userID are read, in the order Realm returns
        // them, with no sort.
        List<PostsModel> postsItems = realm.where(PostsModel.class).equalTo("holderID", userID).findAll();
        RealmList<PostsModel> postsModels = new RealmList<>();
        for (PostsModel postsModel : postsItems) {
            postsModels.add(postsModel);
        }
        if(Utils.isNetworkAvailable(getActivity())) {
            // The panel is visible while the request is pending and hidden in both callbacks.
            loadingPanel.setVisibility(View.VISIBLE);
            PostsAPI postsAPI = APIService.createService(PostsAPI.class, Utils.getToken(getActivity()), "https://www.backend.example/Backend/");
            postsAPI.getUserPostsGallery(userID, getCurrentPage(), new Callback<RealmList<PostsModel>>() {
                @Override
                public void success(RealmList<PostsModel> postsItems, Response response) {
                    // A closed realm means the fragment was destroyed, so the reply is dropped
                    // before any view or database work.
                    if (realm.isClosed()) {
                        return;
                    }
                    loadingPanel.setVisibility(View.GONE);
                    updateView(postsItems, realm);
                }

                @Override
                public void failure(RetrofitError error) {
                    loadingPanel.setVisibility(View.GONE);
                    // On failure the cached posts for this user read at the start of the call
                    // replace the gallery contents.
                    mUserGalleryPostsAdapter.setUserFeeds(postsModels);

                }
            });
        }else
        {
            // Offline, only the cache is shown and currentPage is left as it is.
            mUserGalleryPostsAdapter.setUserFeeds(postsModels);
        }
    }

    private void updateView(RealmList<PostsModel> postsItems, Realm realm)
    {
        // Example: on page 2, the new posts are appended to the adapter's current list and the
        // combined list is written back. On page 1, the reply is stored and then shown alone.
        if(getCurrentPage() != 1) {
            RealmList<PostsModel> oldItems = mUserGalleryPostsAdapter.getUserFeeds();
            oldItems.addAll(postsItems);
            mUserGalleryPostsAdapter.setUserFeeds(oldItems);

            realm.beginTransaction();
            // copyToRealmOrUpdate overwrites cached rows that share a primary key, so reloaded
            // posts do not duplicate.
            realm.copyToRealmOrUpdate(oldItems);
            realm.commitTransaction();
        }else
        {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(postsItems);
            realm.commitTransaction();

            mUserGalleryPostsAdapter.setUserFeeds(postsItems);
        }
        // This relies on Utils.pDialog having been created, because it is read without a null
        // check.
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

    @Override
    public void onClick(View v) {
        // Only the load-more button is handled; clicks from any other view do nothing.
        switch (v.getId())
        {
            case R.id.LoadMoreBtn:
                // Asks for the page after the one shown last.
                setCurrentPage(getCurrentPage() + 1);
                getFeedsList();
                break;
        }
    }
}
