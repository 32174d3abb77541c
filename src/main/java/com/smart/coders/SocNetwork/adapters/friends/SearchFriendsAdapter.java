/*
 * Shows user search results in a RecyclerView, with an ad header at row 0 and one row per user
 * after it, or a single placeholder row when the result list is empty. Adapter row r shows list
 * entry r - 1, and both binding and the click handler rely on that one-row offset. Each user row
 * picks which buttons and labels to show from the user's friend, blocked and pending flags.
 * Tapping add or cancel calls the users API and, on success, flips the pending flag and redraws
 * that row; tapping the avatar or name opens the profile preview for that user.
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

public class SearchFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View-type codes returned by getItemViewType and read back in onCreateViewHolder; the header
     * type only ever applies to row 0.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;
    private static final int EMPTY_VIEW = 3;
    private Activity mActivity;
    /**
     * Adapter position of the most recently bound row, shared by every bind of every holder type;
     * comparing against it picks the slide direction in onBindViewHolder.
     */
    private int mPreviousPosition = 0;
    private LayoutInflater mInflater;
    /**
     * List backing the user rows, read by binding and by the click callbacks; the callbacks search
     * it again with indexOf when the server answers, so they act on whatever list is current then.
     */
    private RealmList<UsersModel> mUsersModel;

    /**
     * The list may be null, in which case getItemCount reports no rows at all until setFriends
     * supplies one.
     */
    public SearchFriendsAdapter(Activity context, RealmList<UsersModel> mUsersModel) {
        mActivity = context;
        mInflater = LayoutInflater.from(context);
        this.mUsersModel = mUsersModel;
    }

    /**
     * Replaces the backing list and redraws every row; a request callback still in flight for a
     * user not in the new list finds index -1 and redraws nothing.
     */
    public void setFriends(RealmList<UsersModel> mUsersModel) {
        this.mUsersModel = mUsersModel;
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // An empty list makes every position the placeholder; getItemCount then returns 1, so
        // exactly one placeholder row is shown and no ad header. With a null list getItemCount is
        // 0, so no position is asked for.
        if (mUsersModel.size() == 0) {

            return EMPTY_VIEW;
        }
        // With entries, row 0 is the ad header and rows 1 to size are users, e.g. three users give
        // rows 0 to 3.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        // Each view type gets its own layout and holder; any type other than header or item, which
        // here can only be EMPTY_VIEW, gets the placeholder layout.
        if (viewType == TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.ads_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.search_friends_item, parent, false);
            holder = new FriendsViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.empty_view_layout, parent, false);
            holder = new EmptyViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FriendsViewHolder) {
            // Subtracts the header row: adapter row 1 shows list entry 0, row 3 shows entry 2.
            final UsersModel usersModel = mUsersModel.get(position - 1);
            final FriendsViewHolder friendsViewHolder = (FriendsViewHolder) holder;
            friendsViewHolder.name.setText(usersModel.getFullName());
            friendsViewHolder.job.setText(usersModel.getUserJob());


            // The first matching flag decides the row's state, so a user flagged as both friend
            // and pending shows as friend. Every branch sets all four views, so nothing of the
            // user a recycled holder showed before stays.
            if (usersModel.isFriends()) {
                friendsViewHolder.addFriendBtn.setVisibility(View.GONE);
                friendsViewHolder.BlockedWarning.setVisibility(View.GONE);
                friendsViewHolder.Pending.setVisibility(View.GONE);
                friendsViewHolder.CancelFriendBtn.setVisibility(View.GONE);
            } else if (usersModel.isBlocked()) {

                friendsViewHolder.addFriendBtn.setVisibility(View.GONE);
                friendsViewHolder.BlockedWarning.setVisibility(View.VISIBLE);
                friendsViewHolder.Pending.setVisibility(View.GONE);
                friendsViewHolder.CancelFriendBtn.setVisibility(View.GONE);
            }
            else if (usersModel.isPending()) {
                friendsViewHolder.addFriendBtn.setVisibility(View.GONE);
                friendsViewHolder.BlockedWarning.setVisibility(View.GONE);
                friendsViewHolder.Pending.setVisibility(View.VISIBLE);
                friendsViewHolder.CancelFriendBtn.setVisibility(View.VISIBLE);
            }else if (usersModel.isPendingRequest()) {
                friendsViewHolder.addFriendBtn.setVisibility(View.GONE);
                friendsViewHolder.BlockedWarning.setVisibility(View.GONE);
                friendsViewHolder.Pending.setVisibility(View.VISIBLE);
                friendsViewHolder.CancelFriendBtn.setVisibility(View.GONE);
            } else if (usersModel.isBlockedRequest()) {
                friendsViewHolder.addFriendBtn.setVisibility(View.GONE);
                friendsViewHolder.BlockedWarning.setVisibility(View.GONE);
                friendsViewHolder.Pending.setVisibility(View.GONE);
                friendsViewHolder.CancelFriendBtn.setVisibility(View.GONE);
            } else {
                friendsViewHolder.addFriendBtn.setVisibility(View.VISIBLE);
                friendsViewHolder.BlockedWarning.setVisibility(View.GONE);
                friendsViewHolder.Pending.setVisibility(View.GONE);
                friendsViewHolder.CancelFriendBtn.setVisibility(View.GONE);
            }


            // Set up TextDrawable
            String name = usersModel.getFullName();
            // The fallback avatar is a round badge with the name's first character on the primary
            // color; it also serves as Glide's placeholder and error image.
            int color = mActivity.getResources().getColor(R.color.colorPrimary);
            String firstChar = String.valueOf(name.charAt(0));
            TextDrawable drawable = TextDrawable.builder().buildRound(firstChar, color);

            // With an image path, Glide loads the base URL plus that path as a circle-cropped
            // bitmap into the avatar, showing the badge while loading or if loading fails; without
            // a path the badge is set directly.
            if (usersModel.getUserImage() != null) {
                Glide.with(mActivity.getApplicationContext()).load("https://api.example/Backend/" + usersModel.getUserImage()).asBitmap()
                        .transform(new CropCircleTransformation(mActivity))
                        .placeholder(drawable).error(drawable).into(friendsViewHolder.avatar);
            } else {
                friendsViewHolder.avatar.setImageDrawable(drawable);
            }


        } else if (holder instanceof HeaderViewHolder) {

            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            // The ad is made visible and a fresh request loaded on each bind of the header, and
            // only when the user's ad preference allows; otherwise the view keeps whatever
            // visibility the layout gave it.
            if (UserPreference.adsVisibility(mActivity)) {
                headerHolder.mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                headerHolder.mAdView.loadAd(adRequest);
            }

        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.emptyView.setText(R.string.NoResult);

        }

        // Slide direction follows scroll direction: binding row 5 after row 4 passes true, binding
        // row 3 after row 5 passes false. Header and placeholder rows animate as well.
        if (position > mPreviousPosition) {
            AnimationView.animateY(holder, true);
        } else {
            AnimationView.animateY(holder, false);
        }
        mPreviousPosition = position;

    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it moves with the row and does not follow a user when
        // the list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, or for the placeholder when the list is empty: two users
        // give 3 rows, none gives 1, and a null list gives 0.
        return mUsersModel != null ? mUsersModel.size() + 1 : 0;
    }


    /**
     * Holds the banner ad view of the header layout.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public AdView mAdView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            mAdView = (AdView) itemView.findViewById(R.id.adView);

        }
    }

    /**
     * Holds the text view that the placeholder row fills with the no-result message.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView emptyView;


        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyView = (TextView) itemView.findViewById(R.id.empty);

        }
    }


    /**
     * Holds one user row and handles taps on its add and cancel buttons, avatar and name; onClick
     * maps the tapped row back to the list through the same one-row header offset as binding.
     */
    private class FriendsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatar;
        TextView name;
        TextView job;
        TextView addFriendBtn;
        TextView CancelFriendBtn;
        TextView BlockedWarning;
        TextView Pending;


        public FriendsViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.Avatar);
            name = (TextView) itemView.findViewById(R.id.UserName);
            job = (TextView) itemView.findViewById(R.id.UserJob);
            BlockedWarning = (TextView) itemView.findViewById(R.id.blocked);
            Pending = (TextView) itemView.findViewById(R.id.Pending);
            addFriendBtn = (TextView) itemView.findViewById(R.id.AddFriend);
            CancelFriendBtn = (TextView) itemView.findViewById(R.id.CancelFriendBtn);
            addFriendBtn.setOnClickListener(this);
            CancelFriendBtn.setOnClickListener(this);
            avatar.setOnClickListener(this);
            name.setOnClickListener(this);

        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onClick(View view) {
            // A row whose removal or update is not laid out yet has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The list entry is read once at tap time and captured by the callbacks below, so they
            // update that user even if rows shift before the reply.
            final UsersModel usersModel = mUsersModel.get(getAdapterPosition() - 1);
            if (view.getId() == R.id.AddFriend) {
                // The add request is sent only for users not already friends; for friends, binding
                // hides the button anyway.
                if (!usersModel.isFriends()) {

                    //sent request
                    UsersAPI usersAPI = APIService.createService(UsersAPI.class, Utils.getToken(mActivity), "https://api.example/Backend/");
                    usersAPI.sentRequestFriend(usersModel.getId(), new Callback<ResponseModel>() {
                        @Override
                        public void success(ResponseModel responseModel, Response response) {

                            // Marking the user pending makes the next bind take the pending
                            // branch, showing the pending label and cancel button, unless the
                            // friend or blocked flag is set first.
                            usersModel.setPending(true);
                            // The tapped user's row is found when the response arrives, wherever
                            // the list has moved it since the click.
                            int index = mUsersModel.indexOf(usersModel);
                            if (index != -1) {
                                // Adds back the header offset: list index 2 is redrawn as adapter
                                // row 3.
                                notifyItemChanged(index + 1);
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure nothing in the row changes; only a server-error toast is
                            // shown.
                            Utils.Toast(mActivity, mActivity.getString(R.string.ServerError));
                        }
                    });
                }

            }  else if (view.getId() == R.id.CancelFriendBtn) {

                //cancel request
                UsersAPI usersAPI = APIService.createService(UsersAPI.class, Utils.getToken(mActivity), "https://api.example/Backend/");
                // Binding shows cancel only in the pending branch; on success the pending flag is
                // cleared so the next bind falls through to the later checks, ending at the add
                // button if no other flag is set.
                usersAPI.cancelRequestFriend(usersModel.getId(), new Callback<ResponseModel>() {
                    @Override
                    public void success(ResponseModel responseModel, Response response) {

                        usersModel.setPending(false);
                        int index = mUsersModel.indexOf(usersModel);
                        if (index != -1) {
                            notifyItemChanged(index + 1);
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Utils.Toast(mActivity, mActivity.getString(R.string.ServerError));
                    }
                });

            }


            else if (view.getId() == R.id.Avatar) {


                // makeSceneTransitionAnimation needs Lollipop, which the TargetApi annotation
                // marks; when Utils.isAndroid5() is false the profile opens without a
                // shared-element animation.
                if (Utils.isAndroid5()) {
                    Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                    // The profile screen learns which user to show from the userID extra.
                    mIntent.putExtra("userID", usersModel.getId());
                    String transitionName = mActivity.getString(R.string.picture_profile);
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(mActivity, view, transitionName);
                    mActivity.startActivity(mIntent, options.toBundle());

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
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(mActivity, view, transitionName);
                    mActivity.startActivity(mIntent, options.toBundle());

                } else {
                    Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", usersModel.getId());
                    mActivity.startActivity(mIntent);
                }
            }
        }
    }
}
