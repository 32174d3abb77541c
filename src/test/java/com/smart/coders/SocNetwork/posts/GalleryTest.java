/*
 * Opens bob's ProfileActivity as alice and checks his gallery grid, after setUp starts the
 * backend, signs alice in, registers bob and runs MainActivity once. Posts are published as bob;
 * only pictures and videos reach the grid, which, like the feed, holds one item more than its
 * cells, so one picture gives 2. Cells are tapped and the started intents compared with what
 * posts/gallery lists.
 */
package com.smart.coders.SocNetwork.posts;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.media.VideoPlayerActivity;
import com.smart.coders.SocNetwork.activities.posts.SinglePostActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfileActivity;
import com.smart.coders.SocNetwork.helpers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's gallery, the pictures and videos tab of their profile (UserGalleryFragment and
 * UserGalleryPostsAdapter in ProfileActivity): its cells, Load More, and a tap on a cell.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Context for building the profile intent and reading alice's token.
     */
    private Application app;
    /**
     * bob's account as register returns it; his id opens the profile and his token publishes into
     * it.
     */
    private JsonObject bob;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        TestBackend.signIn(app, "alice");
        bob = TestBackend.register("bob");
        // The app starts at the main screen, which makes the cache's configuration the profile reads.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Builds and sets up the profile activity for bob's id; each call makes a new activity.
     */
    private ProfileActivity profile() {
        Intent intent = new Intent(app, ProfileActivity.class);
        intent.putExtra("userID", TestBackend.id(bob));
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    @Test
    public void showsPicturesAndVideosAndLoadMoreBringsTheNextPage() throws Exception {
        // The video goes first, so it is the oldest post; eleven pictures and one text post
        // follow.
        Posts.publishFile(TestBackend.token(bob), null, "first.mp4", "video/mp4", new byte[]{1, 2, 3});
        for (int i = 0; i < 11; i++) {
            Posts.publishFile(TestBackend.token(bob), "Picture " + i, "p" + i + ".png", "image/png", TestBackend.png(0x3366CC));
        }
        Posts.publish(TestBackend.token(bob), "Only text, not in the gallery", 0);

        ProfileActivity profile = profile();
        RecyclerView grid = (RecyclerView) profile.findViewById(R.id.GalleryList);
        // Newest first, page one holds Picture 10 down to Picture 1, ten cells plus the extra
        // item; the text post is not counted.
        TestBackend.waitUntil(() -> grid.getAdapter().getItemCount() == 11);
        assertEquals(View.VISIBLE, Screens.row(grid, 1).findViewById(R.id.imagePreview).getVisibility());

        profile.findViewById(R.id.LoadMoreBtn).performClick();
        // Load More brings Picture 0 and the video, so 12 cells plus the extra item give 13, with
        // the video at 12.
        TestBackend.waitUntil(() -> grid.getAdapter().getItemCount() == 13);
        // The count is checked again after things settle, so no further page was added.
        TestBackend.settle();
        assertEquals(13, grid.getAdapter().getItemCount());
        View video = Screens.row(grid, 12);
        assertEquals(View.VISIBLE, video.findViewById(R.id.frameVideo).getVisibility());
        // A video cell shows its video frame and hides the picture.
        assertEquals(View.GONE, video.findViewById(R.id.imagePreview).getVisibility());

        // Scrolled to the bottom (the 13 cells fit 800 px, so the grid is laid out 300 px high),
        // the grid asks for page 3, which holds nothing more.
        Screens.layout(grid, 300);
        grid.scrollBy(0, 100000);
        TestBackend.settle();
        assertEquals(13, grid.getAdapter().getItemCount());
    }

    @Test
    public void aVideoCellPlaysTheVideoAndAPictureCellOpensThePost() throws Exception {
        Posts.publishFile(TestBackend.token(bob), null, "clip.mp4", "video/mp4", new byte[]{1, 2, 3});
        int picture = Posts.publishFile(TestBackend.token(bob), "Sun", "sun.png", "image/png", TestBackend.png(0x3366CC));
        // The gallery lists newest first, so index 0 is the picture and index 1 the video.
        JsonArray gallery = TestBackend.list("posts/gallery/" + TestBackend.id(bob) + "/1", Utils.getToken(app));
        String videoURL = gallery.get(1).getAsJsonObject().get("VideoURL").getAsString();

        ProfileActivity profile = profile();
        RecyclerView grid = (RecyclerView) profile.findViewById(R.id.GalleryList);
        // Two cells plus the extra item; the older video is at position 2 and the picture at 1.
        TestBackend.waitUntil(() -> grid.getAdapter().getItemCount() == 3);

        Screens.row(grid, 2).findViewById(R.id.btnPlay).performClick();
        Intent play = shadowOf(profile).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets a full address ending with BASE_PATH plus the gallery's VideoURL.
        assertTrue(play.getStringExtra("uri").endsWith(Backend.BASE_PATH + videoURL));

        Screens.row(grid, 1).performClick();
        Intent single = shadowOf(profile).getNextStartedActivity();
        assertEquals(SinglePostActivity.class.getName(), single.getComponent().getClassName());
        // A picture cell opens the single post with its id and its author's id.
        assertEquals(picture, single.getIntExtra("FeedID", 0));
        assertEquals(TestBackend.id(bob), single.getIntExtra("userID", 0));
    }

    // A cell waiting for its layout after a reload has no post: a tap on it does nothing.
    @Test
    public void aTapOnACellWaitingForItsLayoutDoesNothing() throws Exception {
        Posts.publishFile(TestBackend.token(bob), "Sun", "sun.png", "image/png", TestBackend.png(0x3366CC));
        ProfileActivity profile = profile();
        RecyclerView grid = (RecyclerView) profile.findViewById(R.id.GalleryList);
        TestBackend.waitUntil(() -> grid.getAdapter().getItemCount() == 2);

        View cell = Screens.row(grid, 1);
        // After notifyDataSetChanged the held cell has no adapter position until the next layout.
        grid.getAdapter().notifyDataSetChanged();
        cell.performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());
        // The cell fetched again is bound to the post, so this tap opens it.
        Screens.row(grid, 1).performClick();
        assertEquals(SinglePostActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
