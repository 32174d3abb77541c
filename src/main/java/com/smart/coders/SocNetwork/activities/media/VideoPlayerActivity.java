/*
 * The activity sets a toolbar with Up, attaches a MediaController anchored to the VideoView,
 * installs an error handler, and then starts playback of the extra's URL after passing it through
 * APIService.endpoint.
 */
package com.smart.coders.SocNetwork.activities.media;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.helpers.Utils;

/**
 * Plays the video at the absolute URL of the "uri" extra, with the standard playback controls; the
 * URL gets the backend setting's scheme and host, as the API's base URLs do.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_video);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mVideoView = (VideoView) findViewById(R.id.VideoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);
        // Playback errors show a short toast instead of the system's dialog.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Utils.Toast(VideoPlayerActivity.this, getString(R.string.SomethingWentWrong));
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not report completion.
                return true;
            }
        });
        // The extra is passed through APIService.endpoint before being parsed into the URI that is
        // played.
        mVideoView.setVideoURI(Uri.parse(APIService.endpoint(getIntent().getStringExtra("uri"))));
        // start() can follow setVideoURI right away, because VideoView begins playback once the
        // media is prepared.
        mVideoView.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
