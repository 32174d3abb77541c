/*
 * Robolectric tests of the conversations list in ConversationsFragment, inside MainActivity. They
 * cover unread marks, paging, search, selection and removal, taps, reloads on a pushed message,
 * failed or offline refreshes and rebound rows. setUp starts TestBackend, signs alice in (me holds
 * her id) and registers bob and carol. Each test seeds messages with Chat.send before launching
 * and reaches the list through the left drawer's item. In these tests position 0 is the ads
 * header, so n conversations give n + 1 items and row 1 is the newest conversation.
 */
package com.smart.coders.SocNetwork.messages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.messages.MessagingActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfilePreviewActivity;
import com.smart.coders.SocNetwork.fragments.messages.ConversationsFragment;
import com.smart.coders.SocNetwork.friends.People;
import com.smart.coders.SocNetwork.models.MessagesModel;
import com.smart.coders.SocNetwork.services.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

    /**
     * alice's JSON gives her token for direct backend calls, and me is her id as a recipient.
     */
    private JsonObject alice;
    private int me;
    private JsonObject bob;
    private JsonObject carol;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        alice = TestBackend.signIn(RuntimeEnvironment.getApplication(), "alice");
        me = TestBackend.id(alice);
        bob = TestBackend.register("bob");
        carol = TestBackend.register("carol");
    }

    private RecyclerView openConversations(MainActivity activity) throws Exception {
        // settle lets the fragment swap finish, so the list view exists when it is looked up.
        Screens.drawer(activity, R.id.ConversationsItem);
        TestBackend.settle();
        return activity.findViewById(R.id.conversationsList);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.UserName)).getText().toString();
    }

    @Test
    public void listShowsConversationsWithUnreadOnesBoldAndCounted() throws Exception {
        // alice writes to carol once and bob writes to alice twice. The 3 items are the header and
        // two conversations, and bob's is newest, with 2 unread.
        Chat.send(alice, TestBackend.id(carol), "Yes");
        Chat.send(bob, me, "Hi Alice");
        Chat.send(bob, me, "Are you there?");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openConversations(activity);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        View row = Screens.row(list, 1);
        assertEquals("bob Tester", name(row));
        TextView counter = row.findViewById(R.id.UnreadMessageCounter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("2", counter.getText().toString());
        // Black text marks an unread conversation.
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.UserName)).getCurrentTextColor());
        assertEquals("Are you there?", ((TextView) row.findViewById(R.id.LastMessage)).getText().toString());
        // A conversation I started has nothing unread: no black text, no counter.
        View read = Screens.row(list, 2);
        assertEquals("carol Tester", name(read));
        assertEquals(View.GONE, read.findViewById(R.id.UnreadMessageCounter).getVisibility());
        assertNotEquals(Color.BLACK, ((TextView) read.findViewById(R.id.UserName)).getCurrentTextColor());
    }

    @Test
    public void nextPageAppendsAndPullToRefreshStartsAgain() throws Exception {
        // Eleven users each send one message, giving eleven conversations: one more than a page.
        for (int i = 1; i <= 11; i++) {
            Chat.send(TestBackend.register("user" + i), me, "Message " + i);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openConversations(activity);
        // A page holds ten conversations, newest first, after the ad header.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 11);
        // The list must be laid out before it can scroll. Scrolling 5000 pixels reaches the end
        // and loads page two, for 12 items.
        Screens.layout(list);
        list.scrollBy(0, 5000);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // Scrolling to position 11 binds that row. user1 wrote first, so he is oldest and last.
        list.scrollToPosition(11);
        assertEquals("user1 Tester", name(Screens.row(list, 11)));

        Chat.send(TestBackend.register("newcomer"), me, "Hello");
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeConversations);
        Screens.pull(refresh);
        // A refresh reloads only the first page: the header and ten conversations give 11, with
        // the newcomer newest at row 1.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(0);
        assertEquals("newcomer Tester", name(Screens.row(list, 1)));
        assertFalse(refresh.isRefreshing());
    }

    // A search shows the matching conversations. A failed one puts back the conversations of the
    // last search: the rows shown are those.
    @Test
    public void searchShowsTheMatchingConversationsAndAFailedOneKeepsTheLastSearchsRows() throws Exception {
        Chat.send(carol, me, "Hello");
        Chat.send(bob, me, "Hi");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openConversations(activity);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        Toolbar toolbar = activity.findViewById(R.id.app_bar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // setQuery without submitting still searches: "bo" matches only bob, for header plus one.
        search.setQuery("bo", false);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("bob Tester", name(Screens.row(list, 1)));
        // A pull during a search brings back all conversations, with carol second.
        Screens.pull(activity.findViewById(R.id.swipeConversations));
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("carol Tester", name(Screens.row(list, 2)));

        // The search for "bob" is made while the backend can't be reached, so it fails.
        TestBackend.unreachable(() -> {
            search.setQuery("bob", false);
            TestBackend.settle();
        });
        // The 2 items are the "bo" search's rows put back, not the three rows of the refresh.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("bob Tester", name(Screens.row(list, 1)));
    }

    @Test
    public void longPressSelectsAndRemovesAConversation() throws Exception {
        Chat.send(carol, me, "Hello");
        Chat.send(bob, me, "Hi");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openConversations(activity);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        View row = Screens.row(list, 1);
        // A long press starts selection mode, and the pressed row is shown activated.
        Chat.longPress(list, row);
        assertTrue(Screens.row(list, 1).isActivated());

        // Removal goes through the contextual action bar, then the confirmation dialog's positive
        // button.
        Chat.clickActionItem(activity, R.id.item_remove_conversation);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast shows the server has answered the removal.
        TestBackend.waitUntil(() -> "The conversation has been removed".equals(ShadowToast.getTextOfLatestToast()));
        // Removed on the server for me, and from the screen.
        JsonArray left = TestBackend.list("conversations/1", TestBackend.token(alice));
        // The server lists only carol's conversation left for alice.
        assertEquals(1, left.size());
        assertEquals(TestBackend.id(carol), left.get(0).getAsJsonObject().get("RecipientID").getAsInt());
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("carol Tester", name(Screens.row(list, 1)));
    }

    @Test
    public void tapOpensTheChatAndTheAvatarThePreview() throws Exception {
        // The conversation's id comes from the answer to bob's message.
        int conversation = Chat.send(bob, me, "Hi").get("conversationID").getAsInt();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openConversations(activity);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Clearing earlier starts makes the next recorded intent the one the tap asked for.
        shadowOf(activity).clearNextStartedActivities();
        View row = Screens.row(list, 1);

        row.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessagingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(conversation, chat.getIntExtra("conversationID", -1));
        assertEquals(TestBackend.id(bob), chat.getIntExtra("recipientID", -1));

        // The avatar has its own click, which opens the sender's preview instead of the chat.
        row.findViewById(R.id.UserImage).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(TestBackend.id(bob), preview.getIntExtra("userID", -1));
    }

    @Test
    public void aNewMessageReloadsTheList() throws Exception {
        Chat.send(bob, me, "Hi");
        // MainService is created before the screen, so it exists when the push below is delivered.
        Robolectric.buildService(MainService.class).create();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openConversations(activity);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);

        Chat.send(carol, me, "News");
        // The push is built from carol's newest message as listed with her token, addressed to
        // alice.
        Chat.pushMessage(me, Chat.lastMessage(TestBackend.token(carol), me));
        // The 3 items are the header, carol (newest) and bob.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("carol Tester", name(Screens.row(list, 1)));
        assertEquals("News", ((TextView) Screens.row(list, 1).findViewById(R.id.LastMessage)).getText().toString());
    }

    @Test
    public void aPullThatFailsOrIsOfflineStopsTheSpinnerAndKeepsTheRows() throws Exception {
        Chat.send(bob, me, "Hi");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openConversations(activity);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeConversations);
        // The refresh fails while the backend can't be reached. The spinner must stop and the old
        // rows must stay.
        TestBackend.unreachable(() -> {
            Screens.pull(refresh);
            TestBackend.settle();
        });
        assertFalse(refresh.isRefreshing());
        assertEquals(2, list.getAdapter().getItemCount());

        // A null active network makes the app offline. The pull is asserted without settle, so the
        // spinner has stopped without a request.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Screens.pull(refresh);
        assertFalse(refresh.isRefreshing());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aNewMessageAfterTheNextPageShowsEachConversationOnce() throws Exception {
        // The same eleven conversations as in the paging test, so page two is loaded before the
        // push arrives.
        for (int i = 1; i <= 11; i++) {
            Chat.send(TestBackend.register("user" + i), me, "Message " + i);
        }
        Robolectric.buildService(MainService.class).create();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openConversations(activity);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 11);
        Screens.layout(list);
        list.scrollBy(0, 5000);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 12);

        Chat.send(carol, me, "News");
        Chat.pushMessage(me, Chat.lastMessage(TestBackend.token(carol), me));
        // The wait is for any change from 12, and settle lets the reload finish. 11 then shows the
        // list was replaced by the first page, not appended to, so no conversation is listed
        // twice.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() != 12);
        TestBackend.settle();
        // The first page again, the newest first.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("carol Tester", name(Screens.row(list, 1)));
    }

    // A row shown for an unread conversation with a picture, then for a read one without: neither stays.
    @Test
    public void aRowShownAgainForAnotherConversationDropsTheBoldAndThePicture() throws Exception {
        // bob gets a profile picture, so his row shows a bitmap avatar.
        People.upload("users/update", TestBackend.token(bob), new Object[]{"UserImage", People.png(0x3366CC)});
        int withBob = Chat.send(bob, me, "Hi").get("conversationID").getAsInt();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openConversations(activity);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        ImageView avatar = Screens.row(list, 1).findViewById(R.id.UserImage);
        // The avatar loads later than the row, so the test waits for the bitmap.
        TestBackend.waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertTrue(bold(Screens.row(list, 1).findViewById(R.id.UserName)));

        // alice's conversation with bob is deleted, and she writes to carol. carol's conversation
        // is then read, since alice started it, and carol has no picture.
        TestBackend.post("conversations/delete", TestBackend.token(alice), "conversationID", String.valueOf(withBob),
                "recipientID", String.valueOf(TestBackend.id(bob)));
        Chat.send(alice, TestBackend.id(carol), "Hello Carol");
        Screens.pull(activity.findViewById(R.id.swipeConversations));
        // settle after the name shows lets any late image load finish before the row is checked.
        TestBackend.waitUntil(() -> "carol Tester".equals(name(Screens.row(list, 1))));
        TestBackend.settle();
        View row = Screens.row(list, 1);
        // All three text fields are checked, since a rebound row must clear bold on each one.
        for (int id : new int[]{R.id.UserName, R.id.LastMessage, R.id.Date}) {
            assertFalse(bold(row.findViewById(id)));
        }
        assertFalse(((ImageView) row.findViewById(R.id.UserImage)).getDrawable() instanceof BitmapDrawable);
    }

    // A new message refreshes the list; a row tapped before it is laid out again opens nothing.
    @Test
    public void aRowTappedWhileTheListIsRefreshedOpensNothing() throws Exception {
        Chat.send(bob, me, "Hi");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openConversations(activity);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        View row = Screens.row(list, 1);
        shadowOf(activity).clearNextStartedActivities();
        ((ConversationsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container))
                .onReceivedNewMessage(new MessagesModel(), TestBackend.id(bob), 0);
        // The new-message callback is called directly, and the held row is tapped before the list
        // is laid out again.
        row.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // settle lets the refresh finish before the test ends.
        TestBackend.settle();
    }

    // A long press on the ad header selects nothing.
    @Test
    public void aLongPressOnTheHeaderStartsNoSelection() throws Exception {
        Chat.send(bob, me, "Hi");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openConversations(activity);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // A long press on position 0, the header.
        Chat.longPress(list, Screens.row(list, 0));
        // The action bar still shows, and the header is not activated.
        assertTrue(activity.getSupportActionBar().isShowing());
        assertFalse(Screens.row(list, 0).isActivated());
    }

    /** Drawn bold, by a bold typeface or by the paint's fake bold. */
    private static boolean bold(TextView text) {
        Typeface typeface = text.getTypeface();
        // && binds tighter than ||, so a null typeface counts as bold only through fake bold.
        return text.getPaint().isFakeBoldText() || typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
    }
}
