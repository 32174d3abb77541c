/*
 * Shows the posts the user has liked, taken from the local Realm cache and refreshed page by page
 * from the server. onCreateView binds the progress views, wires the list, then runs the first
 * load. getFavoritesList always reads the cached liked posts first; with a network it requests the
 * current page and passes the reply to updateView, and without one, or on failure, it shows the
 * cached posts. currentPage is shared: swipe-refresh resets it to 1, scrolling sets it to the page
 * the listener reports, and updateView reads it to choose between replacing and appending.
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
import com.smart.coders.SocNetwork.adapters.posts.FavoritesAdapter;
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

public class FavoritesFragment extends Fragment {

    public RecyclerView FavoritesList;
    private FavoritesAdapter mFavoritesAdapter;
    private ProgressBar mProgress;
    public Context mContext;

    private RealmList<PostsModel> mPostsModel;
    public Intent mIntent;
    public View mView;
    private RelativeLayout loadingPanel;
    public LinearLayoutManager layoutManager;
    private SwipeRefreshLayout RefreshLayout;
    private Realm realm;

    /**
     * Page sent with the next request. Page 1 makes updateView replace the list; any other page
     * makes it append.
     */
    int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_favorites, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setShowHideAnimationEnabled(true);
        // Setup must run before getFavoritesList, because the load touches loadingPanel, the
        // adapter and RefreshLayout.
        setupProgressBar();
        initializeView();
        getFavoritesList(getActivity());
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
        FavoritesList = (RecyclerView)mView.findViewById(R.id.FavoritesList);
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        FavoritesList.setLayoutManager(layoutManager);
        // The adapter starts with an empty list, so the list can render before any data arrives.
        mPostsModel = new RealmList<>();
        mFavoritesAdapter = new FavoritesAdapter(getActivity(), mPostsModel);
        FavoritesList.setAdapter(mFavoritesAdapter);

        RefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeFavorites);
        // Setup refresh listener which triggers new data loading
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorGreenLight);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes updateView replace the adapter contents with the
                // fresh first page instead of appending to them.
                setCurrentPage(1);
                getFavoritesList(getActivity());
            }
        });
        FavoritesList.addOnScrollListener(new HidingScrollLinearListener(layoutManager) {
            @Override
            public void onHide() {
                MainActivity.hideFABAnimation();
            }

            @Override
            public void onShow() {
                MainActivity.showFABAnimation();
            }

            @Override
            public void onLoadMore(int page) {
                // The page number comes from the scroll listener. Any value other than 1 sends the
                // reply down the append branch of updateView.
                setCurrentPage(page);
                getFavoritesList(getActivity());
            }
        });
    }

    public void getFavoritesList(Context mContext)
    {
        // The instance is kept in the field so the response callback can write through it and
        // onDestroy can close it.
        realm = Realm.getInstance(MainActivity.config);
        // Only rows whose Liked flag is true are read, highest id first. They are copied into a
        // RealmList because the adapter's setPosts takes that type.
        List<PostsModel> postsItemsResults = realm.where(PostsModel.class).equalTo("Liked", true).findAllSorted("id", Sort.DESCENDING);
        RealmList<PostsModel> postsModels = new RealmList<>();
        for (PostsModel postsModel : postsItemsResults) {
            postsModels.add(postsModel);
        }
        if(Utils.isNetworkAvailable(getActivity())) {

            // The panel stays visible only while the request is pending; both callbacks hide it
            // again.
            loadingPanel.setVisibility(View.VISIBLE);
            PostsAPI postsAPI = APIService.createService(PostsAPI.class, Utils.getToken(mContext), "https://www.backend.example/Backend/");

            postsAPI.getUserFavorites(getCurrentPage(), new Callback<RealmList<PostsModel>>() {
                @Override
                public void success(RealmList<PostsModel> postsItems, Response response) {
                    // A closed realm means onDestroy already ran, so the reply is dropped rather
                    // than written.
                    if (realm.isClosed()) {
                        return;
                    }
                    // hide loader
                    loadingPanel.setVisibility(View.GONE);
                    updateView(postsItems, realm);
                }

                @Override
                public void failure(RetrofitError error) {
                    loadingPanel.setVisibility(View.GONE);
                    // On failure the cached liked posts read at the start of this call replace
                    // whatever the adapter showed.
                    mFavoritesAdapter.setPosts(postsModels);
                    RefreshLayout.setRefreshing(false);
                }
            });
        }else
        {
            mFavoritesAdapter.setPosts(postsModels);
            RefreshLayout.setRefreshing(false);
        }
    }

    private void updateView(RealmList<PostsModel> postsItems, Realm realm)
    {
        // Example: for page 2, the page-2 items are appended to the adapter's current list and the
        // combined list is written to Realm. For page 1, the reply is stored and becomes the whole
        // list.
        if(getCurrentPage() != 1) {
            RealmList<PostsModel> oldItems = mFavoritesAdapter.getPosts();
            oldItems.addAll(postsItems);
            mFavoritesAdapter.setPosts(oldItems);

            realm.beginTransaction();
            // copyToRealmOrUpdate overwrites rows that share a primary key, so posts already
            // cached are updated, not duplicated.
            realm.copyToRealmOrUpdate(oldItems);
            realm.commitTransaction();
        }else
        {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(postsItems);
            realm.commitTransaction();
            mFavoritesAdapter.setPosts(postsItems);
        }
        // The spinner is only stopped when a swipe started it.
        if(RefreshLayout.isRefreshing())
            RefreshLayout.setRefreshing(false);

        // This reads Utils.pDialog directly, so it relies on that dialog having been created
        // elsewhere.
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
