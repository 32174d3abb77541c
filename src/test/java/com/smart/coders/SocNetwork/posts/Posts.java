package com.smart.coders.SocNetwork.posts;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.TestBackend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import backend.Backend;

/**
 * Test support for the posts tests: posts set up straight on the stand-in backend (with a file
 * sent as the app sends it, multipart), reads of the backend's state, and the rows and the pull to
 * refresh of the real lists.
 */
final class Posts {

    private Posts() {
    }

    /** A text post published by the user of the token; answers its id. */
    static int publish(String token, String status, int privacy) throws Exception {
        return TestBackend.post("posts/publish", token, "FeedStatus", status, "Privacy", String.valueOf(privacy))
                .get("id").getAsInt();
    }

    /** A post with a file (multipart, as Retrofit sends it); answers its id. */
    static int publishFile(String token, String status, String fileName, String type, byte[] data) throws Exception {
        String boundary = "b0und4ry";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (status != null) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"FeedStatus\"\r\n\r\n"
                    + status + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"FeedFile\"; filename=\""
                + fileName + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(data);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(url("posts/publish")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty(Backend.TOKEN_HEADER, token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toByteArray());
        }
        return new Gson().fromJson(new String(TestBackend.read(connection), StandardCharsets.UTF_8), JsonObject.class)
                .get("id").getAsInt();
    }

    /** The bytes the backend serves at a path under its base. */
    static byte[] file(String path) throws Exception {
        return TestBackend.bytes(path, null);
    }

    static String url(String path) {
        return System.getProperty("socnetwork.backend") + Backend.BASE_PATH + path;
    }

    /** A real PNG picture. */
    static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static File writeFile(File dir, String name, byte[] data) throws Exception {
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** Lays the list out at a phone's size, so its rows exist. */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** The row at an adapter position, after a layout pass (scrolled to it first). */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Pulls to refresh as the user's swipe does: the layout's listener is told. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
    }
}
