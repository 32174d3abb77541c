/*
 * Shows a scrolling feed of social posts held in a Realm list. Row 0 is an ad header and each
 * later row is one post, except when the list is empty, where the only row is an empty-state
 * message. Binding maps a row to its post by subtracting one for the header, and it resets each
 * view a post may toggle so that recycled holders carry nothing over. Every tap on a post row goes
 * through one holder listener, which looks the post up again and then calls the posts API, starts
 * another screen or builds a share intent. On a successful reply it updates the post and asks the
 * adapter to rebind that row, and deletion goes through remove so the one-row header offset stays
 * correct.
 */
package com.smart.coders.SocNetwork.adapters.posts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.media.FullScreenImageViewActivity;
import com.smart.coders.SocNetwork.activities.media.MapPreveiw;
import com.smart.coders.SocNetwork.activities.media.VideoPlayerActivity;
import com.smart.coders.SocNetwork.activities.media.YoutubeVideoPlayer;
import com.smart.coders.SocNetwork.activities.posts.CommentsActivity;
import com.smart.coders.SocNetwork.activities.posts.ReportActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfilePreviewActivity;
import com.smart.coders.SocNetwork.animation.AnimationView;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.PostsAPI;
import com.smart.coders.SocNetwork.helpers.HashTag;
import com.smart.coders.SocNetwork.helpers.Mention;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.PostsModel;
import com.smart.coders.SocNetwork.models.ResponseModel;
import com.smart.coders.SocNetwork.preferences.UserPreference;
import com.smart.coders.SocNetwork.progressListenner.MyProgressTarget;
import com.smart.coders.SocNetwork.progressListenner.ProgressTarget;
import com.smart.coders.SocNetwork.views.TextDrawable;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Adapter positions are one ahead of list indexes: adapter position p greater than 0 shows
 * mPostsModels entry p - 1.
 */
