/*
 * Checks the feedback screen opened from the drawer. It fills the user name from the server,
 * refuses a short comment on the field, sends the rating with the comment and shows the server's
 * answer as a toast. setUp waits for the name "alice" to appear before resetting the toast record,
 * so each test sees only toasts its own actions raise. A null latest toast is how the tests
 * observe that nothing was shown.
 */
package com.smart.coders.SocNetwork.settings;

import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RatingBar;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.fragments.extra.FeedBackFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    private MainActivity main;
    private TextInputLayout name;
    private TextInputLayout comment;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "alice");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.drawer(main, R.id.FeedBackItem);
        TestBackend.settle();
        name = main.findViewById(R.id.UserNameWrapper);
        comment = main.findViewById(R.id.CommentWrapper);
        // The user name comes from the user's info on the server.
        TestBackend.waitUntil(() -> "alice".equals(name.getEditText().getText().toString()));
        ShadowToast.reset();
    }

    @Test
    public void feedbackIsSentAndTheServersAnswerShown() throws Exception {
        ((RatingBar) main.findViewById(R.id.ratingBar)).setRating(4);
        comment.getEditText().setText("Works well for me!");
        main.findViewById(R.id.submitBtn).performClick();
        TestBackend.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        // The rating set as 4 comes back in the answer as "4.0", the float the rating bar holds.
        assertEquals("Thank you for your rating of 4.0", ShadowToast.getTextOfLatestToast());
        // After success the comment field is emptied and the submit button is visible again.
        assertEquals("", comment.getEditText().getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.submitBtn).getVisibility());
    }

    @Test
    public void aMessageOfFiveCharactersIsRefusedOnTheField() throws Exception {
        // Trimmed, "  great " is five characters, which the screen refuses with the
        // message_is_short error.
        comment.getEditText().setText("  great ");
        main.findViewById(R.id.submitBtn).performClick();
        TestBackend.settle();

        assertEquals(main.getString(R.string.message_is_short), String.valueOf(comment.getError()));
        // No toast means no answer was shown for the refused comment.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.submitBtn).getVisibility());

        // A good comment sent afterwards clears the error.
        comment.getEditText().setText("Works well for me!");
        main.findViewById(R.id.submitBtn).performClick();
        TestBackend.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Sending a valid comment removes the field error that the earlier refusal set.
        assertNull(comment.getError());
    }

    @Test
    public void answersThatFailAfterTheScreenIsLeftAreDropped() throws Exception {
        // commitNow applies each transaction at once, so both screens are gone before settle lets
        // the failed requests complete.
        FragmentManager fragments = main.getSupportFragmentManager();
        comment.getEditText().setText("Works well for me!");
        TestBackend.unreachable(() -> {
            // The rating is sent, then the screen left; a new feedback screen asks for the name
            // and is left too, before either answer comes.
            main.findViewById(R.id.submitBtn).performClick();
            FeedBackFragment again = new FeedBackFragment();
            fragments.beginTransaction().replace(R.id.container, again).commitNow();
            fragments.beginTransaction().remove(again).commitNow();
            TestBackend.settle();
        });
        // Both requests fail only after their screens have left, and neither may raise a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
