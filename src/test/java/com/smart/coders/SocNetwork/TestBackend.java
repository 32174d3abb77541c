package com.smart.coders.SocNetwork;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.services.MainService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-in backend on a free loopback port, with the app pointed at it, and a
 * wait that runs the main looper while Retrofit's answers arrive from its own threads.
 */
public final class TestBackend {

    private static Backend backend;

    private TestBackend() {
    }

    /** A body of test code run with the backend out of reach. */
    public interface Body {
        void run() throws Exception;
    }

    /**
     * Starts the backend once, points the app at it and empties its state; the screens that
     * earlier tests left registered with MainService are forgotten.
     */
    public static Backend start() throws Exception {
        if (backend == null) {
            backend = Backend.start(0);
        }
        System.setProperty(APIService.BACKEND_PROPERTY, backend.getUrl());
        backend.reset();
        if (MainService.mCallbacks != null) {
            MainService.mCallbacks.clear();
        }
        return backend;
    }

    /**
     * Runs the body with the app pointed at a loopback port where nothing listens, so that every
     * request fails at once, then points the app back at the backend.
     */
    public static void unreachable(Body body) throws Exception {
        System.setProperty(APIService.BACKEND_PROPERTY, "http://127.0.0.1:1");
        try {
            body.run();
        } finally {
            System.setProperty(APIService.BACKEND_PROPERTY, backend.getUrl());
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets the requests under way answer (a short wait with the main looper running). */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a user on the backend (password "secret1") and answers its id and token. */
    public static JsonObject register(String userName) throws Exception {
        post("register", null, "UserName", userName, "UserEmail", userName + "@mail.test",
                "UserPassword", "secret1", "FullName", userName + " Tester", "UserJob", "Tester",
                "UserAddress", "Test Street");
        return post("login", null, "UserName", userName, "UserPassword", "secret1");
    }

    /**
     * Registers a user and keeps its session in the app, as the sign-in screen does; answers the
     * login (its token and id).
     */
    public static JsonObject signIn(Context context, String userName) throws Exception {
        JsonObject login = register(userName);
        Utils.saveSession(context, token(login), id(login));
        return login;
    }

    /** A URL-encoded POST to a backend path as the user of the token (or nobody); answers its JSON. */
    public static JsonObject post(String path, String token, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getUrl() + Backend.BASE_PATH + path)
                .openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            connection.setRequestProperty(Backend.TOKEN_HEADER, token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Gson().fromJson(new String(read(connection), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** A file sent in a multipart upload: its form field, file name, content type and bytes. */
    public static final class FilePart {
        final String field;
        final String name;
        final String type;
        final byte[] data;

        public FilePart(String field, String name, String type, byte[] data) {
            this.field = field;
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    /**
     * A multipart POST to a backend path as the user of the token, as the app's uploads are sent
     * (Retrofit's typed parts): the text fields (name, value pairs) and the files; answers its JSON.
     */
    public static JsonObject upload(String path, String token, String[] fields, FilePart... files) throws Exception {
        String boundary = "----test" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i]
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + fields[i + 1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        for (FilePart file : files) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.field
                    + "\"; filename=\"" + file.name + "\"\r\nContent-Type: " + file.type + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            body.write(file.data);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getUrl() + Backend.BASE_PATH + path)
                .openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty(Backend.TOKEN_HEADER, token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toByteArray());
        }
        return new Gson().fromJson(new String(read(connection), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** A small real PNG picture (16 x 16 px) of one colour, as a picked picture or an upload. */
    public static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The bytes the backend serves at a path under its base, as the user of the token (or nobody). */
    public static byte[] bytes(String path, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getUrl() + Backend.BASE_PATH + path)
                .openConnection();
        if (token != null) {
            connection.setRequestProperty(Backend.TOKEN_HEADER, token);
        }
        return read(connection);
    }

    /** A GET on a backend path as the user of the token; answers its JSON array. */
    public static JsonArray list(String path, String token) throws Exception {
        return new Gson().fromJson(new String(bytes(path, token), StandardCharsets.UTF_8), JsonArray.class);
    }

    /** The token of a login answer. */
    public static String token(JsonObject login) {
        return login.get("token").getAsString();
    }

    /** The user id of a login answer. */
    public static int id(JsonObject login) {
        return login.get("id").getAsInt();
    }

    /** The body of the connection's answer, of an error too. */
    public static byte[] read(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                : connection.getErrorStream()) {
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
        }
        return answer.toByteArray();
    }
}
