/*
 * Exercises the friends list in the main screen's drawer: loading, pull-to-refresh, unfriending
 * after confirmation, blocking, opening a friend's preview and from there a chat, the menu's links
 * to the request and blocked lists, and taps made while rows are being rebound. setUp signs alice
 * in, makes bobby her friend, opens the drawer item and waits until the list holds two rows, with
 * bobby in row 1. carol is registered without a relation so that tests can befriend her later.
 * Each change is checked on the list's item count and again on the server, through the Friends and
 * Blocked flags of People.user and the friends/list and friends/blocked pages of TestBackend.list.
 */
package com.smart.coders.SocNetwork.friends;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.friends.BlockedFriendsListActivity;
import com.smart.coders.SocNetwork.activities.friends.NewRequestsActivity;
import com.smart.coders.SocNetwork.activities.friends.SentRequestActivity;
import com.smart.coders.SocNetwork.activities.messages.MessagingActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfilePreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friends list of the main screen's drawer (FriendsFragment with FriendsAdapter). */
@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {

    private JsonObject alice;
    private JsonObject bob;
    private JsonObject carol;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        alice = TestBackend.signIn(RuntimeEnvironment.getApplication(), "alice");
        bob = TestBackend.register("bobby");
        carol = TestBackend.register("carol");
        // bobby sends the request and alice accepts it, so both sides are friends before the main
        // screen loads.
        People.befriend(bob, alice);
        main = People.main();
        Screens.drawer(main, R.id.FriendsItem);
        list = (RecyclerView) main.findViewById(R.id.friendsList);
        // Two rows for one friend: bobby sits in row 1, which the tests below click.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.UserName)).getText().toString();
    }

    @Test
    public void showsTheFriendsAndPullToRefreshLoadsNewOnes() throws Exception {
        assertEquals("bobby Tester", name(Screens.row(list, 1)));

        // carol becomes a friend only on the server; the list shows her only after the pull
        // reloads it, taking the count from 2 to 3.
        People.befriend(carol, alice);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.swipeFriends);
        Screens.pull(refresh);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertFalse("the spinner stops", refresh.isRefreshing());
    }

    @Test
    public void unfriendAfterConfirming() throws Exception {
        Screens.row(list, 1).findViewById(R.id.UnFriendBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Unfriending sends nothing until the dialog's positive button is clicked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // With no friends left, the count stays at 1 because row 0 becomes the empty message
        // showing NoFriendsChat.
        assertEquals(main.getString(R.string.NoFriendsChat),
                ((TextView) Screens.row(list, 0).findViewById(R.id.empty)).getText().toString());
        // The server, asked as alice, must no longer report bobby as a friend.
        assertFalse(People.user(TestBackend.id(bob), TestBackend.token(alice)).get("Friends").getAsBoolean());
    }

    @Test
    public void blockAFriend() throws Exception {
        // Blocking asks for no confirmation, unlike unfriending.
        Screens.row(list, 1).findViewById(R.id.BlockBtn).performClick();
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // bobby must be the only entry on alice's first page of blocked users.
        assertEquals(1, TestBackend.list("friends/blocked/1", TestBackend.token(alice)).size());
        assertTrue(People.user(TestBackend.id(bob), TestBackend.token(alice)).get("Blocked").getAsBoolean());
    }

    @Test
    public void aFriendOpensItsPreviewAndFromThereAChat() throws Exception {
        Screens.row(list, 1).findViewById(R.id.Avatar).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfilePreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TestBackend.id(bob), intent.getIntExtra("userID", 0));

        ProfilePreviewActivity preview = Robolectric.buildActivity(ProfilePreviewActivity.class, intent).setup().get();
        View message = preview.findViewById(R.id.MsgBtn);
        // The message button only shows once the preview has loaded bobby's profile, so the test
        // waits for it before clicking.
        TestBackend.waitUntil(() -> message.getVisibility() == View.VISIBLE);
        message.performClick();
        Intent chat = shadowOf(preview).getNextStartedActivity();
        assertEquals(MessagingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(TestBackend.id(bob), chat.getIntExtra("recipientID", 0));
        // Chatting from the preview starts a new conversation, so the conversation id is 0.
        assertEquals(0, chat.getIntExtra("conversationID", -1));
    }

    @Test
    public void theMenuOpensTheRequestAndBlockedLists() throws Exception {
        // The two arrays pair by index: each menu item must start the screen at the same position.
        int[] items = {R.id.sent_request, R.id.New_Request, R.id.list_blocked};
        Class<?>[] screens = {SentRequestActivity.class, NewRequestsActivity.class, BlockedFriendsListActivity.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true only if the activity handled the item.
            assertTrue(shadowOf(main).clickMenuItem(items[i]));
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void twoFriendsUnfriendedThenTwoBlockedBeforeTheRepliesAllLeave() throws Exception {
        People.befriend(carol, alice);
        People.befriend(TestBackend.register("david"), alice);
        People.befriend(TestBackend.register("erinn"), alice);
        // Three more friends plus bobby and the extra row make five rows once the pull has
        // reloaded the list.
        Screens.pull((SwipeRefreshLayout) main.findViewById(R.id.swipeFriends));
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 5);

        // Rows 1 and 2 are tapped and confirmed before either reply is handled, so the list must
        // remove both even though positions shift after the first removal. Five rows minus two
        // leaves three.
        People.tapTwoRows(list, R.id.UnFriendBtn, true);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // Blocking the two new rows 1 and 2 the same way leaves only one row.
        People.tapTwoRows(list, R.id.BlockBtn, false);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Only the two blocked users are on the blocked page; the two unfriended ones were never
        // blocked, and no friends remain.
        assertEquals(2, TestBackend.list("friends/blocked/1", TestBackend.token(alice)).size());
        assertEquals(0, TestBackend.list("friends/list/1", TestBackend.token(alice)).size());
    }

    @Test
    public void theSpinnerStopsWhenTheRequestFailsOrOffline() throws Exception {
        // A failed pull and an offline pull must leave the loaded rows in place.
        Screens.pullFailingThenOffline((SwipeRefreshLayout) main.findViewById(R.id.swipeFriends));
        assertEquals("bobby Tester", name(Screens.row(list, 1)));
    }

    @Test
    public void aTapOnARowWaitingForItsLayoutDoesNothing() throws Exception {
        View avatar = Screens.row(list, 1).findViewById(R.id.Avatar);
        // Earlier activity starts are cleared so the null check below can only fail because of
        // this tap.
        shadowOf(main).clearNextStartedActivities();
        // After notifyDataSetChanged the held avatar belongs to a row waiting for its next layout,
        // and its tap must start nothing.
        list.getAdapter().notifyDataSetChanged();
        avatar.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // A row fetched again after the change is laid out, so its avatar tap opens the preview.
        Screens.row(list, 1).findViewById(R.id.Avatar).performClick();
        assertNotNull(shadowOf(main).getNextStartedActivity());
    }
}
