/*
 * Exercises the report screen against the test backend. setUp has one user publish a post and
 * comment on it, then signs a second user into the app, so every report comes from someone other
 * than the author. Each test opens ReportActivity with a FeedID or CommentID extra, chooses a
 * reason through pick and presses the send button. It then reads the reports straight from the
 * backend's private store by reflection, because no route returns them. Failed sends are made
 * inside TestBackend.unreachable, and the tests check the snackbar, the progress bar and that the
 * send button comes back for another try.
 */
package com.smart.coders.SocNetwork.posts;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.posts.ReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reporting a post (extra FeedID, from the post menus) or a comment (extra CommentID, from the
 * comments list) with a reason from the spinner and an optional other reason.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    /**
     * Kept from start() so that reports() reads the store of this very backend.
     */
    private Backend backend;
    private Application app;
    /**
     * Id of the post published in setUp, which the post reports target.
     */
    private int feedID;
    /**
     * Id of the comment added to that post, which the comment reports target.
     */
    private int commentID;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // register takes no app, so only the signIn at the end gives the app a session, and that
        // session belongs to the reporter.
        String aliceToken = TestBackend.register("alice").get("token").getAsString();
        feedID = TestBackend.post("posts/publish", aliceToken, "FeedStatus", "Buy now!").get("id").getAsInt();
        // Form fields are strings, so the post id is sent as text.
        commentID = TestBackend.post("comments/add", aliceToken, "FeedID", "" + feedID, "Comment", "Cheap pills")
                .get("id").getAsInt();
        TestBackend.signIn(app, "bob");
    }

    /**
     * The extra's name decides what is reported: FeedID for a post, CommentID for a comment.
     */
    private ReportActivity open(String extra, int id) {
        Intent intent = new Intent(app, ReportActivity.class);
        intent.putExtra(extra, id);
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    /** Picks a reason as a tap on the spinner does: selection, layout, then the listener. */
    private static void pick(ReportActivity activity, String reason) throws Exception {
        Spinner spinner = (Spinner) activity.findViewById(R.id.Reason);
        // All entries are scanned and the last match wins; -1 stays when nothing matches, so the
        // assert fails and names the missing reason.
        int position = -1;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(reason)) {
                position = i;
            }
        }
        assertTrue("no reason " + reason, position >= 0);
        // setSelection alone does not reach the listener; measuring and laying out the decor view
        // at a fixed exact size lets the spinner deliver the selection, and settle runs what that
        // starts.
        spinner.setSelection(position);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        TestBackend.settle();
    }

    /**
     * Sets the text on the EditText inside the wrapper; the spaces around the text are left for
     * the screen to trim.
     */
    private static void typeOtherReason(ReportActivity activity, String text) {
        ((TextInputLayout) activity.findViewById(R.id.OtherReasonWrapper)).getEditText().setText(text);
    }

    // Read from the backend's state: reports are only sent, nothing serves them back.
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> reports() throws Exception {
        // store is a private field of Backend, and reports a private field of the store's class;
        // both are looked up by name, so renaming either breaks this.
        Field storeField = Backend.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(backend);
        Field reportsField = store.getClass().getDeclaredField("reports");
        reportsField.setAccessible(true);
        // The list is copied inside synchronized(store), so the tests get a snapshot rather than
        // the live list.
        synchronized (store) {
            return new java.util.ArrayList<>((List<Map<String, Object>>) reportsField.get(store));
        }
    }

    /**
     * The toast and the started MainActivity only exist once the send has finished, which the wait
     * on isFinishing ensures before they are checked.
     */
    private static void assertBackToTheFeed(ReportActivity activity, String toast) throws Exception {
        TestBackend.waitUntil(activity::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reportsAPostWithTheChosenReason() throws Exception {
        ReportActivity activity = open("FeedID", feedID);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.PostLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.CommentLayout).getVisibility());
        // The reason spinner offers five entries.
        assertEquals(5, ((Spinner) activity.findViewById(R.id.Reason)).getCount());

        pick(activity, "This post is spam or a scam");
        activity.findViewById(R.id.InsertBtn).performClick();

        assertBackToTheFeed(activity, "Thank you, the post has been reported");
        // Exactly one report, with kind, id and Reason; assertEquals boxes feedID, so the stored
        // id must be an Integer, not a Long or a Double.
        List<Map<String, Object>> reports = reports();
        assertEquals(1, reports.size());
        assertEquals("post", reports.get(0).get("kind"));
        assertEquals(feedID, reports.get(0).get("id"));
        assertEquals("This post is spam or a scam", reports.get(0).get("Reason"));
    }

    @Test
    public void reportsACommentWithAnotherReason() throws Exception {
        ReportActivity activity = open("CommentID", commentID);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.CommentLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.PostLayout).getVisibility());

        pick(activity, "other reason");
        // The spaces around the other reason are trimmed before it is sent, so the stored
        // OtherReason has none.
        typeOtherReason(activity, "  Sells fake medicine  ");
        activity.findViewById(R.id.InsertBtn).performClick();

        assertBackToTheFeed(activity, "Thank you, the comment has been reported");
        Map<String, Object> report = reports().get(0);
        assertEquals("comment", report.get("kind"));
        assertEquals(commentID, report.get("id"));
        assertEquals("other reason", report.get("Reason"));
        assertEquals("Sells fake medicine", report.get("OtherReason"));
    }

    @Test
    public void failedSendStaysAndShowsTheServerError() throws Exception {
        ReportActivity activity = open("FeedID", feedID);
        pick(activity, "I don't like this post");

        // Both the click and the wait happen while the backend is unreachable; the wait ends when
        // the progress bar is hidden and a snackbar text view exists under the report layout.
        TestBackend.unreachable(() -> {
            activity.findViewById(R.id.InsertBtn).performClick();
            ViewGroup parent = (ViewGroup) activity.findViewById(R.id.ParentLayoutNewReport);
            TestBackend.waitUntil(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                    && parent.findViewById(R.id.snackbar_text) != null);
        });

        // The snackbar shows the ServerError string, the screen stays open and the store is still
        // empty.
        TextView shown = (TextView) activity.findViewById(R.id.snackbar_text);
        assertEquals(app.getString(R.string.ServerError), shown.getText().toString());
        assertFalse(activity.isFinishing());
        assertTrue(reports().isEmpty());
    }

    // After a failed send the button is back, for posts and comments alike, and a second try goes.
    @Test
    public void afterAFailedSendTheReportIsSentAgain() throws Exception {
        // A comment report fails first, then a post report on a second screen; after each failure
        // the send button must be visible again.
        ReportActivity comment = open("CommentID", commentID);
        pick(comment, "other reason");
        TestBackend.unreachable(() -> {
            comment.findViewById(R.id.InsertBtn).performClick();
            TestBackend.waitUntil(() -> comment.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        });
        assertEquals(View.VISIBLE, comment.findViewById(R.id.InsertBtn).getVisibility());

        ReportActivity post = open("FeedID", feedID);
        pick(post, "I don't like this post");
        TestBackend.unreachable(() -> {
            post.findViewById(R.id.InsertBtn).performClick();
            TestBackend.waitUntil(() -> post.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        });
        View send = post.findViewById(R.id.InsertBtn);
        assertEquals(View.VISIBLE, send.getVisibility());
        // Pressed outside unreachable, the second try reaches the backend and the screen returns
        // to the feed.
        send.performClick();
        assertBackToTheFeed(post, "Thank you, the post has been reported");
    }
}

