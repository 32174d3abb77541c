/*
 * Feeds a RecyclerView with chat messages, picking a right-hand or left-hand bubble layout by
 * comparing each message's holder ID with Utils.getID, plus a separate empty-view type.
 * onBindViewHolder fills each bubble with the unescaped text, an attached image, the date, sent or
 * seen markers for the user's own messages and an optional round avatar. Row selection lives in a
 * SparseBooleanArray keyed by adapter position; toggleSelection and clearSelections change it and
 * notify the view, and each bind copies it into the row's activated state. Tapping the image of a
 * message with a server image opens FullScreenImageViewActivity with that image's URL.
 */
package com.smart.coders.SocNetwork.adapters.messages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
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
import com.rockerhieu.emojicon.EmojiconTextView;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.media.FullScreenImageViewActivity;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.MessagesModel;
import com.smart.coders.SocNetwork.preferences.UserPreference;
import com.smart.coders.SocNetwork.progressListenner.MyProgressTarget;
import com.smart.coders.SocNetwork.progressListenner.ProgressTarget;
import com.smart.coders.SocNetwork.views.TextDrawable;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringEscapeUtils;

public class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int DIRECTION_OUTGOING = 0;
    public static final int DIRECTION_INCOMING = 1;
    /**
     * The caller's list is stored by reference, so changes the caller makes to it show up here
     * once a notify call triggers a rebind.
     */
    private List<MessagesModel> mMessages;
    private Activity mActivity;
    /**
     * Maps adapter position to true for each selected row; unselected positions are removed rather
     * than stored as false.
     */
    private SparseBooleanArray selectedItems;
    private LayoutInflater mInflater;
    /**
     * Kept apart from the two direction values 0 and 1 so onCreateViewHolder can tell the empty
     * layout from either bubble.
     */
    private static final int EMPTY_VIEW = 3;

    public MessagesAdapter(Activity activity, List<MessagesModel> mMessages){
        super();
        this.mMessages= mMessages;
        this.mActivity = activity;
        this.selectedItems = new SparseBooleanArray();
        // The inflater is created once here and reused for every onCreateViewHolder call.
        this.mInflater = LayoutInflater.from(activity);
    }

    public List<MessagesModel> getMessages(){
        return mMessages;
    }

    /**
     * Swaps in a new list and redraws every row; selectedItems is left as is, so selected
     * positions now point at rows of the new list.
     */
    public void setMessages(List<MessagesModel> mMessages){
        this.mMessages = mMessages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;
        // An empty list yields EMPTY_VIEW before get(position) is reached.
        if(mMessages.size() == 0){
            itemViewType = EMPTY_VIEW;
        } else {
            MessagesModel messageItem = mMessages.get(position);
            // Messages whose holder ID matches the current user's ID get DIRECTION_OUTGOING, which
            // onCreateViewHolder inflates as the right-hand bubble.
            itemViewType = (messageItem.getHolderID() == Utils.getID(mActivity))? DIRECTION_OUTGOING : DIRECTION_INCOMING;
        }
        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than the two directions falls through to the empty-view holder.
        if(viewType == DIRECTION_OUTGOING){
            View view = mInflater.inflate(R.layout.messages_bubble_right, parent, false);
            holder = new MessagesViewHolder(view);
        } else if(viewType == DIRECTION_INCOMING){
            View view = mInflater.inflate(R.layout.messages_bubble_left, parent, false);
            holder = new MessagesViewHolder(view);
        } else{
            View view = mInflater.inflate(R.layout.empty_view_layout, parent, false);
            holder = new EmptyViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof MessagesViewHolder){
            MessagesModel messagesModel = mMessages.get(position);
            MessagesViewHolder mMessagesViewHolder = (MessagesViewHolder)holder;
            // A null reply hides the text view instead of showing empty text, so an image-only
            // message gets no blank bubble.
            if(messagesModel.getReply() != null){
                // Turns Java escape sequences stored in the reply back into characters, for
                // example the two characters backslash and n into a line break.
                String message = StringEscapeUtils.unescapeJava(messagesModel.getReply());
                mMessagesViewHolder.body.setVisibility(View.VISIBLE);
                mMessagesViewHolder.body.setText(message);
                mMessagesViewHolder.body.setTextSize(UserPreference.getTextSizeMessage(mActivity));
            }else {
                mMessagesViewHolder.body.setVisibility(View.GONE);
            }
            // Image Loading
            if(messagesModel.getImage() != null) {
                mMessagesViewHolder.imageProgressLayout.setVisibility(View.VISIBLE);
                mMessagesViewHolder.imageFile.setVisibility(View.VISIBLE);
                // set model for progress
                mMessagesViewHolder.target.setModel("https://www.messages-server.example/Backend/"+messagesModel.getImage());
                // Load Image
                Glide.with(mMessagesViewHolder.imageFile.getContext())
                        .load("https://www.messages-server.example/Backend/"+messagesModel.getImage())
                        .asBitmap()
                        .placeholder(R.drawable.image_holder)
                        .centerCrop()
                        .into(mMessagesViewHolder.target);

                mMessagesViewHolder.imageFile.setVisibility(View.VISIBLE);

            }else if (messagesModel.getImageTmp() != null){
                // Progress bar
                mMessagesViewHolder.imageProgressLayout.setVisibility(View.VISIBLE);
                // Image
                mMessagesViewHolder.imageFile.setVisibility(View.VISIBLE);
                Glide.with(mActivity.getApplicationContext())
                        .load(messagesModel.getImageTmp())
                        .placeholder(R.drawable.image_holder)
                        .error(R.drawable.image_holder)
                        .into(mMessagesViewHolder.imageFile);

            }else{
                // Progress bar
                mMessagesViewHolder.imageProgressLayout.setVisibility(View.GONE);
                // Image
                mMessagesViewHolder.imageFile.setVisibility(View.GONE);
            }

            mMessagesViewHolder.date.setText(messagesModel.getDate());
            mMessagesViewHolder.date.setTextSize(UserPreference.getTextSizeMessage(mActivity));

            // Sent and seen markers only appear on the user's own messages; a status of 0 shows
            // sent, and any other value shows seen.
            if(messagesModel.getHolderID() == Utils.getID(mActivity)){
                if(messagesModel.getStatus() != 0){
                    mMessagesViewHolder.sent.setVisibility(View.GONE);
                    mMessagesViewHolder.seen.setVisibility(View.VISIBLE);
                }else{
                    mMessagesViewHolder.sent.setVisibility(View.VISIBLE);
                    mMessagesViewHolder.seen.setVisibility(View.GONE);
                }
            }else{
                mMessagesViewHolder.sent.setVisibility(View.GONE);
                mMessagesViewHolder.seen.setVisibility(View.GONE);
            }

            // When this preference is off, picture is not touched, so a recycled holder keeps
            // whatever it showed before.
            if(UserPreference.AvatarMessages(mActivity)){
                // The first character of the holder's full name (blank without one) becomes the
                // round letter avatar, used as both placeholder and error image.
                String name = messagesModel.getHolderFullName();
                int color = mActivity.getResources().getColor(R.color.colorPrimary);
                // For example, a holder name of "xyz" gives the letter "x", and a null or empty
                // name gives an empty string.
                String c = name == null || name.isEmpty() ? "" : String.valueOf(name.charAt(0));
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(c, color);
                if(messagesModel.getHolderImage() != null){
                    Glide.with(mActivity.getApplicationContext())
                            .load("https://www.messages-server.example/Backend/" + messagesModel.getHolderImage())
                            .asBitmap()
                            .transform(new CropCircleTransformation(mActivity))
                            .placeholder(drawable)
                            .error(drawable)
                            .into(mMessagesViewHolder.picture);
                }else {
                    mMessagesViewHolder.picture.setImageDrawable(drawable);
                }
            }
        } else if (holder instanceof EmptyViewHolder){
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.emptyView.setText(R.string.NoMessages);
        }

        // Runs for both holder types on every bind, so a recycled view always takes the selection
        // state of its new position.
        holder.itemView.setActivated(selectedItems.get(position, false));
    }

    /**
     * Holder for the empty_view_layout row; its text is set in onBindViewHolder, not here.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder{
        TextView emptyView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyView = (TextView)itemView.findViewById(R.id.empty);
        }
    }

    /**
     * Looks up all bubble views once per holder and builds a single progress target that is reused
     * across binds.
     */
    private class MessagesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView picture;
        TextView date;
        EmojiconTextView body;
        ImageButton seen;
        ImageButton sent;
        ImageView imageFile;
        /**
         * Wraps a BitmapImageViewTarget on imageFile together with the progress bar so server
         * image loads can drive the progress view.
         */
        private final ProgressTarget<String, Bitmap> target;
        private final ProgressBar progress;
        private FrameLayout imageProgressLayout;

        MessagesViewHolder(View v) {
            super(v);
            imageFile = (ImageView) v.findViewById(R.id.imageFile);
            body = (EmojiconTextView) v.findViewById(R.id.message_text);
            seen = (ImageButton) v.findViewById(R.id.seen);
            sent = (ImageButton) v.findViewById(R.id.sent);
            date = (TextView) v.findViewById(R.id.date_message);
            picture = (ImageView) v.findViewById(R.id.senderPicture);
            imageProgressLayout = (FrameLayout) v.findViewById(R.id.Image_and_progress);
            progress = (ProgressBar) v.findViewById(R.id.progress);
            target = new MyProgressTarget<>(new BitmapImageViewTarget(imageFile),
                    progress,
                    imageFile,
                    mActivity);
            // The whole row and the image both use this listener, but onClick acts only when the
            // tapped view is imageFile.
            v.setOnClickListener(this);
            imageFile.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.imageFile){
                // No position while the row is removed or the list is refreshed.
                if(getAdapterPosition() == RecyclerView.NO_POSITION){
                    return;
                }
                MessagesModel messagesModel = mMessages.get(getAdapterPosition());
                // Only server images open full screen; a message with just imageTmp does nothing
                // when tapped.
                if(messagesModel.getImage() != null){
                    Intent mIntent = new Intent(mActivity,
                            FullScreenImageViewActivity.class);
                    mIntent.putExtra("image", "https://www.messages-server.example/Backend/" + messagesModel.getImage());
                    mActivity.startActivity(mIntent);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mMessages != null
                ? mMessages.size()
                : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item ID, so an ID refers to a row slot and not to a
        // particular message.
        return position;
    }

    /**
     * Flips one position: if position 3 is selected it is deleted from the map, otherwise put as
     * true; notifyItemChanged(3) then rebinds that row so its activated state follows.
     */
    public void toggleSelection(int pos) {
        if (this.selectedItems.get(pos, false)) {
            this.selectedItems.delete(pos);
        } else {
            this.selectedItems.put(pos, true);

        }
        notifyItemChanged(pos);
    }

    /**
     * The full refresh rebinds every visible row, so each one has its activated flag reset to
     * false.
     */
    public void clearSelections() {
        this.selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so selecting 5 and then 2 returns [2,
     * 5].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(this.selectedItems.size());

        for(int i = 0; i < this.selectedItems.size(); ++i) {
            items.add(this.selectedItems.keyAt(i));
        }

        return items;
    }
}
