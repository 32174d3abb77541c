/*
 * Drives the sign-in and registration screen under Robolectric by typing into its TextInputLayout
 * fields and clicking the submit button. Each test starts the backend and builds a fresh activity
 * in setUp, then registers any account it needs itself. Outcomes are read on the screen (the next
 * started activity, toasts, field errors) and again on the server through TestBackend.post.
 * Replies arrive off the test thread, so every check that depends on one first polls with
 * TestBackend.waitUntil.
 */
package com.smart.coders.SocNetwork.authentication;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.authentication.LoginRegisterActivity;
import com.smart.coders.SocNetwork.helpers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterActivityTest {

    private LoginRegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // setup() takes the activity through create, start and resume, so its views exist and
        // findViewById works in the helpers below.
        activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
    }

    /**
     * A field is addressed by the id of its TextInputLayout wrapper. The text goes into the
     * wrapped EditText, while error() reads the error back from the wrapper itself.
     */
    private void type(int field, String text) {
        ((TextInputLayout) activity.findViewById(field)).getEditText().setText(text);
    }

    private CharSequence error(int field) {
        // Returns null when the field shows no error, which is how a test checks that an earlier
        // error was cleared.
        return ((TextInputLayout) activity.findViewById(field)).getError();
    }

    private void submit() {
        activity.findViewById(R.id.SubmitBtn).performClick();
    }

    private void fillRegister(String name, String email) {
        // The mode switch is clicked before the register-only fields are filled. The password is
        // always secret12, which registerCreatesAccountThenSignsIn later uses to log in on the
        // server.
        activity.findViewById(R.id.SwitchBtn).performClick();
        type(R.id.UserNameWrapper, name);
        type(R.id.UserEmailWrapper, email);
        type(R.id.UserPasswordWrapper, "secret12");
        type(R.id.FullNameWrapper, "Carol Newcomer");
        type(R.id.UserJobWrapper, "Painter");
        type(R.id.UserAddressWrapper, "Elm Street 4");
    }

    private Intent waitForStart() throws InterruptedException {
        // A one-element array carries the intent out of the lambda, which may only capture
        // effectively final locals. getNextStartedActivity removes the intent it returns, so it is
        // kept the moment it is non-null rather than fetched a second time.
        final Intent[] started = new Intent[1];
        TestBackend.waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void signInKeepsSessionAndOpensMainScreen() throws Exception {
        JsonObject login = TestBackend.register("alice");
        type(R.id.UserNameWrapper, "alice");
        // Signing in with secret1 only works if that is the password TestBackend.register gave
        // alice.
        type(R.id.UserPasswordWrapper, "secret1");
        submit();

        Intent started = waitForStart();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The sign-in screen must close itself after starting the main screen.
        assertTrue(activity.isFinishing());
        // The id the app stored must equal the id in the server's login reply.
        assertEquals(login.get("id").getAsInt(), Utils.getID(activity));
        assertTrue(Utils.getToken(activity) != null);
    }

    @Test
    public void registerCreatesAccountThenSignsIn() throws Exception {
        fillRegister("carol", "carol@mail.test");
        // The register-only fields show in register mode.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.UserEmailWrapper).getVisibility());
        assertEquals(activity.getString(R.string.action_register),
                ((Button) activity.findViewById(R.id.SubmitBtn)).getText().toString());
        submit();

        Intent started = waitForStart();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The account exists on the server with what was typed, and the app is signed in as it.
        JsonObject login = TestBackend.post("login", null, "UserName", "carol", "UserPassword", "secret12");
        assertTrue(login.get("success").getAsBoolean());
        assertEquals(login.get("id").getAsInt(), Utils.getID(activity));
    }

    @Test
    public void refusalsShowTheServersMessage() throws Exception {
        TestBackend.register("alice");
        type(R.id.UserNameWrapper, "alice");
        type(R.id.UserPasswordWrapper, "wrong12");
        submit();
        // The refusal comes back asynchronously, so the test polls until some toast exists before
        // comparing its text.
        TestBackend.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertNull(Utils.getToken(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registering a name already taken.
        ShadowToast.reset();
        // fillRegister overwrites the name still typed from the sign-in attempt, so registration
        // is tried with the taken name alice.
        fillRegister("alice", "other@mail.test");
        submit();
        TestBackend.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The user name alice is already taken", ShadowToast.getTextOfLatestToast());
        assertNull(Utils.getToken(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fieldMistakesShowOnTheFieldAndSendNothing() throws Exception {
        type(R.id.UserNameWrapper, "al");
        type(R.id.UserPasswordWrapper, "secret1");
        // "al" is too short for a user name; the error is set during the click, so no waiting is
        // needed.
        submit();
        assertEquals(activity.getString(R.string.username_is_short), error(R.id.UserNameWrapper));

        type(R.id.UserNameWrapper, "alice");
        type(R.id.UserPasswordWrapper, "abc");
        submit();
        // Once the name is valid, the error left from the previous submit must be gone.
        assertNull(error(R.id.UserNameWrapper));
        assertEquals(activity.getString(R.string.password_is_short), error(R.id.UserPasswordWrapper));

        // "carol-at-mail" has no @ and must be refused as an email.
        fillRegister("carol", "carol-at-mail");
        submit();
        assertEquals(activity.getString(R.string.invalid_email), error(R.id.UserEmailWrapper));
        type(R.id.UserEmailWrapper, "carol@mail.test");
        // "Cook" is refused as too short, while the "Painter" filled in earlier passed.
        type(R.id.UserJobWrapper, "Cook");
        submit();
        assertEquals(activity.getString(R.string.userjob_is_short), error(R.id.UserJobWrapper));

        // Letting pending work finish means the missing toast and the failed login below show that
        // nothing was sent, not just that nothing was answered yet.
        TestBackend.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Nothing reached the server: no such account.
        JsonObject login = TestBackend.post("login", null, "UserName", "carol", "UserPassword", "secret12");
        assertFalse(login.get("success").getAsBoolean());
    }

    @Test
    public void unreachableServerShowsServerError() throws Exception {
        // The wait is inside the body, so the toast appears while the server still cannot be
        // reached.
        TestBackend.unreachable(() -> {
            type(R.id.UserNameWrapper, "alice");
            type(R.id.UserPasswordWrapper, "secret1");
            submit();
            TestBackend.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        });
        assertEquals(activity.getString(R.string.ServerError), ShadowToast.getTextOfLatestToast());
        assertNull(Utils.getToken(activity));
    }
}
