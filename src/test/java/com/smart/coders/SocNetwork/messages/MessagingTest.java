/*
 * Robolectric tests that drive the chat screen against a test backend and check both what the
 * screen shows and what the backend then holds. Before each test, setUp signs alice in, registers
 * bob, and has bob write first and alice reply in one conversation, so every chat opens with his
 * message at index 0 and hers at index 1. Each test opens the screen with an intent carrying
 * conversationID and recipientID, as a conversation row would. It then clicks views, menu items
 * and selection action items, or injects pushes, and asserts on rows, toolbar, toasts, started
 * intents and backend lists. The one shared mutable state is the static MainActivity.config Realm
 * configuration, which withOwnCache swaps out and always restores. Tests that need pushes to reach
 * the open chat create MainService before opening it.
 */
package com.smart.coders.SocNetwork.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.friends.FriendsChatActivity;
import com.smart.coders.SocNetwork.activities.messages.MessagingActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfileActivity;
import com.smart.coders.SocNetwork.models.MessagesModel;
import com.smart.coders.SocNetwork.friends.People;
import com.smart.coders.SocNetwork.services.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs in a simulated Android runtime, and setUp runs again before every test.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * The application context, used to build intents, resolve strings and reach system services
     * such as the clipboard and connectivity manager.
     */
    private Context context;
    /**
     * Alice's sign-in answer, from which her id and token are read; every screen in these tests is
     * seen as alice.
     */
    private JsonObject alice;
    private int me;
    private String myToken;
    private JsonObject bob;
    /**
     * Conversation id taken from the answer to bob's first message; every chat intent and message
     * path below refers to it.
     */
    private int conversation;

    @Before
    public void setUp() throws Exception {
        // The backend is started before any sign-in, registration or request below needs it.
        TestBackend.start();
        context = RuntimeEnvironment.getApplication();
        alice = TestBackend.signIn(context, "alice");
        me = TestBackend.id(alice);
        myToken = TestBackend.token(alice);
        bob = TestBackend.register("bob");
        // Bob sends first, so the conversation id comes back in his send's answer; alice's reply
        // is then posted into that same conversation, which fixes the order the tests rely on: his
        // text at row 0, hers at row 1.
        conversation = Chat.send(bob, me, "Hi Alice").get("conversationID").getAsInt();
        TestBackend.post("messages/add", myToken, "reply", "Hello Bob", "conversationID", String.valueOf(conversation),
                "recipientID", String.valueOf(TestBackend.id(bob)));
        // The app starts at the main screen, which opens the cache the chat screen reads.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The chat as a conversation row opens it. */
    private MessagingActivity openChat() throws Exception {
        // Same extras a conversation row passes: which conversation to load and who the other
        // party is.
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra("conversationID", conversation);
        intent.putExtra("recipientID", TestBackend.id(bob));
        MessagingActivity activity = Robolectric.buildActivity(MessagingActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.listMessages);
        // The messages and the toolbar fill after setup returns, so the helper waits for both rows
        // and a non-empty title before any test touches them.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2
                && ((TextView) activity.findViewById(R.id.toolbar_title)).getText().length() > 0);
        // Also waits for the signed-in user, because a send made before it loads would have no
        // holder to name.
        waitForSignedInUser(activity);
        return activity;
    }

    /** Waits until the screen has loaded the signed-in user, whom a sent message names as holder. */
    private static void waitForSignedInUser(MessagingActivity activity) throws Exception {
        // Read by reflection: nothing visible changes when it loads (the main screen has cached the user).
        Field user = MessagingActivity.class.getDeclaredField("signedInUser");
        // setAccessible lets the reflective read succeed whatever access modifier the field has.
        user.setAccessible(true);
        TestBackend.waitUntil(() -> {
            try {
                // Polled inside the wait; non-null means the screen has loaded the user.
                return user.get(activity) != null;
            } catch (IllegalAccessException e) {
                // The checked IllegalAccessException cannot leave the lambda, so it is rethrown as
                // an AssertionError and fails the test.
                throw new AssertionError(e);
            }
        });
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.listMessages);
    }

    /**
     * Text of the message body inside a list row.
     */
    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.message_text)).getText().toString();
    }

    @Test
    public void showsTheMessagesMineOnTheRightAndTheRecipientInTheToolbar() throws Exception {
        MessagingActivity activity = openChat();
        View theirs = Screens.row(list(activity), 0);
        View mine = Screens.row(list(activity), 1);
        assertEquals("Hi Alice", text(theirs));
        assertEquals("Hello Bob", text(mine));
        // Masking with RELATIVE_HORIZONTAL_GRAVITY_MASK keeps only the horizontal bits, so a row
        // whose gravity is, say, START combined with CENTER_VERTICAL still compares equal to
        // START.
        assertEquals(Gravity.START, ((LinearLayout) theirs).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.END, ((LinearLayout) mine).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        // Only my own message carries the sent tick.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.sent).getVisibility());
        assertEquals(View.GONE, theirs.findViewById(R.id.sent).getVisibility());

        // The toolbar names the recipient given in the intent, not the signed-in user.
        assertEquals("bob Tester", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        TextView status = activity.findViewById(R.id.toolbar_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        // The status line is shown and reads offline for bob in this setup.
        assertEquals("offline", status.getText().toString());
    }

    @Test
    public void sendsATextMessage() throws Exception {
        MessagingActivity activity = openChat();
        // MessageWrapper is the text input the send button reads from.
        TextView input = activity.findViewById(R.id.MessageWrapper);
        input.setText("How are you?");
        activity.findViewById(R.id.send_button).performClick();
        // A third row means the sent message was appended after the two loaded ones.
        TestBackend.waitUntil(() -> list(activity).getAdapter().getItemCount() == 3);
        assertEquals("How are you?", text(Screens.row(list(activity), 2)));
        // The input is cleared once the message is sent.
        assertEquals("", input.getText().toString());
        // The backend's last message between alice and bob confirms the text really left the
        // screen.
        assertEquals("How are you?", Chat.lastMessage(myToken, TestBackend.id(bob)).get("reply").getAsString());
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        MessagingActivity activity = openChat();
        ((TextView) activity.findViewById(R.id.MessageWrapper)).setText("   ");
        activity.findViewById(R.id.send_button).performClick();
        // Gives any work the click might have started time to finish before checking that nothing
        // was sent.
        TestBackend.settle();
        assertEquals(context.getString(R.string.empty_message), ShadowToast.getTextOfLatestToast());
        // The backend still holds only the two messages from setUp.
        assertEquals(2, TestBackend.list("messages/" + TestBackend.id(bob) + "/" + conversation, myToken).size());
        // The send button is not left hidden, as it is while a send is in flight.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send_button).getVisibility());
    }

    /** Picks a picture as the chooser would answer: a file Uri. */
    private Uri pickPicture(MessagingActivity activity) throws Exception {
        // A small file is written into the cache directory so the returned Uri points at real
        // content.
        File file = new File(context.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        activity.findViewById(R.id.pictureBtn).performClick();
        // The picture button starts a chooser that wraps a GET_CONTENT intent for images; both
        // layers are checked.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri uri = Uri.fromFile(file);
        // Delivers the chooser's answer to the screen as if the user had picked the file, with its
        // Uri as the result data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    @Test
    public void sendsAPickedPictureShownBeforeSending() throws Exception {
        MessagingActivity activity = openChat();
        pickPicture(activity);
        // The picked picture shows in a preview before anything is sent.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imagePreview).getVisibility());

        activity.findViewById(R.id.send_button).performClick();
        TestBackend.waitUntil(() -> list(activity).getAdapter().getItemCount() == 3);
        // The preview closes once the picture is sent.
        assertEquals(View.GONE, activity.findViewById(R.id.containerView).getVisibility());
        // The new row shows the picture.
        assertEquals(View.VISIBLE, Screens.row(list(activity), 2).findViewById(R.id.imageFile).getVisibility());
        JsonObject sent = Chat.lastMessage(myToken, TestBackend.id(bob));
        // The backend stores the picture under an uploads path.
        assertTrue(sent.get("image").getAsString().startsWith("uploads/"));
    }

    @Test
    public void aRemovedPictureIsNeitherSentNorShown() throws Exception {
        MessagingActivity activity = openChat();
        pickPicture(activity);
        // The remove button drops the picked picture and hides the preview.
        activity.findViewById(R.id.removeBtn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.containerView).getVisibility());

        ((TextView) activity.findViewById(R.id.MessageWrapper)).setText("Just text");
        activity.findViewById(R.id.send_button).performClick();
        TestBackend.waitUntil(() -> list(activity).getAdapter().getItemCount() == 3);
        View bubble = Screens.row(list(activity), 2);
        assertEquals("Just text", text(bubble));
        assertEquals(View.GONE, bubble.findViewById(R.id.imageFile).getVisibility());
        JsonObject sent = Chat.lastMessage(myToken, TestBackend.id(bob));
        assertEquals("Just text", sent.get("reply").getAsString());
        // Passes whether the backend omits the image field or sends it as JSON null.
        assertFalse(sent.has("image") && !sent.get("image").isJsonNull());
    }

    @Test
    public void theEmojiPanelOpensAndTypesIntoTheInput() throws Exception {
        MessagingActivity activity = openChat();
        TextView input = activity.findViewById(R.id.MessageWrapper);
        View panel = activity.findViewById(R.id.emojicons);
        // The panel opens while the input has the focus (Robolectric reports the focus it is told).
        input.requestFocus();
        // requestFocus alone does not set what the shadow activity reports as its current focus,
        // so that is set explicitly.
        shadowOf(activity).setCurrentFocus(input);
        activity.findViewById(R.id.emoticonBtn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The panel's pager makes its pages of emojis when it is laid out.
        View root = activity.getWindow().getDecorView();
        // Exact 480 by 800 specs force a full measure and layout of the window so the panel's
        // pager builds its pages.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Runs the tasks that layout posted to the main looper, after which the grid of emojis
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = findGrid(panel);
        // Clicking the first emoji should type exactly that emoji into the empty input.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        assertEquals(((Emojicon) grid.getItemAtPosition(0)).getEmoji(), input.getText().toString());

        // Tapping the input closes the panel again.
        input.performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * GridView in child order, or null when the tree holds none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theMenuOpensTheProfileAndRemovesTheConversation() throws Exception {
        MessagingActivity activity = openChat();
        // See profile opens the profile screen for the recipient given in the intent.
        shadowOf(activity).clickMenuItem(R.id.item_see_profile);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(TestBackend.id(bob), profile.getIntExtra("userID", -1));

        // Removing the conversation asks for confirmation first; the positive button confirms it.
        shadowOf(activity).clickMenuItem(R.id.item_remove_conversation);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes once the removal is done and opens the main screen.
        TestBackend.waitUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Afterwards the backend lists no conversations for alice at that path.
        assertEquals(0, TestBackend.list("conversations/1", myToken).size());
    }

    /**
     * Selection starts with a long press; the activated row proves the selection mode began.
     */
    private static void select(MessagingActivity activity, int position) {
        Chat.longPress(list(activity), Screens.row(list(activity), position));
        assertTrue(Screens.row(list(activity), position).isActivated());
    }

    // The selection bar shows its three items on a wide screen; a phone puts two in the overflow.
    @Test
    @Config(qualifiers = "w820dp-h1180dp")
    public void selectionCopiesAndDeletesMessages() throws Exception {
        MessagingActivity activity = openChat();
        select(activity, 0);
        // Copy puts the selected message's text on the clipboard.
        Chat.clickActionItem(activity, R.id.item_action_copier);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hi Alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying ends the selection, so the row is no longer activated and the normal toolbar
        // returns.
        assertFalse(Screens.row(list(activity), 0).isActivated());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());

        // Alice's own reply at index 1 is selected and deleted after confirming.
        select(activity, 1);
        Chat.clickActionItem(activity, R.id.item_action_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitUntil(() -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals("Hi Alice", text(Screens.row(list(activity), 0)));
        // Read with bob's token: the deletion holds for the other party too, leaving only his
        // message.
        JsonArray left = TestBackend.list("messages/" + TestBackend.id(bob) + "/" + conversation, TestBackend.token(bob));
        assertEquals(1, left.size());
        assertEquals("Hi Alice", left.get(0).getAsJsonObject().get("reply").getAsString());
    }

    // A chat shown from the cache (the request fails) is the list the selection indexes.
    @Test
    @Config(qualifiers = "w820dp-h1180dp")
    public void aChatShownFromTheCacheCopiesTheSelectedMessage() throws Exception {
        // The first open loads the chat from the backend and fills the cache.
        openChat();
        // The body runs with the backend out of reach, so this second screen can only show what
        // the cache holds.
        TestBackend.unreachable(() -> {
            Intent intent = new Intent(context, MessagingActivity.class);
            intent.putExtra("conversationID", conversation);
            intent.putExtra("recipientID", TestBackend.id(bob));
            MessagingActivity activity = Robolectric.buildActivity(MessagingActivity.class, intent).setup().get();
            TestBackend.waitUntil(() -> list(activity).getAdapter().getItemCount() == 2);
            // Reads the shown text first so the copy is checked against what is displayed,
            // whatever order the cache returns.
            String shown = text(Screens.row(list(activity), 0));
            select(activity, 0);
            Chat.clickActionItem(activity, R.id.item_action_copier);
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        });
    }

    @Test
    @Config(qualifiers = "w820dp-h1180dp")
    public void selectionForwardsAMessageThroughTheFriendPicker() throws Exception {
        JsonObject carol = TestBackend.register("carol");
        // Carol is made a friend so she appears in the friend picker.
        People.befriend(alice, carol);
        MessagingActivity activity = openChat();
        select(activity, 0);
        // Forward opens the friend picker with the message text as an extra and finishes the chat.
        Chat.clickActionItem(activity, R.id.item_action_transfer);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(FriendsChatActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("Hi Alice", picker.getStringExtra("message"));
        assertTrue(activity.isFinishing());

        FriendsChatActivity friends = Robolectric.buildActivity(FriendsChatActivity.class, picker).setup().get();
        RecyclerView friendsList = friends.findViewById(R.id.friendsChatList);
        // Waits for both rows and for row 1 to be laid out, since carol's row is read from index
        // 1.
        TestBackend.waitUntil(() -> friendsList.getAdapter().getItemCount() == 2 && Screens.row(friendsList, 1) != null);
        View friend = Screens.row(friendsList, 1);
        assertEquals("carol Tester", ((TextView) friend.findViewById(R.id.UserName)).getText().toString());
        friend.performClick();
        Intent chat = shadowOf(friends).getNextStartedActivity();
        assertEquals(MessagingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(TestBackend.id(carol), chat.getIntExtra("recipientID", -1));
        // Carol has no conversation with alice here, and the picker passes 0 as the conversation
        // id.
        assertEquals(0, chat.getIntExtra("conversationID", -1));
        assertEquals("Hi Alice", chat.getStringExtra("message"));

        MessagingActivity forward = Robolectric.buildActivity(MessagingActivity.class, chat).setup().get();
        TextView input = forward.findViewById(R.id.MessageWrapper);
        // The new chat arrives with the forwarded text already in the input.
        assertEquals("Hi Alice", input.getText().toString());
        // The send needs the signed-in user, so the helper waits for it first.
        waitForSignedInUser(forward);
        forward.findViewById(R.id.send_button).performClick();
        // One row: the forwarded message is the only one in this new chat.
        TestBackend.waitUntil(() -> list(forward).getAdapter().getItemCount() == 1);
        assertEquals("Hi Alice", Chat.lastMessage(myToken, TestBackend.id(carol)).get("reply").getAsString());
    }

    @Test
    public void anOpenChatShowsANewMessageAtOnceAndMarksItSeen() throws Exception {
        // The service is created first so that pushes reach the open chat.
        Robolectric.buildService(MainService.class).create();
        MessagingActivity activity = openChat();
        Chat.send(bob, me, "Still there?");
        // Hands the stored message to the app as a push.
        Chat.pushMessage(me, Chat.lastMessage(TestBackend.token(bob), me));
        // Checked at once without waiting: the screen must add the pushed message synchronously.
        assertEquals(3, list(activity).getAdapter().getItemCount());
        assertEquals("Still there?", text(Screens.row(list(activity), 2)));
        // Bob's messages are seen: nothing is left unread in my conversation with him.
        TestBackend.waitUntil(() -> {
            try {
                // Polls the backend until the unread counter of alice's conversation reads zero.
                return "0".equals(TestBackend.list("conversations/1", myToken).get(0).getAsJsonObject()
                        .get("UnreadMessageCounter").getAsString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aSeenStatusPushShowsTheSeenTick() throws Exception {
        Robolectric.buildService(MainService.class).create();
        MessagingActivity activity = openChat();
        // Before bob reads it, alice's reply shows no seen tick.
        assertEquals(View.GONE, Screens.row(list(activity), 1).findViewById(R.id.seen).getVisibility());
        // Bob marks the conversation seen on the backend; the status push then tells alice's app.
        TestBackend.post("messages/seen", TestBackend.token(bob), "conversationID", String.valueOf(conversation),
                "recipientID", String.valueOf(me));
        Chat.push("for", "statusMessage", "userID", String.valueOf(me), "Status", "1");
        // The row is looked up again on each poll, since a reload can rebind or replace the row
        // views.
        TestBackend.waitUntil(() -> Screens.row(list(activity), 1) != null
                && Screens.row(list(activity), 1).findViewById(R.id.seen).getVisibility() == View.VISIBLE);
        // The seen tick replaces the sent tick.
        assertEquals(View.GONE, Screens.row(list(activity), 1).findViewById(R.id.sent).getVisibility());
        // A status change shows no notification.
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The status push must not post any notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** The intent of a conversation row. */
    private Intent chatIntent(int conversationID, int recipientID) {
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra("conversationID", conversationID);
        intent.putExtra("recipientID", recipientID);
        return intent;
    }

    /** A chat screen as a conversation row opens it, not waited for. */
    private ActivityController<MessagingActivity> chatScreen(int conversationID, int recipientID) {
        // Returned right after setup, without waiting, so a test can act before or while data
        // loads.
        return Robolectric.buildActivity(MessagingActivity.class, chatIntent(conversationID, recipientID)).setup();
    }

    private void networkOff() {
        // A null active network makes the connectivity manager report no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the body with the app's cache in a Realm of its own, which no main screen holds open. */
    private void withOwnCache(TestBackend.Body body) throws Exception {
        RealmConfiguration shared = MainActivity.config;
        // nanoTime gives each call a new file name, so the body starts with an empty cache.
        MainActivity.config = new RealmConfiguration.Builder(context).name("chat" + System.nanoTime() + ".realm").build();
        try {
            body.run();
        } finally {
            // Restored in finally so later tests use the shared cache even if the body throws.
            MainActivity.config = shared;
        }
    }

    private static boolean cacheClosed() {
        // Realm counts the instances open on a thread; getInstance adds one and close removes it.
        Realm realm = Realm.getInstance(MainActivity.config);
        realm.close();
        // True only when no other instance of this configuration is still open on this thread,
        // meaning the screen gave its own back.
        return realm.isClosed();
    }

    @Test
    public void theChatGivesItsCacheBackWhenDestroyed() throws Exception {
        Robolectric.buildService(MainService.class).create();
        withOwnCache(() -> {
            ActivityController<MessagingActivity> chat = chatScreen(conversation, TestBackend.id(bob));
            // The chat first loads fully, so it holds its cache open.
            TestBackend.waitUntil(() -> list(chat.get()).getAdapter().getItemCount() == 2);
            // A status change loads the messages again.
            Chat.push("for", "statusMessage", "userID", String.valueOf(me), "Status", "1");
            TestBackend.settle();
            // Destroying the screen must close its instance of the cache.
            chat.pause().stop().destroy();
            assertTrue(cacheClosed());
            // Destroyed before the answers arrive, the screen keeps them out of the closed cache.
            Robolectric.buildActivity(MessagingActivity.class, chatIntent(conversation, TestBackend.id(bob))).create().destroy();
            TestBackend.settle();
            // The late answers must not reopen the cache.
            assertTrue(cacheClosed());
        });
    }

    // Offline with nothing cached, neither user is known: the profile opens and a message is sent all the same.
    @Test
    public void offlineWithNothingCachedTheChatOpensTheProfileAndSends() throws Exception {
        withOwnCache(() -> {
            // Connectivity is reported off before the screen opens, and the fresh cache holds
            // nothing.
            networkOff();
            MessagingActivity activity = chatScreen(conversation, TestBackend.id(bob)).get();
            // Tapping the toolbar still opens the recipient's profile, using the id from the
            // intent.
            activity.findViewById(R.id.toolbarLinear).performClick();
            assertEquals(TestBackend.id(bob), shadowOf(activity).getNextStartedActivity().getIntExtra("userID", -1));
            shadowOf(activity).clickMenuItem(R.id.item_see_profile);
            assertEquals(TestBackend.id(bob), shadowOf(activity).getNextStartedActivity().getIntExtra("userID", -1));

            ((TextView) activity.findViewById(R.id.MessageWrapper)).setText("Still there?");
            // Only the connectivity report is off here, so the send still reaches the backend.
            activity.findViewById(R.id.send_button).performClick();
            TestBackend.waitUntil(() -> list(activity).getAdapter().getItemCount() == 1);
            assertEquals("Still there?", text(Screens.row(list(activity), 0)));
            // The backend stores the reply, confirming it was sent.
            assertEquals("Still there?", Chat.lastMessage(myToken, TestBackend.id(bob)).get("reply").getAsString());
        });
    }

    @Test
    public void offlineTheChatShowsOnlyItsOwnConversationFromTheCache() throws Exception {
        JsonObject carol = TestBackend.register("carol");
        // Carol writes first and her chat is opened so her message lands in the same cache.
        int other = Chat.send(carol, me, "Hi from Carol").get("conversationID").getAsInt();
        MessagingActivity carolChat = chatScreen(other, TestBackend.id(carol)).get();
        TestBackend.waitUntil(() -> list(carolChat).getAdapter().getItemCount() == 1);
        // Bob's chat is opened online so its messages are cached too.
        openChat();
        networkOff();
        // Offline, the screen reads straight from the cache, so the count is checked without
        // waiting.
        MessagingActivity activity = chatScreen(conversation, TestBackend.id(bob)).get();
        assertEquals(2, list(activity).getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            // The cache holds carol's message too, but this screen shows none of it.
            assertNotEquals("Hi from Carol", text(Screens.row(list(activity), i)));
        }
    }

    // A new message refreshes the list; a picture tapped before its row is laid out again opens nothing.
    @Test
    public void aPictureTappedWhileTheListIsRefreshedOpensNothing() throws Exception {
        MessagingActivity activity = openChat();
        // The picture view is taken from row 0 before the list is refreshed.
        View picture = Screens.row(list(activity), 0).findViewById(R.id.imageFile);
        MessagesModel news = new MessagesModel();
        news.setReply("Still there?");
        news.setHolderID(TestBackend.id(bob));
        news.setHolderFullName("bob Tester");
        // Adding a message refreshes the list.
        activity.addMessage(news);
        picture.performClick();
        // The tap on the stale view starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // A long press beside the messages (above them in a short chat) selects nothing.
    @Test
    public void aLongPressBesideTheMessagesStartsNoSelection() throws Exception {
        MessagingActivity activity = openChat();
        View first = Screens.row(list(activity), 0);
        // The first row sits more than 20 px below the list's top, so y 10 lies above the
        // messages.
        assertTrue(first.getTop() > 20);
        // Horizontally centred on the row, vertically above it.
        Chat.longPressAt(list(activity), first.getLeft() + first.getWidth() / 2f, 10);
        // The normal toolbar stays, meaning no selection mode started.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void aMessageToAUserWhoBlockedMeIsNotShownAsSent() throws Exception {
        MessagingActivity activity = openChat();
        // Bob blocks alice on the backend before she sends.
        TestBackend.post("friends/block", TestBackend.token(bob), "userID", String.valueOf(me));
        TextView input = activity.findViewById(R.id.MessageWrapper);
        input.setText("Are you there?");
        activity.findViewById(R.id.send_button).performClick();
        // The send button coming back marks the end of the refused send.
        TestBackend.waitUntil(() -> activity.findViewById(R.id.send_button).getVisibility() == View.VISIBLE);
        assertEquals("You cannot send bob Tester a message", ShadowToast.getTextOfLatestToast());
        // No row is added for the refused message.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        // The typed text stays in the input.
        assertEquals("Are you there?", input.getText().toString());
    }

    // A message just sent has no id on this screen: its delete is refused and it stays; it is forwarded as typed.
    @Test
    @Config(qualifiers = "w820dp-h1180dp")
    public void aMessageJustSentStaysWhenItsDeleteIsRefusedAndIsForwardedAsTyped() throws Exception {
        MessagingActivity activity = openChat();
        ((TextView) activity.findViewById(R.id.MessageWrapper)).setText("Ça va?");
        activity.findViewById(R.id.send_button).performClick();
        TestBackend.waitUntil(() -> list(activity).getAdapter().getItemCount() == 3);
        // The row just sent is selected at index 2.
        select(activity, 2);
        Chat.clickActionItem(activity, R.id.item_action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the refusal toast after confirming the delete.
        TestBackend.waitUntil(() -> "This message cannot be found".equals(ShadowToast.getTextOfLatestToast()));
        // The row stays on the screen, and the backend still holds all three messages.
        assertEquals(3, list(activity).getAdapter().getItemCount());
        assertEquals(3, TestBackend.list("messages/" + TestBackend.id(bob) + "/" + conversation, myToken).size());

        // The selection is still active after the refusal, so forward can be clicked without
        // selecting again.
        Chat.clickActionItem(activity, R.id.item_action_transfer);
        // The forwarded text is exactly what was typed, accented letter included.
        assertEquals("Ça va?", shadowOf(activity).getNextStartedActivity().getStringExtra("message"));
    }
}