public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes. getItemViewType returns them and onCreateViewHolder switches on them; any
     * code other than the header and item codes inflates the empty view.
     */
    private final static int TYPE_HEADER = 2;
    private final static int TYPE_ITEM = 1;
    private final static int EMPTY_VIEW = 3;
    /**
     * Some click branches store their intent in this field before starting it, while others use
     * local intents, so the field only ever holds the last intent built by one of those branches.
     */
    private Intent mIntent;
    private Uri videoUri;
    private LayoutInflater mInflater;
    /**
     * The list the adapter reads, indexes and removes from directly. getPosts returns this same
     * instance, not a copy.
     */
    private RealmList<PostsModel> mPostsModels;
    private Activity mActivity;
    /**
     * Static, so a single time of the last image tap is shared by every holder and every adapter
     * instance. The double-tap check in onClick compares against it no matter which post was
     * tapped first.
     */
    private static long like_twice_pressed;
    /**
     * Position of the row bound most recently, of any view type. onBindViewHolder compares the
     * next position against it to pick the direction of the row animation.
     */
    private int mPreviousPosition = 0;


    public HomeListAdapter(Activity mActivity, RealmList<PostsModel> mPostsModels) {
        this.mActivity = mActivity;
        this.mInflater = LayoutInflater.from(mActivity);
        this.mPostsModels = mPostsModels;
    }

    @Override
    public int getItemViewType(int position) {
        // With no posts the single row counted by getItemCount becomes the empty view instead of
        // the header, so no ad row is shown. Example: size 0 gives count 1, and position 0 is
        // EMPTY_VIEW; size 3 gives count 4, position 0 is the header and positions 1 to 3 are
        // items.
        if (mPostsModels.size() == 0) {
            return EMPTY_VIEW;
        }
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Returns the live list itself, so edits made through it are seen by the adapter without any
     * notify call.
     */
    public RealmList<PostsModel> getPosts() {
        return mPostsModels;
    }

    /**
     * Replaces the list and rebinds every row. The header offset and the empty view then follow
     * the size of the new list.
     */
    public void setPosts(RealmList<PostsModel> mPostsModels) {
        this.mPostsModels = mPostsModels;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;

        // Each of the three layouts matches one type code, and each holder finds its child views
        // once in its constructor, not on every bind.
        if (viewType == TYPE_HEADER) {
            v = mInflater.inflate(R.layout.ads_header, parent, false);
            holder = new HeaderViewHolder(v);
        } else if (viewType == TYPE_ITEM) {
            v = mInflater.inflate(R.layout.posts_item, parent, false);
            holder = new ViewHolderPosts(v);
        } else {
            v = mInflater.inflate(R.layout.empty_view_layout, parent, false);
            holder = new EmptyViewHolder(v);
        }

        return holder;
    }

    /**
     * setBackground, used on the like button below, needs API 16.
     */
    @TargetApi(16)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Only post rows read from the list. The header and empty rows bind without a post.
        if (holder instanceof ViewHolderPosts) {
            // Steps past the header row: position 1 binds post 0, and position 4 binds post 3.
            final PostsModel item = mPostsModels.get(position - 1);
            ViewHolderPosts postsHolder = (ViewHolderPosts) holder;
            if (item.getHolderFullName() != null) {
                // Shows the full name when there is one, otherwise the user name, matching the
                // name used for the avatar initial below.
                postsHolder.name.setText(item.getHolderFullName());
            }
            else {
                postsHolder.name.setText(item.getHolderUserName());
            }
            // The counts get an empty string added so that setText receives text. A bare int would
            // be taken as a string resource id.
            postsHolder.LikesCounter.setText(item.getLikes() + "");
            postsHolder.CommentsCounter.setText(item.getComments() + "");
            postsHolder.date.setText(item.getDate());
            // Link previews. A youtube link fills the video card, and any other link type fills
            // the generic card. Each branch hides the other card, because a recycled holder may
            // still show it from an earlier post.
            if (item.getLink() != null) {
                if (item.getLink().getType().equals("youtube")) {
                    postsHolder.shareBtn.setVisibility(View.VISIBLE);
                    postsHolder.linkPreview.setVisibility(View.GONE);
                    postsHolder.youtubePreview.setVisibility(View.VISIBLE);
                    postsHolder.youtubeTitlePreview.setText(item.getLink().getTitle());
                    // For youtube links the link's description is shown under an author label.
                    postsHolder.youtubeUrlPreview.setText("Author: " + item.getLink().getDesc());
                    Glide.with(mActivity)
                            .load(item.getLink().getImage())
                            .placeholder(R.drawable.image_holder)
                            .error(R.drawable.image_holder)
                            .into(postsHolder.youtubeImagePreview);
                } else {
                    postsHolder.shareBtn.setVisibility(View.VISIBLE);
                    postsHolder.youtubePreview.setVisibility(View.GONE);
                    postsHolder.linkPreview.setVisibility(View.VISIBLE);
                    postsHolder.linkTitlePreview.setText(item.getLink().getTitle());
                    postsHolder.linkUrlPreview.setText(item.getLink().getLink());
                    // A link with no image still gets a load of the placeholder, which also
                    // replaces any picture Glide left in this view for an earlier post.
                    if (item.getLink().getImage() != null) {
                        Glide.with(mActivity)
                                .load(item.getLink().getImage())
                                .placeholder(R.drawable.image_holder)
                                .error(R.drawable.image_holder)
                                .into(postsHolder.linkImagePreview);
                    } else {
                        Glide.with(mActivity)
                                .load(R.drawable.image_holder)
                                .into(postsHolder.linkImagePreview);
                    }
                }

            } else {
                postsHolder.linkPreview.setVisibility(View.GONE);
                postsHolder.youtubePreview.setVisibility(View.GONE);
            }

            // Holders are recycled, so an editor left open on another post, or the check mark of a
            // saved edit, is closed here. The rebind that follows a saved edit ends its check mark too.
            postsHolder.EditLayout.setVisibility(View.GONE);
            postsHolder.AnimFeedBtn.setVisibility(View.GONE);
            if (item.getFeedStatus() != null) {
                // shareBtn is made visible by the link, status, image and place branches, and only
                // the video branch hides it. The place check runs last, so its setting wins when a
                // post has both.
                postsHolder.shareBtn.setVisibility(View.VISIBLE);
                SpannableString statusContent = new SpannableString(item.getFeedStatus());
                // Hashtag and mention ranges are found separately. Each comes back as a start and
                // exclusive end pair, ready for setSpan.
                ArrayList<int[]> hashTagSpans = getSpans(item.getFeedStatus(), '#');
                ArrayList<int[]> mentionSpans = getSpans(item.getFeedStatus(), '@');
                for (int i = 0; i < hashTagSpans.size(); i++) {
                    int[] span = hashTagSpans.get(i);
                    int hashTagStart = span[0];
                    int hashTagEnd = span[1];
                    // A new span object is made for each match. Setting an already attached span
                    // again would move it to the new range instead of adding a second one.
                    final HashTag hashTagSpan = new HashTag(mActivity);
                    statusContent.setSpan(hashTagSpan, hashTagStart, hashTagEnd, 0);
                }
                for (int i = 0; i < mentionSpans.size(); i++) {
                    int[] span = mentionSpans.get(i);
                    int mentionStart = span[0];
                    int mentionEnd = span[1];
                    final Mention mentionSpan = new Mention(mActivity);
                    statusContent.setSpan(mentionSpan, mentionStart, mentionEnd, 0);
                }
                postsHolder.status.setText(statusContent);
                // LinkMovementMethod is what passes taps on clickable spans in the text to those
                // spans.
                postsHolder.status.setMovementMethod(LinkMovementMethod.getInstance());
                postsHolder.status.setVisibility(View.VISIBLE);
            } else {
                // A post with no text hides the status view, so a recycled holder does not keep
                // the text of another post.
                postsHolder.status.setVisibility(View.GONE);
            }

            // A liked post shows the unlike background, so the button always offers the opposite
            // of the current state.
            if (item.isLiked()) {
                postsHolder.likeBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_unlike_button));
            } else {
                postsHolder.likeBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_like_button));
            }
            // Avatar initial falls back to the user name when no full name is set
            final String name = item.getHolderFullName() != null ? item.getHolderFullName() : item.getHolderUserName();
            final int color = mActivity.getResources().getColor(R.color.colorPrimary);
            final String c = String.valueOf(name.charAt(0));
            // The round initial uses the first character of the shown name in the primary colour.
            // It serves as placeholder and error image, and it is the whole avatar when no profile
            // image exists.
            final TextDrawable drawable = TextDrawable
                    .builder()
                    .buildRound(c, color);
            // A profile image path is appended to the backend base, loaded as a bitmap and cropped
            // to a circle.
            if (item.getHolderImage() != null) {
                Glide.with(mActivity.getApplicationContext())
                        .load("https://www.socnetwork-backend.example/Backend/" + item.getHolderImage())
                        .asBitmap()
                        .transform(new CropCircleTransformation(mActivity))
                        .placeholder(drawable)
                        .error(drawable)
                        .into(postsHolder.avatar);
            } else {
                postsHolder.avatar.setImageDrawable(drawable);
            }
            if(item.getFeedFile() != null)
            {
                // Feed types are compared as strings: "1" is an image post and "2" a video post.
                // Any other code hides both media areas, as does a post with no file.
                switch (item.getFeedType())
                {
                    case "1":
                        postsHolder.shareBtn.setVisibility(View.VISIBLE);
                        postsHolder.frameVideo.setVisibility(View.GONE);
                        postsHolder.imagePreview.setVisibility(View.VISIBLE);
                        // The holder's progress target gets the same URL before Glide loads into
                        // it. It wraps imagePreview together with the progress spinner.
                        postsHolder.target.setModel("https://www.socnetwork-backend.example/Backend/" + item.getImageURL());
                        Glide.with(postsHolder.imagePreview.getContext())
                                .load("https://www.socnetwork-backend.example/Backend/" + item.getImageURL())
                                .asBitmap()
                                .placeholder(R.drawable.image_holder)
                                .centerCrop()
                                .into(postsHolder.target);
                        break;
                    case "2":
                        // Video posts hide the share button unless the place branch below shows it
                        // again.
                        postsHolder.shareBtn.setVisibility(View.GONE);

                        postsHolder.frameVideo.setVisibility(View.VISIBLE);
                        postsHolder.imagePreview.setVisibility(View.GONE);
                        postsHolder.videoThumbnail.setVisibility(View.VISIBLE);
                        // Only the thumbnail is loaded here. Playback starts from btnPlay in
                        // onClick, which rebuilds the video address from the post.
                        Glide.with(mActivity)
                                .load("https://www.socnetwork-backend.example/Backend/" + item.getFeedVideoThumbnail())
                                .placeholder(R.drawable.video_image_holder)
                                .error(R.drawable.video_image_holder)
                                .into(postsHolder.videoThumbnail);
                        videoUri = Uri.parse("https://www.socnetwork-backend.example/Backend/" + item.getVideoURL());
                        break;
                    default:
                            postsHolder.frameVideo.setVisibility(View.GONE);
                            postsHolder.imagePreview.setVisibility(View.GONE);
                        break;
                }
            } else {
                postsHolder.frameVideo.setVisibility(View.GONE);
                postsHolder.imagePreview.setVisibility(View.GONE);
            }

                // Checked after the media, so a post with a place shows the share button even when
                // it is a video post.
                if (item.getPlace() != null) {
                    postsHolder.shareBtn.setVisibility(View.VISIBLE);
                    postsHolder.placePreviewLayout.setVisibility(View.VISIBLE);
                    postsHolder.placeValuePreview.setText(item.getPlace());
                } else {
                    postsHolder.placePreviewLayout.setVisibility(View.GONE);
                }

            }
            else if(holder instanceof HeaderViewHolder)
            {
                HeaderViewHolder headerHolder= (HeaderViewHolder) holder;
                // The ad view is loaded only when the user preference allows ads. Otherwise its
                // visibility is left as the header layout sets it.
                if(UserPreference.adsVisibility(mActivity))
                {
                    headerHolder.mAdView.setVisibility(View.VISIBLE);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // A new ad request is made on each bind of the header row.
                    headerHolder.mAdView.loadAd(adRequest);
                }

            }
        else if(holder instanceof EmptyViewHolder)
            {
                EmptyViewHolder emptyViewHolder=(EmptyViewHolder) holder;
                // The empty row only ever shows the fixed no-posts message.
                emptyViewHolder.emptyView.setText(R.string.NoPosts);

            }
        // The animation flag is true when the position grows past the last one bound, as when
        // scrolling down, and false when it does not.
        if (position > mPreviousPosition) {
            AnimationView.animateY(holder, true);
        } else {
            AnimationView.animateY(holder, false);
        }
        // Stored for every view type, so the next comparison is against whichever row was bound
        // last.
        mPreviousPosition = position;

        }




    @Override
    public long getItemId(int i) {
        // Ids are just adapter positions, so an id names a row slot and not a post. After a
        // removal, the posts that follow take the ids of their new positions.
        return i;
    }

    @Override
    public int getItemCount() {
        // One row is added for the header, or for the empty view when the list is empty. Example:
        // 5 posts give 6 rows, and a null list gives 1 row.
        return (mPostsModels != null ? mPostsModels.size() + 1 : 1);
    }

    /**
     * Holds the views of one post row and the state of its inline text editor. The holder is
     * itself the click listener for each tappable child and for the row.
     */
    public class ViewHolderPosts extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        ImageView avatar, imagePreview, linkImagePreview, youtubeImagePreview,videoThumbnail;
        TextView name;
        TextView status, date;
        TextView LikesCounter, CommentsCounter,btnPlay;
        ImageButton shareBtn, commentBtn, likeBtn, optionsBtn, FeedBtn, AnimFeedBtn, CancelBtn;
        FrameLayout linkPreview, youtubePreview,frameVideo;
        TextView AnimBtn;
        LinearLayout EditLayout, placePreviewLayout;
        EditText StatusWrapper;
        public TextView placeValuePreview, linkTitlePreview, linkUrlPreview,
                youtubeTitlePreview, youtubeUrlPreview;
        /**
         * A progress-reporting image target, built once per holder and reused for every image
         * load, with its URL set again on each bind.
         */
        private final ProgressTarget<String, Bitmap> target;
        private final ProgressBar progress;
        RelativeLayout loadingPanelSend;
        ProgressBar mProgressSend,mProgressBarVideo;
        /**
         * Status is the post text captured when the editor opens. StatusWrapperFinal is the
         * trimmed editor text taken when Save is tapped, and Save compares the two so that an
         * unchanged text sends no request.
         */
        String Status, StatusWrapperFinal;
        public ViewHolderPosts(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.Avatar);
            name = (TextView) v.findViewById(R.id.UserName);
            status = (TextView) v.findViewById(R.id.status);
            date = (TextView) v.findViewById(R.id.Date);
            imagePreview = (ImageView) v.findViewById(R.id.imagePreview);
            progress=(ProgressBar) v.findViewById(R.id.progress);
            // An inner, non-static class, so the holder can use the adapter's activity, list and
            // notify methods.
            target = new MyProgressTarget<>(new BitmapImageViewTarget(imagePreview),progress,imagePreview,mActivity);

            LikesCounter = (TextView) v.findViewById(R.id.LikesCounter);
            CommentsCounter = (TextView) v.findViewById(R.id.CommentsCounter);
            shareBtn = (ImageButton) v.findViewById(R.id.ShareBtn);
            commentBtn = (ImageButton) v.findViewById(R.id.CommentBtn);
            likeBtn = (ImageButton) v.findViewById(R.id.LikeBtn);
            optionsBtn = (ImageButton) v.findViewById(R.id.optionBtn);
            AnimBtn = (TextView) v.findViewById(R.id.AnimBtn);
            AnimFeedBtn = (ImageButton) v.findViewById(R.id.AnimFeedBtn);
            CancelBtn = (ImageButton) v.findViewById(R.id.CancelBtn);
            EditLayout = (LinearLayout) v.findViewById(R.id.EditLayout);
            FeedBtn = (ImageButton) v.findViewById(R.id.SaveBtn);
            StatusWrapper = (EditText) v.findViewById(R.id.StatusWrapper);
            placePreviewLayout = (LinearLayout) v.findViewById(R.id.placePreviewLayout);
            placeValuePreview = (TextView) v.findViewById(R.id.placeValuePreview);
            linkTitlePreview = (TextView) v.findViewById(R.id.linkTitlePreview);
            linkUrlPreview = (TextView) v.findViewById(R.id.linkUrlPreview);
            linkPreview = (FrameLayout) v.findViewById(R.id.linkPreview);
            linkImagePreview = (ImageView) v.findViewById(R.id.linkImagePreview);
            youtubeTitlePreview = (TextView) v.findViewById(R.id.youtubeTitlePreview);
            youtubeUrlPreview = (TextView) v.findViewById(R.id.youtubeUrlPreview);
            youtubePreview = (FrameLayout) v.findViewById(R.id.youtubePreview);
            youtubeImagePreview = (ImageView) v.findViewById(R.id.youtubeImagePreview);
            videoThumbnail = (ImageView) v.findViewById(R.id.videoThumbnail);
            frameVideo = (FrameLayout) v.findViewById(R.id.frameVideo);
            btnPlay = (TextView) v.findViewById(R.id.btnPlay);
            loadingPanelSend = (RelativeLayout) v
                    .findViewById(R.id.loadingPanelSend);
            mProgressSend = (ProgressBar) v
                    .findViewById(R.id.progress_bar_Send);
            // Both indeterminate spinners are tinted white through their drawables.
            mProgressSend.getIndeterminateDrawable().setColorFilter(
                    Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
            mProgressBarVideo = (ProgressBar) v
                    .findViewById(R.id.progress_bar_video);
           mProgressBarVideo.getIndeterminateDrawable().setColorFilter(
                    Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
            // Every listed view and the row itself through v share onClick, which dispatches on
            // the view id. An id with no case does nothing after the post lookup.
            FeedBtn.setOnClickListener(this);
            AnimFeedBtn.setOnClickListener(this);
            CancelBtn.setOnClickListener(this);
            avatar.setOnClickListener(this);
            name.setOnClickListener(this);
            commentBtn.setOnClickListener(this);
            shareBtn.setOnClickListener(this);
            likeBtn.setOnClickListener(this);
            optionsBtn.setOnClickListener(this);
            imagePreview.setOnClickListener(this);
            btnPlay.setOnClickListener(this);
            linkPreview.setOnClickListener(this);
            youtubePreview.setOnClickListener(this);
            placePreviewLayout.setOnClickListener(this);
            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The like pop animation is loaded on each tap and used by both like paths below.
            final Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.scale_for_like_button_animtion);
            animation.reset();
            // The same header offset applies when mapping a tap back to its post. The post is
            // looked up again on every tap, so it follows the holder's current adapter position,
            // not the one it had when it was bound. A row whose removal or update is not laid out
            // yet has none.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            final PostsModel postsModel = mPostsModels.get(getAdapterPosition() - 1);
            // A new API client is built on every tap with the token stored at that moment, before
            // the switch decides whether a request is needed.
            final PostsAPI postsAPI = APIService.createService(PostsAPI.class, Utils.getToken(mActivity), "https://www.socnetwork-backend.example/Backend/");

            switch (view.getId()) {
                case R.id.CommentBtn:
                    // On Android 5 and later the comments screen opens with a scene transition,
                    // and on earlier versions it starts plainly. Both pass the post id under
                    // FeedID.
                    if (Utils.isAndroid5()) {
                        Intent mIntent = new Intent(mActivity, CommentsActivity.class);
                        mIntent.putExtra("FeedID", postsModel.getId());
                        mActivity.startActivity(mIntent,
                                ActivityOptions.makeSceneTransitionAnimation(mActivity)
                                        .toBundle());
                    } else {
                        Intent postCommentIntent = new Intent(mActivity,
                                CommentsActivity.class);
                        postCommentIntent.putExtra("FeedID", postsModel.getId());
                        mActivity.startActivity(postCommentIntent);
                    }
                    break;
                case R.id.UserName:
                    // Name and avatar both open the author's profile. On Android 5 and later the
                    // tapped view is the shared element under the picture_profile transition name.
                    if (Utils.isAndroid5()) {
                        Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                        mIntent.putExtra("userID", postsModel.getHolderID());
                        String transitionName = mActivity.getString(R.string.picture_profile);
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity, view, transitionName);
                        mActivity.startActivity(mIntent, options.toBundle());
                    } else {
                        Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                        mIntent.putExtra("userID", postsModel.getHolderID());
                        mActivity.startActivity(mIntent);
                    }
                    break;
                case R.id.Avatar:
                    if (Utils.isAndroid5()) {
                        Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                        mIntent.putExtra("userID", postsModel.getHolderID());
                        String transitionName = mActivity.getString(R.string.picture_profile);
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity, view, transitionName);
                        mActivity.startActivity(mIntent, options.toBundle());
                    } else {
                        Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                        mIntent.putExtra("userID", postsModel.getHolderID());
                        mActivity.startActivity(mIntent);
                    }
                    break;
                case R.id.imagePreview:
                    // A second tap within two seconds likes the post
                    if (like_twice_pressed + 2000 > System.currentTimeMillis()) {
                        // An already liked post is left as it is, with no request and no
                        // animation.
                        if (!postsModel.isLiked()) {
                            AnimBtn.setVisibility(View.VISIBLE);
                            AnimBtn.startAnimation(animation);
                            postsAPI.LikePost(postsModel.getId(), new Callback<ResponseModel>() {
                                @Override
                                public void success(ResponseModel responseModel, final Response response) {
                                    if (responseModel.isDone()) {

                                        postsModel.setLiked(true);
                                        // The post is updated only when the server reports done.
                                        // notifyItemChanged then rebinds the row, which redraws
                                        // the counter and the like background; the position is
                                        // read when the reply arrives.
                                        int newLikes = postsModel.getLikes() + 1;
                                        postsModel.setLikes(newLikes);
                                        notifyItemChanged(getAdapterPosition());
                                        AnimBtn.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Utils.Toast(mActivity, error.getMessage());
                                }
                            });
                        }

                    } else {
                        // A first tap records its time and, for image posts, opens the full-screen
                        // viewer with the full image address.
                        like_twice_pressed = System.currentTimeMillis();
                        if (postsModel.getFeedFile() != null) {
                            if (postsModel.getFeedType().equals("1")) {
                                mIntent = new Intent(mActivity, FullScreenImageViewActivity.class);
                                mIntent.putExtra("image", "https://www.socnetwork-backend.example/Backend/" + postsModel.getImageURL());
                                mActivity.startActivity(mIntent);
                            }
                        }
                    }

                    break;
                case R.id.placePreviewLayout:
                    // Opens the map screen with the post's place text as the only input.
                    mIntent = new Intent(mActivity, MapPreveiw.class);
                    mIntent.putExtra("place", postsModel.getPlace());
                    mActivity.startActivity(mIntent);
                    break;
                case R.id.SaveBtn:
                    // Save has three outcomes. Unchanged text, after trimming, closes the editor.
                    // Empty text closes it and hides the status. Any other text is sent to the
                    // server. Example: a Status of "hello" and typed "  hello " trim to equal
                    // strings, so no request is made.
                    StatusWrapperFinal = StatusWrapper.getText().toString()
                            .trim();
                    if (!StatusWrapperFinal.equals(Status)) {
                        if (!TextUtils.isEmpty(StatusWrapperFinal)) {
                            final Animation saveAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.scale_for_comments_animtion);
                            saveAnimation.reset();
                            // While the request runs, the spinner panel replaces the save button
                            // so the same edit cannot be sent twice from this holder.
                            loadingPanelSend.setVisibility(View.VISIBLE);
                            FeedBtn.setVisibility(View.GONE);
                            postsAPI.editPost(postsModel.getId(), StatusWrapperFinal, new Callback<ResponseModel>() {
                                @Override
                                public void success(ResponseModel responseModel, Response response) {
                                    if (responseModel.isDone()) {
                                        AnimFeedBtn.setVisibility(View.VISIBLE);
                                        AnimFeedBtn.startAnimation(saveAnimation);
                                        loadingPanelSend.setVisibility(View.GONE);
                                        // The editor keeps its save button for the next edit.
                                        FeedBtn.setVisibility(View.VISIBLE);
                                        EditLayout.setVisibility(View.GONE);
                                        status.setVisibility(View.VISIBLE);
                                        // The new text is written to the post before the rebind,
                                        // so onBindViewHolder rebuilds the status spans from it.
                                        postsModel.setFeedStatus(StatusWrapperFinal);
                                        notifyItemChanged(getAdapterPosition());
                                    } else {
                                        // A reply that is not done restores the normal view and
                                        // shows the server's message, leaving the post text
                                        // unchanged.
                                        loadingPanelSend.setVisibility(View.GONE);
                                        FeedBtn.setVisibility(View.VISIBLE);
                                        EditLayout.setVisibility(View.GONE);
                                        status.setVisibility(View.VISIBLE);
                                        Utils.Toast(mActivity, responseModel.getMessage());
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // A network failure leaves the editor open with the typed
                                    // text, so tapping Save again sends it again.
                                    loadingPanelSend.setVisibility(View.GONE);
                                    AnimFeedBtn.setVisibility(View.GONE);
                                    FeedBtn.setVisibility(View.VISIBLE);
                                    Utils.Toast(mActivity, mActivity.getString(R.string.ServerError));
                                }
                            });
                        } else {
                            // Text that trims to empty is never sent. The editor closes and the
                            // status view is hidden, while the stored post text stays the same.
                            EditLayout.setVisibility(View.GONE);
                            status.setVisibility(View.GONE);
                        }
                    } else {
                        // The editor text is replaced with a single space and the captured edit is
                        // cleared before the editor closes.
                        StatusWrapper.setText(" ");
                        StatusWrapperFinal=null;
                        EditLayout.setVisibility(View.GONE);
                        status.setVisibility(View.VISIBLE);
                    }
                    break;
                // AnimFeedBtn appears after a successful edit. Tapping it brings back the save button.
                case R.id.AnimFeedBtn:
                    FeedBtn.setVisibility(View.VISIBLE);
                    AnimFeedBtn.setVisibility(View.GONE);
                    break;
                case R.id.CancelBtn:
                    // status holds the status text view set in the constructor. Either branch
                    // closes the editor, and only the first shows the status again.
                    if (status != null) {
                        StatusWrapper.setText(" ");
                        StatusWrapperFinal=null;
                        EditLayout.setVisibility(View.GONE);
                        status.setVisibility(View.VISIBLE);

                    } else {
                        EditLayout.setVisibility(View.GONE);
                        status.setVisibility(View.GONE);

                    }
                    break;
                case R.id.youtubePreview:
                    // The link field is passed as the youtube video id. Sharing appends the same
                    // value to a youtube short address, so for youtube links it holds the id and
                    // not a full address.
                    Intent youtubeVideoIntent = new Intent(mActivity, YoutubeVideoPlayer.class);
                    youtubeVideoIntent.putExtra("videoID", postsModel.getLink().getLink());
                    mActivity.startActivity(youtubeVideoIntent);
                    break;
                case R.id.linkPreview:
                    // Opens the link in whichever app handles an ACTION_VIEW of that URI.
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(postsModel.getLink().getLink())));
                    break;
                case R.id.btnPlay:
                    // The play control does something only for video posts, and it builds the
                    // video address from the post again.
                    if(postsModel.getFeedType().equals("2"))
                    {
                        mIntent=new Intent(mActivity,VideoPlayerActivity.class);
                        mIntent.putExtra("uri","https://www.socnetwork-backend.example/Backend/"+postsModel.getVideoURL());
                        mActivity.startActivity(mIntent);
                    }
                    break;
                case R.id.LikeBtn:

                    // Unlike lowers the count but not below zero: 5 becomes 4, and 0 stays 0. As
                    // with like, the post changes only when the server reports done.
                    if (postsModel.isLiked()) {
                        postsAPI.unLikePost(postsModel.getId(),
                                new Callback<ResponseModel>() {
                                    @Override
                                    public void success(
                                            ResponseModel responseModel,
                                            Response response) {
                                        if (responseModel.isDone()) {

                                            postsModel.setLiked(false);
                                            int newLikes = (postsModel.getLikes() != 0) ? postsModel
                                                    .getLikes() - 1 : 0;
                                            postsModel
                                                    .setLikes(newLikes);
                                            notifyItemChanged(getAdapterPosition());
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        Utils.Toast(mActivity, error.getMessage());
                                    }
                                });

                    } else {
                        // The like animation starts before the request and is hidden again in the
                        // success reply.
                        AnimBtn.setVisibility(View.VISIBLE);
                        AnimBtn.startAnimation(animation);
                        postsAPI.LikePost(postsModel.getId(),
                                new Callback<ResponseModel>() {
                                    @Override
                                    public void success(
                                            ResponseModel responseModel,
                                            Response response) {
                                        if (responseModel.isDone()) {

                                            postsModel.setLiked(true);
                                            int newLikes = postsModel.getLikes() + 1;
                                            postsModel
                                                    .setLikes(newLikes);
                                            notifyItemChanged(getAdapterPosition());
                                            AnimBtn.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        Utils.Toast(mActivity, error.getMessage());
                                    }
                                });
                    }
                    break;
                case R.id.ShareBtn:
                    // Image posts share the picture currently drawn in imagePreview, turned into a
                    // URI by Utils. When that gives null, a toast is shown and nothing is shared.
                    if (postsModel.getFeedType().equals("1")) {
                        Uri bmpUri = Utils.getLocalBitmapUri(imagePreview);
                        if (bmpUri != null) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            // Share text joins the parts found in order: status, then link after a
                            // space, then place after " at:". Example: status "Hi" and place
                            // "Rome" with no link give "Hi at:Rome", and a post with none of them
                            // sends no text.
                            String shareText = null;
                            if (postsModel.getFeedStatus() != null) {
                                shareText = postsModel.getFeedStatus();
                            }
                            if (postsModel.getLink() != null) {
                                if (shareText != null) {
                                    shareText = shareText + " "
                                            + postsModel.getLink().getLink();
                                } else {
                                    shareText = postsModel.getLink().getLink();
                                }
                            }
                            if (postsModel.getPlace() != null) {
                                if (shareText != null) {
                                    shareText = shareText + " at:"
                                            + postsModel.getPlace();
                                } else {
                                    shareText = postsModel.getPlace();
                                }
                            }
                            if (shareText != null) {
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            // The image goes in as a stream with an image wildcard type, and a
                            // chooser lets the user pick the target app.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            shareIntent.setType("image/*");
                            mActivity.startActivity(Intent.createChooser(shareIntent, mActivity.getString(R.string.sharePost)));
                        } else {
                            Utils.Toast(mActivity, mActivity.getString(R.string.SomethingWentWrong));
                        }
                    }
                    else {
                        // Other posts share text only. Here EXTRA_TEXT is set even when no part
                        // was found.
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("text/*");
                        String shareText = null;
                        if (postsModel.getFeedStatus() != null) {
                            shareText = postsModel.getFeedStatus();
                        }
                        if (postsModel.getLink() != null) {
                            // For youtube links the stored id is turned into a short video
                            // address. Other links are appended as they are.
                            if (postsModel.getLink().getType().equals("youtube")) {
                                if (shareText != null) {
                                    shareText = shareText + " https://youtu.be/"
                                            + postsModel.getLink().getLink();
                                } else {
                                    shareText = "https://youtu.be/" + postsModel.getLink().getLink();
                                }
                            } else {
                                if (shareText != null) {
                                    shareText = shareText + " "
                                            + postsModel.getLink().getLink();
                                } else {
                                    shareText = postsModel.getLink().getLink();
                                }
                            }
                        }
                        if (postsModel.getPlace() != null) {
                            if (shareText != null) {
                                shareText = shareText + " at:"
                                        + postsModel.getPlace();
                            } else {
                                shareText = postsModel.getPlace();
                            }
                        }
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        mActivity.startActivity(Intent.createChooser(shareIntent, mActivity.getString(R.string.sharePost)));
                    }
                    break;
                case R.id.optionBtn:
                    // The popup is anchored to the options button that was tapped.
                    PopupMenu popup = new PopupMenu(mActivity, view);
                    // Both ids are turned into strings before comparing, so they match by their
                    // text whatever types the two getters return.
                    if (("" + postsModel.getHolderID()).equals(""
                            + Utils.getID(mActivity))) {
                        // The author gets the holder menu. Other users get the feeds menu for
                        // video posts and the comment menu for every other type.
                        popup.getMenuInflater().inflate(
                                R.menu.holder_feeds_options, popup.getMenu());
                    }
                    else {
                        if(postsModel.getFeedType().equals("2"))
                        {
                            popup.getMenuInflater().inflate(R.menu.feeds_options, popup.getMenu());
                        }
                        else
                        {
                            popup.getMenuInflater().inflate(R.menu.comment_options, popup.getMenu());
                        }
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem item) {
                            // One handler serves every menu, so it acts on whichever of these item
                            // ids the inflated menu contains. It returns true so the popup treats
                            // each click as handled.
                            switch (item.getItemId()) {
                                case R.id.Delete:
                                    final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // Delete sends both the post id and its author id.
                                                    // The dialog only sends the request after the
                                                    // positive button.
                                                    postsAPI.deletePost(postsModel.getId(), postsModel.getHolderID(),
                                                            new Callback<ResponseModel>() {
                                                                @Override
                                                                public void success(
                                                                        ResponseModel updateResponseModel,
                                                                        Response response) {
                                                                    // On success the post tapped leaves the list,
                                                                    // wherever it sits now.
                                                                    if (updateResponseModel.isDone()) {
                                                                        int index = mPostsModels.indexOf(postsModel);
                                                                        // A result of -1 means the post is already gone from
                                                                        // the list, so nothing is removed.
                                                                        if (index != -1) {
                                                                            remove(index);
                                                                        }
                                                                    }
                                                                    else {
                                                                        Utils.Toast(mActivity, updateResponseModel.getMessage());
                                                                    }
                                                                }

                                                                @Override
                                                                public void failure(RetrofitError error) {
                                                                    Utils.Toast(mActivity, mActivity
                                                                                    .getString(R.string.ServerError)
                                                                    );
                                                                }
                                                            });
                                                    break;

                                                // The negative button only closes the dialog.
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    };

                                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                    builder.setMessage(mActivity.getString(R.string.Make_sure_delete_post))
                                            .setPositiveButton(mActivity.getString(R.string.Yes), dialogClickListener)
                                            .setNegativeButton(mActivity.getString(R.string.No), dialogClickListener).show();

                                    break;
                                case R.id.Edit:
                                    // Edit captures the current text as Status, which Save later
                                    // compares against, then swaps the status view for the editor
                                    // filled with that text.
                                    Status = postsModel
                                            .getFeedStatus();
                                    status.setVisibility(View.GONE);
                                    EditLayout.setVisibility(View.VISIBLE);
                                    StatusWrapper.setText(Status);
                                    break;
                                case R.id.Report:
                                    Intent mIntent = new Intent(mActivity, ReportActivity.class);
                                    // Reporting passes only the post id, under the same FeedID key
                                    // the comments screen uses.
                                    mIntent.putExtra("FeedID", postsModel.getId());
                                    mActivity.startActivity(mIntent);
                                    break;
                                case R.id.Share:
                                    // Share in the menu copies the post's address through Utils,
                                    // not through a share intent.
                                    Utils.copyUrl(mActivity, postsModel);
                                    break;

                            }
                            return true;
                        }
                    });
                    popup.show();
                    break;

            }
        }
    }


    /**
     * Header row holding the ad view. onBindViewHolder decides whether to show it and load an ad.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public AdView mAdView;

        public HeaderViewHolder(View v) {
            super(v);
            mAdView = (AdView) v.findViewById(R.id.adView);

        }
    }

    /**
     * Single row shown when the list has no posts.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView emptyView;

        public EmptyViewHolder(View v) {
            super(v);
            emptyView = (TextView) v.findViewById(R.id.empty);
        }
    }

    /**
     * Finds every run of word characters that follows the given prefix. Java's default \w matches
     * only ASCII letters, digits and underscore, so a tag stops at the first other character.
     */
    public ArrayList<int[]> getSpans(String body, char prefix) {
        ArrayList<int[]> spans = new ArrayList<>();

        // The prefix is put into the pattern as it is. '#' and '@' are literal there, but a regex
        // metacharacter passed as the prefix would change the match.
        Pattern pattern = Pattern.compile(prefix + "\\w+");
        Matcher matcher = pattern.matcher(body);

        // Check all occurrences
        while (matcher.find()) {
            // Each match becomes a start and exclusive end pair. Example: in "hi #fun_day @bob!"
            // the '#' call gives [3, 11] and the '@' call gives [12, 16]. A lone prefix followed
            // by no word character gives no span.
            int[] currentSpan = new int[2];
            currentSpan[0] = matcher.start();
            currentSpan[1] = matcher.end();
            spans.add(currentSpan);
        }

        return spans;
    }

    /**
     * position is the index into mPostsModels; its row sits one below, after the header.
     */
    public void remove(int position) {
        // Example: remove(0) drops the first post and notifies adapter row 1, leaving the header
        // at row 0 in place.
        mPostsModels.remove(position);
        notifyItemRemoved(position + 1);
    }
}
