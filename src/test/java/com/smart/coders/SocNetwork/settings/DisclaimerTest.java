/*
 * Checks the disclaimer screen opened from MainActivity's drawer. The terms fetched from the
 * backend must appear as HTML whose one link opens a browser via ACTION_VIEW. When the backend is
 * unreachable, or the device reports no active network, the copy kept from an earlier fetch must
 * appear instead. openDisclaimer opens the screen anew on each call and settles pending work
 * before answering the text view. showsTerms is the readiness check that the waits poll.
 */
package com.smart.coders.SocNetwork.settings;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.api.APIService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "alice");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the disclaimer from the drawer; answers its text view. */
    private TextView openDisclaimer() throws Exception {
        Screens.drawer(main, R.id.DisclaimerItem);
        TestBackend.settle();
        return main.findViewById(R.id.disclaimer);
    }

    private static boolean showsTerms(TextView view) {
        return view.getText().toString().contains("Terms of use");
    }

    @Test
    public void termsAreShownAsHtmlWithWorkingLinks() throws Exception {
        TextView terms = openDisclaimer();
        TestBackend.waitUntil(() -> showsTerms(terms));

        // LinkMovementMethod is what makes the spans react to taps; the click below calls onClick
        // directly, so this is checked separately.
        assertTrue(terms.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);
        assertEquals(1, links.length);
        // The expected link is the backend address from the system property, then BASE_PATH, then
        // "terms.html".
        String url = System.getProperty(APIService.BACKEND_PROPERTY) + Backend.BASE_PATH + "terms.html";
        assertEquals(url, links[0].getURL());
        links[0].onClick(terms);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
    }

    @Test
    public void theKeptTermsAreShownWhenTheRequestFailsOrWhenOffline() throws Exception {
        // This first fetch must succeed so that a kept copy exists for the two cases that follow.
        TextView fetched = openDisclaimer();
        TestBackend.waitUntil(() -> showsTerms(fetched));

        TestBackend.unreachable(() -> {
            TextView kept = openDisclaimer();
            TestBackend.waitUntil(() -> showsTerms(kept));
        });

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device count as offline; no wait follows, so the kept
        // terms must already show when openDisclaimer returns.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TextView offline = openDisclaimer();
        assertTrue(showsTerms(offline));
    }
}
