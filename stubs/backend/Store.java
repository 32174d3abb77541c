/*
 * Part of the stand-in for the social network's server (see Backend): everything the server
 * knows, kept in memory, and the answers built from it. Each answer is a map or a list of maps
 * whose keys are the field names of the app's models. Callers hold the Store's lock.
 */
package backend;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps users, posts, comments, conversations, messages and uploaded files in maps keyed by ids,
 * which come from per-kind counters that clear() resets to 1 together with the maps. Sign-in
 * issues a random token that userOf maps back to an account that is not deactivated; deactivate
 * drops that user's tokens, and the next login wakes the account. Each request method checks
 * ownership or visibility first: canSee combines active(), blocks in either direction, the post's
 * privacy and friendship, and like, comment and report go through it via visiblePost, while edits
 * and deletes of posts go through ownPost. The *Json methods turn records into maps and look up
 * the holder in users, and lists are cut into pages of PAGE_SIZE by page(). Messages are filtered
 * per viewer by clearedUpTo and hiddenFor in visibleMessages; conversationJson and lastId read the
 * last visible message, so myConversations drops conversations with none visible before they reach
 * them.
 */
final class Store {

    /**
     * Rows per page of every paged list; page 1 holds the newest.
     */
    static final int PAGE_SIZE = 10;

    /**
     * Post privacy: seen by everyone, by the author's friends, or by the author alone.
     */
    static final int PUBLIC = 0;
    static final int FRIENDS = 1;
    static final int ONLY_ME = 2;

    static final class User {
        int id;
        String UserName;
        String UserEmail;
        String password;
        String FullName;
        String UserJob;
        String UserAddress;
        String UserImage;
        String UserCover;
        String UserStatus = "offline";
        String Date;
        String regId;
        boolean deactivated;
    }

    static final class Post {
        int id;
        int holderID;
        String FeedStatus;
        String FeedFile;
        String FeedType;
        String FeedVideoThumbnail;
        String ImageURL;
        String VideoURL;
        String Place;
        String Youtube;
        int Privacy;
        String Date;
        Map<String, Object> Link;
        final Set<Integer> likes = new LinkedHashSet<>();
    }

    static final class Comment {
        int id;
        int FeedID;
        int holderID;
        int Edited;
        String Comment;
        String Date;
    }

    static final class Conversation {
        int id;
        int userA;
        int userB;
        /**
         * Per user, the last message id that user removed the conversation at.
         */
        final Map<Integer, Integer> clearedUpTo = new HashMap<>();

        boolean has(int user) {
            return userA == user || userB == user;
        }

        int other(int user) {
            return userA == user ? userB : userA;
        }
    }

    static final class Message {
        int id;
        int conversationID;
        int holderID;
        int Status;
        String reply;
        String Date;
        String image;
        final Set<Integer> hiddenFor = new HashSet<>();
    }

    static final class StoredFile {
        final String contentType;
        final byte[] data;

        StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    /**
     * Friendships as "small:big" id pairs; requests and blocks as "from>to".
     */
    final Set<String> friendships = new HashSet<>();
    final Set<String> requests = new LinkedHashSet<>();
    final Set<String> blocks = new LinkedHashSet<>();
    final Map<Integer, Conversation> conversations = new LinkedHashMap<>();
    final Map<Integer, Message> messages = new LinkedHashMap<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<Map<String, Object>> ratings = new ArrayList<>();
    /**
     * Uploaded and generated files by their path under the base URL, e.g. uploads/3.jpg.
     */
    final Map<String, StoredFile> files = new HashMap<>();

    private int nextUser = 1;
    private int nextPost = 1;
    private int nextComment = 1;
    private int nextConversation = 1;
    private int nextMessage = 1;
    private int nextFile = 1;

    void clear() {
        users.clear();
        tokens.clear();
        posts.clear();
        comments.clear();
        friendships.clear();
        requests.clear();
        blocks.clear();
        conversations.clear();
        messages.clear();
        reports.clear();
        ratings.clear();
        files.clear();
        nextUser = nextPost = nextComment = nextConversation = nextMessage = nextFile = 1;
    }

    // ---------------------------------------------------------------- answers

