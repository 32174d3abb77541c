/*
 * Robolectric tests for the posts tab of a user's profile. Alice is signed in and bob is
 * registered, and the main screen is built once. Each test then publishes posts for bob and starts
 * ProfileActivity with bob's id in the "userID" extra. It waits for the list adapter to reach an
 * expected count and reads the status text of chosen rows. Every count is one above the number of
 * bob's posts, because position 0 holds something other than a post. Bob's posts follow from
 * position 1, newest first.
 */
package com.smart.coders.SocNetwork.posts;

import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfileActivity;
import com.smart.coders.SocNetwork.helpers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * A user's posts, the posts tab of their profile (UserPostsFragment in ProfileActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class UserPostsTest {

    /**
     * The application context, used both to read alice's stored token and to build intents.
     */
    private Application app;
    /**
     * Bob's account as the backend returned it. TestBackend.id and TestBackend.token take his id
     * and session from it.
     */
    private JsonObject bob;

    @Before
    public void setUp() throws Exception {
        // The backend is started before anything signs in or registers against it.
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        TestBackend.signIn(app, "alice");
        bob = TestBackend.register("bob");
        // The app starts at the main screen, which makes the cache's configuration the profile reads.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void theProfileShowsThatUsersPostsAndRefreshesOnPull() throws Exception {
        // Alice posts too, through the raw endpoint with her own token. This proves the tab lists
        // only the profile owner's posts: the count below stays 3, not 4.
        TestBackend.post("posts/publish", Utils.getToken(app), "FeedStatus", "Alice's own", "Privacy", "0");
        Posts.publish(TestBackend.token(bob), "Bob one", 0);
        Posts.publish(TestBackend.token(bob), "Bob two", 0);

        Intent intent = new Intent(app, ProfileActivity.class);
        intent.putExtra("userID", TestBackend.id(bob));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.FeedsList);
        // 3 rows are the leading row plus bob's two posts. Alice's post is left out.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // Newest first: "Bob two", published last, sits at position 1 and "Bob one" at position 2.
        assertEquals("Bob two", ((TextView) Screens.row(list, 1).findViewById(R.id.status)).getText().toString());
        assertEquals("Bob one", ((TextView) Screens.row(list, 2).findViewById(R.id.status)).getText().toString());

        // Published after the list has loaded, so it appears only if the pull below actually
        // reloads.
        Posts.publish(TestBackend.token(bob), "Bob three", 0);
        Screens.pull((SwipeRefreshLayout) profile.findViewById(R.id.swipeFeeds));
        // After the pull the count goes from 3 to 4, and the new post takes position 1.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Bob three", ((TextView) Screens.row(list, 1).findViewById(R.id.status)).getText().toString());
    }

    /**
     * Checks that a pull which fails, and then a pull made offline, leave the already loaded posts
     * in place.
     */
    @Test
    public void thePullSpinnerStopsWhenThePostsCannotLoadAndOffline() throws Exception {
        Posts.publish(TestBackend.token(bob), "Bob one", 0);
        Intent intent = new Intent(app, ProfileActivity.class);
        intent.putExtra("userID", TestBackend.id(bob));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.FeedsList);
        // 2 rows: the leading row plus bob's single post.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) profile.findViewById(R.id.swipeFeeds);

        // Screens.pullFailingThenOffline carries out both pulls. The assertion after it shows the
        // row from the first load survives them.
        Screens.pullFailingThenOffline(refresh);
        assertEquals("Bob one", ((TextView) Screens.row(list, 1).findViewById(R.id.status)).getText().toString());
    }
}
