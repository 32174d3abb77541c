/*
 * Shows one user's profile summary: name, friend count, picture, and either an edit or a message
 * button. onCreate binds the views and the loading panel, reads the user id from the launching
 * intent, then calls loadUser. With a network, loadUser fetches the user from the server and
 * stores the answer in the local Realm; on failure, or with no network, it falls back to the
 * cached copy. updateView is the single place that writes a user to the screen, and onClick routes
 * the three buttons to other screens, passing the same id along. The Realm opened in loadUser
 * stays open until onDestroy closes it.
 */
package com.smart.coders.SocNetwork.activities.profile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.messages.MessagingActivity;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.UsersAPI;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.UsersModel;
import com.smart.coders.SocNetwork.views.TextDrawable;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfilePreviewActivity extends Activity implements View.OnClickListener {

    /**
     * Id of the user on screen. It stays 0 when the intent carries no "userID" extra, and it is
     * passed on to the profile and messaging screens.
     */
    public int userID;

    public TextView FullName, FriendsCounter,EditBtn, SeeBtn,MsgBtn;
    public ImageView ProfilePicture;
    private ProgressBar mProgress;
    private RelativeLayout loadingPanel;
    private LinearLayout buttonsLayout;
    private Realm realm;
    /**
     * Shared by the onClick branches, except the Android 5 See branch, which declares its own
     * local intent.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_perview);

        // The views and the loading panel must exist before loadUser runs, because its branches
        // and callbacks write to them.
        initializeView();
        setupProgressBar();

        if (getIntent().hasExtra("userID")) {
            userID = getIntent().getExtras().getInt("userID");
        }

        loadUser();
    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
        // Tints the indeterminate spinner; SRC_IN keeps the drawable's shape and replaces only its
        // colour.
        mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF5252"), PorterDuff.Mode.SRC_IN);
    }


    private void loadUser() {

        // Kept in a field so the success callback and onDestroy use this same instance.
        realm = Realm.getInstance(MainActivity.config);
        RealmQuery<UsersModel> query = realm.where(UsersModel.class);
        // Every cached user; each fallback branch later narrows these results to userID.
        final RealmResults<UsersModel> mUsersModel = query.findAll();

        if (Utils.isNetworkAvailable(this)) {
            // The panel is shown only while the request is in flight, and both callbacks hide it
            // again.
            loadingPanel.setVisibility(View.VISIBLE);
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, Utils.getToken(this), "https://www.backend.example/Backend/");
            mUsersAPI.getUserInfo(userID, new Callback<UsersModel>() {
                @Override
                public void success(final UsersModel userItem, Response response) {
                    // The screen may have closed the Realm in onDestroy before this answer came.
                    if (realm.isClosed()) {
                        return;
                    }


                    buttonsLayout.setVisibility(View.VISIBLE);
                    updateView(userItem);
                    loadingPanel.setVisibility(View.GONE);


                    // Writes the server copy over any cached row with the same primary key, so a
                    // later offline visit shows this newer data.
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(userItem);
                    realm.commitTransaction();
                }

                @Override
                public void failure(RetrofitError error) {

                    buttonsLayout.setVisibility(View.VISIBLE);
                    loadingPanel.setVisibility(View.GONE);
                    // fall back to the locally cached user
                    if (mUsersModel.size() != 0) {
                        // findFirst gives null when this id was never cached, and updateView then
                        // leaves the screen untouched.
                        UsersModel cachedUser = mUsersModel.where().equalTo("id", userID).findFirst();
                        updateView(cachedUser);
                    }
                }


            });
        } else {
            // Without a network no request is made and no loading panel appears; only the cache is
            // read.
            if (mUsersModel.size() != 0) {
                UsersModel cachedUser = mUsersModel.where().equalTo("id", userID).findFirst();
                updateView(cachedUser);
            }
        }
    }


    private void initializeView() {
        FullName = (TextView) findViewById(R.id.FullName);
        FriendsCounter = (TextView) findViewById(R.id.FriendsCounter);
        ProfilePicture = (ImageView) findViewById(R.id.Picture);
        buttonsLayout = (LinearLayout) findViewById(R.id.buttonsLayout);
        EditBtn = (TextView) findViewById(R.id.EditBtn);
        MsgBtn = (TextView) findViewById(R.id.MsgBtn);
        SeeBtn = (TextView) findViewById(R.id.SeeBtn);


        EditBtn.setOnClickListener(this);
        MsgBtn.setOnClickListener(this);
        SeeBtn.setOnClickListener(this);


    }

    private void updateView(UsersModel usersModel) {

        // the requested user may not be in the local cache
        if (usersModel == null) {
            return;
        }

        // The user's own profile offers Edit; anyone else's offers Msg. Exactly one of the two is
        // visible.
        if (usersModel.isMine()) {
            EditBtn.setVisibility(View.VISIBLE);
            MsgBtn.setVisibility(View.GONE);
        } else {
            MsgBtn.setVisibility(View.VISIBLE);
            EditBtn.setVisibility(View.GONE);
        }

        FullName.setText(usersModel.getFullName());
        FriendsCounter.setText(String.valueOf(usersModel.getFriendsCounter()));


        String name = usersModel.getFullName();
        int color = getResources().getColor(R.color.colorPrimary);
        // The letter tile uses the name's first character, so "Anna" gives "A". It serves as the
        // picture when no image path is set, and as Glide's placeholder and error image otherwise.
        String c = String.valueOf(name.charAt(0));
        TextDrawable drawable = TextDrawable.builder().buildRect(c, color);

        if (usersModel.getUserImage() != null) {

            // The stored image value is a path relative to the backend base address, which is
            // prepended here.
            Glide.with(this)
                    .load("https://www.backend.example/Backend/" + usersModel.getUserImage()).placeholder(drawable)
                    .error(drawable).into(ProfilePicture);

        } else {
            ProfilePicture.setImageDrawable(drawable);

        }
    }

    /**
     * Silences the API-level lint check for makeSceneTransitionAnimation, which only runs behind
     * the isAndroid5 checks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.EditBtn:
                // On Android 5 the edit screen opens with a scene transition and this screen
                // finishes. From KitKat up it opens normally and this screen stays. Older devices
                // get a separate edit activity.
                if (Utils.isAndroid5()) {
                    intent = new Intent(this, EditProfileActivity.class);
                    startActivity(intent, ActivityOptions
                            .makeSceneTransitionAnimation(this).toBundle());
                    finish();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(this, EditProfileActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, EditProfileActivityForApiUnder19.class);
                    startActivity(intent);
                }
                break;
            case R.id.SeeBtn:

                // All three branches pass userID to the full profile screen and finish this
                // preview, so Back skips it.
                if (Utils.isAndroid5()) {
                    Intent intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("userID", userID);
                    startActivity(intent, ActivityOptions
                            .makeSceneTransitionAnimation(this).toBundle());
                    finish();
                } else if (Utils.isKitKat()) {
                    intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("userID", userID);
                    startActivity(intent);
                    finish();
                } else {

                    intent = new Intent(this, ProfileActivityForApiUnder19.class);
                    intent.putExtra("userID", userID);
                    startActivity(intent);
                    finish();
                }
                break;

            case R.id.MsgBtn:

                intent = new Intent(this, MessagingActivity.class);
                // The message screen receives conversation id 0 together with the shown user as
                // recipient.
                intent.putExtra("conversationID", 0);
                intent.putExtra("recipientID",userID);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in loadUser.
        realm.close();
    }


}
