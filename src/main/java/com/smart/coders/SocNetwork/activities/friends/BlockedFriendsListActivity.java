/*
 * Shows the user's blocked list in a vertical RecyclerView, using the local Realm cache and the
 * backend together. onCreate sets up the toolbar, spinner and list, then calls
 * getBlockedFriendsList. That method reads cached users with Blocked set to true. If the network
 * is up, it requests the page held in currentPage; on success, updateView stores and shows the
 * server's users, and on failure or offline the cached list is shown instead. Pull-to-refresh
 * resets the page to 1 and fetches again. The realm field is reopened on each fetch, checked by
 * the callback, and closed in onDestroy.
 */
package com.smart.coders.SocNetwork.activities.friends;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.adapters.friends.BlockedListAdapter;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.UsersAPI;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.UsersModel;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BlockedFriendsListActivity extends AppCompatActivity{

    private RelativeLayout loadingPanel;
    private ProgressBar mProgress;
    public Intent mIntent;
    private Toolbar toolbar;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * Page number sent to the backend; 1 makes updateView replace the list, any other value makes
     * it append.
     */
    int currentPage = 1;
    public RecyclerView BlockedFriendsList;
    public LinearLayoutManager layoutManager;
    private BlockedListAdapter mBlockedListAdapter;
    private RealmList<UsersModel> mUsersModels;
    /**
     * Realm instance reassigned by every fetch; the network callback reads it to tell whether the
     * activity was already destroyed.
     */
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_blocked_list);
        setupToolbar();
        setupProgressBar();
        // Must run before the fetch, because both the fetch and its fallback use the adapter and
        // RefreshLayout created here.
        initView();
        getBlockedFriendsList();
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
        // SRC_IN keeps the spinner's shape but paints it in the accent colour.
        mProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // Title and up button are set after setSupportActionBar, so getSupportActionBar returns
        // the bar backed by this toolbar.
        getSupportActionBar().setTitle(R.string.title_activity_Blocked_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }


    public void initView() {

        BlockedFriendsList = (RecyclerView) findViewById(R.id.BlockedFriendsList);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        BlockedFriendsList.setLayoutManager(layoutManager);
        // The adapter starts with an empty list, so the RecyclerView can bind before any data
        // arrives.
        mUsersModels = new RealmList<>();
        mBlockedListAdapter = new BlockedListAdapter(this,mUsersModels);
        BlockedFriendsList.setAdapter(mBlockedListAdapter);

        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeBlockedFriendsList);
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorGreenLight);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes updateView replace the shown list instead of appending
                // the refreshed results to it.
                setCurrentPage(1);
                getBlockedFriendsList();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes this screen; the call still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void getBlockedFriendsList() {

        realm = Realm.getInstance(MainActivity.config);

        // Cached blocked users, highest id first; they are copied into a RealmList so the fallback
        // paths hand the adapter the same list type a server response has.
        List<UsersModel> realmResults = realm.where(UsersModel.class).equalTo("Blocked", true).findAllSorted("id", Sort.DESCENDING);
        final RealmList<UsersModel> realmuserList = new RealmList<>();

        for (UsersModel item : realmResults) {
            realmuserList.add(item);
        }
        if (Utils.isNetworkAvailable(this)) {
            // Builds the API client with the stored token and the backend base URL.
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, Utils.getToken(this), "https://www.app-backend.example/Backend/");
            mUsersAPI.getBlockedFriendsList(getCurrentPage(), new Callback<RealmList<UsersModel>>() {
                @Override
                public void success(RealmList<UsersModel> usersModels, Response response) {
                    // The response may arrive after onDestroy closed Realm; returning then avoids
                    // a write transaction on a closed instance.
                    if (realm.isClosed()) {
                        return;
                    }
                    updateView(usersModels, realm);
                }

                @Override
                public void failure(RetrofitError error) {
                    // Any request failure shows the cached blocked users and stops the refresh
                    // spinner.
                    mBlockedListAdapter.setFriends(realmuserList);
                    RefreshLayout.setRefreshing(false);
                }
            });
        } else {
            // Offline: only the cached list is shown, and no request is made.
            mBlockedListAdapter.setFriends(realmuserList);
            RefreshLayout.setRefreshing(false);
        }
    }

    private void updateView(RealmList<UsersModel> result, Realm realm) {
        // Later pages merge with what is shown: with 10 users listed and 5 returned for page 2,
        // the adapter shows 15 and all 15 are upserted into Realm.
        if (getCurrentPage() != 1) {
            RealmList<UsersModel> userList = mBlockedListAdapter.getFriends();
            userList.addAll(result);
            mBlockedListAdapter.setFriends(userList);
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(userList);
            realm.commitTransaction();
        } else {
            // Page 1 upserts the server's users and then shows exactly that response, so cached
            // users absent from it stay in Realm but disappear from the list.
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(result);
            realm.commitTransaction();
            mBlockedListAdapter.setFriends(result);
        }

        if (RefreshLayout.isRefreshing()) {
            RefreshLayout.setRefreshing(false);
        }

        // Closes the shared Utils progress dialog if it is currently showing.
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
        // Closes the Realm instance opened by the most recent fetch.
        realm.close();
    }

}
