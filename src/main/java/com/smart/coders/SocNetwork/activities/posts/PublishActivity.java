/*
 * Collects a post's parts from the buttons, then sends them. AttachBtn picks an image or video,
 * and onActivityResult stores its path and MIME type and shows a preview. PlaceBtn either clears
 * the place or, after the location permission, looks up the place of the last known location
 * through the global API. PublishBtn checks that there is text or a file, then uploads the status,
 * privacy position, place and optional file with the session token. The fields FilePathValue,
 * FileType and Place carry the choices from those steps to publishPost.
 */
package com.smart.coders.SocNetwork.activities.posts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.GlobalAPI;
import com.smart.coders.SocNetwork.api.PostsAPI;
import com.smart.coders.SocNetwork.helpers.FilePath;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.LocationModel;
import com.smart.coders.SocNetwork.models.ResponseModel;

import java.io.File;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Writes a new post: a status, at most one picture or video, the current place if asked for, and
 * who may see it (the spinner's positions are PostsModel's Privacy values: 0 everyone, 1 friends,
 * 2 only me). A post with neither text nor file is not sent. Once published, the screen closes
 * and a fresh main screen shows the feed with the new post.
 */
public class PublishActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes that tell the file-picker result apart from the permission result.
     */
    private static final int PICK_FILE = 1;
    private static final int LOCATION_PERMISSION = 2;

    private Toolbar toolbar;
    private EditText StatusInput;
    private ImageView FilePreview;
    private Button AttachBtn, RemoveFileBtn, PlaceBtn, PublishBtn;
    private TextView PlaceValue;
    private Spinner PrivacySpinner;
    private ProgressBar mProgress;

    /**
     * The picked file's path and MIME type, and the place's name; null when none is chosen.
     */
    private String FilePathValue;
    private String FileType;
    private String Place;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        setupToolbar();
        initializeView();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_publish);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initializeView() {
        StatusInput = (EditText) findViewById(R.id.StatusInput);
        FilePreview = (ImageView) findViewById(R.id.FilePreview);
        AttachBtn = (Button) findViewById(R.id.AttachBtn);
        RemoveFileBtn = (Button) findViewById(R.id.RemoveFileBtn);
        PlaceBtn = (Button) findViewById(R.id.PlaceBtn);
        PlaceValue = (TextView) findViewById(R.id.PlaceValue);
        PrivacySpinner = (Spinner) findViewById(R.id.PrivacySpinner);
        PublishBtn = (Button) findViewById(R.id.PublishBtn);
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);

        AttachBtn.setOnClickListener(this);
        RemoveFileBtn.setOnClickListener(this);
        PlaceBtn.setOnClickListener(this);
        PublishBtn.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.AttachBtn:
                Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
                mIntent.setType("*/*");
                mIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                startActivityForResult(Intent.createChooser(mIntent, getString(R.string.publish_attach)), PICK_FILE);
                break;
            case R.id.RemoveFileBtn:
                // Clearing the path as well as the type makes publishPost send no file.
                FilePathValue = null;
                FileType = null;
                FilePreview.setVisibility(View.GONE);
                RemoveFileBtn.setVisibility(View.GONE);
                break;
            case R.id.PlaceBtn:
                // The place button toggles: with a place set it removes it, and otherwise it finds
                // one.
                if (Place != null) {
                    showPlace(null);
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    getCurrentPlace();
                } else {
                    // The answer comes back in onRequestPermissionsResult, which then looks up the
                    // place.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION);
                }
                break;
            case R.id.PublishBtn:
                publishPost();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests, a cancelled pick, or a pick with no URI change nothing, so
        // an earlier file stays chosen.
        if (requestCode != PICK_FILE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // The URI must resolve to a file path, because the upload reads the file from disk.
        String path = FilePath.getPath(this, uri);
        if (path == null) {
            Utils.Toast(this, getString(R.string.SomethingWentWrong));
            return;
        }
        String type = getContentResolver().getType(uri);
        if (type == null) {
            // When the resolver knows no type, the extension is used instead. For
            // "/sdcard/clip.MP4" the text after the last dot is "MP4", lower-cased to "mp4" and
            // mapped to "video/mp4". A path with no dot uses the whole path as the extension.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        }
        FilePathValue = path;
        // An unknown type falls back to the generic binary type, so the upload always has a MIME
        // type.
        FileType = type != null ? type : "application/octet-stream";
        FilePreview.setVisibility(View.VISIBLE);
        RemoveFileBtn.setVisibility(View.VISIBLE);
        if (FileType.startsWith("video/")) {
            // Videos get a fixed holder picture as the preview, while images are loaded from the
            // local file.
            FilePreview.setImageResource(R.drawable.video_image_holder);
        } else {
            Glide.with(this).load(new File(path)).placeholder(R.drawable.image_holder).into(FilePreview);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A denied request does nothing, so the place stays unset without a message.
            getCurrentPlace();
        }
    }

    /**
     * Names the place of the device's last known location, from the first provider that has one.
     */
    private void getCurrentPlace() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = null;
        try {
            // Only enabled providers are asked, and the first cached location found is used, so no
            // new fix is waited for.
            for (String provider : locationManager.getProviders(true)) {
                location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    break;
                }
            }
        } catch (SecurityException e) {
            // If the permission is missing when the location is read, this is treated like having
            // no location.
            location = null;
        }
        if (location == null) {
            Utils.Toast(this, getString(R.string.publish_no_place));
            return;
        }
        if (!Utils.isNetworkAvailable(this)) {
            Utils.Toast(this, getString(R.string.InternertConnection));
            return;
        }
        // The button is disabled while the lookup runs, so only one request is open at a time.
        PlaceBtn.setEnabled(false);
        GlobalAPI mGlobalAPI = APIService.createService(GlobalAPI.class, Utils.getToken(this), "https://www.socnetwork.example/Backend/");
        // The longitude is passed before the latitude.
        mGlobalAPI.getCurrentPlace(location.getLongitude(), location.getLatitude(), new Callback<LocationModel>() {
            @Override
            public void success(LocationModel locationModel, Response response) {
                PlaceBtn.setEnabled(true);
                // A null place means the server found no name for these coordinates.
                if (locationModel.getPlace() != null) {
                    showPlace(locationModel.getPlace());
                } else {
                    Utils.Toast(PublishActivity.this, getString(R.string.publish_no_place));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                PlaceBtn.setEnabled(true);
                Utils.Toast(PublishActivity.this, getString(R.string.ServerError));
            }
        });
    }

    private void showPlace(String place) {
        // Place is what publishPost sends. Passing null clears it and hides the label but leaves
        // its old text in place.
        Place = place;
        if (place != null) {
            PlaceValue.setText(place);
            PlaceValue.setVisibility(View.VISIBLE);
            PlaceBtn.setText(R.string.publish_remove_place);
        } else {
            PlaceValue.setVisibility(View.GONE);
            PlaceBtn.setText(R.string.publish_add_place);
        }
    }

    private void publishPost() {
        String status = StatusInput.getText().toString().trim();
        // Text of spaces only trims to empty, so a post needs either non-blank text or a file.
        if (status.length() == 0 && FilePathValue == null) {
            Utils.Toast(this, getString(R.string.publish_empty));
            return;
        }
        if (!Utils.isNetworkAvailable(this)) {
            Utils.Toast(this, getString(R.string.InternertConnection));
            return;
        }
        // The progress bar replaces the button while the post is sent, so it is not sent twice.
        mProgress.setVisibility(View.VISIBLE);
        PublishBtn.setVisibility(View.GONE);
        // The file goes up with the MIME type found at pick time; with no file, nothing is
        // attached.
        TypedFile file = FilePathValue != null ? new TypedFile(FileType, new File(FilePathValue)) : null;
        PostsAPI postsAPI = APIService.createService(PostsAPI.class, Utils.getToken(this), "https://www.socnetwork.example/Backend/");
        // Blank text is sent as null, for example a post of only a picture. The privacy value is
        // the spinner's position, and Place is null when none was chosen.
        postsAPI.publishPost(status.length() > 0 ? status : null, PrivacySpinner.getSelectedItemPosition(), Place, file,
                new Callback<ResponseModel>() {
                    @Override
                    public void success(ResponseModel responseModel, Response response) {
                        if (responseModel.isDone()) {
                            // On success the server's message is shown before the screen closes.
                            Utils.Toast(PublishActivity.this, responseModel.getMessage());
                            finish();
                            startActivity(new Intent(PublishActivity.this, MainActivity.class));
                        } else {
                            // On refusal the button comes back so the user can change the post and
                            // try again.
                            mProgress.setVisibility(View.GONE);
                            PublishBtn.setVisibility(View.VISIBLE);
                            Utils.Toast(PublishActivity.this, responseModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mProgress.setVisibility(View.GONE);
                        PublishBtn.setVisibility(View.VISIBLE);
                        Utils.Toast(PublishActivity.this, getString(R.string.ServerError));
                    }
                });
    }
}
