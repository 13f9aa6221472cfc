/*
 * Shows a user's profile: a header with name, title, join date, follow, message and share buttons
 * and up to four top badges, above a tabbed view pager fragment. Header data comes from a local
 * content query (loader_query_user) that onLoadFinished binds row by row. Network loaders fetch
 * the user and post follow or ignore requests, and onApiLoaderResult turns their result codes into
 * popovers or empty views. userId and loggedInUserId are the shared state: userId selects both the
 * query and the network request, and comparing it with loggedInUserId switches own-profile
 * behaviour in the menu and buttons. onNewIntent can switch to another user by restarting the
 * query, which then starts a network reload.
 */
package com.pelnono.apps.android.app.activity;

import coil.Coil;
import coil.request.ImageRequest;
import coil.size.Precision;
import coil.transform.CircleCropTransformation;

import an.TrackingEvent;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.os.BundleKt;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import network.ApiLoader;

import appinfo.AppInstanceInfoCache;
import util.UrlUtils;

import core.ActionObserver;
import core.ScreenEvents;

import com.bumptech.glide.Glide;
import com.pelnono.apps.android.widget.EmptyView;
import com.pelnono.calltoactions.PepperCallToActionsButton;
import com.pelnono.calltoactions.PepperCallToActionsLayout;
import com.tippingcanoe.promodescuentos.R;

import common.ButtonClickListener;
import contract.PepperContract;

import loader.ContentCursorLoader;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import date.DateFormatter;

import injection.Injector;

import javax.inject.Inject;

import fragment.UserProfileViewPagerFragment;

import request.FollowUserLoader;
import request.IgnoreUserLoader;
import request.UserLoader;

import diagnostics.LogCategory;

import logging.Logger;

import model.UserSession;
import model.TitleStyle;

import placeholder.PlaceholderRenderer;
import placeholder.PlaceholderStyle;

import popover.Popover;

import profile.ProfileHeaderActivity;

import util.BadgeImages;
import util.ErrorHandler;
import util.ImageUtils;
import util.LiveDataObservers;

import vm.MerchantViewModel;

import target.CompoundDrawableTarget;
import target.DrawableSide;

import kotlin.Pair;

import tracking.UserProfileArgs;

import userprofile.GlobalCommandHandlerFactory;
import userprofile.UserProfileArgsViewModel;

import viewmodel.UserProfileViewModel;

/**
 * Acts as the LoaderCallbacks for the cursor query and as the dagger injector host for its
 * fragments, on top of the header, placeholder and API loader handling inherited from
 * ProfileHeaderActivity.
 */
public class UserProfileActivityOld extends ProfileHeaderActivity implements LoaderManager.LoaderCallbacks<Cursor>, HasAndroidInjector {

    /**
     * Saved-state keys written in onSaveInstanceState and read back in onCreate when a saved
     * bundle exists; the user name key is written and read as a literal in both places.
     */
    private static final String STATE_USER_ID = "state:user_id";
    private static final String STATE_HAS_USER_TYPE_BANNER = "state:has_user_type_banner";
    private static final String STATE_LOGGED_IN_USER_ID = "state:logged_in_user_id";
    /**
     * Read from the launch or new intent and passed to the user network request as
     * arg:ask_for_history_item.
     */
    public boolean askForHistoryItem = false;
    public String username;
    /**
     * canIgnore and ignored are set from the user row and decide which of the ignore and unignore
     * menu items onPrepareOptionsMenu shows.
     */
    public boolean canIgnore = false;
    public boolean ignored = false;
    public String userTitle;
    public String userTypeIconUrl;
    public TitleStyle titleStyle;

    public PepperCallToActionsLayout callToActionsLayout;
    public PepperCallToActionsButton messageButton;
    public PepperCallToActionsButton followButton;
    public TextView userTitleView;
    public TextView dateJoinedView;
    public ImageView firstBadgeView;
    public ImageView secondBadgeView;
    public ImageView thirdBadgeView;
    public ImageView fourthBadgeView;
    public TextView additionalBadgeCountView;
    public View badgesRow;

    public ViewGroup coordinatorLayout;
    public Popover popover;

    /**
     * -1 means no session user id; it is compared with userId to detect the own profile, so a
     * logged-out viewer never matches a real user id.
     */
    public long loggedInUserId = -1L;
    public boolean followable = false;

    /**
     * -1 means no user was supplied; onCreate finishes the activity when the launch extras hold no
     * id above -1.
     */
    public long userId = -1L;
    /**
     * Reused buffer for the join date; it is cleared with setLength(0) before each format so text
     * from a previous bind does not stay in it.
     */
    public StringBuilder dateJoinedBuilder;
    public DateFormatter dateJoinedFormatter;
    /**
     * Added under the tag "UserProfileViewPagerFragment" on first launch and found by the same tag
     * after recreation, so the two strings must match.
     */
    public UserProfileViewPagerFragment viewPagerFragment;
    @Inject
    public DispatchingAndroidInjector<Object> androidInjector;
    /**
     * Supplies the current UserSession, from which the logged-in user id and login state are read.
     */
    @Inject
    public AppInstanceInfoCache userSession;
    /**
     * Attached in onCreate to the fragment's selectedPage, and only when the fragment exists.
     */
    @Inject
    public GlobalCommandHandlerFactory pageViewTracker;
    @Inject
    public ViewModelProvider.Factory viewModelFactory;

