/*
 * The place from the extra titles the screen and is sent to the global API with the session token.
 * The progress bar runs while the request is open. If the answer reports success, its message is
 * loaded into the image view with Glide; otherwise the message is shown as a toast.
 */
package com.smart.coders.SocNetwork.activities.media;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.GlobalAPI;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.ResponseModel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows a map of the place named in the "place" extra: the server answers the map picture's
 * address in its message.
 */
public class MapPreveiw extends AppCompatActivity {

    private ImageView MapImage;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_preview);

        String place = getIntent().getStringExtra("place");
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // With no "place" extra, the generic map title is shown instead.
        getSupportActionBar().setTitle(place != null ? place : getString(R.string.title_map));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MapImage = (ImageView) findViewById(R.id.MapImage);
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        // The request starts right away, so the map loads as soon as the screen opens.
        getMapImage(place);
    }

    private void getMapImage(String place) {
        // When offline, the screen stays empty, only a toast explains why, and the progress bar
        // never shows.
        if (!Utils.isNetworkAvailable(this)) {
            Utils.Toast(this, getString(R.string.InternertConnection));
            return;
        }
        mProgress.setVisibility(View.VISIBLE);
        GlobalAPI mGlobalAPI = APIService.createService(GlobalAPI.class, Utils.getToken(this), "https://www.socnetwork.example/Backend/");
        // The place string is sent as received, even when the extra was missing.
        mGlobalAPI.getMapImageUrl(place, new Callback<ResponseModel>() {
            @Override
            public void success(ResponseModel responseModel, Response response) {
                mProgress.setVisibility(View.GONE);
                if (responseModel.isDone()) {
                    // On success the message field carries the picture's address, not text meant
                    // for the user.
                    Glide.with(MapPreveiw.this)
                            .load(responseModel.getMessage())
                            .placeholder(R.drawable.image_holder)
                            .error(R.drawable.image_holder)
                            .into(MapImage);
                } else {
                    // On refusal the same message field carries the server's explanation.
                    Utils.Toast(MapPreveiw.this, responseModel.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The progress bar is hidden on failure as well, so it never keeps spinning.
                mProgress.setVisibility(View.GONE);
                Utils.Toast(MapPreveiw.this, getString(R.string.ServerError));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
