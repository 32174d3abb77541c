/*
 * Lists users to start a chat with: an ad header at position 0, then one row per user showing
 * name, online indicator and avatar, or one placeholder row when the list is null or empty. Row n
 * shows list entry n-1, both when binding and in the click handler. Tapping a row closes the
 * drawers of MainActivity's static right drawer layout and starts MessagingActivity for that user.
 * The tap also passes on any "message" extra the hosting activity was started with.
 * mPreviousPosition keeps the last bound position to pick each row's animation direction.
 */
package com.smart.coders.SocNetwork.adapters.friends;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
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

public class FriendsChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * May be null; getItemViewType and getItemCount treat null like an empty list, so no item row
     * is bound then.
     */
    private RealmList<UsersModel> mUsersModel;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private int mPreviousPosition=0;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_ITEM = 1;
    private static final int EMPTY_VIEW = 3;

    public FriendsChatAdapter(Activity activity, RealmList<UsersModel> models){
        this.mActivity=activity;
        this.mInflater= LayoutInflater.from(activity);
        this.mUsersModel=models;

    }

    public RealmList<UsersModel> getFriends() {
        return mUsersModel;
    }

    public void setFriends(RealmList<UsersModel> models) {
        mUsersModel = models;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_ITEM;

        // Null and empty both give the placeholder, and getItemCount then returns 1, so only
        // position 0 exists.
        if (mUsersModel == null || mUsersModel.size() == 0) {
            type = EMPTY_VIEW;
        } else if (position == 0) {
            type = TYPE_HEADER;
        }

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder ;

        if (viewType == TYPE_HEADER) {
            View header = mInflater.inflate(R.layout.ads_header, parent, false);
            holder=new HeaderViewHolder(header);
        }else if (viewType == TYPE_ITEM) {
            View view=mInflater.inflate(R.layout.friends_chat_item,parent,false);
            holder=new FriendsViewHolder(view);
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

            // The indicator shows only when the network check passes and the status is exactly
            // "online"; a null status or no network instead shows the connection toast, once for
            // each bind of such a row.
            if (usersModel.getUserStatus() != null && Utils.isNetworkAvailable(mActivity)) {
                if (usersModel.getUserStatus().equals("online")) {
                    friendsViewHolder.statusInd.setVisibility(View.VISIBLE);
                } else {
                    friendsViewHolder.statusInd.setVisibility(View.GONE);
                }
            } else {
                Utils.Toast(mActivity, mActivity.getString(R.string.InternertConnection));
            }

            // The first letter of the full name is drawn as a round primary-coloured badge. It is
            // used directly when there is no image, and otherwise as Glide's placeholder and error
            // image.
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
            // The ad is loaded only when the preference allows it, with a new request on each
            // header bind.
            if (UserPreference.adsVisibility(mActivity) ) {
                headerHolder.mAdView.setVisibility(View.VISIBLE);

                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                headerHolder.mAdView.loadAd(adRequest);
            }
        }  else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.emptyView.setText(R.string.NoFriendsChat);
        }

        // Increasing positions (e.g. 5 after 4) animate with true and all others with false; the
        // position is then stored for the next bind.
        if (position > mPreviousPosition)
            AnimationView.animateY(holder, true);

        else
            AnimationView.animateY(holder, false);

        mPreviousPosition = position;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow rows, not users.
        return position;
    }

    @Override
    public int getItemCount() {
        // A non-null list gives one row per user plus the header, so 0 users give 1 row (the
        // placeholder) and 4 give 5; a null list gives the single placeholder row.
        return mUsersModel!=null ?mUsersModel.size()+1 :1;
    }

    public class FriendsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        Button statusInd;
        TextView name;
        ImageView avatar;

        public FriendsViewHolder(View itemView) {
            super(itemView);
            statusInd=(Button)itemView.findViewById(R.id.statusInd);
            avatar=(ImageView)itemView.findViewById(R.id.Avatar);
            name=(TextView)itemView.findViewById(R.id.UserName);

            // The whole row is the click target, so any tap on it opens the conversation.
            itemView.setOnClickListener(this);

        }


        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onClick(View v) {

            // A row whose removal or update is not laid out yet has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Closes the drawers through MainActivity's static layout reference, so that field
            // must already be set when a row is tapped.
            MainActivity.mDrawerLayoutRight.closeDrawers();

            // Subtracting 1 skips the header to get the list index.
            final UsersModel usersModel = mUsersModel.get(getAdapterPosition() - 1);

            // When the host activity was started with extras, its "message" string, or null if
            // there is none, is forwarded to MessagingActivity under the same key.
            if (mActivity.getIntent().getExtras() != null) {

                String message = mActivity.getIntent().getExtras().getString("message");

                Configuration config = mActivity.getResources().getConfiguration();

                // Screens whose smallest width is 600dp or more and smaller ones both start
                // MessagingActivity with conversationID 0 and the user's id as recipientID.
                if (config.smallestScreenWidthDp >= 600) {
                    Intent messagingIntent = new Intent(mActivity, MessagingActivity.class);
                    messagingIntent.putExtra("conversationID", 0);
                    messagingIntent.putExtra("recipientID", usersModel.getId());
                    messagingIntent.putExtra("message", message);
                    mActivity.startActivity(messagingIntent);

                } else {
                    Intent messagingIntent = new Intent(mActivity, MessagingActivity.class);
                    messagingIntent.putExtra("conversationID", 0);
                    messagingIntent.putExtra("recipientID", usersModel.getId());
                    messagingIntent.putExtra("message", message);
                    mActivity.startActivity(messagingIntent);
                }
            } else {

                // Without host extras, the same intent is sent with no "message" extra.
                Configuration config = mActivity.getResources().getConfiguration();

                if (config.smallestScreenWidthDp >= 600) {
                    Intent messagingIntent = new Intent(mActivity, MessagingActivity.class);
                    messagingIntent.putExtra("conversationID", 0);
                    messagingIntent.putExtra("recipientID", usersModel.getId());
                    mActivity.startActivity(messagingIntent);

                } else {
                    Intent messagingIntent = new Intent(mActivity, MessagingActivity.class);
                    messagingIntent.putExtra("conversationID", 0);
                    messagingIntent.putExtra("recipientID", usersModel.getId());
                    mActivity.startActivity(messagingIntent);
                }
            }

        }
    }

    /**
     * Placeholder row shown when the list is null or empty; its text is set on bind.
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
