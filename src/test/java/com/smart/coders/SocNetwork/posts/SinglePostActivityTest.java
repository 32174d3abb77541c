/*
 * Checks the single-post screen, which loads one post by the FeedID and userID extras, against the
 * test backend. setUp registers an author and sets MainActivity.config, the Realm configuration
 * the screen uses for its cache, because these tests open the screen without MainActivity. Most
 * tests publish posts through the backend helpers, sign another user into the app and open the
 * screen with openLoaded. They then act through the screen's buttons, the options popup and its
 * dialog. Like, edit and delete finish the screen, so their effects are checked by loading a fresh
 * screen or by asking the backend directly through status.
 */
package com.smart.coders.SocNetwork.posts;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.authentication.LoginRegisterActivity;
import com.smart.coders.SocNetwork.activities.posts.CommentsActivity;
import com.smart.coders.SocNetwork.activities.posts.ReportActivity;
import com.smart.coders.SocNetwork.activities.posts.SinglePostActivity;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.helpers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.Backend;
import io.realm.RealmConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A single post opened by id, as the gallery adapter opens it (extras FeedID and userID): its
 * content and its comments button, like and unlike, and the options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePostActivityTest {

    private Application app;
    /**
     * Token of the author registered in setUp, used to publish posts that are not the signed-in
     * user's.
     */
    private String aliceToken;
    /**
     * That author's id, passed as userID whenever one of the author's posts is opened.
     */
    private int aliceID;

    @Before
    public void setUp() throws Exception {
        // The backend must run before register can create the author.
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        JsonObject alice = TestBackend.register("alice");
        aliceToken = alice.get("token").getAsString();
        aliceID = alice.get("id").getAsInt();
        // The screens run inside the app, where MainActivity has made the cache's configuration.
        MainActivity.config = new RealmConfiguration.Builder(app).name("SocnetworkRealm.realm")
                .schemaVersion(42).build();
    }

    /**
     * Every post is published with Privacy 0; the result is the id the backend assigned.
     */
    private int publish(String token, String status) throws Exception {
        return TestBackend.post("posts/publish", token, "FeedStatus", status, "Privacy", "0")
                .get("id").getAsInt();
    }

    /**
     * Passes userID along with FeedID; the backend's posts/single/<feed>/<user> path, used in
     * status, takes the same pair.
     */
    private SinglePostActivity open(int feedID, int userID) {
        Intent intent = new Intent(app, SinglePostActivity.class);
        intent.putExtra("FeedID", feedID);
        intent.putExtra("userID", userID);
        return Robolectric.buildActivity(SinglePostActivity.class, intent).setup().get();
    }

    /**
     * Waiting for both the model and a non-empty user name means the loaded post is bound to the
     * views, not merely received.
     */
    private SinglePostActivity openLoaded(int feedID, int userID) throws Exception {
        final SinglePostActivity activity = open(feedID, userID);
        TestBackend.waitUntil(() -> activity.mPostsModel != null
                && text(activity, R.id.UserName).length() > 0);
        return activity;
    }

    private static String text(SinglePostActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * ShadowPopupMenu returns the latest popup shown, so it is read right after the click that
     * opens this screen's menu.
     */
    private static PopupMenu openOptions(SinglePostActivity activity) {
        activity.findViewById(R.id.optionBtn).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * Calls the popup's own item listener with the found item, as a tap on that item would.
     */
    private static void choose(PopupMenu popup, int itemID) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemID));
    }

    /** The HTTP status of a GET on the backend as the user of the token. */
    private static int status(String path, String token) throws Exception {
        // Builds the same address as Posts.url and sends the token in the app's header;
        // getResponseCode makes the GET and answers its status, such as 404 for a deleted post.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                System.getProperty(APIService.BACKEND_PROPERTY) + Backend.BASE_PATH + path).openConnection();
        connection.setRequestProperty(APIService.TOKEN_HEADER, token);
        return connection.getResponseCode();
    }

    @Test
    public void showsThePostOfTheGivenId() throws Exception {
        // An older post is published first, so the screen must show the post with the given id
        // rather than the latest one.
        publish(aliceToken, "An older post");
        int feedID = publish(aliceToken, "Hello #world from @bob");
        TestBackend.signIn(app, "bob");
        // The author's comment on the post makes CommentsCounter 1.
        TestBackend.post("comments/add", aliceToken, "FeedID", "" + feedID, "Comment", "First");

        SinglePostActivity activity = openLoaded(feedID, aliceID);

        assertEquals("alice Tester", text(activity, R.id.UserName));
        assertEquals("Hello #world from @bob", text(activity, R.id.status));
        assertEquals("0", text(activity, R.id.LikesCounter));
        assertEquals("1", text(activity, R.id.CommentsCounter));

        // The comments button starts CommentsActivity for this same FeedID.
        activity.findViewById(R.id.CommentBtn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(feedID, started.getIntExtra("FeedID", 0));
    }

    @Test
    public void likeThenUnlikeCountsOnTheReloadedScreen() throws Exception {
        int feedID = publish(aliceToken, "Like me");
        TestBackend.signIn(app, "bob");

        SinglePostActivity activity = openLoaded(feedID, aliceID);
        // Liking finishes the screen and starts it again with its own extras, so the test opens a
        // fresh screen to see the new count.
        activity.findViewById(R.id.LikeBtn).performClick();
        TestBackend.waitUntil(activity::isFinishing);
        // The screen restarts itself with its own extras and loads the post again.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SinglePostActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(feedID, restart.getIntExtra("FeedID", 0));

        SinglePostActivity liked = openLoaded(feedID, aliceID);
        assertEquals("1", text(liked, R.id.LikesCounter));
        // The reloaded post has one like and is marked liked for the signed-in user; the second
        // press takes the count back to 0.
        assertTrue(liked.mPostsModel.isLiked());

        liked.findViewById(R.id.LikeBtn).performClick();
        TestBackend.waitUntil(liked::isFinishing);
        SinglePostActivity unliked = openLoaded(feedID, aliceID);
        assertEquals("0", text(unliked, R.id.LikesCounter));
    }

    @Test
    public void ownPostOffersEditAndDeleteAnotherOffersReport() throws Exception {
        int bobID = TestBackend.id(TestBackend.signIn(app, "bob"));
        int alicePost = publish(aliceToken, "Alice writes");
        // bob's own post, published with the session the app keeps.
        int bobPost = publish(Utils.getToken(app), "Bob writes");

        // The menu depends on whether the post's author is the signed-in user: an own post offers
        // Edit and Delete only, another user's post offers Report only.
        Menu own = openOptions(openLoaded(bobPost, bobID)).getMenu();
        assertNotNull(own.findItem(R.id.Edit));
        assertNotNull(own.findItem(R.id.Delete));
        assertNull(own.findItem(R.id.Report));

        Menu other = openOptions(openLoaded(alicePost, aliceID)).getMenu();
        assertNotNull(other.findItem(R.id.Report));
        assertNull(other.findItem(R.id.Edit));
        assertNull(other.findItem(R.id.Delete));
    }

    @Test
    public void editOwnPostSavesTheNewText() throws Exception {
        int bobID = TestBackend.id(TestBackend.signIn(app, "bob"));
        int feedID = publish(Utils.getToken(app), "Frist try");

        SinglePostActivity activity = openLoaded(feedID, bobID);
        // Edit shows EditLayout with the editor already holding the current status; the
        // misspelling makes the change visible.
        choose(openOptions(activity), R.id.Edit);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.EditLayout).getVisibility());
        EditText editor = (EditText) activity.findViewById(R.id.StatusWrapper);
        assertEquals("Frist try", editor.getText().toString());

        editor.setText("First try");
        // Saving finishes the screen, and a screen freshly loaded from the backend shows the new
        // text.
        activity.findViewById(R.id.SaveBtn).performClick();
        TestBackend.waitUntil(activity::isFinishing);

        assertEquals("First try", text(openLoaded(feedID, bobID), R.id.status));
    }

    @Test
    public void deleteOwnPostAfterConfirming() throws Exception {
        int bobID = TestBackend.id(TestBackend.signIn(app, "bob"));
        String bobToken = Utils.getToken(app);
        int feedID = publish(bobToken, "Soon gone");

        SinglePostActivity activity = openLoaded(feedID, bobID);
        choose(openOptions(activity), R.id.Delete);
        // Delete asks first: the latest dialog must carry the Make_sure_delete_post message, and
        // the post is deleted only through its positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.Make_sure_delete_post), message.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitUntil(activity::isFinishing);

        // A 404 from posts/single after confirming shows that the backend removed the post.
        assertEquals(404, status("posts/single/" + feedID + "/" + bobID, bobToken));
    }

    @Test
    public void reportAnotherOnesPostOpensTheReportScreen() throws Exception {
        int feedID = publish(aliceToken, "Questionable");
        TestBackend.signIn(app, "bob");

        SinglePostActivity activity = openLoaded(feedID, aliceID);
        // Report starts ReportActivity with the post's id under FeedID, the extra that marks a
        // post report.
        choose(openOptions(activity), R.id.Report);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(feedID, started.getIntExtra("FeedID", 0));
    }

    @Test
    public void cachedPostOfTheIdIsUsedWhenTheRequestFails() throws Exception {
        int first = publish(aliceToken, "First");
        int second = publish(aliceToken, "Second");
        TestBackend.signIn(app, "bob");
        // Seen online once each, so both are cached.
        openLoaded(first, aliceID);
        openLoaded(second, aliceID);

        // With the backend unreachable, the request fails and the screen falls back to the cached
        // post with the requested id, Second and not First.
        TestBackend.unreachable(() -> {
            final SinglePostActivity activity = open(second, aliceID);
            TestBackend.waitUntil(() -> activity.mPostsModel != null);
            assertEquals("Second", activity.mPostsModel.getFeedStatus());
            assertEquals("Second", text(activity, R.id.status));
            assertEquals("alice Tester", text(activity, R.id.UserName));

            // The screen works on with the cached post: its comments open for that post.
            activity.findViewById(R.id.CommentBtn).performClick();
            assertEquals(second, shadowOf(activity).getNextStartedActivity().getIntExtra("FeedID", 0));
        });

        // Offline the cache shows the post too; a post in no cache leaves an empty screen whose
        // buttons do nothing.
        Posts.offline(app);
        // With the network off, the cached first post still shows; an id 100 past the second post
        // is in no cache, so Like and Comment start nothing.
        assertEquals("First", text(open(first, aliceID), R.id.status));
        SinglePostActivity none = open(second + 100, aliceID);
        none.findViewById(R.id.LikeBtn).performClick();
        none.findViewById(R.id.CommentBtn).performClick();
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void deletingOwnPostClosesTheScreenWithoutOpeningItAgain() throws Exception {
        int bobID = TestBackend.id(TestBackend.signIn(app, "bob"));
        int feedID = publish(Utils.getToken(app), "Soon gone");

        SinglePostActivity activity = openLoaded(feedID, bobID);
        choose(openOptions(activity), R.id.Delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitUntil(activity::isFinishing);
        // Unlike like and edit, a delete finishes without starting the screen again.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutASessionTheScreenHandsOverToLoginAndCloses() {
        // setUp signs no user into the app, so the screen has no session; it must start
        // LoginRegisterActivity, and destroy takes it through the end of its lifecycle.
        Intent intent = new Intent(app, SinglePostActivity.class);
        intent.putExtra("FeedID", 1);
        SinglePostActivity activity = Robolectric.buildActivity(SinglePostActivity.class, intent)
                .setup().destroy().get();
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
