package com.smart.coders.SocNetwork.posts;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.api.APIService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the posts tests: posts set up straight on the stand-in backend (with a file
 * sent as the app sends it, multipart), files to pick, the network off, and lists scrolled and read.
 */
final class Posts {

    private Posts() {
    }

    /** A text post published by the user of the token; answers its id. */
    static int publish(String token, String status, int privacy) throws Exception {
        return TestBackend.post("posts/publish", token, "FeedStatus", status, "Privacy", String.valueOf(privacy))
                .get("id").getAsInt();
    }

    /** A post with a file (multipart, as Retrofit sends it) and a status unless null; answers its id. */
    static int publishFile(String token, String status, String fileName, String type, byte[] data) throws Exception {
        return TestBackend.upload("posts/publish", token,
                status == null ? new String[0] : new String[]{"FeedStatus", status},
                new TestBackend.FilePart("FeedFile", fileName, type, data)).get("id").getAsInt();
    }

    /** The address of a path under the backend's base, as the app makes it. */
    static String url(String path) {
        return System.getProperty(APIService.BACKEND_PROPERTY) + Backend.BASE_PATH + path;
    }

    static File writeFile(File dir, String name, byte[] data) throws Exception {
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** Turns the device's network off. */
    static void offline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Scrolls the list a little at a time, as a finger does, so rows leave and their views are reused. */
    static void scroll(RecyclerView list, int dy) {
        for (int i = 0; i < 40; i++) {
            list.scrollBy(0, dy / 40);
        }
    }

    /** The texts of the view id in the rows from the adapter position first on. */
    static List<String> texts(RecyclerView list, int first, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = first; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) Screens.row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
