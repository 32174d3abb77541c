package com.smart.coders.SocNetwork.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.receiver.GcmBroadcastReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the chat tests: messages sent and lists read straight on the stand-in backend,
 * pushes delivered as Play services delivers them, and the long press and contextual action bar
 * of the lists' selection mode.
 */
public final class Chat {

    private Chat() {
    }

    /** The other user sends a message to the user of that id, as the app's send does; answers its JSON. */
    public static JsonObject send(JsonObject from, int toId, String text) throws Exception {
        return TestBackend.post("messages/add", TestBackend.token(from), "reply", text, "conversationID", "0",
                "recipientID", String.valueOf(toId));
    }

    /**
     * Delivers a push to the app as Play services would: GcmBroadcastReceiver (a GcmListenerService)
     * started with an Intent whose extras are the push data, given as name, value pairs.
     */
    public static void push(String... data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GcmBroadcastReceiver.class);
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        intent.putExtra("from", "sender");
        Robolectric.buildService(GcmBroadcastReceiver.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The push the server sends the recipient of a new message: the "chat" push with the message's
     * fields, from the message as the backend lists it.
     */
    public static void pushMessage(int recipientID, JsonObject message) {
        push("for", "chat", "recipientID", String.valueOf(recipientID),
                "id", message.get("id").getAsString(),
                "reply", message.get("reply").getAsString(),
                "Status", message.get("Status").getAsString(),
                "Date", message.get("Date").getAsString(),
                "holderUsername", message.get("holderUsername").getAsString(),
                "holderFullName", message.get("holderFullName").getAsString(),
                "holderID", message.get("holderID").getAsString(),
                "conversationID", message.get("conversationID").getAsString());
    }

    /** The last message of the conversation between the user of the token and the other user. */
    public static JsonObject lastMessage(String token, int otherID) throws Exception {
        JsonArray messages = TestBackend.list("messages/" + otherID + "/0", token);
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    /** A finger held on the row until the long press fires. */
    public static void longPress(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held at that point of the list until the long press fires. */
    public static void longPressAt(RecyclerView list, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item of the contextual action bar that the selection mode shows. */
    public static void clickActionItem(Activity activity, int id) {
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
}
