/*
 * Covers the three screens reached from the friends menu: incoming requests with accept and
 * decline, sent requests with cancel, and blocked users with unblock and unfriend. setUp signs
 * alice in and registers bobby and carol with no relations. Each test sets up requests or blocks
 * straight on the server, then opens a screen with open(), which first builds the main screen as
 * the app would. A list is expected to hold one more row than the users it shows, with the first
 * user in row 1, so a list with no users still has one row. Effects are checked on the item count
 * and on the server through People.user flags and TestBackend.list pages. The two-row tests use
 * People.tapTwoRows so that both requests leave before either reply is handled.
 */
package com.smart.coders.SocNetwork.friends;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.friends.BlockedFriendsListActivity;
import com.smart.coders.SocNetwork.activities.friends.NewRequestsActivity;
import com.smart.coders.SocNetwork.activities.friends.SentRequestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The three lists of the friends screen's menu: new requests (accept, decline), sent requests
 * (cancel) and blocked users (unblock). Each is opened after the main screen, as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsAndBlockedTest {

    private JsonObject alice;
    private JsonObject bob;
    private JsonObject carol;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        alice = TestBackend.signIn(RuntimeEnvironment.getApplication(), "alice");
        bob = TestBackend.register("bobby");
        carol = TestBackend.register("carol");
    }

    /** Opens the screen after the main screen and waits until its list shows that many rows. */
    private static <T extends Activity> RecyclerView open(Class<T> screen, int listId, int rows) throws Exception {
        // The main screen is built and settled first because the app only opens these screens from
        // it; the returned activity is not needed.
        People.main();
        T activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // Waiting for row rows - 1 as well as the count makes sure the last row is laid out; with
        // rows = 1 this is row 0.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == rows && Screens.row(list, rows - 1) != null);
        return list;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.UserName)).getText().toString();
    }

    @Test
    public void acceptAndDeclineNewRequests() throws Exception {
        // bobby's request is sent before carol's, so carol, the newer one, is expected in row 1.
        People.request(bob, TestBackend.id(alice));
        People.request(carol, TestBackend.id(alice));
        RecyclerView list = open(NewRequestsActivity.class, R.id.NewRequestFriendsList, 3);
        // Newest first: carol, then bob.
        assertEquals("carol Tester", name(Screens.row(list, 1)));

        // Accepting carol removes her row, which moves bobby up into row 1.
        Screens.row(list, 1).findViewById(R.id.AcceptFriend).performClick();
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("bobby Tester", name(Screens.row(list, 1)));
        assertTrue(People.user(TestBackend.id(carol), TestBackend.token(alice)).get("Friends").getAsBoolean());

        Screens.row(list, 1).findViewById(R.id.DeclineFriend).performClick();
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        JsonObject seenBob = People.user(TestBackend.id(bob), TestBackend.token(alice));
        assertFalse(seenBob.get("Friends").getAsBoolean());
        // Declining leaves bobby neither a friend nor holding a pending request.
        assertFalse(seenBob.get("PendingRequest").getAsBoolean());
        // alice's first page of incoming requests must be empty.
        assertEquals(0, TestBackend.list("friends/requests/1", TestBackend.token(alice)).size());
    }

    @Test
    public void cancelASentRequest() throws Exception {
        // Here alice sends the request, so bobby appears on her sent list.
        People.request(alice, TestBackend.id(bob));
        RecyclerView list = open(SentRequestActivity.class, R.id.sentRequestFriendsList, 2);
        assertEquals("bobby Tester", name(Screens.row(list, 1)));

        Screens.row(list, 1).findViewById(R.id.CancelFriendBtn).performClick();
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Cancelling removes the request from bobby's incoming page.
        assertEquals(0, TestBackend.list("friends/requests/1", TestBackend.token(bob)).size());
    }

    @Test
    public void unblockABlockedUser() throws Exception {
        // The block is made straight on the server, so the screen must pick it up on its first
        // load.
        TestBackend.post("friends/block", TestBackend.token(alice), "userID", String.valueOf(TestBackend.id(carol)));
        RecyclerView list = open(BlockedFriendsListActivity.class, R.id.BlockedFriendsList, 2);
        assertEquals("carol Tester", name(Screens.row(list, 1)));

        Screens.row(list, 1).findViewById(R.id.UnBlockBtn).performClick();
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(People.user(TestBackend.id(carol), TestBackend.token(alice)).get("Blocked").getAsBoolean());
    }

    @Test
    public void twoRequestsAnsweredOrCancelledBeforeTheRepliesAllLeave() throws Exception {
        JsonObject dave = TestBackend.register("david");
        JsonObject erin = TestBackend.register("erinn");
        // Four requests, with the newest shown first: erinn in row 1, then david, carol and bobby,
        // which makes five rows.
        for (JsonObject from : new JsonObject[]{bob, carol, dave, erin}) {
            People.request(from, TestBackend.id(alice));
        }
        RecyclerView requests = open(NewRequestsActivity.class, R.id.NewRequestFriendsList, 5);
        // Declines erinn and david in rows 1 and 2, leaving carol and bobby.
        People.tapTwoRows(requests, R.id.DeclineFriend, false);
        TestBackend.waitUntil(() -> requests.getAdapter().getItemCount() == 3);
        // Accepting carol and bobby, now in rows 1 and 2, empties the list and gives alice two
        // friends.
        People.tapTwoRows(requests, R.id.AcceptFriend, false);
        TestBackend.waitUntil(() -> requests.getAdapter().getItemCount() == 1);
        assertEquals(0, TestBackend.list("friends/requests/1", TestBackend.token(alice)).size());
        assertEquals(2, TestBackend.list("friends/list/1", TestBackend.token(alice)).size());

        // david and erinn were declined earlier, so alice can now send requests to them.
        People.request(alice, TestBackend.id(dave));
        People.request(alice, TestBackend.id(erin));
        RecyclerView sent = open(SentRequestActivity.class, R.id.sentRequestFriendsList, 3);
        People.tapTwoRows(sent, R.id.CancelFriendBtn, false);
        TestBackend.waitUntil(() -> sent.getAdapter().getItemCount() == 1);
        // david's incoming page must be empty after alice's request to him is cancelled.
        assertEquals(0, TestBackend.list("friends/requests/1", TestBackend.token(dave)).size());
    }

    @Test
    public void twoBlockedUnfriendedThenTwoUnblockedBeforeTheRepliesAllLeave() throws Exception {
        JsonObject dave = TestBackend.register("david");
        JsonObject erin = TestBackend.register("erinn");
        // bobby and carol become friends and are then blocked, so both appear on the blocked list
        // with three rows.
        People.befriend(bob, alice);
        People.befriend(carol, alice);
        for (JsonObject user : new JsonObject[]{bob, carol}) {
            TestBackend.post("friends/block", TestBackend.token(alice), "userID", String.valueOf(TestBackend.id(user)));
        }
        RecyclerView list = open(BlockedFriendsListActivity.class, R.id.BlockedFriendsList, 3);
        People.tapTwoRows(list, R.id.UnFriendBtn, true);
        // Both rows leave this list once they are unfriended, even though the two users stay
        // blocked on the server.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(People.user(TestBackend.id(bob), TestBackend.token(alice)).get("Friends").getAsBoolean());
        assertFalse(People.user(TestBackend.id(carol), TestBackend.token(alice)).get("Friends").getAsBoolean());

        for (JsonObject user : new JsonObject[]{dave, erin}) {
            TestBackend.post("friends/block", TestBackend.token(alice), "userID", String.valueOf(TestBackend.id(user)));
        }
        // Unfriended, bob and carol stay blocked: the newest blocked, erin and dave, come first.
        Screens.pull((SwipeRefreshLayout) list.getParent());
        // Five rows: david and erinn, who are newly blocked, plus bobby and carol, who are still
        // blocked, plus the extra row.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 5);
        // Rows 1 and 2 hold the newest blocks, erinn and david, so those two are unblocked,
        // leaving three rows.
        People.tapTwoRows(list, R.id.UnBlockBtn, false);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertFalse(People.user(TestBackend.id(dave), TestBackend.token(alice)).get("Blocked").getAsBoolean());
    }

    @Test
    public void theSpinnersStopWhenTheRequestFailsOrOffline() throws Exception {
        // With no requests or blocks, each list holds only its single row. Each open() call also
        // builds another main screen first.
        RecyclerView requests = open(NewRequestsActivity.class, R.id.NewRequestFriendsList, 1);
        RecyclerView sent = open(SentRequestActivity.class, R.id.sentRequestFriendsList, 1);
        RecyclerView blocked = open(BlockedFriendsListActivity.class, R.id.BlockedFriendsList, 1);
        // The list's parent is taken as its SwipeRefreshLayout; all three spinners must stop after
        // a failed pull and after an offline pull.
        Screens.pullFailingThenOffline((SwipeRefreshLayout) requests.getParent(),
                (SwipeRefreshLayout) sent.getParent(), (SwipeRefreshLayout) blocked.getParent());
    }
}
