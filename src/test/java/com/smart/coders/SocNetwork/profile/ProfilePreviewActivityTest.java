/*
 * Checks the profile preview card for two cases: another user's card and the signed-in user's own
 * card. setUp signs alice in, registers bob and befriends the two, so bob's card has exactly one
 * friend. open builds the activity and blocks until the button row turns visible, which the tests
 * treat as the sign that the loaded profile is on screen. Each test then reads the bound views,
 * clicks a button, checks which screen the next started intent names, and checks that the preview
 * finishes.
 */
package com.smart.coders.SocNetwork.profile;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.profile.EditProfileActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfileActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfilePreviewActivity;
import com.smart.coders.SocNetwork.friends.People;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile preview card, started as the lists start it: with the "userID" extra. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePreviewActivityTest {

    private JsonObject alice;
    private JsonObject bob;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        alice = TestBackend.signIn(RuntimeEnvironment.getApplication(), "alice");
        bob = TestBackend.register("bobby");
        People.befriend(alice, bob);
        People.main();
    }

    /**
     * The wait on buttonsLayout is what lets callers assert on filled views; without it they could
     * read the layout before the profile arrives.
     */
    private static ProfilePreviewActivity open(int userId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfilePreviewActivity.class)
                .putExtra("userID", userId);
        ProfilePreviewActivity preview = Robolectric.buildActivity(ProfilePreviewActivity.class, intent).setup().get();
        View buttons = preview.findViewById(R.id.buttonsLayout);
        TestBackend.waitUntil(() -> buttons.getVisibility() == View.VISIBLE);
        return preview;
    }

    @Test
    public void anotherUsersCardOpensTheFullProfile() throws Exception {
        ProfilePreviewActivity preview = open(TestBackend.id(bob));
        // The expected full name is the registered user name followed by " Tester", here "bobby"
        // giving "bobby Tester".
        assertEquals("bobby Tester", ((TextView) preview.findViewById(R.id.FullName)).getText().toString());
        // The count of 1 comes from the single befriend call in setUp.
        assertEquals("1", ((TextView) preview.findViewById(R.id.FriendsCounter)).getText().toString());
        assertNotNull(((ImageView) preview.findViewById(R.id.Picture)).getDrawable());
        // On another user's card the message button shows and the edit button is gone; the
        // own-card test checks the reverse.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.MsgBtn).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.EditBtn).getVisibility());

        // The full profile must receive the same userID, and the preview must finish so that going
        // back skips the card.
        preview.findViewById(R.id.SeeBtn).performClick();
        Intent profile = shadowOf(preview).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(TestBackend.id(bob), profile.getIntExtra("userID", 0));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void onesOwnCardOpensTheEditScreen() throws Exception {
        // alice is the signed-in user, so her own id selects the edit layout.
        ProfilePreviewActivity preview = open(TestBackend.id(alice));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.EditBtn).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.MsgBtn).getVisibility());

        preview.findViewById(R.id.EditBtn).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }
}
