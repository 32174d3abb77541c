/*
 * Drives the publish screen under Robolectric against the test backend. Before every test, setUp
 * starts the backend and signs one user into the app. Each test opens PublishActivity, either from
 * the main screen's publish button or directly, and fills in some of the status, attachment, place
 * and privacy. It then presses publish and reads the stored posts back from the backend by that
 * user's id and the app's token. An attachment is delivered with receiveResult against the picker
 * intent that the attach button started, so the button must be pressed before the result is given.
 * The first test also follows the intent the screen starts after publishing into a new
 * MainActivity, to check the feed row.
 */
package com.smart.coders.SocNetwork.posts;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.Screens;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.posts.PublishActivity;
import com.smart.coders.SocNetwork.helpers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing from the main screen's floating menu: a status with a picked picture, the current
 * place and a privacy, stored by the backend and shown by the feed; an empty post is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

    /**
     * The Robolectric application, used for resources, the cache directory, permissions, system
     * services and the token lookup.
     */
    private Application app;
    /**
     * Backend id of the user signed in by setUp; every post list is read under posts/user/<me>/1.
     */
    private int me;

    /**
     * Sign-in needs the running backend and the application, so the order is start, application,
     * sign-in; the sign-in result gives the id kept in me.
     */
    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        me = TestBackend.id(TestBackend.signIn(app, "alice"));
    }

    /**
     * Clicks the publish button, checks that the started intent targets PublishActivity, and
     * builds the activity from that same intent so whatever the main screen put in it reaches the
     * publish screen.
     */
    private PublishActivity openFromMain(MainActivity main) {
        main.findViewById(R.id.btnPublish).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
    }

    @Test
    public void publishesStatusPicturePlaceAndPrivacyThenTheFeedShowsIt() throws Exception {
        // The main screen is set up and settled before the publish screen opens, so its own feed
        // load is out of the way.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.settle();
        PublishActivity publish = openFromMain(main);

        ((EditText) publish.findViewById(R.id.StatusInput)).setText("At the #beach https://example.org/beach");

        publish.findViewById(R.id.AttachBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        // The attach button starts a chooser for a result; the request it wraps in EXTRA_INTENT
        // must be GET_CONTENT and must accept videos as well as pictures.
        Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertTrue(Arrays.asList(get.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).contains("video/*"));
        // These bytes are kept so they can be compared, byte for byte, with the file the backend
        // serves back for the post.
        byte[] picture = TestBackend.png(0x3366CC);
        // Picked from a provider that names no file, as a documents provider does. FileProvider
        // keeps the roots of the first test that used it, whose cache directory was another.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The file must lie under a directory the provider maps (cache/images here), because
        // getUriForFile rejects a path outside its roots.
        File images = new File(app.getCacheDir(), "images");
        images.mkdirs();
        Uri content = FileProvider.getUriForFile(app, "com.smart.coders.SocNetwork.fileprovider",
                Posts.writeFile(images, "beach.png", picture));
        // The result is matched to the request by the picker's own intent, so that intent is
        // passed back.
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(content));
        ImageView preview = (ImageView) publish.findViewById(R.id.FilePreview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The picture loaded, not the placeholder shown until then (it fades in over it).
        TestBackend.waitUntil(() -> {
            // While it fades in, the view holds a TransitionDrawable whose layer 1 is the loaded
            // picture; otherwise the drawable itself must be the Glide bitmap.
            Drawable shown = preview.getDrawable();
            return (shown instanceof TransitionDrawable ? ((TransitionDrawable) shown).getDrawable(1) : shown)
                    instanceof GlideBitmapDrawable;
        });

        // Permission and the simulated fix are both set before the place button is pressed, so a
        // location exists when the screen asks for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .simulateLocation(location);
        publish.findViewById(R.id.PlaceBtn).performClick();
        final TextView place = (TextView) publish.findViewById(R.id.PlaceValue);
        TestBackend.waitUntil(() -> place.getVisibility() == View.VISIBLE);
        // Latitude 48.85 and longitude 2.35 come out as "Place at 48.85 N, 2.35 E", and the
        // backend stores that same text.
        assertEquals("Place at 48.85 N, 2.35 E", place.getText().toString());

        ((Spinner) publish.findViewById(R.id.PrivacySpinner)).setSelection(1);
        // Spinner position 1 is chosen just before publishing, and the stored post must carry
        // Privacy 1.
        publish.findViewById(R.id.PublishBtn).performClick();
        // Publishing goes through the network, and the screen finishes only after it is done, so
        // the wait is on isFinishing.
        TestBackend.waitUntil(publish::isFinishing);

        // Page 1 of this user's posts, read with the app's own token, must hold exactly the one
        // new post.
        JsonArray posts = TestBackend.list("posts/user/" + me + "/1", Utils.getToken(app));
        assertEquals(1, posts.size());
        JsonObject post = posts.get(0).getAsJsonObject();
        assertEquals("At the #beach https://example.org/beach", post.get("FeedStatus").getAsString());
        // FeedType 1 here, for a picture; the video test expects 2.
        assertEquals("1", post.get("FeedType").getAsString());
        assertEquals("Place at 48.85 N, 2.35 E", post.get("Place").getAsString());
        assertEquals(1, post.get("Privacy").getAsInt());
        // The backend pulls the link out of the status text into its own Link object.
        assertEquals("https://example.org/beach", post.getAsJsonObject("Link").get("Link").getAsString());
        assertArrayEquals(picture, TestBackend.bytes(post.get("ImageURL").getAsString(), null));

        // A fresh main screen opens, whose feed shows the new post.
        Intent next = shadowOf(publish).getNextStartedActivity();
        // After publishing, the screen starts MainActivity; a new one is built from that exact
        // intent.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        final RecyclerView list = (RecyclerView) Robolectric.buildActivity(MainActivity.class, next).setup().get()
                .findViewById(R.id.postsList);
        // The adapter counts two items for the single post, and the post's row is at position 1.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        View row = Screens.row(list, 1);
        assertEquals("At the #beach https://example.org/beach",
                ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals("Place at 48.85 N, 2.35 E",
                ((TextView) row.findViewById(R.id.placeValuePreview)).getText().toString());
        // Both previews show, because the post has an image and a link.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imagePreview).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.linkPreview).getVisibility());
    }

    @Test
    public void aVideoGoesAsAVideoPost() throws Exception {
        // Opened directly, since only the attachment path matters here.
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        publish.findViewById(R.id.AttachBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        // Only the .mp4 name and these few bytes are written, and the post must still come out as
        // a video.
        File file = Posts.writeFile(app.getCacheDir(), "clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        publish.findViewById(R.id.PublishBtn).performClick();
        TestBackend.waitUntil(publish::isFinishing);

        JsonObject post = TestBackend.list("posts/user/" + me + "/1", Utils.getToken(app)).get(0).getAsJsonObject();
        // FeedType 2 marks a video post; with no status typed, no FeedStatus is stored, and
        // Privacy keeps its default of 0.
        assertEquals("2", post.get("FeedType").getAsString());
        assertFalse(post.has("FeedStatus"));
        assertEquals(0, post.get("Privacy").getAsInt());
    }

    @Test
    public void anEmptyPostIsNotSentAndARemovedFileDoesNotCount() throws Exception {
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        ((EditText) publish.findViewById(R.id.StatusInput)).setText("   ");
        // A status of spaces only, plus a file that is attached and then removed, must leave
        // nothing to send.
        publish.findViewById(R.id.AttachBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        File file = Posts.writeFile(app.getCacheDir(), "sea.png", TestBackend.png(0x3366CC));
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        publish.findViewById(R.id.RemoveFileBtn).performClick();

        publish.findViewById(R.id.PublishBtn).performClick();
        // Settling lets any request that went out finish before the backend is checked.
        TestBackend.settle();

        // The publish_empty toast shows, the screen stays open and the backend holds no post.
        assertEquals(app.getString(R.string.publish_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
        assertEquals(0, TestBackend.list("posts/user/" + me + "/1", Utils.getToken(app)).size());
    }

    @Test
    public void noKnownLocationAddsNoPlace() throws Exception {
        // Permission is granted but no location is simulated, so pressing the place button finds
        // none.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        publish.findViewById(R.id.PlaceBtn).performClick();
        TestBackend.settle();
        assertEquals(app.getString(R.string.publish_no_place), ShadowToast.getTextOfLatestToast());
        // PlaceValue stays GONE when there is no place.
        assertEquals(View.GONE, publish.findViewById(R.id.PlaceValue).getVisibility());
    }
}
