/*
 * Shows a user's friends from a RealmList in a RecyclerView. An ad header sits at adapter position
 * 0 and one row per friend follows it; an empty list instead shows a single row with an empty
 * message. getItemCount and getItemViewType share this layout: with n friends there are n + 1
 * rows, and adapter position p shows list index p - 1. onCreateViewHolder inflates a layout for
 * each view type, and onBindViewHolder fills it and plays a vertical animation whose direction
 * depends on the previously bound position. A tap on a friend row opens the profile preview with
 * that friend's id.
 */
package com.smart.coders.SocNetwork.adapters.friends;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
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
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.UsersModel;
import com.smart.coders.SocNetwork.preferences.UserPreference;
import com.smart.coders.SocNetwork.views.TextDrawable;

import io.realm.RealmList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class UserFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; the three
     * values only need to differ from each other.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;
    private static final int EMPTY_VIEW = 3;
    /**
     * Last adapter position bound; onBindViewHolder compares the new position with it, so rows
     * reached by scrolling towards higher positions animate one way and the rest the other.
     */
    private int mPreviousPosition = 0;
    private RealmList<UsersModel> mUsersModel;
    private Activity mActivity;
    private LayoutInflater mInflater;


    /**
     * The list is held by reference, and the inflater is built once from the activity and reused
     * for every row.
     */
    public UserFriendsAdapter(Activity mActivity, RealmList<UsersModel> users) {
        this.mActivity = mActivity;
        mInflater = LayoutInflater.from(mActivity);
        this.mUsersModel = users;
    }

    public RealmList<UsersModel> getFriends() {
        return mUsersModel;
    }

    /**
     * Replaces the whole list and rebinds every row; mPreviousPosition is left as it was.
     */
    public void setFriends(RealmList<UsersModel> dataset) {
        this.mUsersModel = dataset;
        notifyDataSetChanged();
    }

    /**
     * position is the index into mUsersModel; its row sits one below, after the header.
     */
    public void remove(int position) {
        mUsersModel.remove(position);
        notifyItemRemoved(position + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The empty check comes first because an empty list still has one row at position 0, which
        // must become the empty view rather than the header. With three friends, position 0 is the
        // header and positions 1 to 3 are items.
        return mUsersModel.size() == 0 ? EMPTY_VIEW : isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_HEADER) {
            View layoutView = mInflater.inflate(R.layout.ads_header, parent, false);
            viewHolder = new HeaderViewHolder(layoutView);
        } else if (viewType == TYPE_ITEM) {
            View layoutView = mInflater.inflate(R.layout.user_friends_item, parent, false);
            viewHolder = new FriendsViewHolder(layoutView);
        } else {
            View layoutView = mInflater.inflate(R.layout.empty_view_layout, parent, false);
            viewHolder = new EmptyViewHolder(layoutView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FriendsViewHolder) {
            // Subtract one for the header: adapter position 1 reads friend 0.
            UsersModel usersModel = mUsersModel.get(position - 1);
            final FriendsViewHolder friendsViewHolder = (FriendsViewHolder) holder;
            friendsViewHolder.name.setText(usersModel.getFullName());
            friendsViewHolder.job.setText(usersModel.getUserJob());
            // The fallback avatar is a round drawable with the first letter of the full name in
            // the primary color. It serves as the placeholder, as the error image, and as the
            // image itself when the user has none.
            String Name = usersModel.getFullName();
            int Color = mActivity.getResources().getColor(R.color.colorPrimary);
            String First = String.valueOf(Name.charAt(0));
            TextDrawable Text = TextDrawable.builder().buildRound(First, Color);
            if (usersModel.getUserImage() != null) {
                // The stored image path is appended to a fixed server prefix, and the bitmap is
                // cropped to a circle. The letter drawable shows while loading and if the load
                // fails.
                Glide.with(mActivity.getApplicationContext())
                        .load("https://www.backend.example/Backend/" + usersModel.getUserImage())
                        .asBitmap()
                        .transform(new CropCircleTransformation(mActivity))
                        .placeholder(Text)
                        .error(Text)
                        .into(friendsViewHolder.avatar);
            } else {
                friendsViewHolder.avatar.setImageDrawable(Text);
            }
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // The ad is made visible and a fresh request is sent only when the ads preference
            // allows it; otherwise the header keeps the visibility it was inflated with.
            if (UserPreference.adsVisibility(mActivity)) {
                headerViewHolder.mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                headerViewHolder.mAdView.loadAd(adRequest);
            }
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.emptyView.setText(R.string.NoFriendsChat);
        }

        //Animate
        if (position > mPreviousPosition) {
            AnimationView.animateY(holder, true);
        } else {
            AnimationView.animateY(holder, false);
        }
        mPreviousPosition = position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position itself, so it follows the row slot rather than the friend
        // shown in it.
        return position;
    }

    @Override
    public int getItemCount() {
        // n friends give n + 1 rows because of the header; zero friends give one row for the empty
        // message.
        return mUsersModel.size() > 0 ? mUsersModel.size() + 1 : 1;
    }


    //Ads
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public AdView mAdView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mAdView = (AdView) itemView.findViewById(R.id.adView);
        }
    }

    public class FriendsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView avatar;
        public TextView name;
        public TextView job;

        public FriendsViewHolder(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.Avatar);
            name = (TextView) v.findViewById(R.id.UserName);
            job = (TextView) v.findViewById(R.id.UserJob);
            // The whole row view is the click target and the holder is its listener.
            v.setOnClickListener(this);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onClick(View v) {
            // A row whose removal or update is not laid out yet has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Subtract one for the header: tapping the row at adapter position 2 opens friend
            // index 1.
            UsersModel usersModel = mUsersModel.get(getAdapterPosition() - 1);
            // When Utils.isAndroid5() returns true, the tapped row is passed as the shared element
            // under the profile-picture transition name. Otherwise the same intent starts without
            // a transition.
            if (Utils.isAndroid5()) {
                Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                mIntent.putExtra("userID", usersModel.getId());
                String TransitionName = mActivity.getString(R.string.picture_profile);
                ActivityOptions mActivityOptions = ActivityOptions.makeSceneTransitionAnimation(mActivity, v, TransitionName);
                mActivity.startActivity(mIntent, mActivityOptions.toBundle());
            } else {
                Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                mIntent.putExtra("userID", usersModel.getId());
                mActivity.startActivity(mIntent);
            }
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView emptyView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyView = (TextView) itemView.findViewById(R.id.empty);
        }
    }
}
