/*
 * Shows a vertical, swipe-to-refresh list of users marked Pending in the local Realm cache,
 * leaving out the signed-in user's own id, and refreshes that list from the server page by page.
 * onCreate sets up the toolbar, progress bar and list before the first load, because the load uses
 * the adapter and the refresh layout. Each load reads the cache first. A server reply replaces or
 * extends the adapter's list and is written back to Realm; offline or on failure the cached rows
 * are shown instead.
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
import com.smart.coders.SocNetwork.adapters.friends.SentRequestAdapter;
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

public class SentRequestActivity extends AppCompatActivity {

    /**
     * Opened again by each getSentRequestFriendsList call and closed in onDestroy; the success
     * callback checks isClosed before writing to it.
     */
    private Realm realm;
    private RealmList<UsersModel> mUsersModels;
    private SentRequestAdapter mSentRequestAdapter;
    /**
     * Page sent to the server. On 1 the reply replaces the shown list; on any other value it is
     * appended (see updateView).
     */
    int currentPage = 1;

    private ProgressBar mProgress;
    private RelativeLayout loadingPanel;
    public RecyclerView sentRequestsFriendsList;
    public LinearLayoutManager layoutManager;
    private SwipeRefreshLayout RefreshLayout;
    private Toolbar toolbar;
    public Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent_request);
        setupToolbar();
        setupProgressBar();
        initView();
        getSentRequestFriendsList();
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
        // Tints the indeterminate spinner with the accent color; SRC_IN keeps the drawable's shape
        // and replaces only its color.
        mProgress.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_activity_sent_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    public void initView() {

        sentRequestsFriendsList = (RecyclerView) findViewById(R.id.sentRequestFriendsList);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        sentRequestsFriendsList.setLayoutManager(layoutManager);

        // The adapter starts on an empty list and receives each later list through setFriends.
        mUsersModels = new RealmList<>();
        mSentRequestAdapter = new SentRequestAdapter(this, mUsersModels);
        sentRequestsFriendsList.setAdapter(mSentRequestAdapter);
        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeSentRequestFriendsList);
        RefreshLayout
                .setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent,
                        R.color.colorGreenLight);
        // Pulling down resets to page 1, so the reply replaces the list instead of being appended
        // to it.
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setCurrentPage(1);
                getSentRequestFriendsList();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The cache is read before the network check so the same rows serve both the offline branch
     * and the failure callback.
     */
    public void getSentRequestFriendsList() {

        realm = Realm.getInstance(MainActivity.config);

        // Cached pending requests, used when offline or the request fails
        List<UsersModel> usersItemsResults = realm.where(UsersModel.class).equalTo("Pending", true)
                .notEqualTo("id", Utils.getID(this)).findAll();
        // Copies the query results into a RealmList, the type that setFriends takes.
        RealmList<UsersModel> usersModels = new RealmList<>();
        for (UsersModel usersModel : usersItemsResults) {
            usersModels.add(usersModel);
        }

        if (Utils.isNetworkAvailable(this)) {
            UsersAPI mUsersAPI = APIService
                    .createService(UsersAPI.class, Utils.getToken(this),
                            "https://www.socialapp.example/Backend/");
            mUsersAPI.getSentRequestsList(getCurrentPage(), new Callback<RealmList<UsersModel>>() {
                @Override
                public void success(RealmList<UsersModel> usersModels, Response response) {
                    // The reply can arrive after onDestroy has closed the Realm; writing to a
                    // closed Realm throws, so such a reply is dropped.
                    if (realm.isClosed()) {
                        return;
                    }
                    updateView(usersModels, realm);
                }

                @Override
                public void failure(RetrofitError error) {
                    // Both fallbacks stop the refresh spinner, otherwise a pull-to-refresh would
                    // keep spinning.
                    mSentRequestAdapter.setFriends(usersModels);
                    RefreshLayout.setRefreshing(false);
                }
            });
        } else {
            mSentRequestAdapter.setFriends(usersModels);
            RefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Example: on page 2 with 10 rows shown and 3 new ones, the adapter's list grows to 13 and all
     * 13 are upserted; on page 1 only the reply is upserted and it replaces the shown rows.
     * copyToRealmOrUpdate updates rows with the same primary key rather than adding duplicates.
     */
    private void updateView(RealmList<UsersModel> usersModels, Realm realm) {
        if (getCurrentPage() != 1) {
            RealmList<UsersModel> oldItems = mSentRequestAdapter.getFriends();
            oldItems.addAll(usersModels);
            mSentRequestAdapter.setFriends(oldItems);
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(oldItems);
            realm.commitTransaction();
        } else {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(usersModels);
            realm.commitTransaction();
            mSentRequestAdapter.setFriends(usersModels);
        }
        if (RefreshLayout.isRefreshing()) {
            RefreshLayout.setRefreshing(false);
        }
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
        // Closes the Realm from the latest load; a success callback still in flight then sees it
        // closed and returns.
        realm.close();
    }
}
