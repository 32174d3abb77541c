/*
 * Binds a list of liked posts to a RecyclerView, with one extra row at adapter position 0. That
 * row is an ad header while the list has posts, or an empty-state message when it has none.
 * onBindViewHolder maps each later row to the post at position minus one and fills a
 * ViewHolderPosts with name, avatar, counters, status text with hashtag and mention spans, link or
 * youtube preview, image or video media, and place. Each ViewHolderPosts sends all its taps
 * through one onClick, which reads the post for its row and creates a PostsAPI client. It then
 * opens screens, shares, likes by double tap, unlikes, edits or deletes. Network answers change
 * the shared post models and call notifyItemChanged, or drop a post through remove.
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
import android.os.Build;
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
 * Holds the state that binding and click handling share: the activity used to inflate, load images
 * and start screens, the post list, and the last bound position for the scroll animation.
 */
public class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * The same list object the caller passed in. remove() deletes from it directly, so the
     * caller's list loses the post too.
     */
    private RealmList<PostsModel> mPostsModels ;
    /**
     * Overwritten on every bind of a video post, so it holds the address of the most recently
     * bound video.
     */
    private Uri videoUri;
    /**
     * Reused by several click branches, each of which assigns a fresh Intent before starting an
     * activity.
     */
    private Intent mIntent;
    /**
     * View types chosen by getItemViewType. EMPTY_VIEW is returned only while the list has no
     * posts, and then it takes the place of the header.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;
    private static final int EMPTY_VIEW = 3;
    /**
     * Time in milliseconds of the last single tap on a post image. It is static, so one value is
     * shared by every row and every instance of this adapter.
     */
    private static long like_twice_pressed;
    /**
     * Adapter position of the last bound row. onBindViewHolder compares against it to tell which
     * way the list is scrolling.
     */
    private int mPreviousPosition = 0;

    /**
     * The inflater comes from the activity, so inflated rows use the activity's theme.
     */
    public FavoritesAdapter(Activity activity, RealmList<PostsModel> postsModels) {
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.mPostsModels = postsModels ;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 posts, position 0 is TYPE_HEADER and positions 1 to 3 are TYPE_ITEM. With 0
        // posts, the single row from getItemCount is EMPTY_VIEW.
        return mPostsModels.size() == 0 ? EMPTY_VIEW : position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up here after the next
     * notify.
     */
    public RealmList<PostsModel> getPosts() {
        return mPostsModels;
    }

    /**
     * Swaps in the new list and rebinds every row, because positions and counts may all differ.
     */
    public void setPosts(RealmList<PostsModel> postsModels) {
        this.mPostsModels = postsModels;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            View v = mInflater.inflate(R.layout.ads_header, parent, false);
            holder = new HeaderViewHolder(v);
        } else if (viewType == TYPE_ITEM) {
            View v = mInflater.inflate(R.layout.posts_item, parent, false);
            holder = new ViewHolderPosts(v);
        } else {
            View v = mInflater.inflate(R.layout.empty_view_layout, parent, false);
            holder = new EmptyViewHolder(v);
        }
        return holder;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int Position) {
        if (holder instanceof ViewHolderPosts) {
            // Subtracts one for the header row. With 3 posts, adapter position 2 reads
            // mPostsModels.get(1), and position 3 reads the last post.
            final int position = Position - 1;
            final PostsModel postsModel = mPostsModels.get(position);
            final ViewHolderPosts postsHolder = (ViewHolderPosts) holder;

            // set holder name
            if (postsModel.getHolderFullName() != null) {
                postsHolder.name.setText(postsModel.getHolderFullName());
            } else {
                postsHolder.name.setText(postsModel.getHolderUserName());
            }

            // set likes num all feed
            postsHolder.LikesCounter.setText("" + postsModel.getLikes());
            // set comments num all feed
            postsHolder.CommentsCounter.setText("" + postsModel.getComments());
            // set feed date
            postsHolder.date.setText(postsModel.getDate());

            // check if the post has a link and whether it is youtube
            if (postsModel.getLink() != null) {
                // A youtube link shows the youtube panel with its title and description. Any other
                // link type shows the generic link panel with the raw link text.
                if (postsModel.getLink().getType().equals("youtube")) {
                    postsHolder.shareBtn.setVisibility(View.VISIBLE);
                    postsHolder.linkPreview.setVisibility(View.GONE);
                    postsHolder.youtubePreview.setVisibility(View.VISIBLE);
                    postsHolder.youtubeTitlePreview.setText(postsModel.getLink().getTitle());
                    postsHolder.youtubeUrlPreview.setText("Author: "+postsModel.getLink().getDesc());
                    Glide.with(mActivity)
                            .load(postsModel.getLink().getImage())
                            .placeholder(R.drawable.image_holder)
                            .error(R.drawable.image_holder)
                            .into(postsHolder.youtubeImagePreview);
                } else {
                    postsHolder.shareBtn.setVisibility(View.VISIBLE);
                    postsHolder.youtubePreview.setVisibility(View.GONE);
                    postsHolder.linkPreview.setVisibility(View.VISIBLE);
                    postsHolder.linkTitlePreview.setText(postsModel.getLink().getTitle());
                    postsHolder.linkUrlPreview.setText(postsModel.getLink().getLink());
                    // When the link has no image, the placeholder is still loaded through Glide.
                    // This replaces whatever image a recycled holder showed and ends any earlier
                    // Glide request on that view.
                    if (postsModel.getLink().getImage() != null) {
                        Glide.with(mActivity)
                                .load(postsModel.getLink().getImage())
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
            //checck if the user add status
            if (postsModel.getFeedStatus() != null) {
                postsHolder.shareBtn.setVisibility(View.VISIBLE);
                SpannableString statusContent = new SpannableString(postsModel.getFeedStatus());
                ArrayList<int[]> hashTagSpans, mentionSpans;
                // Collects start and end offsets for every #word and @word in the status. Each
                // pair becomes a span on the SpannableString.
                hashTagSpans = getSpans(postsModel.getFeedStatus(), '#');
                mentionSpans = getSpans(postsModel.getFeedStatus(), '@');

                for (int i = 0; i < hashTagSpans.size(); i++) {
                    int hashTagSpan[] = hashTagSpans.get(i);
                    int hashTagSpanStart = hashTagSpan[0];
                    int hashTagSpanEnd = hashTagSpan[1];
                    // Flag 0 is passed as the span flags. The span covers exactly the matched
                    // characters, prefix included.
                    statusContent.setSpan(new HashTag(mActivity), hashTagSpanStart, hashTagSpanEnd, 0);
                }

                for (int i = 0; i < mentionSpans.size(); i++) {
                    int mentionSpan[] = mentionSpans.get(i);
                    int mentionSpanStart = mentionSpan[0];
                    int mentionSpanEnd = mentionSpan[1];
                    statusContent.setSpan(new Mention(mActivity), mentionSpanStart, mentionSpanEnd, 0);
                }
                postsHolder.status.setText(statusContent);
                // LinkMovementMethod lets any clickable spans in the status text react to taps.
                postsHolder.status.setMovementMethod(LinkMovementMethod.getInstance());
                postsHolder.status.setVisibility(View.VISIBLE);
            } else {
                postsHolder.status.setVisibility(View.GONE);
            }
            // The like button background is picked from isLiked on every bind, so a recycled
            // holder never keeps another post's state.
            if (postsModel.isLiked()) {
                postsHolder.likeBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_unlike_button));
            } else {
                postsHolder.likeBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_like_button));
            }
            // Uses the same full-name-then-username choice as the name label, so the letter avatar
            // matches the shown name.
            String name = postsModel.getHolderFullName() != null
                    ? postsModel.getHolderFullName() : postsModel.getHolderUserName();
            // round letter avatar in the primary color
            int color = mActivity.getResources().getColor(R.color.colorPrimary);
            // For the name "Sam", firstLetter is "S", drawn on a round drawable in colorPrimary.
            String firstLetter = String.valueOf(name.charAt(0));
            TextDrawable drawable = TextDrawable.builder().buildRound(firstLetter, color);
            if (postsModel.getHolderImage() != null) {
                // The letter drawable serves as placeholder and as error image, so a failed or
                // slow download still shows the initial. The downloaded bitmap is cropped to a
                // circle.
                Glide.with(mActivity.getApplicationContext())
                        .load("https://backend.example/Backend/" + postsModel.getHolderImage())
                        .asBitmap()
                        .transform(new CropCircleTransformation(mActivity))
                        .placeholder(drawable)
                        .error(drawable)
                        .into(postsHolder.avatar);
            } else {
                postsHolder.avatar.setImageDrawable(drawable);
            }
            if (postsModel.getFeedFile() != null) {
                // The feed type string chooses the media: "1" is an image, "2" is a video, and any
                // other value hides both media areas.
                switch (postsModel.getFeedType()) {
                    case "1":
                        postsHolder.shareBtn.setVisibility(View.VISIBLE);
                        postsHolder.frameVideo.setVisibility(View.GONE);
                        postsHolder.imagePreview.setVisibility(View.VISIBLE);
                        // The same URL is given to the progress target before loading into it, so
                        // the progress bar and the image refer to one request.
                        postsHolder.target.setModel("https://backend.example/Backend/" + postsModel.getImageURL());
                        Glide.with(postsHolder.imagePreview.getContext())
                                .load("https://backend.example/Backend/" + postsModel.getImageURL())
                                .asBitmap()
                                .placeholder(R.drawable.image_holder)
                                .centerCrop()
                                .into(postsHolder.target);
                        break;
                    case "2":
                        // Video posts hide the share button. The place check further down can show
                        // it again.
                        postsHolder.shareBtn.setVisibility(View.GONE);
                        postsHolder.frameVideo.setVisibility(View.VISIBLE);
                        postsHolder.imagePreview.setVisibility(View.GONE);
                        postsHolder.videoThumbnail.setVisibility(View.VISIBLE);
                        Glide.with(mActivity)
                                .load("https://backend.example/Backend/" + postsModel.getFeedVideoThumbnail())
                                .placeholder(R.drawable.video_image_holder)
                                .error(R.drawable.video_image_holder)
                                .into(postsHolder.videoThumbnail);
                        videoUri = Uri.parse("https://backend.example/Backend/" + postsModel.getVideoURL());
                        break;
                    // Unknown types with a file hide both media areas, so a recycled holder does
                    // not keep old media.
                    default:
                        postsHolder.frameVideo.setVisibility(View.GONE);
                        postsHolder.imagePreview.setVisibility(View.GONE);
                        break;
                }
            } else {
                postsHolder.frameVideo.setVisibility(View.GONE);
                postsHolder.imagePreview.setVisibility(View.GONE);
            }
            // check if user has added place or not
            if (postsModel.getPlace() != null) {
                postsHolder.shareBtn.setVisibility(View.VISIBLE);
                postsHolder.placePreviewLayout.setVisibility(View.VISIBLE);
                postsHolder.placeValuePreview.setText(postsModel.getPlace());
            } else {
                postsHolder.placePreviewLayout.setVisibility(View.GONE);
            }

        } else if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // show the ad only when ads are enabled in the preferences
            if (UserPreference.adsVisibility(mActivity)) {
                headerHolder.mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                headerHolder.mAdView.loadAd(adRequest);
            }
        } else if (holder instanceof EmptyViewHolder) {
            final EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            // The empty-state row only ever shows the NoPosts string.
            emptyViewHolder.emptyView.setText(R.string.NoPosts);

        }


        // Animate the view according to the scroll direction
        if (Position > mPreviousPosition) {
            AnimationView.animateY(holder, true);
        } else {
            AnimationView.animateY(holder, false);
        }
        mPreviousPosition = Position;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just adapter positions, so a post's id changes whenever rows above it are
        // removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, or for the empty view when the list is empty. With 5 posts
        // the count is 6; with 0 posts it is 1.
        return mPostsModels != null ? mPostsModels.size() + 1 : 1;
    }

    //detect if there is any tags or #tag or @name or #name to add span on it.
    public ArrayList<int[]> getSpans(String body, char prefix) {
        // For "Hi #fun @bob" with prefix '#', this returns one pair [3,7]; with '@' it returns
        // [8,12]. End offsets are exclusive, as Matcher.end gives them.
        ArrayList<int[]> spans = new ArrayList<>();
        // The char is joined to the string, giving a pattern such as "#\w+". The match stops at
        // the first character that is not a letter, digit or underscore, so "#a-b" yields only
        // "#a".
        Pattern hashPattern = Pattern.compile(prefix + "\\w+");
        Matcher matcher = hashPattern.matcher(body);
        // Check all occurrences
        while (matcher.find()) {
            int[] currentSpan = new int[2];
            currentSpan[0] = matcher.start();
            currentSpan[1] = matcher.end();
            spans.add(currentSpan);
        }
        return spans;
    }

    /**
     * Row at position 0 while the list has posts. It holds only the ad banner view.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public AdView mAdView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mAdView = (AdView) itemView.findViewById(R.id.adView);
        }
    }

    /**
     * The single row shown while the list is empty.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView emptyView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            this.emptyView = (TextView) itemView.findViewById(R.id.empty);
        }
    }

    /**
     * One post row. It finds its views once in the constructor and handles every tap in onClick,
     * which looks up the current post by adapter position at tap time.
     */
    public class ViewHolderPosts extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatar, imagePreview, shareBtn, commentBtn, linkImagePreview, youtubeImagePreview;
        TextView name, status, date, LikesCounter, CommentsCounter, btnPlay, AnimBtn;
        public TextView placeValuePreview, linkTitlePreview, linkUrlPreview, youtubeUrlPreview,
                youtubeTitlePreview;
        /**
         * Wraps the image view and the progress bar so image loads report progress. It is built
         * once per holder and reused across binds.
         */
        private final ProgressTarget<String, Bitmap> target;
        ImageButton likeBtn, optionsBtn, AnimFeedBtn, FeedBtn, CancelBtn;
        FrameLayout linkPreview, youtubePreview, frameVideo;
        LinearLayout placePreviewLayout, EditLayout;
        EditText StatusWrapper;
        ProgressBar mProgressSend, mProgressBarVideo;
        RelativeLayout loadingPanelSend;
        private final ProgressBar progress;
        /**
         * Edit state for this holder. Status keeps the text shown when Edit was chosen, and
         * StatusWrapperFinal keeps the trimmed text being saved.
         */
        String Status, StatusWrapperFinal;
        ImageView videoThumbnail;


        public ViewHolderPosts(View itemView) {
            super(itemView);
            // get posts data
            avatar = (ImageView) itemView.findViewById(R.id.Avatar);
            name = (TextView) itemView.findViewById(R.id.UserName);
            status = (TextView) itemView.findViewById(R.id.status);
            date = (TextView) itemView.findViewById(R.id.Date);

            //handle image progress
            imagePreview = (ImageView) itemView.findViewById(R.id.imagePreview);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            // The target needs imagePreview and progress, so it is created after both views are
            // found.
            target = new MyProgressTarget<>(new BitmapImageViewTarget(imagePreview), progress, imagePreview, mActivity);

            //counters
            LikesCounter = (TextView) itemView.findViewById(R.id.LikesCounter);
            CommentsCounter = (TextView) itemView.findViewById(R.id.CommentsCounter);
            //shre feed btn
            shareBtn = (ImageView) itemView.findViewById(R.id.ShareBtn);
            //comment feed btn
            commentBtn = (ImageView) itemView.findViewById(R.id.CommentBtn);
            //like feed btn
            likeBtn = (ImageButton) itemView.findViewById(R.id.LikeBtn);
            //options feed btn
            optionsBtn = (ImageButton) itemView.findViewById(R.id.optionBtn);
            // animation for like btn
            AnimBtn = (TextView) itemView.findViewById(R.id.AnimBtn);

            // animation for done,save btn ..
            AnimFeedBtn = (ImageButton) itemView.findViewById(R.id.AnimFeedBtn);
            // cancel btn
            CancelBtn = (ImageButton) itemView.findViewById(R.id.CancelBtn);
            //layout for edit 
            EditLayout = (LinearLayout) itemView.findViewById(R.id.EditLayout);
            // Save btn
            FeedBtn = (ImageButton) itemView.findViewById(R.id.SaveBtn);
            //Statuswrapper
            StatusWrapper = (EditText) itemView.findViewById(R.id.StatusWrapper);

            // show place preview if user add real place
            placePreviewLayout = (LinearLayout) itemView.findViewById(R.id.placePreviewLayout);
            placeValuePreview = (TextView) itemView.findViewById(R.id.placeValuePreview);

            // show link preview if user add real link
            linkTitlePreview = (TextView) itemView.findViewById(R.id.linkTitlePreview);
            linkUrlPreview = (TextView) itemView.findViewById(R.id.linkUrlPreview);
            linkPreview = (FrameLayout) itemView.findViewById(R.id.linkPreview);
            linkImagePreview = (ImageView) itemView.findViewById(R.id.linkImagePreview);

            //show youtube link if user add real youtube link
            youtubeTitlePreview = (TextView) itemView.findViewById(R.id.youtubeTitlePreview);
            youtubeUrlPreview = (TextView) itemView.findViewById(R.id.youtubeUrlPreview);
            youtubePreview = (FrameLayout) itemView.findViewById(R.id.youtubePreview);
            youtubeImagePreview = (ImageView) itemView.findViewById(R.id.youtubeImagePreview);

            // show video if user choise video
            videoThumbnail = (ImageView) itemView.findViewById(R.id.videoThumbnail);
            frameVideo = (FrameLayout) itemView.findViewById(R.id.frameVideo);
            btnPlay = (TextView) itemView.findViewById(R.id.btnPlay);

            // progress shown while an edit is being sent
            mProgressSend = (ProgressBar) itemView.findViewById(R.id.progress_bar_Send);
            loadingPanelSend = (RelativeLayout) itemView.findViewById(R.id.loadingPanelSend);
            // Both progress spinners are tinted white. SRC_IN keeps the drawable's shape and
            // replaces its colour.
            mProgressSend.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF")
                    , PorterDuff.Mode.SRC_IN);

            // progress bar for video
            mProgressBarVideo = (ProgressBar) itemView.findViewById(R.id.progress_bar_video);
            mProgressBarVideo.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF")
                    , PorterDuff.Mode.SRC_IN);

            // Every interactive view, and the row itself, uses this holder as its listener.
            // onClick tells them apart by view id.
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
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            // Loaded and reset on each tap. Only the double-tap like branch starts it.
            final Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.scale_for_like_button_animtion);
            animation.reset();
            // Subtracts the header row to reach the list index of the tapped post. A row whose
            // removal or update is not laid out yet has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // With the header at position 0, a tap on adapter position 4 reads
            // mPostsModels.get(3). A new PostsAPI carrying the current token is created for each
            // tap.
            final PostsModel postsModel = mPostsModels.get(getAdapterPosition() - 1);
            final PostsAPI postsAPI = APIService.createService(PostsAPI.class,
                    Utils.getToken(mActivity), "https://backend.example/Backend/");
            switch (view.getId()) {
                case R.id.CommentBtn:
                    // On devices where isAndroid5 is true, the comments screen opens with a scene
                    // transition. Older devices get a plain start with the same FeedID extra.
                    if (Utils.isAndroid5()) {
                        Intent mIntent = new Intent(mActivity, CommentsActivity.class);
                        mIntent.putExtra("FeedID", postsModel.getId());
                        mActivity.startActivity(mIntent,
                                ActivityOptions.makeSceneTransitionAnimation(mActivity).toBundle());
                    } else {
                        Intent postCommentIntent = new Intent(mActivity, CommentsActivity.class);
                        postCommentIntent.putExtra("FeedID", postsModel.getId());
                        mActivity.startActivity(postCommentIntent);
                    }
                    break;
                case R.id.UserName:
                    // The tapped view is the shared element, matched to the profile screen by the
                    // picture_profile transition name.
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
                    // A second tap within 2000 ms of the stored time counts as a double tap.
                    // Stored 10000 and now 11500 gives 12000 > 11500, a like. Now 12500 does not,
                    // so it records 12500 and opens the image again.
                    if (like_twice_pressed + 2000 > System.currentTimeMillis()) {
                        // Only unliked posts send a like. Double-tapping a liked post does
                        // nothing.
                        if (!postsModel.isLiked()) {
                            AnimBtn.setVisibility(View.VISIBLE);
                            AnimBtn.startAnimation(animation);
                            postsAPI.LikePost(postsModel.getId(), new Callback<ResponseModel>() {
                                @Override
                                public void success(ResponseModel responseModel, Response response) {
                                    if (responseModel.isDone()) {
                                        // change like button status
                                        postsModel.setLiked(true);
                                        // increment likes number of the current feed
                                        int newLikes = postsModel.getLikes() + 1;
                                        postsModel.setLikes(newLikes);
                                        // Rebinding redraws the counter and like background from
                                        // the updated model. The current adapter position is read
                                        // again at answer time.
                                        notifyItemChanged(getAdapterPosition());
                                        // hiding animation like button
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
                        // A single tap records its time for double-tap detection, and opens the
                        // image full screen only for image posts with a file.
                        like_twice_pressed = System.currentTimeMillis();
                        if (postsModel.getFeedFile() != null && postsModel.getFeedType().equals("1")) {
                            mIntent = new Intent(mActivity, FullScreenImageViewActivity.class);
                            mIntent.putExtra("image", "https://backend.example/Backend/" + postsModel.getImageURL());
                            mActivity.startActivity(mIntent);
                        }
                    }
                    break;
                case R.id.placePreviewLayout:
                    mIntent = new Intent(mActivity, MapPreveiw.class);
                    // The place text itself is handed to the map screen as the "place" extra.
                    mIntent.putExtra("place", postsModel.getPlace());
                    mActivity.startActivity(mIntent);
                    break;
                case R.id.SaveBtn:
                    // Saving text identical to what Edit loaded closes the editor without a
                    // request. Trimming makes "hi " equal to "hi".
                    StatusWrapperFinal = StatusWrapper.getText().toString().trim();
                    if (StatusWrapperFinal.equals(Status)) {
                        StatusWrapper.setText(" ");
                        StatusWrapperFinal = null;
                        EditLayout.setVisibility(View.GONE);
                        status.setVisibility(View.VISIBLE);
                    } else {
                        // if user edit a text
                        if (!TextUtils.isEmpty(StatusWrapperFinal)) {
                            // Only a non-empty, changed text reaches the server. The save
                            // animation plays on the check-mark button once the answer succeeds.
                            final Animation saveAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.scale_for_comments_animtion);
                            saveAnimation.reset();
                            loadingPanelSend.setVisibility(View.VISIBLE);
                            FeedBtn.setVisibility(View.GONE);
                            // The save button is hidden while the request runs so it cannot be
                            // pressed twice. Every answer shows it again.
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
                                        // The model takes the new text before the rebind, so the
                                        // status line shows the edit without reloading.
                                        postsModel.setFeedStatus(StatusWrapperFinal);
                                        notifyItemChanged(getAdapterPosition());
                                    } else {
                                        // When the server answers but reports that it did not
                                        // edit, the editor closes and the server's message is
                                        // shown. The model is left unchanged.
                                        loadingPanelSend.setVisibility(View.GONE);
                                        FeedBtn.setVisibility(View.VISIBLE);
                                        EditLayout.setVisibility(View.GONE);
                                        status.setVisibility(View.VISIBLE);
                                        Utils.Toast(mActivity, responseModel.getMessage());
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // On a network or server error the editor stays open with the
                                    // typed text, so the user can press save again.
                                    loadingPanelSend.setVisibility(View.GONE);
                                    AnimFeedBtn.setVisibility(View.GONE);
                                    FeedBtn.setVisibility(View.VISIBLE);
                                    Utils.Toast(mActivity, mActivity.getString(R.string.ServerError));
                                }
                            });
                        } else {
                            // A text that is empty after trimming sends nothing, and the editor
                            // and status line are both hidden.
                            EditLayout.setVisibility(View.GONE);
                            status.setVisibility(View.GONE);
                        }
                    }

                    break;
                // AnimFeedBtn appears after a successful edit. Tapping it brings back the save button.
                case R.id.AnimFeedBtn:
                    FeedBtn.setVisibility(View.VISIBLE);
                    AnimFeedBtn.setVisibility(View.GONE);
                    break;
                case R.id.CancelBtn:
                    if (status != null) {
                        // Cancelling clears the editor, forgets the pending text and shows the
                        // status line again.
                        StatusWrapper.setText(" ");
                        StatusWrapperFinal = null;
                        EditLayout.setVisibility(View.GONE);
                        status.setVisibility(View.VISIBLE);
                    } else {
                        EditLayout.setVisibility(View.GONE);
                        status.setVisibility(View.GONE);
                    }
                    break;
                case R.id.youtubePreview:
                    // The link field of a youtube post is passed as the videoID extra, so for this
                    // type it holds the video id.
                    Intent youtubeVideoIntent = new Intent(mActivity, YoutubeVideoPlayer.class);
                    youtubeVideoIntent.putExtra("videoID", postsModel.getLink().getLink());
                    mActivity.startActivity(youtubeVideoIntent);
                    break;
                case R.id.linkPreview:
                    // Other links open in whatever app handles ACTION_VIEW for the parsed link.
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(postsModel.getLink().getLink())));
                    break;
                case R.id.btnPlay:
                    // Plays only when the post is a video, using this post's own video address.
                    if (postsModel.getFeedType().equals("2")) {
                        mIntent = new Intent(mActivity, VideoPlayerActivity.class);
                        mIntent.putExtra("uri", "https://backend.example/Backend/" + postsModel.getVideoURL());
                        mActivity.startActivity(mIntent);
                    }
                    break;
                case R.id.LikeBtn:
                    // A tap on the like button only unlikes. Since the list holds liked posts, a
                    // successful unlike removes the post. A tap on an unliked post does nothing.
                    if (postsModel.isLiked()) {
                        postsAPI.unLikePost(postsModel.getId(), new Callback<ResponseModel>() {
                            @Override
                            public void success(ResponseModel responseModel, Response response) {
                                if (responseModel.isDone()) {
                                    // an unliked post leaves the favorites list, wherever it sits now
                                    int index = mPostsModels.indexOf(postsModel);
                                    if (index != -1) {
                                        remove(index);
                                    }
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

                    // Posts with a file share an image only when their type is "1". Posts with a
                    // file of any other type share nothing.
                    if (postsModel.getFeedFile() != null) {
                        if (postsModel.getFeedType().equals("1")) {
                            // The bitmap is taken from what imagePreview currently shows. A null
                            // uri means it could not be saved, and a toast is shown instead.
                            Uri bmpUri = Utils.getLocalBitmapUri(imagePreview);
                            if (bmpUri != null) {
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                // The caption joins status, link and place. Status "Hello" with
                                // place "Paris" gives "Hello at:Paris"; a place alone gives just
                                // "Paris".
                                String data = null;
                                if (postsModel.getFeedStatus() != null) {
                                    data = postsModel.getFeedStatus();
                                }
                                if (postsModel.getLink() != null) {
                                    if (data != null) {
                                        data = data + " " + postsModel.getLink().getLink();
                                    } else {
                                        data = postsModel.getLink().getLink();
                                    }
                                }
                                if (postsModel.getPlace() != null) {
                                    if (data != null) {
                                        data = data + " at:" + postsModel.getPlace();
                                    } else {
                                        data = postsModel.getPlace();
                                    }
                                }
                                if (data != null) {
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, data);
                                }
                                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                shareIntent.setType("image/*");
                                mActivity.startActivity(Intent.createChooser(shareIntent, mActivity.getString(R.string.sharePost)));
                            } else {
                                Utils.Toast(mActivity, mActivity.getString(R.string.SomethingWentWrong));
                            }
                        }
                    } else {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("text/*");
                        String data = null;
                        if (postsModel.getFeedStatus() != null) {
                            data = postsModel.getFeedStatus();
                        }
                        if (postsModel.getLink() != null) {

                            // For youtube links the stored value is a video id, so it is prefixed
                            // with the short youtube address to form a shareable link. Other links
                            // are used as stored.
                            if (!postsModel.getLink().getType().equals("youtube")) {
                                if (data != null) {
                                    data = data + " " + postsModel.getLink().getLink();
                                } else {
                                    data = postsModel.getLink().getLink();
                                }
                            } else {
                                if (data != null) {
                                    data = data + " https://youtu.be/" + postsModel.getLink().getLink();
                                } else {
                                    data = "https://youtu.be/" + postsModel.getLink().getLink();
                                }
                            }
                        }
                        if (postsModel.getPlace() != null) {
                            if (data != null) {
                                data = data + " at:" + postsModel.getPlace();
                            } else {
                                data = postsModel.getPlace();
                            }
                        }
                        // With no status, link or place, data is still null and is put as the text
                        // extra as is.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, data);
                        mActivity.startActivity(Intent.createChooser(shareIntent, mActivity.getString(R.string.sharePost)));
                    }
                    break;
                case R.id.optionBtn:
                    // The popup is anchored to the options button that was tapped.
                    PopupMenu popup = new PopupMenu(mActivity, view);
                    // Both ids are turned into strings before comparing, so a numeric 42 and the
                    // text "42" count as the same owner.
                    if (("" + postsModel.getHolderID()).equals("" + Utils.getID(mActivity))) {
                        popup.getMenuInflater().inflate(R.menu.holder_feeds_options, popup.getMenu());
                    } else {
                        // Non-owners get feeds_options for videos and comment_options for every
                        // other type. The owner's menu is the only one from which Edit and Delete
                        // can be reached here.
                        if (postsModel.getFeedType().equals("2")) {
                            popup.getMenuInflater().inflate(R.menu.feeds_options, popup.getMenu());
                        } else {
                            popup.getMenuInflater().inflate(R.menu.comment_options, popup.getMenu());
                        }
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Intent mIntent;
                            switch (item.getItemId()) {
                                case R.id.Report:
                                    mIntent = new Intent(mActivity, ReportActivity.class);
                                    mIntent.putExtra("FeedID", postsModel.getId());
                                    mActivity.startActivity(mIntent);
                                    break;
                                case R.id.Share:
                                    // Utils.copyUrl receives the whole post model.
                                    Utils.copyUrl(mActivity, postsModel);
                                    break;
                                case R.id.Delete:
                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the positive button sends the delete. The
                                            // negative button just dismisses.
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // The holder id is sent along with the post id. The
                                                    // list changes only after the server reports done.
                                                    postsAPI.deletePost(postsModel.getId(), postsModel.getHolderID(), new Callback<ResponseModel>() {
                                                        @Override
                                                        public void success(ResponseModel updateResponseModel, Response response) {
                                                            if (updateResponseModel.isDone()) {
                                                                // the deleted post leaves the list, wherever it sits now
                                                                int index = mPostsModels.indexOf(postsModel);
                                                                if (index != -1) {
                                                                    remove(index);
                                                                }
                                                            } else {
                                                                Utils.Toast(mActivity, updateResponseModel.getMessage());
                                                            }
                                                        }

                                                        @Override
                                                        public void failure(RetrofitError error) {
                                                            Utils.Toast(mActivity, mActivity.getString(R.string.ServerError));
                                                        }
                                                    });
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    };
                                    // The delete request is sent only after the user confirms in
                                    // this dialog.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                    builder.setMessage(mActivity.getString(R.string.Make_sure_delete_post))
                                            .setPositiveButton(mActivity.getString(R.string.Yes), dialogClickListener)
                                            .setNegativeButton(mActivity.getString(R.string.No), dialogClickListener).show();
                                    break;
                                case R.id.Edit:
                                    // Keeps the current status as the baseline that SaveBtn
                                    // compares against, then swaps the status line for the editor
                                    // filled with that text.
                                    Status = postsModel.getFeedStatus();
                                    status.setVisibility(View.GONE);
                                    EditLayout.setVisibility(View.VISIBLE);
                                    StatusWrapper.setText(Status);
                                    break;
                                default:
                                    break;
                            }
                            // Returning true marks every menu click as handled, including ids not
                            // matched above.
                            return true;
                        }
                    });
                    popup.show();
                    break;
            }
        }
    }

    /**
     * Deletes by list index, not adapter position. Callers pass indexOf results. The full refresh
     * rebinds every row, including the header, which switches to the empty view when the last post
     * goes.
     */
    public void remove(int position) {
        mPostsModels.remove(position);
        notifyDataSetChanged();
    }
}
