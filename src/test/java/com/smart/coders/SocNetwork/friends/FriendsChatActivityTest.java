/*
 * Checks the friend picker: the main screen's floating button starts it, it lists the signed-in
 * user's friends, and picking one opens a new chat with that friend. setUp signs alice in, makes
 * bobby her friend and registers carol without any relation, so the picker is expected to show two
 * rows, with bobby in row 1.
 */
package com.smart.coders.SocNetwork.friends;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.friends.FriendsChatActivity;
import com.smart.coders.SocNetwork.activities.messages.MessagingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The friend picker opened from the floating menu starts a new conversation (forwarding a message
 * through it is MessagingTest's selectionForwardsAMessageThroughTheFriendPicker).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsChatActivityTest {

    private JsonObject bob;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        JsonObject alice = TestBackend.signIn(RuntimeEnvironment.getApplication(), "alice");
        bob = TestBackend.register("bobby");
        // carol has no relation to alice, so she must not appear, keeping the count at 2.
        TestBackend.register("carol");
        People.befriend(alice, bob);
        main = People.main();
    }

    @Test
    public void theFloatingMenuStartsAChatWithAFriend() throws Exception {
        main.findViewById(R.id.new_conversation).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendsChatActivity.class.getName(), intent.getComponent().getClassName());

        // Building the picker from the captured intent runs it exactly as the floating button
        // started it.
        FriendsChatActivity picker = Robolectric.buildActivity(FriendsChatActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.friendsChatList);
        // The count alone is not enough: row 1 must also be laid out before its view can be read
        // and clicked.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2 && Screens.row(list, 1) != null);
        assertEquals("bobby Tester", ((TextView) Screens.row(list, 1).findViewById(R.id.UserName)).getText().toString());
        Screens.row(list, 1).performClick();
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(MessagingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(TestBackend.id(bob), chat.getIntExtra("recipientID", 0));
        // A chat started from the picker carries conversation id 0 and no message extra, which
        // sets it apart from the forwarding path.
        assertEquals(0, chat.getIntExtra("conversationID", -1));
        assertFalse(chat.hasExtra("message"));
    }

    @Test
    public void theSpinnerStopsWhenTheRequestFailsOrOffline() throws Exception {
        FriendsChatActivity picker = Robolectric.buildActivity(FriendsChatActivity.class).setup().get();
        // Letting the first load finish keeps its reply from stopping the spinner that
        // pullFailingThenOffline checks.
        TestBackend.settle();
        Screens.pullFailingThenOffline((SwipeRefreshLayout) picker.findViewById(R.id.swipeFriendsChat));
    }
}