    @Override
    public long getEntityId() {
        return userId;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_user_profile_old;
    }

    @Override
    public final String getDescriptionColumn() {
        return "users_description";
    }

    @Override
    public final String getIconColumn() {
        return "users_icon_detail_url";
    }

    @Override
    public final String getPepperUrlColumn() {
        return "users_pepper_url";
    }

    @Override
    public final int getPlaceholderImageResId() {
        return R.drawable.placeholder_user_image_92dp;
    }

    @Override
    public final String getDealCountColumn() {
        return "user_statistics_deal_count";
    }

    @Override
    public final int getDealIconResId() {
        return R.drawable.ic_deal;
    }

    @Override
    public final int getDealPluralsResId() {
        return R.plurals.user_deals;
    }

    @Override
    public final String getFollowerCountColumn() {
        return "user_statistics_follower_count";
    }

    @Override
    public final int getFollowerIconResId() {
        return R.drawable.ic_followers_16dp;
    }

    @Override
    public final PepperCallToActionsLayout getCallToActionsLayout() {
        return callToActionsLayout;
    }

    @Override
    public final int getFollowerPluralsResId() {
        return R.plurals.user_followers;
    }

    @Override
    public final int getHeaderBackgroundResId() {
        return R.drawable.bg_user_profile_activity_header;
    }

    /**
     * Builds the avatar request with a circle crop and the same 92dp placeholder for the loading,
     * error and fallback states, at exact precision so the crop is applied at the requested size.
     */
    @Override
    public final ImageRequest createAvatarRequest() {
        ImageRequest.Builder builder = new ImageRequest.Builder(getBaseContext());
        builder.transformations(new CircleCropTransformation());
        builder.placeholder(R.drawable.placeholder_user_image_92dp);
        builder.error(R.drawable.placeholder_user_image_92dp);
        builder.fallback(R.drawable.placeholder_user_image_92dp);
        builder.precision(Precision.EXACT);
        return builder.build();
    }

