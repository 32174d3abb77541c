/*
 * Shows the comments of one feed item, read from the Realm cache and refreshed from the server,
 * and lets the user post a new comment with the help of an emoji panel. The feed id, adapter,
 * comment list, Realm and loading views are static so that the static getCommentsList can reach
 * them, both on start and after a comment is posted. onCreate must build the views and progress
 * bars and read FeedID before the first getCommentsList call. Posting goes through AddComment,
 * which reloads the list through getCommentsList when the server accepts the comment.
 */
package com.smart.coders.SocNetwork.activities.posts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Explode;
import android.transition.Transition;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.adapters.posts.CommentsAdapter;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.PostsAPI;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.CommentsModel;
import com.smart.coders.SocNetwork.models.ResponseModel;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentsActivity extends AppCompatActivity implements View.OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private ImageButton CommentBtn, AnimCommentBtn;
    private static LinearLayout EmptyViewLayout;

    private ImageButton emoticomBtn;
    private FrameLayout emojiIconLayout;
    private EmojiconEditText CommentWrapper;
    /**
     * Selects which feed item's comments are read, cached and posted to; it comes from the
     * launching intent's FeedID extra.
     */
    private static int FeedID;
    private FrameLayout frameLayout;

    private ProgressBar mProgressComments, mProgressSend;
    private static RelativeLayout loadingPanelComments;
    private RelativeLayout loadingPanelSend;
    private static CommentsAdapter mCommentsAdapter;
    private static RealmList<CommentsModel> mCommentsModel;
    private static Realm realm;
    private RecyclerView commentsList;
    public LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // initializeView runs first: setupProgressBar and initializerCommentBody, and later
        // getCommentsList, use the views it looks up.
        initializeView();
        setupProgressBar();
        setupToolbar();
        initializerCommentBody();

        // Without extras, FeedID keeps the value the static field already holds, 0 on a first
        // launch.
        if (getIntent().getExtras() != null) {
            FeedID = getIntent().getExtras().getInt("FeedID");
        }

        getCommentsList(this);
        setEmojIconFragment();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.title_comments);
    }

    /**
     * Fills the emojicons frame with the emoji picker; its taps come back through
     * onEmojiconClicked and onEmojiconBackspaceClicked, which edit CommentWrapper.
     */
    private void setEmojIconFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(false))
                .commit();
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(CommentWrapper, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(CommentWrapper);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setupProgressBar() {
        mProgressComments = (ProgressBar) findViewById(R.id.progress_bar);
        loadingPanelComments = (RelativeLayout) findViewById(R.id.loadingPanel);
        mProgressSend = (ProgressBar) findViewById(R.id.progress_bar_Send);
        loadingPanelSend = (RelativeLayout) findViewById(R.id.loadingPanelSend);
        // Tints the comments spinner and the send spinner with fixed colors; SRC_IN keeps each
        // drawable's shape.
        mProgressComments.getIndeterminateDrawable()
                .setColorFilter(Color.parseColor("#FF5252"), PorterDuff.Mode.SRC_IN);
        mProgressSend.getIndeterminateDrawable()
                .setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initializeView() {
        EmptyViewLayout = (LinearLayout) findViewById(R.id.empty);
        AnimCommentBtn = (ImageButton) findViewById(R.id.AnimCommentBtn);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        commentsList = (RecyclerView) findViewById(R.id.CommentsList);

        mCommentsModel = new RealmList<>();
        mCommentsAdapter = new CommentsAdapter(this, mCommentsModel);
        commentsList.setAdapter(mCommentsAdapter);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacks items from the bottom so a short list sits next to the input box instead of at
        // the top.
        layoutManager.setStackFromEnd(true);
        commentsList.setLayoutManager(layoutManager);
        commentsList.smoothScrollToPosition(commentsList.getBottom());

        CommentBtn = (ImageButton) findViewById(R.id.CommentBtn);
        emoticomBtn = (ImageButton) findViewById(R.id.emoticonBtn);
        emojiIconLayout = (FrameLayout) findViewById(R.id.emojicons);
        CommentWrapper = (EmojiconEditText) findViewById(R.id.CommentWrapper);

        CommentWrapper.setOnClickListener(this);
        emoticomBtn.setOnClickListener(this);
        CommentBtn.setOnClickListener(this);
        AnimCommentBtn.setOnClickListener(this);

        // The Explode enter transition is set only when Utils.isAndroid5() is true; @TargetApi
        // silences the API-level lint check and adds no runtime guard itself.
        if (Utils.isAndroid5()) {
            Transition enterTrans = new Explode();
            getWindow().setEnterTransition(enterTrans);
            enterTrans.setDuration(300);
        }
    }

    /**
     * Reads the cached comments for FeedID first, so the same list serves the offline branch and
     * the failure callback.
     */
    public static void getCommentsList(final Context mContext) {

        realm = Realm.getInstance(MainActivity.config);

        // Cached comments, used when offline or the request fails
        List<CommentsModel> commentsItemsResults = realm.where(CommentsModel.class)
                .equalTo("FeedID", FeedID).findAll();
        RealmList<CommentsModel> commentsModels = new RealmList<>();
        for (CommentsModel commentsModel : commentsItemsResults) {
            commentsModels.add(commentsModel);
        }

        if (Utils.isNetworkAvailable(mContext)) {
            // The loading panel appears only on the network path; offline, the cache is shown
            // without it and the empty view is left as it was.
            loadingPanelComments.setVisibility(View.VISIBLE);
            PostsAPI mCommentsAPI = APIService
                    .createService(PostsAPI.class, Utils.getToken(mContext),
                            "https://www.socialapp.example/Backend/");
            mCommentsAPI.getComments(FeedID, new Callback<RealmList<CommentsModel>>() {
                @Override
                public void success(RealmList<CommentsModel> commentsModels, Response response) {
                    // A reply arriving after onDestroy closed the Realm is dropped, since writing
                    // to a closed Realm throws.
                    if (realm.isClosed()) {
                        return;
                    }
                    mCommentsAdapter.setComments(commentsModels);
                    loadingPanelComments.setVisibility(View.GONE);

                    // The reply is shown first and then upserted; copyToRealmOrUpdate replaces
                    // rows with the same primary key, so reloading the same comments adds no
                    // duplicates.
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(commentsModels);
                    realm.commitTransaction();
                }

                @Override
                public void failure(RetrofitError error) {
                    // With no cached comments the empty view is shown; otherwise the cache.
                    if (commentsModels.size() == 0) {
                        EmptyViewLayout.setVisibility(View.VISIBLE);
                        loadingPanelComments.setVisibility(View.GONE);
                    } else {
                        EmptyViewLayout.setVisibility(View.GONE);
                        loadingPanelComments.setVisibility(View.GONE);
                        mCommentsAdapter.setComments(commentsModels);
                    }
                }
            });
        } else {
            mCommentsAdapter.setComments(commentsModels);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emoticonBtn:

                // Hides the keyboard for the focused view and then shows the emoji panel; with no
                // focused view nothing happens.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    emojiIconLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.CommentWrapper:
                emojiIconLayout.setVisibility(View.GONE);
                break;
            case R.id.AnimCommentBtn:
                // After a successful post only the animated button is visible; tapping it brings
                // back the send button.
                CommentBtn.setVisibility(View.VISIBLE);
                AnimCommentBtn.setVisibility(View.GONE);
                break;
            case R.id.CommentBtn:
                // The trimmed text is escaped with Java string rules, so a line break becomes a
                // backslash followed by n and a quote gains a backslash. Text of only spaces trims
                // to empty and is not sent.
                String comment = StringEscapeUtils.escapeJava(CommentWrapper.getText().toString().trim());
                if (!TextUtils.isEmpty(comment)) {
                    AddComment(comment);
                }
                break;
            default:
        }
    }

    private void AddComment(final String commentValue) {

        // Hides the send button while the request runs so it cannot be tapped twice. A failure or
        // a refused comment restores it.
        loadingPanelSend.setVisibility(View.VISIBLE);
        CommentBtn.setVisibility(View.GONE);
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_for_comments_animtion);
        animation.reset();
        PostsAPI mCommentsAPI = APIService
                .createService(PostsAPI.class, Utils.getToken(this),
                        "https://www.socialapp.example/Backend/");
        mCommentsAPI.addComment(FeedID, commentValue, new Callback<ResponseModel>() {
            @Override
            public void success(ResponseModel responseModel, Response response) {
                // Accepted: the animated button plays, the list is reloaded and the box is
                // cleared, while the send button stays hidden until AnimCommentBtn is tapped (see
                // onClick).
                if (responseModel.isDone()) {
                    AnimCommentBtn.setVisibility(View.VISIBLE);
                    AnimCommentBtn.startAnimation(animation);
                    loadingPanelSend.setVisibility(View.GONE);

                    // Reloads the comments for the same FeedID, so the new one appears once the
                    // server answers.
                    getCommentsList(CommentsActivity.this);
                    commentsList.smoothScrollToPosition(mCommentsModel.size());
                    CommentWrapper.getText().clear();
                    CommentWrapper.clearFocus();
                    mCommentsAdapter.notifyDataSetChanged();

                } else {
                    // Refused by the server: the send button returns and the server's message is
                    // shown, while the typed text stays in the box.
                    loadingPanelSend.setVisibility(View.GONE);
                    CommentBtn.setVisibility(View.VISIBLE);
                    Utils.Toast(CommentsActivity.this, responseModel.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                loadingPanelSend.setVisibility(View.GONE);
                // AnimCommentBtn is hidden as well, since it may still be showing from an earlier
                // accepted post.
                AnimCommentBtn.setVisibility(View.GONE);
                CommentBtn.setVisibility(View.VISIBLE);
                Utils.Toast(CommentsActivity.this, getString(R.string.ServerError));
            }
        });
    }

    public void initializerCommentBody() {
        final CommentsActivity activity = this;
        // Hides the soft keyboard on any focus change of the box, whether it gains or loses focus;
        // HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED.
        CommentWrapper.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @TargetApi(16)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager inputManager = (InputMethodManager) activity.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            }
        });

        // The frame's background follows the text: gray just before each edit, green right after
        // it, and gray again once the box is empty. Typing a first letter goes gray, green, and
        // stays green; deleting the last letter goes gray, green, then gray.
        CommentWrapper.addTextChangedListener(new TextWatcher() {
            @TargetApi(16)
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                frameLayout.setBackground(getResources().getDrawable(R.color.colorGray));
            }

            @TargetApi(16)
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                frameLayout.setBackground(getResources().getDrawable(R.color.colorGreenLight));
            }

            @TargetApi(16)
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    frameLayout.setBackground(getResources().getDrawable(R.color.colorGray));
                }
            }
        });
        CommentWrapper.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        // This call replaces the input type set just above, so the box ends up as plain text with
        // autocorrect and without sentence capitalization.
        CommentWrapper.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        // Comes after setInputType so the multi-line flag it sets is kept, letting the comment
        // wrap onto several lines.
        CommentWrapper.setSingleLine(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened by the latest getCommentsList; its success callback checks
        // isClosed for replies that arrive later.
        realm.close();
    }

}
