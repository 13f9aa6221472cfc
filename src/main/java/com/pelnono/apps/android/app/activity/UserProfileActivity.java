/*
 * Shows one user's profile screen: a header with name, title, join date, top badges, user-type
 * banner and follow and message buttons, above a pager fragment that gets the same user id.
 * onCreate reads the user id from the intent or saved state and starts a cursor loader over the
 * local users table. onLoadFinished hands the rows to onUserLoaded, which binds row 0 to the
 * header and the next rows to badge slots. API loaders fetch the user and send follow and ignore
 * requests, and onApiLoaderResult turns their result codes into popovers, empty views or error
 * handling. userId, loggedInUserId and the followable, canIgnore and ignored flags are shared by
 * the binding code, the options menu and the loaders.
 */
package com.pelnono.apps.android.app.activity;

import fragment.UserProfileViewPagerFragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.pelnono.apps.android.tools.AccountUtils;
import com.pelnono.apps.android.widget.EmptyView;
import com.pelnono.presentation.widget.UserTypeBanner;
import com.pelnono.calltoactions.PepperCallToActionsButton;
import com.pelnono.calltoactions.PepperCallToActionsLayout;
import com.tippingcanoe.promodescuentos.R;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import network.ApiLoader;

import banner.BannerButtonListener;

import androidx.core.os.BundleKt;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import core.ActionObserver;
import core.ScreenEvents;
import an.TrackingEvent;
import analytics.AnalyticsUserProperties;
import common.ButtonClickListener;

import loader.ContentCursorLoader;
import contract.PepperContract;

import date.DateFormatter;


import host.LoaderHost;

import image.ImageTarget;

import injection.Injector;

import model.TitleStyle;

import util.LiveDataObservers;


import placeholder.PlaceholderRenderer;
import placeholder.Placeholders;

import popover.Popover;

import request.FollowUserLoader;
import request.IgnoreUserLoader;
import request.UserLoader;


import kotlin.Pair;

import util.BadgeImages;
import util.ErrorHandler;
import util.ImageUtils;
import util.UrlUtils;

import profile.ProfileHeaderActivity;

import vm.MerchantViewModel;

/**
 * Acts as its own cursor LoaderCallbacks for the local user query, supplies API loaders as a
 * LoaderHost through onCreateApiLoader, and as HasAndroidInjector returns the injected
 * DispatchingAndroidInjector.
 */
public class UserProfileActivity extends ProfileHeaderActivity implements LoaderManager.LoaderCallbacks<Cursor>, LoaderHost, HasAndroidInjector  {

    /**
     * Tab index that launch always sends, and the fallback when an intent has no tab extra.
     */
    public static final int DEFAULT_TAB = 0;

    /**
     * These view references are looked up in onCreate only after the finishing check, so they stay
     * null on a launch that finishes early.
     */
    public ViewGroup coordinatorLayout;
    public PepperCallToActionsLayout callToActionsLayout;
    public PepperCallToActionsButton followButton;
    public PepperCallToActionsButton messageButton;
    /**
     * This titleView is the user's title line. It hides the base class's titleView, which
     * bindUserDetails reaches as super.titleView to show the username.
     */
    public TextView titleView;
    public TextView dateJoinedView;
    public ImageView firstBadge;
    public ImageView secondBadge;
    public ImageView thirdBadge;
    public ImageView fourthBadge;
    /**
     * Stands in for the fourth badge to count the badges not pictured, for example "+3". With no
     * badges it reads "0".
     */
    public TextView additionalBadgeCount;
    public View badgesRow;
    public UserTypeBanner userTypeBanner;

    /**
     * Shared buffer for the join-date text, reused on every cursor load instead of allocating a
     * new one.
     */
    public StringBuilder dateJoinedBuilder;

    public DateFormatter dateFormatter;
    /**
     * Glide manager tied to this activity's lifecycle. It loads the third badge and the title
     * icon.
     */
    public RequestManager requestManager;

    /**
     * Slides in and out at the top of coordinatorLayout to report the outcome of ignore and
     * unignore requests.
     */
    public Popover popover;

    /**
     * Added on first launch under the tag UserProfileViewPagerFragment and found again by that tag
     * after a restore. It is told the user id whenever that id changes.
     */
    public UserProfileViewPagerFragment viewPagerFragment;

    /**
     * -1 means no user. onCreate finishes for any id of -1 or less, and onNewIntent ignores such
     * ids.
     */
    public long userId = -1;
    /**
     * -1 when no account is signed in. It is compared with userId to decide own-profile behaviour
     * for the follow button, messaging, the menu and loadUser.
     */
    public long loggedInUserId = -1;

    /**
     * Header values from the last bound row. onNewIntent clears them when the user changes, so a
     * stale name or title is not kept.
     */
    public String username;
    public String title;
    public TitleStyle titleStyle;
    public String userTypeIconUrl;

    /**
     * Sets the banner's visibility from the launch extra before any data arrives. onUserLoaded
     * later replaces it with the result of userTypeBanner.bind.
     */
    public boolean hasUserTypeBanner = false;

    /**
     * Copied from the cursor's 0/1 columns in onUserLoaded and read by onPrepareOptionsMenu to
     * choose which menu items show.
     */
    public boolean followable = false;
    public boolean canIgnore = false;
    public boolean ignored = false;

