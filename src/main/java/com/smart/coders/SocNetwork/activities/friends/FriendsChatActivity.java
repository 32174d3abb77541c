/*
 * Lists every cached user except the signed-in one as chat contacts, and refreshes that list from
 * the backend. onCreate builds the list, spinner and toolbar in that order, then calls
 * getFriendsList. That method reads the cache; when online, it shows the loading panel and
 * requests the page in currentPage. On success, updateView persists and displays the server's
 * users; on failure or offline, the cached users are shown. Pull-to-refresh resets the page to 1
 * and repeats the fetch. The realm field is reopened per fetch, checked in the callback, and
 * closed in onDestroy.
 */
package com.smart.coders.SocNetwork.activities.friends;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.adapters.friends.FriendsChatAdapter;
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

public class FriendsChatActivity extends AppCompatActivity {

    public Context mContext;
    public RecyclerView friendsList;
    public LinearLayoutManager layoutManager;
    private FriendsChatAdapter mFriendsAdapter;
    private RealmList<UsersModel> mUsersModels;
    public Intent mIntent;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * Page requested from the backend; 1 replaces the shown list, any other value appends to it.
     */
    int currentPage = 1;
    private Toolbar toolbar;
    private RelativeLayout loadingPanel;
    private ProgressBar mProgress;
    /**
     * Realm instance replaced on each fetch; the callback tests it to detect that the activity has
     * been destroyed.
     */
    private Realm realm;

    public FriendsChatActivity() {
        // Created in the constructor, so the adapter built in initView already has an empty list
        // to bind.
        mUsersModels = new RealmList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_chat);
        initView();
        setupProgressBar();
        setupToolbar();
        // Runs last because it relies on loadingPanel from setupProgressBar and on the adapter and
        // RefreshLayout from initView.
        getFriendsList();
    }

    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_Friends);
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
        // Tints the indeterminate spinner with the accent colour, keeping its shape through
        // SRC_IN.
        mProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
    }

    private void initView() {
        friendsList = (RecyclerView) findViewById(R.id.friendsChatList);
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendsList.setLayoutManager(layoutManager);
        mFriendsAdapter = new FriendsChatAdapter(this, mUsersModels);
        friendsList.setAdapter(mFriendsAdapter);

        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeFriendsChat);
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorGreenLight);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes the refreshed response replace the list rather than being appended
                // to it.
                setCurrentPage(1);
                getFriendsList();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen; super still receives the item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void getFriendsList() {

        realm = Realm.getInstance(MainActivity.config);
        // Cached users excluding the signed-in user's own id, in Realm's default order, copied
        // into a RealmList to serve as the fallback.
        List<UsersModel> realmResults = realm.where(UsersModel.class).notEqualTo("id", Utils.getID(this)).findAll();
        final RealmList<UsersModel> realmuserList = new RealmList<>();

        for (UsersModel item : realmResults) {
            realmuserList.add(item);
        }
        if (Utils.isNetworkAvailable(this)) {
            // The loading panel appears only for a network request; the offline path never shows
            // it.
            loadingPanel.setVisibility(View.VISIBLE);
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, Utils.getToken(this), "https://www.app-backend.example/Backend/");
            mUsersAPI.getFriendsChatList(getCurrentPage(), new Callback<RealmList<UsersModel>>() {
                @Override
                public void success(RealmList<UsersModel> usersModels, Response response) {
                    // Skips the update when onDestroy has already closed Realm, so nothing is
                    // written through a closed instance.
                    if (realm.isClosed()) {
                        return;
                    }
                    // The panel is hidden before updateView, so it is gone even if the update
                    // itself throws.
                    loadingPanel.setVisibility(View.GONE);
                    updateView(usersModels, realm);
                }

                @Override
                public void failure(RetrofitError error) {
                    // Any failed request hides the panel and falls back to the cached contacts.
                    loadingPanel.setVisibility(View.GONE);
                    mFriendsAdapter.setFriends(realmuserList);
                    RefreshLayout.setRefreshing(false);
                }
            });
        } else {
            // Offline: cached contacts only, with no request and no loading panel.
            mFriendsAdapter.setFriends(realmuserList);
            RefreshLayout.setRefreshing(false);
        }
    }


    private void updateView(RealmList<UsersModel> result, Realm realm) {
        // For pages after the first, the new users are appended to the shown ones: for example, 20
        // shown plus 10 returned gives 20 + 10 = 30 shown, and all 30 are upserted.
        if (getCurrentPage() != 1) {
            RealmList<UsersModel> userList = mFriendsAdapter.getFriends();
            userList.addAll(result);
            mFriendsAdapter.setFriends(userList);
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(userList);
            realm.commitTransaction();
        } else {
            // The first page is upserted before display, so the adapter receives exactly what the
            // server returned, and cached users missing from that page drop out of view.
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(result);
            realm.commitTransaction();
            mFriendsAdapter.setFriends(result);
        }

        if (RefreshLayout.isRefreshing()) {
            RefreshLayout.setRefreshing(false);
        }

        // Closes the shared Utils progress dialog when it is showing.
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
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance from the latest fetch.
        realm.close();
    }

}
