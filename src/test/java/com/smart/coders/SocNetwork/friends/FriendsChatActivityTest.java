package com.smart.coders.SocNetwork.friends;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.friends.FriendsChatActivity;
import com.smart.coders.SocNetwork.activities.messages.MessagingActivity;
import com.smart.coders.SocNetwork.helpers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The friend picker: a new conversation from the floating menu, or a message forwarded to a friend. */
@RunWith(RobolectricTestRunner.class)
public class FriendsChatActivityTest {

    private JsonObject bob;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        JsonObject alice = TestBackend.register("alice");
        bob = TestBackend.register("bobby");
        TestBackend.register("carol");
        People.befriend(alice, bob);
        Utils.saveSession(RuntimeEnvironment.getApplication(), TestBackend.token(alice), TestBackend.id(alice));
        main = People.main();
    }

    /** Shows the picker and taps the friend in its first row; answers what it started. */
    private Intent pickFirstFriend(Intent intent) throws Exception {
        FriendsChatActivity picker = Robolectric.buildActivity(FriendsChatActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.friendsChatList);
        TestBackend.waitUntil(() -> People.rows(list) == 2 && People.row(list, 1) != null);
        assertEquals("bobby Tester", ((TextView) People.row(list, 1).findViewById(R.id.UserName)).getText().toString());
        People.row(list, 1).performClick();
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(MessagingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(TestBackend.id(bob), chat.getIntExtra("recipientID", 0));
        assertEquals(0, chat.getIntExtra("conversationID", -1));
        return chat;
    }

    @Test
    public void theFloatingMenuStartsAChatWithAFriend() throws Exception {
        main.findViewById(R.id.new_conversation).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendsChatActivity.class.getName(), intent.getComponent().getClassName());

        Intent chat = pickFirstFriend(intent);
        assertFalse(chat.hasExtra("message"));
    }

    @Test
    public void aMessageIsForwardedToThePickedFriend() throws Exception {
        // As the chat screen's forward action starts the picker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendsChatActivity.class);
        intent.putExtra("message", "see you at noon");

        Intent chat = pickFirstFriend(intent);
        assertEquals("see you at noon", chat.getStringExtra("message"));
    }
}
