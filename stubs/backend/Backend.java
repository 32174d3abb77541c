/*
 * Stand-in for the social network's server, which cannot be had here. It serves every path of the
 * app's Retrofit interfaces (AuthenticationAPI, GlobalAPI, UsersAPI, PostsAPI, ChatAPI) under the
 * base path /Backend/, from state kept in memory (Store): users and their tokens, posts, likes,
 * comments, friendships, requests, blocks, conversations, messages, reports, ratings and push
 * registration ids. Uploaded files are kept and served back under /Backend/uploads/.
 *
 * The signed-in user is the one whose token comes in the request header "Token" (APIService sends
 * it); paths other than register, login, terms, place, map and files answer 401 without one.
 *
 * Start it with: java backend.Backend [port] (or -Dsocnetwork.backend.port=...; 8089 by default),
 * then run the app with -Dsocnetwork.backend=http://127.0.0.1:<port>. Tests call Backend.start(0)
 * for a free port, reset() between tests and stop() at the end.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {

    /**
     * The base path every URL of the app ends its base URL with.
     */
    public static final String BASE_PATH = "/Backend/";

    public static final String TOKEN_HEADER = "Token";

    public static final String PORT_PROPERTY = "socnetwork.backend.port";

    public static final int DEFAULT_PORT = 8089;

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final HttpServer server;
    private final ExecutorService executor;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on 127.0.0.1; port 0 takes a free port (see getPort).
     */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Scheme, host and port, the value for the app's socnetwork.backend property.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * Forgets everything: users, tokens, posts and the rest.
     */
    public void reset() {
        synchronized (store) {
            store.clear();
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        Backend backend = start(port);
        System.out.println("Backend listening on " + backend.getUrl() + BASE_PATH);
    }

    // ---------------------------------------------------------------- HTTP

    /**
     * What a request gets back.
     */
    private static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Answer json(Object value) {
            return new Answer(200, "application/json; charset=UTF-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Answer error(int status, String message) {
            return new Answer(status, "application/json; charset=UTF-8",
                    gson.toJson(Store.response(false, message)).getBytes(StandardCharsets.UTF_8));
        }

        /**
         * A missing single user or post: 404, so the app takes its failure path.
         */
        static Answer orNotFound(Object value) {
            return value == null ? error(404, "Not found") : json(value);
        }
    }

    /**
     * One request, read: its method, its path below the base path cut into decoded segments, its
     * form fields and files, the signed-in user (or null) and the absolute base URL it came to.
     */
    private static final class Call {
        String method;
        String[] path;
        Form form;
        Integer me;
        String base;
        Map<String, String> query;

        String field(String name) {
            return form.fields.get(name);
        }

        int intField(String name) {
            return Store.parseInt(field(name));
        }

        boolean is(String method, String... path) {
            if (!this.method.equals(method) || this.path.length != path.length) {
                return false;
            }
            for (int i = 0; i < path.length; i++) {
                if (!path[i].equals("*") && !path[i].equals(this.path[i])) {
                    return false;
                }
            }
            return true;
        }

        int segment(int i) {
            return Integer.parseInt(path[i]);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String rawPath = exchange.getRequestURI().getRawPath();
            if (!rawPath.startsWith(BASE_PATH)) {
                answer = Answer.error(404, "Not found");
            } else {
                Call call = new Call();
                call.method = exchange.getRequestMethod().toUpperCase();
                String rest = rawPath.substring(BASE_PATH.length());
                call.path = rest.length() == 0 ? new String[0] : rest.split("/", -1);
                for (int i = 0; i < call.path.length; i++) {
                    call.path[i] = decodeSegment(call.path[i]);
                }
                call.form = Form.parse(exchange.getRequestHeaders().getFirst("Content-Type"),
                        readAll(exchange.getRequestBody()));
                call.query = Form.decodePairs(exchange.getRequestURI().getRawQuery());
                String host = exchange.getRequestHeaders().getFirst("Host");
                call.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + BASE_PATH;
                synchronized (store) {
                    call.me = store.userOf(exchange.getRequestHeaders().getFirst(TOKEN_HEADER));
                    answer = route(call);
                }
            }
        } catch (NumberFormatException e) {
            answer = Answer.error(400, "Bad number in the request");
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = Answer.error(500, "Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Answer route(Call c) {
        // Paths open to everyone.
        if (c.is("POST", "register")) {
            return Answer.json(store.register(c.form.fields));
        }
        if (c.is("POST", "login")) {
            return Answer.json(store.login(c.form.fields));
        }
        if (c.is("GET", "terms")) {
            return Answer.json(Store.response(true, Store.terms(c.base)));
        }
        if (c.is("GET", "terms.html")) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Terms of use</title></head><body>"
                    + Store.terms(c.base) + "</body></html>";
            return new Answer(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        }
        if (c.is("GET", "place", "*", "*")) {
            Map<String, Object> location = new java.util.LinkedHashMap<>();
            location.put("Place", Store.place(Double.parseDouble(c.path[1]), Double.parseDouble(c.path[2])));
            return Answer.json(location);
        }
        if (c.is("POST", "map", "get")) {
            String place = c.field("place_name");
            if (place == null || place.trim().length() == 0) {
                return Answer.json(Store.response(false, "No place given"));
            }
            return Answer.json(Store.response(true, c.base + "map/image?place=" + encode(place.trim())));
        }
        if (c.is("GET", "map", "image")) {
            String place = c.query.get("place");
            return new Answer(200, "image/png", Png.map(place == null ? "" : place));
        }
        if (c.is("GET", "uploads", "*")) {
            Store.StoredFile file = store.files.get("uploads/" + c.path[1]);
            return file == null ? Answer.error(404, "Not found") : new Answer(200, file.contentType, file.data);
        }

        if (c.me == null) {
            return Answer.error(401, "Sign in first");
        }
        int me = c.me;

        // Users.
        if (c.is("GET", "users", "*")) {
            return Answer.orNotFound(store.userInfo(c.segment(1), me));
        }
        if (c.is("GET", "users", "mention", "*")) {
            return Answer.json(store.userByMention(c.path[2], me));
        }
        if (c.is("POST", "users", "update")) {
            return Answer.json(store.updateProfile(me, c.form));
        }
        if (c.is("POST", "users", "search")) {
            return Answer.json(store.searchUsers(c.field("name"), me));
        }
        if (c.is("POST", "users", "status", "online") || c.is("POST", "users", "status", "offline")) {
            return Answer.json(store.setStatus(me, c.field("userID"), c.path[2]));
        }
        if (c.is("POST", "users", "deactivate")) {
            return Answer.json(store.deactivate(me, c.field("userID")));
        }
        if (c.is("POST", "users", "regid")) {
            return Answer.json(store.updateRegId(me, c.field("RegID")));
        }
        if (c.is("POST", "rating")) {
            return Answer.json(store.rate(me, c.form.fields));
        }
        if (c.is("GET", "users", "*", "friends", "*")) {
            return Answer.json(store.userFriendsList(c.segment(1), me, c.segment(3)));
        }

        // Friends.
        if (c.is("GET", "friends", "list", "*")) {
            return Answer.json(store.friendsList(me, c.segment(2)));
        }
        if (c.is("GET", "friends", "chat", "*")) {
            return Answer.json(store.chatFriends(me, c.segment(2)));
        }
        if (c.is("GET", "friends", "requests", "*")) {
            return Answer.json(store.linkedList(store.requests, me, true, c.segment(2)));
        }
        if (c.is("GET", "friends", "sent", "*")) {
            return Answer.json(store.linkedList(store.requests, me, false, c.segment(2)));
        }
        if (c.is("GET", "friends", "blocked", "*")) {
            return Answer.json(store.linkedList(store.blocks, me, false, c.segment(2)));
        }
        if (c.is("POST", "friends", "*")) {
            Map<String, Object> answer = store.friendAction(me, c.path[1], c.field("userID"));
            return answer == null ? Answer.error(404, "Not found") : Answer.json(answer);
        }

        // Posts.
        if (c.is("GET", "posts", "feed", "*")) {
            return Answer.json(store.feed(me, c.segment(2)));
        }
        if (c.is("GET", "posts", "favorites", "*")) {
            return Answer.json(store.favorites(me, c.segment(2)));
        }
        if (c.is("GET", "posts", "user", "*", "*")) {
            return Answer.json(store.userPosts(c.segment(2), me, c.segment(3), false));
        }
        if (c.is("GET", "posts", "gallery", "*", "*")) {
            return Answer.json(store.userPosts(c.segment(2), me, c.segment(3), true));
        }
        if (c.is("GET", "posts", "single", "*", "*")) {
            return Answer.orNotFound(store.singlePost(c.segment(2), me));
        }
        if (c.is("POST", "posts", "publish")) {
            return Answer.json(store.publish(me, c.form));
        }
        if (c.is("POST", "posts", "like")) {
            return Answer.json(store.like(me, c.field("FeedID"), true));
        }
        if (c.is("POST", "posts", "unlike")) {
            return Answer.json(store.like(me, c.field("FeedID"), false));
        }
        if (c.is("POST", "posts", "edit")) {
            return Answer.json(store.editPost(me, c.field("FeedID"), c.field("FeedStatus")));
        }
        if (c.is("POST", "posts", "delete")) {
            return Answer.json(store.deletePost(me, c.field("FeedID")));
        }

        // Comments and reports.
        if (c.is("GET", "comments", "*")) {
            return Answer.orNotFound(store.commentsList(me, c.segment(1)));
        }
        if (c.is("POST", "comments", "add")) {
            return Answer.json(store.addComment(me, c.field("FeedID"), c.field("Comment")));
        }
        if (c.is("POST", "comments", "edit")) {
            return Answer.json(store.editComment(me, c.field("CommentID"), c.field("Comment")));
        }
        if (c.is("POST", "comments", "delete")) {
            return Answer.json(store.deleteComment(me, c.field("CommentID")));
        }
        if (c.is("POST", "reports", "post")) {
            return Answer.json(store.report(me, "post", c.field("FeedID"), c.form.fields));
        }
        if (c.is("POST", "reports", "comment")) {
            return Answer.json(store.report(me, "comment", c.field("CommentID"), c.form.fields));
        }

        // Conversations and messages.
        if (c.is("GET", "conversations", "*")) {
            return Answer.json(store.conversationsList(me, c.segment(1)));
        }
        if (c.is("POST", "conversations", "search")) {
            return Answer.json(store.searchConversations(me, c.field("query")));
        }
        if (c.is("POST", "conversations", "delete")) {
            return Answer.json(store.deleteConversation(me, c.intField("conversationID"), c.intField("recipientID")));
        }
        if (c.is("GET", "messages", "*", "*")) {
            return Answer.json(store.messagesList(me, c.segment(1), c.segment(2)));
        }
        if (c.is("POST", "messages", "add")) {
            return Answer.json(store.addMessage(me, c.form));
        }
        if (c.is("POST", "messages", "delete")) {
            return Answer.json(store.deleteMessage(me, c.form.fields));
        }
        if (c.is("POST", "messages", "seen")) {
            return Answer.json(store.markSeen(me, c.intField("conversationID"), c.intField("recipientID")));
        }
        return Answer.error(404, "Not found");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * A path segment as Retrofit encodes it: spaces as %20, a plus sign as %2B.
     */
    private static String decodeSegment(String segment) {
        try {
            return URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return segment;
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
