/*
 * Lists the friend requests the user has sent, with an ad header at row 0 and one row per request
 * after it, or one placeholder row when there are none. Adapter row r shows list entry r - 1 in
 * both binding and clicks. Tapping cancel calls the users API and, on success, drops the entry
 * from the list through remove and redraws everything; tapping the avatar or name opens that
 * user's profile preview. The list is held by reference, handed out by getFriends and replaceable
 * through setFriends.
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

public class SentRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;
    private static final int EMPTY_VIEW = 3;
    private Activity mActivity;
    /**
     * Position of the last bound row, compared on each bind to choose the slide direction.
     */
    private int mPreviousPosition = 0;
    private LayoutInflater mInflater;
    /**
     * Backing list shared with the cancel callback, which removes entries from it in place;
     * getFriends hands out this same object, so callers see those removals.
     */
    private RealmList<UsersModel> mUsersModel;

    public SentRequestAdapter(Activity context, RealmList<UsersModel> mUsersModel) {
        mActivity = context;
        mInflater = LayoutInflater.from(context);
        this.mUsersModel = mUsersModel;
    }


    /**
     * Returns the held list itself, so entries a caller changes through it show on screen only
     * after a notify call.
     */
    public RealmList<UsersModel> getFriends() {
        return mUsersModel;
    }

    /**
     * Replaces the list and redraws every row; null is accepted and yields a single placeholder
     * row.
     */
    public void setFriends(RealmList<UsersModel> mUsersModel) {
        this.mUsersModel = mUsersModel;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A null list is handled here as well as an empty one, matching getItemCount's count of 1
        // for null: one placeholder row and no header.
        if (mUsersModel == null || mUsersModel.size() == 0) {

            return EMPTY_VIEW;
        }
        // Otherwise row 0 is the ad header and rows 1 to size are requests.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.ads_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.sent_request_item, parent, false);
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
            // Row 1 is list entry 0, since the header takes row 0; a row shows only name, job and
            // avatar, with its cancel button always present.
            final UsersModel usersModel = mUsersModel.get(position - 1);
            final FriendsViewHolder friendsViewHolder = (FriendsViewHolder) holder;
            friendsViewHolder.name.setText(usersModel.getFullName());
            friendsViewHolder.job.setText(usersModel.getUserJob());

            // Set up TextDrawable
            String name = usersModel.getFullName();
            // The initial badge is both the avatar fallback and Glide's placeholder and error
            // image.
            int color = mActivity.getResources().getColor(R.color.colorPrimary);
            String firstChar = String.valueOf(name.charAt(0));
            TextDrawable drawable = TextDrawable.builder().buildRound(firstChar, color);

            if (usersModel.getUserImage() != null) {
                Glide.with(mActivity.getApplicationContext()).load("https://api.example/Backend/" + usersModel.getUserImage()).asBitmap()
                        .transform(new CropCircleTransformation(mActivity))
                        .placeholder(drawable).error(drawable).into(friendsViewHolder.avatar);
            } else {
                friendsViewHolder.avatar.setImageDrawable(drawable);
            }


        } else if (holder instanceof HeaderViewHolder) {

            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            // The ad loads only when the user's ad preference allows it.
            if (UserPreference.adsVisibility(mActivity)) {
                headerHolder.mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                headerHolder.mAdView.loadAd(adRequest);
            }

        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.emptyView.setText(R.string.NoSentRequest);

        }

        // Row 5 bound after row 4 slides with true, row 3 after row 5 with false; every holder
        // type animates.
        if (position > mPreviousPosition) {
            AnimationView.animateY(holder, true);
        } else {
            AnimationView.animateY(holder, false);
        }
        mPreviousPosition = position;


    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes as rows are removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header or placeholder: three requests give 4 rows, while none or a
        // null list give 1.
        return mUsersModel != null ? mUsersModel.size() + 1 : 1;
    }

    /**
     * Takes a list index, not an adapter row: removing index 1 of three drops adapter row 2, and
     * the full redraw rebinds every row with its new offset. Removing the last entry leaves size
     * 0, so the next layout shows the placeholder.
     */
    public void remove(int position) {
        mUsersModel.remove(position);
        notifyDataSetChanged();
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
     * Holds one request row and handles taps on its cancel button, avatar and name.
     */
    public class FriendsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatar;
        TextView name;
        TextView job;
        TextView CancelFriendBtn;


        public FriendsViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.Avatar);
            name = (TextView) itemView.findViewById(R.id.UserName);
            job = (TextView) itemView.findViewById(R.id.UserJob);
            CancelFriendBtn = (TextView) itemView.findViewById(R.id.CancelFriendBtn);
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
            // Subtracts the header row to get the list entry, which the cancel callback captures
            // by reference.
            final UsersModel usersModel = mUsersModel.get(getAdapterPosition() - 1);
            if (view.getId() == R.id.CancelFriendBtn) {

                //Cancel request
                UsersAPI usersAPI = APIService.createService(UsersAPI.class, Utils.getToken(mActivity), "https://api.example/Backend/");
                usersAPI.cancelRequestFriend(usersModel.getId(), new Callback<ResponseModel>() {
                    @Override
                    public void success(ResponseModel responseModel, Response response) {

                        // On success the tapped request's row is dropped from the list, wherever
                        // the list has moved it since the tap.
                        int index = mUsersModel.indexOf(usersModel);
                        // If the list was replaced or the entry already removed, indexOf gives -1
                        // and nothing is removed.
                        if (index != -1) {
                            remove(index);
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed cancel leaves the row in place and shows a server-error toast.
                        Utils.Toast(mActivity, mActivity.getString(R.string.ServerError));
                    }
                });

            } else if (view.getId() == R.id.Avatar) {


                // makeSceneTransitionAnimation needs Lollipop, as the TargetApi annotation marks;
                // otherwise the profile opens with a plain intent.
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
            } else if (view.getId() == R.id.UserName) {

                // The name opens the same profile as the avatar, with the name view as the shared
                // element.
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
