package com.smart.coders.SocNetwork.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.messages.MessagingActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfilePreviewActivity;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.services.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

    private Context context;
    private int me;
    private JsonObject bob;
    private JsonObject carol;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        context = RuntimeEnvironment.getApplication();
        me = TestBackend.id(TestBackend.signIn(context, "alice"));
        bob = TestBackend.register("bob");
        carol = TestBackend.register("carol");
    }

    private RecyclerView openConversations(MainActivity activity) throws Exception {
        NavigationView nav = activity.findViewById(R.id.drawerNav);
        nav.getMenu().performIdentifierAction(R.id.ConversationsItem, 0);
        TestBackend.settle();
        return activity.findViewById(R.id.conversationsList);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.UserName)).getText().toString();
    }

    @Test
    public void listShowsConversationsWithUnreadOnesBoldAndCounted() throws Exception {
        TestBackend.post("messages/add", Utils.getToken(context), "reply", "Yes", "conversationID", "0",
                "recipientID", String.valueOf(TestBackend.id(carol)));
        Chat.send(bob, me, "Hi Alice");
        Chat.send(bob, me, "Are you there?");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openConversations(activity);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        View row = Chat.row(list, 1);
        assertEquals("bob Tester", name(row));
        TextView counter = row.findViewById(R.id.UnreadMessageCounter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("2", counter.getText().toString());
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.UserName)).getCurrentTextColor());
        assertEquals("Are you there?", ((TextView) row.findViewById(R.id.LastMessage)).getText().toString());
        // A conversation I started has nothing unread: no black text, no counter.
        View read = Chat.row(list, 2);
        assertEquals("carol Tester", name(read));
        assertEquals(View.GONE, read.findViewById(R.id.UnreadMessageCounter).getVisibility());
        assertNotEquals(Color.BLACK, ((TextView) read.findViewById(R.id.UserName)).getCurrentTextColor());
    }

    @Test
    public void nextPageAppendsAndPullToRefreshStartsAgain() throws Exception {
        for (int i = 1; i <= 11; i++) {
            Chat.send(TestBackend.register("user" + i), me, "Message " + i);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openConversations(activity);
        // A page holds ten conversations, newest first, after the ad header.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 11);
        Chat.layout(list);
        list.scrollBy(0, 5000);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        assertEquals("user1 Tester", name(Chat.row(list, 11)));

        Chat.send(TestBackend.register("newcomer"), me, "Hello");
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeConversations);
        pull(refresh);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(0);
        assertEquals("newcomer Tester", name(Chat.row(list, 1)));
        assertFalse(refresh.isRefreshing());
    }

    /** What the user's pull does: the layout calls its refresh listener. */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    @Test
    public void searchShowsTheMatchingConversations() throws Exception {
        Chat.send(bob, me, "Hi");
        Chat.send(carol, me, "Hello");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openConversations(activity);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        Toolbar toolbar = activity.findViewById(R.id.app_bar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("bo", false);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("bob Tester", name(Chat.row(list, 1)));
    }

    @Test
    public void longPressSelectsAndRemovesAConversation() throws Exception {
        Chat.send(carol, me, "Hello");
        Chat.send(bob, me, "Hi");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openConversations(activity);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        View row = Chat.row(list, 1);
        longPress(list, row);
        assertTrue(Chat.row(list, 1).isActivated());

        clickActionItem(activity, R.id.item_remove_conversation);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitUntil(() -> "The conversation has been removed".equals(ShadowToast.getTextOfLatestToast()));
        // Removed on the server for me, and from the screen.
        JsonArray left = TestBackend.list("conversations/1", Utils.getToken(context));
        assertEquals(1, left.size());
        assertEquals(TestBackend.id(carol), left.get(0).getAsJsonObject().get("RecipientID").getAsInt());
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("carol Tester", name(Chat.row(list, 1)));
    }

    /** A finger held on the row until the long press fires. */
    static void longPress(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item of the contextual action bar that the selection mode shows. */
    static void clickActionItem(Activity activity, int id) {
        ActionMenuItemView item = findActionItem(activity.getWindow().getDecorView(), id);
        assertNotNull("action item not shown", item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActionMenuItemView findActionItem(View view, int id) {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id) {
            return (ActionMenuItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuItemView found = findActionItem(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tapOpensTheChatAndTheAvatarThePreview() throws Exception {
        int conversation = Chat.send(bob, me, "Hi").get("conversationID").getAsInt();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openConversations(activity);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        shadowOf(activity).clearNextStartedActivities();
        View row = Chat.row(list, 1);

        row.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessagingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(conversation, chat.getIntExtra("conversationID", -1));
        assertEquals(TestBackend.id(bob), chat.getIntExtra("recipientID", -1));

        row.findViewById(R.id.UserImage).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(TestBackend.id(bob), preview.getIntExtra("userID", -1));
    }

    @Test
    public void aNewMessageReloadsTheList() throws Exception {
        Chat.send(bob, me, "Hi");
        Robolectric.buildService(MainService.class).create();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openConversations(activity);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);

        Chat.send(carol, me, "News");
        Chat.pushMessage(me, Chat.lastMessage(TestBackend.token(carol), me));
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("carol Tester", name(Chat.row(list, 1)));
        assertEquals("News", ((TextView) Chat.row(list, 1).findViewById(R.id.LastMessage)).getText().toString());
    }
}
