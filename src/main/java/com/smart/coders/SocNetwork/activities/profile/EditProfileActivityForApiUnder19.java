/*
 * Shows and edits the signed-in user's profile. onCreate binds the views, sets up the toolbar and
 * calls loadUser. loadUser fills the form from the server when the network is up and writes that
 * answer into the Realm cache; otherwise, or when the request fails, it fills the form from that
 * cache. Tapping an image button opens a chooser, and onActivityResult keeps the picked file path
 * and shows a preview. The update button checks the fields in order and, if all pass, sends them
 * with any picked files through UsersAPI. The Realm opened in loadUser is shared with the
 * callbacks and closed in onDestroy.
 */
package com.smart.coders.SocNetwork.activities.profile;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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

public class EditProfileActivityForApiUnder19 extends AppCompatActivity implements View.OnClickListener {

    public Toolbar toolbar;
    /**
     * The two image paths stay null until a picture is chosen in onActivityResult, and a null path
     * means that image is not sent with the update. The other strings are refilled from the fields
     * on each update tap.
     */
    private String UserName, FullName, UserEmail, UserPassword, PasswordConfirm, UserJob, UserAddress, UserImagePath = null, CoverImagePath = null;
    private ImageView UserImage, ImageCover;
    private EditText FullNameField, UserNameField, UserEmailField, UserPasswordField, PasswordConfirmField, UserJobField, UserAddressField;
    private ImageButton ChangeUserImage, ChangeImageCover;
    private FloatingActionButton UpdateBtn;

