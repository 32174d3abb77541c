/*
 * Shows one user's profile in a collapsing-toolbar layout with four swipeable tabs. If no token is
 * stored, it opens the login/register screen and closes itself. Otherwise, when the intent carries
 * a "userID" extra, it fetches that user from the API whenever the network is up and saves the
 * answer to Realm, and it falls back to the Realm cache on failure or when offline. updateView
 * fills the title, a round avatar and the cover image, then takes colours from the cover's palette
 * for the toolbar scrim, the tab bar and the status bar. The Realm instance opened for the fetch
 * is shared with the network callbacks and closed in onDestroy.
 */
package com.smart.coders.SocNetwork.activities.profile;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.transition.Explode;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.MainActivity;
import com.smart.coders.SocNetwork.activities.authentication.LoginRegisterActivity;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.UsersAPI;
import com.smart.coders.SocNetwork.fragments.friends.UserFriendsFragment;
import com.smart.coders.SocNetwork.fragments.friends.UserInfoFragment;
import com.smart.coders.SocNetwork.fragments.posts.UserGalleryFragment;
import com.smart.coders.SocNetwork.fragments.posts.UserPostsFragment;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.UsersModel;
import com.smart.coders.SocNetwork.views.TextDrawable;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView UserCover;
    public ImageView UserPicture;
    public Toolbar toolbar;
    public Intent mIntent;
    public UsersModel mUserModel;
    /**
     * Stays 0 when the intent has no "userID" extra, and in that case no fetch or cache lookup
     * runs.
     */
    public int userID = 0;
    /**
     * Scrim and tab-bar colour taken from the cover palette; it is only set inside the palette
     * callbacks.
     */
    int mutedColor;
    /**
     * Status-bar colour taken from the dark palette swatch, then darkened before use.
     */
    int mutedColorStatusBar;
    public ViewPagerAdapter mAdapter;
    public ViewPager viewPager;
    // Declaring Your View and Variables
    public static int nb_items = 4;
    private TabLayout tabLayout;
    /**
     * Opened only in getUserInfoByID, so it is still null when no userID was passed, which is why
     * onDestroy checks it.
     */
    private Realm realm;
    private String mention = null;
    public CollapsingToolbarLayout collapsingToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no token the layout is never built; finish removes this screen so Back does not
        // return to an empty profile.
        if (Utils.getToken(this) == null) {

            Intent mIntent = new Intent(this, LoginRegisterActivity.class);
            startActivity(mIntent);
            finish();

        } else {
            setContentView(R.layout.activity_profile);
            initializeView();
            setupTabLayout();
            if (getIntent().hasExtra("userID")) {
                userID = getIntent().getExtras().getInt("userID");
                getUserInfoByID();
            }

        }
    }

    private void getUserInfoByID() {
        // Kept in a field so the async callbacks can write to it and onDestroy can close it.
        realm = Realm.getInstance(MainActivity.config);
        RealmQuery<UsersModel> query = realm.where(UsersModel.class);
        // Every cached user is queried up front, and the success, failure and offline paths all
        // filter this same result set by id.
        final RealmResults<UsersModel> usersModel = query.findAll();
        if (Utils.isNetworkAvailable(this)) {
            // Both callbacks hide this dialog, but the offline branch never shows it.
            Utils.showDialog(this, true);
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, Utils.getToken(this),
                    "https://www.socialapp.example/Backend/");
            mUsersAPI.getUserInfo(userID, new retrofit.Callback<UsersModel>() {
                @Override
                public void success(UsersModel model, Response response) {
                    // The screen may have closed the Realm in onDestroy before this answer came.
                    if (realm.isClosed()) {
                        return;
                    }
                    Utils.hideDialog();
                    mUserModel = model;
                    // The view is filled before the model is saved; copyToRealmOrUpdate inserts
                    // the row or replaces the one with the same primary key.
                    updateView(model);
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(model);
                    realm.commitTransaction();
                }

                @Override
                public void failure(RetrofitError error) {

                    // The size check only skips an empty cache. If no row has this id, findFirst
                    // gives null and updateView's catch logs the resulting exception.
                    if (usersModel.size() != 0) {
                        mUserModel = usersModel.where().equalTo("id", userID).findFirst();
                        updateView(mUserModel);
                    }
                    Utils.hideDialog();
                }
            });
        } else {
            if (usersModel.size() != 0) {
                mUserModel = usersModel.where().equalTo("id", userID).findFirst();
                updateView(mUserModel);
            }
        }
    }

    /**
     * The whole body is wrapped in one try, so a null model or an empty name stops the update at
     * that point and is only logged.
     */
    private void updateView(final UsersModel mUserModel) {
        try {
            collapsingToolbar.setTitle(mUserModel.getFullName());
            String name = mUserModel.getFullName();
            int color = getResources().getColor(R.color.colorPrimary);

            // Initial for the fallback avatar, e.g. "Ana Lee" gives "A"; an empty name throws here
            // and is caught below.
            String c = String.valueOf(name.charAt(0));
            final TextDrawable drawable = TextDrawable.builder()
                    .buildRound(c, color);
            // The avatar is cropped to a circle, and the letter drawable shows while it loads and
            // if loading fails.
            if (mUserModel.getUserImage() != null)
                Glide.with(this).load("https://www.socialapp.example/Backend/" + mUserModel.getUserImage()).asBitmap().transform(new CropCircleTransformation(this))
                        .placeholder(drawable)
                        .error(drawable)
                        .into(UserPicture);
            else
                UserPicture.setImageDrawable(drawable);
            if (mUserModel.getUserCover() != null) {
                // The super call puts the bitmap in the view at once; the palette then tints the
                // surrounding chrome.
                Target target = new BitmapImageViewTarget(UserCover) {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {
                        super.onResourceReady(bitmap, anim);

                        // Palette runs off the main thread, and the listener is called back once
                        // the swatches are ready.
                        Palette.generateAsync(bitmap,
                                new Palette.PaletteAsyncListener() {
                                    public void onGenerated(Palette palette) {
                                        UserCover.setImageBitmap(bitmap);
                                        // Vibrant swatch, falling back to colorPrimary when the
                                        // image has no vibrant colour.
                                        mutedColor = palette.getVibrantColor(getResources().getColor(R.color.colorPrimary));
                                        mutedColorStatusBar = palette.getDarkVibrantColor(getResources().getColor(R.color.colorPrimaryDark));

                                        collapsingToolbar.setContentScrimColor(mutedColor);

                                        // darken the color first.
                                        float[] hsv = new float[3];
                                        Color.colorToHSV(mutedColorStatusBar, hsv);
                                        // Only brightness is scaled, e.g. V 0.5 becomes 0.4, while
                                        // hue and saturation are kept.
                                        hsv[2] *= 0.8f; // value component
                                        mutedColorStatusBar = Color.HSVToColor(hsv);

                                        // setStatusBarColor exists only from API 21, so older
                                        // devices keep the theme's status bar.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            getWindow().setStatusBarColor(mutedColorStatusBar);
                                        }
                                        tabLayout.setBackgroundColor(mutedColor);
                                    }
                                });
                    }
                };
                Glide.with(this).load("https://www.socialapp.example/Backend/" + mUserModel.getUserCover()).asBitmap()
                        .into(target);

            } else {
                // With no cover URL a plain SimpleTarget is used, and the muted swatches are
                // picked instead of the vibrant ones.
                Target target = new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {
                        Palette.generateAsync(bitmap,
                                new Palette.PaletteAsyncListener() {
                                    public void onGenerated(Palette palette) {
                                        UserCover.setImageBitmap(bitmap);
                                        mutedColor = palette.getMutedColor(getResources().getColor(R.color.colorPrimary));
                                        mutedColorStatusBar = palette.getDarkMutedColor(getResources().getColor(R.color.colorPrimaryDark));

                                        collapsingToolbar.setContentScrimColor(mutedColor);

                                        // darken the color first.
                                        float[] hsv = new float[3];
                                        Color.colorToHSV(mutedColorStatusBar, hsv);
                                        hsv[2] *= 0.8f; // value component
                                        mutedColorStatusBar = Color.HSVToColor(hsv);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            getWindow().setStatusBarColor(mutedColorStatusBar);
                                        }
                                        tabLayout.setBackgroundColor(mutedColor);

                                    }
                                });
                    }
                };
                Glide.with(this).load(String.valueOf(drawable)).asBitmap()
                        .into(target);
            }
        } catch (Exception e) {
            Utils.L("error in profile" + e.getMessage());
        }
    }

    /**
     * The annotation only silences lint for the transition calls; the guard below decides at run
     * time whether they run.
     */
    @TargetApi(21)
    private void initializeView() {
        UserCover = (ImageView) findViewById(R.id.userProfileCover);
        UserPicture = (ImageView) findViewById(R.id.userProfilePicture);
        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setSupportActionBar(toolbar);
        // The up button is handled in onOptionsItemSelected, where it closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // only if API>=21
        if (Utils.isAndroid5()) {
            Transition enterTrans = new Explode();
            getWindow().setEnterTransition(enterTrans);
            // The Explode enter transition is given a 300 ms duration on the window.
            enterTrans.setDuration(300);

        }
    }

    private void setupTabLayout() {
        // Assigning the ViewPager
        viewPager = (ViewPager) findViewById(R.id.tab_viewpager);
        // Assiging the Sliding Tab Layout View
        tabLayout = (TabLayout) findViewById(R.id.tabsLayout);
        //Init Adapeter
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // With four pages, a limit of 3 keeps every page alive once created, so tabs are not
        // rebuilt on swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the selected tab in step with swipes on the pager.
                tabLayout.getTabAt(position).select();
            }
        });
        // Posted so that it runs after the view is laid out. setupTabIcons must follow
        // setupWithViewPager, because that call creates the tabs that getTabAt reads.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                setupTabIcons();
            }
        });
    }

    /**
     * Custom views go to tabs 0 to 3 in the same order as getItem's pages; getTabAt returns null
     * for a missing index.
     */
    private void setupTabIcons() {
        TextView tabInfo = (TextView) LayoutInflater.from(this).inflate(R.layout.user_custom_tab_icon_info, null);
        tabLayout.getTabAt(0).setCustomView(tabInfo);

        TextView tabPicturesVideos = (TextView) LayoutInflater.from(this).inflate(R.layout.user_custom_tab_icon_vid_pic, null);
        tabLayout.getTabAt(1).setCustomView(tabPicturesVideos);

        TextView tabFeeds = (TextView) LayoutInflater.from(this).inflate(R.layout.user_custom_tab_icon_feeds, null);
        tabLayout.getTabAt(2).setCustomView(tabFeeds);

        TextView tabFriends = (TextView) LayoutInflater.from(this).inflate(R.layout.user_custom_tab_icon_friends, null);
        tabLayout.getTabAt(3).setCustomView(tabFriends);
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Any position outside 0 to 3 returns null; getCount keeps the pager within that
            // range.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new UserInfoFragment();
                    break;
                case 1:
                    fragment = new UserGalleryFragment();
                    break;
                case 2:
                    fragment = new UserPostsFragment();
                    break;
                case 3:
                    fragment = new UserFriendsFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // There are no text titles because each tab shows the custom view set in
            // setupTabIcons.
            return null;

        }

        @Override
        public int getCount() {
            return nb_items;
        }
    }

    @Override
    @TargetApi(21)
    public void onClick(View view) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up closes this screen; the event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the Realm here is what the success callback's isClosed check guards against.
        if (realm != null) {
            realm.close();
        }
    }
}
