/*
 * Started service that listens for the app-internal broadcasts produced by GcmBroadcastReceiver. A
 * chat message is rebuilt into a MessagesModel, may be shown as a notification, and is passed to
 * every ReceiverCallback in the static mCallbacks list. A status change goes only to those
 * callbacks. Likes, comments, mentions, friend requests and accepted requests only post
 * notifications that open the matching screen. A single receiver is registered for seven actions
 * in onCreate and unregistered in onDestroy. Because the list is static, an entry stays until
 * removeCallback is called.
 */
package com.smart.coders.SocNetwork.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.smart.coders.SocNetwork.activities.friends.NewRequestsActivity;
import com.smart.coders.SocNetwork.activities.messages.MessagingActivity;
import com.smart.coders.SocNetwork.activities.posts.CommentsActivity;
import com.smart.coders.SocNetwork.activities.posts.SinglePostActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfilePreviewActivity;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.MessagesModel;
import com.smart.coders.SocNetwork.preferences.UserPreference;
import com.smart.coders.SocNetwork.receiver.ReceiverCallback;

import java.util.ArrayList;

public class MainService extends Service {

    private BroadcastReceiver mReceiver;
    private Context context;
    private Intent mIntent;
    // just for messages
    private int id;
    private String reply;
    /**
     * These fields hold the last received chat message; each Message_Received broadcast overwrites
     * them.
     */
    private int Status, holderID,  conversationID,recipientID;
    private String Date, holderUsername, holderFullName, holderImage;
    private int UserID;
   /**
    * The list is static, so registrations outlive any single service instance. checkCallbacks
    * creates it lazily, and it stays null until first needed. Callbacks run on the main thread
    * that delivers onReceive.
    */
   public static ArrayList<ReceiverCallback> mCallbacks;

    public static void checkCallbacks() {
        if (mCallbacks == null) {
            mCallbacks = new ArrayList<>();
        }
    }

