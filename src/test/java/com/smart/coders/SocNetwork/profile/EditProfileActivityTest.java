/*
 * Robolectric tests for alice editing her own profile in EditProfileActivity and
 * EditProfileActivityForApiUnder19, both started without extras. Each test opens the screen with
 * open, which waits until the form has been filled from the backend. It then sets fields, may hand
 * back pictures through the chooser flow in pick, and taps the update button. Outcomes are checked
 * on two sides. On the screen there are field errors, a toast, or MainActivity being started. On
 * the backend, the record is read back with me and the password is tried with a fresh login in
 * signsIn.
 */
package com.smart.coders.SocNetwork.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.profile.EditProfileActivity;
import com.smart.coders.SocNetwork.activities.profile.EditProfileActivityForApiUnder19;
import com.smart.coders.SocNetwork.friends.People;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing one's own profile (EditProfileActivity and its ForApiUnder19 twin, which takes no extras either). */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    /**
     * Alice's account as returned by signIn. It supplies the id and token that me() reads her
     * record with.
     */
    private JsonObject alice;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        alice = TestBackend.signIn(RuntimeEnvironment.getApplication(), "alice");
        People.main();
    }

    /**
     * Builds the screen, then waits until the UserName field reads "alice". The form is filled
     * asynchronously, so assertions on other fields are only meaningful after this wait.
     */
    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        TestBackend.waitUntil(() -> "alice".equals(field(activity, R.id.UserName).getText().toString()));
        return activity;
    }

    /**
     * Every id passed here must name an EditText, or the cast fails.
     */
    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /** Taps the button, picks a picture in the chooser it opens and hands it back. */
    private static void pick(Activity activity, int button, String name, int rgb) throws Exception {
        // The picture is written to a real file in the activity's cache directory, named name plus
        // ".png", so a file Uri to it can be returned as the pick.
        File file = new File(activity.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(People.png(rgb));
        }
        activity.findViewById(button).performClick();
        // The button launches a chooser for a result. Its intent is both checked and kept as the
        // request that the result below must match.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Robolectric also queues a for-result launch as a plain started activity. Draining it
        // here keeps a later peekNextStartedActivity from seeing the chooser instead of the
        // MainActivity that a finished update starts.
        shadowOf(activity).getNextStartedActivity();
        // Delivers RESULT_OK with the file Uri as data, as a gallery would return a picked image.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Logs in as alice with no token and reports "success". This is how the tests learn which
     * password the backend currently accepts.
     */
    private static boolean signsIn(String password) throws Exception {
        return TestBackend.post("login", null, "UserName", "alice", "UserPassword", password)
                .get("success").getAsBoolean();
    }

    /**
     * Alice's own record, fetched with her own session.
     */
    private JsonObject me() throws Exception {
        return People.user(TestBackend.id(alice), TestBackend.token(alice));
    }

    @Test
    public void savesTheFieldsANewPictureCoverAndPassword() throws Exception {
        // The prefilled values below come from the backend account that TestBackend created.
        EditProfileActivity edit = open(EditProfileActivity.class);
        assertEquals("alice Tester", field(edit, R.id.FullName).getText().toString());
        assertEquals("alice@mail.test", field(edit, R.id.UserEmail).getText().toString());

        field(edit, R.id.FullName).setText("Alice Smith");
        field(edit, R.id.UserJob).setText("Engineer");
        field(edit, R.id.UserPassword).setText("newpass1");
        field(edit, R.id.UserConfirmPassword).setText("newpass1");
        // The two colours only make the two uploaded images differ from each other.
        pick(edit, R.id.fabButtonImage, "face", 0x3366CC);
        pick(edit, R.id.fabButtonCover, "cover", 0xCC6633);
        edit.findViewById(R.id.UpdateBtn).performClick();

        // Saving is asynchronous. The MainActivity start that follows a successful update marks
        // its completion.
        TestBackend.waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Your profile has been updated", ShadowToast.getTextOfLatestToast());
        JsonObject me = me();
        assertEquals("Alice Smith", me.get("FullName").getAsString());
        assertEquals("Engineer", me.get("UserJob").getAsString());
        // Stored paths begin with "uploads/" once the picture and the cover reached the backend.
        assertTrue(me.get("UserImage").getAsString().startsWith("uploads/"));
        assertTrue(me.get("UserCover").getAsString().startsWith("uploads/"));
        // The new password now works.
        assertTrue(signsIn("newpass1"));
    }

    @Test
    public void aPasswordMismatchAndShortFieldsAreRefused() throws Exception {
        EditProfileActivity edit = open(EditProfileActivity.class);

        // The two passwords differ, so the error lands on the confirmation field.
        field(edit, R.id.UserPassword).setText("newpass1");
        field(edit, R.id.UserConfirmPassword).setText("newpass2");
        edit.findViewById(R.id.UpdateBtn).performClick();
        assertEquals(edit.getString(R.string.Passwords_does_not_much), field(edit, R.id.UserConfirmPassword).getError().toString());

        // The passwords are cleared so the mismatch no longer applies and the next click reaches
        // the name check. "Al", at two characters, counts as too short.
        field(edit, R.id.UserPassword).setText("");
        field(edit, R.id.UserConfirmPassword).setText("");
        field(edit, R.id.FullName).setText("Al");
        edit.findViewById(R.id.UpdateBtn).performClick();
        assertEquals(edit.getString(R.string.fullname_is_short), field(edit, R.id.FullName).getError().toString());

        field(edit, R.id.FullName).setText("Alice Smith");
        field(edit, R.id.UserEmail).setText("a@b.c");
        edit.findViewById(R.id.UpdateBtn).performClick();
        assertEquals(edit.getString(R.string.invalid_email), field(edit, R.id.UserEmail).getError().toString());
        // Lets any pending work finish. The checks then prove that none of the three refused
        // clicks saved anything: no screen was started, the name is unchanged, and the original
        // password "secret1" still works.
        TestBackend.settle();
        assertNull("nothing was sent", shadowOf(edit).peekNextStartedActivity());
        assertEquals("alice Tester", me().get("FullName").getAsString());
        assertTrue(signsIn("secret1"));
    }

    @Test
    public void aConfirmationAloneDoesNotChangeThePassword() throws Exception {
        // The password field is left empty and only the confirmation is filled. The update still
        // goes through, but the password stays "secret1".
        EditProfileActivity edit = open(EditProfileActivity.class);
        field(edit, R.id.UserConfirmPassword).setText("newpass2");
        edit.findViewById(R.id.UpdateBtn).performClick();
        TestBackend.waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertTrue(signsIn("secret1"));
        assertFalse(signsIn("newpass2"));
    }

    @Test
    public void theScreenForOldDevicesSavesToo() throws Exception {
        // The same flow on the older-device screen. A mismatch is refused first, then matching
        // passwords and a new picture are saved.
        EditProfileActivityForApiUnder19 edit = open(EditProfileActivityForApiUnder19.class);
        field(edit, R.id.UserJob).setText("Engineer");
        field(edit, R.id.UserPassword).setText("newpass1");
        field(edit, R.id.UserConfirmPassword).setText("other");
        edit.findViewById(R.id.UpdateBtn).performClick();
        assertEquals(edit.getString(R.string.Passwords_does_not_much), field(edit, R.id.UserConfirmPassword).getError().toString());

        field(edit, R.id.UserConfirmPassword).setText("newpass1");
        pick(edit, R.id.fabButtonImage, "face", 0x3366CC);
        edit.findViewById(R.id.UpdateBtn).performClick();
        TestBackend.waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        JsonObject me = me();
        assertEquals("Engineer", me.get("UserJob").getAsString());
        assertTrue(me.get("UserImage").getAsString().startsWith("uploads/"));
        assertTrue(signsIn("newpass1"));
    }
}
