/*
 * Shows one post, chosen by the FeedID and userID intent extras, and lets the viewer like, comment
 * on, share, report, edit or delete it. onCreate sends users with no token to the login screen.
 * Otherwise it binds the views, and getFeed loads the post from the server into mPostsModel,
 * falling back to the Realm cache when there is no network or the request fails. updateView then
 * renders that model, and onClick handles every tappable view and popup-menu item against the same
 * model. When a like, unlike or edit succeeds, the activity finishes and restarts with its own
 * intent, so the post is fetched and drawn again; a successful delete only finishes.
 */
package com.smart.coders.SocNetwork.activities.posts;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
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
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.authentication.LoginRegisterActivity;
import com.smart.coders.SocNetwork.activities.media.FullScreenImageViewActivity;
import com.smart.coders.SocNetwork.activities.media.MapPreveiw;
import com.smart.coders.SocNetwork.activities.media.VideoPlayerActivity;
import com.smart.coders.SocNetwork.activities.media.YoutubeVideoPlayer;
import com.smart.coders.SocNetwork.activities.profile.ProfilePreviewActivity;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.PostsAPI;
import com.smart.coders.SocNetwork.helpers.HashTag;
import com.smart.coders.SocNetwork.helpers.Mention;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.PostsModel;
import com.smart.coders.SocNetwork.models.ResponseModel;
import com.smart.coders.SocNetwork.progressListenner.MyProgressTarget;
import com.smart.coders.SocNetwork.progressListenner.ProgressTarget;
import com.smart.coders.SocNetwork.views.TextDrawable;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registers itself as the single click listener for every button and preview in initView, so all
 * taps go through the id switch in onClick.
 */