    @Inject
    public DispatchingAndroidInjector<Object> injector;

    /**
     * Builds the MerchantViewModel in onCreate, so it must be injected before that point.
     */
    @Inject
    public ViewModelProvider.Factory viewModelFactory;

    /**
     * Always opens on DEFAULT_TAB. A user id of -1 or less makes the new activity finish at once
     * in onCreate.
     */
    public static void launch(Activity activity, long userId, boolean hasUserTypeBanner) {
        Intent intent = new Intent(activity, UserProfileActivity.class);
        intent.putExtra("com.tippingcanoe.promodescuentos.extra:user_id", userId);
        intent.putExtra("com.tippingcanoe.promodescuentos.extra:tab", DEFAULT_TAB);
        intent.putExtra("com.tippingcanoe.promodescuentos.extra:has_user_type_banner", hasUserTypeBanner);
        activity.startActivity(intent);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return injector;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // Only the local user query is routed here. Any other loader id is a programming error and
        // throws.
        switch (loader.getId()) {
            case R.id.loader_query_user:
                onUserLoaded((ContentCursorLoader) loader, cursor);
                break;
            default:
                throw new IllegalArgumentException("Unknown loader id: " + loader.getId());
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // The user query needs no cleanup on reset. Unknown ids throw, as in onLoadFinished.
        switch (loader.getId()) {
            case R.id.loader_query_user:
                break;
            default:
                throw new IllegalArgumentException("Unknown loader id: " + loader.getId());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the injected fields are set before the base
        // class's onCreate and any fragments it restores can use them.
        Injector.inject(this);

        super.onCreate(savedInstanceState);

        // The formatter, the Glide manager and the popover are built before the finishing checks,
        // so they exist even on a launch that ends early.
        this.dateJoinedBuilder = new StringBuilder();
        this.dateFormatter = new DateFormatter(this.getResources(), true, true, false);
        this.requestManager = Glide.with(this);

        this.popover = new Popover(this.getLayoutInflater(), AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.popover_slide_in_top), AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.popover_slide_out_top));

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // On a fresh launch, read the intent extras and add the pager fragment. After a restore
        // the fragment manager has already re-created the fragment, so it is only looked up by
        // tag.
        if (savedInstanceState == null) {
            Bundle args = this.getIntent().getExtras();
            if (args != null) {
                this.userId = args.getLong("com.tippingcanoe.promodescuentos.extra:user_id", -1);
                this.hasUserTypeBanner = args.getBoolean("com.tippingcanoe.promodescuentos.extra:has_user_type_banner", false);
                int tab = args.getInt("com.tippingcanoe.promodescuentos.extra:tab", DEFAULT_TAB);
                // A missing or negative user id ends the screen. The early return skips creating
                // the fragment.
                if(this.userId <= -1) {
                    this.finish();
                    return;
                }

                this.viewPagerFragment = new UserProfileViewPagerFragment();
                // The fragment gets the user id and the starting tab as arguments. For example,
                // launch sends tab 0.
                this.viewPagerFragment.setArguments(BundleKt.bundleOf(new Pair<>("arg:user_id", this.userId), new Pair<>("arg:selected_tab", tab)));
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(R.id.content, this.viewPagerFragment, "UserProfileViewPagerFragment");
                ft.commit();
            } else {
                // No extras at all: finish without returning. The isFinishing check below then
                // skips the rest of the setup.
                this.finish();
            }
        } else {
            this.viewPagerFragment = (UserProfileViewPagerFragment) fragmentManager.findFragmentByTag("UserProfileViewPagerFragment");
        }

        if (!this.isFinishing()) {
            MerchantViewModel model = new ViewModelProvider(this.getViewModelStore(), this.viewModelFactory).get(MerchantViewModel.class);
            // ViewModel actions reach ActionObserver only while the activity is at least resumed.
            LiveDataObservers.observeAtLeast(this, Lifecycle.State.RESUMED, model.action, new ActionObserver(this));
            if (savedInstanceState != null) {
                // Restored values replace the defaults, since the fresh-launch branch was skipped.
                this.userId = savedInstanceState.getLong("arg:user_id", -1);
                this.hasUserTypeBanner = savedInstanceState.getBoolean("arg:has_user_type_banner", false);
                this.username = savedInstanceState.getString("arg:user_name");
            }
            this.coordinatorLayout = this.findViewById(R.id.coordinator_layout);
            this.callToActionsLayout = this.findViewById(R.id.layout_activity_user_profile_header_button_layout);
            this.followButton = this.findViewById(R.id.layout_activity_user_profile_header_button_follow);
            this.messageButton = this.findViewById(R.id.layout_activity_user_profile_header_button_message);
            Button shareButton = this.findViewById(R.id.layout_activity_user_profile_header_button_share);
            this.titleView = this.findViewById(R.id.layout_activity_user_profile_header_user_title);
            this.dateJoinedView = this.findViewById(R.id.layout_activity_user_profile_header_date_joined);
            this.firstBadge = this.findViewById(R.id.layout_activity_user_profile_header_first_badge);
            this.secondBadge = this.findViewById(R.id.layout_activity_user_profile_header_second_badge);
            this.thirdBadge = this.findViewById(R.id.layout_activity_user_profile_header_third_badge);
            this.fourthBadge = this.findViewById(R.id.layout_activity_user_profile_header_fourth_badge);
            this.additionalBadgeCount = this.findViewById(R.id.layout_activity_user_profile_header_additional_badge_count);
            this.badgesRow = this.findViewById(R.id.layout_activity_user_profile_header_badges_row);
            this.userTypeBanner = this.findViewById(R.id.layout_activity_user_profile_header_user_type_banner);
            this.userTypeBanner.setAnimationEnabled(true);
            this.userTypeBanner.setOnUserTypeBannerRightmostButtonClickListener(new BannerButtonListener(this));
            // The banner starts visible only if the launch said the user has one. The loaded row
            // decides later.
            this.userTypeBanner.setVisibility(this.hasUserTypeBanner ? View.VISIBLE : View.GONE);
            // Each ButtonClickListener gets this activity and an index that tells the controls
            // apart: 0 follow, 1 message, 2 share, 3 badges row.
            this.followButton.setOnClickListener(new ButtonClickListener(this, 0));
            this.messageButton.setOnClickListener(new ButtonClickListener(this, 1));
            shareButton.setOnClickListener(new ButtonClickListener(this, 2));
            this.badgesRow.setOnClickListener(new ButtonClickListener(this, 3));
            // A fresh launch asks AccountUtils for the signed-in id and keeps -1 if there is no
            // account. A restore reads the saved id and falls back to the current -1.
            if (savedInstanceState == null) {
                try {
                    this.loggedInUserId = AccountUtils.getUserId(this.getBaseContext());
                } catch (AccountUtils.NoAuthAccountFoundException e) {
                }
            } else {
                this.loggedInUserId = savedInstanceState.getLong("state:logged_in_user_id", this.loggedInUserId);
            }

            // Long usernames in the header are cut with an ellipsis at the end.
            super.titleView.setEllipsize(TextUtils.TruncateAt.END);
            LoaderManager lm = this.getSupportLoaderManager();
            Loader<?> loader = lm.getLoader(R.id.loader_query_user);
            // A loader that already exists, as after a configuration change, is reattached with
            // null args, because initLoader reuses it and never calls onCreateLoader. Only a new
            // loader needs the user id argument.
            if (loader == null) {
                Bundle args = new Bundle(1);
                args.putLong("arg:user_id", this.userId);
                lm.initLoader(R.id.loader_query_user, args, this);
            } else {
                lm.initLoader(R.id.loader_query_user, null, this);
            }

        }
    }

