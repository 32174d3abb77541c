package com.smart.coders.SocNetwork.posts;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.helpers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Favourites, opened from the main screen's drawer (FavoritesFragment and FavoritesAdapter): the
 * liked posts, and an unlike or a delete that takes one off the list.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private Application app;
    private String myToken;
    private JsonObject bob;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        TestBackend.signIn(app, "alice");
        myToken = Utils.getToken(app);
        bob = TestBackend.register("bob");
    }

    /** Favourites, opened from the drawer, once the list shows that many rows. */
    private static RecyclerView favorites(int rows) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.drawer(main, R.id.FavoritesItem);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.FavoritesList);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    @Test
    public void showsTheLikedPostsAndUnlikingRemovesOne() throws Exception {
        int first = Posts.publish(TestBackend.token(bob), "Liked first", 0);
        Posts.publish(TestBackend.token(bob), "Not liked", 0);
        int second = Posts.publishFile(TestBackend.token(bob), "Liked second", "sun.png", "image/png", TestBackend.png(0x3366CC));
        TestBackend.post("posts/like", myToken, "FeedID", String.valueOf(first));
        TestBackend.post("posts/like", myToken, "FeedID", String.valueOf(second));

        RecyclerView list = favorites(3);
        assertEquals("Liked second", ((TextView) Screens.row(list, 1).findViewById(R.id.status)).getText().toString());
        assertEquals("Liked first", ((TextView) Screens.row(list, 2).findViewById(R.id.status)).getText().toString());

        Screens.row(list, 1).findViewById(R.id.LikeBtn).performClick();
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        View row = Screens.row(list, 1);
        assertEquals("Liked first", ((TextView) row.findViewById(R.id.status)).getText().toString());
        // The row showed the picture of the unliked post; the text post it holds now shows none.
        assertEquals(View.GONE, row.findViewById(R.id.imagePreview).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.frameVideo).getVisibility());
        assertEquals(1, TestBackend.list("posts/favorites/1", myToken).size());
        assertEquals(first, TestBackend.list("posts/favorites/1", myToken).get(0).getAsJsonObject().get("id").getAsInt());
    }

    /** Edits the post of the row through its options menu and saves the text. */
    private static void edit(RecyclerView list, int position, String text) {
        Screens.row(list, position).findViewById(R.id.optionBtn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.Edit));
        View row = Screens.row(list, position);
        ((EditText) row.findViewById(R.id.StatusWrapper)).setText(text);
        View save = row.findViewById(R.id.SaveBtn);
        assertTrue("no save button", save.isShown());
        save.performClick();
    }

    private static String status(RecyclerView list, int position) {
        return ((TextView) Screens.row(list, position).findViewById(R.id.status)).getText().toString();
    }

    // A saved edit leaves no check mark behind. The rows rebind after an edit, so a check mark left
    // on the edited row's views would turn up on the row that next takes them, here the next post
    // edited.
    @Test
    public void anEditedPostIsEditedAgainAndNoRowKeepsTheCheckMark() throws Exception {
        TestBackend.post("posts/like", myToken, "FeedID", String.valueOf(Posts.publish(myToken, "Frist", 0)));
        TestBackend.post("posts/like", myToken, "FeedID", String.valueOf(Posts.publish(myToken, "Secnd", 0)));
        RecyclerView list = favorites(3);

        edit(list, 1, "Second");
        TestBackend.waitUntil(() -> "Second".equals(status(list, 1)));
        edit(list, 2, "First");
        TestBackend.waitUntil(() -> "First".equals(status(list, 2)));

        assertEquals(View.GONE, Screens.row(list, 2).findViewById(R.id.AnimFeedBtn).getVisibility());
        // The closed editor keeps its save button for the next edit.
        assertEquals(View.VISIBLE, Screens.row(list, 2).findViewById(R.id.SaveBtn).getVisibility());
        edit(list, 2, "First!");
        TestBackend.waitUntil(() -> "First!".equals(status(list, 2)));
        assertEquals("First!", TestBackend.list("posts/favorites/1", myToken).get(1).getAsJsonObject().get("FeedStatus").getAsString());

        // Deleting one's own post takes its row off the list at once.
        Screens.row(list, 1).findViewById(R.id.optionBtn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.Delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("First!", status(list, 1));
    }

    @Test
    public void thePullSpinnerStopsWhenFavouritesCannotLoadAndOffline() throws Exception {
        TestBackend.post("posts/like", myToken, "FeedID", String.valueOf(Posts.publish(TestBackend.token(bob), "Liked", 0)));
        RecyclerView list = favorites(2);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getRootView().findViewById(R.id.swipeFavorites);

        Screens.pullFailingThenOffline(refresh);
        assertEquals("Liked", status(list, 1));
    }

    // A row waiting for its layout after a reload has no post: a tap on it does nothing. Scrolled
    // away, a row's views show other posts, and an unlike answered meanwhile takes off the post
    // unliked.
    @Test
    public void rowsWaitingForTheirLayoutOrReusedActOnTheirOwnPost() throws Exception {
        for (int i = 1; i <= 8; i++) {
            TestBackend.post("posts/like", myToken, "FeedID", String.valueOf(Posts.publish(TestBackend.token(bob), "Liked " + i, 0)));
        }
        RecyclerView list = favorites(9);
        View comments = Screens.row(list, 1).findViewById(R.id.CommentBtn);
        list.getAdapter().notifyDataSetChanged();
        comments.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // With no views kept aside, a row scrolled off lends its views to the next row coming in.
        list.setItemViewCacheSize(0);
        View unlike = Screens.row(list, 1).findViewById(R.id.LikeBtn);
        Screens.layout(list, 300);
        unlike.performClick();
        Posts.scroll(list, 4000);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 8);
        List<String> shown = Posts.texts(list, 1, R.id.status);
        assertFalse(shown.contains("Liked 8"));
        assertTrue(shown.containsAll(Arrays.asList("Liked 1", "Liked 2", "Liked 3", "Liked 4", "Liked 5", "Liked 6", "Liked 7")));
    }
}
