/*
 * Shows one user's profile, with its counters, and picks which relationship buttons appear; it
 * also lets the viewer act on that relationship. onCreateView sends a viewer with no stored token
 * to the login screen. Otherwise it inflates the layout, reads the target id from the hosting
 * activity's intent, binds the views and loads the user: from the server when a network is
 * present, and from the Realm cache otherwise. updateView turns the loaded model's relationship
 * flags into button visibility and text, and onClick routes the option menu, add-friend, message
 * and edit buttons. Each friendship action that succeeds finishes the hosting activity and
 * restarts it with its own intent, so the profile reloads with fresh state.
 */
package com.smart.coders.SocNetwork.fragments.friends;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.authentication.LoginRegisterActivity;
import com.smart.coders.SocNetwork.activities.messages.MessagingActivity;
import com.smart.coders.SocNetwork.activities.profile.EditProfileActivity;
import com.smart.coders.SocNetwork.activities.profile.EditProfileActivityForApiUnder19;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.UsersAPI;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.ResponseModel;
import com.smart.coders.SocNetwork.models.UsersModel;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The view fields are bound in initializeView, so they stay null until onCreateView runs with a
 * stored token. A single listener, this fragment, serves the four clickable buttons.
 */
public class UserInfoFragment extends Fragment implements View.OnClickListener {
    public TextView AddFriendProfileBtn;
    public TextView FriendProfile;
    public TextView EditProfileBtn;
    public TextView MsgProfileBtn;
    public TextView FullName;
    public TextView UserName;
    public TextView UserAddress;
    public TextView UserJob;
    public TextView FriendsCounter;
    public TextView PostsCounter;
    public TextView Date;
    private LinearLayout Buttons;
    private LinearLayout PanelLayout;
    public View mView;
    public Intent mIntent;
    private Realm realm;
    /**
     * Stays 0 when the hosting intent carries no "userID" extra. That value is then used both in
     * the server request and in the cache lookup.
     */
    private int userID;
    /**
     * Holds the profile last loaded, either from the server answer or from the cached row. It is
     * null until a load completes, and updateView and every click handler read it.
     */
    public UsersModel mUserModel;
    private ImageButton optionBtn;
    private ProgressBar mProgress;
    private RelativeLayout loadingPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no token, the login activity is opened and the host is finished. mView is never
        // inflated, so the null field is what gets returned.
        if(Utils.getToken(getActivity()) == null){
            Intent mIntent = new Intent(getActivity(),LoginRegisterActivity.class);
            startActivity(mIntent);
            getActivity().finish();
        }else{
            mView = inflater.inflate(R.layout.fragment_user_info, container, false);

            // The extra is checked first so that an intent without it leaves userID at its default
            // instead of reading a missing key.
            if(getActivity().getIntent().hasExtra("userID"))
                userID = getActivity().getIntent().getExtras().getInt("userID");

            // The order matters. The views must be bound before getUserInfo, because the offline
            // branch calls updateView synchronously, and updateView writes to those views at once.
            setupProgressBar();
            initializeView();
            getUserInfo();
        }

