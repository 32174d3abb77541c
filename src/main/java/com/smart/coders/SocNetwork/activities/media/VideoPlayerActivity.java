package com.smart.coders.SocNetwork.activities.media;

import android.support.v7.app.AppCompatActivity;

public class VideoPlayerActivity extends AppCompatActivity {
}
