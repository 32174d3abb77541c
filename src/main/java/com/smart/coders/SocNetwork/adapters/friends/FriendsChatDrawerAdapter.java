/*
 * Fills the right-hand chat drawer with one row per user in a Realm list, showing the name, an
 * online marker and a round avatar, and opens a chat with the tapped user. setFriends swaps the
 * list and rebinds every row. onCreateViewHolder picks a layout from getItemViewType, and
 * onBindViewHolder fills the holder, then slides it in with a direction chosen from the position
 * bound before it. The list reference is shared by the adapter, the holders' click handlers and
 * any caller of getFriends, so changes made through any of them show on the next bind.
 */
package com.smart.coders.SocNetwork.adapters.friends;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.messages.MessagingActivity;
import com.smart.coders.SocNetwork.animation.AnimationView;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.UsersModel;
import com.smart.coders.SocNetwork.preferences.UserPreference;
import com.smart.coders.SocNetwork.views.TextDrawable;

import io.realm.RealmList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FriendsChatDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes only need to differ from each other; EMPTY_VIEW selects the placeholder
     * layout in onCreateViewHolder.
     */
    private static final int TYPE_ITEM = 1;
    private static final int EMPTY_VIEW = 3;
    private RealmList<UsersModel> mUsersModel;
    /**
     * Position bound last; onBindViewHolder compares each new position against it to choose the
     * slide direction.
     */
    private int mPreviousPosition = 0;
    private Activity mActivity;
    private LayoutInflater mInflater;

    public FriendsChatDrawerAdapter(Activity activity, RealmList<UsersModel> users) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mUsersModel = users;
    }

    public RealmList<UsersModel> getFriends() {
        return mUsersModel;
    }

    /**
     * Replaces the shown list and rebinds every row; passing null makes getItemCount report zero.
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
        // The type depends only on the list size, not on the position, so all rows of a non-empty
        // list share the friend layout.
        if (mUsersModel.size() == 0) {
            return EMPTY_VIEW;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == TYPE_ITEM) {
            View v = mInflater.inflate(R.layout.friends_chat_item_drawer, parent, false);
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
            // Positions map straight onto list indices because no header row is inserted before
            // the friends.
            UsersModel usersModel = mUsersModel.get(position);
            FriendsViewHolder friendsViewHolder = (FriendsViewHolder) holder;
            friendsViewHolder.name.setText(usersModel.getFullName());
            // The online marker is updated only when a status is known and the device is online.
            // Otherwise a connection toast is shown for the row being bound, and the marker keeps
            // whatever visibility the recycled view last had.
            if (usersModel.getUserStatus() != null && Utils.isNetworkAvailable(mActivity)) {
                if (usersModel.getUserStatus().equals("online")) {
                    friendsViewHolder.statusInd.setVisibility(View.VISIBLE);
                } else {
                    friendsViewHolder.statusInd.setVisibility(View.GONE);
                }
            } else {
                Utils.Toast(mActivity, mActivity.getString(R.string.InternertConnection));
            }
            {
                // Using first letter and color to avatar
                String Name = usersModel.getFullName();
                int color = mActivity.getResources().getColor(R.color.colorPrimary);

                String s;
                // The avatar letter is the first character of the full name, so the name must be
                // non-empty or charAt throws.
                s = String.valueOf(Name.charAt(0));

                TextDrawable drawable =
                        TextDrawable.builder()
                                .buildRound(s, color);

                // With an image path, Glide loads it from the backend base URL as a circle-cropped
                // bitmap and shows the letter badge while loading and on failure. Without a path,
                // the badge is set directly.
                if (usersModel.getUserImage() != null) {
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
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            if (UserPreference.adsVisibility(mActivity)) {
                headerViewHolder.mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                headerViewHolder.mAdView.loadAd(adRequest);
            }
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.emptyView.setText(R.string.NoFriendsChat);
        }
        // Slide direction follows scrolling: binding position 7 right after 6 passes true, and
        // binding 5 after 6 passes false.
        if (position > mPreviousPosition) {
            AnimationView.animateY(holder, true);
        } else {
            AnimationView.animateY(holder, false);
        }
        mPreviousPosition = position;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a user's id shifts when a row above it is removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return mUsersModel != null ? mUsersModel.size() : 0;
    }

    /**
     * Holder for one friend row; the whole row is the click target.
     */
    public class FriendsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
          {
        ImageView avatar;
        TextView name;
        Button statusInd;
        public FriendsViewHolder(View itemView) {
            super(itemView);
            statusInd = (Button) itemView.findViewById(R.id.statusInd);
            avatar = (ImageView) itemView.findViewById(R.id.Avatar);
            name = (TextView) itemView.findViewById(R.id.UserName);
            itemView.setOnClickListener(this);
        }

        @TargetApi(21)
        @Override
        public void onClick(View view) {
            // A row whose removal or update is not laid out yet has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The right drawer is closed through MainActivity's static layout before the chat
            // opens, so that field must be non-null here.
            MainActivity.mDrawerLayoutRight.closeDrawers();
            final UsersModel usersModel = mUsersModel.get(getAdapterPosition());
            // Chat
            if (mActivity.getIntent().getExtras()!= null){
                String message = mActivity.getIntent().getExtras().getString("message");
                Configuration configuration = mActivity.getResources().getConfiguration();
                if (configuration.smallestScreenWidthDp >= 600) {
                    Intent mIntent = new Intent(mActivity, MessagingActivity.class);
                    mIntent.putExtra("conversationID", 0);
                    mIntent.putExtra("recipientID", usersModel.getId());
                    mIntent.putExtra("message",message);
                    mActivity.startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(mActivity, MessagingActivity.class);
                    mIntent.putExtra("conversationID", 0);
                    mIntent.putExtra("recipientID", usersModel.getId());
                    mIntent.putExtra("message",message);
                    mActivity.startActivity(mIntent);

                }
            } else {
                Configuration configuration = mActivity.getResources().getConfiguration();
                if (configuration.smallestScreenWidthDp >= 600) {
                    Intent mIntent = new Intent(mActivity, MessagingActivity.class);
                    mIntent.putExtra("conversationID", 0);
                    mIntent.putExtra("recipientID", usersModel.getId());
                    mActivity.startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(mActivity, MessagingActivity.class);
                    mIntent.putExtra("conversationID", 0);
                    mIntent.putExtra("recipientID", usersModel.getId());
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
}
