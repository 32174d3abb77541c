/*
 * The activity sets up a toolbar with an Up button and loads the picture with Glide.
 */
package com.smart.coders.SocNetwork.activities.media;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.smart.coders.SocNetwork.R;

/**
 * Shows one picture on the whole screen: the absolute URL of the "image" extra (a post's picture
 * or a message's).
 */
public class FullScreenImageViewActivity extends AppCompatActivity {

    private ImageView FullImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_picture);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FullImage = (ImageView) findViewById(R.id.FullImage);
        String image = getIntent().getStringExtra("image");
        // The holder image shows while the picture loads and stays if loading fails.
        Glide.with(this)
                .load(image)
                .placeholder(R.drawable.image_holder)
                .error(R.drawable.image_holder)
                .into(FullImage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the viewer and returns to the screen that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
