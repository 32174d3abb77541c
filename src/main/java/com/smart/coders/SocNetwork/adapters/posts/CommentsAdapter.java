/*
 * Shows a list of comments in a RecyclerView, one row per comment with the author's name, round
 * avatar, text, date and an "edited" marker. It lets the reader open the author's profile, and
 * edit, delete or report a comment. onBindViewHolder fills a row from the comment at its position
 * and resets the row to its reading state. The view holder has one click handler that looks up the
 * comment at the row's current position and acts on the id of the tapped view. Edits and deletes
 * go through a PostsAPI service and change the shared RealmList or the row once the server
 * replies.
 */
package com.smart.coders.SocNetwork.adapters.posts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.posts.CommentsActivity;
import com.smart.coders.SocNetwork.activities.posts.ReportActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfilePreviewActivity;
import com.smart.coders.SocNetwork.animation.AnimationView;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.PostsAPI;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.CommentsModel;
import com.smart.coders.SocNetwork.models.ResponseModel;
import com.smart.coders.SocNetwork.views.TextDrawable;

import io.realm.RealmList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringEscapeUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Has a single view type. Every row is a CommentsViewHolder, which is why onBindViewHolder can
 * cast the holder without checking.
 */
public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Last position bound, compared with the next one to pick the slide direction. It starts at 0,
     * so the first bind of row 0 takes the "false" direction.
     */
    private int mPreviousPosition = 0;
    private LayoutInflater mInflater;
    private Activity mActivity;
    /**
     * Shared by every holder's click handler and changed in place by remove(), so the list object
     * the caller passed in loses its items as well.
     */
    private RealmList<CommentsModel> mCommentsModel;

    public CommentsAdapter(Activity c, RealmList<CommentsModel> CommentsModels) {
        this.mActivity = c;
        this.mCommentsModel = CommentsModels;
        mInflater = LayoutInflater.from(c);
    }

    /**
     * Swaps in a whole new list and redraws every row, unlike remove(), which notifies only one
     * row.
     */
    public void setComments(RealmList<CommentsModel> CommentsModels) {
        this.mCommentsModel = CommentsModels;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is given only so the layout gets its layout params; attachToRoot is false
        // because RecyclerView adds the view itself.
        return new CommentsViewHolder(mInflater.inflate(R.layout.comments_item, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CommentsModel mComment = mCommentsModel.get(position);
        final CommentsViewHolder mCommentsViewHolder = (CommentsViewHolder) holder;

        if (mComment.getHolderFullName() != null) {
            mCommentsViewHolder.name.setText(mComment.getHolderFullName());
        }

        // Turns Java escape sequences in the stored text back into characters, so a stored
        // backslash-n shows as a line break in the emoji-aware text view.
        String commentValue = StringEscapeUtils.unescapeJava(mComment.getComment());

        mCommentsViewHolder.CommentArea.setText(commentValue);
        mCommentsViewHolder.date.setText(mComment.getDate());

        String name = mComment.getHolderFullName();
        int color = mActivity.getResources().getColor(R.color.colorPrimary);
        // Initial for the fallback badge, for example "Sam" gives "S". A null or empty name gives
        // an empty badge.
        String c = TextUtils.isEmpty(name) ? "" : String.valueOf(name.charAt(0));
        TextDrawable drawable = TextDrawable.builder().buildRound(c, color);

        // The stored image path is appended to the backend base address. While it loads, and if it
        // fails, the initial badge is shown instead, and the loaded bitmap is cropped to a circle.
        if (mComment.getHolderImage() != null) {
            Glide.with(mActivity.getApplicationContext())
                    .load("https://api.example/Backend/" + mComment.getHolderImage())
                    .asBitmap()
                    .transform(new CropCircleTransformation(mActivity))
                    .placeholder(drawable)
                    .error(drawable)
                    .into(mCommentsViewHolder.UserImage);
        } else {
            // Without an image path the initial badge is the avatar.
            mCommentsViewHolder.UserImage.setImageDrawable(drawable);
        }

        // Holders are recycled, so an editor left open on another comment, or the check mark of a
        // saved edit, is closed here. The rebind that follows a saved edit ends its check mark too.
        mCommentsViewHolder.EditLayout.setVisibility(View.GONE);
        mCommentsViewHolder.AnimCommentBtn.setVisibility(View.GONE);
        mCommentsViewHolder.ItemsLayout.setVisibility(View.VISIBLE);

        // Only the value 1 shows the label; any other value hides it.
        if (mComment.getEdited() == 1) {
            mCommentsViewHolder.EditedView.setVisibility(View.VISIBLE);
        } else {
            mCommentsViewHolder.EditedView.setVisibility(View.GONE);
        }
        // Scrolling down, binding row 5 after row 4 passes true. Scrolling back up to row 3 passes
        // false.
        if (position > mPreviousPosition) {
            AnimationView.animateY(holder, true);
        } else {
            AnimationView.animateY(holder, false);
        }
        mPreviousPosition = position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a comment's id changes when a row above it is removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return mCommentsModel.size();
    }

    /**
     * The list shrinks before the notice is sent so that getItemCount already matches.
     * RecyclerView then animates only this row out and shifts the later rows up by one.
     */
    public void remove(int position) {
        mCommentsModel.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Each holder keeps its own edit state in Comment and CommentWrapperFinal, and its own
     * visibility of the reading layout (ItemsLayout) against the editing layout (EditLayout).
     */
    private class CommentsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, date, EditedView;
        EmojiconTextView CommentArea;
        ImageView UserImage;
        ImageButton commentOptions;
        EditText CommentWrapper;
        ImageButton AnimCommentBtn, CommentBtn, CancelBtn;
        ProgressBar mProgressSend;
        RelativeLayout loadingPanelSend;
        LinearLayout EditLayout, ItemsLayout;
        /**
         * Text of the comment when Edit was chosen. A send compares the edited text with it to
         * tell whether anything changed.
         */
        String Comment;
        /**
         * Trimmed editor text at send time. The success callback reads it back to show the new
         * text at once.
         */
        String CommentWrapperFinal;

        CommentsViewHolder(View v) {
            super(v);
            mProgressSend = (ProgressBar) v.findViewById(R.id.progress_bar_Send);
            loadingPanelSend = (RelativeLayout) v.findViewById(R.id.loadingPanelSend);
            // Tints the send spinner white.
            mProgressSend.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
            name = (TextView) v.findViewById(R.id.UserName);
            date = (TextView) v.findViewById(R.id.Date);
            CommentArea = (EmojiconTextView) v.findViewById(R.id.Comment);
            EditedView = (TextView) v.findViewById(R.id.Edited);
            UserImage = (ImageView) v.findViewById(R.id.UserImage);
            commentOptions = (ImageButton) v.findViewById(R.id.OptionsBtn);
            AnimCommentBtn = (ImageButton) v.findViewById(R.id.AnimCommentBtn);
            CancelBtn = (ImageButton) v.findViewById(R.id.CancelBtn);
            EditLayout = (LinearLayout) v.findViewById(R.id.EditLayout);
            ItemsLayout = (LinearLayout) v.findViewById(R.id.itemsLayout);
            CommentBtn = (ImageButton) v.findViewById(R.id.CommentBtn);
            CommentWrapper = (EditText) v.findViewById(R.id.CommentWrapper);

            // Six views share this holder as their listener, and onClick tells them apart by view
            // id.
            CommentBtn.setOnClickListener(this);
            AnimCommentBtn.setOnClickListener(this);
            commentOptions.setOnClickListener(this);
            name.setOnClickListener(this);
            UserImage.setOnClickListener(this);
            CancelBtn.setOnClickListener(this);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onClick(final View v) {
            // The position is read at click time, not captured at bind, so it follows rows that
            // moved after earlier removals. A row whose removal or update is not laid out yet has
            // none.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            final CommentsModel mComment = mCommentsModel.get(getAdapterPosition());
            // Built on every click with the token read at that moment. Only the edit and delete
            // paths use it.
            final PostsAPI mCommentsAPI = APIService.createService(PostsAPI.class,
                    Utils.getToken(mActivity), "https://api.example/Backend/");
            switch (v.getId()) {
                case R.id.CommentBtn:
                    // Trimming means "  hi " and "hi" count as the same text.
                    CommentWrapperFinal = CommentWrapper.getText().toString().trim();
                    // Unchanged text skips the server and only closes the editor (the else
                    // branch). If Edit was never chosen, Comment is null and any text counts as
                    // changed.
                    if (!CommentWrapperFinal.equals(Comment)) {
                        // Text that is empty after trimming does nothing, and the editor stays
                        // open.
                        if (!TextUtils.isEmpty(CommentWrapperFinal)) {
                            // Loaded before the request so that the success callback can play it
                            // on the check mark.
                            final Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.scale_for_comments_animtion);
                            animation.reset();

                            // The spinner takes the send button's place while the request is
                            // pending.
                            loadingPanelSend.setVisibility(View.VISIBLE);
                            CommentBtn.setVisibility(View.GONE);
                            mCommentsAPI.editComment(mComment.getId(), CommentWrapperFinal, new Callback<ResponseModel>() {
                                @Override
                                public void success(ResponseModel updateResponseModel, Response response) {

                                    // isDone false means the server answered but refused. The
                                    // editor closes and the server's message is shown.
                                    if (updateResponseModel.isDone()) {
                                        AnimCommentBtn.setVisibility(View.VISIBLE);
                                        AnimCommentBtn.startAnimation(animation);

                                        loadingPanelSend.setVisibility(View.GONE);
                                        // The editor keeps its send button for the next edit.
                                        CommentBtn.setVisibility(View.VISIBLE);
                                        EditLayout.setVisibility(View.GONE);
                                        ItemsLayout.setVisibility(View.VISIBLE);
                                        // Passes the activity to CommentsActivity.getCommentsList
                                        // once the server has accepted the edit.
                                        CommentsActivity.getCommentsList(mActivity);
                                        // Shows the new text in the row straight away, without
                                        // waiting for any reload.
                                        CommentArea.setText(CommentWrapperFinal);
                                        CommentsAdapter.this.notifyItemChanged(getAdapterPosition());

                                    } else {
                                        loadingPanelSend.setVisibility(View.GONE);
                                        EditLayout.setVisibility(View.GONE);
                                        CommentBtn.setVisibility(View.VISIBLE);
                                        ItemsLayout.setVisibility(View.VISIBLE);
                                        Utils.Toast(mActivity, updateResponseModel.getMessage());
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    loadingPanelSend.setVisibility(View.GONE);
                                    AnimCommentBtn.setVisibility(View.GONE);
                                    CommentBtn.setVisibility(View.VISIBLE);
                                    Utils.Toast(mActivity, mActivity.getString(R.string.ServerError));
                                }
                            });
                        }
                    } else {
                        // Leaves the server alone. It drops the pending text and returns the row
                        // to its reading layout.
                        CommentWrapper.setText(" ");
                        CommentWrapperFinal = null;
                        EditLayout.setVisibility(View.GONE);
                        ItemsLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.UserImage:
                    // When Utils.isAndroid5() is true, the tapped avatar is the shared element,
                    // under the name from R.string.picture_profile, so the profile screen can
                    // animate from it. Otherwise the screen opens plainly.
                    if (Utils.isAndroid5()) {
                        Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                        // The profile screen receives the author's id under the "userID" key.
                        mIntent.putExtra("userID", mComment.getHolderID());
                        String transitionName = mActivity.getString(R.string.picture_profile);
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity, v, transitionName);
                        mActivity.startActivity(mIntent, options.toBundle());
                    } else {
                        Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                        mIntent.putExtra("userID", mComment.getHolderID());
                        mActivity.startActivity(mIntent);
                    }
                    break;
                // Same as the avatar tap, but the name view is the shared element.
                case R.id.UserName:
                    if (Utils.isAndroid5()) {
                        Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                        mIntent.putExtra("userID", mComment.getHolderID());
                        String transitionName = mActivity.getString(R.string.picture_profile);
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity, v, transitionName);
                        mActivity.startActivity(mIntent, options.toBundle());
                    } else {
                        Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                        mIntent.putExtra("userID", mComment.getHolderID());
                        mActivity.startActivity(mIntent);
                    }
                    break;
                // AnimCommentBtn appears after a successful edit. Tapping it brings back the send button.
                case R.id.AnimCommentBtn:
                    // Only swaps the two buttons. The editor's layout and text stay as they are.
                    CommentBtn.setVisibility(View.VISIBLE);
                    AnimCommentBtn.setVisibility(View.GONE);
                    break;
                case R.id.CancelBtn:
                    // Same reset as sending unchanged text: the editor closes and the pending text
                    // is dropped.
                    CommentWrapper.setText(" ");
                    CommentWrapperFinal = null;
                    EditLayout.setVisibility(View.GONE);
                    ItemsLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.OptionsBtn:
                    PopupMenu popup = new PopupMenu(mActivity, v);

                    // Both ids are turned into strings before comparing, so this works whatever
                    // their types are. Two null ids would both become "null" and match. A match
                    // shows the author's own menu (holder_comment_options); otherwise
                    // comment_options is shown.
                    if ((mComment.getHolderID() + "").equals(Utils.getID(mActivity) + "")) {
                        popup.getMenuInflater()
                                .inflate(R.menu.holder_comment_options, popup.getMenu());
                    } else {
                        popup.getMenuInflater()
                                .inflate(R.menu.comment_options, popup.getMenu());
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.Edit:
                                    // The raw stored text, not the unescaped form shown in the
                                    // row, is what gets saved here and loaded into the editor.
                                    Comment = mComment.getComment();

                                    ItemsLayout.setVisibility(View.GONE);
                                    EditLayout.setVisibility(View.VISIBLE);

                                    CommentWrapper.setText(Comment);
                                    break;
                                case R.id.Delete:
                                    // One listener serves both dialog buttons and tells them apart
                                    // by which. Tapping No does nothing.
                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:

                                                    // The request carries both the comment id and its
                                                    // author's id. The row is removed only after the
                                                    // server reports success.
                                                    mCommentsAPI.deleteComment(mComment.getId(), mComment.getHolderID(), new Callback<ResponseModel>() {
                                                        @Override
                                                        public void success(ResponseModel updateResponseModel, Response response) {

                                                            if (updateResponseModel.isDone()) {
                                                                // The comment tapped is found again when the server
                                                                // replies, so the row removed is wherever it sits now
                                                                // (none once it has left the list).
                                                                int index = mCommentsModel.indexOf(mComment);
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
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    //No button clicked
                                                    break;
                                            }
                                        }
                                    };

                                    // Nothing is sent until the user confirms with Yes.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                    builder.setMessage(mActivity.getString(R.string.Make_sure_delete_comment))
                                            .setPositiveButton(mActivity.getString(R.string.Yes), dialogClickListener)
                                            .setNegativeButton(mActivity.getString(R.string.No), dialogClickListener).show();
                                    break;
                                case R.id.Report:
                                    Intent mIntent = new Intent(mActivity, ReportActivity.class);
                                    // The report screen receives the comment's id under the
                                    // "CommentID" key.
                                    mIntent.putExtra("CommentID", mComment.getId());
                                    mActivity.startActivity(mIntent);
                                    break;
                            }
                            // Returns true for every item, so every menu click counts as handled.
                            return true;
                        }
                    });
                    // The popup's menu is chosen again on each tap, from the comment at that
                    // moment.
                    popup.show();
                    break;
            }
        }

    }
}
