/*
 * Covers the settings screen reached from the drawer and the four preference screens its rows
 * open: general, conversation, messages and notification. openRow clicks a row, checks the started
 * intent and builds that activity itself, because Robolectric only records started intents. list,
 * position, shown, tap and choose then drive the PreferenceFragment's ListView the way a user
 * would, idling the main looper after each tap so dialogs and preference writes complete. One test
 * checks which keys each screen shows and their kinds. The other two change settings, then open
 * the conversations list or a chat to check that those screens read the change.
 */
package com.smart.coders.SocNetwork.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.messages.MessagingActivity;
import com.smart.coders.SocNetwork.preferences.PreferenceConversationActivity;
import com.smart.coders.SocNetwork.preferences.PreferenceGeneralActivity;
import com.smart.coders.SocNetwork.preferences.PreferenceMessagesActivity;
import com.smart.coders.SocNetwork.preferences.PreferenceNotificationActivity;
import com.smart.coders.SocNetwork.preferences.UserPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * alice's id, used as the recipient of bob's message so that a conversation exists.
     */
    private int me;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        me = TestBackend.id(TestBackend.signIn(RuntimeEnvironment.getApplication(), "alice"));
    }

    private static MainActivity openSettings() throws Exception {
        // A new MainActivity on each call; the change tests keep it to navigate on to
        // conversations afterwards.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.drawer(main, R.id.SettingsItem);
        TestBackend.settle();
        return main;
    }

    /** Clicks a settings row and starts the screen it asks for, as Android would. */
    private static AppCompatActivity openRow(MainActivity main, int rowId, Class<?> expected) {
        main.findViewById(rowId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The cast assumes every class passed in is an AppCompatActivity, as all four preference
        // screens are here.
        @SuppressWarnings("unchecked")
        Class<? extends AppCompatActivity> screen = (Class<? extends AppCompatActivity>) expected;
        AppCompatActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling runs work posted during start-up before callers read the screen's views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(Activity screen) {
        // A framework PreferenceFragment, so it is found in getFragmentManager rather than the
        // support manager, and its list has the standard android.R.id.list id.
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager()
                .findFragmentById(R.id.preferences_container);
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /** The preference shown in the screen's list under that key, and its row position. */
    private static int position(ListView list, String key) {
        // Positions count every adapter item, headers included, so they match the positions that
        // performItemClick expects.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return i;
            }
        }
        // fail throws, so the return of -1 is only there for the compiler.
        fail("no preference " + key + " on the screen");
        return -1;
    }

    private static Preference shown(ListView list, String key) {
        return (Preference) list.getAdapter().getItem(position(list, key));
    }

    /** Taps the row of that key, as a user does. */
    private static void tap(ListView list, String key) {
        int position = position(list, key);
        // The row view comes fresh from the adapter, so the click works even if the list has not
        // laid out its children; the click toggles a switch or opens a list dialog.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a list preference and picks the entry of that label in its dialog. */
    private static void choose(ListView list, String key, String label) {
        tap(list, key);
        // The latest dialog is the one the tap just opened. Entries are matched by their shown
        // label, not by their stored value.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(choices.getAdapter().getItem(i)))) {
                choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no entry carries that label.
        fail("no entry " + label + " for " + key);
    }

    private static void assertSwitches(ListView list, String... keys) {
        for (String key : keys) {
            // The key is the assertion message, so a failure names the missing or mistyped
            // preference.
            assertTrue(key, shown(list, key) instanceof SwitchPreference);
        }
    }

    private static void assertLists(ListView list, String... keys) {
        for (String key : keys) {
            assertTrue(key, shown(list, key) instanceof ListPreference);
        }
    }

    @Test
    public void eachRowOpensItsScreenWithTheSettingsOfItsArea() throws Exception {
        MainActivity main = openSettings();

        ListView general = list(openRow(main, R.id.General_button, PreferenceGeneralActivity.class));
        assertSwitches(general, UserPreference.KEY_CHANGE_STATUS, UserPreference.KEY_ADS_VISIBILITY,
                UserPreference.KEY_FAB_ANIMATION, UserPreference.KEY_ANIMATION_Y);

        ListView conversation = list(openRow(main, R.id.Conversation_button, PreferenceConversationActivity.class));
        assertLists(conversation, UserPreference.KEY_TEXT_SIZE_CONVERSATION_NAME,
                UserPreference.KEY_TEXT_SIZE_CONVERSATION_BODY, UserPreference.KEY_TEXT_COLOR_CONVERSATION_NAME,
                UserPreference.KEY_TEXT_COLOR_CONVERSATION_BODY);
        assertSwitches(conversation, UserPreference.KEY_AVATAR_CONVERSATION);

        ListView messages = list(openRow(main, R.id.messages_button, PreferenceMessagesActivity.class));
        assertLists(messages, UserPreference.KEY_BACKGROUND_MESSAGES, UserPreference.KEY_TEXT_SIZE_MESSAGE);
        assertSwitches(messages, UserPreference.KEY_AVATAR_TOOLBAR,
                UserPreference.KEY_FIRST_UPPER_LETTER, UserPreference.KEY_AVATAR_MESSAGES);

        ListView notification = list(openRow(main, R.id.Notification_button, PreferenceNotificationActivity.class));
        assertSwitches(notification, UserPreference.KEY_NOTIFICATION_MESSAGES,
                UserPreference.KEY_NOTIFICATION_FEEDS);
        // A tap on a switch turns the setting the app reads, and that one only.
        SwitchPreference feeds = (SwitchPreference) shown(notification, UserPreference.KEY_NOTIFICATION_FEEDS);
        // The stored values are read before the tap. Only the feeds value may flip, and the switch
        // must show the same state as the stored value before and after.
        boolean feedsBefore = UserPreference.notificationFeedsIsEnabled(main);
        boolean messagesBefore = UserPreference.notificationMessagesIsEnabled(main);
        assertEquals(feedsBefore, feeds.isChecked());
        tap(notification, UserPreference.KEY_NOTIFICATION_FEEDS);
        assertEquals(!feedsBefore, UserPreference.notificationFeedsIsEnabled(main));
        assertEquals(!feedsBefore, feeds.isChecked());
        assertEquals(messagesBefore, UserPreference.notificationMessagesIsEnabled(main));
    }

    @Test
    public void aChangeInTheConversationSettingsShowsInTheConversationsList() throws Exception {
        JsonObject bob = TestBackend.register("bob");
        // conversationID "0" is sent for a first message; the other test reads the id of the new
        // conversation from this call's answer.
        TestBackend.post("messages/add", bob.get("token").getAsString(), "reply", "Hi Alice",
                "conversationID", "0", "recipientID", String.valueOf(me));
        MainActivity main = openSettings();
        ListView settings = list(openRow(main, R.id.Conversation_button, PreferenceConversationActivity.class));
        // "Larger (20)" is the entry label; the check below expects 20 sp on the name.
        choose(settings, UserPreference.KEY_TEXT_SIZE_CONVERSATION_NAME, "Larger (20)");
        // One tap flips the avatar switch; the check below expects the avatar to be hidden
        // afterwards.
        tap(settings, UserPreference.KEY_AVATAR_CONVERSATION);

        Screens.drawer(main, R.id.ConversationsItem);
        TestBackend.settle();
        RecyclerView conversations = main.findViewById(R.id.conversationsList);
        // bob's conversation is expected as the second of two adapter items, so row 1 is the one
        // read.
        TestBackend.waitUntil(() -> conversations.getAdapter().getItemCount() == 2);
        View row = Screens.row(conversations, 1);

        TextView name = row.findViewById(R.id.UserName);
        assertEquals("bob Tester", name.getText().toString());
        // applyDimension turns 20 sp into pixels with the display's scaled density, for example 20
        // px at a density of 1.0; the comparison allows 0.01.
        float twentySp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                main.getResources().getDisplayMetrics());
        assertEquals(twentySp, name.getTextSize(), 0.01f);
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.UserImage).getVisibility());
    }

    @Test
    public void aChangeInTheMessagesSettingsShowsInTheChat() throws Exception {
        JsonObject bob = TestBackend.register("bob");
        int conversation = TestBackend.post("messages/add", TestBackend.token(bob), "reply", "Hi Alice",
                "conversationID", "0", "recipientID", String.valueOf(me)).get("conversationID").getAsInt();
        MainActivity main = openSettings();
        ListView settings = list(openRow(main, R.id.messages_button, PreferenceMessagesActivity.class));
        // "Light blue" must set the list background to a plain ColorDrawable of #E3F2FD, checked
        // below.
        choose(settings, UserPreference.KEY_BACKGROUND_MESSAGES, "Light blue");
        choose(settings, UserPreference.KEY_TEXT_SIZE_MESSAGE, "Larger (20)");

        // The chat as a conversation row opens it.
        Intent intent = new Intent(main, MessagingActivity.class);
        intent.putExtra("conversationID", conversation);
        intent.putExtra("recipientID", TestBackend.id(bob));
        MessagingActivity chat = Robolectric.buildActivity(MessagingActivity.class, intent).setup().get();
        RecyclerView messages = chat.findViewById(R.id.listMessages);
        // Waits for bob's single message before its row is read.
        TestBackend.waitUntil(() -> messages.getAdapter().getItemCount() == 1);

        assertEquals(Color.parseColor("#E3F2FD"), ((ColorDrawable) messages.getBackground()).getColor());
        TextView body = Screens.row(messages, 0).findViewById(R.id.message_text);
        assertEquals("Hi Alice", body.getText().toString());
        float twentySp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                chat.getResources().getDisplayMetrics());
        assertEquals(twentySp, body.getTextSize(), 0.01f);
    }
}
