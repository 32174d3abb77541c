/*
 * Robolectric tests of the friend search screen. Before each test, setUp starts TestBackend, signs
 * alice into the app and registers carol and dave. openFromFloatingMenu reaches the screen the way
 * a user does, through MainActivity's search button, and builds it from the intent that button
 * started. search types a name, taps the search button and waits for rows. The tests then check
 * both the row views and the backend's records, so each state shown on screen is compared with
 * what the server holds.
 */
package com.smart.coders.SocNetwork.friends;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.friends.SearchFriendsActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfilePreviewActivity;
import com.smart.coders.SocNetwork.helpers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFriendsActivityTest {

    /**
     * JSON answers of register, kept for each user's token and id in backend calls and assertions.
     */
    private JsonObject carol;
    private JsonObject dave;

    @Before
    public void setUp() throws Exception {
        // The backend is started first, because signing in and registering both go through it.
        TestBackend.start();
        // alice becomes the app's session, so every screen and request in these tests acts as her.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "alice");
        carol = TestBackend.register("carol");
        dave = TestBackend.register("dave");
    }

    /** The floating menu's search button opens the screen, as the user reaches it. */
    private SearchFriendsActivity openFromFloatingMenu() throws Exception {
        MainActivity main = People.main();
        main.findViewById(R.id.searchBtn).performClick();
        // The click only records the intent. Building the activity from that same intent keeps any
        // extras the button put in.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchFriendsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchFriendsActivity.class, intent).setup().get();
    }

    /**
     * The wait passes as soon as the list has any item, so a second search on a list that is
     * already filled returns at once. Callers that search again must then wait for their own
     * result, as the last test does.
     */
    private static RecyclerView search(SearchFriendsActivity activity, String name) throws Exception {
        ((EditText) activity.findViewById(R.id.SearchName)).setText(name);
        activity.findViewById(R.id.SearchFriendsBtn).performClick();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.searchFriendsList);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void findsUsersAndSendsThenCancelsARequest() throws Exception {
        SearchFriendsActivity activity = openFromFloatingMenu();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.searchFriendsList);
        // Before a search the adapter is empty, with not even the header row.
        assertEquals("nothing shows before a search", 0, list.getAdapter().getItemCount());

        search(activity, "caro");
        // "caro" matches only carol: one header plus one user gives 2.
        assertEquals("the ads header and one user", 2, list.getAdapter().getItemCount());
        final View row = Screens.row(list, 1);
        assertEquals("carol Tester", ((TextView) row.findViewById(R.id.UserName)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.AddFriend).getVisibility());

        row.findViewById(R.id.AddFriend).performClick();
        // Row 1 is looked up again on each poll, so the check reads whichever view shows position
        // 1 after the request's answer rebinds it.
        TestBackend.waitUntil(() -> Screens.row(list, 1).findViewById(R.id.CancelFriendBtn).getVisibility() == View.VISIBLE);
        View sent = Screens.row(list, 1);
        assertEquals(View.VISIBLE, sent.findViewById(R.id.Pending).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.AddFriend).getVisibility());
        // Listed with carol's token, so this shows the request reached her side, not only alice's
        // screen.
        assertEquals(1, TestBackend.list("friends/requests/1", TestBackend.token(carol)).size());

        sent.findViewById(R.id.CancelFriendBtn).performClick();
        TestBackend.waitUntil(() -> Screens.row(list, 1).findViewById(R.id.AddFriend).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, Screens.row(list, 1).findViewById(R.id.Pending).getVisibility());
        // Cancelling removes the request on the server, and the count drops back from 1 to 0.
        assertEquals(0, TestBackend.list("friends/requests/1", TestBackend.token(carol)).size());
    }

    @Test
    public void aSearchWithNoMatchShowsNoResultAndAnEmptyNameIsNotSent() throws Exception {
        SearchFriendsActivity activity = openFromFloatingMenu();
        EditText field = (EditText) activity.findViewById(R.id.SearchName);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.searchFriendsList);

        // A name of spaces only counts as empty. The field gets an error, and the list staying at
        // 0 shows no search was made.
        field.setText("   ");
        activity.findViewById(R.id.SearchFriendsBtn).performClick();
        TestBackend.settle();
        assertNotNull(field.getError());
        assertEquals(0, list.getAdapter().getItemCount());

        search(activity, "nobody");
        // With no match there is a single item, the no-result row at position 0, not a header
        // followed by an empty row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.NoResult),
                ((TextView) Screens.row(list, 0).findViewById(R.id.empty)).getText().toString());
    }

    @Test
    public void aResultOpensItsPreview() throws Exception {
        SearchFriendsActivity activity = openFromFloatingMenu();
        RecyclerView list = search(activity, "dave");
        Screens.row(list, 1).findViewById(R.id.UserName).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets dave's id in its userID extra.
        assertEquals(TestBackend.id(dave), preview.getIntExtra("userID", 0));
        // The list stays open under the preview.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRowShowsOnlyTheStateOfItsNewUser() throws Exception {
        String token = Utils.getToken(RuntimeEnvironment.getApplication());
        // carol is blocked and dave is sent a request before the screen opens, so both states come
        // from the server's answer to the search.
        TestBackend.post("friends/block", token, "userID", String.valueOf(TestBackend.id(carol)));
        TestBackend.post("friends/request", token, "userID", String.valueOf(TestBackend.id(dave)));
        SearchFriendsActivity activity = openFromFloatingMenu();
        RecyclerView list = search(activity, "caro");
        assertEquals(View.VISIBLE, Screens.row(list, 1).findViewById(R.id.blocked).getVisibility());

        // The same row now shows dave, pending, then carol again, blocked.
        String[] names = {"dave", "carol"};
        // shown[i] holds the visibility of {blocked, Pending} for names[i]: dave is pending and
        // not blocked, carol is blocked and not pending.
        int[][] shown = {{View.GONE, View.VISIBLE}, {View.VISIBLE, View.GONE}};
        for (int i = 0; i < names.length; i++) {
            search(activity, names[i]);
            String fullName = names[i] + " Tester";
            // Waiting for the name avoids the early return of search, because the list already
            // holds the previous result.
            TestBackend.waitUntil(() -> fullName.equals(((TextView) Screens.row(list, 1).findViewById(R.id.UserName)).getText().toString()));
            // The same row view is rebound for another user, so both markers are checked each
            // time. Each must be reset, not only set.
            assertEquals(shown[i][0], Screens.row(list, 1).findViewById(R.id.blocked).getVisibility());
            assertEquals(shown[i][1], Screens.row(list, 1).findViewById(R.id.Pending).getVisibility());
        }
    }
}