    @Override
    public ApiLoader onCreateApiLoader(int id, Bundle args) {
        // Supplies the three user API loaders. Every other id goes to the base class.
        switch (id) {
            case R.id.loader_get_user:
                return new UserLoader(this.getBaseContext(), args);
            case R.id.loader_post_user_follow:
                return new FollowUserLoader(this.getBaseContext(), args);
            case R.id.loader_post_user_ignore:
                return new IgnoreUserLoader(this.getBaseContext(), args);
            default:
                return super.onCreateApiLoader(id, args);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch(id) {
            case R.id.loader_query_user:
                // The projection joins user statistics, top badges, the user-type banner and its
                // destination, so the user columns repeat on every row and onUserLoaded treats
                // each row as one badge.
                String[] projection = new String[]{"users_id", "users_username", "users_title", "users_title_style", "users_user_type_icon_url", "users_status", "users_description", "users_icon_detail_url", "users_joined", "users_followable", "users_followed", "users_messageable", "users_can_ignore", "users_ignored", "users_pepper_url", "user_statistics_deal_count", "user_statistics_follower_count", "users_top_badges_badge_id", "badges_uri_large_large", "badges_image_greyscale_uri_large", "user_type_banners_banner_display_type", "user_type_banners_title", "user_type_banners_description", "user_type_banners_button_1_text", "user_type_banners_destination_1", "user_type_banners_background_style", "user_type_banners_expanded_by_default", "destinations_canonical_url", "destinations_destination_type", "destinations_tab", "destinations_section", "destinations_field_type", "destinations_field_name", "destinations_group_id", "destinations_group_name", "destinations_merchant_id", "destinations_event_id", "destinations_query", "destinations_thread_id", "destinations_thread_type_id", "destinations_comment_id", "destinations_additional_info_id", "destinations_update_id", "destinations_user_id", "destinations_username", "destinations_hash_code", "destinations_url", "destinations_mascotcard_campaign_id", "destinations_mascotcard_campaign_url", "destinations_recipient", "destinations_subject", "destinations_body", "destinations_append_debug_info_to_body", "destinations_utm_thread_list", "destinations_utm_referrer", "destinations_pre_filled_fields_title", "destinations_pre_filled_fields_description", "destinations_pre_filled_fields_url", "destinations_pre_filled_fields_code", "exploration_definition_section", "top_display_title", "top_display_image_url", "top_display_template", "criteria_query", "criteria_tab", "criteria_group_id", "criteria_merchant_id", "criteria_event_id", "criteria_user_id"};
                // args must be non-null here. That holds because onCreate and onNewIntent always
                // pass a bundle whenever this loader is actually created.
                long argUserId = args.getLong("arg:user_id", -1);
                String selection = "users_id = ?";
                String[] selectionArgs = new String[]{String.valueOf(argUserId)};
                // Rows come in top-badge order, so row 0 holds the first badge shown.
                String sortOrder = "users_top_badges_order";
                return new ContentCursorLoader(this.getBaseContext(), PepperContract.USERS_URI, projection, selection, selectionArgs, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown loader id: " + id);
        }
    }

    /**
     * Walks the rows in badge order. Row 0 binds the header, the buttons, the badge visibility,
     * the first badge image and the banner; rows 1 to 3 fill the remaining slots, and the loop
     * stops after row 3. A null or empty cursor binds nothing but still runs the pending-reload
     * check.
     */
    private void onUserLoaded(@NonNull ContentCursorLoader loader, Cursor cursor) {
        int position;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                position = cursor.getPosition();
                // Looked up on every row. The row 0 path also uses it to detect a user with no
                // badges.
                int badgeIdColumnIndex = cursor.getColumnIndex("users_top_badges_badge_id");
                if(position == 0) {
                    // The header fields below are bound only when bindHeader accepts the row. The
                    // banner below is bound either way.
                    if(bindHeader(cursor)) {
                        this.userId = cursor.getLong(cursor.getColumnIndex("users_id"));
                        // The pager is told the id only once a username is known.
                        if (!TextUtils.isEmpty(this.username)) {
                            this.viewPagerFragment.setUserId(this.userId);
                        }

                        // The formatter appends, so the shared builder is emptied first.
                        this.dateJoinedBuilder.setLength(0);
                        this.dateFormatter.format(this.dateJoinedBuilder, cursor.getLong(cursor.getColumnIndex("users_joined")));
                        this.dateJoinedView.setText(this.getString(R.string.user_date_joined, this.dateJoinedBuilder.toString()));

                        // Flags are stored as 0/1 integers, so any value other than 1 reads as
                        // false.
                        this.followable = cursor.getInt(cursor.getColumnIndex("users_followable")) == 1;
                        boolean followed = cursor.getInt(cursor.getColumnIndex("users_followed")) == 1;
                        boolean messageable = cursor.getInt(cursor.getColumnIndex("users_messageable")) == 1;
                        this.canIgnore = cursor.getInt(cursor.getColumnIndex("users_can_ignore")) == 1;
                        this.ignored = cursor.getInt(cursor.getColumnIndex("users_ignored")) == 1;
                        // The menu is prepared again so the edit, ignore and unignore items follow
                        // the new flags.
                        this.supportInvalidateOptionsMenu();
                        // On one's own profile the follow button is hidden, disabled and
                        // unchecked. Otherwise followable enables it and followed checks it.
                        if (this.userId == this.loggedInUserId) {
                            this.followButton.setEnabled(false);
                            this.followButton.setChecked(false);
                            this.followButton.setVisibility(View.GONE);
                        } else {
                            this.followButton.setEnabled(this.followable);
                            this.followButton.setChecked(followed);
                            this.followButton.setVisibility(View.VISIBLE);
                        }

                        boolean canMessage;
                        try {
                            // Messaging needs a signed-in account, a profile other than one's own,
                            // and a yes from AccountUtils.canMessage. If no account is found, the
                            // answer is no.
                            canMessage = this.loggedInUserId > -1 && this.userId != this.loggedInUserId && AccountUtils.canMessage(this.getBaseContext());
                        } catch (AccountUtils.NoAuthAccountFoundException e) {
                            canMessage = false;
                        }

                        // The button shows whenever the viewer can message, but it is enabled only
                        // if the profile user is also messageable, so it can appear disabled.
                        boolean enableMessageButton = canMessage && messageable;
                        this.messageButton.setVisibility(canMessage ? View.VISIBLE : View.GONE);
                        this.messageButton.setEnabled(enableMessageButton);
                        // A null badge id on row 0 means the user has no badges. All four slots
                        // and the row are hidden, and the count reads "0".
                        if (cursor.isNull(badgeIdColumnIndex)) {
                            this.firstBadge.setVisibility(View.GONE);
                            this.secondBadge.setVisibility(View.GONE);
                            this.thirdBadge.setVisibility(View.GONE);
                            this.fourthBadge.setVisibility(View.GONE);
                            this.additionalBadgeCount.setVisibility(View.VISIBLE);
                            this.additionalBadgeCount.setText("0");
                            this.badgesRow.setVisibility(View.GONE);
                        } else {
                            this.additionalBadgeCount.setVisibility(View.GONE);
                            this.badgesRow.setVisibility(View.VISIBLE);
                            // The row count is the badge count. With one to four badges, that many
                            // slots show. With more than four, only three show and the fourth
                            // place is left for the count set at row 3; for example, 6 rows give
                            // slots 1 to 3 visible and the fourth hidden.
                            int numBadges = cursor.getCount();
                            if (numBadges == 1) {
                                this.firstBadge.setVisibility(View.VISIBLE);
                                this.secondBadge.setVisibility(View.GONE);
                                this.thirdBadge.setVisibility(View.GONE);
                                this.fourthBadge.setVisibility(View.GONE);
                            } else if (numBadges == 2) {
                                this.firstBadge.setVisibility(View.VISIBLE);
                                this.secondBadge.setVisibility(View.VISIBLE);
                                this.thirdBadge.setVisibility(View.GONE);
                                this.fourthBadge.setVisibility(View.GONE);
                            } else if (numBadges == 3) {
                                this.firstBadge.setVisibility(View.VISIBLE);
                                this.secondBadge.setVisibility(View.VISIBLE);
                                this.thirdBadge.setVisibility(View.VISIBLE);
                                this.fourthBadge.setVisibility(View.GONE);
                            } else if(numBadges == 4) {
                                this.firstBadge.setVisibility(View.VISIBLE);
                                this.secondBadge.setVisibility(View.VISIBLE);
                                this.thirdBadge.setVisibility(View.VISIBLE);
                                this.fourthBadge.setVisibility(View.VISIBLE);
                            } else if(numBadges > 4) {
                                this.firstBadge.setVisibility(View.VISIBLE);
                                this.secondBadge.setVisibility(View.VISIBLE);
                                this.thirdBadge.setVisibility(View.VISIBLE);
                                this.fourthBadge.setVisibility(View.GONE);
                            }

                            // Row 0's badge goes into the first slot. Later slots get their images
                            // as the loop reaches their rows.
                            BadgeImages.load(Glide.with(this), this.firstBadge, cursor.getLong(badgeIdColumnIndex), true, cursor);
                        }
                    }

                    // The banner's visibility now follows whether the row had banner data to bind,
                    // replacing the launch flag.
                    boolean showBanner = this.userTypeBanner.bind(cursor);
                    this.userTypeBanner.setVisibility(showBanner ? View.VISIBLE : View.GONE);
                } else if(position == 1) {
                    BadgeImages.load(Glide.with(this), this.secondBadge, cursor.getLong(badgeIdColumnIndex), true, cursor);
                } else if(position == 2) {
                    BadgeImages.load(this.requestManager, this.thirdBadge, cursor.getLong(badgeIdColumnIndex), true, cursor);
                } else if(position == 3) {
                    int numBadges = cursor.getCount();
                    // with more than four badges the fourth slot shows the remaining count instead
                    if(numBadges > 4) {
                        this.fourthBadge.setVisibility(View.GONE);
                        this.additionalBadgeCount.setVisibility(View.VISIBLE);
                        // Example: 7 badges give numBadges 7, so three images show and the count
                        // reads "+4", covering badges four to seven.
                        this.additionalBadgeCount.setText("+" + (numBadges - 3));
                        // This break ends the do-while loop, not just the branch, so later rows
                        // are never read.
                        break;
                    }

                    this.fourthBadge.setVisibility(View.VISIBLE);
                    this.additionalBadgeCount.setVisibility(View.GONE);
                    BadgeImages.load(Glide.with(this), this.fourthBadge, cursor.getLong(badgeIdColumnIndex), true, cursor);
                    // With exactly four badges the fourth image shows, and the loop ends here as
                    // well.
                    break;
                }
            } while(cursor.moveToNext());
        }

        // After onNewIntent switches users, the local query finishes for the new id and the API
        // fetch runs here. The flag is cleared first, so the fetch runs only once.
        if (this.reloadPending) {
            this.reloadPending = false;
            this.loadUser();
        }
    }