    static Map<String, Object> response(boolean done, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", done);
        answer.put("message", message);
        return answer;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private static String blankToNull(String text) {
        return text == null || text.trim().length() == 0 ? null : text;
    }

    private static String name(User u) {
        return u.FullName != null ? u.FullName : u.UserName;
    }

    // ---------------------------------------------------------------- relations

    private static String pair(int a, int b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    private static String arrow(int from, int to) {
        return from + ">" + to;
    }

    boolean friends(int a, int b) {
        return friendships.contains(pair(a, b));
    }

    boolean blockedEither(int a, int b) {
        return blocks.contains(arrow(a, b)) || blocks.contains(arrow(b, a));
    }

    /**
     * A user who exists and has not deactivated the account.
     */
    User active(int id) {
        User u = users.get(id);
        return u == null || u.deactivated ? null : u;
    }

    private List<User> activeFriends(int user) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (!u.deactivated && u.id != user && friends(user, u.id)) {
                list.add(u);
            }
        }
        return list;
    }

    private int postCount(int user) {
        int count = 0;
        for (Post p : posts.values()) {
            if (p.holderID == user) {
                count++;
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- models

    Map<String, Object> userJson(User u, int viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", u.id);
        json.put("Date", u.Date);
        json.put("FullName", u.FullName);
        json.put("UserName", u.UserName);
        json.put("UserJob", u.UserJob);
        json.put("UserAddress", u.UserAddress);
        json.put("UserImage", u.UserImage);
        json.put("UserCover", u.UserCover);
        if (u.id == viewer) {
            json.put("UserEmail", u.UserEmail);
        }
        json.put("UserStatus", u.UserStatus);
        json.put("Mine", u.id == viewer);
        json.put("Pending", requests.contains(arrow(viewer, u.id)));
        json.put("PendingRequest", requests.contains(arrow(u.id, viewer)));
        json.put("Blocked", blocks.contains(arrow(viewer, u.id)));
        json.put("BlockedRequest", blocks.contains(arrow(u.id, viewer)));
        json.put("Friends", friends(viewer, u.id));
        json.put("FriendsCounter", activeFriends(u.id).size());
        json.put("FeedsCounter", postCount(u.id));
        return json;
    }

    private List<Map<String, Object>> usersJson(List<User> list, int viewer) {
        List<Map<String, Object>> json = new ArrayList<>();
        for (User u : list) {
            json.add(userJson(u, viewer));
        }
        return json;
    }

    Map<String, Object> postJson(Post p, int viewer) {
        User holder = users.get(p.holderID);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", p.id);
        json.put("FeedStatus", p.FeedStatus);
        json.put("FeedFile", p.FeedFile);
        json.put("FeedType", p.FeedType);
        json.put("FeedVideoThumbnail", p.FeedVideoThumbnail);
        json.put("Date", p.Date);
        json.put("Likes", p.likes.size());
        json.put("Comments", commentsOf(p.id).size());
        json.put("holderFullName", holder.FullName);
        json.put("holderImage", holder.UserImage);
        json.put("holderUserName", holder.UserName);
        json.put("holderID", holder.id);
        json.put("ImageURL", p.ImageURL);
        json.put("VideoURL", p.VideoURL);
        json.put("Place", p.Place);
        json.put("Youtube", p.Youtube);
        json.put("Privacy", p.Privacy);
        json.put("Link", p.Link);
        json.put("Liked", p.likes.contains(viewer));
        return json;
    }

    private List<Map<String, Object>> postsJson(List<Post> list, int viewer) {
        List<Map<String, Object>> json = new ArrayList<>();
        for (Post p : list) {
            json.add(postJson(p, viewer));
        }
        return json;
    }

    Map<String, Object> commentJson(Comment c) {
        User holder = users.get(c.holderID);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", c.id);
        json.put("FeedID", c.FeedID);
        json.put("Edited", c.Edited);
        json.put("Date", c.Date);
        json.put("Comment", c.Comment);
        json.put("holderImage", holder.UserImage);
        json.put("holderFullName", holder.FullName);
        json.put("holderUserName", holder.UserName);
        json.put("holderID", holder.id);
        return json;
    }

    Map<String, Object> messageJson(Message m) {
        User holder = users.get(m.holderID);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", m.id);
        json.put("conversationID", m.conversationID);
        json.put("holderID", m.holderID);
        json.put("Status", m.Status);
        json.put("reply", m.reply);
        json.put("Date", m.Date);
        json.put("holderFullName", holder.FullName);
        json.put("holderImage", holder.UserImage);
        json.put("holderUsername", holder.UserName);
        json.put("image", m.image);
        return json;
    }

    Map<String, Object> conversationJson(Conversation c, int viewer) {
        List<Message> visible = visibleMessages(c, viewer);
        Message last = visible.get(visible.size() - 1);
        User recipient = users.get(c.other(viewer));
        int unread = 0;
        for (Message m : visible) {
            if (m.holderID != viewer && m.Status == 0) {
                unread++;
            }
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("ConversationID", c.id);
        json.put("RecipientID", recipient.id);
        json.put("RecipientImage", recipient.UserImage);
        json.put("RecipientUserName", recipient.UserName);
        json.put("RecipientFullName", recipient.FullName);
        json.put("LastMessage", last.reply != null && last.reply.length() > 0 ? last.reply : "Picture");
        json.put("MessageDate", last.Date);
        json.put("Status", unread > 0 ? "0" : "1");
        json.put("UserStatus", recipient.deactivated ? "offline" : recipient.UserStatus);
        json.put("UnreadMessageCounter", String.valueOf(unread));
        return json;
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    // ---------------------------------------------------------------- files

    /**
     * Keeps an uploaded file and answers its path under the base URL.
     */
    String keepFile(Form.Part part, String defaultExtension) {
        String extension = defaultExtension;
        int dot = part.fileName.lastIndexOf('.');
        if (dot >= 0 && dot < part.fileName.length() - 1) {
            extension = part.fileName.substring(dot + 1).toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
        }
        String path = "uploads/" + (nextFile++) + "." + extension;
        String type = part.contentType != null ? part.contentType : "application/octet-stream";
        files.put(path, new StoredFile(type, part.data));
        return path;
    }

    private String keepGenerated(byte[] png) {
        String path = "uploads/" + (nextFile++) + ".png";
        files.put(path, new StoredFile("image/png", png));
        return path;
    }

    // ---------------------------------------------------------------- authentication

    Map<String, Object> register(Map<String, String> f) {
        String userName = blankToNull(f.get("UserName"));
        String email = blankToNull(f.get("UserEmail"));
        String password = f.get("UserPassword");
        String fullName = blankToNull(f.get("FullName"));
        if (userName == null || email == null || password == null || password.length() == 0 || fullName == null) {
            return response(false, "User name, email, password and full name are required");
        }
        userName = userName.trim();
        email = email.trim();
        for (User u : users.values()) {
            if (u.UserName.equalsIgnoreCase(userName)) {
                return response(false, "The user name " + userName + " is already taken");
            }
            if (u.UserEmail.equalsIgnoreCase(email)) {
                return response(false, "The email " + email + " is already registered");
            }
        }
        User u = new User();
        u.id = nextUser++;
        u.UserName = userName;
        u.UserEmail = email;
        u.password = password;
        u.FullName = fullName.trim();
        u.UserJob = blankToNull(f.get("UserJob"));
        u.UserAddress = blankToNull(f.get("UserAddress"));
        u.Date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        users.put(u.id, u);
        return response(true, "Welcome " + u.FullName + ", your account is ready: sign in");
    }

    Map<String, Object> login(Map<String, String> f) {
        String userName = f.get("UserName");
        String password = f.get("UserPassword");
        User found = null;
        for (User u : users.values()) {
            if (userName != null && u.UserName.equalsIgnoreCase(userName.trim())) {
                found = u;
            }
        }
        if (found == null || !found.password.equals(password)) {
            Map<String, Object> answer = response(false, "Wrong user name or password");
            answer.put("id", 0);
            return answer;
        }
        // Signing in again wakes a deactivated account.
        found.deactivated = false;
        String token = UUID.randomUUID().toString();
        tokens.put(token, found.id);
        Map<String, Object> answer = response(true, "Welcome back " + name(found));
        answer.put("token", token);
        answer.put("id", found.id);
        return answer;
    }

    /**
     * The signed-in user of a token, or null.
     */
    Integer userOf(String token) {
        if (token == null) {
            return null;
        }
        Integer id = tokens.get(token);
        return id == null || active(id) == null ? null : id;
    }

    // ---------------------------------------------------------------- global

    static String place(double longitude, double latitude) {
        return String.format(Locale.US, "Place at %.2f %s, %.2f %s",
                Math.abs(latitude), latitude >= 0 ? "N" : "S",
                Math.abs(longitude), longitude >= 0 ? "E" : "W");
    }

    static String terms(String base) {
        return "<h2>Terms of use</h2>"
                + "<p>This server stands in for the social network's own, so the app can be tried"
                + " on one machine. What you post, send and upload is kept in memory only and is"
                + " gone when the server stops.</p>"
                + "<p>Be kind to the people you meet here, post only what you have the right to"
                + " share, and report what breaks these rules.</p>"
                + "<p>These terms on the web: <a href=\"" + base + "terms.html\">" + base + "terms.html</a></p>";
    }

    // ---------------------------------------------------------------- users

    Map<String, Object> userInfo(int id, int viewer) {
        User u = active(id);
        return u == null ? null : userJson(u, viewer);
    }

    Map<String, Object> userByMention(String userName, int viewer) {
        for (User u : users.values()) {
            if (!u.deactivated && userName != null && u.UserName.equalsIgnoreCase(userName)) {
                return userJson(u, viewer);
            }
        }
        Map<String, Object> unknown = new LinkedHashMap<>();
        unknown.put("id", 0);
        unknown.put("UserName", userName);
        return unknown;
    }

    Map<String, Object> updateProfile(int me, Form form) {
        User u = users.get(me);
        Map<String, String> f = form.fields;
        String userName = f.get("UserName");
        String email = f.get("UserEmail");
        if (userName != null && userName.trim().length() == 0 || email != null && email.trim().length() == 0) {
            return response(false, "The user name and the email cannot be empty");
        }
        for (User other : users.values()) {
            if (other.id == me) {
                continue;
            }
            if (userName != null && other.UserName.equalsIgnoreCase(userName.trim())) {
                return response(false, "The user name " + userName.trim() + " is already taken");
            }
            if (email != null && other.UserEmail.equalsIgnoreCase(email.trim())) {
                return response(false, "The email " + email.trim() + " is already registered");
            }
        }
        if (userName != null) {
            u.UserName = userName.trim();
        }
        if (email != null) {
            u.UserEmail = email.trim();
        }
        String password = f.get("UserPassword");
        if (password != null && password.length() > 0) {
            u.password = password;
        }
        if (blankToNull(f.get("FullName")) != null) {
            u.FullName = f.get("FullName").trim();
        }
        if (f.containsKey("UserJob")) {
            u.UserJob = blankToNull(f.get("UserJob"));
        }
        if (f.containsKey("UserAddress")) {
            u.UserAddress = blankToNull(f.get("UserAddress"));
        }
        if (form.files.containsKey("UserImage")) {
            u.UserImage = keepFile(form.files.get("UserImage"), "jpg");
        }
        if (form.files.containsKey("UserCover")) {
            u.UserCover = keepFile(form.files.get("UserCover"), "jpg");
        }
        return response(true, "Your profile has been updated");
    }

    List<Map<String, Object>> searchUsers(String query, int me) {
        List<User> found = new ArrayList<>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.length() > 0) {
            for (User u : users.values()) {
                if (u.deactivated || u.id == me || blocks.contains(arrow(u.id, me))) {
                    continue;
                }
                if (u.UserName.toLowerCase(Locale.ROOT).contains(q)
                        || u.FullName != null && u.FullName.toLowerCase(Locale.ROOT).contains(q)) {
                    found.add(u);
                }
            }
        }
        return usersJson(found, me);
    }

    Map<String, Object> setStatus(int me, String userID, String status) {
        if (!String.valueOf(me).equals(userID)) {
            return response(false, "You can change only your own status");
        }
        users.get(me).UserStatus = status;
        return response(true, "You are " + status);
    }

    Map<String, Object> deactivate(int me, String userID) {
        if (!String.valueOf(me).equals(userID)) {
            return response(false, "You can deactivate only your own account");
        }
        User u = users.get(me);
        u.deactivated = true;
        u.UserStatus = "offline";
        tokens.values().removeIf(id -> id == me);
        return response(true, "Your account has been deactivated; sign in again to come back");
    }

    Map<String, Object> updateRegId(int me, String regId) {
        if (blankToNull(regId) == null) {
            return response(false, "No registration id");
        }
        users.get(me).regId = regId;
        return response(true, "Registration id saved");
    }

    Map<String, Object> rate(int me, Map<String, String> f) {
        double value;
        try {
            value = Double.parseDouble(f.get("Rating"));
        } catch (NullPointerException | NumberFormatException e) {
            return response(false, "The rating is not a number");
        }
        if (value < 0 || value > 5) {
            return response(false, "The rating goes from 0 to 5");
        }
        Map<String, Object> rating = new LinkedHashMap<>();
        rating.put("userID", me);
        rating.put("UserName", f.get("UserName"));
        rating.put("Rating", value);
        rating.put("Message", f.get("Message"));
        rating.put("Date", now());
        ratings.add(rating);
        return response(true, String.format(Locale.US, "Thank you for your rating of %.1f", value));
    }

    // ---------------------------------------------------------------- friends

    List<Map<String, Object>> friendsList(int me, int page) {
        List<User> list = new ArrayList<>();
        for (User u : activeFriends(me)) {
            if (!blockedEither(me, u.id)) {
                list.add(u);
            }
        }
        return usersJson(page(list, page), me);
    }

    List<Map<String, Object>> userFriendsList(int userID, int me, int page) {
        if (active(userID) == null || blockedEither(me, userID)) {
            return new ArrayList<>();
        }
        return usersJson(page(activeFriends(userID), page), me);
    }

    /**
     * Friends to chat with: the ones online first.
     */
    List<Map<String, Object>> chatFriends(int me, int page) {
        List<User> list = new ArrayList<>();
        for (User u : activeFriends(me)) {
            if (!blockedEither(me, u.id)) {
                list.add(u);
            }
        }
        Collections.sort(list, Comparator.comparing((User u) -> !"online".equals(u.UserStatus)));
        return usersJson(page(list, page), me);
    }

    /**
     * Users linked to me by a request or a block, newest first: from them to me when incoming,
     * from me to them otherwise.
     */
    List<Map<String, Object>> linkedList(Set<String> links, int me, boolean incoming, int page) {
        List<User> list = new ArrayList<>();
        for (String link : links) {
            String[] ends = link.split(">");
            int from = Integer.parseInt(ends[0]);
            int to = Integer.parseInt(ends[1]);
            User other = incoming ? (to == me ? active(from) : null) : (from == me ? active(to) : null);
            if (other != null) {
                list.add(0, other);
            }
        }
        return usersJson(page(list, page), me);
    }

    Map<String, Object> friendAction(int me, String action, String userID) {
        User other;
        try {
            other = active(Integer.parseInt(userID));
        } catch (NumberFormatException e) {
            other = null;
        }
        if (other == null || other.id == me) {
            return response(false, "This user cannot be found");
        }
        int them = other.id;
        String who = name(other);
        switch (action) {
            case "request":
                if (blockedEither(me, them)) {
                    return response(false, "You cannot send " + who + " a friend request");
                }
                if (friends(me, them)) {
                    return response(false, "You and " + who + " are already friends");
                }
                if (requests.contains(arrow(me, them))) {
                    return response(false, "You already sent " + who + " a friend request");
                }
                if (requests.contains(arrow(them, me))) {
                    return response(false, who + " already sent you a friend request");
                }
                requests.add(arrow(me, them));
                return response(true, "Friend request sent to " + who);
            case "cancel":
                if (!requests.remove(arrow(me, them))) {
                    return response(false, "You have no request pending with " + who);
                }
                return response(true, "Friend request to " + who + " cancelled");
            case "accept":
                if (!requests.remove(arrow(them, me))) {
                    return response(false, who + " has not sent you a friend request");
                }
                friendships.add(pair(me, them));
                return response(true, "You and " + who + " are now friends");
            case "decline":
                if (!requests.remove(arrow(them, me))) {
                    return response(false, who + " has not sent you a friend request");
                }
                return response(true, "Friend request from " + who + " declined");
            case "remove":
                if (!friendships.remove(pair(me, them))) {
                    return response(false, "You and " + who + " are not friends");
                }
                return response(true, "You and " + who + " are no longer friends");
            case "block":
                if (!blocks.add(arrow(me, them))) {
                    return response(false, "You already blocked " + who);
                }
                requests.remove(arrow(me, them));
                requests.remove(arrow(them, me));
                return response(true, who + " is blocked");
            case "unblock":
                if (!blocks.remove(arrow(me, them))) {
                    return response(false, "You have not blocked " + who);
                }
                return response(true, who + " is unblocked");
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- posts

    boolean canSee(Post p, int viewer) {
        if (active(p.holderID) == null || blockedEither(viewer, p.holderID)) {
            return false;
        }
        if (p.holderID == viewer || p.Privacy == PUBLIC) {
            return true;
        }
        return p.Privacy == FRIENDS && friends(viewer, p.holderID);
    }

    private List<Post> newestFirst(List<Post> list) {
        Collections.sort(list, (a, b) -> b.id - a.id);
        return list;
    }

    List<Map<String, Object>> feed(int me, int page) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if ((p.holderID == me || friends(me, p.holderID)) && canSee(p, me)) {
                list.add(p);
            }
        }
        return postsJson(page(newestFirst(list), page), me);
    }

    List<Map<String, Object>> favorites(int me, int page) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.likes.contains(me) && canSee(p, me)) {
                list.add(p);
            }
        }
        return postsJson(page(newestFirst(list), page), me);
    }

    List<Map<String, Object>> userPosts(int userID, int me, int page, boolean galleryOnly) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.holderID == userID && canSee(p, me) && (!galleryOnly || p.FeedFile != null)) {
                list.add(p);
            }
        }
        return postsJson(page(newestFirst(list), page), me);
    }

    Map<String, Object> singlePost(int feedID, int me) {
        Post p = posts.get(feedID);
        return p == null || !canSee(p, me) ? null : postJson(p, me);
    }

    Map<String, Object> publish(int me, Form form) {
        String status = blankToNull(form.fields.get("FeedStatus"));
        Form.Part file = form.files.get("FeedFile");
        if (status == null && file == null) {
            return response(false, "An empty post is not published");
        }
        int privacy = PUBLIC;
        try {
            privacy = Integer.parseInt(form.fields.get("Privacy").trim());
        } catch (NullPointerException | NumberFormatException e) {
            // No privacy given: the post is public.
        }
        if (privacy != PUBLIC && privacy != FRIENDS && privacy != ONLY_ME) {
            return response(false, "Privacy is 0 (everyone), 1 (friends) or 2 (only me)");
        }
        Post p = new Post();
        p.FeedType = "0";
        if (file != null) {
            String type = fileKind(file);
            if (type == null) {
                return response(false, "Only a picture or a video can be attached");
            }
            p.FeedType = type;
            p.FeedFile = keepFile(file, type.equals("1") ? "jpg" : "mp4");
            if (type.equals("1")) {
                p.ImageURL = p.FeedFile;
            } else {
                p.VideoURL = p.FeedFile;
                p.FeedVideoThumbnail = keepGenerated(Png.videoThumbnail());
            }
        }
        p.id = nextPost++;
        p.holderID = me;
        p.Privacy = privacy;
        p.Place = blankToNull(form.fields.get("Place"));
        p.Date = now();
        setStatus(p, status);
        posts.put(p.id, p);
        Map<String, Object> answer = response(true, "Your post is published");
        answer.put("id", p.id);
        return answer;
    }

    /**
     * "1" for a picture, "2" for a video, from the part's MIME type or else its file name.
     */
    private static String fileKind(Form.Part file) {
        String type = file.contentType == null ? "" : file.contentType.toLowerCase(Locale.ROOT);
        String name = file.fileName.toLowerCase(Locale.ROOT);
        if (type.startsWith("image/") || name.matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
            return "1";
        }
        if (type.startsWith("video/") || name.matches(".*\\.(mp4|3gp|webm|mkv|mov)")) {
            return "2";
        }
        return null;
    }

    private static final Pattern URL = Pattern.compile("(https?://|www\\.)[^\\s]+", Pattern.CASE_INSENSITIVE);
    private static final Pattern YOUTUBE = Pattern.compile(
            "(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{6,})");

    /**
     * Sets the text and the link preview made from the first link in it.
     */
    private static void setStatus(Post p, String status) {
        p.FeedStatus = status;
        p.Link = null;
        p.Youtube = null;
        if (status == null) {
            return;
        }
        Matcher url = URL.matcher(status);
        if (!url.find()) {
            return;
        }
        String link = url.group();
        if (link.toLowerCase(Locale.ROOT).startsWith("www.")) {
            link = "http://" + link;
        }
        Map<String, Object> preview = new LinkedHashMap<>();
        Matcher youtube = YOUTUBE.matcher(link);
        if (youtube.find()) {
            String id = youtube.group(1);
            p.Youtube = id;
            preview.put("Type", "youtube");
            preview.put("Title", "YouTube video " + id);
            preview.put("Desc", "youtube.com");
            preview.put("Image", "https://img.youtube.com/vi/" + id + "/hqdefault.jpg");
            preview.put("Link", id);
        } else {
            String host;
            try {
                host = URI.create(link).getHost();
            } catch (IllegalArgumentException e) {
                host = null;
            }
            preview.put("Type", "link");
            preview.put("Title", host != null ? host : link);
            preview.put("Desc", link);
            preview.put("Link", link);
        }
        p.Link = preview;
    }

    private Post ownPost(int me, String feedID) {
        try {
            Post p = posts.get(Integer.parseInt(feedID));
            return p != null && p.holderID == me ? p : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Post visiblePost(int me, String feedID) {
        try {
            Post p = posts.get(Integer.parseInt(feedID));
            return p != null && canSee(p, me) ? p : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Map<String, Object> like(int me, String feedID, boolean like) {
        Post p = visiblePost(me, feedID);
        if (p == null) {
            return response(false, "This post cannot be found");
        }
        if (like ? !p.likes.add(me) : !p.likes.remove(me)) {
            return response(false, like ? "You already like this post" : "You do not like this post");
        }
        Map<String, Object> answer = response(true, like ? "You like this post" : "You no longer like this post");
        answer.put("Likes", p.likes.size());
        return answer;
    }

    Map<String, Object> editPost(int me, String feedID, String status) {
        Post p = ownPost(me, feedID);
        if (p == null) {
            return response(false, "You can edit only your own posts");
        }
        if (blankToNull(status) == null && p.FeedFile == null) {
            return response(false, "A post cannot be left empty");
        }
        setStatus(p, blankToNull(status));
        return response(true, "Your post has been updated");
    }

    Map<String, Object> deletePost(int me, String feedID) {
        Post p = ownPost(me, feedID);
        if (p == null) {
            return response(false, "You can delete only your own posts");
        }
        posts.remove(p.id);
        comments.values().removeIf(c -> c.FeedID == p.id);
        return response(true, "Your post has been deleted");
    }

    // ---------------------------------------------------------------- comments

    private List<Comment> commentsOf(int feedID) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.FeedID == feedID && active(c.holderID) != null) {
                list.add(c);
            }
        }
        return list;
    }

    List<Map<String, Object>> commentsList(int me, int feedID) {
        Post p = posts.get(feedID);
        if (p == null || !canSee(p, me)) {
            return null;
        }
        List<Map<String, Object>> json = new ArrayList<>();
        for (Comment c : commentsOf(feedID)) {
            json.add(commentJson(c));
        }
        return json;
    }

    Map<String, Object> addComment(int me, String feedID, String text) {
        Post p = visiblePost(me, feedID);
        if (p == null) {
            return response(false, "This post cannot be found");
        }
        if (blankToNull(text) == null) {
            return response(false, "An empty comment is not sent");
        }
        Comment c = new Comment();
        c.id = nextComment++;
        c.FeedID = p.id;
        c.holderID = me;
        c.Comment = text.trim();
        c.Date = now();
        comments.put(c.id, c);
        Map<String, Object> answer = response(true, "Your comment is posted");
        answer.put("id", c.id);
        return answer;
    }

    private Comment comment(String commentID) {
        try {
            return comments.get(Integer.parseInt(commentID));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Map<String, Object> editComment(int me, String commentID, String text) {
        Comment c = comment(commentID);
        if (c == null || c.holderID != me) {
            return response(false, "You can edit only your own comments");
        }
        if (blankToNull(text) == null) {
            return response(false, "A comment cannot be left empty");
        }
        c.Comment = text.trim();
        c.Edited = 1;
        return response(true, "Your comment has been updated");
    }

    /**
     * The author of a comment and the author of its post may delete it.
     */
    Map<String, Object> deleteComment(int me, String commentID) {
        Comment c = comment(commentID);
        Post p = c == null ? null : posts.get(c.FeedID);
        if (c == null || c.holderID != me && (p == null || p.holderID != me)) {
            return response(false, "You cannot delete this comment");
        }
        comments.remove(c.id);
        return response(true, "The comment has been deleted");
    }

    // ---------------------------------------------------------------- reports

    Map<String, Object> report(int me, String kind, String targetID, Map<String, String> f) {
        boolean found;
        if (kind.equals("post")) {
            found = visiblePost(me, targetID) != null;
        } else {
            Comment c = comment(targetID);
            found = c != null && visiblePost(me, String.valueOf(c.FeedID)) != null;
        }
        if (!found) {
            return response(false, "This " + kind + " cannot be found");
        }
        if (blankToNull(f.get("Reason")) == null) {
            return response(false, "Say why you report this " + kind);
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("kind", kind);
        report.put("id", Integer.parseInt(targetID));
        report.put("reporter", me);
        report.put("Reason", f.get("Reason"));
        report.put("OtherReason", f.get("OtherReason"));
        report.put("Date", now());
        reports.add(report);
        return response(true, "Thank you, the " + kind + " has been reported");
    }

    // ---------------------------------------------------------------- conversations

    private List<Message> visibleMessages(Conversation c, int viewer) {
        int cleared = c.clearedUpTo.containsKey(viewer) ? c.clearedUpTo.get(viewer) : 0;
        List<Message> list = new ArrayList<>();
        for (Message m : messages.values()) {
            if (m.conversationID == c.id && m.id > cleared && !m.hiddenFor.contains(viewer)) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * The conversation by its id when it is one of mine, or else (id 0) the one with the
     * recipient.
     */
    private Conversation conversation(int me, int conversationID, int recipientID) {
        if (conversationID != 0) {
            Conversation c = conversations.get(conversationID);
            return c != null && c.has(me) ? c : null;
        }
        for (Conversation c : conversations.values()) {
            if (c.has(me) && c.other(me) == recipientID) {
                return c;
            }
        }
        return null;
    }

    private List<Conversation> myConversations(int me) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (c.has(me) && users.containsKey(c.other(me)) && !visibleMessages(c, me).isEmpty()) {
                list.add(c);
            }
        }
        Collections.sort(list, (a, b) -> lastId(b, me) - lastId(a, me));
        return list;
    }

    private int lastId(Conversation c, int me) {
        List<Message> visible = visibleMessages(c, me);
        return visible.get(visible.size() - 1).id;
    }

    List<Map<String, Object>> conversationsList(int me, int page) {
        List<Map<String, Object>> json = new ArrayList<>();
        for (Conversation c : page(myConversations(me), page)) {
            json.add(conversationJson(c, me));
        }
        return json;
    }

    List<Map<String, Object>> searchConversations(int me, String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> json = new ArrayList<>();
        for (Conversation c : myConversations(me)) {
            User r = users.get(c.other(me));
            if (r.UserName.toLowerCase(Locale.ROOT).contains(q)
                    || r.FullName != null && r.FullName.toLowerCase(Locale.ROOT).contains(q)) {
                json.add(conversationJson(c, me));
            }
        }
        return json;
    }

    Map<String, Object> deleteConversation(int me, int conversationID, int recipientID) {
        Conversation c = conversation(me, conversationID, recipientID);
        List<Message> visible = c == null ? new ArrayList<Message>() : visibleMessages(c, me);
        if (visible.isEmpty()) {
            return response(false, "This conversation cannot be found");
        }
        c.clearedUpTo.put(me, visible.get(visible.size() - 1).id);
        return response(true, "The conversation has been removed");
    }

    List<Map<String, Object>> messagesList(int me, int recipientID, int conversationID) {
        List<Map<String, Object>> json = new ArrayList<>();
        Conversation c = conversation(me, conversationID, recipientID);
        if (c != null) {
            for (Message m : visibleMessages(c, me)) {
                json.add(messageJson(m));
            }
        }
        return json;
    }

    Map<String, Object> addMessage(int me, Form form) {
        String reply = form.fields.get("reply");
        Form.Part image = form.files.get("image");
        if (blankToNull(reply) == null && image == null) {
            return response(false, "An empty message is not sent");
        }
        int conversationID = parseInt(form.fields.get("conversationID"));
        int recipientID = parseInt(form.fields.get("recipientID"));
        Conversation c = conversation(me, conversationID, recipientID);
        if (c == null && conversationID != 0) {
            return response(false, "This conversation cannot be found");
        }
        int them = c != null ? c.other(me) : recipientID;
        User other = active(them);
        if (other == null || them == me) {
            return response(false, "This user cannot be found");
        }
        if (blockedEither(me, them)) {
            return response(false, "You cannot send " + name(other) + " a message");
        }
        if (c == null) {
            c = new Conversation();
            c.id = nextConversation++;
            c.userA = me;
            c.userB = them;
            conversations.put(c.id, c);
        }
        Message m = new Message();
        m.id = nextMessage++;
        m.conversationID = c.id;
        m.holderID = me;
        m.reply = reply == null ? "" : reply;
        m.Date = now();
        if (image != null) {
            m.image = keepFile(image, "jpg");
        }
        messages.put(m.id, m);
        Map<String, Object> answer = response(true, "Message sent");
        answer.put("conversationID", c.id);
        answer.put("id", m.id);
        return answer;
    }

    /**
     * The sender deletes a message for both sides; the other side only hides it.
     */
    Map<String, Object> deleteMessage(int me, Map<String, String> f) {
        Message m = messages.get(parseInt(f.get("id")));
        Conversation c = m == null ? null : conversations.get(m.conversationID);
        if (c == null || !c.has(me) || m.hiddenFor.contains(me)) {
            return response(false, "This message cannot be found");
        }
        if (m.holderID == me) {
            messages.remove(m.id);
        } else {
            m.hiddenFor.add(me);
        }
        return response(true, "The message has been deleted");
    }

    Map<String, Object> markSeen(int me, int conversationID, int recipientID) {
        Conversation c = conversation(me, conversationID, recipientID);
        if (c == null) {
            return response(false, "This conversation cannot be found");
        }
        int seen = 0;
        for (Message m : messages.values()) {
            if (m.conversationID == c.id && m.holderID != me && m.Status == 0) {
                m.Status = 1;
                seen++;
            }
        }
        return response(true, seen + " message(s) seen");
    }

    static int parseInt(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
