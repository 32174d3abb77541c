package com.smart.coders.SocNetwork.friends;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the friends and profile tests: other users and their relations set up straight
 * on the stand-in backend, the main screen as the app starts it, and the rows a list shows.
 */
public final class People {

    private People() {
    }

    /** The user of that login sends a friend request to the user of that id. */
    public static void request(JsonObject from, int toId) throws Exception {
        TestBackend.post("friends/request", TestBackend.token(from), "userID", String.valueOf(toId));
    }

    /** Makes the two users friends: a request from the first, accepted by the second. */
    public static void befriend(JsonObject a, JsonObject b) throws Exception {
        request(a, TestBackend.id(b));
        TestBackend.post("friends/accept", TestBackend.token(b), "userID", String.valueOf(TestBackend.id(a)));
    }

    /** A small PNG picture of one colour, as a picked picture or an upload. */
    public static byte[] png(int rgb) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * A multipart POST to a backend path as the user of the token, as the app's uploads are sent:
     * each file field (name, then bytes) goes as a PNG file part, each text field as a text part.
     */
    public static JsonObject upload(String path, String token, Object[] files, String... fields) throws Exception {
        String boundary = "----people" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i]
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + fields[i + 1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        for (int i = 0; i < files.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + files[i]
                    + "\"; filename=\"" + files[i] + ".png\"\r\nContent-Type: image/png\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            body.write((byte[]) files[i + 1]);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        String url = System.getProperty("socnetwork.backend") + Backend.BASE_PATH + path;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty(Backend.TOKEN_HEADER, token);
        try (java.io.OutputStream out = connection.getOutputStream()) {
            out.write(body.toByteArray());
        }
        return new Gson().fromJson(new String(TestBackend.read(connection), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** The user of that id as the user of the token sees it, straight from the backend. */
    public static JsonObject user(int userId, String token) throws Exception {
        return new Gson().fromJson(new String(TestBackend.bytes("users/" + userId, token), StandardCharsets.UTF_8),
                JsonObject.class);
    }

    /** The main screen as the launcher starts it for the signed-in user (it opens the app's cache). */
    public static MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.settle();
        return main;
    }

    /** Picks an item of the main screen's left drawer, as a tap on it does. */
    public static void drawer(MainActivity main, int itemId) {
        NavigationView navigation = (NavigationView) main.findViewById(R.id.drawerNav);
        main.onNavigationItemSelected(navigation.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out at a phone's size, so that its rows are bound and can be read. */
    public static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /** The row at that adapter position, laid out; null when it is not shown. */
    public static View row(RecyclerView list, int position) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The number of rows the list shows, header or empty row included. */
    public static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Pulls the list down to refresh, as the gesture does: the spinner turns and the listener runs. */
    public static void pull(SwipeRefreshLayout refresh) throws Exception {
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(refresh)).onRefresh();
    }

    /** Whether the context's app holds a session (Utils keeps it). */
    public static boolean signedIn(Context context) {
        return com.smart.coders.SocNetwork.helpers.Utils.getToken(context) != null;
    }
}
