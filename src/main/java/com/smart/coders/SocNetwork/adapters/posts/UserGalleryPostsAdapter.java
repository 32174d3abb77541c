/*
 * Feeds a RecyclerView with a user's posts as a gallery, with one ad header row at position 0 and
 * each post one row below its list index. getItemCount counts the header plus the posts,
 * getItemViewType picks a header, post or empty-view row, and onBindViewHolder fills it. Binding,
 * clicks and removal all treat post index as adapter position minus one. A post row shows an
 * image, a video thumbnail or nothing depending on feed type, and a tap opens either the video
 * player or the single-post screen. Every bound row also slides in vertically, in a direction that
 * depends on the last bound position.
 */
package com.smart.coders.SocNetwork.adapters.posts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.media.VideoPlayerActivity;
import com.smart.coders.SocNetwork.activities.posts.SinglePostActivity;
import com.smart.coders.SocNetwork.animation.AnimationView;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.PostsModel;
import com.smart.coders.SocNetwork.preferences.UserPreference;
import com.smart.coders.SocNetwork.progressListenner.MyProgressTarget;
import com.smart.coders.SocNetwork.progressListenner.ProgressTarget;

import io.realm.RealmList;

public class UserGalleryPostsAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; only the
     * fact that they differ matters.
     */
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_ITEM = 1;
    private static final int EMPTY_VIEW = 3;
    public Activity mActivity;
    private LayoutInflater mInflater;
    private RealmList<PostsModel> mPostsModel;
    /**
     * Position of the last bound row, compared on the next bind to guess the scroll direction; it
     * starts at 0, so the first rows below the header animate as if moving down.
     */
    private int mPreviousPosition = 0;

    public UserGalleryPostsAdapter(Activity activity, RealmList<PostsModel> posts) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mPostsModel = posts;
    }

    public RealmList<PostsModel> getUserFeeds() {
        return mPostsModel;
    }

    /**
     * Replaces the whole list and redraws every row; no item-level change notifications are sent.
     */
    public void setUserFeeds(RealmList<PostsModel> posts) {
        mPostsModel = posts;
        notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemViewType(int position) {

        // With an empty list every position is an empty-view row, and since getItemCount then
        // returns 1, the screen shows a single empty message in place of the header. Otherwise
        // position 0 is the header and every later position is a post.
        return mPostsModel.size() == 0 ? EMPTY_VIEW : isHeader(position) ? TYPE_HEADER : TYPE_ITEM;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder vh;
        View view;
        if (viewType == TYPE_HEADER) {
            view = mInflater.inflate(R.layout.ads_header, parent, false);
            vh = new HeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            view = mInflater.inflate(R.layout.user_gallery_item, parent, false);
            vh = new UserFeedsViewHolder(view);
        } else {
            view = mInflater.inflate(R.layout.empty_view_layout, parent, false);
            vh = new EmptyViewHolder(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof UserFeedsViewHolder) {
            // Subtract the header row: adapter position 3 binds the post at list index 2.
            PostsModel postsModel = mPostsModel.get(position - 1);
            UserFeedsViewHolder userFeedsViewHolder = (UserFeedsViewHolder) viewHolder;
            // Feed type "1" is an image post: the video frame is hidden and the bitmap is loaded
            // through the progress target, so the row's progress bar follows the download.
            if (postsModel.getFeedFile() != null && postsModel.getFeedType().equals("1")) {
                userFeedsViewHolder.frameVideo.setVisibility(View.GONE);
                userFeedsViewHolder.image.setVisibility(View.VISIBLE);
                // The target is given the same address that Glide loads, before the request
                // starts.
                userFeedsViewHolder.target.setModel("https://www.backend.example/Backend/" + postsModel.getImageURL());
                Glide.with(userFeedsViewHolder.image.getContext()).load("https://www.backend.example/Backend/" + postsModel.getImageURL())
                        .asBitmap().placeholder(R.drawable.image_holder)
                        .centerCrop().into(userFeedsViewHolder.target);
            } else if (postsModel.getFeedFile() != null && postsModel.getFeedType().equals("2")) {
                // Feed type "2" is a video post: only the thumbnail is loaded here, and the video
                // address is used when the row is tapped.
                userFeedsViewHolder.image.setVisibility(View.GONE);
                userFeedsViewHolder.frameVideo.setVisibility(View.VISIBLE);
                userFeedsViewHolder.image.setVisibility(View.GONE);
                userFeedsViewHolder.videoThumbnail.setVisibility(View.VISIBLE);
                Glide.with(mActivity)
                        .load("https://www.backend.example/Backend/" + postsModel.getFeedVideoThumbnail())
                        .placeholder(R.drawable.video_image_holder)
                        .error(R.drawable.video_image_holder)
                        .into(userFeedsViewHolder.videoThumbnail);
            } else {
                // A missing file or any other type hides all media, which also clears whatever a
                // recycled holder showed before.
                userFeedsViewHolder.image.setVisibility(View.GONE);
                userFeedsViewHolder.frameVideo.setVisibility(View.GONE);
                userFeedsViewHolder.image.setVisibility(View.GONE);
                userFeedsViewHolder.videoThumbnail.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            // The ad is requested only when the stored preference allows it; otherwise the
            // header's visibility is left as the layout set it.
            if (UserPreference.adsVisibility(mActivity)) {
                headerViewHolder.mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                headerViewHolder.mAdView.loadAd(adRequest);
            }
        } else if (viewHolder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) viewHolder;
            emptyViewHolder.emptyView.setText(R.string.NoPosts);
        }

        // A position greater than the last bound one means the list is moving down, so the row
        // slides up from below; an equal or smaller position slides it down from above.
        if (position > mPreviousPosition) {
            // SCROLL DOWN
            AnimationView.animateY(viewHolder, true);
        } else {
            // SCROLL UP
            AnimationView.animateY(viewHolder, false);
        }

        // Stored after animating, so the next bind compares against this row.
        mPreviousPosition = position;

    }

    @Override
    public long getItemId(int position) {

        // The id is just the adapter position, so it changes whenever rows shift.
        return position;
    }

    @Override
    public int getItemCount() {

        // One extra row for the header; with a null list the count is still 1.
        return (mPostsModel != null ? mPostsModel.size() + 1 : 1);
    }

    /**
     * location is the index into the list; its row sits one below, after the header.
     */
    public void remove(int location) {
        // The list entry is removed first, so rows rebound after the notification read the
        // shortened list.
        mPostsModel.remove(location);
        notifyItemRemoved(location + 1);
    }

    /**
     * Holds the header's ad view, which onBindViewHolder fills only when ads are enabled.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public AdView mAdView;

        public HeaderViewHolder(View view) {
            super(view);
            mAdView = (AdView) view.findViewById(R.id.adView);
        }

    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        TextView emptyView;

        public EmptyViewHolder(View view) {
            super(view);

            emptyView = (TextView) view.findViewById(R.id.empty);
        }

    }

    /**
     * Holds one post row's image, video frame and progress views, and turns taps on the row or its
     * play button into navigation.
     */
    private class UserFeedsViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView image, videoThumbnail;
        ImageButton btnPlay;
        FrameLayout frameVideo;
        private final ProgressTarget<String, Bitmap> target;
        private final ProgressBar progress;
        ProgressBar mProgressBarVideo;

        public UserFeedsViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.imagePreview);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            // Wraps the image view's bitmap target together with this row's progress bar, so image
            // loads report their progress into the row.
            target = new MyProgressTarget<>(new BitmapImageViewTarget(image),
                    progress, image, mActivity);

            mProgressBarVideo = (ProgressBar) view.findViewById(R.id.progress_bar_video);
            // Tints the video spinner white: SRC_IN keeps the drawable's shape and replaces its
            // colour.
            mProgressBarVideo.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
            videoThumbnail = (ImageView) view.findViewById(R.id.videoThumbnail);
            frameVideo = (FrameLayout) view.findViewById(R.id.frameVideo);
            btnPlay = (ImageButton) view.findViewById(R.id.btnPlay);

            // The play button and the whole row share one click handler.
            btnPlay.setOnClickListener(this);
            view.setOnClickListener(this);

        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onClick(View v) {
            Intent mIntent;
            // Same header offset as in binding. A row whose removal or update is not laid out yet
            // has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            PostsModel postsModel = mPostsModel.get(getAdapterPosition() - 1);
            // Video posts go straight to the player, with the full video address in the "uri"
            // extra; every other post opens the single-post screen.
            if (postsModel.getFeedFile() != null && (postsModel.getFeedType().equals("2"))) {
                mIntent = new Intent(mActivity, VideoPlayerActivity.class);
                mIntent.putExtra("uri", "https://www.backend.example/Backend/" + postsModel.getVideoURL());
                mActivity.startActivity(mIntent);

            } else {
                // Check if we're running on Android 5.0 or higher
                if (Utils.isAndroid5()) {
                    // The post id and its holder id tell SinglePostActivity what to load, and the
                    // tapped view is shared through the transition named by the picture_profile
                    // string.
                    mIntent = new Intent(mActivity, SinglePostActivity.class);
                    mIntent.putExtra("FeedID", postsModel.getId());
                    mIntent.putExtra("userID", postsModel.getHolderID());
                    String transitionName = mActivity.getString(R.string.picture_profile);
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(mActivity,
                                    v, transitionName);
                    mActivity.startActivity(mIntent, options.toBundle());
                } else {
                    // Swap without transition
                    mIntent = new Intent(mActivity, SinglePostActivity.class);
                    mIntent.putExtra("FeedID", postsModel.getId());
                    mIntent.putExtra("userID", postsModel.getHolderID());
                    mActivity.startActivity(mIntent);
                }
            }
        }
    }
}
