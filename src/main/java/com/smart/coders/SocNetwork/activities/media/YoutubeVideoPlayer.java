/*
 * The embed page is loaded into a WebView set up to run the player's script and play media. The
 * WebView is destroyed with the activity.
 */
package com.smart.coders.SocNetwork.activities.media;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.smart.coders.SocNetwork.R;

/**
 * Plays the YouTube video whose id comes in the "videoID" extra, on the video's embed page in a
 * WebView.
 */
public class YoutubeVideoPlayer extends AppCompatActivity {

    private static final String EMBED_URL = "https://www.youtube.com/embed/";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_video_player);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_video);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWebView = (WebView) findViewById(R.id.YoutubeWebView);
        // The embed player runs on JavaScript, so it is enabled for this page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Lets the player start without the user first tapping the page.
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // A WebChromeClient is set so the page's HTML5 video can play.
        mWebView.setWebChromeClient(new WebChromeClient());
        // A WebViewClient keeps the page's own navigation inside this WebView instead of handing
        // it to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(EMBED_URL + getIntent().getStringExtra("videoID"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The WebView is torn down before the activity is, so the page releases its player.
     */
    @Override
    protected void onDestroy() {
        // Stops the video with the page.
        mWebView.destroy();
        super.onDestroy();
    }
}
