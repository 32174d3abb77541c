package com.smart.coders.SocNetwork.messages;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.receiver.GcmBroadcastReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the chat tests: messages sent and lists read straight on the stand-in backend,
 * and the rows a RecyclerView shows.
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

    /** Lays the list out at a phone's size, so that its rows are bound and can be read. */
    public static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 640);
    }

    /** The row at that adapter position, laid out; null when it is not shown. */
    public static View row(RecyclerView list, int position) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
