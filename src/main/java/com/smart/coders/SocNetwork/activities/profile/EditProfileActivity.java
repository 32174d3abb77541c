/*
 * Shows and edits the signed-in user's profile. onCreate reads cached UsersModel rows from Realm
 * and, when online, fetches fresh data from UsersAPI, writing it to the screen and back into
 * Realm; offline or after a failed request it shows the cached row that matches the stored user
 * ID. updateView fills the text fields, draws the avatar with a first-letter fallback and tints
 * the collapsing toolbar and status bar from colors found in the cover image. The two image
 * buttons open pickers whose results set local file paths, and the update button validates the
 * fields in a fixed order before sending text and any picked files in one updateProfile call.
 */
package com.smart.coders.SocNetwork.activities.profile;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Explode;
import android.transition.Transition;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.UsersAPI;
import com.smart.coders.SocNetwork.helpers.FilePath;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.ResponseModel;
import com.smart.coders.SocNetwork.models.UsersModel;
import com.smart.coders.SocNetwork.views.TextDrawable;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private FloatingActionButton UpdateBtn;

    private ImageButton ChangeUserImage;

    private ImageButton ChangeImageCover;

    private EditText FullNameField;

    public Toolbar toolbar;

    private EditText UserNameField;

    private EditText UserEmailField;

    private EditText UserJobField;

    private EditText UserAddressField;

    private EditText UserPasswordField;

    private EditText PasswordConfirmField;

    private ImageView UserImage;

    private ImageView ImageCover;

    /**
     * Null until the photo picker returns; while null, no new profile image file is sent with the
     * update.
     */
    private String UserImagePath = null;

    /**
     * Null until the cover picker returns; while null, no new cover file is sent.
     */
    private String CoverImagePath = null;

    private String UserName;

    private String FullName;

    private String UserJob;

    private String UserAddress;

    private String UserEmail;

    private String UserPassword;

    private String PasswordConfirm;

    public CollapsingToolbarLayout collapsingToolbar;

    /**
     * Vibrant color taken from the cover, used as the toolbar scrim; Palette falls back to
     * colorPrimary when none is found.
     */
    int mutedColor;

    /**
     * Dark vibrant color from the cover, darkened before it is applied to the status bar; falls
     * back to colorPrimaryDark.
     */
    int mutedColorStatusBar;




    /**
     * Opened in loadUser and closed in onDestroy.
     */
    private Realm realm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Views and the collapsing toolbar must exist before loadUser, because updateView writes
        // into them, immediately when offline.
        initializeView();
        setupToolbar();
        loadUser();
    }

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    private void loadUser() {
        // The same Realm serves the query below, the write in the success callback and the cached
        // lookups, so it must stay open until the callbacks have run.
        realm = Realm.getInstance(MainActivity.config);

        RealmQuery<UsersModel> query = realm.where(UsersModel.class);
        // All cached users; both the failure path and the offline path narrow this to the row
        // whose id equals the stored user ID.
        final RealmResults<UsersModel> usersModel = query.findAll();

        if (Utils.isNetworkAvailable(this)) {
            // The dialog is hidden in both callbacks; the offline branch never shows it.
            Utils.showDialog(this, true);
            UsersAPI mUsersAPI = APIService.createService(
                    UsersAPI.class, Utils.getToken(this), "https://backend.example/Backend/");
            mUsersAPI.getUserInfo(Utils.getID(this), new Callback<UsersModel>() {
                @Override
                public void success(UsersModel usersModel, Response response) {
                    // The screen may have closed the Realm in onDestroy before this answer came.
                    if (realm.isClosed()) {
                        return;
                    }
                    // The screen is filled from the network object first, then that object is
                    // copied into Realm for later offline use.
                    updateView(usersModel);

                    realm.beginTransaction();
                    // copyToRealmOrUpdate replaces an existing row with the same primary key, so
                    // repeated loads keep a single cached row per user.
                    realm.copyToRealmOrUpdate(usersModel);
                    realm.commitTransaction();
                    Utils.hideDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    if (usersModel.size() != 0) {
                        // A failed request falls back to the cached row for this user, so the form
                        // still shows the last data saved on this device.
                        UsersModel cachedUser = usersModel.where().equalTo("id", Utils.getID(EditProfileActivity.this)).findFirst();
                        updateView(cachedUser);
                    }
                    Utils.hideDialog();
                }
            });
        } else {
            if (usersModel.size() != 0) {
                UsersModel cachedUser = usersModel.where().equalTo("id", Utils.getID(EditProfileActivity.this)).findFirst();
                updateView(cachedUser);

            }
        }
    }


    private void updateView(UsersModel usersModel) {
        // The title always follows the full name; the full name, job and address fields keep their
        // earlier text when those values are null, while user name and email are set every time.
        collapsingToolbar.setTitle(usersModel.getFullName());
        UserNameField.setText(usersModel.getUserName());

        if (usersModel.getFullName() != null) {
            FullNameField.setText(usersModel.getFullName());
        }
        if (usersModel.getUserJob() != null) {
            UserJobField.setText(usersModel.getUserJob());
        }
        if (usersModel.getUserAddress() != null) {
            UserAddressField.setText(usersModel.getUserAddress());
        }
        UserEmailField.setText(usersModel.getUserEmail());

        String name = usersModel.getFullName();
        int color = getResources().getColor(R.color.colorPrimary);
        // For example, full name "abc" gives a round "a" in colorPrimary. It is used as the
        // placeholder, the error image and the no-photo fallback; it has no letter when there is
        // no full name.
        String firstLetter = TextUtils.isEmpty(name) ? "" : String.valueOf(name.charAt(0));
        TextDrawable drawable = TextDrawable.builder().buildRound(firstLetter, color);
        // The stored image value is appended to the backend base address; the circle crop makes
        // the photo match the round letter drawable used as placeholder and error image.
        if (usersModel.getUserImage() != null) {
            Glide.with(this)
                    .load("https://backend.example/Backend/" + usersModel.getUserImage())
                    .asBitmap()
                    .transform(new CropCircleTransformation(this))
                    .placeholder(drawable)
                    .error(drawable)
                    .into(UserImage);
        } else {
            UserImage.setImageDrawable(drawable);
        }
        if (usersModel.getUserCover() != null) {
            // Glide hands the decoded cover bitmap to this target; Palette then runs in the
            // background and the bitmap, scrim and status bar color are all applied in its
            // callback.
            Target target = new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {
                    Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
                        public void onGenerated(Palette palette) {
                            ImageCover.setImageBitmap(bitmap);
                            mutedColor = palette.getVibrantColor(getResources().getColor(R.color.colorPrimary));
                            mutedColorStatusBar = palette.getDarkVibrantColor(getResources().getColor(R.color.colorPrimaryDark));
                            collapsingToolbar.setContentScrimColor(mutedColor);
                            float[] hsv = new float[3];
                            Color.colorToHSV(mutedColorStatusBar, hsv);
                            // Only the brightness channel is scaled: a dark vibrant color with
                            // value 0.5 becomes 0.4 with the same hue and saturation.
                            hsv[2] *= 0.8f;
                            mutedColorStatusBar = Color.HSVToColor(hsv);

                            // setStatusBarColor exists from Lollipop on; older versions keep their
                            // default status bar color.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                getWindow().setStatusBarColor(mutedColorStatusBar);
                            }
                        }
                    });
                }
            };

            Glide.with(this)
                    .load("https://backend.example/Backend/" + usersModel.getUserCover())
                    .asBitmap()
                    .into(target);

        } else {
            Target target = new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {
                    Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
                        public void onGenerated(Palette palette) {
                            ImageCover.setImageBitmap(bitmap);
                            mutedColor = palette.getVibrantColor(getResources().getColor(R.color.colorPrimary));
                            mutedColorStatusBar = palette.getDarkVibrantColor(getResources().getColor(R.color.colorPrimaryDark));
                            float[] hsv = new float[3];
                            Color.colorToHSV(mutedColorStatusBar, hsv);
                            hsv[2] *= 0.8f;
                            mutedColorStatusBar = Color.HSVToColor(hsv);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                getWindow().setStatusBarColor(mutedColorStatusBar);
                            }
                            collapsingToolbar.setContentScrimColor(mutedColor);
                        }
                    });
                }
            };

            Glide.with(this)
                    .load(String.valueOf(drawable))
                    .asBitmap()
                    .into(target);
        }
    }

    /**
     * TargetApi only tells lint the Lollipop calls are accepted; at run time the transition code
     * runs only when Utils.isAndroid5() is true.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initializeView() {
        UpdateBtn = (FloatingActionButton) findViewById(R.id.UpdateBtn);
        ChangeUserImage = (ImageButton) findViewById(R.id.fabButtonImage);
        ChangeImageCover = (ImageButton) findViewById(R.id.fabButtonCover);
        FullNameField = (EditText) findViewById(R.id.FullName);
        UserPasswordField = (EditText) findViewById(R.id.UserPassword);
        UserNameField = (EditText) findViewById(R.id.UserName);
        UserEmailField = (EditText) findViewById(R.id.UserEmail);
        UserJobField = (EditText) findViewById(R.id.UserJob);
        UserImage = (ImageView) findViewById(R.id.UserImage);
        ImageCover = (ImageView) findViewById(R.id.ImageCover);
        UserAddressField = (EditText) findViewById(R.id.UserAddress);
        PasswordConfirmField = (EditText) findViewById(R.id.UserConfirmPassword);

        // All three buttons share onClick, which tells them apart by view ID.
        UpdateBtn.setOnClickListener(this);
        ChangeUserImage.setOnClickListener(this);
        ChangeImageCover.setOnClickListener(this);

        if (Utils.isAndroid5()) {
            Transition enterTrans = new Explode();
            getWindow().setEnterTransition(enterTrans);

            // Set on the same transition object after the window receives it; the value is in
            // milliseconds.
            enterTrans.setDuration(300);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.UpdateBtn) {
            // Every field is read fresh and trimmed on each tap, so leading or trailing spaces
            // never count toward the length checks below.
            FullName = FullNameField.getText().toString().trim();
            UserJob = UserJobField.getText().toString().trim();
            UserAddress = UserAddressField.getText().toString().trim();
            UserName = UserNameField.getText().toString().trim();
            UserEmail = UserEmailField.getText().toString().trim();
            UserPassword = UserPasswordField.getText().toString().trim();
            PasswordConfirm = PasswordConfirmField.getText().toString().trim();

            // Checks run in this order and stop at the first failure, so one tap marks at most one
            // field. The password is compared only when it is non-empty. Lengths must be above the
            // limits: a full name "Anna" (4 characters) fails while "Annie" (5) passes, and the
            // email needs at least 11 characters.
            if (UserPassword.length() != 0 && !UserPassword.equals(PasswordConfirm)) {
                PasswordConfirmField.setError(getString(R.string.Passwords_does_not_much));
            } else if (FullName.length() <= 4) {
                FullNameField.setError(getString(R.string.fullname_is_short));
            } else if (UserJob.length() <= 4) {
                UserJobField.setError(getString(R.string.userjob_is_short));
            } else if (UserAddress.length() <= 4) {
                UserAddressField.setError(getString(R.string.useraddress_is_short));
            } else if (UserName.length() <= 4) {
                UserNameField.setError(getString(R.string.username_is_short));
            } else if (UserEmail.length() <= 10) {
                UserEmailField.setError(getString(R.string.invalid_email));
            } else {
                UsersAPI mUsersAPI = APIService.createService(
                        UsersAPI.class, Utils.getToken(this), "https://backend.example/Backend/");
                // Both stay null unless a picker has set a path, and null is passed for an image
                // that was not changed.
                TypedFile ImageCoverFile = null;
                TypedFile UserImageFile = null;
                if (CoverImagePath != null) {
                    // The MIME type is always image/jpg, whatever format the picked file has.
                    ImageCoverFile = new TypedFile("image/jpg", new File(CoverImagePath));
                }
                if (UserImagePath != null) {
                    UserImageFile = new TypedFile("image/jpg", new File(UserImagePath));
                }
                // The arguments are positional and must stay in the order UsersAPI.updateProfile
                // declares. The checked password is the value sent; empty keeps the old one.
                mUsersAPI.updateProfile(UserName, UserEmail, UserPassword, UserImageFile, ImageCoverFile, FullName, UserJob, UserAddress,
                        new Callback<ResponseModel>() {
                            @Override
                            public void success(ResponseModel responseModel, Response response) {
                                // This screen is not finished on success; MainActivity is opened
                                // on top of it, so the form stays in the back stack.
                                Utils.Toast(EditProfileActivity.this, responseModel.getMessage());

                                Intent intent = new Intent(EditProfileActivity.this, MainActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Every failure shows the same generic message and leaves the form
                                // filled, so the user can tap update again.
                                Utils.Toast(EditProfileActivity.this, getString(R.string.ServerError));
                            }
                        }
                );
            }
        } else if (v.getId() == R.id.fabButtonImage) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 1 marks the profile photo; onActivityResult uses it to choose which
            // path and view to update.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 1);
        } else if (v.getId() == R.id.fabButtonCover) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 2 marks the cover image.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK stores a path. Any other result leaves the earlier path and preview
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The path from FilePath is kept for the upload and also used to load the local
                // preview, so the preview shows exactly the file that will be sent.
                UserImagePath = FilePath.getPath(this, data.getData());
                Glide.with(this)
                        .load(new File(UserImagePath))
                        .asBitmap()
                        .transform(new CropCircleTransformation(this))
                        .placeholder(R.drawable.image_holder)
                        .error(R.drawable.image_holder)
                        .into(UserImage);
            } else if (requestCode == 2) {
                CoverImagePath = FilePath.getPath(this, data.getData());
                // The cover preview has no circle crop and no Palette step, so the toolbar and
                // status bar keep the colors taken from the cover loaded earlier.
                Glide.with(this)
                        .load(new File(CoverImagePath))
                        .placeholder(R.drawable.image_holder)
                        .error(R.drawable.image_holder)
                        .into(ImageCover);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in loadUser.
        realm.close();
    }
}
