/*
 * Robolectric tests that drive the comments screen against TestBackend, with bob signed in as the
 * app's user and alice acting only through backend calls. Each test seeds comments straight on the
 * backend and opens the screen with the post id as its extra. It waits for the list to finish
 * loading and be laid out, then finds rows by their shown text. Row actions go through the options
 * popup, whose menu listener is called directly. The tests then check both the screen's views and
 * what the backend stores.
 */
package com.smart.coders.SocNetwork.posts;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.posts.CommentsActivity;
import com.smart.coders.SocNetwork.activities.posts.ReportActivity;
import com.smart.coders.SocNetwork.helpers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;


import io.realm.RealmConfiguration;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comments of a post, opened as the post screens open them (extra FeedID): the list, adding
 * one, editing and deleting one's own, reporting another's, and the cache when the server fails.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    private Application app;
    /**
     * Alice's token is used only for direct backend calls; anything the screen itself sends is
     * sent as bob, the signed-in user.
     */
    private String aliceToken;
    private String bobToken;
    /**
     * Id of the post published by alice in setUp, which most tests comment on.
     */
    private int feedID;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before any register, sign-in or publish call below.
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        aliceToken = TestBackend.register("alice").get("token").getAsString();
        // signIn stores bob's session in the app, so it has to come before getToken reads the
        // token back for bob's own backend calls.
        TestBackend.signIn(app, "bob");
        bobToken = Utils.getToken(app);
        // The post belongs to alice, so bob's comments on it are his own but the post is not.
        feedID = TestBackend.post("posts/publish", aliceToken, "FeedStatus", "What do you think?")
                .get("id").getAsInt();
        // The screens run inside the app, where MainActivity has made the cache's configuration.
        MainActivity.config = new RealmConfiguration.Builder(app).name("SocnetworkRealm.realm")
                .schemaVersion(42).build();
    }

    /**
     * Adds a comment on the backend, not through the screen; the feed id is turned into a string
     * because the form fields are strings.
     */
    private void comment(String token, int feed, String text) throws Exception {
        TestBackend.post("comments/add", token, "FeedID", "" + feed, "Comment", text);
    }

    /**
     * setup() runs the activity through create, start and resume, so loading begins at once; the
     * extra key must be "FeedID" for the screen to find the post.
     */
    private CommentsActivity open(int feed) {
        Intent intent = new Intent(app, CommentsActivity.class);
        intent.putExtra("FeedID", feed);
        return Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
    }

    private static RecyclerView list(CommentsActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.CommentsList);
    }

    /** Waits until the list holds count comments, then lays its rows out. */
    private static void waitForRows(CommentsActivity activity, int count) throws Exception {
        final RecyclerView list = list(activity);
        // The loading panel check matters for a count of 0, which an adapter also reports before
        // its first load ends. Without it, waitForRows(activity, 0) could return too early.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == count
                && activity.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        // Rows only become children of the list once laid out; without this step, row() would see
        // no children.
        Screens.layout(list);
    }

    /** The laid-out row that shows the comment text. */
    private static View row(CommentsActivity activity, String text) {
        RecyclerView list = list(activity);
        // Only laid-out children are searched, so a comment scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.Comment)).getText().toString().equals(text)) {
                return row;
            }
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no row shows " + text);
        return null;
    }

    private static PopupMenu options(View row) {
        // The click makes the row build and show its popup, which the shadow then hands back as
        // the latest one.
        row.findViewById(R.id.OptionsBtn).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu popup, int itemID) {
        // Calls the menu's listener directly instead of tapping a shown item. findItem gives null
        // for an item the menu lacks.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemID));
    }

    /** The comments the backend holds for the post, as bob sees them. */
    private JsonArray backendComments() throws Exception {
        // The tests index this array by position, so they rely on the order the backend returns.
        return TestBackend.list("comments/" + feedID, bobToken);
    }

    @Test
    public void listsTheCommentsOfThePost() throws Exception {
        comment(aliceToken, feedID, "Nothing yet");
        comment(bobToken, feedID, "Looks good");
        // A comment on another post; the wait for exactly 2 rows shows it is left out.
        int otherFeed = TestBackend.post("posts/publish", aliceToken, "FeedStatus", "Other").get("id").getAsInt();
        comment(bobToken, otherFeed, "Not here");

        CommentsActivity activity = open(feedID);
        waitForRows(activity, 2);

        View alices = row(activity, "Nothing yet");
        assertEquals("alice Tester", ((TextView) alices.findViewById(R.id.UserName)).getText().toString());
        assertEquals("bob Tester",
                ((TextView) row(activity, "Looks good").findViewById(R.id.UserName)).getText().toString());
    }

    @Test
    public void addsATypedComment() throws Exception {
        CommentsActivity activity = open(feedID);
        // Waiting for 0 rows makes sure the first load has ended before text is typed.
        waitForRows(activity, 0);

        EditText input = (EditText) activity.findViewById(R.id.CommentWrapper);
        input.setText("Nice one");
        activity.findViewById(R.id.CommentBtn).performClick();
        waitForRows(activity, 1);

        assertNotNull(row(activity, "Nice one"));
        // After a send, the input box is cleared.
        assertEquals("", input.getText().toString());
        JsonArray stored = backendComments();
        assertEquals(1, stored.size());
        assertEquals("Nice one", stored.get(0).getAsJsonObject().get("Comment").getAsString());
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        CommentsActivity activity = open(feedID);
        waitForRows(activity, 0);

        ((EditText) activity.findViewById(R.id.CommentWrapper)).setText("   ");
        activity.findViewById(R.id.CommentBtn).performClick();
        // settle lets pending work run, so a send would have reached the backend if one had
        // started.
        TestBackend.settle();

        // The send button still showing and the sending spinner hidden mean the screen never
        // switched into sending.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.CommentBtn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingPanelSend).getVisibility());
        assertEquals(0, backendComments().size());
    }

    @Test
    public void ownCommentOffersEditAndDeleteAnotherOffersReport() throws Exception {
        // Bob is the app's user, so "From bob" is the user's own comment and "From alice" is
        // another's.
        comment(aliceToken, feedID, "From alice");
        comment(bobToken, feedID, "From bob");

        CommentsActivity activity = open(feedID);
        waitForRows(activity, 2);

        Menu own = options(row(activity, "From bob")).getMenu();
        assertNotNull(own.findItem(R.id.Edit));
        assertNotNull(own.findItem(R.id.Delete));
        assertNull(own.findItem(R.id.Report));

        Menu other = options(row(activity, "From alice")).getMenu();
        assertNotNull(other.findItem(R.id.Report));
        assertNull(other.findItem(R.id.Edit));
        assertNull(other.findItem(R.id.Delete));
    }

    @Test
    public void editsOwnComment() throws Exception {
        comment(bobToken, feedID, "Grate post");

        CommentsActivity activity = open(feedID);
        waitForRows(activity, 1);
        View row = row(activity, "Grate post");
        choose(options(row), R.id.Edit);
        // Edit opens the editor inside the row, filled with the current text.
        assertEquals(View.VISIBLE, row.findViewById(R.id.EditLayout).getVisibility());
        EditText editor = (EditText) row.findViewById(R.id.CommentWrapper);
        assertEquals("Grate post", editor.getText().toString());

        editor.setText("Great post");
        row.findViewById(R.id.CommentBtn).performClick();
        // Waits for the editor to close before waiting on the list, so the reloaded row is the one
        // read.
        TestBackend.waitUntil(() -> row.findViewById(R.id.EditLayout).getVisibility() == View.GONE);
        waitForRows(activity, 1);

        View edited = row(activity, "Great post");
        assertEquals(View.VISIBLE, edited.findViewById(R.id.Edited).getVisibility());
        JsonObject stored = backendComments().get(0).getAsJsonObject();
        assertEquals("Great post", stored.get("Comment").getAsString());
        // The backend marks the comment as edited with 1, and the row shows its Edited label.
        assertEquals(1, stored.get("Edited").getAsInt());
    }

    /** Edits the comment of the row through its options menu and sends the text. */
    private static void edit(View row, String text) {
        choose(options(row), R.id.Edit);
        ((EditText) row.findViewById(R.id.CommentWrapper)).setText(text);
        View send = row.findViewById(R.id.CommentBtn);
        // performClick works on a hidden view too, so this checks that the editor's send button is
        // actually visible first.
        assertTrue("no send button", send.isShown());
        send.performClick();
    }

    private String backendComment(int index) {
        try {
            // Wraps the checked exception in an AssertionError so the call can sit inside a
            // waitUntil lambda.
            return backendComments().get(index).getAsJsonObject().get("Comment").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // A saved edit leaves the row no check mark, and its send button for the next edit. The
    // list's change animation is left out, so the row keeps its views.
    @Test
    public void anEditedCommentIsEditedAgainAndTheRowKeepsNoCheckMark() throws Exception {
        comment(bobToken, feedID, "Grate post");
        CommentsActivity activity = open(feedID);
        waitForRows(activity, 1);
        list(activity).setItemAnimator(null);

        View row = row(activity, "Grate post");
        edit(row, "Great post");
        TestBackend.waitUntil(() -> row.findViewById(R.id.EditLayout).getVisibility() == View.GONE);
        waitForRows(activity, 1);
        assertEquals(View.GONE, row(activity, "Great post").findViewById(R.id.AnimCommentBtn).getVisibility());
        assertEquals(View.VISIBLE, row(activity, "Great post").findViewById(R.id.CommentBtn).getVisibility());
        edit(row(activity, "Great post"), "Great post!");
        // The backend is polled until the second edit is stored; index 0 is the only comment.
        TestBackend.waitUntil(() -> "Great post!".equals(backendComment(0)));
    }

    @Test
    public void deletesOwnCommentAfterConfirming() throws Exception {
        comment(aliceToken, feedID, "Stays");
        comment(bobToken, feedID, "Goes");

        CommentsActivity activity = open(feedID);
        waitForRows(activity, 2);
        choose(options(row(activity, "Goes")), R.id.Delete);
        // Delete does not act at once; it opens a confirmation dialog whose message is checked
        // against the string resource.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Make_sure_delete_comment),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button confirms, and only then is the comment deleted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitForRows(activity, 1);
        assertNotNull(row(activity, "Stays"));
        JsonArray stored = backendComments();
        assertEquals(1, stored.size());
        assertEquals("Stays", stored.get(0).getAsJsonObject().get("Comment").getAsString());
    }

    @Test
    public void reportAnotherOnesCommentOpensTheReportScreen() throws Exception {
        comment(aliceToken, feedID, "Rude words");
        // The comment's id is read from the backend so the extra passed to the report screen can
        // be checked against it.
        int commentID = backendComments().get(0).getAsJsonObject().get("id").getAsInt();

        CommentsActivity activity = open(feedID);
        waitForRows(activity, 1);
        choose(options(row(activity, "Rude words")), R.id.Report);

        // getNextStartedActivity returns the intent the screen started, or null if none.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), started.getComponent().getClassName());
        // A missing extra would give the default 0 and fail the check.
        assertEquals(commentID, started.getIntExtra("CommentID", 0));
    }

    @Test
    public void cachedCommentsShownWhenTheRequestFails() throws Exception {
        comment(aliceToken, feedID, "Cached one");
        comment(bobToken, feedID, "Cached two");
        int quietFeed = TestBackend.post("posts/publish", aliceToken, "FeedStatus", "Quiet").get("id").getAsInt();
        // Seen online once, so the comments are cached.
        waitForRows(open(feedID), 2);

        // Everything in this block runs while the backend cannot be reached, so the screen can
        // only show what it cached.
        TestBackend.unreachable(() -> {
            CommentsActivity activity = open(feedID);
            waitForRows(activity, 2);
            assertNotNull(row(activity, "Cached one"));
            assertNotNull(row(activity, "Cached two"));
            // With cached rows shown, the empty view stays hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

            // A post with nothing cached shows the empty view.
            CommentsActivity quiet = open(quietFeed);
            // The quiet post was never opened online, so nothing is cached for it.
            TestBackend.waitUntil(() -> quiet.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
            assertEquals(0, list(quiet).getAdapter().getItemCount());
        });
    }

    @Test
    public void aRefusedCommentBringsBackTheSendButton() throws Exception {
        CommentsActivity activity = open(feedID);
        waitForRows(activity, 0);
        // The post is deleted after the screen has loaded, so the comment sent next is refused.
        TestBackend.post("posts/delete", aliceToken, "FeedID", "" + feedID);

        ((EditText) activity.findViewById(R.id.CommentWrapper)).setText("Too late");
        activity.findViewById(R.id.CommentBtn).performClick();
        // Waits for the toast that reports the refusal; the send button and spinner must then be
        // back as before sending.
        TestBackend.waitUntil(() -> "This post cannot be found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.CommentBtn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingPanelSend).getVisibility());
    }

    // A row the list has not laid out again since a reload has no position: a tap on it does
    // nothing, and works again once it is laid out.
    @Test
    public void aTapOnARowWaitingForItsLayoutDoesNothing() throws Exception {
        comment(aliceToken, feedID, "Hello");
        CommentsActivity activity = open(feedID);
        waitForRows(activity, 1);
        // This view reference is kept from before the reload, so the tap below lands on the row
        // that is waiting for its layout.
        View name = row(activity, "Hello").findViewById(R.id.UserName);

        // notifyDataSetChanged marks every row as needing a new bind, which leaves them without a
        // position until the next layout.
        list(activity).getAdapter().notifyDataSetChanged();
        name.performClick();
        // Null means the tap started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        waitForRows(activity, 1);
        row(activity, "Hello").findViewById(R.id.UserName).performClick();
        // After the new layout, a tap on the name starts an activity again.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    // Scrolling hands a row's views to other comments: the editor opened on one comment doesn't
    // show on the others, and a delete answered meanwhile takes off the comment chosen.
    @Test
    public void aRowsViewsReusedForAnotherCommentKeepNoEditorAndDeleteNoOtherComment() throws Exception {
        // All twenty comments are bob's, so every row offers edit and delete.
        for (int i = 1; i <= 20; i++) {
            comment(bobToken, feedID, "Mine " + i);
        }
        CommentsActivity activity = open(feedID);
        waitForRows(activity, 20);
        RecyclerView list = list(activity);
        // A 300-pixel height fits only a few of the twenty rows, so scrolling has to rebind row
        // views to other comments.
        Screens.layout(list, 300);
        // The oversized scroll moves the list to its end, where "Mine 20" is laid out.
        list.scrollBy(0, 100000);
        choose(options(row(activity, "Mine 20")), R.id.Edit);
        // Scrolling back up rebinds the views that showed the edited comment to other comments.
        Posts.scroll(list, -2400);
        // Every row now laid out must have its editor hidden.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertEquals(((TextView) row.findViewById(R.id.Comment)).getText() + " shows an editor",
                    View.GONE, row.findViewById(R.id.EditLayout).getVisibility());
        }

        list.scrollBy(0, 100000);
        choose(options(row(activity, "Mine 20")), R.id.Delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Posts.scroll(list, -2400);
        // The list shrinking to 19 shows the answer has been handled.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 19);
        List<String> texts = Posts.texts(list, 0, R.id.Comment);
        assertEquals(19, texts.size());
        assertFalse(texts.contains("Mine 20"));
        // The backend also holding 19 shows exactly one comment was deleted there.
        assertEquals(19, backendComments().size());
    }
}

