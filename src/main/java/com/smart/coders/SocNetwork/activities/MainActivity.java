/*
 * Runs the signed-in main screen. onCreate starts MainService and sends a user with no stored
 * token to the login screen. Otherwise it builds three things: a left navigation drawer that swaps
 * fragments into one container, a right drawer listing chat friends, and a floating action menu
 * with a circular-reveal backdrop. The drawer header and the friends list both read a Realm cache
 * opened with the static config, ask the backend for fresh data, write it back, and fall back to
 * the cached rows on failure or with no network. onCreate must call setContentView, initView,
 * GetDrawerHeaderInfo, setupProgressBar and then getFriendsList, because later steps use views and
 * fields set by earlier ones.
 */
package com.smart.coders.SocNetwork.activities;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.activities.authentication.LoginRegisterActivity;
import com.smart.coders.SocNetwork.activities.friends.FriendsChatActivity;
import com.smart.coders.SocNetwork.activities.friends.SearchFriendsActivity;
import com.smart.coders.SocNetwork.activities.posts.PublishActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfileActivity;
import com.smart.coders.SocNetwork.activities.profile.ProfileActivityForApiUnder19;
import com.smart.coders.SocNetwork.adapters.friends.FriendsChatDrawerAdapter;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.UsersAPI;
import com.smart.coders.SocNetwork.fragments.extra.DisclaimerFragment;
import com.smart.coders.SocNetwork.fragments.extra.FeedBackFragment;
import com.smart.coders.SocNetwork.fragments.extra.SettingsFragment;
import com.smart.coders.SocNetwork.fragments.friends.FriendsFragment;
import com.smart.coders.SocNetwork.fragments.messages.ConversationsFragment;
import com.smart.coders.SocNetwork.fragments.posts.FavoritesFragment;
import com.smart.coders.SocNetwork.fragments.posts.HomeFragment;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.ResponseModel;
import com.smart.coders.SocNetwork.models.UsersModel;
import com.smart.coders.SocNetwork.preferences.UserPreference;
import com.smart.coders.SocNetwork.services.MainService;
import com.smart.coders.SocNetwork.services.RegistrationIntentService;
import com.smart.coders.SocNetwork.views.TextDrawable;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.security.SecureRandom;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One instance listens for two kinds of events: navigation-item selection from the left drawer,
 * and clicks on the header avatar, the profile button, the three floating buttons and the
 * backdrop. onClick tells those clicks apart by view id.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private NavigationView mNavigationView;
    /**
     * The drawers, the Realm config and the floating menu are static, so the static helpers
     * hideFABAnimation and showFABAnimation act on whichever instance last ran initView.
     */
    public static DrawerLayout mDrawerLayoutLeft;
    public static DrawerLayout mDrawerLayoutRight;
    /**
     * Assigned in onCreate before any Realm.getInstance call in this class; GetDrawerHeaderInfo
     * and getFriendsList both open Realm with it.
     */
    public static RealmConfiguration config;
    /**
     * Keeps the last fragment chosen in displayView, so after the first selection it is never null
     * again.
     */
    private Fragment mFragment;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    public static FloatingActionMenu mFloatingMenu;
    private FloatingActionMenu.OnMenuToggleListener mMenuToggleListener;
    private SupportAnimator.AnimatorListener mAnimatorListener;
    /**
     * Besides launching screens, this field acts as a marker in displayView: a non-null value
     * there means start an activity instead of swapping a fragment, so every path sets it back to
     * null after use.
     */
    public Intent mIntent;
    private Toolbar toolbar;
    private FrameLayout mFloatingBackground;
    private FriendsChatDrawerAdapter mFriendsAdapter;
    private UsersModel mUsersModel;
    private LinearLayout ProfileButton;
    private ImageView UserImageRight;
    private ImageView UserImage;
    private TextView UserNameRight;
    private TextView UserJobRight;
    public RecyclerView friendsList;
    private ProgressBar mProgress;
    private RelativeLayout loadingPanel;
    private Realm realm;
    /**
     * Every cached UsersModel row, loaded by GetDrawerHeaderInfo and searched for the signed-in
     * user's own row when the network is unavailable or the request fails.
     */
    private RealmResults<UsersModel> usersModel;
    private SwipeRefreshLayout RefreshLayout;
    public FloatingActionButton mSearchFloatingBtn, mPublishFloatingBtn, mConversationFloatingBtn;
    public LinearLayoutManager layoutManager;
    public Context mContext;
    /**
     * Page number sent to getFriendsChatList; page 1 replaces the adapter's list and any other
     * page appends to it in updateView.
     */
    int currentPage = 1;
    /**
     * Empty list handed to the adapter at construction; getFriendsList later supplies the real
     * rows through setFriends.
     */
    private RealmList<UsersModel> mUsersModels = new RealmList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is started before the token check, so it runs even when the user is about to
        // be sent to login.
        Intent intent = new Intent(this, MainService.class);
        startService(intent);
        // A null token means no one is signed in; finish() removes this screen so Back from login
        // does not return to it.
        if (Utils.getToken(this) == null) {
            Intent mIntent = new Intent(this, LoginRegisterActivity.class);
            startActivity(mIntent);
            finish();
        } else {
            byte[] key = new byte[64];
            new SecureRandom().nextBytes(key);
            // Names the local database file and sets schema version 42; the config lands in the
            // static field that later Realm.getInstance calls read.
            config = new RealmConfiguration.Builder(this)
                    .name("SocnetworkRealm.realm")
                    .schemaVersion(42)
                    .build();
            // The order below matters: initView finds views and creates the adapter, and
            // getFriendsList shows loadingPanel, which only setupProgressBar assigns.
            setContentView(R.layout.activity_main);
            initView();
            GetDrawerHeaderInfo();
            setupProgressBar();
            getFriendsList();
        }

    }

    public void setupProgressBar() {
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
        // SRC_IN keeps the spinner drawable's shape but replaces its colours with the fixed red,
        // so the tint follows the indeterminate animation.
        mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF5252"), PorterDuff.Mode.SRC_IN);
    }


    private void initView() {
        // Both branches start RegistrationIntentService; the condition only decides which log line
        // is written.
        if (Utils.getSharedPref(this) == false && Utils.getSharedPrefToken(this) == null) {
            Utils.L("service started 1");
            Intent regIntent = new Intent(this, RegistrationIntentService.class);
            startService(regIntent);

        } else {
            Utils.L("service not started 1");
            Intent regIntent = new Intent(this, RegistrationIntentService.class);
            startService(regIntent);

        }
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // The home feed is the first fragment placed into R.id.container; displayView later
        // replaces it in the same container.
        mFragmentTransaction.replace(R.id.container, new HomeFragment()).commit();

        mDrawerLayoutLeft = (DrawerLayout) findViewById(R.id.drawerLayoutLeft);
        mNavigationView = (NavigationView) findViewById(R.id.drawerNav);
        try {
            // Exceptions while inflating the header are caught and ignored.
            View header = mNavigationView.inflateHeaderView(R.layout.drawer_header);
            UserImage = (ImageView) header.findViewById(R.id.UserImage);
            UserImage.setOnClickListener(this);

        } catch (Exception e) {

        }
        UserImage.setOnClickListener(this);
        mNavigationView.setNavigationItemSelectedListener(this);


        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        // The toggle ties the toolbar's navigation icon to the left drawer; syncState sets the
        // icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayoutLeft, toolbar,
                R.string.open, R.string.close);
        mDrawerLayoutLeft.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        //right drawer

        UserImageRight = (ImageView) findViewById(R.id.Avatar);
        UserNameRight = (TextView) findViewById(R.id.UserName);
        UserJobRight = (TextView) findViewById(R.id.UserJob);

        ProfileButton = (LinearLayout) findViewById(R.id.General_button);
        ProfileButton.setOnClickListener(this);

        mDrawerLayoutRight = (DrawerLayout) findViewById(R.id.drawerLayoutRight);
        friendsList = (RecyclerView) findViewById(R.id.friendsChatList);
        // The right-drawer friends list is laid out as a single vertical column.
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendsList.setLayoutManager(layoutManager);

        mFriendsAdapter = new FriendsChatDrawerAdapter(this, mUsersModels);

        friendsList.setAdapter(mFriendsAdapter);

        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeFriendsChat);
        RefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorGreenLight);
        // A pull-to-refresh resets to page 1, so the response replaces the list in updateView
        // instead of being appended to it.
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setCurrentPage(1);
                getFriendsList();
            }
        });

        mFloatingBackground = (FrameLayout) findViewById(R.id.floating_background);
        mFloatingBackground.setOnClickListener(this);
        mFloatingMenu = (FloatingActionMenu) findViewById(R.id.floating_menu);
        mFloatingMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
        mFloatingMenu.setMenuButtonColorPressedResId(R.color.colorGreenVeryDark);
        mSearchFloatingBtn = (FloatingActionButton) findViewById(R.id.searchBtn);
        mPublishFloatingBtn = (FloatingActionButton) findViewById(R.id.btnPublish);
        mConversationFloatingBtn = (FloatingActionButton) findViewById(R.id.new_conversation);
        mSearchFloatingBtn.setOnClickListener(this);
        mPublishFloatingBtn.setOnClickListener(this);
        mConversationFloatingBtn.setOnClickListener(this);
        // Tapping the menu while either drawer is open only closes the drawers; the backdrop
        // animates only when both drawers are closed.
        mMenuToggleListener = new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (isDrawerLeftOpen() || isDrawerRightOpen()) {
                    if (mDrawerLayoutRight != null)
                        mDrawerLayoutRight.closeDrawers();
                    if (mDrawerLayoutLeft != null)
                        mDrawerLayoutLeft.closeDrawers();
                } else {
                    animateFloatBack(opened);
                }
            }
        };
        mFloatingMenu.setOnMenuToggleListener(mMenuToggleListener);
        // This listener is shared by the reveal and hide animators. Start always shows the
        // backdrop. End hides it only when the menu is closed, so it stays after a reveal and
        // disappears after a hide.
        mAnimatorListener = new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {
                mFloatingBackground.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd() {
                if (!(mFloatingMenu.isOpened())) {
                    mFloatingBackground.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel() {

            }

            @Override
            public void onAnimationRepeat() {
            }
        };
    }

    /**
     * Slides the menu down by its height plus its bottom margin, moving it fully below its resting
     * place; for example, height 168 px and margin 48 px give translationY 216. The cast requires
     * the menu's parent to be a FrameLayout.
     */
    public static void hideFABAnimation() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFloatingMenu.getLayoutParams();
        int fabBottomMargin = layoutParams.bottomMargin;
        mFloatingMenu.animate().translationY(mFloatingMenu.getHeight() + fabBottomMargin).
                setInterpolator(new AccelerateInterpolator(2.0f)).start();
    }

    /**
     * Returns the menu to its laid-out position, decelerating so it eases in as the hide
     * animation's reverse.
     */
    public static void showFABAnimation() {
        mFloatingMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.0f)).start();
    }

    /**
     * The null check covers calls made before initView has found the drawer, since the field is
     * static.
     */
    public boolean isDrawerRightOpen() {
        return mDrawerLayoutRight != null && mDrawerLayoutRight.isDrawerOpen(GravityCompat.END);
    }

    public boolean isDrawerLeftOpen() {
        return mDrawerLayoutLeft != null && mDrawerLayoutLeft.isDrawerOpen(GravityCompat.START);
    }

    /**
     * The radius is the larger side of the backdrop; for a 1080x1920 backdrop it is 1920.
     */
    private void animateFloatBack(boolean opened) {
        int radius = Math.max(mFloatingBackground.getWidth(), mFloatingBackground.getHeight());
        if (opened) {
            // The reveal grows from radius 0 to full size over 400 ms. Its centre is left+right,
            // top+bottom; with the backdrop at the origin that is (1080, 1920), the bottom-right
            // corner where the menu sits.
            SupportAnimator revealAnimator = ViewAnimationUtils.
                    createCircularReveal(mFloatingBackground,
                            mFloatingBackground.getLeft() + mFloatingBackground.getRight(),
                            mFloatingBackground.getTop() + mFloatingBackground.getBottom(), 0, radius);
            revealAnimator.setInterpolator(new AccelerateInterpolator());
            revealAnimator.setDuration(400);
            revealAnimator.addListener(mAnimatorListener);
            revealAnimator.start();
            mFloatingMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            mFloatingMenu.setMenuButtonColorPressedResId(R.color.colorGreenVeryDark);
        } else {
            // The hide shrinks from the full radius to 0 around right, bottom, which is the same
            // corner when left and top are 0.
            SupportAnimator hideAnimator = ViewAnimationUtils.createCircularReveal(mFloatingBackground,
                    mFloatingBackground.getRight(), mFloatingBackground.getBottom(), radius, 0);
            hideAnimator.setInterpolator(new DecelerateInterpolator());
            hideAnimator.setDuration(400);
            hideAnimator.addListener(mAnimatorListener);
            hideAnimator.start();
            mFloatingMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            mFloatingMenu.setMenuButtonColorPressedResId(R.color.colorGreenVeryDark);
        }
    }

    /**
     * Opens Realm with the shared config and loads every cached user before any request, so both
     * the offline path and the failure path can search them.
     */
    public void GetDrawerHeaderInfo() {

        realm = Realm.getInstance(MainActivity.this.config);
        RealmQuery<UsersModel> query = realm.where(UsersModel.class);
        usersModel = query.findAll();

        if (Utils.isNetworkAvailable(this)) {
            Utils.showDialog(this, true);
            // The request is authorised with the stored token and asks for the signed-in user's
            // own record by stored ID.
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, Utils.getToken(MainActivity.this), "https://www.socnetwork.example/Backend/");
            mUsersAPI.getUserInfo(Utils.getID(MainActivity.this), new Callback<UsersModel>() {
                @Override
                public void success(UsersModel usersModel, Response response) {
                    Utils.hideDialog();
                    setHeaderView(usersModel);
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(usersModel);
                    realm.commitTransaction();
                    // If the ChangeStatus preference is on, a user the server reports as "offline"
                    // is switched online. If it is off, the user is marked offline whatever the
                    // server said.
                    if (UserPreference.ChangeStatus(MainActivity.this)) {
                        if (usersModel.getUserStatus().equals("offline")) {
                            OnlineStatus();
                        }
                    } else {
                        OfflineStatus();

                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    // Here usersModel is the field, so the check asks whether any user is cached;
                    // the stored ID must parse as an integer for Integer.valueOf.
                    Utils.hideDialog();
                    // fall back to the cached user when the request fails
                    if (usersModel.size() != 0) {
                        UsersModel usersModel = MainActivity.this.usersModel.where().
                                equalTo("id", Integer.valueOf(Utils.getID(MainActivity.this))).findFirst();
                        setHeaderView(usersModel);
                    }
                }
            });
        } else {
            // With no network the header comes only from the cache; with an empty cache the header
            // is left unchanged.
            if (usersModel.size() != 0) {
                UsersModel usersModel = this.usersModel.where().
                        equalTo("id", Integer.valueOf(Utils.getID(MainActivity.this))).findFirst();
                setHeaderView(usersModel);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar action opens the friends drawer from the end edge; other items go to the
            // default handling.
            case R.id.openRightDrawer:
                mDrawerLayoutRight.openDrawer(GravityCompat.END);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * The right drawer gets the name and job. Both avatars get a round first-letter drawable in
     * the primary colour, used as the whole image when there is no picture and as placeholder and
     * error image when there is one.
     */
    public void setHeaderView(UsersModel usersModel) {

        try {
            UserNameRight.setText(usersModel.getFullName());
            UserJobRight.setText(usersModel.getUserJob());
            String userName = usersModel.getUserName();
            int color2 = this.getResources().getColor(R.color.colorPrimary);
            // An empty user name makes charAt(0) throw; the catch below logs it, leaving the name
            // and job already set but the avatars untouched. A null model is caught the same way.
            String firstLetter = String.valueOf(userName.charAt(0));
            TextDrawable drawable2 = TextDrawable.builder().buildRound(firstLetter, color2);
            if (usersModel.getUserImage() != null) {
                // The stored image path is appended to the backend base address, decoded as a
                // bitmap and cropped to a circle for the left header avatar; the next line does
                // the same for the right drawer avatar.
                Glide.with(this).load("https://www.socnetwork.example/Backend/" + usersModel.getUserImage()).asBitmap().transform(new CropCircleTransformation(this)).placeholder(drawable2).error(drawable2).into(UserImage);
                Glide.with(this).load("https://www.socnetwork.example/Backend/" + usersModel.getUserImage()).asBitmap().transform(new CropCircleTransformation(this)).placeholder(drawable2).error(drawable2).into(UserImageRight);
            } else {
                UserImage.setImageDrawable(drawable2);
                UserImageRight.setImageDrawable(drawable2);
            }
        } catch (Exception e) {
            Utils.L(e.getMessage() + "");
        }

    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        // Both drawers close before the new content is shown, and the chosen item is then checked
        // by hand.
        if (mDrawerLayoutLeft != null)
            mDrawerLayoutLeft.closeDrawers();

        if (mDrawerLayoutRight != null)
            mDrawerLayoutRight.closeDrawers();

        displayView(menuItem.getItemId());

        menuItem.setChecked(true);
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the Realm instance held in the field at destroy time is closed here.
        if (realm != null) {
            realm.close();
        }
    }

    /**
     * Each content item builds a new fragment. Sign-out marks the user offline, drops the cached
     * results, calls Utils.SignOut, finishes this screen and sets mIntent to the login screen.
     */
    private void displayView(int id) {
        switch (id) {
            case R.id.HomeItem:
                mFragment = new HomeFragment();
                break;
            case R.id.FavoritesItem:
                mFragment = new FavoritesFragment();
                break;
            case R.id.FriendsItem:
                mFragment = new FriendsFragment();
                break;
            case R.id.ConversationsItem:
                mFragment = new ConversationsFragment();
                break;
            case R.id.SettingsItem:
                mFragment = new SettingsFragment();
                break;
            case R.id.FeedBackItem:
                mFragment = new FeedBackFragment();
                break;
            case R.id.DisclaimerItem:
                mFragment = new DisclaimerFragment();
                break;
            case R.id.SignOutItem:
                UpdateUserStatus();
                usersModel = null;
                Utils.SignOut(this);
                finish();
                mIntent = new Intent(this, LoginRegisterActivity.class);
                break;
            default:
                break;
        }

        // A pending intent wins over a fragment. For example, after opening Favorites and then
        // signing out, mFragment is still set but mIntent is not null, so login starts and mIntent
        // is cleared.
        if (mFragment != null && mIntent == null) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.container, mFragment).commit();
        } else {
            startActivity(mIntent);
            mIntent = null;
        }
    }

    /**
     * Sends the offline status with empty callbacks, so a failed request during sign-out is
     * silent; OfflineStatus calls the same endpoint but shows a toast on failure.
     */
    public void UpdateUserStatus() {
        UsersAPI usersAPI = APIService.createService(UsersAPI.class, Utils.getToken(MainActivity.this), "https://www.socnetwork.example/Backend/");
        usersAPI.updateUserStatusOffline(Utils.getID(this), new Callback<ResponseModel>() {
            @Override
            public void success(ResponseModel responseModel, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
            }

        });
    }

    /**
     * Marks the signed-in user offline on the server, called when the ChangeStatus preference is
     * off; only failure gives feedback, through a server-error toast.
     */
    public void OfflineStatus() {
        UsersAPI usersAPI = APIService.createService(UsersAPI.class, Utils.getToken(MainActivity.this), "https://www.socnetwork.example/Backend/");
        usersAPI.updateUserStatusOffline(Utils.getID(this), new Callback<ResponseModel>() {
            @Override
            public void success(ResponseModel responseModel, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                Utils.Toast(MainActivity.this, getString(R.string.ServerError));
            }

        });
    }

    /**
     * Marks the signed-in user online, called only when the preference allows status changes and
     * the server last reported "offline".
     */
    public void OnlineStatus() {
        UsersAPI usersAPI = APIService.createService(UsersAPI.class, Utils.getToken(MainActivity.this), "https://www.socnetwork.example/Backend/");
        usersAPI.updateUserStatusOnline(Utils.getID(this), new Callback<ResponseModel>() {
            @Override
            public void success(ResponseModel responseModel, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                Utils.Toast(MainActivity.this, getString(R.string.ServerError));
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each floating button first closes the menu with animation if it is open, which also runs
        // the backdrop hide, and then starts its screen.
        if (v.getId() == R.id.searchBtn) {
            if (MainActivity.mFloatingMenu.isOpened()) {
                MainActivity.mFloatingMenu.toggle(true);
            }
            mIntent = new Intent(this, SearchFriendsActivity.class);
            startActivity(mIntent);

        } else if (v.getId() == R.id.btnPublish) {
            if (MainActivity.mFloatingMenu.isOpened()) {
                MainActivity.mFloatingMenu.toggle(true);
            }
            mIntent = new Intent(this, PublishActivity.class);
            startActivity(mIntent);

        } else if (v.getId() == R.id.new_conversation) {
            if (MainActivity.mFloatingMenu.isOpened()) {
                MainActivity.mFloatingMenu.toggle(true);
            }
            mIntent = new Intent(this, FriendsChatActivity.class);
            startActivity(mIntent);

        } else if (v.getId() == R.id.General_button) {
            if (mDrawerLayoutLeft != null)
                mDrawerLayoutLeft.closeDrawers();

            if (mDrawerLayoutRight != null)
                mDrawerLayoutRight.closeDrawers();
            // The profile screen depends on the Android version: on Android 5 and later it opens
            // with a scene transition, from KitKat (API 19) it opens plainly, and below that the
            // separate ProfileActivityForApiUnder19 is used, always with the user's own ID as
            // "userID".
            if (Utils.isAndroid5()) {
                mIntent = new Intent(this, ProfileActivity.class);
                mIntent.putExtra("userID", Utils.getID(MainActivity.this));
                startActivity(mIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());

            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                mIntent = new Intent(this, ProfileActivity.class);
                mIntent.putExtra("userID", Utils.getID(MainActivity.this));
                startActivity(mIntent);
            } else {
                mIntent = new Intent(this, ProfileActivityForApiUnder19.class);
                mIntent.putExtra("userID", Utils.getID(MainActivity.this));
                startActivity(mIntent);
            }
        } else if (v.getId() == R.id.floating_background) {
            // Tapping the dimmed backdrop closes the open menu; the end listener then hides the
            // backdrop.
            if (MainActivity.mFloatingMenu.isOpened()) {
                MainActivity.mFloatingMenu.toggle(true);

            }
        } else if (v.getId() == R.id.UserImage) {
            // The header avatar opens the same profile as the right drawer's profile button, with
            // the same version checks.
            if (mDrawerLayoutLeft != null)
                mDrawerLayoutLeft.closeDrawers();

            if (mDrawerLayoutRight != null)
                mDrawerLayoutRight.closeDrawers();
            if (Utils.isAndroid5()) {
                mIntent = new Intent(this, ProfileActivity.class);
                mIntent.putExtra("userID", Utils.getID(MainActivity.this));
                startActivity(mIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mIntent = new Intent(this, ProfileActivity.class);
                mIntent.putExtra("userID", Utils.getID(MainActivity.this));
                startActivity(mIntent);
            } else {
                mIntent = new Intent(this, ProfileActivityForApiUnder19.class);
                mIntent.putExtra("userID", Utils.getID(MainActivity.this));
                startActivity(mIntent);
            }
        }
        // Clearing the field stops a leftover intent from a click making a later displayView call
        // start an activity instead of swapping a fragment.
        mIntent = null;
    }

    public void getFriendsList() {
        // The cached fallback list holds every stored user except the signed-in one, copied into a
        // fresh RealmList so it can be handed to the adapter.
        realm = Realm.getInstance(config);
        RealmResults<UsersModel> usersItemsResults = realm.where(UsersModel.class).
                notEqualTo("id", Integer.valueOf(Utils.getID(MainActivity.this))).findAll();
        final RealmList<UsersModel> usersModels = new RealmList<>();
        for (UsersModel usersModel : usersItemsResults) {
            usersModels.add(usersModel);
        }
        // Online, the current page is requested and loadingPanel is shown until the reply. On
        // failure, or when offline, the cached list is shown and the refresh spinner is stopped.
        if (Utils.isNetworkAvailable(this)) {
            loadingPanel.setVisibility(View.VISIBLE);
            UsersAPI mUsersAPI = APIService.createService(UsersAPI.class, Utils.getToken(this), "https://www.socnetwork.example/Backend/");
            mUsersAPI.getFriendsChatList(getCurrentPage(), new Callback<RealmList<UsersModel>>() {
                @Override
                public void success(RealmList<UsersModel> friends, Response response) {
                    loadingPanel.setVisibility(View.GONE);
                    // The realm passed on is the instance opened at the top of this method, which
                    // updateView writes the new rows into.
                    updateView(friends, realm);

                }

                @Override
                public void failure(RetrofitError error) {
                    loadingPanel.setVisibility(View.GONE);
                    mFriendsAdapter.setFriends(usersModels);
                    RefreshLayout.setRefreshing(false);
                }
            });
        }else {
            mFriendsAdapter.setFriends(usersModels);
            RefreshLayout.setRefreshing(false);
        }


    }

    /**
     * Page 1 upserts the response and makes it the adapter's list. Later pages append to the
     * adapter's current list and upsert the whole combined list; for example, 20 existing rows
     * plus 20 new rows give 40 shown and 40 written.
     */
    private void updateView(RealmList<UsersModel> MyList, Realm realm) {
        if (getCurrentPage() != 1) {
            RealmList<UsersModel> oldItems = mFriendsAdapter.getFriends();
            oldItems.addAll(MyList);
            mFriendsAdapter.setFriends(oldItems);
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(oldItems);
            realm.commitTransaction();
        } else {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(MyList);
            realm.commitTransaction();
            mFriendsAdapter.setFriends(MyList);
        }
        // The refresh spinner and the shared progress dialog are cleared only if they are still
        // showing, so a plain load and a pull-to-refresh end the same way.
        if (RefreshLayout.isRefreshing()) {
            RefreshLayout.setRefreshing(false);
        }
        if (Utils.pDialog.isShowing()) {
            Utils.hideDialog();
        }

    }

    /**
     * Read by getFriendsList for the request and by updateView to choose between replacing and
     * appending.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Called by the pull-to-refresh handler with 1 before it reloads.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
