package com.smart.coders.SocNetwork.friends;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.api.APIService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the friends and profile tests: other users and their relations set up straight
 * on the stand-in backend, and the main screen as the app starts it.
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
        return TestBackend.png(rgb);
    }

    /**
     * A multipart POST to a backend path as the user of the token, as the app's uploads are sent:
     * each file field (name, then bytes) goes as a PNG file part, each text field as a text part.
     */
    public static JsonObject upload(String path, String token, Object[] files, String... fields) throws Exception {
        TestBackend.FilePart[] parts = new TestBackend.FilePart[files.length / 2];
        for (int i = 0; i < files.length; i += 2) {
            parts[i / 2] = new TestBackend.FilePart((String) files[i], files[i] + ".png", "image/png",
                    (byte[]) files[i + 1]);
        }
        return TestBackend.upload(path, token, fields, parts);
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

    /**
     * Taps the button of the list's rows 1 and 2, confirming each when asked, then waits without
     * running the looper: both replies are queued before either is handled.
     */
    public static void tapTwoRows(RecyclerView list, int button, boolean confirm) throws Exception {
        View[] rows = {Screens.row(list, 1), Screens.row(list, 2)};
        for (View row : rows) {
            row.findViewById(button).performClick();
            if (confirm) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        if (confirm) {
            // The dialogs' buttons send their requests from the looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(500);
    }

    /**
     * Runs the body with every request held at a loopback port, then lets them through to the
     * backend: their answers come after whatever the body did.
     */
    public static void held(TestBackend.Body body) throws Exception {
        String backend = System.getProperty(APIService.BACKEND_PROPERTY);
        URL target = new URL(backend);
        List<Socket> waiting = Collections.synchronizedList(new ArrayList<>());
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) {
                        waiting.add(server.accept());
                    }
                } catch (IOException closed) {
                    // the body has run
                }
            }).start();
            System.setProperty(APIService.BACKEND_PROPERTY, "http://127.0.0.1:" + server.getLocalPort());
            try {
                body.run();
            } finally {
                System.setProperty(APIService.BACKEND_PROPERTY, backend);
            }
        }
        for (Socket client : waiting) {
            Socket upstream = new Socket(target.getHost(), target.getPort());
            pump(client.getInputStream(), upstream.getOutputStream());
            pump(upstream.getInputStream(), client.getOutputStream());
        }
    }

    private static void pump(InputStream in, OutputStream out) {
        new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
            } catch (IOException closed) {
                // either end hung up
            }
        }).start();
    }
}
