/*
 * Lists incoming friend requests under an ad header and lets the user accept or decline each one
 * or open the requester's profile. Adapter position 0 is the header and request i sits at position
 * i + 1, so getItemCount adds one and both onBindViewHolder and onClick subtract one before
 * reading the list. With no requests, the single row is an empty-state message. Accept and decline
 * send the requester's id to the backend through UsersAPI. On success, they look the user up again
 * in the shared list and remove it, which rebinds every row.
 */
package com.smart.coders.SocNetwork.adapters.friends;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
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

public class NewRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 2;
    private static final int TYPE_ITEM = 1;
    private static final int EMPTY_VIEW = 3;
    private RealmList<UsersModel> mUsersModel;
    private int mPreviousPosition = 0;
    private Activity mActivity;
    private LayoutInflater mInflater;

    public NewRequestAdapter(Activity activity, RealmList<UsersModel> users) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mUsersModel = users;
    }

    public RealmList<UsersModel> getFriends() {
        return mUsersModel;
    }

    /**
     * Replaces the list and rebinds every row; null is accepted and yields the single empty-state
     * row.
     */
    public void setFriends(RealmList<UsersModel> usersModels) {
        mUsersModel = usersModels;
        notifyDataSetChanged();
    }

    /**
     * Return the view type of the item at position for the purposes of view recycling.
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to represent the item at
     * <code>position</code>. Type codes need not be contiguous.
     */
    @Override
    public int getItemViewType(int position) {
        // A null or empty list makes every position the empty view. With 3 requests, positions 0
        // to 3 give header, item, item, item.
        if (mUsersModel == null || mUsersModel.size() == 0) {
            return EMPTY_VIEW;
        } else {
            return position == 0 ? TYPE_HEADER : TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Header rows inflate the ad layout, request rows the accept/decline layout, and any other
        // type the empty-state layout.
        if (viewType == TYPE_HEADER) {
            View v = mInflater.inflate(R.layout.ads_header, parent, false);
            vh = new HeaderViewHolder(v);
        } else if (viewType == TYPE_ITEM) {
            View v = mInflater.inflate(R.layout.new_request_item, parent, false);
            vh = new FriendsViewHolder(v);
        } else {
            View v = mInflater.inflate(R.layout.empty_view_layout, parent, false);
            vh = new EmptyViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FriendsViewHolder) {
            // Shift by one past the header: position 1 reads index 0 and position 3 reads index 2.
            UsersModel usersModel = mUsersModel.get(position - 1);
            FriendsViewHolder friendsViewHolder = (FriendsViewHolder) holder;
            friendsViewHolder.name.setText(usersModel.getFullName());
            friendsViewHolder.job.setText(usersModel.getUserJob());
            {
                // Using first letter and color to avatar
                String Name = usersModel.getFullName();
                int color = mActivity.getResources().getColor(R.color.colorPrimary);

                String s;
                // The full name must be non-empty, since its first character becomes the fallback
                // avatar letter.
                s = String.valueOf(Name.charAt(0));

                TextDrawable drawable =
                        TextDrawable.builder()
                                .buildRound(s, color);

                // A known image path is loaded from the backend base URL and circle-cropped, with
                // the letter badge as placeholder and error image; otherwise the badge is shown
                // directly.
                if (usersModel.getUserImage() != null){
                    Glide.with(mActivity.getApplicationContext())
                            .load("https://www.backend.example/Backend/"
                                    + usersModel.getUserImage())
                            .asBitmap()
                            .transform(new CropCircleTransformation(mActivity))
                            .placeholder(drawable)
                            .error(drawable)
                            .into(friendsViewHolder.avatar);
                } else {
                    friendsViewHolder.avatar.setImageDrawable(drawable);
                }
            }
        } else if (holder instanceof HeaderViewHolder){
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // An ad is requested only when the user preference allows ads; otherwise the ad view
            // keeps the visibility given by the header layout.
            if (UserPreference.adsVisibility(mActivity)){
                headerViewHolder.mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                headerViewHolder.mAdView.loadAd(adRequest);
            }
        }
        else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.emptyView.setText(R.string.NoNewRequest);
        }
        // The slide-in direction depends on whether this position lies past the last bound one.
        if (position > mPreviousPosition) {
            AnimationView.animateY(holder, true);
        } else {
            AnimationView.animateY(holder, false);
        }
        mPreviousPosition = position;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever a row above is removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, or for the empty-state message when the list is null or
        // empty: 0 requests give 1 row, and 4 requests give 5.
        return mUsersModel != null ? mUsersModel.size() + 1 : 1;
    }

    public class FriendsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Accept and decline are TextViews used as buttons. All four clickable views share this
         * holder as their listener, and onClick tells them apart by view id.
         */
        TextView AcceptFriendBtn;
        TextView DeclineFriendBtn;
        ImageView avatar;
        TextView name;
        TextView job;

        public FriendsViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.Avatar);
            name = (TextView) itemView.findViewById(R.id.UserName);
            job = (TextView) itemView.findViewById(R.id.UserJob);
            AcceptFriendBtn = (TextView) itemView.findViewById(R.id.AcceptFriend);
            DeclineFriendBtn = (TextView) itemView.findViewById(R.id.DeclineFriend);
            DeclineFriendBtn.setOnClickListener(this);
            AcceptFriendBtn.setOnClickListener(this);
            avatar.setOnClickListener(this);
            name.setOnClickListener(this);
        }

        @TargetApi(21)
        @Override
        public void onClick(View view) {
            // A row whose removal or update is not laid out yet has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // getAdapterPosition counts the header, so one is subtracted to reach the list index.
            // The model is captured as final for the asynchronous callbacks below.
            final UsersModel usersModel = mUsersModel.get(getAdapterPosition() - 1);

            if (view.getId() == R.id.DeclineFriend) {
                // Requests from users already marked as friends are ignored.
                if (!usersModel.isFriends()) {
                    // Each tap builds a fresh service that carries the stored token and targets
                    // the backend base URL.
                    UsersAPI usersAPI = APIService.createService(UsersAPI.class, Utils.getToken(mActivity),
                            "https://www.backend.example/Backend/");
                    usersAPI.DeclineRequestFriend(usersModel.getId(), new Callback<ResponseModel>() {
                        @Override
                        public void success(ResponseModel responseModel, Response response) {
                            // On success the tapped request's row is removed, wherever the list
                            // has moved it since the tap.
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
            } else if (view.getId() == R.id.AcceptFriend) {
                // Accepting mirrors declining and only calls acceptRequestFriend instead. In both
                // cases a failed call leaves the row in place and shows a server-error toast.
                if (!usersModel.isFriends()) {
                    UsersAPI usersAPI = APIService.createService(UsersAPI.class, Utils.getToken(mActivity),
                            "https://www.backend.example/Backend/");
                    usersAPI.acceptRequestFriend(usersModel.getId(), new Callback<ResponseModel>() {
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
            } else if (view.getId() == R.id.Avatar) {
                // When Utils.isAndroid5() holds, the profile opens with a shared-element
                // transition from the tapped view, named by the picture_profile string; otherwise
                // it opens plainly. The userID extra carries the requester's id.
                if (Utils.isAndroid5()) {
                    Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", usersModel.getId());
                    String transitionName = mActivity.getString(R.string.picture_profile);
                    ActivityOptions mActivityOptions;
                    mActivityOptions = ActivityOptions.makeSceneTransitionAnimation(mActivity,
                            view, transitionName);
                    mActivity.startActivity(mIntent, mActivityOptions.toBundle());
                } else {
                    Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", usersModel.getId());
                    mActivity.startActivity(mIntent);
                }
            } else if (view.getId() == R.id.UserName) {
                // Tapping the name opens the same profile as the avatar, with the name view as the
                // shared element.
                if (Utils.isAndroid5()) {
                    Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", usersModel.getId());
                    String transitionName = mActivity.getString(R.string.picture_profile);
                    ActivityOptions mActivityOptions;
                    mActivityOptions = ActivityOptions.makeSceneTransitionAnimation(mActivity,
                            view, transitionName);
                    mActivity.startActivity(mIntent, mActivityOptions.toBundle());
                } else {
                    Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", usersModel.getId());
                    mActivity.startActivity(mIntent);
                }
            }
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public AdView mAdView;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            mAdView = (AdView) itemView.findViewById(R.id.adView);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView emptyView;
        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyView = (TextView) itemView.findViewById(R.id.empty);
        }
    }

    /**
     * Takes a list index, not an adapter position, so no header offset applies here. The whole
     * list is rebound, and removing the last request leaves one row that getItemViewType turns
     * into the empty-state view.
     */
    public void remove(int position) {
        mUsersModel.remove(position);
        notifyDataSetChanged();
    }

}