    @Override
    public void onApiLoaderResult(int id, @NonNull ApiLoader loader, int resultCode, @NonNull Bundle result) {
        switch (id) {
            case R.id.loader_get_user:
                UserLoader userLoader = (UserLoader)loader;
                switch (resultCode) {
                    // Code 1 needs no action here.
                    case 1:
                        break;
                    case UserLoader.USER_DELETED:
                        this.showUserDeleted();
                        break;
                    case UserLoader.USER_NOT_FOUND:
                        this.showUserNotFound();
                        break;
                    default:
                        // Any other code goes to the base class's handleLoaderError with the
                        // result bundle.
                        this.handleLoaderError(resultCode, result);
                }
                break;
            case R.id.loader_post_user_follow:
                FollowUserLoader followUserLoader = (FollowUserLoader)loader;
                switch (resultCode) {
                    // Code 1 and two other codes need no action. This method never changes the
                    // follow button.
                    case 1:
                    case 61444:
                    case 61487:
                        break;
                    case UserLoader.USER_NOT_FOUND:
                        this.showUserNotFound();
                        break;
                    default:
                        // Other codes go to ErrorHandler with a screen event tagged action
                        // user_following, so the failure is reported against the follow action.
                        TrackingEvent.Builder builder = this.getAnalyticsBuilder();
                        builder.put("action", "user_following");
                        ErrorHandler.handle(this, resultCode, result, builder.build());
                }

                return;
            case R.id.loader_post_user_ignore:
                IgnoreUserLoader ignoreUserLoader = (IgnoreUserLoader)loader;
                boolean ignored;
                switch (resultCode) {
                    case 1:
                        // The result carries the requested ignore flag back, and that flag picks
                        // the muted or unmuted title and message.
                        ignored = result.getBoolean("arg:ignore");
                        this.popover.show(this.coordinatorLayout, R.drawable.ic_mascot_nerd_48dp, (ignored ? R.string.popover_user_muted_title : R.string.popover_user_unmuted_title), (ignored ? R.string.popover_user_muted_message : R.string.popover_user_unmuted_message), ContextCompat.getColor(this.getBaseContext(), R.color.popover_success), Gravity.TOP);
                        break;
                    case 61517:
                        // This code shows the already-muted popover in the error colour.
                        this.popover.show(this.coordinatorLayout, R.drawable.ic_mascot_oops_48dp, R.string.popover_error, R.string.popover_user_already_muted_message, ContextCompat.getColor(this.getBaseContext(), R.color.popover_error), Gravity.TOP);
                        break;
                    case UserLoader.USER_NOT_FOUND:
                        this.showUserNotFound();
                        break;
                    case 61536:
                        // This code shows the not-muted popover in the error colour.
                        this.popover.show(this.coordinatorLayout, R.drawable.ic_mascot_oops_48dp, R.string.popover_user_not_muted_title, R.string.popover_user_not_muted_message, ContextCompat.getColor(this.getBaseContext(), R.color.popover_error), Gravity.TOP);
                        break;
                    default:
                        // Other codes go to ErrorHandler with the plain screen event.
                        ErrorHandler.handle(this, resultCode, result, this.getAnalyticsEvent());
                }

                return;
            default:
                super.onApiLoaderResult(id, loader, resultCode, result);
        }

    }

