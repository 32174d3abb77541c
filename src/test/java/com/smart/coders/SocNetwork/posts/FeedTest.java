/*
 * Drives the main screen's post list with Robolectric against a backend that setUp starts for each
 * test, with alice signed in and bob made her friend so that his posts reach her feed. Each test
 * publishes posts through Posts or TestBackend, builds MainActivity through main, which waits for
 * the expected item count, then clicks row views or options-menu items. It then checks the started
 * intents, toasts, clipboard and dialog, and what the backend lists afterwards. The list holds one
 * item more than the posts it shows, and posts sit newest first from position 1, so main gets the
 * post count plus one.
 */
package com.smart.coders.SocNetwork.posts;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.media.FullScreenImageViewActivity;
import com.smart.coders.SocNetwork.activities.media.MapPreveiw;
import com.smart.coders.SocNetwork.activities.media.YoutubeVideoPlayer;
import com.smart.coders.SocNetwork.activities.posts.CommentsActivity;
import com.smart.coders.SocNetwork.activities.posts.ReportActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfileActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfilePreviewActivity;
import com.smart.coders.SocNetwork.helpers.HashTag;
import com.smart.coders.SocNetwork.helpers.Mention;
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

import backend.Backend;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed on the main screen (HomeFragment and HomeListAdapter) against the stand-in backend:
 * paging, the post text's tags and mentions, likes, the buttons of a post and its options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * The application context, used for string resources, the clipboard and the stored token.
     */
    private Application app;
    /**
     * alice's user id, sent as the userID of bob's friend request and used to list her own posts.
     */
    private int me;
    /**
     * alice's token, read from the app after signIn, so direct backend calls act as the same user
     * the screens use.
     */
    private String myToken;
    /**
     * bob's account as register returns it; TestBackend.id and TestBackend.token read his id and
     * token from it.
     */
    private JsonObject bob;

    @Before
    public void setUp() throws Exception {
        // The backend runs before anyone signs in or registers, since both go through it.
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        me = TestBackend.id(TestBackend.signIn(app, "alice"));
        myToken = Utils.getToken(app);
        bob = TestBackend.register("bob");
        // The friendship needs both steps, bob's request and then alice's acceptance of bob's id;
        // without it his posts would not be in her feed.
        TestBackend.post("friends/request", TestBackend.token(bob), "userID", String.valueOf(me));
        TestBackend.post("friends/accept", myToken, "userID", String.valueOf(TestBackend.id(bob)));
    }

    /** The main screen, which opens on the feed, once the feed shows that many rows. */
    private MainActivity main(int rows) throws Exception {
        // setup() takes the activity through create, start and resume, so the feed fragment exists
        // and its first load is under way.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = list(main);
        // rows counts adapter items, which is the posts on the first page plus one: ten posts give
        // 11, and a single post gives 2.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == rows);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.postsList);
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    @Test
    public void showsTheFirstPageRefreshesOnPullAndLoadsTheNextPage() throws Exception {
        // Ten text posts plus the picture below make eleven, one more than the first page holds,
        // so Post 1 is left for the next page.
        for (int i = 1; i <= 10; i++) {
            Posts.publish(TestBackend.token(bob), "Post " + i, 1);
        }
        Posts.publishFile(TestBackend.token(bob), "Post 11", "sun.png", "image/png", TestBackend.png(0x3366CC));
        // 11 items are Post 11 down to Post 2 plus the extra item, so Post 11, the newest, is at
        // position 1.
        MainActivity main = main(11);
        RecyclerView list = list(main);
        assertEquals("Post 11", text(Screens.row(list, 1), R.id.status).getText().toString());
        assertEquals("bob Tester", text(Screens.row(list, 1), R.id.UserName).getText().toString());

        // alice's own post joins her feed as well, so after the pull the first page shows Post 12
        // down to Post 3.
        Posts.publish(myToken, "Post 12", 0);
        Screens.pull((SwipeRefreshLayout) main.findViewById(R.id.swipeHome));
        TestBackend.waitUntil(() -> "Post 12".equals(text(Screens.row(list, 1), R.id.status).getText().toString()));
        // The count stays 11 because the refreshed first page still holds ten posts.
        assertEquals(11, list.getAdapter().getItemCount());
        // The row that showed Post 11's picture now holds a text post, with no picture or video.
        View row = Screens.row(list, 1);
        assertEquals(View.GONE, row.findViewById(R.id.imagePreview).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.frameVideo).getVisibility());

        // The list needs a layout before scrollBy can move it; the long scroll reaches the bottom,
        // which asks for page two.
        Screens.layout(list);
        list.scrollBy(0, 100000);
        // Page two adds Post 2 and Post 1, so 12 posts plus the extra item give 13, with the
        // oldest post at position 12.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("Post 1", text(Screens.row(list, 12), R.id.status).getText().toString());
    }

    @Test
    public void tagsAndMentionsAreMarkedAndAMentionOpensThatProfile() throws Exception {
        // The text holds one tag and two mentions; nobody is not a registered user, bob is.
        Posts.publish(myToken, "Hello @bob and @nobody, see #fun", 0);
        MainActivity main = main(2);
        TextView status = text(Screens.row(list(main), 1), R.id.status);
        Spanned text = (Spanned) status.getText();
        assertEquals(1, text.getSpans(0, text.length(), HashTag.class).length);
        Mention[] mentions = text.getSpans(0, text.length(), Mention.class);
        assertEquals(2, mentions.length);
        // getSpans does not promise text order, so spans are told apart by start offset: @bob
        // comes before @nobody.
        Mention bobMention = text.getSpanStart(mentions[0]) < text.getSpanStart(mentions[1]) ? mentions[0] : mentions[1];
        Mention unknown = bobMention == mentions[0] ? mentions[1] : mentions[0];

        bobMention.onClick(status);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        TestBackend.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile is opened for bob's id, found from the name in the mention.
        assertEquals(TestBackend.id(bob), profile.getIntExtra("userID", 0));

        unknown.onClick(status);
        TestBackend.waitUntil(() -> app.getString(R.string.Not_registered).equals(ShadowToast.getTextOfLatestToast()));
        // Null here shows the unknown mention started nothing, since the profile intent was
        // already taken off the queue.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void likeAndUnlikeChangeTheCount() throws Exception {
        int post = Posts.publish(TestBackend.token(bob), "Like me", 0);
        MainActivity main = main(2);
        RecyclerView list = list(main);

        // The row is fetched again for each click and check, because a changed count rebinds it.
        Screens.row(list, 1).findViewById(R.id.LikeBtn).performClick();
        TestBackend.waitUntil(() -> "1".equals(text(Screens.row(list, 1), R.id.LikesCounter).getText().toString()));
        // posts/favorites page 1 now lists the post as alice's favorite, with Liked set and the
        // published id.
        assertTrue(TestBackend.list("posts/favorites/1", myToken).get(0).getAsJsonObject().get("Liked").getAsBoolean());
        assertEquals(post, TestBackend.list("posts/favorites/1", myToken).get(0).getAsJsonObject().get("id").getAsInt());

        // A second click on the same button takes the like back, so the favorites list is empty
        // again.
        Screens.row(list, 1).findViewById(R.id.LikeBtn).performClick();
        TestBackend.waitUntil(() -> "0".equals(text(Screens.row(list, 1), R.id.LikesCounter).getText().toString()));
        assertEquals(0, TestBackend.list("posts/favorites/1", myToken).size());
    }

    @Test
    public void aTapOnAPictureOpensItADoubleTapLikesItAndItsShareSendsThePicture() throws Exception {
        Posts.publishFile(TestBackend.token(bob), "A picture", "sun.png", "image/png", TestBackend.png(0x3366CC));
        MainActivity main = main(2);
        RecyclerView list = list(main);

        // Two taps back to back: the second falls in the double tap's two seconds.
        View picture = Screens.row(list, 1).findViewById(R.id.imagePreview);
        picture.performClick();
        picture.performClick();
        // Only the first tap starts an activity; the second, inside the double-tap window, likes
        // the post instead.
        Intent full = shadowOf(main).getNextStartedActivity();
        assertNull("the second tap opens nothing", shadowOf(main).getNextStartedActivity());
        assertEquals(FullScreenImageViewActivity.class.getName(), full.getComponent().getClassName());
        String imageURL = TestBackend.list("posts/feed/1", myToken).get(0).getAsJsonObject().get("ImageURL").getAsString();
        // The extra is a full address; only its end, BASE_PATH plus the feed's relative ImageURL,
        // is compared.
        assertTrue(full.getStringExtra("image").endsWith(Backend.BASE_PATH + imageURL));
        // The like comes from the double tap, so the counter and the favorites list both show it.
        TestBackend.waitUntil(() -> "1".equals(text(Screens.row(list, 1), R.id.LikesCounter).getText().toString()));
        assertEquals(1, TestBackend.list("posts/favorites/1", myToken).size());

        // Once the picture is shown, its share sends it with the post's text.
        TestBackend.waitUntil(() -> ((ImageView) Screens.row(list, 1).findViewById(R.id.imagePreview))
                .getDrawable() instanceof BitmapDrawable);
        // Sharing a picture waits for its bitmap, since the share intent carries the picture
        // itself.
        Screens.row(list, 1).findViewById(R.id.ShareBtn).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals("A picture", share.getStringExtra(Intent.EXTRA_TEXT));
        // EXTRA_STREAM holds the picture; its content is not compared, only that it is there.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void thePlaceAndTheYoutubePreviewsOpenTheirScreens() throws Exception {
        // Posted straight to posts/publish so the request can carry a Place field beside the
        // status and a privacy of 0.
        TestBackend.post("posts/publish", TestBackend.token(bob), "FeedStatus",
                "Watch https://www.youtube.com/watch?v=dQw4w9WgXcQ", "Place", "Place at 48.85 N, 2.35 E",
                "Privacy", "0");
        MainActivity main = main(2);
        View row = Screens.row(list(main), 1);

        row.findViewById(R.id.placePreviewLayout).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapPreveiw.class.getName(), map.getComponent().getClassName());
        // The map screen gets the place text exactly as published.
        assertEquals("Place at 48.85 N, 2.35 E", map.getStringExtra("place"));

        row.findViewById(R.id.youtubePreview).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(YoutubeVideoPlayer.class.getName(), video.getComponent().getClassName());
        // The feed's Link object holds the id the server took from the YouTube address, here its v
        // parameter.
        String videoID = TestBackend.list("posts/feed/1", myToken).get(0).getAsJsonObject()
                .getAsJsonObject("Link").get("Link").getAsString();
        assertEquals("dQw4w9WgXcQ", videoID);
        // The player is started with that id, not with the full address.
        assertEquals(videoID, video.getStringExtra("videoID"));
    }

    @Test
    public void theButtonsOpenCommentsTheAuthorsPreviewAndShare() throws Exception {
        int post = Posts.publish(TestBackend.token(bob), "Read https://example.org/news", 0);
        MainActivity main = main(2);
        RecyclerView list = list(main);

        Screens.row(list, 1).findViewById(R.id.CommentBtn).performClick();
        Intent comments = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        // FeedID is the id publish returned, so the comments screen opens on this post.
        assertEquals(post, comments.getIntExtra("FeedID", 0));

        Screens.row(list, 1).findViewById(R.id.Avatar).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The avatar opens the preview screen, not the full profile, with the author's id.
        assertEquals(TestBackend.id(bob), preview.getIntExtra("userID", 0));

        Screens.row(list, 1).findViewById(R.id.ShareBtn).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the status, a space, and the post's link again: the address appears
        // twice because it is both in the status and the post's link.
        assertEquals("Read https://example.org/news https://example.org/news", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Clicks the row's option button and returns the popup Robolectric recorded last. Callers pick
     * an item by passing it to the listener the shadow holds, which is what a tap on that item
     * calls.
     */
    private PopupMenu options(RecyclerView list, int position) {
        Screens.row(list, position).findViewById(R.id.optionBtn).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void onesOwnPostOffersEditAndDeleteAndAnothersOffersReport() throws Exception {
        Posts.publish(TestBackend.token(bob), "Bob's text", 0);
        Posts.publishFile(TestBackend.token(bob), null, "clip.mp4", "video/mp4", new byte[]{1, 2, 3});
        Posts.publish(myToken, "My text", 0);
        // Four items: alice's text at 1, bob's video at 2 and bob's text at 3, newest first.
        MainActivity main = main(4);
        RecyclerView list = list(main);

        // Her own post offers Edit, Delete and Share but no Report.
        Menu own = options(list, 1).getMenu();
        assertNotNull(own.findItem(R.id.Edit));
        assertNotNull(own.findItem(R.id.Delete));
        assertNotNull(own.findItem(R.id.Share));
        assertNull(own.findItem(R.id.Report));

        // Another user's post offers Report and Share, and neither Edit nor Delete.
        Menu video = options(list, 2).getMenu();
        assertNotNull(video.findItem(R.id.Report));
        assertNotNull(video.findItem(R.id.Share));
        assertNull(video.findItem(R.id.Edit));
        assertNull(video.findItem(R.id.Delete));

        Menu text = options(list, 3).getMenu();
        assertNotNull(text.findItem(R.id.Report));
        assertNull(text.findItem(R.id.Edit));
        assertNull(text.findItem(R.id.Delete));
    }

    @Test
    public void reportOpensTheReportScreenAndCopyLinkCopiesIt() throws Exception {
        // The post id publishFile returns is the FeedID the report screen must get.
        int post = Posts.publishFile(TestBackend.token(bob), null, "clip.mp4", "video/mp4", new byte[]{1, 2, 3});
        MainActivity main = main(2);
        RecyclerView list = list(main);

        PopupMenu popup = options(list, 1);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.Report));
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(post, report.getIntExtra("FeedID", 0));

        popup = options(list, 1);
        // On a video post Share copies the video's address rather than opening a chooser.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.Share));
        // The feed holds only this post, so its first entry gives the relative VideoURL the clip
        // must end with.
        String videoURL = TestBackend.list("posts/feed/1", myToken).get(0).getAsJsonObject().get("VideoURL").getAsString();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith(Backend.BASE_PATH + videoURL));
    }

    @Test
    public void onesOwnPostIsEditedAndDeleted() throws Exception {
        Posts.publish(TestBackend.token(bob), "Bob's words", 0);
        Posts.publish(myToken, "First words", 0);
        // alice's post, the newer, sits at 1 and bob's at 2.
        MainActivity main = main(3);
        RecyclerView list = list(main);

        PopupMenu popup = options(list, 1);
        // Edit turns the row into an editor filled with the current status.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.Edit));
        View row = Screens.row(list, 1);
        EditText editor = (EditText) row.findViewById(R.id.StatusWrapper);
        assertEquals("First words", editor.getText().toString());
        editor.setText("Better words");
        // Save sends the text to the backend; the row and the feed then both show it.
        row.findViewById(R.id.SaveBtn).performClick();
        TestBackend.waitUntil(() -> "Better words".equals(text(Screens.row(list, 1), R.id.status).getText().toString()));
        assertEquals("Better words", TestBackend.list("posts/feed/1", myToken).get(0).getAsJsonObject().get("FeedStatus").getAsString());

        popup = options(list, 1);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.Delete));
        // Delete first asks for confirmation; only the positive button deletes.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Make_sure_delete_post),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deleted post's row leaves the list at once, without a pull.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Bob's words", text(Screens.row(list, 1), R.id.status).getText().toString());
        // alice's own posts, page 1, are empty, so the server removed the post and not just the
        // row.
        assertEquals(0, TestBackend.list("posts/user/" + me + "/1", myToken).size());
    }

    /** Edits the post of the row through its options menu and saves the text. */
    private void edit(RecyclerView list, int position, String text) {
        // The helper opens the editor and saves in one go; the wait for the saved text is left to
        // the caller.
        PopupMenu popup = options(list, position);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.Edit));
        View row = Screens.row(list, position);
        ((EditText) row.findViewById(R.id.StatusWrapper)).setText(text);
        View save = row.findViewById(R.id.SaveBtn);
        // isShown needs the button and every parent to be visible, so this fails when the editor
        // did not open.
        assertTrue("no save button", save.isShown());
        save.performClick();
    }

    // A saved edit leaves no check mark behind. The row rebinds after the edit, so a check mark
    // left on its views would turn up on the row that next takes them, here after a like.
    @Test
    public void anEditedPostIsEditedAgainAndNoRowKeepsTheCheckMark() throws Exception {
        Posts.publish(myToken, "First words", 0);
        MainActivity main = main(2);
        RecyclerView list = list(main);

        edit(list, 1, "Better words");
        TestBackend.waitUntil(() -> "Better words".equals(text(Screens.row(list, 1), R.id.status).getText().toString()));
        Screens.row(list, 1).findViewById(R.id.LikeBtn).performClick();
        TestBackend.waitUntil(() -> "1".equals(text(Screens.row(list, 1), R.id.LikesCounter).getText().toString()));
        // The like forces another rebind of the row after the edit, which is where a leftover
        // check mark would show.
        assertEquals(View.GONE, Screens.row(list, 1).findViewById(R.id.AnimFeedBtn).getVisibility());
        // The closed editor keeps its save button for the next edit.
        assertEquals(View.VISIBLE, Screens.row(list, 1).findViewById(R.id.SaveBtn).getVisibility());

        // A second edit goes through the same helper, so the save button must be shown again in
        // the reopened editor.
        edit(list, 1, "Best words");
        TestBackend.waitUntil(() -> "Best words".equals(text(Screens.row(list, 1), R.id.status).getText().toString()));
        assertEquals("Best words", TestBackend.list("posts/feed/1", myToken).get(0).getAsJsonObject().get("FeedStatus").getAsString());
    }

    @Test
    public void thePullSpinnerStopsWhenTheFeedCannotLoadAndOffline() throws Exception {
        Posts.publish(myToken, "Mine", 0);
        MainActivity main = main(2);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.swipeHome);

        // Screens.pullFailingThenOffline drives the pull through a failing load and then without a
        // connection.
        Screens.pullFailingThenOffline(refresh);
        // The failed refreshes leave the post already shown in place.
        assertEquals("Mine", text(Screens.row(list(main), 1), R.id.status).getText().toString());
    }

    // A row waiting for its layout after a reload has no post: a tap on it does nothing. Scrolled
    // away, a row's views show other posts with no editor, and a delete answered meanwhile takes
    // off the post chosen.
    @Test
    public void rowsWaitingForTheirLayoutOrReusedActOnTheirOwnPost() throws Exception {
        for (int i = 1; i <= 8; i++) {
            Posts.publish(myToken, "Mine " + i, 0);
        }
        // Eight posts fit one page, so nine items.
        MainActivity main = main(9);
        RecyclerView list = list(main);
        View comments = Screens.row(list, 1).findViewById(R.id.CommentBtn);
        // After notifyDataSetChanged a holder has no adapter position until the next layout, so
        // the comment button held from before belongs to no post.
        list.getAdapter().notifyDataSetChanged();
        comments.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // With no views kept aside, a row scrolled off lends its views to the next row coming in.
        list.setItemViewCacheSize(0);
        // Row 1 holds Mine 8; its editor is opened before scrolling.
        PopupMenu popup = options(list, 1);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.Edit));
        // A 300 px height fits only a few rows, so scrolling 100 px at a time moves row 1 off
        // screen and lends its views to rows coming in.
        Screens.layout(list, 300);
        for (int step = 0; step < 40; step++) {
            list.scrollBy(0, 100);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Position 1 is skipped, since it is the row with the open editor; every other row
                // must have its edit area hidden.
                if (list.getChildAdapterPosition(row) > 1) {
                    assertEquals(View.GONE, row.findViewById(R.id.EditLayout).getVisibility());
                }
            }
        }

        // Delete is chosen on row 1, Mine 8, and confirmed only after a layout, and the list is
        // scrolled far away while the answer comes in.
        popup = options(list, 1);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.Delete));
        Screens.layout(list, 300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Posts.scroll(list, 4000);
        // Eight items are the seven remaining posts plus the extra item.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 8);
        // Posts.texts collects the status texts from position 1 on; Mine 8 alone is gone and the
        // other seven remain.
        List<String> shown = Posts.texts(list, 1, R.id.status);
        assertFalse(shown.contains("Mine 8"));
        assertTrue(shown.containsAll(Arrays.asList("Mine 1", "Mine 2", "Mine 3", "Mine 4", "Mine 5", "Mine 6", "Mine 7")));
    }
}
