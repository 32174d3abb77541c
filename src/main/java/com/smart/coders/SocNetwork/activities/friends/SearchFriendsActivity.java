/*
 * Searches users by name from a text field, started by either the search button or the keyboard's
 * search action, which both lead to searchUsers. A search is refused when the name is empty or the
 * device is offline. Otherwise it calls the users API with the saved token, showing a loading
 * panel until the answer comes. A successful answer is handed to the adapter, while a failed one
 * leaves the rows already shown.
 */
package com.smart.coders.SocNetwork.activities.friends;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.adapters.friends.SearchFriendsAdapter;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.UsersAPI;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.UsersModel;

import io.realm.RealmList;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Searches users by name, opened from the main screen's floating menu. Before the first search
 * the adapter holds no list, so nothing shows; a search with no match shows the "no result" row.
 * The results are the server's own objects, not cached, since the adapter changes their pending
 * flag when a request is sent or cancelled from a row.
 */
public class SearchFriendsActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private EditText SearchName;
    private Button SearchBtn;
    public RecyclerView searchFriendsList;
    public LinearLayoutManager layoutManager;
    private SearchFriendsAdapter mSearchFriendsAdapter;
    private ProgressBar mProgress;
    private RelativeLayout loadingPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friends);
        setupToolbar();
        setupProgressBar();
        initView();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.fab_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
        mProgress.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
    }

    public void initView() {
        SearchName = (EditText) findViewById(R.id.SearchName);
        SearchBtn = (Button) findViewById(R.id.SearchFriendsBtn);
        searchFriendsList = (RecyclerView) findViewById(R.id.searchFriendsList);
        layoutManager = new LinearLayoutManager(this);
        // A vertical list shows one found user per row.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchFriendsList.setLayoutManager(layoutManager);

        // A null list shows no row at all until the first answer arrives.
        mSearchFriendsAdapter = new SearchFriendsAdapter(this, null);
        searchFriendsList.setAdapter(mSearchFriendsAdapter);

        SearchBtn.setOnClickListener(this);
        // The keyboard's search key runs the same search as the button.
        SearchName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchUsers();
                    // Returning true consumes the search action. Any other action returns false,
                    // so the default editor handling still applies.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.SearchFriendsBtn) {
            searchUsers();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The activity is finished on Up, but the item still goes to the superclass, whose result
        // is returned.
        return super.onOptionsItemSelected(item);
    }

    public void searchUsers() {
        String name = SearchName.getText().toString().trim();
        // A name made only of spaces trims to empty, so it is marked on the field and nothing is
        // sent.
        if (name.length() == 0) {
            SearchName.setError(getString(R.string.search_name_empty));
            return;
        }
        if (!Utils.isNetworkAvailable(this)) {
            Utils.Toast(this, getString(R.string.InternertConnection));
            return;
        }
        loadingPanel.setVisibility(View.VISIBLE);
        // The saved session token authenticates the search request.
        UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, Utils.getToken(this),
                "https://www.socnetwork.example/Backend/");
        mUsersAPI.searchUsers(name, new Callback<RealmList<UsersModel>>() {
            @Override
            public void success(RealmList<UsersModel> usersModels, Response response) {
                // The loading panel is hidden on both outcomes, so it never stays up after an
                // answer.
                loadingPanel.setVisibility(View.GONE);
                // The adapter receives the server's list as is; an empty list is what makes the
                // "no result" row appear.
                mSearchFriendsAdapter.setFriends(usersModels);
            }

            @Override
            public void failure(RetrofitError error) {
                loadingPanel.setVisibility(View.GONE);
                // The adapter is not touched, so results from an earlier search stay on screen.
                Utils.Toast(SearchFriendsActivity.this, getString(R.string.ServerError));
            }
        });
    }
}
