/*
 * Shows a paged list of conversations in a RecyclerView, merging rows cached in Realm with pages
 * fetched from the chat API. onCreateView builds the views and calls getConversationsList, which
 * shows cached rows when offline or when a request fails, and otherwise passes each fetched page
 * to updateView to store and display. A scroll listener advances the page; swipe-to-refresh and
 * incoming messages from MainService reset it to 1. A long press starts a contextual action mode
 * for selecting and deleting conversations, and the toolbar SearchView runs server-side searches.
 * The page counter, the Realm instance and the adapter are shared by all of these paths.
 */
package com.smart.coders.SocNetwork.fragments.messages;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.adapters.messages.ConversationsAdapter;
import com.smart.coders.SocNetwork.animation.HidingScrollLinearListener;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.ChatAPI;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.ConversationsModel;
import com.smart.coders.SocNetwork.models.MessagesModel;
import com.smart.coders.SocNetwork.models.ResponseModel;
import com.smart.coders.SocNetwork.preferences.UserPreference;
import com.smart.coders.SocNetwork.receiver.ReceiverCallback;
import com.smart.coders.SocNetwork.services.MainService;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConversationsFragment extends Fragment implements View.OnClickListener,ReceiverCallback,RecyclerView.OnItemTouchListener,ActionMode.Callback{
    public RecyclerView conversationsList;
    private ConversationsAdapter mConversationsAdapter;
    public Context mContext;
    public Intent mIntent;
    /**
     * 1-based page to request next; reset to 1 by refresh, new messages and search fallbacks, and
     * set by the scroll listener when more rows are needed.
     */
    int currentPage = 1;
    private ProgressBar mProgress;
    public LinearLayoutManager layoutManager;
    private SearchView searchView;
    /**
     * List handed to the adapter at creation; later cleared on new messages or empty search, and
     * replaced by search results.
     */
    private RealmList<ConversationsModel> mConversations = new RealmList<>();
    private GestureDetectorCompat gestureDetector;
    private ActionMode actionMode;
    public View mView;
    private RelativeLayout loadingPanel;
    private  SwipeRefreshLayout RefreshLayout;
    /**
     * Realm opened by the latest getConversationsList call; deletion writes through it and
     * onDestroy closes it.
     */
    private Realm realm;


    public ConversationsFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_conversations, container, false);
        initView();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_conversations);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setShowHideAnimationEnabled(true);
        // Must run before getConversationsList, because the fetch shows and hides the loadingPanel
        // found here.
        setupProgressBar();
        setHasOptionsMenu(true);
        getConversationsList();
        return mView;
    }
    public void setupProgressBar() {
        mProgress = (ProgressBar) mView.findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout)mView.findViewById(R.id.loadingPanel);
        // SRC_IN tints the indeterminate spinner with the accent colour while keeping its shape.
        mProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
    }
    /**
     * Wires the list, its adapter over mConversations, the long-press detector, swipe refresh and
     * the scroll listener that pages and hides the FAB.
     */
    private void initView() {
        conversationsList = (RecyclerView) mView.findViewById(R.id.conversationsList);
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        conversationsList.setLayoutManager(layoutManager);
        mConversationsAdapter = new ConversationsAdapter(getActivity(), mConversations);
        conversationsList.setAdapter(mConversationsAdapter);
        conversationsList.addOnItemTouchListener(this);
        // Long presses are detected through onInterceptTouchEvent, which feeds this detector each
        // touch on the list.
        gestureDetector = new GestureDetectorCompat(getActivity(), new RecyclerViewDemoOnGestureListener());
        RefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeConversations);
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary,R.color.colorAccent,R.color.colorGreenLight);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from the first page, so updateView replaces the list
                // instead of appending.
                setCurrentPage(1);
                getConversationsList();
            }
        });
        conversationsList.addOnScrollListener(new HidingScrollLinearListener(layoutManager) {
            @Override
            public void onHide() {
                // The FAB is hidden or shown on scroll only when the user preference for that
                // animation is on.
                if(UserPreference.fabButtonAnimation(getActivity())){
                    MainActivity.hideFABAnimation();
                }
            }

            @Override
            public void onShow() {
                if(UserPreference.fabButtonAnimation(getActivity())){
                    MainActivity.showFABAnimation();
                }
            }

            @Override
            public void onLoadMore(int currentPage) {
                // The listener supplies the next page number; updateView then appends that page to
                // the rows already shown.
                setCurrentPage(currentPage);
                getConversationsList();
            }
        });
    }

    /**
     * Fetches the current page, falling back to the Realm cache when offline or when the request
     * fails.
     */
    public void getConversationsList(){
        // Get a Realm instance for this thread
        realm = Realm.getInstance(MainActivity.config);
        // Reads every cached conversation first, so the fallback paths have something to show
        // without waiting for the network.
        List<ConversationsModel> conversationsItemsResults = realm.where(ConversationsModel.class).findAll();
        RealmList<ConversationsModel> conversationsModels = new RealmList<>();
        for (ConversationsModel conversationsModel:conversationsItemsResults) {
            conversationsModels.add(conversationsModel);
        }
        // Online, the loading panel stays visible until either callback hides it.
        if(Utils.isNetworkAvailable(getActivity())) {
            loadingPanel.setVisibility(View.VISIBLE);
            ChatAPI chatAPI = APIService.createService(ChatAPI.class, Utils.getToken(getActivity()), "https://www.backend.example/Backend/");
            chatAPI.getConversationsList(getCurrentPage(), new Callback<RealmList<ConversationsModel>>() {
                @Override
                public void success(RealmList<ConversationsModel> conversationsModels, Response response) {
                    loadingPanel.setVisibility(View.GONE);
                    // The Realm captured here is the one opened at the start of this call.
                    updateView(conversationsModels, realm);
                }

                @Override
                public void failure(RetrofitError error) {
                    loadingPanel.setVisibility(View.GONE);
                    // On a failed request the cached rows stand in for the server page.
                    mConversationsAdapter.setConversations(conversationsModels);
                    RefreshLayout.setRefreshing(false);
                }
            });
        }else{
          //load local Conversations list
            mConversationsAdapter.setConversations(conversationsModels);
            RefreshLayout.setRefreshing(false);
        }

    }
    /**
     * Merges a fetched page into the adapter and persists it; for example, on page 2 with 10 rows
     * shown and 10 fetched, all 20 are set on the adapter and written back.
     */
    private void updateView(RealmList<ConversationsModel> conversationsModels,Realm realm) {
        // Later pages append to what the adapter holds; page 1 replaces it outright.
        if (getCurrentPage() != 1) {
            RealmList<ConversationsModel> oldItems = mConversationsAdapter.getConversations();
            oldItems.addAll(conversationsModels);
            mConversationsAdapter.setConversations(oldItems);
            // copyToRealmOrUpdate inserts new rows and overwrites existing ones with the same
            // primary key, inside the write transaction Realm requires.
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(oldItems);
            realm.commitTransaction();
        } else {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(conversationsModels);
            realm.commitTransaction();
            mConversationsAdapter.setConversations(conversationsModels);
        }

        // Ends the pull-to-refresh spinner (the failure and offline paths end it too) and the
        // shared progress dialog.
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
    public void onClick(View v) {
        if (v.getId() == R.id.home_item) {
            // Finds the adapter position of the tapped row; the tap toggles selection only while
            // the action mode is active.
            int idx = conversationsList.getChildPosition(v);
            if (actionMode != null) {
                myToggleSelection(idx);
            }
        }
    }
    /**
     * Registers for MainService message events only while the fragment is resumed; onPause
     * unregisters it.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainService.addCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MainService.removeCallback(this);
    }

    /**
     * Any non-null incoming message triggers a full reload so conversation order and previews
     * reflect it.
     */
    @Override
    public void onReceivedNewMessage(MessagesModel newMessage, int RecipientID, int ConversationID) {
        if(mConversations!=null && newMessage!=null ) {
            // The list is refetched from page 1, which replaces it, so no page is appended twice.
            mConversations.clear();
            setCurrentPage(1);
            getConversationsList();
            mConversationsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates the search menu and hooks the SearchView to the activity's searchable configuration
     * and to mQueryTextListener.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_conversations, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setIconified(true);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(mQueryTextListener);
    }

    @Override
    public void onStatusMessageChanged(MessagesModel newMessage, String status) {
        // DO NOTHING
    }

    /**
     * Hides the regular action bar while the selection bar is shown; onDestroyActionMode shows it
     * again.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_select_conversations_fragment, menu);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        return true;
    }

    /**
     * Returning false tells the framework the menu was not changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * Only the remove item is handled: it asks for confirmation, then deletes each selected
     * conversation locally and on the server.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_remove_conversation:
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.alert_dialog_remove_conversation);
                builder.setMessage(R.string.alert_message_remove_conversation);
                builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Each selected position is handled independently, with its own local
                        // delete and its own server request.
                        for (int x = 0; x <= mConversationsAdapter.getSelectedItems().size() - 1; x++) {
                            int currentPosition = mConversationsAdapter.getSelectedItems().get(x);
                            final ConversationsModel conversationsModel = mConversationsAdapter.getItem(currentPosition);
                            // The IDs are copied out before the Realm row is removed, because the
                            // request below still needs them.
                            final int  conversationID = conversationsModel.getConversationID();
                            final int recipientID = conversationsModel.getRecipientID();
                            realm.beginTransaction();
                            // The local row is removed at once, before the server answers; a
                            // failed request only shows a toast.
                            realm.copyToRealmOrUpdate(conversationsModel).removeFromRealm();
                            realm.commitTransaction();
                            ChatAPI mChatAPI = APIService.createService(ChatAPI.class, Utils.getToken(getActivity()), "https://www.backend.example/Backend/");
                            mChatAPI.deleteConversation(conversationID, recipientID, new Callback<ResponseModel>() {
                                @Override
                                public void success(ResponseModel responseModel, Response response) {
                                    Utils.Toast(getActivity(), responseModel.getMessage());
                                    // finish() calls onDestroyActionMode, which sets actionMode to
                                    // null, so only the first successful response closes the bar
                                    // and clears selections.
                                    if (actionMode != null) {
                                        mConversationsAdapter.clearSelections();
                                        actionMode.finish();
                                        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                                    }
                                    // Drops the deleted item from the adapter's list so the row
                                    // disappears without a refetch.
                                    mConversationsAdapter.getConversations().remove(conversationsModel);
                                    mConversationsAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Utils.Toast(getActivity(), getString(R.string.ServerError));
                                }
                            });
                        }
                    }
                });

                builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // DO NOTHING
                    }
                });
                builder.show();
                // Returning true marks the click as handled; unknown items fall through and return
                // false.
                return true;


            default:
                break;
        }
        return false;
    }

    /**
     * Runs when the bar closes by any route, clearing selection state and restoring the action
     * bar.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        mConversationsAdapter.clearSelections();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * Feeds each touch to the gesture detector but returns false, so the RecyclerView still
     * scrolls and delivers clicks normally.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }


    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
    /**
     * Turns long presses on list rows into the start of selection mode.
     */
    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Locates the row under the touch point so its adapter position can be selected.
            View view = conversationsList.findChildViewUnder(e.getX(), e.getY());
            // A long press starts selection only when no action mode is running and it is on a
            // conversation (after the header). It then selects the row under the finger.
            if (actionMode == null && conversationsList.getChildPosition(view) > 0) {
                // Start the CAB using the ActionMode.Callback defined above
                actionMode = getActivity().startActionMode(ConversationsFragment.this);
                int idx = conversationsList.getChildPosition(view);
                myToggleSelection(idx);

                super.onLongPress(e);
            }

        }


    }
    /**
     * Flips the selected state of one adapter position; the adapter keeps the selected set used by
     * deletion.
     */
    private void myToggleSelection(int idx) {
        mConversationsAdapter.toggleSelection(idx);
    }
    /**
     * Searches on every text change; returning false on submit leaves submit to the SearchView's
     * default handling.
     */
    private SearchView.OnQueryTextListener mQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            search(s);
            return true;
        }
    };
    /**
     * Filter starts an asynchronous search and returns at once, so the list animated to is
     * mConversations as it stood when the call returned; the success callback later sets the
     * server results on the adapter directly.
     */
    public void search(String string) {
        final List<ConversationsModel> filteredModelList = Filter(string);
        // A null list clears the shared list and reloads conversations from the current page.
        if (filteredModelList == null) {
            mConversations.clear();
            getConversationsList();
        } else {
            mConversationsAdapter.animateTo(filteredModelList);
            // Scrolls to the top so the first matching conversation is in view.
            conversationsList.scrollToPosition(0);
        }

    }
    /**
     * Sends the query to the server; on success the results replace both the adapter contents and
     * mConversations.
     */
    private List<ConversationsModel> Filter(final String query) {
        loadingPanel.setVisibility(View.VISIBLE);
        ChatAPI chatAPI = APIService.createService(ChatAPI.class, Utils.getToken(getActivity()), "https://www.backend.example/Backend/");
        chatAPI.SearchConversation(query,new Callback<RealmList<ConversationsModel>>() {
            @Override
            public void success(RealmList<ConversationsModel> conversationsModels, Response response) {
                loadingPanel.setVisibility(View.GONE);
                mConversationsAdapter.setConversations(conversationsModels);
                mConversations = conversationsModels;
            }

            @Override
            public void failure(RetrofitError error) {
                loadingPanel.setVisibility(View.GONE);
                Utils.Toast(getActivity(), getString(R.string.ServerError));
            }
        });
        // The returned list is the field's current value, read before the callback runs.
        return mConversations;
    }

    /**
     * Closes the Realm opened by the last getConversationsList call when the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
