/*
 * Shows the user's friends list with paging, swipe-to-refresh and a Realm cache. getFriendsList
 * first collects every cached UsersModel except the current user, then, when online, requests page
 * currentPage from UsersAPI. updateView stores the reply and puts it in the adapter, while failure
 * or no network shows the cached list. A swipe resets the page to 1 before reloading, and the
 * options menu opens the sent, new and blocked request screens. The Realm opened in getFriendsList
 * is held in a field, closed in onDestroy, and checked in the success callback before any write.
 */
package com.smart.coders.SocNetwork.fragments.friends;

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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.friends.BlockedFriendsListActivity;
import com.smart.coders.SocNetwork.activities.friends.NewRequestsActivity;
import com.smart.coders.SocNetwork.activities.friends.SentRequestActivity;
import com.smart.coders.SocNetwork.adapters.friends.FriendsAdapter;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.UsersAPI;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.UsersModel;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendsFragment extends Fragment {
    public View mView;
    public RecyclerView friendsList;
    public Context mContext;
    public LinearLayoutManager layoutManager;
    public Intent mIntent;
    private RelativeLayout loadingPanel;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * Page sent to the server; page 1 replaces the shown list and any other page is appended to
     * it.
     */
    int currentPage = 1;
    /**
     * Starts empty; the adapter is built on it and later given new lists through setFriends.
     */
    private RealmList<UsersModel> mUsersModels = new RealmList<>();
    private FriendsAdapter mFriendsAdapter;
    /**
     * Holds the instance from the latest getFriendsList call.
     */
    private Realm realm;
    private ProgressBar mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_friends, container, false);
        initView();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_Friends);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setShowHideAnimationEnabled(true);
        setupProgressBar();
        setHasOptionsMenu(true);

        getFriendsList();
        return mView;

    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) mView.findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) mView.findViewById(R.id.loadingPanel);
        mProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the event counts as handled even when no id matched.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.sent_request) {
            Intent startIntent = new Intent(getActivity(), SentRequestActivity.class);
            startActivity(startIntent);
        } else if (item.getItemId() == R.id.New_Request) {
            Intent startIntent = new Intent(getActivity(), NewRequestsActivity.class);
            startActivity(startIntent);
        } else if (item.getItemId() == R.id.list_blocked) {
            Intent startIntent = new Intent(getActivity(), BlockedFriendsListActivity.class);
            startActivity(startIntent);
        }
        return true;
    }

    private void initView() {
        friendsList = (RecyclerView) mView.findViewById(R.id.friendsList);
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendsList.setLayoutManager(layoutManager);
        mFriendsAdapter = new FriendsAdapter(getActivity(), mUsersModels);
        friendsList.setAdapter(mFriendsAdapter);
        RefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeFriends);
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorGreenLight);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to page 1 so updateView replaces the list instead of appending to it.
                setCurrentPage(1);
                getFriendsList();
            }
        });
    }

    public void getFriendsList() {
        realm = Realm.getInstance(MainActivity.config);
        // The stored id is parsed as an Integer to drop the current user's own row from the cache.
        List<UsersModel> usersItemsResults = realm.where(UsersModel.class).notEqualTo("id", Integer.valueOf(Utils.getID(getActivity()))).findAll();
        // Copied into a RealmList because that is the type setFriends takes; the failure and
        // offline paths show it.
        final RealmList<UsersModel> usersModels = new RealmList<>();
        for (UsersModel usersModel : usersItemsResults) {
            usersModels.add(usersModel);
        }
        if (Utils.isNetworkAvailable(getActivity())) {
            // The loading panel appears only on the network path; both callbacks hide it.
            loadingPanel.setVisibility(View.VISIBLE);
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, Utils.getToken(getActivity()), "https://www.backend.example/Backend/");
            mUsersAPI.getFriendsList(getCurrentPage(), new Callback<RealmList<UsersModel>>() {
                @Override
                public void success(RealmList<UsersModel> usersModels, Response response) {
                    // After onDestroy the Realm is closed and a write would throw, so a late reply
                    // is dropped.
                    if (realm.isClosed()) {
                        return;
                    }
                    loadingPanel.setVisibility(View.GONE);
                    updateView(usersModels, realm);
                }

                @Override
                public void failure(RetrofitError error) {
                    loadingPanel.setVisibility(View.GONE);
                    // Falls back to the cache and stops the swipe spinner if it was running.
                    mFriendsAdapter.setFriends(usersModels);
                    RefreshLayout.setRefreshing(false);
                }
            });
        } else {
            mFriendsAdapter.setFriends(usersModels);
            RefreshLayout.setRefreshing(false);
        }
    }

    private void updateView(RealmList<UsersModel> usersModels, Realm realm) {
        if (getCurrentPage() != 1) {
            // Appends to the list already shown, e.g. 10 friends on screen plus a page of 10 gives
            // 20, and writes all 20 back.
            RealmList<UsersModel> oldItems = mFriendsAdapter.getFriends();
            oldItems.addAll(usersModels);
            mFriendsAdapter.setFriends(oldItems);
            realm.beginTransaction();
            // copyToRealmOrUpdate updates rows whose primary key is already stored instead of
            // adding new ones.
            realm.copyToRealmOrUpdate(oldItems);
            realm.commitTransaction();
        } else {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(usersModels);
            realm.commitTransaction();
            mFriendsAdapter.setFriends(usersModels);
        }
        // The swipe spinner is stopped after the new data is in the adapter.
        if (RefreshLayout.isRefreshing()) {
            RefreshLayout.setRefreshing(false);
        }
        // Hides the shared progress dialog only when one is showing.
        if (Utils.pDialog.isShowing()) {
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
        realm.close();
    }
}
