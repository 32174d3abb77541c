/*
 * Robolectric tests for ProfileActivity and its ForApiUnder19 variant, as alice sees other users
 * and herself. Each test arranges relations on the backend through TestBackend and People and
 * opens the screen with the "userID" extra. open waits until the info tab shows the full name; the
 * tests then read the info tab, the tab lists and the options popup. A relation change makes the
 * profile finish and start itself again, and reloaded follows that restart so checks run on the
 * new instance. Later tests cover answers that arrive after the screen closes, failed requests and
 * no network.
 */
package com.smart.coders.SocNetwork.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.authentication.LoginRegisterActivity;
import com.smart.coders.SocNetwork.activities.messages.MessagingActivity;
import com.smart.coders.SocNetwork.activities.profile.EditProfileActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfileActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfileActivityForApiUnder19;
import com.smart.coders.SocNetwork.activities.profile.ProfilePreviewActivity;
import com.smart.coders.SocNetwork.adapters.friends.UserFriendsAdapter;
import com.smart.coders.SocNetwork.friends.People;
import com.smart.coders.SocNetwork.fragments.friends.UserFriendsFragment;
import com.smart.coders.SocNetwork.fragments.friends.UserInfoFragment;
import com.smart.coders.SocNetwork.fragments.posts.UserGalleryFragment;
import com.smart.coders.SocNetwork.fragments.posts.UserPostsFragment;
import com.smart.coders.SocNetwork.helpers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's profile (ProfileActivity with UserInfoFragment, UserGalleryFragment, UserPostsFragment
 * and UserFriendsFragment), seen by alice, started as its callers start it: with the "userID" extra.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Alice is the signed-in viewer in every test. Bob, registered as "bobby", is the usual
     * profile being viewed.
     */
    private JsonObject alice;
    private JsonObject bob;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        alice = TestBackend.signIn(RuntimeEnvironment.getApplication(), "alice");
        bob = TestBackend.register("bobby");
        People.main();
    }

    /**
     * Builds the intent the way the profile's callers do, with the viewed user's id as the int
     * extra "userID".
     */
    static Intent profileIntent(int userId) {
        return new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("userID", userId);
    }

    /**
     * Scans the activity's attached fragments and returns the first one of the given type. If none
     * is attached it fails the test with an AssertionError naming the type.
     */
    static <T extends Fragment> T fragment(FragmentActivity profile, Class<T> type) {
        for (Fragment fragment : profile.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Starts the profile and waits until its info tab shows the user's name. */
    static ProfileActivity open(Intent intent, String fullName) throws Exception {
        // setup() takes the activity through create, start and resume. The wait covers the
        // asynchronous load of the user.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        TestBackend.waitUntil(() -> fullName.equals(text(info(profile), R.id.FullName)));
        return profile;
    }

    /**
     * The info tab's root view, where the name, counters, buttons and options button live.
     */
    static View info(FragmentActivity profile) {
        return fragment(profile, UserInfoFragment.class).getView();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Returns a View visibility constant, such as VISIBLE or GONE, compared directly in the
     * assertions.
     */
    static int shown(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    /** Opens the options menu of the info tab; answers the ids of the items it offers. */
    static List<Integer> options(ProfileActivity profile) {
        // A hidden options button yields null rather than an empty list. The tests use null to
        // mean no menu is offered at all.
        View option = info(profile).findViewById(R.id.optionBtn);
        if (option.getVisibility() != View.VISIBLE) {
            return null;
        }
        option.performClick();
        // The popup's items are read in menu order. This order is what the assertEquals against
        // ids(...) compares.
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }

    /** Picks an item of the options menu, as a tap on it does. */
    static void choose(ProfileActivity profile, int itemId) {
        // Clicking the button builds the popup, and its item listener is then called directly with
        // the item found by id.
        info(profile).findViewById(R.id.optionBtn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Waits until the profile reloads itself (finished and started again with its intent). */
    static ProfileActivity reloaded(ProfileActivity profile, String fullName) throws Exception {
        // A relation change finishes the current instance. Only after that is the replacement
        // intent queued.
        TestBackend.waitUntil(profile::isFinishing);
        Intent again = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), again.getComponent().getClassName());
        // The restarted profile is opened again from the same intent and waited on until it shows
        // the name. Tests must go on with the returned instance, not the finished one.
        return open(again, fullName);
    }

    /**
     * Turns varargs into an ArrayList so it compares equal to what options returns.
     */
    private static List<Integer> ids(Integer... ids) {
        List<Integer> list = new ArrayList<>();
        for (Integer id : ids) {
            list.add(id);
        }
        return list;
    }

    @Test
    public void showsCoverPictureNameAndTheFourTabs() throws Exception {
        // Bob gets two friends, alice and carol, a picture and cover, one text post and one
        // picture post.
        JsonObject carol = TestBackend.register("carol");
        People.befriend(alice, bob);
        People.befriend(carol, bob);
        People.upload("users/update", TestBackend.token(bob),
                new Object[]{"UserImage", People.png(0x3366CC), "UserCover", People.png(0xCC6633)});
        TestBackend.post("posts/publish", TestBackend.token(bob), "FeedStatus", "hello from bob");
        People.upload("posts/publish", TestBackend.token(bob), new Object[]{"FeedFile", People.png(0x00AA00)},
                "FeedStatus", "a picture");

        ProfileActivity profile = open(profileIntent(TestBackend.id(bob)), "bobby Tester");
        CollapsingToolbarLayout toolbar = (CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar);
        assertEquals("bobby Tester", toolbar.getTitle().toString());
        // Glide loads the uploaded picture and cover from the backend in place of the letter
        // avatar (a TextDrawable) and the empty cover.
        ImageView picture = (ImageView) profile.findViewById(R.id.userProfilePicture);
        ImageView cover = (ImageView) profile.findViewById(R.id.userProfileCover);
        // Both images count as loaded only once they hold bitmaps.
        TestBackend.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable
                && cover.getDrawable() instanceof BitmapDrawable);

        TabLayout tabs = (TabLayout) profile.findViewById(R.id.tabsLayout);
        // Four tabs: info, gallery, posts and friends.
        assertEquals(4, tabs.getTabCount());

        View info = info(profile);
        assertEquals("bobby", text(info, R.id.UserName));
        assertEquals("Tester", text(info, R.id.userProfileJob));
        assertEquals("Test Street", text(info, R.id.userProfileAddress));
        // Both counters are 2: bob's two friends and his two posts.
        assertEquals("2", text(info, R.id.FriendsCounter));
        assertEquals("2", text(info, R.id.FeedsCounter));

        RecyclerView posts = (RecyclerView) fragment(profile, UserPostsFragment.class).getView().findViewById(R.id.FeedsList);
        RecyclerView gallery = (RecyclerView) fragment(profile, UserGalleryFragment.class).getView().findViewById(R.id.GalleryList);
        RecyclerView friends = (RecyclerView) fragment(profile, UserFriendsFragment.class).getView().findViewById(R.id.friendsList);
        // Each list has a leading row. Posts are 3, the leading row plus two posts; friends are 3,
        // the leading row plus alice and carol. The gallery's 2 holds the one picture post.
        TestBackend.waitUntil(() -> posts.getAdapter().getItemCount() == 3 && gallery.getAdapter().getItemCount() == 2 && friends.getAdapter().getItemCount() == 3);
        // The text post came first, so it sits below the newer picture post, at position 2.
        assertEquals("hello from bob", text(Screens.row(posts, 2), R.id.status));

        // The friends tab lists bob's friends; a row opens that user's preview.
        assertEquals("alice Tester", text(Screens.row(friends, 1), R.id.UserName));
        // Friends appear in the order they were befriended: alice at row 1, carol at row 2.
        assertEquals("carol Tester", text(Screens.row(friends, 2), R.id.UserName));
        Screens.row(friends, 2).performClick();
        Intent preview = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProfilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets carol's id in the same "userID" extra the profile itself uses.
        assertEquals(TestBackend.id(carol), preview.getIntExtra("userID", 0));
    }

    @Test
    public void theButtonsAndOptionsFitEachRelation() throws Exception {
        // Each account below stands for one relation to alice. Bob is a friend and carol is
        // blocked by her. Alice has asked david, erinn has asked alice, and grace blocks alice.
        // Frank has no relation at all.
        JsonObject carol = TestBackend.register("carol");
        JsonObject dave = TestBackend.register("david");
        JsonObject erin = TestBackend.register("erinn");
        JsonObject frank = TestBackend.register("frank");
        JsonObject grace = TestBackend.register("grace");
        People.befriend(alice, bob);
        TestBackend.post("friends/block", TestBackend.token(alice), "userID", String.valueOf(TestBackend.id(carol)));
        People.request(alice, TestBackend.id(dave));
        People.request(erin, TestBackend.id(alice));
        TestBackend.post("friends/block", TestBackend.token(grace), "userID", String.valueOf(TestBackend.id(alice)));

        ProfileActivity mine = open(profileIntent(TestBackend.id(alice)), "alice Tester");
        assertEquals(View.VISIBLE, shown(info(mine), R.id.EditProfileBtn));
        assertEquals(View.GONE, shown(info(mine), R.id.AddFriendProfileBtn));
        assertEquals(View.GONE, shown(info(mine), R.id.MsgProfileBtn));
        // Her own profile offers Edit and only Deactivate, with no Add Friend or Message.
        assertEquals(ids(R.id.deactivate), options(mine));

        ProfileActivity friend = open(profileIntent(TestBackend.id(bob)), "bobby Tester");
        assertEquals(View.VISIBLE, shown(info(friend), R.id.MsgProfileBtn));
        assertEquals(View.GONE, shown(info(friend), R.id.AddFriendProfileBtn));
        assertEquals(View.GONE, shown(info(friend), R.id.EditProfileBtn));
        // A friend gets Message, and a menu of Unfriend then Block.
        assertEquals(ids(R.id.UnFriend, R.id.block), options(friend));

        ProfileActivity blocked = open(profileIntent(TestBackend.id(carol)), "carol Tester");
        assertEquals(View.GONE, shown(info(blocked), R.id.AddFriendProfileBtn));
        // Someone alice blocked is offered only Unblock, with no Add Friend.
        assertEquals(ids(R.id.UnBlock), options(blocked));

        ProfileActivity pending = open(profileIntent(TestBackend.id(dave)), "david Tester");
        assertEquals(View.GONE, shown(info(pending), R.id.AddFriendProfileBtn));
        // A request alice sent shows the FriendProfile view in place of Add Friend, and the menu
        // offers only Cancel.
        assertEquals(View.VISIBLE, shown(info(pending), R.id.FriendProfile));
        assertEquals(ids(R.id.cancel), options(pending));

        ProfileActivity asked = open(profileIntent(TestBackend.id(erin)), "erinn Tester");
        assertEquals(View.GONE, shown(info(asked), R.id.AddFriendProfileBtn));
        // A request to alice offers Accept then Decline.
        assertEquals(ids(R.id.AcceptFriend, R.id.DeclineFriend), options(asked));

        ProfileActivity stranger = open(profileIntent(TestBackend.id(frank)), "frank Tester");
        assertEquals(View.VISIBLE, shown(info(stranger), R.id.AddFriendProfileBtn));
        assertEquals(View.VISIBLE, shown(info(stranger), R.id.MsgProfileBtn));
        // A stranger gets Add Friend and Message, and the options button is hidden.
        assertNull("no options for a stranger", options(stranger));

        ProfileActivity blockedMe = open(profileIntent(TestBackend.id(grace)), "grace Tester");
        assertEquals(View.GONE, shown(info(blockedMe), R.id.PanelLayout));
        assertEquals(View.GONE, shown(info(blockedMe), R.id.Buttons));
        // A user who blocked alice hides the whole panel and button row, and offers no options.
        assertNull("no options for one who blocked me", options(blockedMe));
    }

    @Test
    public void sendARequestThenCancelIt() throws Exception {
        ProfileActivity profile = open(profileIntent(TestBackend.id(bob)), "bobby Tester");
        // Adding a friend reloads the profile. Bob's request list then holds one entry, and the
        // menu switches to Cancel.
        info(profile).findViewById(R.id.AddFriendProfileBtn).performClick();
        ProfileActivity pending = reloaded(profile, "bobby Tester");
        assertEquals(1, TestBackend.list("friends/requests/1", TestBackend.token(bob)).size());
        assertEquals(ids(R.id.cancel), options(pending));

        choose(pending, R.id.cancel);
        // Cancelling reloads again back to stranger state, and bob's request list is empty.
        ProfileActivity stranger = reloaded(pending, "bobby Tester");
        assertEquals(View.VISIBLE, shown(info(stranger), R.id.AddFriendProfileBtn));
        assertEquals(0, TestBackend.list("friends/requests/1", TestBackend.token(bob)).size());
    }

    @Test
    public void acceptARequest() throws Exception {
        // Bob asks alice first, so alice's view of him offers Accept and Decline.
        People.request(bob, TestBackend.id(alice));
        ProfileActivity profile = open(profileIntent(TestBackend.id(bob)), "bobby Tester");
        choose(profile, R.id.AcceptFriend);
        ProfileActivity friend = reloaded(profile, "bobby Tester");
        assertEquals(ids(R.id.UnFriend, R.id.block), options(friend));
        // Bob's view of alice reports "Friends" as true once she has accepted.
        assertTrue(People.user(TestBackend.id(alice), TestBackend.token(bob)).get("Friends").getAsBoolean());
    }

    @Test
    public void declineARequest() throws Exception {
        People.request(bob, TestBackend.id(alice));
        ProfileActivity profile = open(profileIntent(TestBackend.id(bob)), "bobby Tester");
        choose(profile, R.id.DeclineFriend);
        ProfileActivity stranger = reloaded(profile, "bobby Tester");
        assertEquals(View.VISIBLE, shown(info(stranger), R.id.AddFriendProfileBtn));
        // Declining empties alice's incoming list.
        assertEquals(0, TestBackend.list("friends/requests/1", TestBackend.token(alice)).size());
    }

    @Test
    public void unfriendAfterConfirming() throws Exception {
        People.befriend(alice, bob);
        ProfileActivity profile = open(profileIntent(TestBackend.id(bob)), "bobby Tester");
        choose(profile, R.id.UnFriend);
        // Unfriend asks for confirmation first. The change and the reload happen only after the
        // positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProfileActivity stranger = reloaded(profile, "bobby Tester");
        assertEquals(View.VISIBLE, shown(info(stranger), R.id.AddFriendProfileBtn));
        assertFalse(People.user(TestBackend.id(alice), TestBackend.token(bob)).get("Friends").getAsBoolean());
    }

    @Test
    public void blockAFriend() throws Exception {
        People.befriend(alice, bob);
        ProfileActivity profile = open(profileIntent(TestBackend.id(bob)), "bobby Tester");
        choose(profile, R.id.block);
        ProfileActivity blocked = reloaded(profile, "bobby Tester");
        assertEquals(View.GONE, shown(info(blocked), R.id.AddFriendProfileBtn));
        // After blocking, alice's blocked list holds bob and her friends list is empty.
        assertEquals(1, TestBackend.list("friends/blocked/1", TestBackend.token(alice)).size());
        assertEquals(0, TestBackend.list("friends/list/1", TestBackend.token(alice)).size());
        // Still a friend on the backend, but blocked: the menu offers only Unblock, which works.
        assertEquals(ids(R.id.UnBlock), options(blocked));
        choose(blocked, R.id.UnBlock);
        reloaded(blocked, "bobby Tester");
        // Unblocking empties the blocked list again.
        assertEquals(0, TestBackend.list("friends/blocked/1", TestBackend.token(alice)).size());
    }

    @Test
    public void unblockABlockedUser() throws Exception {
        TestBackend.post("friends/block", TestBackend.token(alice), "userID", String.valueOf(TestBackend.id(bob)));
        ProfileActivity profile = open(profileIntent(TestBackend.id(bob)), "bobby Tester");
        choose(profile, R.id.UnBlock);
        ProfileActivity stranger = reloaded(profile, "bobby Tester");
        assertEquals(View.VISIBLE, shown(info(stranger), R.id.AddFriendProfileBtn));
        assertEquals(0, TestBackend.list("friends/blocked/1", TestBackend.token(alice)).size());
    }

    @Test
    public void messageAnotherUserAndEditOnesOwn() throws Exception {
        ProfileActivity other = open(profileIntent(TestBackend.id(bob)), "bobby Tester");
        info(other).findViewById(R.id.MsgProfileBtn).performClick();
        Intent chat = shadowOf(other).getNextStartedActivity();
        assertEquals(MessagingActivity.class.getName(), chat.getComponent().getClassName());
        // A chat started from a profile carries the user as "recipientID" and conversationID 0.
        // The default of -1 shows that the extra really is present.
        assertEquals(TestBackend.id(bob), chat.getIntExtra("recipientID", 0));
        assertEquals(0, chat.getIntExtra("conversationID", -1));

        ProfileActivity mine = open(profileIntent(TestBackend.id(alice)), "alice Tester");
        info(mine).findViewById(R.id.EditProfileBtn).performClick();
        Intent edit = shadowOf(mine).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
    }

    @Test
    public void deactivateOnesOwnAccountSignsOut() throws Exception {
        ProfileActivity mine = open(profileIntent(TestBackend.id(alice)), "alice Tester");
        // Deactivation is confirmed through a dialog before anything is sent.
        choose(mine, R.id.deactivate);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitUntil(mine::isFinishing);
        // A successful deactivation clears the stored token, finishes the profile and starts
        // LoginRegisterActivity.
        assertNull(Utils.getToken(mine));
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        // The old session is refused, and the account is gone for the others.
        JsonObject refused = People.user(TestBackend.id(bob), TestBackend.token(alice));
        // The backend now refuses alice's old token with "Sign in first".
        assertFalse(refused.get("success").getAsBoolean());
        assertEquals("Sign in first", refused.get("message").getAsString());
        JsonObject gone = People.user(TestBackend.id(alice), TestBackend.token(bob));
        assertFalse(gone.get("success").getAsBoolean());
        // Bob gets "Not found" for alice's id.
        assertEquals("Not found", gone.get("message").getAsString());
    }

    @Test
    public void deactivationAnsweredAfterTheProfileIsClosedStillSignsOut() throws Exception {
        // The controller is kept so the activity can be paused, stopped and destroyed by hand.
        ActivityController<ProfileActivity> mine = Robolectric.buildActivity(ProfileActivity.class,
                profileIntent(TestBackend.id(alice))).setup();
        TestBackend.waitUntil(() -> "alice Tester".equals(text(info(mine.get()), R.id.FullName)));
        // Everything inside People.held runs before the deactivation's answer is handled. Idling
        // the main looper lets the request go out before the activity is torn down.
        People.held(() -> {
            choose(mine.get(), R.id.deactivate);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            mine.pause().stop().destroy();
        });
        // The answer, handled after destruction, still clears the token and starts the login
        // screen from the destroyed activity.
        TestBackend.waitUntil(() -> Utils.getToken(RuntimeEnvironment.getApplication()) == null);
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(mine.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theScreenForOldDevicesShowsTheProfile() throws Exception {
        People.befriend(alice, bob);
        People.upload("users/update", TestBackend.token(bob), new Object[]{"UserCover", People.png(0xCC6633)});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivityForApiUnder19.class)
                .putExtra("userID", TestBackend.id(bob));
        // The older-device variant takes the same "userID" extra. It shows the name in the support
        // action bar, not a collapsing toolbar.
        ProfileActivityForApiUnder19 profile = Robolectric.buildActivity(ProfileActivityForApiUnder19.class, intent).setup().get();
        TestBackend.waitUntil(() -> "bobby Tester".equals(text(info(profile), R.id.FullName)));
        assertEquals("bobby Tester", profile.getSupportActionBar().getTitle().toString());
        // The uploaded cover is loaded, not the letter drawable that stands in when there is none.
        ImageView cover = (ImageView) profile.findViewById(R.id.userProfileCover);
        TestBackend.waitUntil(() -> cover.getDrawable() instanceof BitmapDrawable);
        assertEquals(4, ((TabLayout) profile.findViewById(R.id.tabsLayout)).getTabCount());
        assertEquals(View.VISIBLE, shown(info(profile), R.id.MsgProfileBtn));
        RecyclerView friends = (RecyclerView) fragment(profile, UserFriendsFragment.class).getView().findViewById(R.id.friendsList);
        // 2 rows: the leading row plus alice, bob's only friend.
        TestBackend.waitUntil(() -> friends.getAdapter().getItemCount() == 2);
        assertEquals("alice Tester", text(Screens.row(friends, 1), R.id.UserName));
    }

    @Test
    public void theScreenForOldDevicesOpensOnAUserThatIsNotCached() throws Exception {
        // The cache holds alice, not bob: the request fails, then the network is off.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivityForApiUnder19.class)
                .putExtra("userID", TestBackend.id(bob));
        // With the backend unreachable and bob missing from the cache, the screen must hide the
        // progress dialog and stay open.
        TestBackend.unreachable(() -> {
            ProfileActivityForApiUnder19 profile = Robolectric.buildActivity(ProfileActivityForApiUnder19.class, intent).setup().get();
            TestBackend.settle();
            // Utils.pDialog is shared static state, so it is read here rather than through the
            // activity.
            assertFalse(Utils.pDialog.isShowing());
            assertFalse(profile.isFinishing());
        });
        // A null active network makes the device look offline for the next build.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Only the absence of an exception is checked for the offline open.
        Robolectric.buildActivity(ProfileActivityForApiUnder19.class, intent).setup();
        TestBackend.settle();
    }

    @Test
    public void theInfoTabOutlivesAMissingCachedUserAndAClosedScreen() throws Exception {
        // The request fails and the cache holds others but not bob: the tab keeps its defaults.
        TestBackend.unreachable(() -> {
            // With the request failed and no cached bob, the info tab keeps its hidden options
            // button.
            ProfileActivity failed = Robolectric.buildActivity(ProfileActivity.class, profileIntent(TestBackend.id(bob))).setup().get();
            TestBackend.settle();
            assertEquals(View.GONE, shown(info(failed), R.id.optionBtn));
        });

        // A friend's profile closed before its answer comes.
        People.befriend(alice, bob);
        // The profile is destroyed inside People.held, before its answer is handled, and settle
        // then lets that answer arrive on a dead screen.
        People.held(() -> Robolectric.buildActivity(ProfileActivity.class, profileIntent(TestBackend.id(bob)))
                .setup().pause().stop().destroy());
        TestBackend.settle();

        // The answer to Add Friend comes after the profile is closed.
        JsonObject carol = TestBackend.register("carol");
        ActivityController<ProfileActivity> stranger = Robolectric.buildActivity(ProfileActivity.class,
                profileIntent(TestBackend.id(carol))).setup();
        TestBackend.waitUntil(() -> "carol Tester".equals(text(info(stranger.get()), R.id.FullName)));
        People.held(() -> {
            // Add Friend is tapped and the screen closed before the answer. The request must still
            // reach the backend.
            info(stranger.get()).findViewById(R.id.AddFriendProfileBtn).performClick();
            stranger.pause().stop().destroy();
        });
        TestBackend.waitUntil(() -> {
            try {
                // The lambda cannot throw checked exceptions, so failures from TestBackend.list
                // are rethrown as AssertionError.
                return TestBackend.list("friends/requests/1", TestBackend.token(carol)).size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        TestBackend.settle();

        // Offline, the same for a user the cache lacks.
        JsonObject dave = TestBackend.register("david");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, with david not cached, the tab still opens and keeps the options button hidden.
        ProfileActivity offline = Robolectric.buildActivity(ProfileActivity.class, profileIntent(TestBackend.id(dave))).setup().get();
        assertEquals(View.GONE, shown(info(offline), R.id.optionBtn));
    }

    @Test
    public void theFriendsTabRemovesTheRightRowAndItsSpinnerStopsWhenTheRequestFailsOrOffline() throws Exception {
        People.befriend(alice, bob);
        People.befriend(TestBackend.register("carol"), bob);
        People.befriend(TestBackend.register("david"), bob);
        ProfileActivity profile = open(profileIntent(TestBackend.id(bob)), "bobby Tester");
        RecyclerView friends = (RecyclerView) fragment(profile, UserFriendsFragment.class).getView().findViewById(R.id.friendsList);
        // 4 rows: the leading row plus alice, carol and david, in the order they were befriended.
        TestBackend.waitUntil(() -> friends.getAdapter().getItemCount() == 4);

        // Removing list index 1 takes carol's row, the second below the header; the last removal shows the empty row.
        UserFriendsAdapter adapter = (UserFriendsAdapter) friends.getAdapter();
        // remove takes an index into the friend list, not an adapter position. Index 1 is carol,
        // who is shown at row 2 because of the leading row.
        adapter.remove(1);
        assertEquals("alice Tester", text(Screens.row(friends, 1), R.id.UserName));
        assertEquals("david Tester", text(Screens.row(friends, 2), R.id.UserName));
        // Index 1 is now david and index 0 is alice. Once both are gone, row 0 becomes the
        // empty-state row.
        adapter.remove(1);
        adapter.remove(0);
        assertNotNull(Screens.row(friends, 0).findViewById(R.id.empty));

        // The swipe layout is the list's parent. A failing pull and then an offline pull must each
        // stop its spinner.
        Screens.pullFailingThenOffline((SwipeRefreshLayout) friends.getParent());
    }
}
