/*
 * Shows conversations from a RealmList in a RecyclerView. An ad header sits at position 0 with one
 * row per conversation after it, or a single empty-message row when the list is empty. Every list
 * index is the adapter position minus one, so the mutation helpers notify at index + 1, and the
 * bind and click code read at position - 1. animateTo turns the current list into a new one
 * through removals, additions and moves, each applied to the list and announced to the
 * RecyclerView at once. A SparseBooleanArray of selected adapter positions sets each row's
 * activated state, and binding styles rows from user preferences and from read and online status.
 */
package com.smart.coders.SocNetwork.adapters.messages;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.messages.MessagingActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfilePreviewActivity;
import com.smart.coders.SocNetwork.animation.AnimationView;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.ConversationsModel;
import com.smart.coders.SocNetwork.preferences.UserPreference;
import com.smart.coders.SocNetwork.views.TextDrawable;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringEscapeUtils;

public class ConversationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes shared by getItemViewType and onCreateViewHolder.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;
    private static final int EMPTY_VIEW = 3;
    /**
     * Last bound adapter position, used for the animation direction. It is updated only while the
     * animation preference is on.
     */
    private int mPreviousPosition = 0;
    private RealmList<ConversationsModel> mConversationsModel;
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Keys are adapter positions, not list indices, and only selected positions are stored.
     * toggleSelection, clearSelections and getSelectedItems maintain it, and onBindViewHolder
     * reads it.
     */
    private SparseBooleanArray selectedItems;

    public ConversationsAdapter(Activity mActivity, RealmList<ConversationsModel> conversations) {
        this.mActivity = mActivity;
        mInflater = LayoutInflater.from(mActivity);
        selectedItems = new SparseBooleanArray();
        this.mConversationsModel = conversations;
    }

    public RealmList<ConversationsModel> getConversations() {
        return mConversationsModel;
    }

    public void setConversations(RealmList<ConversationsModel> dataset) {
        this.mConversationsModel = dataset;
        notifyDataSetChanged();
    }

    /**
     * The order matters. Removals leave only models that are also in the new list, additions
     * insert each missing model at its target index, and moves then fix the order. Example:
     * current [A,B,C] and new [C,A,D]. Removal gives [A,C], addition gives [A,C,D], and the move
     * pass moves A from 0 to 1, giving [C,A,D]. Membership relies on the models' equals through
     * contains and indexOf.
     */
    public void animateTo(List<ConversationsModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<ConversationsModel> newModels) {
        // Walks backwards so that removing index i does not shift the indices still to be visited.
        for (int i = mConversationsModel.size() - 1; i >= 0; i--) {
            final ConversationsModel model = mConversationsModel.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<ConversationsModel> newModels) {
        // When index i is reached, every model at a lower index of the new list is already
        // present, because removals ran first. The list therefore holds at least i items, and
        // inserting at i stays in range.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final ConversationsModel model = newModels.get(i);
            if (!mConversationsModel.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<ConversationsModel> newModels) {
        // Goes from the last target index down. Each model found at another index is pulled to its
        // target index; a model indexOf cannot find (-1) is skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final ConversationsModel model = newModels.get(toPosition);
            final int fromPosition = mConversationsModel.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }


    /**
     * Returns the removed model to the caller.
     */
    public ConversationsModel removeItem(int position) {
        final ConversationsModel model = mConversationsModel.remove(position);
        // The header row sits at adapter position 0, so list index i is row i + 1.
        notifyItemRemoved(position + 1);
        return model;
    }

    public void addItem(int position, ConversationsModel model) {
        // The notify position is shifted by one for the header, as in removeItem.
        mConversationsModel.add(position, model);
        notifyItemInserted(position + 1);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Removes and then reinserts the model; both notified positions carry the header offset,
        // so moving list index 0 to 2 announces row 1 to row 3.
        final ConversationsModel model = mConversationsModel.remove(fromPosition);
        mConversationsModel.add(toPosition, model);
        notifyItemMoved(fromPosition + 1, toPosition + 1);
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is the empty view when there are no conversations, the header otherwise;
        // every other position is an item.
        return mConversationsModel.size() == 0 ? EMPTY_VIEW : isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_HEADER) {
            View layoutView = mInflater.inflate(R.layout.ads_header, parent, false);
            viewHolder = new HeaderViewHolder(layoutView);
        } else if (viewType == TYPE_ITEM) {
            View layoutView = mInflater.inflate(R.layout.conversations_item, parent, false);
            viewHolder = new ConversationsViewHolder(layoutView);
        } else {
            View layoutView = mInflater.inflate(R.layout.empty_view_layout, parent, false);
            viewHolder = new EmptyViewHolder(layoutView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ConversationsViewHolder) {
            // Subtract one for the header: adapter position 1 reads conversation 0.
            ConversationsModel ConversationsModel = mConversationsModel.get(position - 1);
            final ConversationsViewHolder ConversationsViewHolder = (ConversationsViewHolder) holder;

            ConversationsViewHolder.name.setText(ConversationsModel.getRecipientFullName());
            // Size and color are read from preferences on every bind, the color as a string parsed
            // by Color.parseColor.
            ConversationsViewHolder.name.setTextSize(UserPreference.getTextSizeConversationName(mActivity));
            ConversationsViewHolder.name.setTextColor(Color.parseColor(UserPreference.getTextColorConversationName(mActivity)));

            // unescapeJava turns Java escape sequences in the stored last message back into
            // characters, so a backslash followed by n becomes a line break.
            String LastMessage =  StringEscapeUtils.unescapeJava(ConversationsModel.getLastMessage());
            ConversationsViewHolder.message.setText(LastMessage);
            ConversationsViewHolder.message.setTextSize(UserPreference.getTextSizeConversationBody(mActivity));
            ConversationsViewHolder.message.setTextColor(Color.parseColor(UserPreference.getTextColorConversationBody(mActivity)));

            // The date uses the same size and color preferences as the message body.
            ConversationsViewHolder.date.setText(ConversationsModel.getMessageDate());
            ConversationsViewHolder.date.setTextSize(UserPreference.getTextSizeConversationBody(mActivity));
            ConversationsViewHolder.date.setTextColor(Color.parseColor(UserPreference.getTextColorConversationBody(mActivity)));

            if (ConversationsModel.getStatus() != null) {
                // Status "0" draws the row bold in black and shows the unread counter. Any other
                // non-null status draws it in the normal typeface and hides the counter. A null
                // status leaves the recycled views as they were.
                if (ConversationsModel.getStatus().equals("0")) {
                    ConversationsViewHolder.name.setTypeface(null, Typeface.BOLD);
                    ConversationsViewHolder.message.setTypeface(null, Typeface.BOLD);
                    ConversationsViewHolder.date.setTypeface(null, Typeface.BOLD);
                    ConversationsViewHolder.date.setTextColor(Color.BLACK);
                    ConversationsViewHolder.name.setTextColor(Color.BLACK);
                    ConversationsViewHolder.message.setTextColor(Color.BLACK);
                    ConversationsViewHolder.UnreadMessageCounter.setVisibility(View.VISIBLE);
                    ConversationsViewHolder.UnreadMessageCounter.setText(ConversationsModel.getUnreadMessageCounter());
                } else {
                    // Colors need no reset here because they were set from preferences earlier in
                    // this same bind; only the bold branch overrides them with black.
                    ConversationsViewHolder.name.setTypeface(null, Typeface.NORMAL);
                    ConversationsViewHolder.message.setTypeface(null, Typeface.NORMAL);
                    ConversationsViewHolder.date.setTypeface(null, Typeface.NORMAL);
                    ConversationsViewHolder.UnreadMessageCounter.setVisibility(View.GONE);
                }
            }

            // The online dot is updated only with a status and network access. Without network a
            // toast is raised on every bind of a row.
            if (ConversationsModel.getUserStatus() != null && Utils.isNetworkAvailable(mActivity)) {
                if (ConversationsModel.getUserStatus().equals("online")) {
                    ConversationsViewHolder.statusInd.setVisibility(View.VISIBLE);
                } else {
                    ConversationsViewHolder.statusInd.setVisibility(View.GONE);
                }
            } else if (!Utils.isNetworkAvailable(mActivity)) {
                Utils.Toast(mActivity, mActivity.getString(R.string.InternertConnection));
            }

            // The avatar is shown only when the preference enables it. Otherwise the row's margins
            // are adjusted with Utils.MarginsLayout and the avatar view is not touched.
            if (UserPreference.AvatarConversation(mActivity)) {
                ConversationsViewHolder.avatar.setVisibility(View.VISIBLE);
                if (ConversationsModel.getRecipientImage() != null) {
                    String Name = ConversationsModel.getRecipientFullName();
                    int color = mActivity.getResources().getColor(R.color.colorPrimary);
                    // Without a recipient name the letter is blank.
                    String First = Name == null || Name.isEmpty() ? "" : String.valueOf(Name.charAt(0));
                    TextDrawable drawable = TextDrawable.builder().buildRound(First, color);
                    // A network image needs both a recipient image and a recipient user name. With
                    // only the image, the round letter drawable is shown instead.
                    if (ConversationsModel.getRecipientUserName() != null) {
                        Glide.with(mActivity.getApplicationContext())
                                .load("https://www.backend.example/Backend/" + ConversationsModel.getRecipientImage())
                                .asBitmap()
                                .transform(new CropCircleTransformation(mActivity))
                                .placeholder(drawable)
                                .error(drawable)
                                .into(ConversationsViewHolder.avatar);
                    } else {
                        ConversationsViewHolder.avatar.setImageDrawable(drawable);
                    }
                } else {
                    // A recycled row drops the avatar of the conversation it showed before.
                    Glide.clear(ConversationsViewHolder.avatar);
                    ConversationsViewHolder.avatar.setImageDrawable(null);
                }
            } else {
                // The margins are adjusted on every bind of a row while avatars are turned off.
                Utils.MarginsLayout(ConversationsViewHolder.ConversationsLayout);
            }
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // The ad becomes visible and is requested on each header bind, but only when the ads
            // preference allows it.
            if (UserPreference.adsVisibility(mActivity)) {
                headerViewHolder.mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                headerViewHolder.mAdView.loadAd(adRequest);
            }
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.emptyView.setText(R.string.NoConversations);
        }
        // Activation follows the selection set for every view type. Keys are adapter positions, so
        // the header offset is already included, and an absent key reads as false.
        holder.itemView.setActivated(selectedItems.get(position, false));

        // Both the animation and the tracking of the last position depend on the preference, so
        // mPreviousPosition keeps its old value while animation is off.
        if (UserPreference.setAnimationY(mActivity)) {
            if (position > mPreviousPosition) {
                AnimationView.animateY(holder, true);
            } else {
                AnimationView.animateY(holder, false);
            }
            mPreviousPosition = position;
        }

    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position, so it follows the row slot, not the conversation.
        return position;
    }

    @Override
    public int getItemCount() {
        // n conversations give n + 1 rows for the header; none gives the single empty row.
        return mConversationsModel.size() > 0 ? mConversationsModel.size() + 1 : 1;
    }

    /**
     * pos is an adapter position. Unselecting deletes the key rather than storing false, so the
     * array holds only selected rows. notifyItemChanged rebinds that row alone, which updates its
     * activated state.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Every row is rebound because any of them may have been activated.
     */
    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so positions come back sorted. They
     * are adapter positions and can be passed to getItem as they are.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * Takes an adapter position: getItem(1) returns the first conversation.
     */
    public ConversationsModel getItem(int position) {
        return mConversationsModel.get(position - 1);
    }


    //Ads
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public AdView mAdView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mAdView = (AdView) itemView.findViewById(R.id.adView);
        }
    }

    private class ConversationsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout ConversationsLayout;
        Button statusInd;
        ImageView avatar;
        TextView name;
        TextView message;
        TextView date;
        TextView UnreadMessageCounter;

        public ConversationsViewHolder(View v) {
            super(v);

            ConversationsLayout = (LinearLayout) v.findViewById(R.id.home_item);
            statusInd = (Button) v.findViewById(R.id.statusInd);
            avatar = (ImageView) v.findViewById(R.id.UserImage);
            name = (TextView) v.findViewById(R.id.UserName);
            UnreadMessageCounter = (TextView) v.findViewById(R.id.UnreadMessageCounter);
            message = (TextView) v.findViewById(R.id.LastMessage);
            date = (TextView) v.findViewById(R.id.Date);

            // The avatar and the name get the same listener as the row, so onClick tells them
            // apart by view id.
            avatar.setOnClickListener(this);
            name.setOnClickListener(this);

            v.setOnClickListener(this);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onClick(View v) {
            // No position while the row is removed or the list is refreshed.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            ConversationsModel ConversationsModel = mConversationsModel.get(getAdapterPosition() - 1);

            // Only the avatar opens the recipient's profile, with a shared-element transition when
            // Utils.isAndroid5() returns true.
            if (v.getId() == R.id.UserImage) {
                if (Utils.isAndroid5()) {
                    Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", ConversationsModel.getRecipientID());
                    String TransitionName = mActivity.getString(R.string.picture_profile);
                    ActivityOptions mActivityOptions = ActivityOptions.makeSceneTransitionAnimation(mActivity, v, TransitionName);
                    mActivity.startActivity(mIntent, mActivityOptions.toBundle());
                } else {
                    Intent mIntent = new Intent(mActivity, ProfilePreviewActivity.class);
                    mIntent.putExtra("userID", ConversationsModel.getRecipientID());
                    mActivity.startActivity(mIntent);
                }
            } else {
                // The name or the row itself opens the messaging screen with the conversation id
                // and the recipient id.
                Intent messagingIntent = new Intent(mActivity, MessagingActivity.class);
                messagingIntent.putExtra("conversationID", ConversationsModel.getConversationID());
                messagingIntent.putExtra("recipientID", ConversationsModel.getRecipientID());
                mActivity.startActivity(messagingIntent);
            }
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView emptyView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyView = (TextView) itemView.findViewById(R.id.empty);
        }
    }
}
