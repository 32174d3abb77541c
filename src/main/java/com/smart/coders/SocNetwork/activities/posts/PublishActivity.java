package com.smart.coders.SocNetwork.activities.posts;

import android.support.v7.app.AppCompatActivity;

public class PublishActivity extends AppCompatActivity {
}