        return mView;
    }

    public void setupProgressBar(){
        mProgress = (ProgressBar)mView.findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout)mView.findViewById(R.id.loadingPanel);
        // SRC_IN tints the spinner's indeterminate drawable with the accent colour while keeping
        // its shape.
        mProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Puts the wanted user into mUserModel, then calls updateView. With a network, the server
     * answer is used and the cache is consulted only on failure. Offline, the cache is searched
     * directly. The realm opened here stays in the field so onDestroy can close it.
     */
    private void getUserInfo() {
        // cached users from the local DB, used when the network is unavailable or the request fails
        realm = Realm.getInstance(MainActivity.config);
        // Fetches every cached user. The lookup for userID happens later, by narrowing these
        // results on the "id" field.
        final RealmQuery<UsersModel> query = realm.where(UsersModel.class);
        final RealmResults<UsersModel> usersModel = query.findAll();

        if (Utils.isNetworkAvailable(getActivity())) {
            // Each call builds a fresh service carrying the stored token, so requests are made as
            // the signed-in viewer.
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, Utils.getToken(getActivity()), "https://www.backend-host.example/Backend/");
            mUsersAPI.getUserInfo(userID, new Callback<UsersModel>() {
                @Override
                public void success(UsersModel usersModel, Response response) {
                    // The answer can arrive after the fragment has left its activity. updateView
                    // calls getResources, which needs an attached fragment, so a late answer is
                    // dropped.
                    if (!isAdded()) {
                        return;
                    }
                    mUserModel = usersModel;
                    updateView();
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded()) {
                        return;
                    }
                    // Inside failure the name again refers to the cached results. An empty cache,
                    // or one without this user, leaves the view with its layout defaults.
                    if (usersModel.size() != 0) {
                        // where() on the results narrows the cached set, and findFirst gives null
                        // when no row has this id. For userID 7 with rows for ids 3 and 7, the row
                        // for 7 is returned.
                        mUserModel = usersModel.where().equalTo("id", userID).findFirst();
                        if (mUserModel != null) {
                            updateView();
                        }
                    }
                }
            });
        }else{
            // Offline, the same cache lookup as the failure path is used, with the same silent
            // outcome when the user is missing.
            if (usersModel.size() != 0) {
                mUserModel = usersModel.where().equalTo("id", userID).findFirst();
                if (mUserModel != null) {
                    updateView();
                }
            }
        }
    }

    /**
     * The flags are tested in a fixed order: blocked, blockedRequest, pending, pendingRequest,
     * friends, then neither. The first true flag alone decides the buttons. Views that a branch
     * does not touch keep whatever the layout or an earlier call gave them.
     */
    private void updateView() {
        if(mUserModel.isBlocked()){
            Buttons.setVisibility(View.VISIBLE);
            optionBtn.setVisibility(View.VISIBLE);
            AddFriendProfileBtn.setVisibility(View.GONE);
            FriendProfile.setVisibility(View.VISIBLE);
        }else if(mUserModel.isBlockedRequest()){
            PanelLayout.setVisibility(View.GONE);
            Buttons.setVisibility(View.GONE);
            optionBtn.setVisibility(View.GONE);
        }else if(mUserModel.isPending()){
            Buttons.setVisibility(View.VISIBLE);
            optionBtn.setVisibility(View.VISIBLE);
            AddFriendProfileBtn.setVisibility(View.GONE);
            FriendProfile.setVisibility(View.VISIBLE);
            FriendProfile.setTextColor(getResources().getColor(R.color.colorOrangeDark));
        }else if(mUserModel.isPendingRequest()){
            Buttons.setVisibility(View.VISIBLE);
            optionBtn.setVisibility(View.VISIBLE);
            AddFriendProfileBtn.setVisibility(View.GONE);
            FriendProfile.setVisibility(View.VISIBLE);
            FriendProfile.setTextColor(getResources().getColor(R.color.colorOrangeDark));
        }else if(mUserModel.isFriends()){
            optionBtn.setVisibility(View.VISIBLE);
            AddFriendProfileBtn.setVisibility(View.GONE);
            FriendProfile.setVisibility(View.VISIBLE);
            MsgProfileBtn.setVisibility(View.VISIBLE);
            MsgProfileBtn.setTextColor(getResources().getColor(R.color.colorGreenLight));
        }else {
            // not friends: own profile shows edit, anyone else shows add friend
            if (mUserModel.isMine()) {
                AddFriendProfileBtn.setVisibility(View.GONE);
                FriendProfile.setVisibility(View.GONE);
                MsgProfileBtn.setVisibility(View.GONE);
                optionBtn.setVisibility(View.VISIBLE);
                EditProfileBtn.setVisibility(View.VISIBLE);
            }else{
                Buttons.setVisibility(View.VISIBLE);
                Buttons.setVisibility(View.VISIBLE);
                AddFriendProfileBtn.setVisibility(View.VISIBLE);
                FriendProfile.setVisibility(View.GONE);
                MsgProfileBtn.setVisibility(View.VISIBLE);
                optionBtn.setVisibility(View.GONE);
            }
        }

        // Each text field is written only when the model has a value, so a null keeps the layout's
        // default text rather than blanking it.
        if (mUserModel.getFullName() != null) {
            FullName.setText(mUserModel.getFullName());
        }

        if (mUserModel.getDate() != null) {
            Date.setText(mUserModel.getDate());
        }

        if (mUserModel.getUserName() != null) {
            UserName.setText(mUserModel.getUserName());
        }

        if (mUserModel.getUserAddress() != null) {
            UserAddress.setText(mUserModel.getUserAddress());
        }

        if (mUserModel.getUserJob() != null) {
            UserJob.setText(mUserModel.getUserJob());
        }

        // Concatenating with an empty string turns the int counter into decimal text, so 12
        // becomes "12". The counters are written even when zero.
        FriendsCounter.setText(""+mUserModel.getFriendsCounter());
        PostsCounter.setText(""+mUserModel.getFeedsCounter());
    }

    /**
     * Must run after mView is inflated, because every lookup goes through it. The PostsCounter
     * field is bound to the FeedsCounter id.
     */
    public void initializeView(){
        Buttons = (LinearLayout)mView.findViewById(R.id.Buttons);
        PanelLayout = (LinearLayout)mView.findViewById(R.id.PanelLayout);
        FriendsCounter = (TextView)mView.findViewById(R.id.FriendsCounter);
        Date = (TextView)mView.findViewById(R.id.Date);
        PostsCounter = (TextView)mView.findViewById(R.id.FeedsCounter);
        AddFriendProfileBtn = (TextView)mView.findViewById(R.id.AddFriendProfileBtn);
        FriendProfile = (TextView)mView.findViewById(R.id.FriendProfile);
        MsgProfileBtn = (TextView)mView.findViewById(R.id.MsgProfileBtn);
        EditProfileBtn = (TextView)mView.findViewById(R.id.EditProfileBtn);
        optionBtn = (ImageButton)mView.findViewById(R.id.optionBtn);
        UserAddress = (TextView)mView.findViewById(R.id.userProfileAddress);
        FullName = (TextView)mView.findViewById(R.id.FullName);
        UserName = (TextView)mView.findViewById(R.id.UserName);
        UserJob = (TextView)mView.findViewById(R.id.userProfileJob);

        AddFriendProfileBtn.setOnClickListener(this);
        MsgProfileBtn.setOnClickListener(this);
        EditProfileBtn.setOnClickListener(this);
        optionBtn.setOnClickListener(this);
    }

    /**
     * The annotation permits the Lollipop scene-transition call in the edit branch. That call runs
     * only behind the Utils.isAndroid5 check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        // The tapped view is dispatched by its id. Every case reads mUserModel or userID as they
        // stand at the moment of the click.
        switch (v.getId()) {
            case R.id.optionBtn:
                // The popup is anchored to the tapped option button, so it opens next to it.
                final PopupMenu popup = new PopupMenu(getActivity(), v);

                // The menu is chosen in updateView's order, after the own profile. The
                // blocked-request state, and any state with no flag set, inflate nothing.
                if (mUserModel.isMine()) {
                    popup.getMenuInflater().inflate(R.menu.holder_profile_options, popup.getMenu());
                } else if (mUserModel.isBlocked()){
                    // Before inflating the unblock menu, this branch reapplies the same visibility
                    // the blocked state gets in updateView.
                    optionBtn.setVisibility(View.VISIBLE);
                    AddFriendProfileBtn.setVisibility(View.GONE);
                    FriendProfile.setVisibility(View.VISIBLE);
                    popup.getMenuInflater().inflate(R.menu.unblock_profile_option, popup.getMenu());
                } else if (mUserModel.isBlockedRequest()){
                    Buttons.setVisibility(View.GONE);
                    optionBtn.setVisibility(View.GONE);
                } else if (mUserModel.isPending()){
                    optionBtn.setVisibility(View.VISIBLE);
                    AddFriendProfileBtn.setVisibility(View.GONE);
                    FriendProfile.setVisibility(View.VISIBLE);
                    popup.getMenuInflater().inflate(R.menu.cancel_profile_option, popup.getMenu());
                }else if (mUserModel.isPendingRequest()){
                    optionBtn.setVisibility(View.VISIBLE);
                    AddFriendProfileBtn.setVisibility(View.GONE);
                    FriendProfile.setVisibility(View.VISIBLE);
                    popup.getMenuInflater().inflate(R.menu.new_request_profile_options, popup.getMenu());
                } else if (mUserModel.isFriends()) {
                    popup.getMenuInflater().inflate(R.menu.profile_options, popup.getMenu());
                }

                // One listener handles every menu variant by item id. Items absent from the
                // inflated menu simply never arrive here.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // A new service with the current token is built on each menu tap, before
                        // the item is known.
                        final UsersAPI usersAPI = APIService.createService(UsersAPI.class, Utils.getToken(getActivity()), "https://www.backend-host.example/Backend/");
                        switch (item.getItemId()) {
                            // Accepting is sent only when the model does not already show a
                            // friendship. The item is reported handled in either case.
                            case R.id.AcceptFriend:
                                if (!mUserModel.isFriends()) {
                                    usersAPI.acceptRequestFriend(userID, new Callback<ResponseModel>() {
                                        @Override
                                        public void success(ResponseModel responseModel, Response response) {
                                            if (!isAdded()) {
                                                return;
                                            }
                                            Utils.Toast(getActivity(),responseModel.getMessage());
                                            // The host is finished and then restarted with its own
                                            // intent. That intent still holds the "userID" extra,
                                            // so the same profile reopens and reloads its state
                                            // from the server.
                                            getActivity().finish();
                                            getActivity().startActivity(getActivity().getIntent());
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            if (!isAdded()) {
                                                return;
                                            }
                                            Utils.Toast(getActivity(),getActivity().getString(R.string.ServerError));
                                        }
                                    });
                                }
                                return true;
                            case R.id.DeclineFriend:
                                // Declining uses the same guard as accepting, so nothing is sent
                                // for someone who is already a friend.
                                if (!mUserModel.isFriends()) {
                                    usersAPI.DeclineRequestFriend(userID, new Callback<ResponseModel>() {
                                        @Override
                                        public void success(ResponseModel responseModel, Response response) {
                                            if (!isAdded()) {
                                                return;
                                            }
                                            Utils.Toast(getActivity(),responseModel.getMessage());
                                            getActivity().finish();
                                            getActivity().startActivity(getActivity().getIntent());
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            if (!isAdded()) {
                                                return;
                                            }
                                            Utils.Toast(getActivity(),getActivity().getString(R.string.ServerError));
                                        }
                                    });
                                }
                                return true;
                            // Cancelling checks no flag and sends the request whenever this item
                            // is chosen.
                            case R.id.cancel:
                                usersAPI.cancelRequestFriend(userID, new Callback<ResponseModel>() {
                                    @Override
                                    public void success(ResponseModel responseModel, Response response) {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        Utils.Toast(getActivity(),responseModel.getMessage());
                                        getActivity().finish();
                                        getActivity().startActivity(getActivity().getIntent());
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        Utils.Toast(getActivity(),getActivity().getString(R.string.ServerError));
                                    }
                                });
                                return true;
                            // Unfriending is not sent at once. It waits for the confirmation
                            // dialog, and one listener serves both buttons.
                            case R.id.UnFriend:
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button has a case, so choosing No just
                                        // closes the dialog without a request.
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // The friendship flag is read when Yes is tapped,
                                                // not when the menu item was chosen.
                                                if (mUserModel.isFriends()) {
                                                    usersAPI.UnFriend(userID, new Callback<ResponseModel>() {
                                                        @Override
                                                        public void success(ResponseModel updateResponseModel, Response response) {
                                                            if (!isAdded()) {
                                                                return;
                                                            }
                                                            Utils.Toast(getActivity(),updateResponseModel.getMessage());
                                                            getActivity().finish();
                                                            getActivity().startActivity(getActivity().getIntent());
                                                        }

                                                        @Override
                                                        public void failure(RetrofitError error) {
                                                            if (!isAdded()) {
                                                                return;
                                                            }
                                                            Utils.Toast(getActivity(),getActivity().getString(R.string.ServerError));
                                                        }
                                                    });
                                                }
                                                break;
                                        }
                                    }
                                };

                                // The dialog is built on the activity, with the confirmation
                                // message and localised Yes and No labels.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(getActivity().getString(R.string.Make_sure))
                                        .setPositiveButton(getActivity().getString(R.string.Yes), dialogClickListener)
                                        .setNegativeButton(getActivity().getString(R.string.No), dialogClickListener).show();
                                return true;
                            // Unblocking checks no flag and sends the request whenever this item
                            // is chosen.
                            case R.id.UnBlock:
                                usersAPI.UnBlockRequestFriend(userID, new Callback<ResponseModel>() {
                                    @Override
                                    public void success(ResponseModel responseModel, Response response) {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        Utils.Toast(getActivity(),responseModel.getMessage());
                                        getActivity().finish();
                                        getActivity().startActivity(getActivity().getIntent());
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        Utils.Toast(getActivity(),getActivity().getString(R.string.ServerError));
                                    }
                                });
                                return true;
                            case R.id.block:
                                // Blocking is sent only while the loaded model shows a friendship.
                                // In other states the tap is consumed with no request.
                                if (mUserModel.isFriends()) {
                                    usersAPI.BlockRequestFriend(userID, new Callback<ResponseModel>() {
                                        @Override
                                        public void success(ResponseModel responseModel, Response response) {
                                            if (!isAdded()) {
                                                return;
                                            }
                                            Utils.Toast(getActivity(),responseModel.getMessage());
                                            getActivity().finish();
                                            getActivity().startActivity(getActivity().getIntent());
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            if (!isAdded()) {
                                                return;
                                            }
                                            Utils.Toast(getActivity(),getActivity().getString(R.string.ServerError));
                                        }
                                    });
                                }
                                return true;

                            case R.id.deactivate:

                                // This is a second confirmation listener, kept separate so that
                                // Yes here leads to DeactivateAccount rather than to an unfriend
                                // request.
                                DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                DeactivateAccount();
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                                builder2.setMessage(getActivity().getString(R.string.deactivateAccountMakeSure))
                                        .setPositiveButton(getActivity().getString(R.string.Yes), dialogClickListener2)
                                        .setNegativeButton(getActivity().getString(R.string.No), dialogClickListener2).show();
                        }
                        // Every item, including ids that no case matches, is reported as handled.
                        return true;
                    }
                });
                popup.show();
                break;
            case R.id.AddFriendProfileBtn:
                // The friend request is sent only when the model shows no friendship. The button
                // is shown only in the not-friends state of someone else's profile.
                if (!mUserModel.isFriends()) {
                    UsersAPI usersAPI = APIService.createService(UsersAPI.class, Utils.getToken(getActivity()), "https://www.backend-host.example/Backend/");
                    usersAPI.sentRequestFriend(userID, new Callback<ResponseModel>() {
                        @Override
                        public void success(ResponseModel responseModel, Response response) {
                            if (!isAdded()) {
                                return;
                            }
                            Utils.Toast(getActivity(),responseModel.getMessage());
                            // The label swaps before the restart, so the change is visible during
                            // the short moment before the host finishes.
                            AddFriendProfileBtn.setVisibility(View.GONE);
                            FriendProfile.setVisibility(View.VISIBLE);
                            getActivity().finish();
                            getActivity().startActivity(getActivity().getIntent());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (!isAdded()) {
                                return;
                            }
                            // Here the fragment's own getString is used. It reads the same string
                            // resources as the activity's getString.
                            Utils.Toast(getActivity(),getString(R.string.ServerError));
                        }
                    });
                }
                break;
            case R.id.MsgProfileBtn:
                // The messaging screen gets conversationID 0 together with recipientID set to this
                // profile's id.
                mIntent = new Intent(getActivity(), MessagingActivity.class);
                mIntent.putExtra("conversationID", 0);
                mIntent.putExtra("recipientID", userID);
                getActivity().startActivity(mIntent);
                break;
            case R.id.EditProfileBtn:
                // There are three paths. When Utils.isAndroid5 holds, the editor opens with a
                // scene transition and this screen finishes. Otherwise, KitKat (API 19) and later
                // open the same editor plainly, and older releases open the separate editor built
                // for them. On those two paths this screen stays open.
                if (Utils.isAndroid5()) {
                    mIntent = new Intent(getActivity(), EditProfileActivity.class);
                    getActivity().startActivity(mIntent,ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
                    getActivity().finish();
                }else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mIntent = new Intent(getActivity(), EditProfileActivity.class);
                        startActivity(mIntent);
                    } else {
                        mIntent = new Intent(getActivity(), EditProfileActivityForApiUnder19.class);
                        startActivity(mIntent);
                    }
                }
                break;
        }
    }

    /**
     * Deactivates the signed-in account. It sends the id from Utils.getID, not userID, so it
     * always targets the viewer rather than the profile being shown. Only the options menu's
     * confirmed deactivate item calls it.
     */
    public void DeactivateAccount() {
        // The screen may be left before the answer comes: the activity asked from signs out then.
        final FragmentActivity activity = getActivity();
        UsersAPI usersAPI = APIService.createService(UsersAPI.class, Utils.getToken(getActivity()), "https://www.backend-host.example/Backend/");
        usersAPI.deactivateAccount(Utils.getID(getActivity()), new Callback<ResponseModel>() {
            @Override
            public void success(ResponseModel responseModel, Response response) {
                // On success the stored session is signed out first. Then the captured activity
                // closes and the login screen opens from it.
                Utils.SignOut(activity);
                activity.finish();
                mIntent = new Intent(activity, LoginRegisterActivity.class);
                activity.startActivity(mIntent);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // The superclass runs first, then the Realm instance opened in getUserInfo is closed. Each
        // Realm.getInstance call must be matched by a close to release its reference.
        super.onDestroy();
        // realm is only opened when a token was present
        if (realm != null) {
            realm.close();
        }
    }
}