    @Override
    public void onApiLoaderReset(int id, @NonNull ApiLoader loader) {
        // The API loaders keep no state here, so a reset needs no work. Other ids go to the base
        // class.
        switch (id) {
            case R.id.loader_get_user:
            case R.id.loader_post_user_follow:
            case R.id.loader_post_user_ignore:
                break;
            default:
                super.onApiLoaderReset(id, loader);
        }

    }

    @Override
    public final void bindUserDetails(Cursor cursor) {
        this.username = cursor.getString(cursor.getColumnIndex("users_username"));
        super.titleView.setText(this.username);
        this.userTypeIconUrl = cursor.getString(cursor.getColumnIndex("users_user_type_icon_url"));
        boolean isBanned = "Banned".equals(cursor.getString(cursor.getColumnIndex("users_status")));
        this.title = isBanned ? this.getString(R.string.user_title_banned) : cursor.getString(cursor.getColumnIndex("users_title"));
        this.titleStyle = TitleStyle.fromValue(cursor.getString(cursor.getColumnIndex("users_title_style")));
        if (isBanned) {
            this.titleView.setText(this.title);
            this.titleView.setBackgroundResource(R.drawable.bg_user_profile_title_default);
            ImageUtils.setTintedCompoundDrawables(this, this.titleView, R.drawable.ic_blocked, 0, 0, 0, R.color.error_text, false);
            this.titleView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(this.userTypeIconUrl) && this.titleStyle != null) {
            this.titleView.setText(this.title);
            if (this.titleStyle == TitleStyle.WITH_BACKGROUND_COLOR) {
                this.titleView.setBackgroundResource(R.drawable.bg_user_profile_title_colored);
            } else {
                this.titleView.setBackgroundResource(R.drawable.bg_user_profile_title_default);
            }

            int iconSize = this.getResources().getDimensionPixelSize(R.dimen.layout_activity_user_profile_header_user_title_icon_size);
            // The icon is loaded at a square size from a dimension resource and drawn on the title
            // view through ImageTarget. A small circle placeholder shows while it loads.
            this.requestManager.load(this.userTypeIconUrl).placeholder(R.drawable.placeholder_circle_16dp).into(new ImageTarget(this.titleView, iconSize, iconSize, 1));
            this.titleView.setVisibility(View.VISIBLE);
        } else {
            this.titleView.setVisibility(View.GONE);
        }

    }

