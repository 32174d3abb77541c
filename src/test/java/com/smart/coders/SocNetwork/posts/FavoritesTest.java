package com.smart.coders.SocNetwork.posts;

import android.app.Application;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.helpers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Favourites, opened from the main screen's drawer (FavoritesFragment and FavoritesAdapter): the
 * liked posts, and an unlike that takes one off the list.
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

    @Test
    public void showsTheLikedPostsAndUnlikingRemovesOne() throws Exception {
        int first = Posts.publish(TestBackend.token(bob), "Liked first", 0);
        Posts.publish(TestBackend.token(bob), "Not liked", 0);
        int second = Posts.publish(TestBackend.token(bob), "Liked second", 0);
        TestBackend.post("posts/like", myToken, "FeedID", String.valueOf(first));
        TestBackend.post("posts/like", myToken, "FeedID", String.valueOf(second));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigation = (NavigationView) main.findViewById(R.id.drawerNav);
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.FavoritesItem));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.FavoritesList);
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Liked second", ((TextView) Posts.row(list, 1).findViewById(R.id.status)).getText().toString());
        assertEquals("Liked first", ((TextView) Posts.row(list, 2).findViewById(R.id.status)).getText().toString());

        Posts.row(list, 1).findViewById(R.id.LikeBtn).performClick();
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Liked first", ((TextView) Posts.row(list, 1).findViewById(R.id.status)).getText().toString());
        assertEquals(1, TestBackend.list("posts/favorites/1", myToken).size());
        assertEquals(first, TestBackend.list("posts/favorites/1", myToken).get(0).getAsJsonObject().get("id").getAsInt());
    }
}
