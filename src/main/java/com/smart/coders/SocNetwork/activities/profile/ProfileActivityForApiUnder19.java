/*
 * Shows one user's profile with a plain toolbar and four swipeable tabs. If no token is stored, it
 * sends the user to login/register and finishes. Otherwise, when the intent carries a "userID"
 * extra, it fetches that user from the API when online and saves the result to Realm, and it falls
 * back to the Realm cache on failure or offline. updateView sets the title, a round avatar and the
 * cover image without any palette colouring. The Realm instance opened for the fetch is shared
 * with the callbacks and closed in onDestroy.
 */
package com.smart.coders.SocNetwork.activities.profile;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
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

public class ProfileActivityForApiUnder19 extends AppCompatActivity implements View.OnClickListener {

    public ImageView UserCover;
    public ImageView UserPicture;
    public Toolbar toolbar;
    public Intent mIntent;
    public UsersModel mUserModel;
    /**
     * Stays 0 without a "userID" extra, and then no fetch or cache lookup happens.
     */
    public int userID = 0;
    public ViewPagerAdapter mAdapter;
    public ViewPager viewPager;
    // Declaring Your View and Variables
    public static int nb_items = 4;
    private TabLayout tabLayout;
    /**
     * Only opened in getUserInfoByID, so onDestroy must allow for null.
     */
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a token no layout is built, and finish drops this screen from the back stack.
        if (Utils.getToken(this) == null) {

            Intent mIntent = new Intent(this, LoginRegisterActivity.class);
            startActivity(mIntent);
            finish();

        } else {
            setContentView(R.layout.activity_profile_for_under_api_19);
            initializeView();
            setupTabLayout();
            if (getIntent().hasExtra("userID")) {
                userID = getIntent().getExtras().getInt("userID");
                getUserInfoByID();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getUserInfoByID() {
        // Stored in a field so the callbacks can persist to it and onDestroy can close it.
        realm = Realm.getInstance(MainActivity.config);
        RealmQuery<UsersModel> query = realm.where(UsersModel.class);
        // All cached users are loaded once, and the failure and offline branches narrow this set
        // to the requested id.
        final RealmResults<UsersModel> usersModel = query.findAll();
        if (Utils.isNetworkAvailable(this)) {
            // Both network callbacks hide the dialog; the offline branch does not show it.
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
                    // The view is updated first, then the model is inserted or replaced by primary
                    // key, and only then kept in mUserModel.
                    updateView(model);
                    Utils.hideDialog();
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(model);
                    realm.commitTransaction();
                    mUserModel = model;

                }

                @Override
                public void failure(RetrofitError error) {

                    // The size check covers every cached user, so findFirst may still find no row
                    // for this id: then the view is left as it is.
                    if (usersModel.size() != 0) {
                        mUserModel = usersModel.where().equalTo("id", userID).findFirst();
                        if (mUserModel != null) {
                            updateView(mUserModel);
                        }
                    }
                    Utils.hideDialog();
                }
            });
        } else {
            // Offline uses the same cache lookup as the failure path, including the null check.
            if (usersModel.size() != 0) {
                mUserModel = usersModel.where().equalTo("id", userID).findFirst();
                if (mUserModel != null) {
                    updateView(mUserModel);
                }
            }
        }
    }

    private void updateView(UsersModel mUserModel) {
        // Only the title call is guarded, so a missing action bar is logged and the rest still
        // runs.
        try {
            getSupportActionBar().setTitle(mUserModel.getFullName());
        } catch (Exception e) {
            Utils.L("" + e.getMessage());
        }
        // The rest of the method is unguarded: a null or empty full name throws to the caller.
        String name = mUserModel.getFullName();
        int color = getResources().getColor(R.color.colorPrimary);

        // First character of the name, e.g. "Ana Lee" gives "A", drawn on a colorPrimary circle.
        String c = String.valueOf(name.charAt(0));
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(c, color);
        // The picture is circle-cropped, and the letter drawable stands in while loading and on
        // error.
        if (mUserModel.getUserImage() != null)
            Glide.with(this).load("https://www.socialapp.example/Backend/" + mUserModel.getUserImage()).asBitmap().transform(new CropCircleTransformation(this))
                    .placeholder(drawable)
                    .error(drawable)
                    .into(UserPicture);
        else
            UserPicture.setImageDrawable(drawable);
        // A cover URL is loaded into a SimpleTarget that sets the bitmap directly; without one,
        // the letter drawable fills the cover.
        if (mUserModel.getUserCover() != null) {
            Target target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                    UserCover.setImageBitmap(bitmap);
                }
            };
            Glide.with(this).load("https://www.socialapp.example/Backend/" + mUserModel.getUserCover()).asBitmap().into(target);

        } else
            UserCover.setImageDrawable(drawable);
    }

    /**
     * The annotation only affects lint; nothing in this method needs API 21.
     */
    @TargetApi(21)
    private void initializeView() {
        UserCover = (ImageView) findViewById(R.id.userProfileCover);
        UserPicture = (ImageView) findViewById(R.id.userProfilePicture);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // The up button is handled in onOptionsItemSelected, which finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void setupTabLayout() {
        // Assigning the ViewPager
        viewPager = (ViewPager) findViewById(R.id.tab_viewpager);
        // Assiging the Sliding Tab Layout View
        tabLayout = (TabLayout) findViewById(R.id.tabsLayout);
        //Init Adapeter
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // With four pages, a limit of 3 keeps all of them alive after first creation.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Mirrors swipes onto the tab strip.
                tabLayout.getTabAt(position).select();
            }
        });
        // Deferred until after layout, and setupWithViewPager must run before setupTabIcons
        // because it creates the tabs indexed there.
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
     * Tabs 0 to 3 get custom views in getItem's page order; a missing tab makes getTabAt return
     * null.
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

            // Positions outside 0 to 3 yield null; getCount keeps the pager inside that range.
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
            // Tabs have no text titles; the custom views set in setupTabIcons label them.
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
    protected void onDestroy() {
        super.onDestroy();
        // After this, the success callback's isClosed check stops any late write.
        if (realm != null) {
            realm.close();
        }
    }
}