    /**
     * While placeholders are shown the badge row cannot be clicked; removePlaceholders turns
     * clicks back on. The Theme_Pepper wrapper makes the placeholder colour attributes resolve
     * from that theme whatever theme the activity has.
     */
    @Override
    public final void applyPlaceholders(PlaceholderRenderer renderer) {
        badgesRow.setClickable(false);
        Context context = new ContextThemeWrapper(this, R.style.Theme_Pepper);
        int placeholderStart = ThemeColorsHolder.resolve(context, R.attr.placeholderColorStart);
        int placeholderEnd = ThemeColorsHolder.resolve(context, R.attr.placeholderColorEnd);
        // The join date placeholder gets a minimum width from a dimension, so the shimmer stays
        // visible while the text view is still empty.
        renderer.apply(dateJoinedView, new PlaceholderStyle(0.0F, placeholderEnd, placeholderStart, true, true, false, 0, 0, 0, 0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.layout_activity_user_profile_date_joined_placeholder_min_width)));
        // Each of the four badge placeholders uses the same corner radius dimension. The extra
        // badge count view gets a square, unflagged style.
        renderer.apply(firstBadgeView, new PlaceholderStyle(context.getResources().getDimensionPixelOffset(R.dimen.layout_activity_user_badge_placeholder_corner_radius), placeholderEnd, placeholderStart, true, false, false, 0, 0, 0, 0, 0, 0, 0));
        renderer.apply(secondBadgeView, new PlaceholderStyle(context.getResources().getDimensionPixelOffset(R.dimen.layout_activity_user_badge_placeholder_corner_radius), placeholderEnd, placeholderStart, true, false, false, 0, 0, 0, 0, 0, 0, 0));
        renderer.apply(thirdBadgeView, new PlaceholderStyle(context.getResources().getDimensionPixelOffset(R.dimen.layout_activity_user_badge_placeholder_corner_radius), placeholderEnd, placeholderStart, true, false, false, 0, 0, 0, 0, 0, 0, 0));
        renderer.apply(fourthBadgeView, new PlaceholderStyle(context.getResources().getDimensionPixelOffset(R.dimen.layout_activity_user_badge_placeholder_corner_radius), placeholderEnd, placeholderStart, true, false, false, 0, 0, 0, 0, 0, 0, 0));
        renderer.apply(additionalBadgeCountView, new PlaceholderStyle(0.0F, placeholderEnd, placeholderStart, false, false, false, 0, 0, 0, 0, 0, 0, 0));
    }

    @Override
    public final void removePlaceholders() {
        // The superclass runs first, so clicks come back only once its own placeholder removal has
        // run.
        super.removePlaceholders();
        badgesRow.setClickable(true);
    }

    /**
     * Puts the target user and the direction (true to ignore, false to unignore) into the loader
     * arguments. onApiLoaderResult reads the same arg:ignore key from its bundle to choose between
     * the muted and unmuted popover texts.
     */
    public final void ignoreUser(boolean ignore) {
        Bundle bundle = new Bundle(2);
        bundle.putLong("arg:user_id", userId);
        bundle.putBoolean("arg:ignore", ignore);
        LoaderManager.getInstance(this).initLoader(R.id.loader_post_user_ignore, bundle, apiLoaderCallbacks);
    }

    /**
     * arg:logged_in_user is true only when the viewed user is the logged-in one; for example, with
     * userId 42 and loggedInUserId 42 it is true, and with loggedInUserId -1 it is false.
     */
    public final void loadUser() {
        Bundle bundle = new Bundle(3);
        bundle.putLong("arg:user_id", userId);
        bundle.putBoolean("arg:logged_in_user", loggedInUserId == userId);
        bundle.putBoolean("arg:ask_for_history_item", askForHistoryItem);
        LoaderManager.getInstance(this).initLoader(R.id.loader_get_user, bundle, apiLoaderCallbacks);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only this request code is handled here, and then the user is fetched again only when the
        // result is RESULT_OK. Every other request code goes to the superclass.
        if (requestCode != 49749) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (resultCode == RESULT_OK) {
            loadUser();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Injection runs before super.onCreate, so injected fields such as viewModelFactory and
        // userSession are already set when the superclass and the rest of onCreate use them.
        Injector.inject(this);
        Intent intent = getIntent();
        super.onCreate(bundle);
        dateJoinedBuilder = new StringBuilder();
        dateJoinedFormatter = new DateFormatter(getResources(), true, true, false);
        popover = new Popover(getLayoutInflater(), AnimationUtils.loadAnimation(getBaseContext(), R.anim.popover_slide_in_top), AnimationUtils.loadAnimation(getBaseContext(), R.anim.popover_slide_out_top));
        askForHistoryItem = intent.getBooleanExtra(ExtraKeys.EXTRA_ASK_FOR_HISTORY_ITEM, false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With no saved state, the fragment is built from the launch extras. A missing extras
        // bundle or a user id not above -1 (for example the default -1) finishes the activity
        // instead.
        if (bundle == null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                userId = extras.getLong(ExtraKeys.EXTRA_USER_ID, -1L);
                extras.getBoolean(ExtraKeys.EXTRA_HAS_USER_TYPE_BANNER, false);
                int tab = extras.getInt(ExtraKeys.EXTRA_TAB, 0);
                String trackingInformation = extras.getString(ExtraKeys.EXTRA_EXTRA_TRACKING_INFORMATION);
                long requestedUserId = userId;
                if (requestedUserId > -1) {
                    UserProfileViewPagerFragment newFragment = new UserProfileViewPagerFragment();
                    // The fragment gets the user id, the tab to select (0 when absent) and the
                    // tracking information as its argument bundle.
                    Pair[] fragmentArguments = new Pair[3];
                    fragmentArguments[0] = new Pair<>("arg:user_id", Long.valueOf(requestedUserId));
                    fragmentArguments[1] = new Pair<>("arg:selected_tab", Integer.valueOf(tab));
                    fragmentArguments[2] = new Pair<>("arg:extra_tracking_information", trackingInformation);
                    newFragment.setArguments(BundleKt.bundleOf(fragmentArguments));
                    viewPagerFragment = newFragment;
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.content, viewPagerFragment, "UserProfileViewPagerFragment");
                    fragmentTransaction.commit();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            // After recreation the fragment manager has already restored the fragment, so it is
            // looked up by tag rather than added a second time.
            viewPagerFragment = (UserProfileViewPagerFragment) fragmentManager.findFragmentByTag("UserProfileViewPagerFragment");
        }
        // Everything below is skipped when finish() was called above, so no views are bound and no
        // query starts for a missing user.
        if (!isFinishing()) {
            // Actions from MerchantViewModel reach ActionObserver only while the activity is at
            // least RESUMED.
            LiveDataObservers.observeAtLeast(this, Lifecycle.State.RESUMED, new ViewModelProvider(this, viewModelFactory).get(MerchantViewModel.class).action, new ActionObserver(this));
            // Saved state overrides the id read from the intent, restoring the user that was shown
            // before recreation, which may differ after onNewIntent.
            if (bundle != null) {
                userId = bundle.getLong(STATE_USER_ID, -1L);
                bundle.getBoolean(STATE_HAS_USER_TYPE_BANNER, false);
                username = bundle.getString("state:user_name");
            }
            coordinatorLayout = (ViewGroup) findViewById(R.id.coordinator_layout);
            callToActionsLayout = (PepperCallToActionsLayout) findViewById(R.id.layout_activity_user_profile_header_button_layout);
            followButton = (PepperCallToActionsButton) findViewById(R.id.layout_activity_user_profile_header_button_follow);
            messageButton = (PepperCallToActionsButton) findViewById(R.id.layout_activity_user_profile_header_button_message);
            PepperCallToActionsButton pepperCallToActionsButton = (PepperCallToActionsButton) findViewById(R.id.layout_activity_user_profile_header_button_share);
            userTitleView = (TextView) findViewById(R.id.layout_activity_user_profile_header_user_title);
            dateJoinedView = (TextView) findViewById(R.id.layout_activity_user_profile_header_date_joined);
            firstBadgeView = (ImageView) findViewById(R.id.layout_activity_user_profile_header_first_badge);
            secondBadgeView = (ImageView) findViewById(R.id.layout_activity_user_profile_header_second_badge);
            thirdBadgeView = (ImageView) findViewById(R.id.layout_activity_user_profile_header_third_badge);
            fourthBadgeView = (ImageView) findViewById(R.id.layout_activity_user_profile_header_fourth_badge);
            additionalBadgeCountView = (TextView) findViewById(R.id.layout_activity_user_profile_header_additional_badge_count);
            badgesRow = findViewById(R.id.layout_activity_user_profile_header_badges_row);
            // The listener's second argument selects the action: follow, message, share, badges.
            followButton.setOnClickListener(new ButtonClickListener(this, 0));
            messageButton.setOnClickListener(new ButtonClickListener(this, 1));
            pepperCallToActionsButton.setOnClickListener(new ButtonClickListener(this, 2));
            badgesRow.setOnClickListener(new ButtonClickListener(this, 3));
            // On first launch the logged-in id comes from the session; after recreation the saved
            // value is used, with the current field as its fallback.
            if (bundle == null) {
                UserSession session = userSession.getSession();
                loggedInUserId = session.getUserId() != null ? session.getUserId().longValue() : -1L;
            } else {
                loggedInUserId = bundle.getLong(STATE_LOGGED_IN_USER_ID, loggedInUserId);
            }
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            LoaderManager loaderManager = LoaderManager.getInstance(this);
            // A fresh loader gets the user id argument. If the loader survived recreation,
            // initLoader reuses it and its last cursor, so no arguments are passed.
            if (loaderManager.getLoader(R.id.loader_query_user) == null) {
                Bundle args = new Bundle(1);
                args.putLong("arg:user_id", userId);
                loaderManager.initLoader(R.id.loader_query_user, args, this);
            } else {
                loaderManager.initLoader(R.id.loader_query_user, null, this);
            }
        }
        UserProfileViewModel profileViewModel = new ViewModelProvider(this, viewModelFactory).get(UserProfileViewModel.class);
        // viewPagerFragment is null when onCreate finished early, so the tracker is attached only
        // when a fragment exists.
        if (viewPagerFragment != null) {
            pageViewTracker.attach(this, this, viewPagerFragment.selectedPage, userSession);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_user_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(LogCategory.LEGACY_JAVA, "UserProfileActivityOld", "onNewIntent() intent = " + intent, null);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey(ExtraKeys.EXTRA_TAB)) {
                int tab = extras.getInt(ExtraKeys.EXTRA_TAB, 0);
                viewPagerFragment.selectTab(tab);
            }
            if (extras.containsKey(ExtraKeys.EXTRA_USER_ID)) {
                long newUserId = extras.getLong(ExtraKeys.EXTRA_USER_ID, -1L);
                // A switch happens only for a different id above -1; an intent for the already
                // shown user or for -1 changes nothing here.
                if (userId != newUserId && newUserId > -1) {
                    userId = newUserId;
                    // Cached values from the previous user are cleared, so the header and menu do
                    // not show them until the new row is bound.
                    username = null;
                    userTitle = null;
                    titleStyle = null;
                    userTypeIconUrl = null;
                    extras.getBoolean(ExtraKeys.EXTRA_HAS_USER_TYPE_BANNER, false);
                    pepperUrl = null;
                    askForHistoryItem = extras.getBoolean(ExtraKeys.EXTRA_ASK_FOR_HISTORY_ITEM, false);
                    String trackingInformation = extras.getString(ExtraKeys.EXTRA_EXTRA_TRACKING_INFORMATION);
                    UserProfileViewPagerFragment currentFragment = viewPagerFragment;
                    long currentUserId = userId;
                    UserProfileArgsViewModel argsViewModel = (UserProfileArgsViewModel) currentFragment.profileViewModel.getValue();
                    Long argUserId = Long.valueOf(currentUserId);
                    MutableLiveData<UserProfileArgs> profileArgs = argsViewModel.profileArgs;
                    // A -1 id is passed to the fragment's profile arguments as null.
                    if (argUserId != null && argUserId.longValue() == -1) {
                        argUserId = null;
                    }
                    profileArgs.setValue(new UserProfileArgs(argUserId, trackingInformation));
                    // This flag is set before the query restarts. When the restarted cursor loader
                    // delivers in onLoadFinished, it starts the network loadUser for the new id.
                    reloadPending = true;
                    LoaderManager loaderManager = LoaderManager.getInstance(this);
                    Bundle bundle = new Bundle(1);
                    bundle.putLong("arg:user_id", userId);
                    // restartLoader drops the previous query and runs a new one with the new id;
                    // initLoader would reuse the old query.
                    loaderManager.restartLoader(R.id.loader_query_user, bundle, this);
                }
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_edit:
                long currentUserId = this.userId;
                // Editing opens only on the own profile; onPrepareOptionsMenu also hides this item
                // for other users.
                if (currentUserId == this.loggedInUserId) {
                    Intent intent = new Intent(this, AdvancedUserProfileEditionActivity.class);
                    intent.putExtra(ExtraKeys.EXTRA_USER_ID, currentUserId);
                    startActivity(intent);
                }
                break;
            case R.id.menu_ignore:
                ignoreUser(true);
                break;
            case R.id.menu_open_in_browser:
                // An empty or null profile URL opens nothing and only logs a warning.
                if (!TextUtils.isEmpty(pepperUrl)) {
                    UrlUtils.openInBrowser(this, pepperUrl);
                } else {
                    Logger.warn(LogCategory.LEGACY_JAVA, "UserProfileActivityOld", "shareUser() mPepperUrl is null.");
                }
                break;
            case R.id.menu_refresh:
                // Refresh fetches the user again and also asks the fragment to refresh its pages
                // through its child fragment manager.
                loadUser();
                UserProfileViewPagerFragment currentFragment = viewPagerFragment;
                if (currentFragment != null) {
                    currentFragment.refresh(currentFragment.getChildFragmentManager());
                    break;
                } else {
                    Logger.debug(LogCategory.LEGACY_JAVA, "UserProfileActivityOld", "refreshDataForCurrentFragment: mFragment is null!", null);
                    break;
                }
            case R.id.menu_report:
                break;
            case R.id.menu_unignore:
                ignoreUser(false);
                break;
            // Ids not listed fall to the superclass; every listed id returns true as handled,
            // including menu_report.
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        long currentUserId = this.userId;
        long currentLoggedInUserId = this.loggedInUserId;
        // Example: viewing someone else with canIgnore true and ignored false shows report and
        // ignore and hides edit and unignore. With ignored true, unignore shows and ignore hides.
        // Each item is null-checked, so a menu without it is left unchanged.
        boolean isOwnProfile = currentUserId == currentLoggedInUserId;
        MenuItem editItem = menu.findItem(R.id.menu_edit);
        if (editItem != null) {
            editItem.setVisible(isOwnProfile);
        }
        MenuItem reportItem = menu.findItem(R.id.menu_report);
        if (reportItem != null) {
            reportItem.setVisible(!isOwnProfile);
        }
        MenuItem ignoreItem = menu.findItem(R.id.menu_ignore);
        if (ignoreItem != null) {
            ignoreItem.setVisible(this.canIgnore && !this.ignored);
        }
        MenuItem unignoreItem = menu.findItem(R.id.menu_unignore);
        if (unignoreItem != null) {
            unignoreItem.setVisible(this.ignored);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The logged-in id is read again on each resume, so a login or logout in another screen
        // changes the own-profile checks made later.
        UserSession session = userSession.getSession();
        loggedInUserId = session.getUserId() != null ? session.getUserId().longValue() : -1L;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Saves the shown user, name and logged-in id so onCreate can restore them after the
        // activity is recreated.
        super.onSaveInstanceState(bundle);
        bundle.putLong(STATE_USER_ID, userId);
        bundle.putString("state:user_name", username);
        bundle.putLong(STATE_LOGGED_IN_USER_ID, loggedInUserId);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Only the user query is created here; any other id is a programming error and throws.
        if (id != R.id.loader_query_user) {
            throw new IllegalArgumentException("Unknown loader id: " + id);
        }
        // This query selects by user id, one row per top badge, in badge order. onLoadFinished
        // relies on that order, reading the user from row 0 and each badge from its row position.
        // A missing id argument queries for -1.
        return new ContentCursorLoader(getBaseContext(), PepperContract.USERS_URI, new String[]{"users_id", "users_username", "users_title", "users_title_style", "users_user_type_icon_url", "users_status", "users_description", "users_icon_detail_url", "users_joined", "users_followable", "users_followed", "users_messageable", "users_can_ignore", "users_ignored", "users_pepper_url", "user_statistics_deal_count", "user_statistics_follower_count", "users_top_badges_badge_id", "badges_uri_large_large", "badges_image_greyscale_uri_large", "user_type_banners_banner_display_type", "user_type_banners_title", "user_type_banners_title_style", "user_type_banners_description", "user_type_banners_button_1_text", "user_type_banners_destination_1", "user_type_banners_background_style", "user_type_banners_expanded_by_default", "destinations_canonical_url", "destinations_destination_type", "destinations_tab", "destinations_section", "destinations_field_type", "destinations_field_name", "destinations_group_id", "destinations_group_name", "destinations_merchant_id", "destinations_event_id", "destinations_query", "destinations_thread_id", "destinations_thread_type", "destinations_comment_id", "destinations_thread_additional_info_id", "destinations_thread_update_id", "destinations_user_id", "destinations_username", "destinations_hash_code", "destinations_url", "destinations_mascotcard_campaign_id", "destinations_mascotcard_campaign_url", "destinations_recipient", "destinations_subject", "destinations_body", "destinations_append_debug_info_to_body", "destinations_extra_tracking_information", "destinations_pre_filled_fields_title", "destinations_pre_filled_fields_description", "destinations_pre_filled_fields_url", "destinations_pre_filled_fields_code", "destinations_pre_filled_fields_image_list", "destinations_ask_for_history_item", "destinations_comment_children_id", "destinations_comment_parent_id", "destinations_web_view_url", "destinations_web_view_title", "destinations_web_view_screen_name", "exploration_definition_whereabouts", "exploration_definition_tab_set_type", "exploration_definition_filter_set_type", "exploration_definition_analytics_screen_name", "exploration_definition_screen_view_pixel_url", "exploration_definition_is_feed_for_you", "top_display_title", "top_display_image_url", "top_display_template", "criteria_query", "criteria_tab", "criteria_group_id", "criteria_merchant_id", "criteria_event_id", "criteria_user_id"}, "users_id = ?", new String[]{String.valueOf(bundle.getLong("arg:user_id", -1L))}, "users_top_badges_order");
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        // The activity keeps no Cursor field, so there is nothing to clear on reset; only the id
        // is checked.
        if (loader.getId() != R.id.loader_query_user) {
            throw new IllegalArgumentException("Unknown loader id: " + loader.getId());
        }
    }

    @Override
    public final TrackingEvent getAnalyticsEvent() {
        return getAnalyticsBuilder().build();
    }

    @Override
    public final TrackingEvent.Builder getAnalyticsBuilder() {
        // Each call starts a new builder tagged with the screen name and the current userId, so
        // callers can add keys, as the follow error path adds an action.
        TrackingEvent.Builder builder = ScreenEvents.create("screen_name", "user_profile");
        builder.put("user_id", userId);
        return builder;
    }

    @Override
    public final int getHeaderLayoutType() {
        return 1;
    }

    @Override
    public final void onRetry() {
        loadUser();
    }

    @Override
    public final int[] getLoaderIds(int currentLoaderIdsLength) {
        return new int[]{R.id.loader_get_user, R.id.loader_post_user_follow, R.id.loader_post_user_ignore, 0};
    }

    @Override
    public final void onApiLoaderResult(int id, ApiLoader loader, int resultCode, Bundle bundle) {
        EmptyView.Type type = EmptyView.Type.USER_NOT_FOUND;
        if (id != R.id.loader_get_user) {
            if (id != R.id.loader_post_user_follow) {
                if (id != R.id.loader_post_user_ignore) {
                    super.onApiLoaderResult(id, loader, resultCode, bundle);
                    return;
                }
                // Ignore results: success shows a success popover worded for mute or unmute from
                // arg:ignore. Two specific codes show error popovers (already muted, not muted),
                // USER_NOT_FOUND shows the not-found empty view, and any other code goes to
                // ErrorHandler with the screen event.
                IgnoreUserLoader ignoreLoader = (IgnoreUserLoader) loader;
                if (resultCode != 1) {
                    if (resultCode != 61517) {
                        if (resultCode != UserLoader.USER_NOT_FOUND) {
                            if (resultCode != 61536) {
                                ErrorHandler.handle(this, resultCode, bundle, getAnalyticsEvent());
                            } else {
                                popover.show(coordinatorLayout, R.drawable.ic_mascot_oops_48dp, R.string.popover_user_not_muted_title, R.string.popover_user_not_muted_message, ContextCompat.getColor(getBaseContext(), R.color.popover_error));
                            }
                        } else {
                            emptyView.setType(type);
                            showEmptyView();
                        }
                    } else {
                        popover.show(coordinatorLayout, R.drawable.ic_mascot_oops_48dp, R.string.popover_error, R.string.popover_user_already_muted_message, ContextCompat.getColor(getBaseContext(), R.color.popover_error));
                    }
                } else {
                    boolean ignore = bundle.getBoolean("arg:ignore");
                    popover.show(coordinatorLayout, R.drawable.ic_mascot_nerd_48dp,
                            ignore ? R.string.popover_user_muted_title : R.string.popover_user_unmuted_title,
                            ignore ? R.string.popover_user_muted_message : R.string.popover_user_unmuted_message,
                            ContextCompat.getColor(getBaseContext(), R.color.popover_success));
                }
            } else {
                FollowUserLoader followLoader = (FollowUserLoader) loader;
                // Follow results: success and two further codes are accepted with no UI change
                // here. USER_NOT_FOUND shows the not-found empty view, and any other code is
                // reported with an action of user_following added to the screen event.
                if (resultCode != 1 && resultCode != 61444 && resultCode != 61487) {
                    if (resultCode != UserLoader.USER_NOT_FOUND) {
                        TrackingEvent.Builder builder = getAnalyticsBuilder();
                        builder.put("action", "user_following");
                        ErrorHandler.handle(this, resultCode, bundle, builder.build());
                    } else {
                        emptyView.setType(type);
                        showEmptyView();
                    }
                }
            }
        } else {
            UserLoader getUserLoader = (UserLoader) loader;
            // 61520 shows the user-deleted empty view instead of not-found. Other failures go to
            // handleLoaderError.
            if (resultCode != 1) {
                if (resultCode != UserLoader.USER_DELETED) {
                    if (resultCode != UserLoader.USER_NOT_FOUND) {
                        handleLoaderError(resultCode, bundle);
                    } else {
                        emptyView.setType(type);
                        showEmptyView();
                    }
                } else {
                    EmptyView.Type deletedType = EmptyView.Type.USER_DELETED;
                    emptyView.setType(deletedType);
                    showEmptyView();
                }
            }
        }
    }

    @Override
    public final void onApiLoaderReset(int id, ApiLoader loader) {
        // The three API loaders this activity owns need no reset work; only other ids go to the
        // superclass.
        if (id != R.id.loader_get_user
                && id != R.id.loader_post_user_follow
                && id != R.id.loader_post_user_ignore) {
            super.onApiLoaderReset(id, loader);
        }
    }

    @Override
    public final ApiLoader onCreateApiLoader(int id, Bundle bundle) {
        if (id != R.id.loader_get_user) {
            if (id != R.id.loader_post_user_follow) {
                if (id != R.id.loader_post_user_ignore) {
                    return super.onCreateApiLoader(id, bundle);
                }
                return new IgnoreUserLoader(getBaseContext(), bundle);
            }
            return new FollowUserLoader(getBaseContext(), bundle);
        }
        return new UserLoader(getBaseContext(), bundle);
    }

    @Override
    public final AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor cursor = (Cursor) data;
        if (loader.getId() == R.id.loader_query_user) {
            ContentCursorLoader cursorLoader = (ContentCursorLoader) loader;
            // An empty cursor binds nothing but still runs the pending reload check below.
            if (cursor != null && cursor.moveToFirst()) {
                // The first row carries the user; each row carries one of the top badges.
                do {
                    int position = cursor.getPosition();
                    int columnIndex = cursor.getColumnIndex("users_top_badges_badge_id");
                    // Row 0 binds the header and first badge; rows 1 and 2 load the second and
                    // third badges; row 3 either loads the fourth badge or shows an extra count,
                    // and its break leaves the loop, so rows after index 3 are never read.
                    if (position != 0) {
                        if (position != 1) {
                            if (position != 2) {
                                if (position == 3) {
                                    // Example: 6 rows hide the fourth badge and show "+3", that
                                    // is, three badges shown plus three more. With exactly 4 rows
                                    // the fourth badge is loaded instead.
                                    int count = cursor.getCount();
                                    if (count > 4) {
                                        fourthBadgeView.setVisibility(8);
                                        additionalBadgeCountView.setVisibility(0);
                                        additionalBadgeCountView.setText("+" + (count - 3));
                                        break;
                                    }
                                    fourthBadgeView.setVisibility(0);
                                    additionalBadgeCountView.setVisibility(8);
                                    BadgeImages.load(Glide.with(this), fourthBadgeView, cursor.getLong(columnIndex), true, cursor);
                                    break;
                                }
                            } else {
                                BadgeImages.load(Glide.with(this), thirdBadgeView, cursor.getLong(columnIndex), true, cursor);
                            }
                        } else {
                            BadgeImages.load(Glide.with(this), secondBadgeView, cursor.getLong(columnIndex), true, cursor);
                        }
                    } else if (bindHeader(cursor)) {
                        // userId is taken from the row, so later network requests and own-profile
                        // checks use the id of the user being shown.
                        userId = cursor.getLong(cursor.getColumnIndex("users_id"));
                        // The fragment's profile arguments are refreshed only when a user name is
                        // set; the tracking information is passed as null here.
                        if (!TextUtils.isEmpty(username)) {
                            UserProfileViewPagerFragment currentFragment = viewPagerFragment;
                            long currentUserId = userId;
                            UserProfileArgsViewModel argsViewModel = (UserProfileArgsViewModel) currentFragment.profileViewModel.getValue();
                            Long argUserId = Long.valueOf(currentUserId);
                            MutableLiveData<UserProfileArgs> profileArgs = argsViewModel.profileArgs;
                            if (argUserId != null && argUserId.longValue() == -1) {
                                argUserId = null;
                            }
                            profileArgs.setValue(new UserProfileArgs(argUserId, null));
                        }
                        dateJoinedBuilder.setLength(0);
                        dateJoinedFormatter.format(dateJoinedBuilder, cursor.getLong(cursor.getColumnIndex("users_joined")));
                        dateJoinedView.setText(getString(R.string.user_date_joined, dateJoinedBuilder.toString()));
                        followable = cursor.getInt(cursor.getColumnIndex("users_followable")) == 1;
                        boolean followed = cursor.getInt(cursor.getColumnIndex("users_followed")) == 1;
                        boolean messageable = cursor.getInt(cursor.getColumnIndex("users_messageable")) == 1;
                        canIgnore = cursor.getInt(cursor.getColumnIndex("users_can_ignore")) == 1;
                        ignored = cursor.getInt(cursor.getColumnIndex("users_ignored")) == 1;
                        // The menu is rebuilt so onPrepareOptionsMenu sees the new canIgnore and
                        // ignored values.
                        supportInvalidateOptionsMenu();
                        // On the own profile the follow button is hidden and unchecked; for
                        // another user it is shown, enabled only when followable and checked when
                        // already followed.
                        if (userId == loggedInUserId) {
                            followButton.setEnabled(false);
                            followButton.setChecked(false);
                            followButton.setVisibility(8);
                        } else {
                            followButton.setEnabled(followable);
                            followButton.setChecked(followed);
                            followButton.setVisibility(0);
                        }
                        // The message button shows only for a logged-in viewer on someone else's
                        // profile, and is enabled only when that user is also messageable.
                        // Example: logged out, so loggedInUserId is -1, which hides it.
                        boolean showMessageButton = loggedInUserId > -1 && userId != loggedInUserId && userSession.getSession().isLoggedIn();
                        boolean messageEnabled = showMessageButton && messageable;
                        messageButton.setVisibility(showMessageButton ? 0 : 8);
                        messageButton.setEnabled(messageEnabled);
                        // A null badge id in row 0 means the user has no badges: all badge views
                        // and the whole row are hidden, and the count text is set to "0".
                        if (cursor.isNull(columnIndex)) {
                            firstBadgeView.setVisibility(8);
                            secondBadgeView.setVisibility(8);
                            thirdBadgeView.setVisibility(8);
                            fourthBadgeView.setVisibility(8);
                            additionalBadgeCountView.setVisibility(0);
                            additionalBadgeCountView.setText("0");
                            badgesRow.setVisibility(8);
                        } else {
                            additionalBadgeCountView.setVisibility(8);
                            badgesRow.setVisibility(0);
                            // The row count equals the badge count, since each row carries one
                            // badge. Above 4, only three badge slots show here, and row 3 later
                            // shows the "+N" text.
                            int badgeCount = cursor.getCount();
                            if (badgeCount == 1) {
                                firstBadgeView.setVisibility(0);
                                secondBadgeView.setVisibility(8);
                                thirdBadgeView.setVisibility(8);
                                fourthBadgeView.setVisibility(8);
                            } else if (badgeCount == 2) {
                                firstBadgeView.setVisibility(0);
                                secondBadgeView.setVisibility(0);
                                thirdBadgeView.setVisibility(8);
                                fourthBadgeView.setVisibility(8);
                            } else if (badgeCount == 3) {
                                firstBadgeView.setVisibility(0);
                                secondBadgeView.setVisibility(0);
                                thirdBadgeView.setVisibility(0);
                                fourthBadgeView.setVisibility(8);
                            } else if (badgeCount == 4) {
                                firstBadgeView.setVisibility(0);
                                secondBadgeView.setVisibility(0);
                                thirdBadgeView.setVisibility(0);
                                fourthBadgeView.setVisibility(0);
                            } else if (badgeCount > 4) {
                                firstBadgeView.setVisibility(0);
                                secondBadgeView.setVisibility(0);
                                thirdBadgeView.setVisibility(0);
                                fourthBadgeView.setVisibility(8);
                            }
                            // The first badge comes from row 0 itself; the other slots are filled
                            // as the loop reaches rows 1 to 3.
                            BadgeImages.load(Glide.with(this), firstBadgeView, cursor.getLong(columnIndex), true, cursor);
                        }
                    }
                } while (cursor.moveToNext());
            }
            // Set by onNewIntent before it restarts the query; the network fetch for the new user
            // starts only after the local row for that id was delivered, and the flag is cleared
            // first so it runs once.
            if (reloadPending) {
                reloadPending = false;
                loadUser();
                return;
            }
            return;
        }
        // Any loader id other than the user query throws.
        throw new IllegalArgumentException("Unknown loader id: " + loader.getId());
    }

    @Override
    public final void bindUserDetails(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex("users_username"));
        username = name;
        titleView.setText(name);
        userTypeIconUrl = cursor.getString(cursor.getColumnIndex("users_user_type_icon_url"));
        // A status of "Banned" replaces the stored title with the banned text, a blocked icon
        // tinted in the error colour and the default background, and returns before the title
        // style and icon URL are used.
        boolean isBanned = "Banned".equals(cursor.getString(cursor.getColumnIndex("users_status")));
        String title = isBanned ? getString(R.string.user_title_banned) : cursor.getString(cursor.getColumnIndex("users_title"));
        userTitle = title;
        String titleStyleValue = cursor.getString(cursor.getColumnIndex("users_title_style"));
        titleStyle = TitleStyle.fromValue(titleStyleValue);
        if (isBanned) {
            userTitleView.setText(userTitle);
            userTitleView.setBackgroundResource(R.drawable.bg_user_profile_title_default);
            TextView textView = userTitleView;
            ImageUtils.setTintedCompoundDrawables(this, textView, R.drawable.ic_blocked, 0, 0, 0, R.color.error_text, false);
            userTitleView.setVisibility(0);
            return;
        }
        // Without a ban the title shows only when the title, the type icon URL and a known style
        // are all present. Example: a title with an empty icon URL hides the title view.
        if (!TextUtils.isEmpty(userTitle) && !TextUtils.isEmpty(userTypeIconUrl) && titleStyle != null) {
            userTitleView.setText(userTitle);
            TitleStyle currentStyle = titleStyle;
            // DEFAULT and WITH_BACKGROUND_COLOR each get their own background drawable; any other
            // style removes the background.
            if (currentStyle == TitleStyle.DEFAULT) {
                userTitleView.setBackgroundResource(R.drawable.bg_user_profile_title_default_old);
            } else if (currentStyle == TitleStyle.WITH_BACKGROUND_COLOR) {
                userTitleView.setBackgroundResource(R.drawable.bg_user_profile_title_colored);
            } else {
                userTitleView.setBackground(null);
            }
            int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.layout_activity_user_profile_header_user_title_icon_size);
            // The type icon is loaded at the square icon size from a dimension and placed at the
            // start side of the title text as a compound drawable, with a small circle placeholder
            // while it loads.
            ImageRequest.Builder requestBuilder = new ImageRequest.Builder(getBaseContext());
            requestBuilder.data(userTypeIconUrl);
            requestBuilder.placeholder(R.drawable.placeholder_circle_16dp);
            requestBuilder.size(dimensionPixelSize, dimensionPixelSize);
            requestBuilder.target(new CompoundDrawableTarget(userTitleView, DrawableSide.START));
            ImageRequest request = requestBuilder.build();
            Coil.imageLoader(request.getContext()).enqueue(request);
            userTitleView.setVisibility(0);
            return;
        }
        userTitleView.setVisibility(8);
    }

    /**
     * Intent extra keys read in onCreate and onNewIntent; the class only holds constants and
     * cannot be instantiated.
     */
    private static final class ExtraKeys {

        private static final String EXTRA_ASK_FOR_HISTORY_ITEM = "com.tippingcanoe.promodescuentos.extra:ask_for_history_item";
        private static final String EXTRA_EXTRA_TRACKING_INFORMATION = "com.tippingcanoe.promodescuentos.extra:extra_tracking_information";
        private static final String EXTRA_HAS_USER_TYPE_BANNER = "com.tippingcanoe.promodescuentos.extra:has_user_type_banner";
        private static final String EXTRA_TAB = "com.tippingcanoe.promodescuentos.extra:tab";
        private static final String EXTRA_USER_ID = "com.tippingcanoe.promodescuentos.extra:user_id";

        private ExtraKeys() {
        }
    }
}
