/*
 * Exercises push handling in two parts. The first is the registration service, which sends the
 * instance token to the backend and records it locally. The second is the handling of payloads fed
 * through Chat.push or Chat.pushMessage, where the "for" key picks the kind and each kind becomes
 * a notification, an update to an open chat, or nothing. setUp starts the backend, signs alice in
 * as me and creates MainService before any test pushes. Notifications are read back by id from
 * Robolectric's shadow NotificationManager, and the shadow of each contentIntent shows the screen
 * a tap would open. Payloads addressed to another user, and kinds silenced in preferences, must
 * leave no notification.
 */
package com.smart.coders.SocNetwork.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.friends.NewRequestsActivity;
import com.smart.coders.SocNetwork.activities.messages.MessagingActivity;
import com.smart.coders.SocNetwork.activities.posts.CommentsActivity;
import com.smart.coders.SocNetwork.activities.posts.SinglePostActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfilePreviewActivity;
import com.smart.coders.SocNetwork.friends.People;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.messages.Chat;
import com.smart.coders.SocNetwork.preferences.UserPreference;
import com.smart.coders.SocNetwork.services.MainService;
import com.smart.coders.SocNetwork.services.RegistrationIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Kept only so registrationId can read the backend's private store.
     */
    private Backend backend;
    private Context context;
    private NotificationManager notifications;
    /**
     * alice's user id; payloads addressed to me are handled, and me + 1 serves as a user not
     * signed in on this device.
     */
    private int me;
    /**
     * Set only by openChatWithBob; null in tests that never call it.
     */
    private JsonObject bob;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        me = TestBackend.id(TestBackend.signIn(context, "alice"));
        // Only create() runs, so the service's onCreate has happened before any push is delivered.
        Robolectric.buildService(MainService.class).create();
    }

    /** The registration id the backend keeps for the user (read by reflection: the backend answers it to nobody). */
    private String registrationId(int userId) throws Exception {
        // Walks Backend.store.users by reflection; renaming any of these private fields makes this
        // throw NoSuchFieldException instead of failing an assertion.
        Field storeField = Backend.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(backend);
        Field usersField = store.getClass().getDeclaredField("users");
        usersField.setAccessible(true);
        // The read holds the store's monitor, so it is ordered with any backend code that
        // synchronizes on the same object.
        synchronized (store) {
            // An id with no user gives null here, and the next line then throws
            // NullPointerException.
            Object user = ((Map<?, ?>) usersField.get(store)).get(userId);
            Field regId = user.getClass().getDeclaredField("regId");
            regId.setAccessible(true);
            return (String) regId.get(user);
        }
    }

    /**
     * bob's message to alice, open on the chat screen as a conversation row opens it (after the
     * main screen, which opens the cache the chat screen reads); answers its list of messages.
     */
    private RecyclerView openChatWithBob() throws Exception {
        bob = TestBackend.register("bob");
        // Chat.send answers the conversation id, which the intent needs, just as a conversation
        // row supplies it.
        int conversation = Chat.send(bob, me, "Hi Alice").get("conversationID").getAsInt();
        People.main();
        Intent intent = new Intent(context, MessagingActivity.class)
                .putExtra("conversationID", conversation).putExtra("recipientID", TestBackend.id(bob));
        MessagingActivity chat = Robolectric.buildActivity(MessagingActivity.class, intent).setup().get();
        RecyclerView list = chat.findViewById(R.id.listMessages);
        // Waiting for exactly one row ensures bob's first message has loaded before anything else
        // is pushed, so later counts start from 1.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        return list;
    }

    @Test
    public void registrationSendsTheInstanceTokenAndKeepsIt() throws Exception {
        Robolectric.buildIntentService(RegistrationIntentService.class,
                new Intent(context, RegistrationIntentService.class)).create().handleIntent();
        // handleIntent runs the service body; the wait then polls the local registered flag until
        // the backend's answer has been stored.
        TestBackend.waitUntil(() -> Utils.getSharedPref(context));
        // The token is asked for again with the same sender id, and it must equal both the locally
        // kept copy and the regId on the backend.
        String token = InstanceID.getInstance(context).getToken(context.getString(R.string.gcmSenderId), "GCM", null);
        assertEquals(token, Utils.getSharedPrefToken(context));
        assertEquals(token, registrationId(me));
    }

    @Test
    public void aRefusedRegistrationKeepsNoToken() throws Exception {
        // Signing out first gets the registration refused; after settling, the flag, the local
        // token and the backend's regId must all be unset.
        Utils.SignOut(context);
        Robolectric.buildIntentService(RegistrationIntentService.class,
                new Intent(context, RegistrationIntentService.class)).create().handleIntent();
        TestBackend.settle();
        assertFalse(Utils.getSharedPref(context));
        assertNull(Utils.getSharedPrefToken(context));
        assertNull(registrationId(me));
    }

    /**
     * A worked payload: conversationID 5, holderID 2, holderUsername bob and reply "Hi Alice". The
     * caller expects notification 5, titled "bob" with text "Hi Alice", whose tap carries
     * conversationID 5 and recipientID 2.
     */
    private void pushChat(int recipientID) {
        Chat.push("for", "chat", "recipientID", String.valueOf(recipientID), "id", "7", "reply", "Hi Alice",
                "Status", "0", "Date", "12:00", "holderUsername", "bob", "holderFullName", "bob Tester",
                "holderID", "2", "conversationID", "5");
    }

    @Test
    public void aChatPushNotifiesAndItsTapOpensTheConversation() throws Exception {
        pushChat(me);
        // The notification id is the payload's conversationID.
        Notification notification = shadowOf(notifications).getNotification(5);
        assertEquals("bob", shadowOf(notification).getContentTitle().toString());
        assertEquals("Hi Alice", shadowOf(notification).getContentText().toString());
        // Its tap opens the conversation with the sender.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessagingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(5, open.getIntExtra("conversationID", -1));
        // The recipient of the opened chat is the sender's holderID, so a reply goes back to bob.
        assertEquals(2, open.getIntExtra("recipientID", -1));
    }

    @Test
    public void aPushForAnotherUserIsDropped() throws Exception {
        RecyclerView list = openChatWithBob();
        // bob's second message is stored on the backend and read back as the JSON a chat push
        // carries; the open chat still holds one row.
        Chat.send(bob, me, "Still there?");
        JsonObject message = Chat.lastMessage(TestBackend.token(bob), me);
        // A status push would reload the open chat from the backend, a chat push add its message.
        Chat.push("for", "statusMessage", "userID", String.valueOf(me + 1), "Status", "1");
        Chat.pushMessage(me + 1, message);
        Chat.push("for", "NewRequest", "recipientID", String.valueOf(me + 1), "UserName", "bob", "UserImage", "u.jpg");
        TestBackend.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // The same message pushed to alice reaches the open chat.
        Chat.pushMessage(me, message);
        // Checked straight after the push with no wait: the open chat goes from 1 row to 2.
        assertEquals(2, list.getAdapter().getItemCount());

        // Carol's message, of another conversation, stays out of bob's chat and keeps its notification.
        JsonObject carol = TestBackend.register("carol");
        int other = Chat.send(carol, me, "Hi from Carol").get("conversationID").getAsInt();
        // This notification's id is carol's conversation id, following the same rule as id 5 in
        // pushChat.
        Chat.pushMessage(me, Chat.lastMessage(TestBackend.token(carol), me));
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(shadowOf(notifications).getNotification(other));
    }

    @Test
    public void theMessagesPreferenceSilencesChatNotificationsOnly() throws Exception {
        // commit() writes synchronously, so the switch is off before the chat opens and the push
        // is handled.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(UserPreference.KEY_NOTIFICATION_MESSAGES, false).commit();
        RecyclerView list = openChatWithBob();
        Chat.send(bob, me, "Still there?");
        Chat.pushMessage(me, Chat.lastMessage(TestBackend.token(bob), me));
        // The open chat still gets the message.
        assertEquals(2, list.getAdapter().getItemCount());
        // With the messages switch off, the open chat still grows to 2 rows but no notification is
        // posted.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // A comment is a feed kind, so it still notifies even with UserImage null, giving exactly
        // one notification.
        Chat.push("for", "NewComment", "recipientID", String.valueOf(me), "FeedID", "9", "UserName", "bob", "UserImage", null);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void theFeedsPreferenceSilencesFeedNotificationsOnly() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(UserPreference.KEY_NOTIFICATION_FEEDS, false).commit();
        // All five kinds here are silenced by the feeds switch, including friend requests and
        // acceptances.
        Chat.push("for", "NewLike", "recipientID", String.valueOf(me), "FeedID", "9", "UserName", "bob", "UserImage", null);
        Chat.push("for", "NewComment", "recipientID", String.valueOf(me), "FeedID", "9", "UserName", "bob", "UserImage", null);
        Chat.push("for", "NewMention", "recipientID", String.valueOf(me), "FeedID", "9", "userID", "2", "UserName", "bob", "UserImage", null);
        Chat.push("for", "NewRequest", "recipientID", String.valueOf(me), "UserName", "bob", "UserImage", null);
        // RequestAccept is addressed through "userID" rather than "recipientID".
        Chat.push("for", "RequestAccept", "userID", String.valueOf(me), "providerID", "2", "UserName", "bob", "UserImage", null);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // A chat push still notifies with feeds off, giving a total of one.
        pushChat(me);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /** The screen a notification's tap opens. */
    private Intent opens(int id) {
        // getNotification answers null when no notification has that id, so a missing notification
        // surfaces as NullPointerException.
        return shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void eachFeedPushBecomesItsNotification() throws Exception {
        Chat.push("for", "NewLike", "recipientID", String.valueOf(me), "FeedID", "9", "UserName", "bob", "UserImage", null);
        // Likes and comments are posted under their FeedID, here 9 and 10.
        Intent like = opens(9);
        assertEquals(SinglePostActivity.class.getName(), like.getComponent().getClassName());
        assertEquals(9, like.getIntExtra("FeedID", -1));
        // The content text is matched character for character against what the app builds.
        assertEquals("bob Likes  your post", shadowOf(shadowOf(notifications).getNotification(9)).getContentText().toString());

        Chat.push("for", "NewComment", "recipientID", String.valueOf(me), "FeedID", "10", "UserName", "bob", "UserImage", null);
        Intent comment = opens(10);
        assertEquals(CommentsActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(10, comment.getIntExtra("FeedID", -1));

        Chat.push("for", "NewMention", "recipientID", String.valueOf(me), "FeedID", "11", "userID", "2", "UserName", "bob", "UserImage", null);
        // Mentions and new requests are both posted under the recipient's id me, so the request at
        // 293 replaces the mention and opens(me) then reads the request.
        Intent mention = opens(me);
        assertEquals(SinglePostActivity.class.getName(), mention.getComponent().getClassName());
        assertEquals(11, mention.getIntExtra("FeedID", -1));
        assertEquals(2, mention.getIntExtra("userID", -1));

        Chat.push("for", "NewRequest", "recipientID", String.valueOf(me), "UserName", "carol", "UserImage", null);
        assertEquals(NewRequestsActivity.class.getName(), opens(me).getComponent().getClassName());

        Chat.push("for", "RequestAccept", "userID", String.valueOf(me), "providerID", "3", "UserName", "dave", "UserImage", null);
        // An acceptance is posted under providerID, here 3, and its tap previews that user.
        Intent accepted = opens(3);
        assertEquals(ProfilePreviewActivity.class.getName(), accepted.getComponent().getClassName());
        assertEquals(3, accepted.getIntExtra("userID", -1));

        // A "for" value the app does not know sends nothing.
        int shown = shadowOf(notifications).getAllNotifications().size();
        // Counts are compared before and after, rather than against zero, because earlier pushes
        // in this test left notifications behind.
        Chat.push("for", "Unknown", "recipientID", String.valueOf(me), "FeedID", "12");
        assertEquals(shown, shadowOf(notifications).getAllNotifications().size());
    }
}
