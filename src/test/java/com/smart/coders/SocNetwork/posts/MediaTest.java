/*
 * Starts each media activity straight from an Intent carrying the extras the feed and gallery put
 * in, after setUp starts the backend and signs alice in, and checks what the screen loads or
 * shows. Picture checks poll showsPicture, which runs the main looper forward so Glide can finish,
 * and accept either a Glide bitmap or a fade that ends on one.
 */
package com.smart.coders.SocNetwork.posts;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.TestBackend;
import com.smart.coders.SocNetwork.activities.media.FullScreenImageViewActivity;
import com.smart.coders.SocNetwork.activities.media.MapPreveiw;
import com.smart.coders.SocNetwork.activities.media.VideoPlayerActivity;
import com.smart.coders.SocNetwork.activities.media.YoutubeVideoPlayer;
import com.smart.coders.SocNetwork.helpers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media screens, started with the extras their callers give: a picture full screen, a video,
 * a YouTube video and the map of a place.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * The application context, used to build intents and read alice's token.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        TestBackend.signIn(app, "alice");
    }

    /** Whether the view shows a loaded picture; lets a frame pass, so that Glide learns the view's size. */
    private static boolean showsPicture(ImageView view) {
        // idleFor moves the main looper's clock 20 ms and runs what falls due, so each poll lets
        // layout and Glide's callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Drawable drawable = view.getDrawable();
        // Glide fades from the placeholder to the picture.
        if (drawable instanceof TransitionDrawable) {
            // Layer 1 of a TransitionDrawable is the one it fades to, here the loaded picture.
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof GlideBitmapDrawable;
    }

    @Test
    public void theFullScreenViewerShowsThePictureOfItsExtra() throws Exception {
        // alice publishes the picture herself, so it is the first entry of her own feed.
        Posts.publishFile(Utils.getToken(app), null, "sun.png", "image/png", TestBackend.png(0x3366CC));
        String imageURL = TestBackend.list("posts/feed/1", Utils.getToken(app)).get(0).getAsJsonObject()
                .get("ImageURL").getAsString();
        Intent intent = new Intent(app, FullScreenImageViewActivity.class);
        // The viewer takes a full address, built from the relative ImageURL.
        intent.putExtra("image", Posts.url(imageURL));
        FullScreenImageViewActivity activity = Robolectric.buildActivity(FullScreenImageViewActivity.class, intent)
                .setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.FullImage);
        TestBackend.waitUntil(() -> showsPicture(image));
    }

    @Test
    public void theVideoPlayerPlaysTheUriOfItsExtraOnTheBackend() {
        Intent intent = new Intent(app, VideoPlayerActivity.class);
        // The adapters give the address on their own fixed host; the setting points it here.
        intent.putExtra("uri", "https://www.backend.example" + Backend.BASE_PATH + "uploads/1.mp4");
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.VideoView));
        // The view plays Posts.url of the same path: the fixed host gives way to the backend's,
        // while BASE_PATH and the file path stay.
        assertEquals(Posts.url("uploads/1.mp4"), video.getVideoURIString());
        // START shows playback was started, not just the address set.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void theYoutubePlayerOpensTheEmbedPageOfTheVideo() {
        Intent intent = new Intent(app, YoutubeVideoPlayer.class);
        intent.putExtra("videoID", "dQw4w9WgXcQ");
        YoutubeVideoPlayer activity = Robolectric.buildActivity(YoutubeVideoPlayer.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.YoutubeWebView);
        // The page loaded is the embed address followed by the id from the extra.
        assertEquals("https://www.youtube.com/embed/dQw4w9WgXcQ", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theMapPreviewShowsTheMapOfThePlace() throws Exception {
        Intent intent = new Intent(app, MapPreveiw.class);
        intent.putExtra("place", "Place at 48.85 N, 2.35 E");
        MapPreveiw activity = Robolectric.buildActivity(MapPreveiw.class, intent).setup().get();
        // The action bar title is the place text unchanged.
        assertEquals("Place at 48.85 N, 2.35 E", activity.getSupportActionBar().getTitle().toString());
        ImageView map = (ImageView) activity.findViewById(R.id.MapImage);
        TestBackend.waitUntil(() -> showsPicture(map));
    }

    @Test
    public void aPlaceTheServerCannotMapShowsItsMessage() throws Exception {
        Intent intent = new Intent(app, MapPreveiw.class);
        // A place of a single space gives no place to map, so the screen shows the message of the
        // failed request as a toast.
        intent.putExtra("place", " ");
        Robolectric.buildActivity(MapPreveiw.class, intent).setup();
        TestBackend.waitUntil(() -> "No place given".equals(ShadowToast.getTextOfLatestToast()));
    }
}
