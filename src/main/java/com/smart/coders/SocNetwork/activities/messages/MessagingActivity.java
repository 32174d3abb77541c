/*
 * Runs a chat screen for one conversation. It first shows the conversation's messages cached in
 * Realm, then replaces them with the server's list, and it lets the user type text with emoji,
 * attach one picture from a picker and send both through ChatAPI. onCreate reads conversationID
 * and recipientID from the intent extras, and the loaders and chat requests that follow all use
 * those two ids. The signed-in user and the recipient are loaded the same way: from the server
 * when there is a network, with the Realm cache as fallback. While resumed, the activity is
 * registered with MainService, which hands it new messages and status changes; a long press on a
 * message opens a contextual action mode that forwards, copies or deletes the selected messages,
 * and the single Realm instance opened by the loaders is closed in onDestroy.
 */
package com.smart.coders.SocNetwork.activities.messages;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.authentication.LoginRegisterActivity;
import com.smart.coders.SocNetwork.activities.friends.FriendsChatActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfileActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfileActivityForApiUnder19;
import com.smart.coders.SocNetwork.adapters.messages.MessagesAdapter;
import com.smart.coders.SocNetwork.adapters.messages.TextWatcherAdapter;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.ChatAPI;
import com.smart.coders.SocNetwork.api.UsersAPI;
import com.smart.coders.SocNetwork.helpers.FilePath;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.MessagesModel;
import com.smart.coders.SocNetwork.models.ResponseModel;
import com.smart.coders.SocNetwork.models.UsersModel;
import com.smart.coders.SocNetwork.preferences.UserPreference;
import com.smart.coders.SocNetwork.receiver.ReceiverCallback;
import com.smart.coders.SocNetwork.services.MainService;
import com.smart.coders.SocNetwork.views.TextDrawable;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringEscapeUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class MessagingActivity extends AppCompatActivity implements View.OnClickListener, RecyclerView.OnItemTouchListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, ActionMode.Callback, ReceiverCallback
{
    /**
     * Non-null only from the long press that starts the contextual mode until onDestroyActionMode;
     * the gesture listener checks it to refuse a second mode.
     */
    ActionMode actionMode;
    /**
     * Fed every touch on the message list by onInterceptTouchEvent, so long presses on a message
     * can be detected without a listener on each row.
     */
    GestureDetectorCompat gestureDetector;
    public Intent mIntent = null;
    /**
     * Taken from the "conversationID" extra and 0 when it is absent; it filters the Realm cache,
     * screens incoming messages in onReceivedNewMessage and goes with the chat requests.
     */
    public int ConversationID;
    /**
     * Taken from the "recipientID" extra; it is used to fetch the recipient's profile, is sent
     * with the chat requests and is passed as "userID" to the profile screens.
     */
    public int RecipientID;
    private Toolbar toolbar;
    public Context context;
    private TextView toolbarTitle, UsersStatus, removeBtn;
    private ImageView toolbarImage, imagePreview;
    private ProgressBar mProgressBar,mProgressSend;
    private ImageButton send_button, pictureButton, emoticomBtn;
    private EmojiconEditText MessageWrapper;
    private FrameLayout containerView, emojiIconLayout;
    private RecyclerView messagesList;
    public LinearLayoutManager layoutManager;
    public MessagesAdapter messagesAdapter;
    /**
     * The list the adapter shows and the action mode reads by position. getConversation replaces
     * it as a whole, so after a load it is either the server's list or the RealmList built from
     * the cache; sent and incoming messages are appended to whichever list it is at that moment.
     */
    private List<MessagesModel> mMessages = new ArrayList<>();
    /**
     * Holds the trimmed input after Java escaping: typing say "hi" gives say \"hi\", and a line
     * break becomes backslash n. The forward action reverses this with unescapeJava.
     */
    private String messageBody;
    /**
     * signedInUser is the account sending from this screen and mUsersModel is the other party;
     * either stays null when neither the server nor the cache can supply it.
     */
    private UsersModel signedInUser, mUsersModel;
    private LinearLayout toolbarLinear;
    private Realm realm;
    /**
     * ImagePath is the content Uri returned by the picker; it feeds the preview and the temporary
     * picture of a sent bubble.
     */
    private Uri imageUriValue = null, ImagePath = null;
    /**
     * File system path resolved from the picked Uri. While it is non-null, a picture counts as
     * attached and that file is the one uploaded.
     */
    private String Path = null;


    /**
     * Without a token the user is sent to the login screen and this activity finishes before any
     * layout is inflated, so none of the views, the Realm instance or the listeners are set up in
     * that case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Utils.getToken(this) == null)
        {
            Intent mIntent = new Intent(this, LoginRegisterActivity.class);
            startActivity(mIntent);
            finish();
        }
        else
        {
            setContentView(R.layout.activity_messaging);

            // Order matters: initView binds MessageWrapper and the adapter that
            // initializerMessageBody and the loaders use, and setupProgressBar must run before
            // getConversation shows mProgressBar.
            initView();
            initializerMessageBody();
            setupToolbar();
            setupProgressBar();

            // With no extras at all, nothing is loaded: the ids stay 0, Realm is not opened and
            // the emoji fragment is never added.
            if (getIntent().getExtras() != null)
            {
                if (getIntent().hasExtra("conversationID"))
                {
                    ConversationID = getIntent().getExtras().getInt("conversationID");
                }
                if (getIntent().hasExtra("recipientID"))
                {
                    RecipientID = getIntent().getExtras().getInt("recipientID");

                }
                // A "message" extra prefills the input, for example with text forwarded from
                // another conversation, so the user can edit it or just press send.
                if (getIntent().hasExtra("message"))
                {
                    String message = getIntent().getExtras().getString("message");
                    MessageWrapper.setText(message);
                }

                // Each loader returns at once and finishes in a callback, so the three requests
                // run side by side; they must come after the extras are read because they use
                // RecipientID and ConversationID.
                getUserInfo();
                getUserRecipientInfo();
                getConversation();
                setEmojIconFragment();
            }

        }

    }

    /**
     * Puts the emoji grid into the emojicons frame. Its clicks come back to this activity through
     * the two emoji listener interfaces it implements.
     */
    private void setEmojIconFragment()
    {
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(false)).commit();
    }

    /**
     * Puts the chosen emoji into MessageWrapper through the library helper, so the text watcher
     * below still sees the change.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon)
    {
        EmojiconsFragment.input(MessageWrapper, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v)
    {
        EmojiconsFragment.backspace(MessageWrapper);
    }

    /**
     * Both spinners get the accent color. mProgressSend takes the send button's place while a
     * message is in flight, and mProgressBar shows while the conversation loads from the server.
     */
    public void setupProgressBar()
    {
        mProgressSend = (ProgressBar) findViewById(R.id.progress_bar_Send);
        mProgressSend.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);

    }

    /**
     * Binds the views and wires their clicks to onClick. The adapter is built on the initial empty
     * mMessages and is later fed through setMessages. The stored background preference must be a
     * color string that Color.parseColor accepts, such as "#FFFFFF", or this method throws.
     */
    public void initView()
    {
        messagesList = (RecyclerView) findViewById(R.id.listMessages);
        toolbarLinear = (LinearLayout) findViewById(R.id.toolbarLinear);
        send_button = (ImageButton) findViewById(R.id.send_button);
        imagePreview = (ImageView) findViewById(R.id.imagePreview);
        removeBtn = (TextView) findViewById(R.id.removeBtn);
        removeBtn.setOnClickListener(this);
        containerView = (FrameLayout) findViewById(R.id.containerView);
        pictureButton = (ImageButton) findViewById(R.id.pictureBtn);
        emoticomBtn = (ImageButton) findViewById(R.id.emoticonBtn);
        emojiIconLayout = (FrameLayout) findViewById(R.id.emojicons);
        MessageWrapper = (EmojiconEditText) findViewById(R.id.MessageWrapper);
        MessageWrapper.setOnClickListener(this);
        messagesAdapter = new MessagesAdapter(this, mMessages);
        messagesList.setAdapter(messagesAdapter);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messagesList.setLayoutManager(layoutManager);
        messagesList.setHasFixedSize(true);
        messagesList.setBackgroundColor(Color.parseColor(UserPreference.getBackgroundMessages(this)));
        // The activity itself inspects the list's touches (onInterceptTouchEvent) to detect long
        // presses.
        messagesList.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(this, new RecyclerViewDemoOnGestureListener());
        // Filling from the bottom keeps a short conversation above the input bar and leaves the
        // newest message in view.
        layoutManager.setStackFromEnd(true);
        emoticomBtn.setOnClickListener(this);
        send_button.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        toolbarLinear.setOnClickListener(this);
    }

    /**
     * Only the action bar is set up here; the title, status and avatar are filled by
     * getUserRecipientInfo once the recipient is known. The home arrow is handled in
     * onOptionsItemSelected, which finishes the activity.
     */
    private void setupToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        UsersStatus = (TextView) findViewById(R.id.toolbar_status);
        toolbarImage = (ImageView) findViewById(R.id.toolbar_image);
        toolbarTitle.setOnClickListener(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

    }

    /**
     * Loads the signed-in user into signedInUser. Online, the result is upserted into Realm. On
     * failure or offline, it falls back to the cached row whose id equals Utils.getID. sendMessage
     * reads this model's name and image for the bubble of a sent message, when it is set.
     */
    private void getUserInfo()
    {
        // Each loader opens the shared Realm if it is still null, so the first one to run opens it
        // and onDestroy closes it.
        if (realm == null)
        {
            realm = Realm.getInstance(MainActivity.config);
        }
        RealmQuery<UsersModel> query = realm.where(UsersModel.class);
        // All cached users; the offline and failure paths narrow this to the row with the
        // signed-in id.
        final RealmResults<UsersModel> usersModel = query.findAll();

        if (Utils.isNetworkAvailable(this))
        {
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, Utils.getToken(this), "https://backend.example/Backend/");
            mUsersAPI.getUserInfo(Utils.getID(this), new Callback<UsersModel>()
            {
                @Override
                public void success(UsersModel model, Response response)
                {
                    // The response can arrive after onDestroy has closed Realm, and writing to a
                    // closed instance would throw, so the result is dropped.
                    if (realm.isClosed())
                    {
                        return;
                    }
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(model);
                    realm.commitTransaction();
                    signedInUser = model;
                }

                @Override
                public void failure(RetrofitError error)
                {
                    // With an empty cache, signedInUser stays null, which sendMessage allows for.
                    if(usersModel.size() != 0)
                    {
                        signedInUser = usersModel.where().equalTo("id",Utils.getID(MessagingActivity.this)).findFirst();
                    }

                    Utils.hideDialog();
                }

            });

        }
        else
        {
            if(usersModel.size() != 0)
            {
                signedInUser = usersModel.where().equalTo("id",Utils.getID(this)).findFirst();
            }

        }

    }

    /**
     * Loads the recipient into mUsersModel and, only when the request succeeds, fills the toolbar
     * with the avatar, the name and the status line. On failure or offline, only the cached model
     * is set and the toolbar stays empty. A loading dialog covers the online request and both
     * callbacks hide it.
     */
    private void getUserRecipientInfo()
    {
        if (realm == null)
        {
            realm = Realm.getInstance(MainActivity.config);
        }
        RealmQuery<UsersModel> query = realm.where(UsersModel.class);
        final RealmResults<UsersModel> usersModel = query.findAll();

        if (Utils.isNetworkAvailable(this))
        {
            // The dialog is shown on the online path only; success and failure both call
            // hideDialog, so it cannot stay up after the request.
            Utils.showDialog(this, true);
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, Utils.getToken(this), "https://backend.example/Backend/");
            mUsersAPI.getUserInfo(RecipientID, new Callback<UsersModel>()
            {
                // The parameter hides the outer list of the same name: here usersModel is the
                // single user from the server, while in failure it is still the cached list.
                @Override
                public void success(UsersModel usersModel, Response response)
                {
                    if (realm.isClosed())
                    {
                        return;
                    }
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(usersModel);
                    realm.commitTransaction();

                    mUsersModel = usersModel;

                    Utils.hideDialog();

                    // The avatar is drawn only when the AvatarToolbar preference is on; otherwise
                    // toolbarImage keeps whatever the layout gave it.
                    if (UserPreference.AvatarToolbar(MessagingActivity.this))
                    {
                        String name = mUsersModel.getFullName();
                        int color = getResources().getColor(R.color.colorPrimary);
                        // The first letter of the full name becomes a round placeholder, shown
                        // while the avatar loads and if it fails; without a name it is blank.
                        String c = name == null || name.isEmpty() ? "" : String.valueOf(name.charAt(0));
                        TextDrawable drawable = TextDrawable.builder().buildRound(c, color);

                        if (mUsersModel.getUserImage() != null)
                        {
                            // The stored image is a path relative to the backend base URL. It is
                            // cropped to a circle, and the letter drawable stands in while loading
                            // and on error.
                            Glide.with(MessagingActivity.this).load("https://backend.example/Backend/" + usersModel.getUserImage()).asBitmap().transform(new CropCircleTransformation(MessagingActivity.this)).placeholder(drawable).error(drawable).into(toolbarImage);
                        }
                        else
                        {
                            toolbarImage.setImageDrawable(drawable);

                        }
                    }

                    // The full name is preferred. A user without one is shown by user name, for
                    // example an account that registered only a login.
                    if (usersModel.getFullName() != null)
                    {
                        toolbarTitle.setText(usersModel.getFullName());
                    }
                    else
                    {
                        toolbarTitle.setText(usersModel.getUserName());
                    }

                    // The network is checked again when the response arrives. If it has dropped
                    // meanwhile, the status line is hidden and a connection toast appears instead.
                    if (Utils.isNetworkAvailable(MessagingActivity.this)){
                        UsersStatus.setVisibility(View.VISIBLE);
                        UsersStatus.setText(usersModel.getUserStatus());
                    }else {
                        UsersStatus.setVisibility(View.GONE);
                        Utils.Toast(MessagingActivity.this, getString(R.string.InternertConnection));
                    }

                }

                @Override
                public void failure(RetrofitError error)
                {
                    if(usersModel.size() != 0)
                    {
                        // An empty cache leaves mUsersModel null. The toolbar is not touched on
                        // this path, so it stays blank.
                        mUsersModel = usersModel.where().equalTo("id",RecipientID).findFirst();
                    }

                    Utils.hideDialog();
                }

            });

        }
        else
        {
            if(usersModel.size() != 0)
            {
                mUsersModel = usersModel.where().equalTo("id",RecipientID).findFirst();
            }

        }

    }


    /**
     * Reads this conversation's messages from the Realm cache first, newest id first. That same
     * list is shown when the request fails or there is no network. The server list replaces the
     * adapter contents and is then upserted into Realm.
     */
    public void getConversation()
    {
        if (realm == null)
        {
            realm = Realm.getInstance(MainActivity.config);
        }
        // load this conversation's messages from database
        RealmResults<MessagesModel> messagesItemsResults = realm.where(MessagesModel.class).equalTo("conversationID", ConversationID).findAllSorted("id", Sort.DESCENDING);
        // copy all results into a realm list
        RealmList<MessagesModel> messagesModels = new RealmList<>();
        // Copying into a standalone RealmList gives a list that accepts add, unlike RealmResults,
        // so sendMessage and addMessage can append to mMessages after a cached load.
        for (MessagesModel messages : messagesItemsResults)
            messagesModels.add(messages);

        if (Utils.isNetworkAvailable(this))
        {
            mProgressBar.setVisibility(View.VISIBLE);
            // Clears the pending notification for this conversation, as onReceivedNewMessage does,
            // since its messages are about to be shown.
            Utils.cancel(this,ConversationID);

            ChatAPI mChatAPI = APIService.createService(ChatAPI.class, Utils.getToken(this), "https://backend.example/Backend/");
            mChatAPI.getMessages(RecipientID, ConversationID, new Callback<List<MessagesModel>>()
            {
                @Override
                public void success(List<MessagesModel> model, Response response)
                {
                    // A response after onDestroy is dropped. The spinner is left as is because the
                    // activity is gone.
                    if (realm.isClosed())
                    {
                        return;
                    }
                    mProgressBar.setVisibility(View.GONE);
                    // mMessages becomes the server's list object itself, so later appends go into
                    // that list.
                    mMessages = model;
                    messagesAdapter.setMessages(model);

                    realm.beginTransaction();
                    // Upserting by primary key updates rows the server sent and adds new ones;
                    // cached rows the server no longer returns stay in Realm.
                    realm.copyToRealmOrUpdate(model);
                    realm.commitTransaction();

                }

                @Override
                public void failure(RetrofitError error)
                {
                    mProgressBar.setVisibility(View.GONE);
                    // Falls back to the cached list captured before the request, the same one
                    // shown offline.
                    mMessages = messagesModels;
                    messagesAdapter.setMessages(messagesModels);
                }
            });

        }
        else
        {
            mMessages = messagesModels;
            messagesAdapter.setMessages(messagesModels);

        }

    }

    /**
     * Sets up the composer: the keyboard hides when the field loses focus, the send button's
     * background follows whether there is text, and capitalisation follows the user's preference.
     */
    public void initializerMessageBody()
    {
        final Context activity = this;

        MessageWrapper.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Hides the soft keyboard once the field loses focus, for example after
                // sendMessage calls clearFocus.
                if (!hasFocus)
                {
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                }

            }

        });

        // Every edit sets bg_send and then bg_avatar, so any text in the field leaves bg_avatar;
        // when an edit leaves the field empty, afterTextChanged puts bg_send back. Typing "a"
        // shows bg_avatar, and deleting it gives length 0 and bg_send.
        MessageWrapper.addTextChangedListener(new TextWatcherAdapter()
        {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                send_button.setBackground(getResources().getDrawable(R.drawable.bg_send));

            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                send_button.setBackground(getResources().getDrawable(R.drawable.bg_avatar));


            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void afterTextChanged(Editable s)
            {
                if (s.length() == 0)
                {
                    send_button.setBackground(getResources().getDrawable(R.drawable.bg_send));
                }
            }

        });


        MessageWrapper.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);

        // Sentence capitalisation is the default. Turning the preference off replaces the whole
        // input type and keeps only the text class and autocorrect.
        if (!UserPreference.firstUpperLetterIsEnabled(this))
        {
            MessageWrapper.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        }
        // Comes after the setInputType calls so that they do not leave the field on one line; long
        // messages wrap over several lines.
        MessageWrapper.setSingleLine(false);

    }

    /**
     * Sends the typed text, the attached picture, or both. The spinner replaces the send button
     * until the request ends. The message is built locally and added to the list only after the
     * server accepts it, so a failed send never shows a bubble.
     */
    public void sendMessage()
    {
        mProgressSend.setVisibility(View.VISIBLE);
        send_button.setVisibility(View.GONE);
        // Trimming comes before the length check, so input made only of spaces and line breaks
        // counts as empty.
        messageBody = StringEscapeUtils.escapeJava(MessageWrapper.getText().toString().trim());


        // Either part is enough: a picture alone sends an empty reply. With no text and no
        // attachment, only the toast at the end appears.
        if (messageBody.length() > 0 || Path != null)
        {
            TypedFile image = null;

            // Set whenever Path is set. The file at Path is uploaded with type image/jpg whatever
            // format it really has.
            if (getImageUriValue() != null)
            {
                image = new TypedFile("image/jpg", new File(Path));

            }

            final MessagesModel new_message = new MessagesModel();
            new_message.setReply(messageBody);
            // The signed-in user may not be loaded yet, or not cached when offline: the bubble then
            // goes without the holder's name and picture.
            if (signedInUser != null)
            {
                new_message.setHolderFullName(signedInUser.getFullName());
                new_message.setHolderImage(signedInUser.getUserImage());
            }
            new_message.setHolderID(Utils.getID(this));
            // The local bubble starts at status 0 and has no server id; onStatusMessageChanged
            // later reloads the list to show the real status.
            new_message.setStatus(0);
            // Keeps the picker Uri so the bubble can show the picture before the server has a URL
            // for it.
            new_message.setImageTmp(ImagePath);

            Date now = new Date();

            // Only the device-local hour and minute are stored, for example 14:05, which is what
            // the bubble shows.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String time = format.format(now);

            new_message.setDate(time);

            ChatAPI mChatAPI = APIService.createService(ChatAPI.class, Utils.getToken(this), "https://backend.example/Backend/");
            mChatAPI.addMessage(messageBody, image, ConversationID, RecipientID, new Callback<ResponseModel>()
            {
                @Override
                public void success(ResponseModel model, Response response)
                {
                    // A refused message (to a user who blocked the sender, say) keeps the text and
                    // the picture, as a failure does.
                    if (!model.isDone())
                    {
                        mProgressSend.setVisibility(View.GONE);
                        send_button.setVisibility(View.VISIBLE);
                        Utils.Toast(MessagingActivity.this, model.getMessage());
                        return;
                    }
                    mProgressSend.setVisibility(View.GONE);
                    containerView.setVisibility(View.GONE);
                    imagePreview.setVisibility(View.GONE);
                    send_button.setVisibility(View.VISIBLE);
                    // Appends to the current list, then resets the composer and the attachment, so
                    // the next message neither repeats the text nor reuses the picture.
                    mMessages.add(new_message);
                    messagesAdapter.setMessages(mMessages);
                    messagesList.smoothScrollToPosition(mMessages.size());
                    MessageWrapper.getText().clear();
                    MessageWrapper.clearFocus();
                    ImagePath = null;
                    Path = null;
                    messagesAdapter.notifyDataSetChanged();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    // On a failure the text and the picture stay in place, so the user can press
                    // send again.
                    mProgressSend.setVisibility(View.GONE);
                    send_button.setVisibility(View.VISIBLE);
                    Utils.Toast(MessagingActivity.this, getString(R.string.ServerError));
                }
            });

        }
        else
        {
            mProgressSend.setVisibility(View.GONE);
            send_button.setVisibility(View.VISIBLE);
            Utils.Toast(this, getString(R.string.empty_message));
        }
    }

    /**
     * The callback is registered only while the screen is in the foreground; onPause removes it,
     * so messages that arrive while paused are not delivered here.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        MainService.addCallback(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MainService.removeCallback(this);
    }

    /**
     * Appends a message that arrived while the screen is shown and scrolls it into view;
     * onReceivedNewMessage calls it.
     */
    public void addMessage(MessagesModel newMsg)
    {
        mMessages.add(newMsg);
        messagesAdapter.setMessages(mMessages);
        messagesList.smoothScrollToPosition(mMessages.size());
    }

    /**
     * Dispatches clicks by view id for the send, profile, picture, emoji, input and remove
     * controls.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.send_button)
        {
            sendMessage();
        }
        else if (v.getId() == R.id.toolbarLinear)
        {
            // There are three profile routes: Android 5 and up get a scene transition animation,
            // KitKat starts ProfileActivity plainly, and older releases use
            // ProfileActivityForApiUnder19. The same choice is made for the menu item.
            if (Utils.isAndroid5())
            {
                mIntent = new Intent(this, ProfileActivity.class);
                mIntent.putExtra("userID", RecipientID);
                startActivity(mIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                mIntent = new Intent(this, ProfileActivity.class);
                mIntent.putExtra("userID", RecipientID);
                startActivity(mIntent);
            }
            else
            {
                mIntent = new Intent(this, ProfileActivityForApiUnder19.class);
                mIntent.putExtra("userID", RecipientID);
                startActivity(mIntent);
            }
        }
        else if (v.getId() == R.id.pictureBtn)
        {
            launchImageChooser();
        }else if (v.getId() == R.id.emoticonBtn)
        {
            // The keyboard is hidden and the emoji panel shown only when some view has focus; with
            // no focused view the tap does nothing.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                emojiIconLayout.setVisibility(View.VISIBLE);
            }
        }else if (v.getId() == R.id.MessageWrapper)
        {
            // Tapping the input hides the emoji panel so the keyboard can take its place.
            emojiIconLayout.setVisibility(View.GONE);

        }else if (v.getId() == R.id.removeBtn)
        {
            // Clearing Path drops the attachment from the upload, and clearing ImagePath drops it
            // from the bubble of the next message sent.
            Path = null;
            ImagePath = null;
            containerView.setVisibility(View.GONE);
            imagePreview.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 1 is the one onActivityResult checks; any image type can be picked.
     */
    private void launchImageChooser()
    {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(i, "Choose An Image"), 1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled pick or another request code is ignored, so an attachment chosen earlier
        // stays as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 1)
        {
            // Two forms are kept: Path, a file path for the upload, and ImagePath, the Uri for the
            // preview and the bubble.
            Path = FilePath.getPath(this, data.getData());
            ImagePath = data.getData();

            containerView.setVisibility(View.VISIBLE);
            imagePreview.setVisibility(View.VISIBLE);

            Glide.with(this).load(data.getData()).placeholder(R.drawable.image_holder).error(R.drawable.image_holder).into(imagePreview);


        }
    }

    /**
     * Path wins when set and is parsed into a Uri; otherwise imageUriValue is returned.
     * sendMessage uses a non-null result as the sign that a file is attached.
     */
    public Uri getImageUriValue()
    {
        return Path != null ? Uri.parse(Path) : imageUriValue;
    }

    /**
     * For the open conversation, clears its notification, shows the message and reports a status
     * update for the conversation to the server. A success needs no action; a failure only shows a
     * toast, and the message stays shown.
     */
    @Override
    public void onReceivedNewMessage(MessagesModel newMessage, int recipientID, final int conversationID)
    {
        // A message of another conversation is not shown here, and its notification stays.
        if (conversationID != ConversationID)
        {
            return;
        }
        Utils.cancel(this,conversationID);
        addMessage(newMessage);
        ChatAPI mChatAPI = APIService.createService(ChatAPI.class, Utils.getToken(this), "https://backend.example/Backend/");
        mChatAPI.updateStatusMessage(ConversationID, RecipientID, new Callback<ResponseModel>()
        {
            @Override
            public void success(ResponseModel model, Response response)
            {

            }

            @Override
            public void failure(RetrofitError error)
            {
                Utils.Toast(MessagingActivity.this, getString(R.string.ServerError));
            }
        });

    }

    /**
     * Status arrives as a number in a string: "2" is parsed to 2, the message gets it and the
     * whole conversation is reloaded. A null or "0" status changes nothing, and text that is not a
     * number makes Integer.parseInt throw.
     */
    @Override
    public void onStatusMessageChanged(MessagesModel newMessage, String Status)
    {
        Utils.L("Status intent" + Status);
        int userStatus = 0;

        if (Status != null)
        {
            userStatus = Integer.parseInt(Status);
        }

        if (mMessages != null && userStatus != 0 && newMessage != null)
        {
            newMessage.setStatus(userStatus);
            // The list is emptied and then reloaded by getConversation, so the status shown comes
            // from the server, or from the cache when offline, rather than from newMessage alone.
            mMessages.clear();
            getConversation();
            messagesAdapter.notifyDataSetChanged();


        }

    }

    /**
     * Returns true so the inflated menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_messaging, menu);
        super.onCreateOptionsMenu(menu);

        return true;
    }

    /**
     * Home finishes the screen, see-profile opens the recipient's profile, and remove-conversation
     * asks first. Only see-profile returns true; the other items also reach super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        else
        {
            if (item.getItemId() == R.id.item_see_profile)
            {
                if (Utils.isAndroid5())
                {
                    mIntent = new Intent(this, ProfileActivity.class);
                    mIntent.putExtra("userID", RecipientID);
                    startActivity(mIntent, ActivityOptions.makeSceneTransitionAnimation(MessagingActivity.this).toBundle());
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    mIntent = new Intent(this, ProfileActivity.class);
                    mIntent.putExtra("userID", RecipientID);
                    startActivity(mIntent);
                }
                else
                {
                    mIntent = new Intent(this, ProfileActivityForApiUnder19.class);
                    mIntent.putExtra("userID", RecipientID);
                    startActivity(mIntent);
                }

                return true;

            }
            else if (item.getItemId() == R.id.item_remove_conversation)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.alert_dialog_remove_conversation);
                builder.setMessage(R.string.alert_message_remove_conversation);
                builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        ChatAPI mChatAPI = APIService.createService(ChatAPI.class, Utils.getToken(MessagingActivity.this), "https://backend.example/Backend/");
                        // On success, the server's message is shown and MainActivity is started.
                        // Finishing this screen stops back navigation from returning to a
                        // conversation that was removed.
                        mChatAPI.deleteConversation(ConversationID, RecipientID, new Callback<ResponseModel>()
                        {
                            @Override
                            public void success(ResponseModel model, Response response)
                            {
                                Utils.Toast(MessagingActivity.this, model.getMessage());
                                mIntent = new Intent(MessagingActivity.this, MainActivity.class);
                                startActivity(mIntent);
                                finish();
                            }

                            @Override
                            public void failure(RetrofitError error)
                            {
                                Utils.Toast(MessagingActivity.this, getString(R.string.ServerError));
                            }
                        });

                    }
                });

                builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                    }
                });

                builder.show();
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The selection menu takes the place of the toolbar, which is hidden while the mode lasts and
     * shown again in onDestroyActionMode.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        mode.getMenuInflater().inflate(R.menu.menu_select_messaging_activity, menu);
        toolbar.setVisibility(View.GONE);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // Returning false tells the framework the menu needs no update.
        return false;
    }

    /**
     * Works on the adapter's selected positions, which are indexes into mMessages. Returns true
     * for the three actions handled and false for any other item.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.item_action_transfer:

                // Sends the selected reply, unescaped as it is shown, to the friend picker under the
                // "message" key, then closes this screen.
                for (int x = 0; x <= (messagesAdapter.getSelectedItems().size() - 1); x++)
                {
                    int currentPos = messagesAdapter.getSelectedItems().get(x);
                    MessagesModel message = mMessages.get(currentPos);
                    String TextCopied = StringEscapeUtils.unescapeJava(message.getReply());
                    Intent intent = new Intent(this, FriendsChatActivity.class);
                    intent.putExtra("message", TextCopied);
                    startActivity(intent);
                    finish();

                }

                break;
            case R.id.item_action_copier:

                // For a message that copies successfully while the mode is active, the selection
                // is cleared, the mode is closed and the toolbar comes back.
                for (int x = 0; x <= (messagesAdapter.getSelectedItems().size() - 1); x++)
                {
                    int currentPosition = messagesAdapter.getSelectedItems().get(x);
                    MessagesModel message = mMessages.get(currentPosition);


                    if (Utils.copyMessage(MessagingActivity.this, message))
                    {
                        if (actionMode != null)
                        {
                            messagesAdapter.clearSelections();
                            actionMode.finish();
                            toolbar.setVisibility(View.VISIBLE);
                        }
                    }

                }

                break;

            case R.id.item_action_delete:

                // Asks before deleting. Yes sends one deleteMessage request per selected message,
                // carrying its id, conversation id and holder id.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.delete_message);
                builder.setMessage(R.string.alert_message_delete);
                builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                        for (int x = 0; x <= (messagesAdapter.getSelectedItems().size() - 1); x++)
                        {
                            int currentPosition = messagesAdapter.getSelectedItems().get(x);

                            final MessagesModel message = mMessages.get(currentPosition);
                            ChatAPI mChatAPI = APIService.createService(ChatAPI.class, Utils.getToken(MessagingActivity.this), "https://backend.example/Backend/");
                            mChatAPI.deleteMessage(message.getId(), message.getConversationID(), message.getHolderID(), new Callback<ResponseModel>()
                            {
                                @Override
                                public void success(ResponseModel model, Response response)
                                {
                                    Utils.Toast(MessagingActivity.this, model.getMessage());
                                    // A refused delete (of a message sent from this screen, which
                                    // has no id yet) keeps the message, as a failure does.
                                    if (!model.isDone())
                                    {
                                        return;
                                    }

                                    if (actionMode != null)
                                    {
                                        messagesAdapter.clearSelections();
                                        actionMode.finish();
                                        toolbar.setVisibility(View.VISIBLE);
                                    }

                                    // Removed by object rather than by position, so other removals
                                    // made meanwhile cannot shift it onto the wrong message.
                                    mMessages.remove(message);
                                    messagesAdapter.notifyDataSetChanged();

                                }

                                @Override
                                public void failure(RetrofitError error)
                                {
                                    Utils.Toast(MessagingActivity.this, getString(R.string.ServerError));
                                }
                            });

                        }

                    }

                });


                builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                    }
                });

                builder.show();

                break;

            default:
                return false;

        }
        return true;
    }

    /**
     * Runs however the mode ends, from its done button or from actionMode.finish, and resets the
     * selection, the toolbar and the actionMode field.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        actionMode = null;
        messagesAdapter.clearSelections();
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
    {
        // The detector only watches; returning false lets the list scroll and its rows still
        // receive taps.
        gestureDetector.onTouchEvent(e);

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e)
    {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {

    }

    private void myToggleSelection(int idx)
    {
        messagesAdapter.toggleSelection(idx);
    }

    /**
     * Only long press does anything. It starts the contextual mode on the pressed message and
     * selects it; single taps go to the default handling.
     */
    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener
    {

        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return super.onSingleTapConfirmed(e);
        }

        public void onLongPress(MotionEvent e)
        {
            View view = messagesList.findChildViewUnder(e.getX(), e.getY());
            // Only one selection mode at a time, started on a message. Long presses made while it is
            // active, or beside the messages, are ignored.
            if (actionMode != null || messagesList.getChildPosition(view) == RecyclerView.NO_POSITION)
            {
                return;
            }

            // Start the CAB using the ActionMode.Callback defined above
            actionMode = startActionMode(MessagingActivity.this);
            // The pressed message becomes the first selection; the adapter keeps the selection
            // state that the action handlers read.
            int idx = messagesList.getChildPosition(view);
            myToggleSelection(idx);
            super.onLongPress(e);
        }


    }

    @Override
    public void onBackPressed() {
        // Hides the emoji panel before the default back handling, which closes the screen.
        emojiIconLayout.setVisibility(View.GONE);
        super.onBackPressed();
    }
    @Override
    protected void onDestroy()
    {
        // Closing Realm here is what makes late network callbacks meet their isClosed checks and
        // return without writing.
        super.onDestroy();
        // realm is never opened when the user is not logged in or no extras were passed
        if (realm != null)
        {
            realm.close();
        }
    }
}