public class SinglePostActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView avatar;
    private TextView name, CommentsCounter, status, LikesCounter, date;
    /**
     * Read from the launching intent's extras; when there are no extras both stay 0, and getInt
     * also yields 0 for a missing key. getFeed sends both to the server, and the cache lookup uses
     * FeedID.
     */
    private int FeedID, userID;
    private ImageButton likeBtn, optionsBtn, AnimFeedBtn, FeedBtn, CancelBtn, commentBtn, shareBtn;
    private EditText StatusWrapper;
    /**
     * Status holds the post text captured when the Edit menu item opens the editor;
     * StatusWrapperFinal holds the trimmed editor text that SaveBtn compares against Status and
     * sends.
     */
    private String Status, StatusWrapperFinal;
    private Realm realm;
    private TextView AnimBtn;
    private ProgressBar progress ;
    private ImageView imagePreview ;
    /**
     * Shared by several click cases that start other screens; some cases declare a local variable
     * of the same name instead.
     */
    private Intent mIntent ;
    /**
     * Wraps a Glide bitmap target for imagePreview together with the progress bar; updateView
     * gives it the image URL and then loads into it.
     */
    private ProgressTarget<String, Bitmap> target;

    private Uri videoUri ;
    private ImageView videoThumbnail ;
    private FrameLayout frameVideo ;
    private TextView btnPlay ;
    private LinearLayout EditLayout;
    private ProgressBar mProgressSend, mProgressBarVideo ;
    private RelativeLayout loadingPanelSend;
    private TextView linkTitlePreview, linkUrlPreview, youtubeTitlePreview, placeValuePreview,
            youtubeUrlPreview ;
    private ImageView linkImagePreview, youtubeImagePreview ;
    FrameLayout linkPreview, youtubePreview;
    LinearLayout placePreviewLayout ;
    /**
     * Stays null until getFeed gets the post from the server or the cache; onClick returns early
     * while it is null.
     */
    public PostsModel mPostsModel ;

    /**
     * Time in milliseconds of the last single tap on the image preview. It is static, so one value
     * is shared by every instance of this activity, including the one started when the activity
     * relaunches itself.
     */
    private static long like_twice_pressed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no token nothing is inflated or loaded: the login screen starts and this activity
        // finishes.
        if (Utils.getToken(this) == null){
            Intent mIntent = new Intent(this, LoginRegisterActivity.class);
            startActivity(mIntent);
            finish();
        }else {

                // The layout must be set before initView and setupProgressBar look up their views.
                // initView must also run before getFeed, because the offline path calls updateView
                // synchronously and updateView writes into those views.
                setContentView(R.layout.activity_single_feed);
                if (getIntent().getExtras() != null) {
                    FeedID = getIntent().getExtras().getInt("FeedID");
                    userID = getIntent().getExtras().getInt("userID");
                }
                initView();
                setupProgressBar();
                getFeed();
                setupToolbar();
        }
    }

    /**
     * The toolbar becomes the action bar with the home arrow shown; a tap on that arrow arrives in
     * onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);
    }

    /**
     * SRC_IN tints both indeterminate spinners white and keeps their shapes. The views come from
     * the inflated layout, so this must run after setContentView.
     */
    public  void setupProgressBar(){
        mProgressSend  = (ProgressBar) findViewById(R.id.progress_bar_Send);
        loadingPanelSend = (RelativeLayout) findViewById(R.id.loadingPanelSend) ;
        mProgressSend.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF"),
                PorterDuff.Mode.SRC_IN);

        mProgressBarVideo = (ProgressBar)  findViewById(R.id.progress_bar_video);
        mProgressBarVideo.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF"),
                PorterDuff.Mode.SRC_IN);
    }

    private void initView(){

        avatar = (ImageView) findViewById(R.id.Avatar);
        name = (TextView) findViewById(R.id.UserName);
        status = (TextView) findViewById(R.id.status);
        date = (TextView) findViewById(R.id.Date);
        imagePreview = (ImageView) findViewById(R.id.imagePreview);
        progress = (ProgressBar) findViewById(R.id.progress);
        // The target gets both the progress bar and the image view, so the image load in
        // updateView can update loading progress while it fills imagePreview.
        target = new MyProgressTarget<>(new BitmapImageViewTarget(imagePreview), progress, imagePreview, this);
        LikesCounter = (TextView) findViewById(R.id.LikesCounter);
        CommentsCounter = (TextView) findViewById(R.id.CommentsCounter);
        shareBtn = (ImageButton) findViewById(R.id.ShareBtn);
        commentBtn = (ImageButton) findViewById(R.id.CommentBtn);
        likeBtn = (ImageButton) findViewById(R.id.LikeBtn);
        optionsBtn = (ImageButton) findViewById(R.id.optionBtn);
        AnimBtn = (TextView) findViewById(R.id.AnimBtn);
        AnimFeedBtn = (ImageButton) findViewById(R.id.AnimFeedBtn);
        CancelBtn = (ImageButton) findViewById(R.id.CancelBtn);
        EditLayout = (LinearLayout) findViewById(R.id.EditLayout);
        FeedBtn = (ImageButton) findViewById(R.id.SaveBtn);
        StatusWrapper = (EditText) findViewById(R.id.StatusWrapper);

        placePreviewLayout = (LinearLayout) findViewById(R.id.placePreviewLayout) ;
        placeValuePreview = (TextView) findViewById(R.id.placeValuePreview);

        linkTitlePreview = (TextView) findViewById(R.id.linkTitlePreview);
        linkUrlPreview = (TextView) findViewById(R.id.linkUrlPreview);
        linkPreview = (FrameLayout) findViewById(R.id.linkPreview);
        linkImagePreview = (ImageView) findViewById(R.id.linkImagePreview);

        youtubeTitlePreview = (TextView) findViewById(R.id.youtubeTitlePreview);
        youtubeUrlPreview = (TextView) findViewById(R.id.youtubeUrlPreview);
        youtubePreview = (FrameLayout) findViewById(R.id.youtubePreview);
        youtubeImagePreview = (ImageView) findViewById(R.id.youtubeImagePreview);


        // Every listener is this activity, so a new clickable view needs both a setOnClickListener
        // call here and a case in onClick.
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




        videoThumbnail = (ImageView) findViewById(R.id.videoThumbnail) ;
        frameVideo = (FrameLayout) findViewById(R.id.frameVideo) ;
        btnPlay = (TextView) findViewById(R.id.btnPlay) ;
        btnPlay.setOnClickListener(this);

        linkPreview.setOnClickListener(this);
        youtubePreview.setOnClickListener(this);
        placePreviewLayout.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The up arrow closes this screen; the item is still passed to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {

            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    public void getFeed() {


        // Opens the Realm instance kept in the realm field, which onDestroy closes. findAll loads
        // every cached post; a single post is picked out only when it is needed as a fallback.
        realm = Realm.getInstance(MainActivity.config);
        RealmQuery<PostsModel> query = realm.where(PostsModel.class);
        final RealmResults<PostsModel> cachedPosts = query.findAll();


        if (Utils.isNetworkAvailable(this)) {

            // The progress dialog stays up until a success or failure callback hides it.
            Utils.showDialog(this, true);
            PostsAPI postsAPI = APIService.createService(PostsAPI.class, Utils.getToken(this),
                    "https://www.backend.example/Backend/");
            postsAPI.getSinglePosts(FeedID, userID, new Callback<PostsModel>() {
                @Override
                public void success(PostsModel feedsModels, Response response) {

                    // If onDestroy has already closed the Realm, the response is dropped: the
                    // model is not set, the views are not updated and nothing is cached.
                    if (realm.isClosed()) {
                        return;
                    }
                    mPostsModel = feedsModels ;

                    // The post is shown before it is written to Realm, so drawing does not wait
                    // for the cache write.
                    updateView() ;

                    // copyToRealmOrUpdate inserts the post, or replaces the stored row with the
                    // same primary key. The cache then holds the latest server copy for the
                    // offline path.
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(feedsModels);
                    realm.commitTransaction();

                    Utils.hideDialog();

                }

                @Override
                public void failure(RetrofitError error) {

                    // The dialog is hidden before the closed check, so a failed request dismisses
                    // it even when the activity is already gone.
                    Utils.hideDialog();
                    if (realm.isClosed()) {
                        return;
                    }

                    // Fall back to the locally cached post
                    if (cachedPosts.size() != 0){

                        // Falls back to the cached post whose id is FeedID; when no row matches,
                        // findFirst leaves the model null and the screen stays empty.
                        mPostsModel = cachedPosts.where().equalTo("id",FeedID).findFirst();
                        if (mPostsModel != null) {
                            updateView();
                        }

                    }
                }
            });

        }else {
            // Offline, the cached row whose id is FeedID is shown at once. With no matching row,
            // mPostsModel stays null and the screen stays empty.
            if (cachedPosts.size() != 0){

                mPostsModel = cachedPosts.where().equalTo("id",FeedID).findFirst();
                if (mPostsModel != null) {
                    updateView();
                }

            }
        }
    }

    public ArrayList<int[]> getSpans(String body, char prefix) {
        ArrayList<int[]> spans = new ArrayList<int[]>();

        // The char is joined into the regex as written; both '#' and '@' match literally there. A
        // bare prefix with no word characters after it does not match.
        Pattern pattern = Pattern.compile(prefix + "\\w+");
        Matcher matcher = pattern.matcher(body);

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
     * setBackground needs API 16, which this annotation declares for the like button backgrounds
     * below.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateView(){

                // The full name is shown when the server sent one; otherwise the user name is
                // shown.
                if (mPostsModel.getHolderFullName() != null){
                    name.setText(mPostsModel.getHolderFullName());
                }else {
                    name.setText(mPostsModel.getHolderUserName());
                }

                LikesCounter.setText(mPostsModel.getLikes()+"");
                CommentsCounter.setText((mPostsModel.getComments()+""));
                date.setText(mPostsModel.getDate());

                // Hashtag and mention spans are laid over the same SpannableString. When a post
                // has text, the share button is shown too.
                if (mPostsModel.getFeedStatus() != null) {
                    shareBtn.setVisibility(View.VISIBLE);
                    SpannableString statusContent = new SpannableString(mPostsModel.getFeedStatus()) ;

                    // Get Span positions
                    ArrayList<int[]> hashTagSpans = getSpans(mPostsModel.getFeedStatus(), '#');
                    ArrayList<int[]> mentionSpans = getSpans(mPostsModel.getFeedStatus(), '@');

                    // Set hashTags
                    for (int i = 0; i < hashTagSpans.size(); i++) {
                        int[] span = hashTagSpans.get(i);
                        int hashTagStart = span[0];
                        int hashTagEnd = span[1];
                        statusContent.setSpan(new HashTag(this), hashTagStart, hashTagEnd, 0);
                    }

                    // Set mentions
                    for (int i = 0; i < mentionSpans.size(); i++) {
                        int[] span = mentionSpans.get(i);
                        int mentionStart = span[0];
                        int mentionEnd = span[1];
                        statusContent.setSpan(new Mention(this), mentionStart, mentionEnd, 0);
                    }

                    status.setText(statusContent);
                    // LinkMovementMethod lets the text view pass taps to the spans that handle
                    // clicks; without it, tapping a hashtag or mention does nothing.
                    status.setMovementMethod(LinkMovementMethod.getInstance());
                    status.setVisibility(View.VISIBLE);
                } else {
                    status.setVisibility(View.GONE);
                }

                // A liked post gets the bg_unlike_button background and an unliked one gets
                // bg_like_button. The LikeBtn click uses the same isLiked flag to choose between
                // unlike and like.
                if (mPostsModel.isLiked()) {

                    likeBtn.setBackground(getResources().getDrawable(R.drawable.bg_unlike_button));

                } else {

                    likeBtn.setBackground(getResources().getDrawable(R.drawable.bg_like_button));
                }

                // A round letter avatar is built from the first character of the shown name, with
                // the primary color; for example "alex" gives "a". It is used as the Glide
                // placeholder and error image, and as the avatar itself when the holder has no
                // image.
                String name = mPostsModel.getHolderFullName() != null
                        ? mPostsModel.getHolderFullName() : mPostsModel.getHolderUserName();
                int color = getResources().getColor(R.color.colorPrimary);
                String c = String.valueOf(name.charAt(0));
                final TextDrawable drawable = TextDrawable.builder()
                        .buildRound(c, color);


                // The image path is joined to the backend base URL, loaded as a bitmap and cropped
                // to a circle.
                if (mPostsModel.getHolderImage() != null) {

                    Glide.with(this)
                            .load("https://www.backend.example/Backend/" + mPostsModel.getHolderImage())
                            .asBitmap()
                            .transform(new CropCircleTransformation(this))
                            .placeholder(drawable)
                            .error(drawable)
                            .into(avatar);

                } else {
                    avatar.setImageDrawable(drawable);
                }

                // Media is only laid out when the post has a file: type "1" is an image, type "2"
                // is a video, and any other type hides both media areas.
                if (mPostsModel.getFeedFile() != null) {

                    switch (mPostsModel.getFeedType()){

                        case "1" :{


                            shareBtn.setVisibility(View.VISIBLE);
                            frameVideo.setVisibility(View.GONE);
                            imagePreview.setVisibility(View.VISIBLE);

                            // The target gets the same URL that Glide then loads, so its progress
                            // matches this image request.
                            target.setModel("https://www.backend.example/Backend/" + mPostsModel.getImageURL());

                            Glide
                                    .with(imagePreview.getContext())
                                    .load("https://www.backend.example/Backend/" + mPostsModel.getImageURL())
                                    .asBitmap()
                                    .placeholder(R.drawable.image_holder)
                                    .centerCrop()
                                    .into(target);

                            break;
                        }


                        // Video posts hide the share button and the image view, and show the
                        // thumbnail frame with its play button.
                        case "2" : {

                            shareBtn.setVisibility(View.GONE);
                            frameVideo.setVisibility(View.VISIBLE);

                            imagePreview.setVisibility(View.GONE);
                            videoThumbnail.setVisibility(View.VISIBLE);


                            Glide.with(this)
                                    .load("https://www.backend.example/Backend/" + mPostsModel.getFeedVideoThumbnail())
                                    .placeholder(R.drawable.video_image_holder)
                                    .error(R.drawable.video_image_holder)
                                    .into(videoThumbnail);
                            // The video address is built from the same base URL. btnPlay builds
                            // the address again as a string for the player.
                            videoUri = Uri.parse("https://www.backend.example/Backend/" + mPostsModel.getVideoURL());
                            break;
                        }



                        default: {

                            frameVideo.setVisibility(View.GONE);
                            imagePreview.setVisibility(View.GONE);

                            break;
                        }
                    }

                }

                // A place shows the tappable place row, which opens the map preview, and makes the
                // post shareable.
                if (mPostsModel.getPlace() != null){
                    shareBtn.setVisibility(View.VISIBLE);
                    placePreviewLayout.setVisibility(View.VISIBLE);

                    placeValuePreview.setText(mPostsModel.getPlace());

                }else {
                    placePreviewLayout.setVisibility(View.GONE);
                }

                // A link whose type is "youtube" uses the YouTube card, with its title and an
                // author line from the link description. Any other type uses the generic link
                // card. Only one of the two cards is visible at a time.
                if (mPostsModel.getLink() != null) {
                    if (mPostsModel.getLink().getType().equals("youtube")) {
                        shareBtn.setVisibility(View.VISIBLE);
                        linkPreview.setVisibility(View.GONE);
                        youtubePreview.setVisibility(View.VISIBLE);

                        youtubeTitlePreview.setText(mPostsModel.getLink().getTitle());
                        youtubeUrlPreview.setText("Author: " + mPostsModel.getLink().getDesc());

                        Glide.with(this)
                                .load(mPostsModel.getLink().getImage())
                                .placeholder(R.drawable.image_holder).error(R.drawable.image_holder)
                                .into(youtubeImagePreview);


                    } else {
                        shareBtn.setVisibility(View.VISIBLE);
                        youtubePreview.setVisibility(View.GONE);
                        linkPreview.setVisibility(View.VISIBLE);

                        linkTitlePreview.setText(mPostsModel.getLink().getTitle());
                        linkUrlPreview.setText(mPostsModel.getLink().getLink());

                        if (mPostsModel.getLink().getImage() != null){

                            Glide.with(this)
                                    .load(mPostsModel.getLink().getImage())
                                    .placeholder(R.drawable.image_holder).error(R.drawable.image_holder)
                                    .into(linkImagePreview);

                        }else {

                            // When the link has no image, the placeholder drawable itself is
                            // loaded, so the card never keeps an old picture.
                            Glide.with(this).load(R.drawable.image_holder).into(linkImagePreview);
                        }

                    }

                }else {

                    linkPreview.setVisibility(View.GONE);
                    youtubePreview.setVisibility(View.GONE);
                }

    }


    @TargetApi(21)
    @Override
    public void onClick(View view) {

        // The like animation is loaded on every click, but only the like paths start it.
        final Animation animation = AnimationUtils.loadAnimation(this
                , R.anim.scale_for_like_button_animtion);
        animation.reset();


        // A service with the current token is built before the switch, because the like, unlike,
        // edit and delete cases all call it.
        final PostsAPI postsAPI = APIService.createService(PostsAPI.class, Utils.getToken(this),
                "https://www.backend.example/Backend/");

        // No post is shown yet (still loading, or not in the cache), so no button has one to act on.
        if (mPostsModel == null) {
            return;
        }

        // Cases that start another screen return at once; cases that only change views or send a
        // request break.
        switch (view.getId()) {

            case R.id.CommentBtn: {

                // When Utils.isAndroid5() holds, the comments screen starts with a
                // scene-transition bundle; otherwise it starts plainly. Both pass the post id as
                // FeedID.
                if (Utils.isAndroid5()) {

                    Intent mIntent = new Intent(this, CommentsActivity.class);
                    mIntent.putExtra("FeedID", mPostsModel.getId());

                    startActivity(mIntent, ActivityOptions.makeSceneTransitionAnimation(this)
                            .toBundle());
                    return;

                } else {

                    Intent postCommentIntent = new Intent(this, CommentsActivity.class);
                    postCommentIntent.putExtra("FeedID", mPostsModel.getId());
                    startActivity(postCommentIntent);
                    return;
                }
            }

            // The tapped name view becomes the shared element, under the picture_profile
            // transition name; the profile screen must use the same name for the transition to
            // match.
            case R.id.UserName: {

                if (Utils.isAndroid5()){

                    Intent mIntent = new Intent(this, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", mPostsModel.getHolderID());
                    String transitionName = getString(R.string.picture_profile);
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(this, view, transitionName);
                    startActivity(mIntent, options.toBundle());
                    return;

                }else {

                    Intent mIntent = new Intent(this, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", mPostsModel.getHolderID());
                    startActivity(mIntent);
                    return;
                }
            }

            case R.id.Avatar: {

                if (Utils.isAndroid5()){
                    Intent mIntent = new Intent(this, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", mPostsModel.getHolderID());

                    String transitionName = getString(R.string.picture_profile);
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation(this, view, transitionName);
                    startActivity(mIntent, options.toBundle());
                    return;
                }else {

                    Intent mIntent = new Intent(this, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", mPostsModel.getHolderID());

                    startActivity(mIntent);
                    return;
                }
            }

            // A double tap likes the post, and a single tap on an image post opens it full screen.
            // Example: a tap at 10000 ms stores 10000; a tap at 11500 ms passes because 12000 >
            // 11500. That second tap does not update the stored time, so a third tap before 12000
            // ms also counts as a second tap.
            case R.id.imagePreview: {

                // A second tap within two seconds likes the post
                if ((like_twice_pressed + 2000) > System.currentTimeMillis()) {

                    if (!mPostsModel.isLiked()){

                        AnimBtn.setVisibility(View.VISIBLE);
                        AnimBtn.startAnimation(animation);

                        postsAPI.LikePost(mPostsModel.getId(), new Callback<ResponseModel>() {
                            @Override
                            public void success(ResponseModel responseModel, Response response) {
                                if (responseModel.isDone()){
                                    mPostsModel.setLiked(true);
                                    int newLikes = mPostsModel.getLikes() + 1;
                                    mPostsModel.setLikes(newLikes);
                                    // After a confirmed like, the activity restarts with the same
                                    // intent, so the post is fetched and drawn again with the new
                                    // like state and count.
                                    finish();
                                    startActivity(getIntent());
                                    AnimBtn.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Utils.Toast(SinglePostActivity.this, error.getMessage());
                            }
                        });
                    }

                    return;
                }

                // Only a first tap gets here, and it starts the two-second window for a second
                // tap.
                like_twice_pressed = System.currentTimeMillis();

                // The full-screen viewer gets the complete image URL, and only image posts (type
                // "1") open it.
                if (mPostsModel.getFeedFile() != null && mPostsModel.getFeedType().equals("1")) {

                    mIntent = new Intent(this, FullScreenImageViewActivity.class);
                    mIntent.putExtra("image", "https://www.backend.example/Backend/" + mPostsModel.getImageURL());
                    startActivity(mIntent);
                    return;
                }

                break;
            }

            case R.id.placePreviewLayout : {

                // The place text is passed to the map screen as the "place" extra.
                mIntent = new Intent(this, MapPreveiw.class);
                mIntent.putExtra("place", mPostsModel.getPlace());
                startActivity(mIntent);
                return;
            }

            case R.id.SaveBtn: {

                // The editor text is trimmed before use, so surrounding spaces never reach the
                // server.
                StatusWrapperFinal = StatusWrapper.getText().toString().trim();

                // The trimmed text is compared with the untrimmed original. If they match, the
                // editor closes with no request. Example: an original "hi " and an unchanged
                // editor give "hi", which does not equal "hi ", so a request is still sent.
                if (StatusWrapperFinal.equals(Status)) {

                    StatusWrapper.setText(" ");
                    StatusWrapperFinal = null;
                    EditLayout.setVisibility(View.GONE);
                    status.setVisibility(View.VISIBLE);
                    return;
                }

                // While the request runs, the save button is swapped for the loading panel, so it
                // cannot be pressed twice.
                if (!TextUtils.isEmpty(StatusWrapperFinal)) {

                    final Animation saveAnimation = AnimationUtils.loadAnimation(this
                            , R.anim.scale_for_comments_animtion);
                    saveAnimation.reset();

                    loadingPanelSend.setVisibility(View.VISIBLE);
                    FeedBtn.setVisibility(View.GONE);

                    postsAPI.editPost(mPostsModel.getId(), StatusWrapperFinal, new Callback<ResponseModel>() {
                        @Override
                        public void success(ResponseModel responseModel, Response response) {

                            if (responseModel.isDone()) {
                                AnimFeedBtn.setVisibility(View.VISIBLE);
                                AnimFeedBtn.startAnimation(saveAnimation);

                                loadingPanelSend.setVisibility(View.GONE);

                                EditLayout.setVisibility(View.GONE);
                                status.setVisibility(View.VISIBLE);
                                finish();
                                startActivity(getIntent());

                            } else {
                                // When the server declines the edit, the save button comes back,
                                // the editor closes with the old text still shown, and the
                                // server's message appears.
                                loadingPanelSend.setVisibility(View.GONE);
                                FeedBtn.setVisibility(View.VISIBLE);

                                EditLayout.setVisibility(View.GONE);
                                status.setVisibility(View.VISIBLE);
                                Utils.Toast(SinglePostActivity.this, responseModel.getMessage());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                            // On a network failure the editor stays open with the typed text, and
                            // the save button comes back so the user can try again.
                            loadingPanelSend.setVisibility(View.GONE);
                            AnimFeedBtn.setVisibility(View.GONE);
                            FeedBtn.setVisibility(View.VISIBLE);
                            Utils.Toast(SinglePostActivity.this, getString(R.string.ServerError));

                        }
                    });

                } else {
                    // An empty or blank edit closes the editor with no request, and the status
                    // view is hidden as well.
                    EditLayout.setVisibility(View.GONE);
                    status.setVisibility(View.GONE);
                }

                break;
            }

            case R.id.CancelBtn: {

                if (status != null) {

                    // The editor is reset to a single space and the saved edit is cleared; the
                    // original status view shows again.
                    StatusWrapper.setText(" ");
                    StatusWrapperFinal = null;
                    EditLayout.setVisibility(View.GONE);
                    status.setVisibility(View.VISIBLE);

                } else {
                    EditLayout.setVisibility(View.GONE);
                    status.setVisibility(View.GONE);
                }

                break;
            }

            case R.id.youtubePreview: {

                Intent youtubeVideoIntent = new Intent(this, YoutubeVideoPlayer.class);
                // The link value of a YouTube link is passed as the video id, the same value the
                // text share joins to the YouTube short-link prefix.
                youtubeVideoIntent.putExtra("videoID", mPostsModel.getLink().getLink());
                startActivity(youtubeVideoIntent);
                return;
            }

            case R.id.linkPreview: {

                // A generic link opens through an ACTION_VIEW intent, so whichever app handles the
                // URL shows it.
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(mPostsModel.getLink().getLink())));
                return;
            }


            case R.id.btnPlay: {

                // Only video posts (type "2") start the player, with the full video URL as the
                // "uri" string extra.
                if (mPostsModel.getFeedType().equals("2")) {

                    mIntent = new Intent(this, VideoPlayerActivity.class);
                    mIntent.putExtra("uri", "https://www.backend.example/Backend/" + mPostsModel.getVideoURL());
                    startActivity(mIntent);
                    return;
                }

                break;
            }

            case R.id.LikeBtn: {

                // The isLiked flag decides the request: a liked post is unliked and an unliked
                // post is liked. The model changes only after the server reports done.
                if (mPostsModel.isLiked()){

                    postsAPI.unLikePost(mPostsModel.getId(), new Callback<ResponseModel>() {
                        @Override
                        public void success(ResponseModel responseModel, Response response) {

                            if (responseModel.isDone()){
                                mPostsModel.setLiked(false);
                                int newLikes;
                                // The count never goes below zero: 5 becomes 4, and 0 stays 0.
                                if (mPostsModel.getLikes() != 0) {
                                    newLikes = mPostsModel.getLikes() - 1;
                                } else {
                                    newLikes = 0;
                                }
                                mPostsModel.setLikes(newLikes);
                                finish();
                                startActivity(getIntent());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Utils.Toast(SinglePostActivity.this, error.getMessage());
                        }
                    });

                }else {

                    // The like animation starts at once, before the server answers; it is hidden
                    // again only after a confirmed like.
                    AnimBtn.setVisibility(View.VISIBLE);
                    AnimBtn.startAnimation(animation);

                    postsAPI.LikePost(mPostsModel.getId(), new Callback<ResponseModel>() {
                        @Override
                        public void success(ResponseModel responseModel, Response response) {
                            if (responseModel.isDone()){
                                mPostsModel.setLiked(true);
                                int newLikes = mPostsModel.getLikes() + 1;
                                mPostsModel.setLikes(newLikes);
                                finish();
                                startActivity(getIntent());
                                AnimBtn.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Utils.Toast(SinglePostActivity.this, error.getMessage());
                        }
                    });
                }
                break;
            }

            case R.id.ShareBtn : {

                if (mPostsModel.getFeedFile() != null) {

                    if (mPostsModel.getFeedType().equals("1")) {

                        // Image posts are shared as the bitmap shown in imagePreview, turned into
                        // a Uri by Utils.getLocalBitmapUri; if that gives null, a toast is shown
                        // instead.
                        Uri bmpUri = Utils.getLocalBitmapUri(imagePreview);
                        if (bmpUri != null) {

                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            String subject = null;

                            if (mPostsModel.getFeedStatus() != null){

                                subject = mPostsModel.getFeedStatus();

                            }

                            // The share text is built in a fixed order: status, then a space and
                            // the link, then " at:" and the place. Any part can be missing.
                            // Example: status "Hello" and place "Paris" give "Hello at:Paris"; a
                            // place alone gives just "Paris".
                            if (mPostsModel.getLink() != null){

                                if (subject != null){

                                    subject = subject +" "+ mPostsModel.getLink().getLink();

                                }else {

                                    subject = mPostsModel.getLink().getLink();

                                }
                            }

                            if (mPostsModel.getPlace() != null){

                                if (subject != null){

                                    subject = subject + " at:"+ mPostsModel.getPlace();

                                }else {

                                    subject = mPostsModel.getPlace();

                                }
                            }

                            if (subject != null){
                                shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
                            }

                            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            shareIntent.setType("image/*");
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.sharePost)));

                        } else {

                            Utils.Toast(this, getString(R.string.SomethingWentWrong));
                        }
                        break;
                    }

                } else {

                    // Posts without a file are shared as plain text, built in the same order as
                    // the image case.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/*");

                    String text = null;

                    if (mPostsModel.getFeedStatus() != null){

                        text =  mPostsModel.getFeedStatus();

                    }

                    if (mPostsModel.getLink() != null){

                        // A YouTube link holds only the video id, so it is joined to the YouTube
                        // short-link prefix; other links are used as they are.
                        if (!mPostsModel.getLink().getType().equals("youtube")){

                            if (text != null){

                                text = text +" "+ mPostsModel.getLink().getLink();

                            }else {

                                text = mPostsModel.getLink().getLink();

                            }

                        }else {

                            if (text != null){
                                text = text +" "+"https://youtu.be/"+mPostsModel.getLink().getLink();
                            }else {
                                text = "https://youtu.be/"+mPostsModel.getLink().getLink();
                            }

                        }
                    }

                    if (mPostsModel.getPlace() != null){

                        if (text != null){

                            text = text + " at:"+ mPostsModel.getPlace();

                        }else {

                            text = mPostsModel.getPlace();

                        }
                    }

                    // Unlike the image case, EXTRA_TEXT is always set here, even when no status,
                    // link or place gave any text.
                    shareIntent.putExtra(Intent.EXTRA_TEXT
                            , text);

                    startActivity(Intent.createChooser(shareIntent, getString(R.string.sharePost)));
                }
                break;
            }
            case R.id.optionBtn: {

                PopupMenu popup = new PopupMenu(this, view);
                // The holder id and the current user id are compared as strings, so they match
                // whatever their number or string types. The post owner gets the holder menu.
                if (("" + mPostsModel.getHolderID()).equals("" + Utils.getID(this))) {
                    popup.getMenuInflater().inflate(R.menu.holder_feeds_options, popup.getMenu());
                } else {

                    // Other users get the feeds_options menu for video posts and the
                    // comment_options menu for all other posts. The listener below handles items
                    // from every menu; an item that is not in the inflated menu never arrives.
                    if (mPostsModel.getFeedType().equals("2")) {
                        popup.getMenuInflater().inflate(R.menu.feeds_options, popup.getMenu());
                    } else {

                        popup.getMenuInflater().inflate(R.menu.comment_options, popup.getMenu());
                    }
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {


                            case R.id.Report: {

                                Intent mIntent = new Intent(SinglePostActivity.this, ReportActivity.class);
                                mIntent.putExtra("FeedID", mPostsModel.getId());
                                startActivity(mIntent);
                                break;
                            }

                            case R.id.Share: {

                                // Utils.copyUrl receives the whole post model and handles the
                                // Share menu item.
                                Utils.copyUrl(SinglePostActivity.this, mPostsModel);
                                break;
                            }

                            case R.id.Edit: {

                                // The current status is kept in Status so that SaveBtn can tell
                                // whether it was edited; the editor replaces the status view.
                                Status = mPostsModel.getFeedStatus();
                                status.setVisibility(View.GONE);
                                EditLayout.setVisibility(View.VISIBLE);
                                StatusWrapper.setText(Status);

                                break;
                            }

                            case R.id.Delete: {

                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // One listener serves both dialog buttons, and only the
                                        // positive button sends the delete; a tap on No just
                                        // closes the dialog.
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                postsAPI.deletePost(mPostsModel.getId(), mPostsModel.getHolderID(),
                                                        new Callback<ResponseModel>() {
                                                    @Override
                                                    public void success(ResponseModel updateResponseModel, Response response) {

                                                        if (updateResponseModel.isDone()){

                                                            // On success, this screen closes: its post is gone.
                                                            finish();
                                                        } else {
                                                            Utils.Toast(SinglePostActivity.this, updateResponseModel.getMessage());
                                                        }
                                                    }

                                                    @Override
                                                    public void failure(RetrofitError error) {
                                                        Utils.Toast(SinglePostActivity.this, getString(R.string.ServerError));
                                                    }
                                                });
                                                break;

                                            default:
                                                break;

                                        }
                                    }
                                };

                                // The delete request runs only after the user confirms in this
                                // dialog.
                                AlertDialog.Builder builder = new AlertDialog.Builder(SinglePostActivity.this);
                                builder.setMessage(getString(R.string.Make_sure_delete_post))
                                        .setPositiveButton(getString(R.string.Yes), dialogClickListener)
                                        .setNegativeButton(getString(R.string.No), dialogClickListener).show();

                                break;
                            }

                            default: {

                                break;
                            }
                        }
                        return true;
                    }
                });
                popup.show();
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance opened in getFeed; without a token getFeed never ran.
        if (realm != null) {
            realm.close();
        }
    }
}
