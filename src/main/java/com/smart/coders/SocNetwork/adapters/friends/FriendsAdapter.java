/*
 * Shows a list of users as an ad header row followed by one row per user, or a single placeholder
 * row when the list is empty. Adapter positions are offset by one from indexes in the RealmList:
 * row n shows list entry n-1, both when binding and when handling clicks. The row buttons call the
 * users API to unfriend or block. On success the adapter drops that user from the list and
 * refreshes, and tapping the avatar or name opens the profile preview. mPreviousPosition carries
 * the last bound position from one bind to the next to choose each row's animation direction.
 */
package com.smart.coders.SocNetwork.adapters.friends;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.profile.ProfilePreviewActivity;
import com.smart.coders.SocNetwork.animation.AnimationView;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.UsersAPI;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.ResponseModel;
import com.smart.coders.SocNetwork.models.UsersModel;
import com.smart.coders.SocNetwork.preferences.UserPreference;
import com.smart.coders.SocNetwork.views.TextDrawable;

import io.realm.RealmList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backs every row; getFriends() hands out this same reference, so the caller and the adapter
     * share one list, and remove() changes it for both.
     */
    private RealmList<UsersModel> mUsersModel;
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Position bound most recently by onBindViewHolder; the next bind compares against it to pick
     * the animation direction.
     */
    private int mPreviousPosition = 0;
    /**
     * View type values only need to be distinct.
     */
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_ITEM = 1;
    private static final int EMPTY_VIEW = 3;

    public FriendsAdapter(Activity activity, RealmList<UsersModel> models) {
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.mUsersModel = models;

    }


    public RealmList<UsersModel> getFriends() {
        return mUsersModel;
    }

    /**
     * Replaces the backing list and redraws every row, since positions from the old list no longer
     * apply.
     */
    public void setFriends(RealmList<UsersModel> models) {
        mUsersModel = models;
        notifyDataSetChanged();
    }

    /**
     * Takes a list index, not an adapter position: callers pass the index of the user acted on.
     * Refreshes the whole list rather than animating the single removal.
     */
    public void remove(int position) {
        mUsersModel.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Item is the default; an empty list turns any asked position into the placeholder, and
        // since getItemCount() then returns 1 that is only position 0. Otherwise position 0 is the
        // header, e.g. with 3 users positions 1 to 3 are items.
        int type = TYPE_ITEM;

        if (mUsersModel.size() == 0) {
            type = EMPTY_VIEW;
        } else if (position == 0) {
            type = TYPE_HEADER;
        }

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Any type other than header or item, which here means EMPTY_VIEW, falls to the last
        // branch.
        if (viewType == TYPE_HEADER) {
            View header = mInflater.inflate(R.layout.ads_header, parent, false);
            holder = new HeaderViewHolder(header);
        } else if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.friends_item, parent, false);
            holder = new FriendsViewHolder(view);
        } else {
            View empty = mInflater.inflate(R.layout.empty_view_layout, parent, false);
            holder = new EmptyViewHolder(empty);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof FriendsViewHolder) {
            // position 0 is the ad header
            UsersModel usersModel = mUsersModel.get(position - 1);
            FriendsViewHolder friendsViewHolder = (FriendsViewHolder) holder;
            friendsViewHolder.name.setText(usersModel.getFullName());
            friendsViewHolder.job.setText(usersModel.getUserJob());

            // The first character of the full name becomes a round badge in the primary colour,
            // e.g. "Alex" gives "A". It is the avatar when the user has no image, and otherwise
            // Glide's placeholder and error image while the circle-cropped picture loads from the
            // backend path.
            String fullName = usersModel.getFullName();
            int charColor = mActivity.getResources().getColor(R.color.colorPrimary);

            char firstChar = fullName.charAt(0);
            String firstLetter = String.valueOf(firstChar);

            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(firstLetter, charColor);

            if(usersModel.getUserImage() !=null){
                Glide
                        .with(mActivity.getApplicationContext())
                        .load("https://api.example/Backend/" + usersModel.getUserImage())
                        .asBitmap()
                        .transform(new CropCircleTransformation(mActivity))
                        .placeholder(drawable)
                        .error(drawable)
                        .into(friendsViewHolder.avatar);
            }else {
                friendsViewHolder.avatar.setImageDrawable(drawable);
            }
        } else if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // The ad is requested only when the ad preference allows it; otherwise the AdView
            // keeps the visibility the layout gave it. Each rebind of the header issues a new
            // request.
            if (UserPreference.adsVisibility(mActivity) ) {
                headerHolder.mAdView.setVisibility(View.VISIBLE);

                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                headerHolder.mAdView.loadAd(adRequest);
            }
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.emptyView.setText(R.string.NoFriendsChat);
        }

        // A row bound at a higher position than the last one (e.g. 4 after 3) animates with true;
        // a lower or equal one (e.g. 2 after 4) animates with false.
        if (position > mPreviousPosition)
            AnimationView.animateY(holder, true);

        else
            AnimationView.animateY(holder, false);

        mPreviousPosition = position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position, so it follows the row rather than the user shown in it.
        return position;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, e.g. 5 users give 6 rows; an empty list still yields 1
        // row, which getItemViewType turns into the placeholder.
        return mUsersModel.size() > 0 ? mUsersModel.size() + 1 : 1;
    }

    /**
     * Holds one user row and routes taps on its avatar, name and both action buttons through a
     * single onClick keyed on the view id.
     */
    public class FriendsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView name, job, UnFriendBtn, BlockBtn;
        ImageView avatar;

        public FriendsViewHolder(View itemView) {
            super(itemView);

            avatar = (ImageView) itemView.findViewById(R.id.Avatar);
            name = (TextView) itemView.findViewById(R.id.UserName);
            job = (TextView) itemView.findViewById(R.id.UserJob);
            UnFriendBtn = (TextView) itemView.findViewById(R.id.UnFriendBtn);
            BlockBtn = (TextView) itemView.findViewById(R.id.BlockBtn);

            BlockBtn.setOnClickListener(this);
            UnFriendBtn.setOnClickListener(this);
            avatar.setOnClickListener(this);
            name.setOnClickListener(this);
        }

        /**
         * TargetApi covers the scene-transition calls, which run only in the Utils.isAndroid5()
         * branches.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onClick(View v) {

            // A row whose removal or update is not laid out yet has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Subtracting 1 skips the header, so tapping row 3 acts on list entry 2. The model is
            // captured now so that callbacks arriving later still refer to the same user.
            final UsersModel usersModel = mUsersModel.get(getAdapterPosition() - 1);

            if (v.getId() == R.id.UnFriendBtn) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener and only the positive button has
                        // a case, so No just closes the dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                // The request is sent only for users marked as friends; for
                                // others, confirming does nothing.
                                if (usersModel.isFriends()) {

                                    // Each request builds a service carrying the value of
                                    // Utils.getToken() and the backend base URL.
                                    UsersAPI usersAPI = APIService.createService(UsersAPI.class,
                                            Utils.getToken(mActivity), "https://api.example/Backend/");

                                    usersAPI.UnFriend(usersModel.getId(), new Callback<ResponseModel>() {
                                        @Override
                                        public void success(ResponseModel updateResponseModel, Response response) {
                                            // The user clicked is removed wherever the list has
                                            // moved it since the click.
                                            int index = mUsersModel.indexOf(usersModel);
                                            if (index != -1) {
                                                remove(index);
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            // On failure the row stays and a server-error toast is
                                            // shown.
                                            Utils.Toast(mActivity, mActivity.getString(R.string.ServerError));
                                        }
                                    });

                                }

                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(mActivity.getString(R.string.Make_sure))
                        .setPositiveButton(mActivity.getString(R.string.Yes), dialogClickListener)
                        .setNegativeButton(mActivity.getString(R.string.No), dialogClickListener)
                        .show();

            } else if (v.getId() == R.id.BlockBtn) {

                // Blocking skips the confirmation dialog, acts only for users marked as friends,
                // and on success removes the user by looking it up the same way as unfriending
                // does.
                if (usersModel.isFriends()) {

                    UsersAPI usersAPI = APIService.createService(UsersAPI.class,
                            Utils.getToken(mActivity), "https://api.example/Backend/");

                    usersAPI.BlockRequestFriend(usersModel.getId(), new Callback<ResponseModel>() {
                        @Override
                        public void success(ResponseModel responseModel, Response response) {
                            int index = mUsersModel.indexOf(usersModel);
                            if (index != -1) {
                                remove(index);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Utils.Toast(mActivity, mActivity.getString(R.string.ServerError));
                        }
                    });
                }

            } else if (v.getId() == R.id.Avatar) {
                // The avatar and the name both open the profile preview with the user's id under
                // "userID"; when Utils.isAndroid5() passes, the tapped view is shared with the new
                // screen under the picture_profile transition name.
                if (Utils.isAndroid5()) {
                    Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", usersModel.getId());
                    String transitionName = mActivity.getString(R.string.picture_profile);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity, v, transitionName);
                    mActivity.startActivity(mIntent, options.toBundle());
                } else {
                    Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", usersModel.getId());
                    mActivity.startActivity(mIntent);
                }
            } else if (v.getId() == R.id.UserName) {
                // Same as the avatar branch, but with the name view as the shared element.
                if (Utils.isAndroid5()) {
                    Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", usersModel.getId());
                    String transitionName = mActivity.getString(R.string.picture_profile);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity, v, transitionName);
                    mActivity.startActivity(mIntent, options.toBundle());
                } else {
                    Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", usersModel.getId());
                    mActivity.startActivity(mIntent);
                }

            }
        }
    }

    /**
     * Placeholder row shown when there are no users; its text is set on bind.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        TextView emptyView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyView = (TextView) itemView.findViewById(R.id.empty);
        }
    }

    /**
     * Header row that wraps the AdView; the ad itself is loaded in onBindViewHolder.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public AdView mAdView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            mAdView = (AdView) itemView.findViewById(R.id.adView);

        }
    }

}