    @Override
    public long getEntityId() {
        // Returns the current userId, which changes after onNewIntent.
        return userId;
    }

    @Override
    public PepperCallToActionsLayout getCallToActionsLayout() {
        return this.callToActionsLayout;
    }

    @Override
    public RequestOptions getImageOptions() {
        // Profile images are circle-cropped, with the same placeholder used while loading, after a
        // failed load and for a null source.
        return new RequestOptions().transform(new CircleCrop()).placeholder(R.drawable.placeholder_user_image_92dp).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.placeholder_user_image_92dp).fallback(R.drawable.placeholder_user_image_92dp);
    }

    @Override
    public void applyPlaceholders(@NonNull PlaceholderRenderer renderer) {
        // The badge row stays unclickable while placeholders are showing. removePlaceholders makes it
        // clickable again.
        this.badgesRow.setClickable(false);
        // A fresh builder is used for each view, so settings such as minWidth, corner radius or
        // fillBounds do not carry over to the next view.
        Placeholders.Builder builder = Placeholders.with(this);
        builder.startColor(R.color.layout_activity_header_view_placeholder_start);
        builder.endColor(R.color.layout_activity_header_view_placeholder_end);
        // The join date gets a minimum width, so its placeholder shows even while the text is
        // empty.
        builder.useMinWidth = true;
        builder.minWidth(R.dimen.layout_activity_user_profile_date_joined_placeholder_min_width);
        renderer.apply(this.dateJoinedView, builder.build());
        builder = Placeholders.with(this);
        builder.startColor(R.color.layout_activity_header_view_placeholder_start);
        builder.endColor(R.color.layout_activity_header_view_placeholder_end);
        builder.cornerRadius(R.dimen.layout_activity_user_badge_placeholder_corner_radius);
        renderer.apply(this.firstBadge, builder.build());
        builder = Placeholders.with(this);
        builder.startColor(R.color.layout_activity_header_view_placeholder_start);
        builder.endColor(R.color.layout_activity_header_view_placeholder_end);
        builder.cornerRadius(R.dimen.layout_activity_user_badge_placeholder_corner_radius);
        renderer.apply(this.secondBadge, builder.build());
        builder = Placeholders.with(this);
        builder.startColor(R.color.layout_activity_header_view_placeholder_start);
        builder.endColor(R.color.layout_activity_header_view_placeholder_end);
        builder.cornerRadius(R.dimen.layout_activity_user_badge_placeholder_corner_radius);
        renderer.apply(this.thirdBadge, builder.build());
        builder = Placeholders.with(this);
        builder.startColor(R.color.layout_activity_header_view_placeholder_start);
        builder.endColor(R.color.layout_activity_header_view_placeholder_end);
        builder.cornerRadius(R.dimen.layout_activity_user_badge_placeholder_corner_radius);
        renderer.apply(this.fourthBadge, builder.build());
        builder = Placeholders.with(this);
        builder.startColor(R.color.layout_activity_header_view_placeholder_start);
        builder.endColor(R.color.layout_activity_header_view_placeholder_end);
        builder.fillBounds = false;
        renderer.apply(this.additionalBadgeCount, builder.build());
        builder = Placeholders.with(this);
        builder.startColor(R.color.layout_activity_header_view_placeholder_start);
        builder.endColor(R.color.layout_activity_header_view_placeholder_end);
        builder.cornerRadius(R.dimen.layout_activity_user_type_banner_placeholder_corner_radius);
        renderer.apply(this.userTypeBanner, builder.build());
    }

    @Override
    public void removePlaceholders() {
        ViewGroup buttons = this.getCallToActionsLayout();
        // The null check covers a layout without the button container, since the field comes from
        // findViewById.
        if (buttons != null) {
            buttons.setVisibility(View.VISIBLE);
        }

        this.badgesRow.setClickable(true);
    }

    /**
     * Starts the ignore request with the user id and the wanted state. onApiLoaderResult reads the
     * flag back from the result to choose the popover.
     */
    public final void setUserIgnored(boolean ignore) {
        Bundle args = new Bundle(2);
        args.putLong("arg:user_id", this.userId);
        args.putBoolean("arg:ignore", ignore);
        this.getSupportLoaderManager().initLoader(R.id.loader_post_user_ignore, args, this.apiLoaderCallbacks);
    }

    @Override
    public void onRetry() {
        // Retrying refetches the user from the API.
        this.loadUser();
    }

    public void showUserNotFound() {
        // The empty view's type is switched before it is shown, so one empty view serves both the
        // not-found and the deleted case.
        this.emptyView.setType(EmptyView.Type.USER_NOT_FOUND);
        this.showEmptyView();
    }

    public void showUserDeleted() {
        this.emptyView.setType(EmptyView.Type.USER_DELETED);
        this.showEmptyView();
    }

    @NonNull
    @Override
    public TrackingEvent getAnalyticsEvent() {
        // Builds a fresh event on each call, so it carries the current userId.
        return this.getAnalyticsBuilder().build();
    }

    @NonNull
    @Override
    public TrackingEvent.Builder getAnalyticsBuilder() {
        // Every event names the user_profile screen and carries user_id. The follow error path
        // adds an action key to the builder returned here.
        TrackingEvent.Builder builder = ScreenEvents.create("screen_name", "user_profile");
        builder.put("user_id", this.userId);
        return builder;
    }

    @Override
    public int[] getLoaderIds(int min) {
        // Writes the three API loader ids at indexes min, min+1 and min+2. For example, with min 2
        // they land at 2, 3 and 4.
        int[] loaderIds = new int[min + 4];
        loaderIds[min] = R.id.loader_get_user;
        loaderIds[min + 1] = R.id.loader_post_user_follow;
        loaderIds[min + 2] = R.id.loader_post_user_ignore;
        return loaderIds;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_profile;
    }

    @Override
    public int getHeaderBackgroundResId() {
        return R.drawable.bg_user_profile_activity_header;
    }

    @Override
    public int getPlaceholderImageResId() {
        return R.drawable.placeholder_user_image_92dp;
    }

    @Override
    public int getHeaderLayoutType() {
        return 1;
    }

    @Override
    public String getIconColumn() {
        // These column names are read by the base class from the same cursor, so each one must
        // appear in the projection built in onCreateLoader.
        return "users_icon_detail_url";
    }

    @Override
    public String getDescriptionColumn() {
        return "users_description";
    }

    @Override
    public String getPepperUrlColumn() {
        return "users_pepper_url";
    }

    @Override
    public String getDealCountColumn() {
        return "user_statistics_deal_count";
    }

    @Override
    public int getDealPluralsResId() {
        return R.plurals.user_deals;
    }

    @Override
    public int getDealIconResId() {
        return R.drawable.ic_deal_16dp;
    }

    @Override
    public String getFollowerCountColumn() {
        return "user_statistics_follower_count";
    }

    @Override
    public int getFollowerPluralsResId() {
        return R.plurals.user_followers;
    }

    @Override
    public int getFollowerIconResId() {
        return R.drawable.ic_followers_16dp;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle args = intent.getExtras();
        if (args != null) {
            if (args.containsKey("com.tippingcanoe.promodescuentos.extra:tab")) {
                int tabExtra = args.getInt("com.tippingcanoe.promodescuentos.extra:tab", 0);
                this.viewPagerFragment.selectTab(tabExtra);
            }

            if (args.containsKey("com.tippingcanoe.promodescuentos.extra:user_id")) {
                long userIdExtra = args.getLong("com.tippingcanoe.promodescuentos.extra:user_id", -1);
                if (this.userId != userIdExtra && userIdExtra > -1) {
                    this.userId = userIdExtra;
                    this.username = null;
                    this.title = null;
                    this.titleStyle = null;
                    this.userTypeIconUrl = null;
                    this.hasUserTypeBanner = args.getBoolean("com.tippingcanoe.promodescuentos.extra:has_user_type_banner", false);
                    this.pepperUrl = null;
                    this.viewPagerFragment.setUserId(this.userId);
                    this.reloadPending = true;
                    LoaderManager lm = this.getSupportLoaderManager();
                    Bundle loaderArgs = new Bundle(1);
                    loaderArgs.putLong("arg:user_id", this.userId);
                    // restartLoader, unlike initLoader, drops the old query so the new selection
                    // argument takes effect.
                    lm.restartLoader(R.id.loader_query_user, loaderArgs, this);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request code, only RESULT_OK reloads the user. Every other request code goes to
        // the base class.
        if (requestCode == 49749) {
            if (resultCode == Activity.RESULT_OK) {
                this.loadUser();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void loadUser() {
        Bundle args = new Bundle(2);
        args.putLong("arg:user_id", this.userId);
        // The flag records whether the profile belongs to the signed-in account.
        args.putBoolean("arg:logged_in_user", this.loggedInUserId == this.userId);
        this.getSupportLoaderManager().initLoader(R.id.loader_get_user, args, this.apiLoaderCallbacks);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All items are inflated here. onPrepareOptionsMenu then hides those that do not apply.
        this.getMenuInflater().inflate(R.menu.activity_user_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isLoggedInUserProfile = this.userId == this.loggedInUserId;
        // Each lookup is null-checked, so a menu without that item is skipped.
        MenuItem editItem = menu.findItem(R.id.menu_edit);
        if (editItem != null) {
            editItem.setVisible(isLoggedInUserProfile);
        }

        MenuItem ignoreItem = menu.findItem(R.id.menu_ignore);
        if (ignoreItem != null) {
            // Ignore and unignore are never both visible, because unignore needs ignored and
            // ignore needs its negation.
            ignoreItem.setVisible(this.canIgnore && !this.ignored);
        }

        MenuItem unignoreItem = menu.findItem(R.id.menu_unignore);
        if (unignoreItem != null) {
            unignoreItem.setVisible(this.ignored);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case R.id.menu_edit:
                // One's own profile opens the advanced editor. Any other profile opens the basic
                // editor with the user id extra.
                if (this.userId == this.loggedInUserId) {
                    AdvancedUserProfileEditionActivity.launch(this, this.userId);
                } else {
                    Intent intent = new Intent(this, BasicUserProfileEditionActivity.class);
                    intent.putExtra("com.tippingcanoe.promodescuentos.user_id", this.userId);
                    this.startActivity(intent);
                }

                return true;
            case R.id.menu_ignore:
                this.setUserIgnored(true);
                return true;
            case R.id.menu_open_in_browser:
                // pepperUrl is a base-class field that onNewIntent sets to null. A null or empty
                // URL does nothing.
                if (!TextUtils.isEmpty(this.pepperUrl)) {
                    UrlUtils.openInBrowser(this, this.pepperUrl);
                }

                return true;
            case R.id.menu_refresh:
                // Refresh refetches the user and, if the pager exists, refreshes its pages through
                // the pager's child fragment manager.
                this.loadUser();
                if (this.viewPagerFragment != null) {
                    this.viewPagerFragment.refresh(this.viewPagerFragment.getChildFragmentManager());
                }
                return true;
            case R.id.menu_unignore:
                this.setUserIgnored(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The signed-in id is read again on every resume, so signing in or out while away is picked
     * up and the menu is prepared again. If no account is found, the id is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUserProperties.trackScreen(this, "user_profile");

        try {
            this.loggedInUserId = AccountUtils.getUserId(this.getBaseContext());
        } catch (AccountUtils.NoAuthAccountFoundException e) {
            this.loggedInUserId = -1;
        }
        this.supportInvalidateOptionsMenu();
    }

    /**
     * The user id, username, banner flag and signed-in id are saved so that onCreate can rebuild
     * the screen without the intent extras.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate: the arg: prefix for the user fields and
        // state: for the signed-in id.
        outState.putLong("arg:user_id", this.userId);
        outState.putString("arg:user_name", this.username);
        outState.putBoolean("arg:has_user_type_banner", this.hasUserTypeBanner);
        outState.putLong("state:logged_in_user_id", this.loggedInUserId);
    }
}