    /**
     * Opened in loadUser, read by the network callbacks and closed in onDestroy; the success
     * callback writes to it only while it is still open.
     */
    private Realm realm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_for_api_under_19);
        // Views and toolbar must be set up before loadUser, because its offline branch calls
        // updateView at once, which fills these fields and sets the action bar title.
        initializeView();
        setupToolbar();
        loadUser();
    }

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void loadUser() {
        realm = Realm.getInstance(MainActivity.config);
        RealmQuery<UsersModel> query = realm.where(UsersModel.class);
        // Holds every cached user row. The callbacks below capture it, and the search by id runs
        // only when it is not empty.
        final RealmResults<UsersModel> usersModel = query.findAll();
        if (Utils.isNetworkAvailable(this)) {
            // The dialog is hidden in the callbacks rather than here, so it stays up for the whole
            // request.
            Utils.showDialog(this, true);
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, Utils.getToken(this), "https://www.socnet-backend.example/Backend/");
            mUsersAPI.getUserInfo(Utils.getID(this), new Callback<UsersModel>() {
                @Override
                public void success(UsersModel usersModel, Response response) {
                    // The screen may have closed the Realm in onDestroy before this answer came.
                    if (realm.isClosed()) {
                        return;
                    }
                    // Here usersModel is the server answer and hides the cached results of the
                    // same name. It fills the form and then replaces the stored row, so a later
                    // offline visit shows these values.
                    Utils.hideDialog();
                    updateView(usersModel);
                    // Realm accepts changes only inside a transaction, and the isClosed check
                    // above keeps this write off an instance that onDestroy has already closed.
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(usersModel);
                    realm.commitTransaction();
                }

                @Override
                public void failure(RetrofitError error) {
                    // Fall back to the locally cached user when the request fails
                    if (usersModel.size() != 0) {
                        // Here usersModel is the captured cached results, narrowed to the row
                        // whose id equals the stored user id passed through Integer.valueOf.
                        UsersModel cachedUser = usersModel.where().equalTo("id", Integer.valueOf(Utils.getID(EditProfileActivityForApiUnder19.this))).findFirst();
                        updateView(cachedUser);
                    }
                    Utils.hideDialog();
                }

            });
        } else {
            // Without network no request is made and no dialog is shown. The form is filled from
            // the cache alone and stays empty if nothing is cached.
            if (usersModel.size() != 0) {
                UsersModel cachedUser = usersModel.where().equalTo("id", Integer.valueOf(Utils.getID(this))).findFirst();
                updateView(cachedUser);
            }
        }
    }

    private void updateView(UsersModel usersModel) {
        getSupportActionBar().setTitle(usersModel.getFullName());
        // User name and email are set in every case, while full name, job and address are set only
        // when present, so a null never overwrites what the field holds.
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
        // The placeholder shows the first character of the full name, e.g. "Jane Doe" gives "J";
        // none when there is no full name.
        String c = TextUtils.isEmpty(name) ? "" : String.valueOf(name.charAt(0));
        final TextDrawable drawable = TextDrawable.builder()
                .buildRound(c, color);

        // The URL is the backend base address plus the stored relative path. Glide crops the image
        // to a circle and shows the letter drawable while it loads and on error.
        if (usersModel.getUserImage() != null) {
            Glide.with(this).load("https://www.socnet-backend.example/Backend/" + usersModel.getUserImage()).asBitmap().transform(new CropCircleTransformation(this)).placeholder(drawable).error(drawable).into(UserImage);
        } else {
            UserImage.setImageDrawable(drawable);
        }
        if (usersModel.getUserCover() != null) {
            // The cover goes through a SimpleTarget that sets the bitmap itself, so it is shown
            // uncropped and with no placeholder. Without a cover path, the same letter drawable is
            // used.
            Target target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                    ImageCover.setImageBitmap(bitmap);
                }

            };
            Glide.with(this).load("https://www.socnet-backend.example/Backend/" + usersModel.getUserCover())
                    .asBitmap()
                    .into(target);
        } else {
            ImageCover.setImageDrawable(drawable);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar's home arrow is handled: it closes this screen, and the call still
        // reaches the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(21)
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
        // All three buttons share this activity as listener, and onClick tells them apart by view
        // id.
        UpdateBtn.setOnClickListener(this);
        ChangeUserImage.setOnClickListener(this);
        ChangeImageCover.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.UpdateBtn) {
            FullName = FullNameField.getText().toString().trim();
            UserJob = UserJobField.getText().toString().trim();
            UserAddress = UserAddressField.getText().toString().trim();
            UserName = UserNameField.getText().toString().trim();
            UserEmail = UserEmailField.getText().toString().trim();
            UserPassword = UserPasswordField.getText().toString().trim();
            PasswordConfirm = PasswordConfirmField.getText().toString().trim();

            // Checks run in order and only the first failure gets an error, so one tap marks one
            // field. An empty password skips the match check. Each length test needs more than its
            // limit: "Jane" (4 characters) fails the full name test, while "Jane Doe" passes. The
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
                UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, Utils.getToken(this), "https://www.socnet-backend.example/Backend/");
                // Each file part stays null when no new picture was picked. For example, choosing
                // only a cover sends ImageCoverFile and a null UserImageFile.
                TypedFile ImageCoverFile = null, UserImageFile = null;
                if (CoverImagePath != null) {
                    ImageCoverFile = new TypedFile("image/jpg", new File(CoverImagePath));
                }

                if (UserImagePath != null) {
                    UserImageFile = new TypedFile("image/jpg", new File(UserImagePath));
                }

                // Sends the checked password field; empty keeps the old password.
                mUsersAPI.updateProfile(UserName, UserEmail, UserPassword, UserImageFile, ImageCoverFile, FullName, UserJob, UserAddress, new Callback<ResponseModel>() {
                    @Override
                    public void success(ResponseModel responseModel, Response response) {
                        // Shows the server's own message, then starts MainActivity.
                        Utils.Toast(EditProfileActivityForApiUnder19.this, responseModel.getMessage());
                        Intent intent = new Intent(EditProfileActivityForApiUnder19.this, MainActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Every RetrofitError, whether network or HTTP, shows the same generic
                        // server-error text.
                        Utils.Toast(EditProfileActivityForApiUnder19.this, EditProfileActivityForApiUnder19.this.getString(R.string.ServerError));

                    }

                });

            }


        } else if (v.getId() == R.id.fabButtonImage) {
            // Request code 1: profile image
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 1);
        } else if (v.getId() == R.id.fabButtonCover) {
            // Request code 2: cover image
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the old path and preview in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The path returned by FilePath.getPath is both previewed here and later wrapped
                // in a TypedFile by onClick. The preview is circle-cropped like the server image.
                UserImagePath = FilePath.getPath(this, data.getData());
                Glide.with(this).load(new File(UserImagePath)).asBitmap().transform(new CropCircleTransformation(this)).placeholder(R.drawable.image_holder).error(R.drawable.image_holder).into(UserImage);
            } else if (requestCode == 2) {
                CoverImagePath = FilePath.getPath(this, data.getData());
                // The cover preview is loaded straight into the view, without a circle crop,
                // matching how the server cover is shown.
                Glide.with(this).load(new File(CoverImagePath)).placeholder(R.drawable.image_holder).error(R.drawable.image_holder).into(ImageCover);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // realm is always opened in loadUser from onCreate, so this closes that instance.
        realm.close();
    }
}
