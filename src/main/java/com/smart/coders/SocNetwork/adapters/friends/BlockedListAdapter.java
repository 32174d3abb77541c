/*
 * Feeds a RecyclerView listing blocked users from a RealmList, with an ad header at adapter
 * position 0. User index is therefore adapter position minus one, and the item count is the list
 * size plus one. When the list is null or empty, getItemCount returns 1 and getItemViewType marks
 * that row as the empty view, so exactly one "no blocked friends" row shows. Each user row can
 * unfriend, after a confirmation dialog, or unblock through the server, and the row is removed
 * only when the call succeeds. Tapping the avatar or name opens ProfilePreviewActivity. Rows
 * animate up or down according to the direction of binding, tracked in mPreviousPosition.
 */
package com.smart.coders.SocNetwork.adapters.friends;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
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

public class BlockedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;
    private static final int EMPTY_VIEW = 3;

    /**
     * Position of the last bound row, compared with the next one to pick the animation direction.
     */
    private int mPreviousPosition = 0;
    private Activity mActivity;
    private RealmList<UsersModel> mUsersModel;
    private LayoutInflater mInflater;

    public BlockedListAdapter(Activity activity, RealmList<UsersModel> users) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        this.mUsersModel = users;

    }

    public RealmList<UsersModel> getFriends() {
        return this.mUsersModel;
    }

    /**
     * Replaces the list reference and rebinds every row, which may switch between the empty view
     * and header-plus-items.
     */
    public void setFriends(RealmList<UsersModel> mUsersModel) {
        this.mUsersModel = mUsersModel;
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {

        // A null or empty list turns every row into the empty view. With a count of 1, that gives
        // a single "no blocked friends" row and no header.
        if (mUsersModel == null || mUsersModel.size() == 0) {
            return EMPTY_VIEW;
        }

        // Example: 3 users give a count of 4, with position 0 as the header and positions 1 to 3
        // as users 0 to 2.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        RecyclerView.ViewHolder holder = null;

        // Any view type other than header or item falls through to the empty-view layout.
        if (viewType == TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.ads_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.blocked_list_item, parent, false);
            holder = new FriendsViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.empty_view_layout, parent, false);
            holder = new EmptyViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof FriendsViewHolder) {

            // Subtracts the header row: adapter position 1 reads user index 0.
            UsersModel user = mUsersModel.get(position - 1);
            FriendsViewHolder itemHolder = (FriendsViewHolder) holder;

            itemHolder.name.setText(user.getFullName());
            itemHolder.job.setText(user.getUserJob());

            String name = user.getFullName();
            int color = mActivity.getResources().getColor(R.color.colorPrimary);
            String c = String.valueOf(name.charAt(0));
            // The round letter tile uses the first character of the full name, "Bob" giving "B".
            // It is the avatar when no image path exists, and Glide's placeholder and error image
            // otherwise.
            TextDrawable drawable = TextDrawable.builder().buildRound(c, color);

            if (user.getUserImage() != null) {

                // Loads with the application context, so the request is tied to the application
                // rather than the activity. The bitmap is cropped to a circle to match the round
                // tile.
                Glide.with(mActivity.getApplicationContext())
                        .load("https://www.backend.example/Backend/" + user.getUserImage()).asBitmap().transform(new CropCircleTransformation(mActivity)).placeholder(drawable)
                        .error(drawable).into(itemHolder.avatar);

            } else {
                itemHolder.avatar.setImageDrawable(drawable);
            }


        } else if (holder instanceof HeaderViewHolder) {

            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            // The ad is requested only when the preference allows it; otherwise mAdView keeps its
            // layout visibility and no request is made.
            if (UserPreference.adsVisibility(mActivity)) {
                headerViewHolder.mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                headerViewHolder.mAdView.loadAd(adRequest);
            }

        } else if (holder instanceof EmptyViewHolder) {

            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.emptyView.setText(R.string.NoBlockedFriends);
        }


        // Example: binding position 5 after 4 passes true, and binding 3 after 5 passes false.
        // Every holder type, including the header and the empty row, gets this animation.
        if (position > mPreviousPosition) {
            AnimationView.animateY(holder, true);
        } else {
            AnimationView.animateY(holder, false);
        }
        mPreviousPosition = position;

    }


    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after a removal the rows below take new ids.
        return position;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header row, or the single empty row when there are no users.
        return mUsersModel != null ? mUsersModel.size() + 1 : 1;
    }


    /**
     * position is an index into mUsersModel, not an adapter position; callers pass the index of
     * the user they acted on. notifyDataSetChanged rebinds every visible row, the header included.
     */
    public void remove(int position) {
        // The caller gets this index from indexOf on the same list, so it matches the user acted
        // on.
        mUsersModel.remove(position);
        notifyDataSetChanged();
    }

    private class FriendsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatar;
        /**
         * Click handling is shared across four views, dispatched on view id in onClick.
         */
        TextView name, job, UnFriendBtn, UnBlockBtn;


        public FriendsViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.Avatar);
            name = (TextView) itemView.findViewById(R.id.UserName);
            job = (TextView) itemView.findViewById(R.id.UserJob);
            UnFriendBtn = (TextView) itemView.findViewById(R.id.UnFriendBtn);
            UnBlockBtn = (TextView) itemView.findViewById(R.id.UnBlockBtn);

            UnBlockBtn.setOnClickListener(this);
            UnFriendBtn.setOnClickListener(this);
            avatar.setOnClickListener(this);
            name.setOnClickListener(this);
        }

        /**
         * Allows the Lollipop-only scene transition calls below; they run only when isAndroid5 is
         * true.
         */
        @TargetApi(21)
        @Override
        public void onClick(View view) {

            // A row whose removal or update is not laid out yet has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // the first adapter position is the ads header
            final UsersModel usersModel = mUsersModel.get(getAdapterPosition() - 1);

            // Unfriending asks for confirmation first; the server call happens only on the Yes
            // button.
            if (view.getId() == R.id.UnFriendBtn) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Yes sends the request only while the user is still marked as a
                                // friend; otherwise the dialog closes with no effect.
                                if (usersModel.isFriends()) {
                                    UsersAPI usersAPI = APIService.createService(UsersAPI.class,
                                            Utils.getToken(mActivity), "https://www.backend.example/Backend/");
                                    usersAPI.UnFriend(usersModel.getId(), new Callback<ResponseModel>() {
                                        @Override
                                        public void success(ResponseModel updateResponseModel, Response response) {

                                            // Removes the row only after the server confirms: the
                                            // user tapped, wherever the list has moved it since.
                                            int index = mUsersModel.indexOf(usersModel);
                                            if (index != -1) {
                                                remove(index);
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {

                                            // On failure the row stays in the list and only a
                                            // server-error toast appears.
                                            Utils.Toast(mActivity, mActivity.getString(R.string.ServerError));

                                        }
                                    });

                                }
                                break;
                            // No simply dismisses the dialog.
                            case DialogInterface.BUTTON_NEGATIVE:

                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(mActivity.getString(R.string.Make_sure))
                        .setPositiveButton(mActivity.getString(R.string.Yes), dialogClickListener)
                        .setNegativeButton(mActivity.getString(R.string.No), dialogClickListener).show();
            } else if (view.getId() == R.id.UnBlockBtn) {

                // Unblocking runs at once, with no confirmation dialog.
                UsersAPI usersAPI = APIService.createService(UsersAPI.class, Utils.getToken(mActivity), "https://www.backend.example/Backend/");
                usersAPI.UnBlockRequestFriend(usersModel.getId(), new Callback<ResponseModel>() {
                    @Override
                    public void success(ResponseModel responseModel, retrofit.client.Response response) {
                        // Finds the user again by identity, because the row's position may have
                        // changed while the request was pending.
                        int index = mUsersModel.indexOf(usersModel);
                        if (index != -1) {
                            remove(index);
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The row is kept when the server call fails.
                        Utils.Toast(mActivity, mActivity.getString(R.string.ServerError));

                    }
                });

            } else if (view.getId() == R.id.Avatar) {

                // On Android 5 the tapped avatar is the shared element, matched through the
                // picture_profile transition name.
                if (Utils.isAndroid5()) {
                    Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", usersModel.getId());
                    String transitionName = mActivity.getString(R.string.picture_profile);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity, view, transitionName);
                    mActivity.startActivity(mIntent, options.toBundle());

                } else {
                    Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", usersModel.getId());
                    mActivity.startActivity(mIntent);
                }
            } else if (view.getId() == R.id.UserName) {

                // The name behaves like the avatar, with the tapped name view as the shared
                // element instead.
                if (Utils.isAndroid5()) {
                    Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", usersModel.getId());
                    String transitionName = mActivity.getString(R.string.picture_profile);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity, view, transitionName);
                    mActivity.startActivity(mIntent, options.toBundle());

                } else {
                    Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", usersModel.getId());
                    mActivity.startActivity(mIntent);
                }

            }
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        /**
         * Hidden or shown in onBindViewHolder according to the ads preference.
         */
        public AdView mAdView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mAdView = (AdView) itemView.findViewById(R.id.adView);


        }
    }

    /**
     * Its text is set to the no-blocked-friends string during binding, not in the constructor.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView emptyView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyView = (TextView) itemView.findViewById(R.id.empty);
        }
    }
}