    public static void addCallback(ReceiverCallback callback) {
        checkCallbacks();
        mCallbacks.add(callback);
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a callback added twice needs two
     * removals. Removing one that was never added changes nothing.
     */
    public static void removeCallback(ReceiverCallback callback) {
        checkCallbacks();
        mCallbacks.remove(callback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // All numeric extras arrive as strings and are parsed here. A missing or
                // non-numeric id, Status, holderID, conversationID or recipientID makes parseInt
                // throw.
                if (action.equals("Message_Received")) {
                    id = Integer.parseInt(intent.getExtras().getString("id"));
                    reply = intent.getExtras().getString("reply");
                    Status = Integer.parseInt(intent.getExtras().getString("Status"));
                    Date = intent.getExtras().getString("Date");
                    holderUsername = intent.getExtras().getString("holderUsername");
                    holderFullName = intent.getExtras().getString("holderFullName");
                    holderImage = intent.getExtras().getString("holderImage");
                    holderID = Integer.parseInt(intent.getExtras().getString("holderID"));
                    conversationID = Integer.parseInt(intent.getExtras().getString("conversationID"));
                    recipientID = Integer.parseInt(intent.getExtras().getString("recipientID"));
                    MessagesModel message = new MessagesModel();
                    message.setHolderFullName(holderFullName);
                    message.setId(id);
                    message.setReply(reply);
                    message.setDate(Date);
                    message.setStatus(Status);
                    message.setHolderUsername(holderUsername);
                    message.setHolderImage(holderImage);
                    message.setHolderID(holderID);
                    message.setConversationID(conversationID);
                    // The notification opens MessagingActivity with the message holder's holderID
                    // as recipientID. conversationID is also passed as the numeric argument to
                    // showNotification.
                    if (UserPreference.notificationMessagesIsEnabled(context)) {
                        mIntent = new Intent(context, MessagingActivity.class);
                        mIntent.putExtra("conversationID", conversationID);
                        mIntent.putExtra("recipientID", holderID);
                        Utils.showNotification(context, mIntent, holderUsername, reply, conversationID, holderImage);
                    }
                    // Callbacks receive the message even when notifications are turned off.
                    // recipientID is passed separately because it is never set on the model.
                    checkCallbacks();
                    for (ReceiverCallback mCall : MainService.mCallbacks) {
                        mCall.onReceivedNewMessage(message,recipientID,conversationID);
                    }
                }else if (action.equals("Status_Message_Changed")){
                    // Listeners get a new MessagesModel with no fields set, plus the new status
                    // text. The userID extra is not read here.
                    MessagesModel message = new MessagesModel();
                    String UserStatus = intent.getExtras().getString("Status");
                    checkCallbacks();
                    for (ReceiverCallback mCall : MainService.mCallbacks) {
                        mCall.onStatusMessageChanged(message,UserStatus);
                    }

                }
                else if (action.equals("New_Like")) {
                    // Likes, comments, mentions, friend requests and accepted requests are all
                    // controlled by the feeds notification setting, not the messages one, and none
                    // of them reach the callbacks.
                    if (UserPreference.notificationFeedsIsEnabled(context)) {
                        mIntent = new Intent(context, SinglePostActivity.class);
                        mIntent.putExtra("FeedID", Integer.parseInt(intent.getExtras().getString("FeedID")));
                        mIntent.putExtra("userID", Integer.parseInt(intent.getExtras().getString("userID")));
                        // FeedID is used both as the extra for SinglePostActivity and as the
                        // numeric argument to showNotification.
                        Utils.showNotification(context, mIntent, "New Like", intent.getExtras().getString("UserName") + " Likes  your post", Integer.parseInt(intent.getExtras().getString("FeedID")), intent.getExtras().getString("UserImage"));
                    }
                } else if (action.equals("New_Comment")) {
                    if (UserPreference.notificationFeedsIsEnabled(context)) {
                        mIntent = new Intent(context, CommentsActivity.class);
                        mIntent.putExtra("FeedID", Integer.parseInt(intent.getExtras().getString("FeedID")));
                        Utils.showNotification(context, mIntent, "New Comment", intent.getExtras().getString("UserName") + " Commented on  your post", Integer.parseInt(intent.getExtras().getString("FeedID")), intent.getExtras().getString("UserImage"));
                    }
                } else if (action.equals("New_Mention")) {
                    if (UserPreference.notificationFeedsIsEnabled(context)) {
                        mIntent = new Intent(context, SinglePostActivity.class);
                        mIntent.putExtra("FeedID", Integer.parseInt(intent.getExtras().getString("FeedID")));
                        mIntent.putExtra("userID", Integer.parseInt(intent.getExtras().getString("userID")));
                        // Unlike the like and comment cases, the numeric argument here is
                        // recipientID rather than FeedID.
                        Utils.showNotification(context, mIntent, "New Mention", intent.getExtras().getString("UserName") + " mention your name in this post", Integer.parseInt(intent.getExtras().getString("recipientID")), intent.getExtras().getString("UserImage"));
                    }
                } else if (action.equals("New_Request")) {
                    if (UserPreference.notificationFeedsIsEnabled(context)) {
                        mIntent = new Intent(context, NewRequestsActivity.class);
                        // No extras are put on this intent, so NewRequestsActivity opens without a
                        // target.
                        Utils.showNotification(context, mIntent, "New Request", intent.getExtras().getString("UserName") + " Sent you a request friend", Integer.parseInt(intent.getExtras().getString("recipientID")), intent.getExtras().getString("UserImage"));
                    }
                } else if (action.equals("Request_Accept")) {
                    if (UserPreference.notificationFeedsIsEnabled(context)) {
                        mIntent = new Intent(context, ProfilePreviewActivity.class);
                        mIntent.putExtra("userID", Integer.parseInt(intent.getExtras().getString("userID")));
                        Utils.showNotification(context, mIntent, "Accept Request", intent.getExtras().getString("UserName") + " Accepted your request ", Integer.parseInt(intent.getExtras().getString("userID")), intent.getExtras().getString("UserImage"));
                    }
                }
            }
        };
        registerAppReceiver(new IntentFilter("Message_Received"));
        registerAppReceiver(new IntentFilter("Status_Message_Changed"));
        registerAppReceiver(new IntentFilter("New_Like"));
        registerAppReceiver(new IntentFilter("New_Comment"));
        registerAppReceiver(new IntentFilter("New_Mention"));
        registerAppReceiver(new IntentFilter("New_Request"));
        registerAppReceiver(new IntentFilter("Request_Accept"));
    }

    /**
     * From API 33 (TIRAMISU) on, a runtime receiver must declare whether it is exported, and
     * RECEIVER_NOT_EXPORTED admits only broadcasts from this app. Registration uses the
     * Application context rather than the service's own context.
     */
    private void registerAppReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.getApplication().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.getApplication().registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, so onCreate
        // registers the receiver again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it can only be started.
        return null;
    }

    @Override
    public void onDestroy() {
        // A single unregisterReceiver call removes all seven filters registered for mReceiver on
        // the application context.
        this.getApplicationContext().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

}
