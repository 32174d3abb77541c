/*
 * Shows a user's friends in a swipe-to-refresh RecyclerView, backed by a local Realm cache and a
 * paged network call. onCreateView reads the target user id from the host activity's intent,
 * builds the list and progress views, then starts a load; a swipe resets the page to 1 and loads
 * again. getUserFriendsList first gathers cached users other than the signed-in one, then, when
 * online, fetches the current page and passes it to updateView, which writes it to Realm and the
 * adapter. Offline or on a failed request, the cached users are shown instead. The field keeps the
 * most recently opened Realm, which onDestroy closes.
 */
package com.smart.coders.SocNetwork.fragments.friends;

import android.content.Context;
import android.content.Intent;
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
import com.smart.coders.SocNetwork.adapters.friends.UserFriendsAdapter;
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

public class UserFriendsFragment extends Fragment {

    private UserFriendsAdapter mUserFriendsAdapter;
    private SwipeRefreshLayout RefreshLayout;

    public RecyclerView friendsList;
    public LinearLayoutManager layoutManager;
    private ProgressBar mProgress;
    private RelativeLayout loadingPanel;
    private Realm realm;
    /**
     * Page 1 makes updateView replace the shown list; any other value makes it append the fetched
     * page.
     */
    int currentPage = 1;
    private RealmList<UsersModel> mUsersModels;
    public Context mContext;
    public Intent mIntent;
    public View mView;
    /**
     * Stays 0 when the intent has no "userID" extra, and that 0 is then sent to the API unchanged.
     */
    private int userID;

    public UserFriendsFragment() {
        // The adapter built in initView shows this empty list until the first load delivers data.
        mUsersModels = new RealmList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_friends, container, false);

        if (getActivity().getIntent().hasExtra("userID"))
            userID = getActivity().getIntent().getExtras().getInt("userID");

        // This order matters: getUserFriendsList uses the adapter and refresh layout from initView
        // and the loading panel from setupProgressBar.
        initView();
        setupProgressBar();
        getUserFriendsList();
        return mView;
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) mView.findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) mView.findViewById(R.id.loadingPanel);
        mProgress.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorAccent),
                        android.graphics.PorterDuff.Mode.SRC_IN);
    }

    private void initView() {

        friendsList = (RecyclerView) mView.findViewById(R.id.friendsList);
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendsList.setLayoutManager(layoutManager);

        mUserFriendsAdapter = new UserFriendsAdapter(getActivity(), mUsersModels);
        friendsList.setAdapter(mUserFriendsAdapter);

        RefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeFriends);
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorGreenLight);

        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Resetting to page 1 makes the next success replace the list rather than append
                // to it.
                setCurrentPage(1);
                getUserFriendsList();
            }
        });

    }

    public void getUserFriendsList() {

        realm = Realm.getInstance(MainActivity.config);
        // Cached fallback: every stored user except the signed-in one, copied into a RealmList so
        // the failure and offline branches can hand it to the adapter.
        List<UsersModel> usersItemsResults = realm.where(UsersModel.class).notEqualTo("id", Integer.valueOf(Utils.getID(getActivity()))).findAll();
        RealmList<UsersModel> usersModels = new RealmList<>();
        for (UsersModel usersModel : usersItemsResults) {
            usersModels.add(usersModel);
        }

        if (Utils.isNetworkAvailable(getActivity())) {
            loadingPanel.setVisibility(View.VISIBLE);

            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, Utils.getToken(getActivity()), "https://api.example/Backend/");
            mUsersAPI.getUserFriendsList(userID, getCurrentPage(), new Callback<RealmList<UsersModel>>() {

                @Override
                public void success(RealmList<UsersModel> usersModels, Response response) {
                    // The response can arrive after onDestroy has closed this Realm; writing to a
                    // closed Realm would throw, so the callback quits early.
                    if (realm.isClosed()) {
                        return;
                    }
                    loadingPanel.setVisibility(View.GONE);
                    updateView(usersModels, realm);

                }

                @Override
                public void failure(RetrofitError error) {
                    loadingPanel.setVisibility(View.GONE);
                    // On a failed request the cached users gathered before the call are shown, and
                    // the swipe spinner is stopped.
                    mUserFriendsAdapter.setFriends(usersModels);
                    RefreshLayout.setRefreshing(false);
                }
            });
        } else {
            mUserFriendsAdapter.setFriends(usersModels);
            RefreshLayout.setRefreshing(false);
        }

    }

    private void updateView(RealmList<UsersModel> usersModels, Realm realm) {

        // Appending example: with 10 users shown and 10 fetched for page 2, the adapter gets all
        // 20, and all 20 are upserted into Realm by primary key.
        if (getCurrentPage() != 1) {
            RealmList<UsersModel> oldItems = mUserFriendsAdapter.getFriends();
            oldItems.addAll(usersModels);
            mUserFriendsAdapter.setFriends(oldItems);
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(oldItems);
            realm.commitTransaction();
        } else {
            // The first page is persisted before it reaches the adapter, so the cache matches what
            // a later offline load will show.
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(usersModels);
            realm.commitTransaction();

            mUserFriendsAdapter.setFriends(usersModels);
        }

        // Only the success path reaches this; the failure and offline paths stop the spinner
        // themselves.
        if (RefreshLayout.isRefreshing()) RefreshLayout.setRefreshing(false);
        if (Utils.pDialog.isShowing()) Utils.hideDialog();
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
        // Closes the Realm opened by the last getUserFriendsList call, which onCreateView always
        // makes; a callback still pending then sees it closed and returns.
        realm.close();
    }

}
