/*
 * Robolectric tests of the main screen: the launcher without a session, the cached drawer header,
 * left-drawer navigation, sign-out, the online status preference, the right drawer's friends list
 * and the floating action menu. Each test starts TestBackend, and signIn stores a session in the
 * app while keeping its token and id for direct backend calls. launch builds MainActivity through
 * its whole start-up, and nextStarted reads the next intent the screen asked to start. Drawer
 * slides move on only as the main looper's clock advances and the window is drawn, so the drawer
 * tests call frames inside their waits.
 */
package com.smart.coders.SocNetwork.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.friends.People;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.authentication.LoginRegisterActivity;
import com.smart.coders.SocNetwork.activities.friends.FriendsChatActivity;
import com.smart.coders.SocNetwork.activities.friends.SearchFriendsActivity;
import com.smart.coders.SocNetwork.activities.messages.MessagingActivity;
import com.smart.coders.SocNetwork.activities.posts.PublishActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfileActivity;
import com.smart.coders.SocNetwork.fragments.extra.DisclaimerFragment;
import com.smart.coders.SocNetwork.fragments.extra.FeedBackFragment;
import com.smart.coders.SocNetwork.fragments.extra.SettingsFragment;
import com.smart.coders.SocNetwork.fragments.friends.FriendsFragment;
import com.smart.coders.SocNetwork.fragments.messages.ConversationsFragment;
import com.smart.coders.SocNetwork.fragments.posts.FavoritesFragment;
import com.smart.coders.SocNetwork.fragments.posts.HomeFragment;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.preferences.UserPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application context, used for the session, system services and preferences.
     */
    private Context context;
    /**
     * The signed-in user's token and id, set by signIn and left null and 0 until it runs.
     */
    private String token;
    private int id;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** Registers the user and keeps the session in the app, as the sign-in screen does. */
    private void signIn(String name) throws Exception {
        JsonObject login = TestBackend.signIn(context, name);
        token = TestBackend.token(login);
        id = TestBackend.id(login);
    }

    /** Waits until the backend shows the signed-in user with the status. */
    private void waitForStatus(String status) throws Exception {
        // The wait's condition cannot throw checked exceptions, so a failed read of the user is
        // rethrown as an AssertionError.
        TestBackend.waitUntil(() -> {
            try {
                return People.user(id, token).get("UserStatus").getAsString().equals(status);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private MainActivity launch() {
        // setup runs create, start and resume and makes the window visible, so the first load has
        // been requested when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The right drawer's profile card. */
    private static View card(MainActivity activity) {
        return activity.findViewById(R.id.General_button);
    }

    private Intent nextStarted(MainActivity activity) {
        // Each call consumes one recorded intent and gives null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Half a second of frames: the main looper's clock moves on a frame at a time and the screen
     * is laid out and drawn, which moves the drawers' slides on.
     */
    private static void frames(MainActivity activity) {
        // The decor view must already have a size, because createBitmap rejects a width or height
        // of 0.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 30 steps of 16 ms is 480 ms. Each step idles the looper to the new time and then draws,
        // so draw-driven slides advance.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    @Test
    public void withoutSessionTheLauncherOpensSignIn() {
        // Resolving the launcher intent through the package manager proves MainActivity is the
        // app's entry point.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launched = context.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), launched.activityInfo.name);

        // Only create is run: with no session, the screen starts sign-in and finishes within it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).create().get();
        assertEquals(LoginRegisterActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerHeaderShowsTheUserFreshThenCached() throws Exception {
        signIn("alice");
        final MainActivity activity = launch();
        // The first launch has to wait for the backend's answer before the header shows the user.
        TestBackend.waitUntil(() -> text(card(activity), R.id.UserName).equals("alice Tester"));
        assertEquals("Tester", text(card(activity), R.id.UserJob));
        activity.finish();

        // Offline, the next start fills the header from the user kept then.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself offline. The second launch has no server
        // answer to wait for, so the cached user is asserted at once.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = launch();
        assertEquals("alice Tester", text(card(offline), R.id.UserName));
        assertEquals("Tester", text(card(offline), R.id.UserJob));
    }

    @Test
    public void leftDrawerSwitchesScreens() throws Exception {
        signIn("alice");
        MainActivity activity = launch();
        // The home screen is shown at start, before any drawer item is chosen.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        NavigationView navigation = activity.findViewById(R.id.drawerNav);
        // items and screens are parallel arrays. Home comes last, so switching back to the first
        // screen is checked as well.
        int[] items = {R.id.FavoritesItem, R.id.FriendsItem, R.id.ConversationsItem, R.id.SettingsItem,
                R.id.FeedBackItem, R.id.DisclaimerItem, R.id.HomeItem};
        Class<?>[] screens = {FavoritesFragment.class, FriendsFragment.class, ConversationsFragment.class,
                SettingsFragment.class, FeedBackFragment.class, DisclaimerFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            Screens.drawer(activity, items[i]);
            TestBackend.settle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(screens[i], shown.getClass());
            // The drawer marks the chosen item checked as well as swapping the fragment.
            assertTrue(navigation.getMenu().findItem(items[i]).isChecked());
        }
        // None of the drawer's screen items start an activity; all of them swap fragments in
        // place.
        assertNull(nextStarted(activity));
    }

    @Test
    public void signOutGoesOfflineClearsSessionAndOpensSignIn() throws Exception {
        signIn("alice");
        MainActivity activity = launch();
        // Signed in with the ChangeStatus preference on, the user shows online.
        waitForStatus("online");
        // Sign-out through the left drawer.
        Screens.drawer(activity, R.id.SignOutItem);

        // The token and id are cleared before this returns, so they are asserted without waiting.
        // The offline status reaches the backend later, so it is waited for.
        assertNull(Utils.getToken(activity));
        assertEquals(0, Utils.getID(activity));
        assertTrue(activity.isFinishing());
        assertEquals(LoginRegisterActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        waitForStatus("offline");
    }

    @Test
    public void statusFollowsTheChangeStatusPreference() throws Exception {
        signIn("alice");
        launch();
        // With the preference at its default, the user is set online on start.
        waitForStatus("online");

        // Turned off: the next start marks the user offline.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(UserPreference.KEY_CHANGE_STATUS, false).commit();
        // commit writes synchronously, so the new launch reads the preference already turned off.
        launch();
        waitForStatus("offline");
    }

    @Test
    public void rightDrawerShowsProfileAndFriendsToChat() throws Exception {
        JsonObject bob = TestBackend.register("bob");
        JsonObject carol = TestBackend.register("carol");
        signIn("alice");
        // bob becomes alice's friend: she posts the request with her token, and he accepts with
        // his.
        TestBackend.post("friends/request", token, "userID", bob.get("id").getAsString());
        TestBackend.post("friends/accept", bob.get("token").getAsString(), "userID", String.valueOf(id));

        final MainActivity activity = launch();
        // Opens the right drawer through its toolbar menu item.
        shadowOf(activity).clickMenuItem(R.id.openRightDrawer);
        final RecyclerView list = activity.findViewById(R.id.friendsChatList);
        // getChildCount counts laid-out rows, which only appear as frames run. 1 means bob's row
        // is drawn.
        TestBackend.waitUntil(() -> {
            frames(activity);
            return list.getChildCount() == 1;
        });
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawerLayoutRight)).isDrawerOpen(GravityCompat.END));
        assertEquals("bob Tester", text(list.getChildAt(0), R.id.UserName));

        // Pull to refresh brings a new friend.
        TestBackend.post("friends/request", token, "userID", carol.get("id").getAsString());
        TestBackend.post("friends/accept", carol.get("token").getAsString(), "userID", String.valueOf(id));
        final SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeFriendsChat);
        // carol's friendship is made after the first load, so only a refresh can bring her row.
        Screens.pull(swipe);
        TestBackend.waitUntil(() -> {
            frames(activity);
            return list.getChildCount() == 2;
        });
        // The spinner has stopped once the refresh has answered.
        assertFalse(swipe.isRefreshing());

        // A tap opens the chat with that friend.
        int row = text(list.getChildAt(0), R.id.UserName).equals("bob Tester") ? 0 : 1;
        list.getChildAt(row).performClick();
        Intent chat = nextStarted(activity);
        assertEquals(MessagingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.get("id").getAsInt(), chat.getIntExtra("recipientID", 0));
        // No conversation exists yet, so the chat opens with conversationID 0. The default of -1
        // would show a missing extra.
        assertEquals(0, chat.getIntExtra("conversationID", -1));

        // The profile card (last: it pauses this screen for its transition) opens the user's own profile.
        TestBackend.waitUntil(() -> text(card(activity), R.id.UserName).equals("alice Tester"));
        activity.findViewById(R.id.General_button).performClick();
        Intent profile = nextStarted(activity);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The card opens the signed-in user's own profile.
        assertEquals(id, profile.getIntExtra("userID", 0));
    }

    @Test
    public void floatingMenuOpensSearchPublishAndNewConversation() throws Exception {
        signIn("alice");
        MainActivity activity = launch();
        FloatingActionMenu menu = activity.findViewById(R.id.floating_menu);
        View backdrop = activity.findViewById(R.id.floating_background);
        // The pressed colour is checked before and while the menu is open, so opening it must not
        // change the colour.
        int pressed = activity.getResources().getColor(R.color.colorGreenVeryDark);
        assertEquals(pressed, menu.getMenuButtonColorPressed());

        // buttons and screens are parallel arrays. The menu is reopened for each button, since
        // each tap closes it.
        int[] buttons = {R.id.searchBtn, R.id.btnPublish, R.id.new_conversation};
        Class<?>[] screens = {SearchFriendsActivity.class, PublishActivity.class, FriendsChatActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menuButton(menu).performClick();
            TestBackend.settle();
            assertTrue(menu.isOpened());
            assertEquals(View.VISIBLE, backdrop.getVisibility());
            assertEquals(pressed, menu.getMenuButtonColorPressed());

            activity.findViewById(buttons[i]).performClick();
            // Each child button starts its screen, and then the menu closes and the backdrop
            // hides.
            assertEquals(screens[i].getName(), nextStarted(activity).getComponent().getClassName());
            TestBackend.settle();
            assertFalse(menu.isOpened());
            assertEquals(View.GONE, backdrop.getVisibility());
        }
    }

    @Test
    public void menuButtonClosesAnOpenRightDrawerInsteadOfRevealing() throws Exception {
        signIn("alice");
        MainActivity activity = launch();
        // The right drawer is opened first, and frames lets its slide finish before the check.
        shadowOf(activity).clickMenuItem(R.id.openRightDrawer);
        frames(activity);
        DrawerLayout right = activity.findViewById(R.id.drawerLayoutRight);
        assertTrue(right.isDrawerOpen(GravityCompat.END));

        // With the right drawer open, the menu button closes the drawer instead of opening the
        // menu.
        menuButton((FloatingActionMenu) activity.findViewById(R.id.floating_menu)).performClick();
        frames(activity);
        // isDrawerVisible false means the drawer has slid fully shut, which is stronger than not
        // being open.
        assertFalse(right.isDrawerVisible(GravityCompat.END));
        // The backdrop stays hidden, showing the menu did not open.
        assertEquals(View.GONE, activity.findViewById(R.id.floating_background).getVisibility());
    }

    /** The menu's own round button: the one child button the layout does not name. */
    private static View menuButton(FloatingActionMenu menu) {
        // The first FloatingActionButton child without an id is taken. The AssertionError fires if
        // the layout names every button.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && child.getId() == View.NO_ID) {
                return child;
            }
        }
        throw new AssertionError("no menu button");
    }

    @Test
    public void theFriendsDrawerSpinnerStopsWhenTheRequestFailsOrOffline() throws Exception {
        signIn("alice");
        MainActivity activity = launch();
        // settle lets the first load finish, so the spinner checks that follow see only the pulls'
        // requests.
        TestBackend.settle();
        Screens.pullFailingThenOffline((SwipeRefreshLayout) activity.findViewById(R.id.swipeFriendsChat));
    }
}
