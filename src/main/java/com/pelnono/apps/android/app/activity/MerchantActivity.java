/*
 * Shows one merchant's header and a tabbed pager of its content, keyed by a merchant id from the
 * launching intent or from saved state. The header is first filled by a local content query
 * through the cursor loader. The first finished query, and the first one after a merchant change,
 * then starts a network fetch through the API loader, whose errors can replace the content with an
 * empty view. A new intent for another merchant updates the id, tells the pager's view model and
 * restarts the local query. The current id also feeds analytics, the description dialog and the
 * refresh action.
 */
package com.pelnono.apps.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.pelnono.apps.android.widget.EmptyView;
import com.pelnono.calltoactions.PepperCallToActionsButton;
import com.pelnono.calltoactions.PepperCallToActionsLayout;
import com.tippingcanoe.promodescuentos.R;

import analytics.AnalyticsUserProperties;

import base.HeaderActivity;

import contract.PepperContract;

import core.ActionObserver;
import core.MerchantHeaderClickListener;
import core.ScreenEvents;

import an.TrackingEvent;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import dialog.DescriptionDialog;

import event.MerchantPagerEvent;

import image.IconBackgroundTransformation;
import image.IconTransformation;

import injection.Injector;

import javax.inject.Inject;

import loader.ContentCursorLoader;
import loader.GetMerchantLoader;

import merchant.MerchantViewPagerFragment;

import navigation.IntentBuilder;

import network.ApiLoader;

import screen.TrackedScreen;

import util.LiveDataObservers;

import viewmodel.MerchantPagerViewModel;

import vm.MerchantViewModel;

/**
 * Merchant screen.
 */
public class MerchantActivity extends HeaderActivity implements LoaderManager.LoaderCallbacks<Cursor>, TrackedScreen, HasAndroidInjector {
    /**
     * Intent extra keys, written by newIntent and read in onCreate and onNewIntent; the state keys
     * below are separate and used only for instance-state saving.
     */
    private static final String ARG_MERCHANT_ID = "com.tippingcanoe.promodescuentos.extra:merchant_id";
    private static final String ARG_TAB = "com.tippingcanoe.promodescuentos.extra:tab";
    private static final String ARG_HISTORY_ITEM_NEEDED = "com.tippingcanoe.promodescuentos.extra:history_item_needed";

    private static final String STATE_MERCHANT_ID = "state:merchant_id";
    private static final String STATE_HISTORY_ITEM_NEEDED = "state:history_item_needed";

    /**
     * Tab index used when the intent carries no ARG_TAB extra.
     */
    private static final int DEFAULT_TAB = 0;

    public PepperCallToActionsLayout callToActionsLayout;
    public PepperCallToActionsButton visitSiteButton;
    /**
     * Either created in onCreate on first launch or found again by its tag after recreation;
     * onOptionsItemSelected null-checks it.
     */
    public MerchantViewPagerFragment viewPagerFragment;

    public MerchantViewModel viewModel;
    @Inject
    public ViewModelProvider.Factory viewModelFactory;

    /**
     * Read from the merchant query; whether it is empty decides whether the visit-site button is
     * enabled.
     */
    public String merchantExternalUrl;

    /**
     * Starts true so the first finished local query also starts the network fetch; it is cleared
     * once that happens and set again when onNewIntent switches merchant.
     */
    public boolean reloadPending = true;
    public boolean historyItemNeeded = false;
    /**
     * -1 means no merchant; onCreate finishes the activity unless the extra gives 0 or more.
     */
    public long merchantId = -1L;

    /**
     * Injects the Android framework instance supplied to this {@link dagger.android.AndroidInjector} (here, {@code this}).
     */
    @Inject
    public DispatchingAndroidInjector<Object> androidInjector;

    /**
     * Builds the launch intent; its three extras are read back in onCreate, or in onNewIntent when
     * the activity is already running.
     */
    public static Intent newIntent(final Context context, final long merchantId, final int tab, final boolean historyItemNeeded) {
        final Intent intent = IntentBuilder.withLong(context, MerchantActivity.class, ARG_MERCHANT_ID, merchantId);
        intent.putExtra(ARG_TAB, tab);
        intent.putExtra(ARG_HISTORY_ITEM_NEEDED, historyItemNeeded);
        return intent;
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_merchant;
    }

    @Override
    public int getPlaceholderImageResId() {
        return R.drawable.placeholder_merchant_image_92dp;
    }

    @Override
    public int getHeaderBackgroundResId() {
        return R.drawable.bg_merchant_activity_header;
    }

    @Override
    public String getNameColumn() {
        return "merchants_name";
    }

    @Override
    public String getDescriptionColumn() {
        return "merchants_description_without_line_breaks";
    }

    @Override
    public String getPepperUrlColumn() {
        return "merchants_pepper_url";
    }

    @Override
    public String getHeroBannerColumn() {
        // Chooses the hero banner column by device class; onCreateLoader projects both columns, so
        // either choice is present in the cursor.
        return isTablet ? "merchants_hero_banner_tablet_url" : "merchants_hero_banner_smartphone_url";
    }

    @Override
    public String getIconColumn() {
        return "merchants_icon_detail_uri";
    }

    @Override
    public String getActiveDealCountColumn() {
        return "merchant_statistics_active_deal_count";
    }

    @Override
    public int getDealIconResId() {
        return R.drawable.ic_deal_16dp;
    }

    @Override
    public int getDealPluralsResId() {
        return R.plurals.merchant_deal_group_deals;
    }

    @Override
    public String getActiveVoucherCountColumn() {
        return "merchant_statistics_active_voucher_count";
    }

    @Override
    public int getVoucherIconResId() {
        return R.drawable.ic_voucher_16dp;
    }

    @Override
    public int getVoucherPluralsResId() {
        return R.plurals.merchant_deal_group_vouchers;
    }

    /**
     * Retry from the error view re-runs the network fetch with the current merchant id.
     */
    @Override
    public void onRetry() {
        loadMerchant();
    }

    @Override
    public void onLoaderError(int loaderId, ApiLoader loader, int statusCode, Bundle errorBody) {
        // Only the merchant fetch is handled here; every other loader id goes to the superclass.
        switch (loaderId) {
            case R.id.loader_get_merchant:
                final GetMerchantLoader getMerchantLoader = (GetMerchantLoader) loader;

                switch (statusCode) {
                    case 1:
                        break;
                    // A missing merchant replaces the content with the merchant-not-found empty
                    // view instead of the generic handling in the default branch.
                    case GetMerchantLoader.MERCHANT_NOT_FOUND:
                        emptyView.setType(EmptyView.Type.MERCHANT_NOT_FOUND);
                        showEmptyView();
                        break;
                    default:
                        handleLoaderError(statusCode, errorBody);
                }
                break;
            default:
                super.onLoaderError(loaderId, loader, statusCode, errorBody);
        }
    }

    @Override
    public int[] getLoaderIds(int currentLoaderIdsLength) {
        final int[] loaderIds;

        // Appends the merchant fetch id after the slots the superclass counts: for example, a
        // length of 2 gives a three-element array whose index 2 holds loader_get_merchant, while
        // indices 0 and 1 are not set by this method.
        switch (currentLoaderIdsLength) {
            default:
                loaderIds = new int[currentLoaderIdsLength + 1];
                loaderIds[currentLoaderIdsLength] = R.id.loader_get_merchant;
                break;
        }

        return loaderIds;
    }

    @Override
    public ApiLoader onCreateApiLoader(int id, Bundle bundle) {
        final ApiLoader loader;

        switch (id) {
            case R.id.loader_get_merchant:
                // The bundle is the one built in loadMerchant, so it carries the merchant id.
                loader = new GetMerchantLoader(getBaseContext(), bundle);
                break;
            default:
                loader = super.onCreateApiLoader(id, bundle);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {
            case R.id.loader_query_merchant:
                final ContentCursorLoader merchantLoader = (ContentCursorLoader) loader;

                // The id and header fields are taken only when the cursor has a row and bindHeader
                // accepts it; an empty result keeps the previous values.
                if (cursor != null && cursor.moveToFirst() && bindHeader(cursor)) {
                    merchantId = cursor.getLong(cursor.getColumnIndex("merchants_id"));
                    merchantExternalUrl = cursor.getString(cursor.getColumnIndex("merchants_external_url"));
                    // Visit site stays disabled when the merchant has no external URL.
                    visitSiteButton.setEnabled(!TextUtils.isEmpty(merchantExternalUrl));
                }

                // Checked on every finished query, even an empty one, but the fetch starts only
                // once per pending flag, so later reloads of the query do not start another fetch.
                if (reloadPending) {
                    reloadPending = false;
                    loadMerchant();
                }
                break;
            default:
                // Only the merchant query is registered with these callbacks, so any other id
                // throws.
                throw new IllegalArgumentException("Unknown loader id: " + loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case R.id.loader_query_merchant:
                break;
            default:
                throw new IllegalArgumentException("Unknown loader id: " + loader.getId());
        }
    }

    @Override
    public void onLoadComplete(int loaderId, ApiLoader loader) {
        // Completion of the merchant fetch needs no extra step; other ids go to the superclass.
        switch (loaderId) {
            case R.id.loader_get_merchant:
                break;
            default:
                super.onLoadComplete(loaderId, loader);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Fields, including viewModelFactory and androidInjector, are injected before
        // super.onCreate so they are ready when the superclass and any restored fragments run.
        Injector.inject(this);
        super.onCreate(savedInstanceState);

        // On first launch the extras are read and the pager is created; after recreation the
        // fragment manager has already restored the pager.
        if (savedInstanceState == null) {

            final Bundle args = getIntent().getExtras();

            if (args != null) {
                merchantId = args.getLong(ARG_MERCHANT_ID, -1L);
                historyItemNeeded = args.getBoolean(ARG_HISTORY_ITEM_NEEDED, false);

                // Ids of 0 and above are accepted; a missing or -1 id, or no extras at all, closes
                // the screen.
                if (merchantId > -1L) {
                    int tab = args.getInt(ARG_TAB, DEFAULT_TAB);
                    final MerchantViewPagerFragment fragment = new MerchantViewPagerFragment();
                    // Passes the id, initial tab and history flag to the pager under the pager's
                    // own argument keys.
                    final Bundle fragmentArgs = new Bundle(3);
                    fragmentArgs.putLong("arg:merchant_id", merchantId);
                    fragmentArgs.putInt("arg:selected_tab", tab);
                    fragmentArgs.putBoolean("arg:history_item_needed", historyItemNeeded);
                    fragment.setArguments(fragmentArgs);
                    viewPagerFragment = fragment;

                    // Add tab fragment to layout.
                    final FragmentManager fm = getSupportFragmentManager();
                    // This tag is how the else branch below finds the fragment again after
                    // recreation.
                    fm.beginTransaction().add(R.id.content, viewPagerFragment, "MerchantViewPagerFragment").commit();

                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            viewPagerFragment = (MerchantViewPagerFragment) getSupportFragmentManager().findFragmentByTag("MerchantViewPagerFragment");
        }

        // Skipped when finish was called above, so no view model, views or loaders are set up for
        // a closing screen.
        if (!isFinishing()) {
            // Retrieve view model
            viewModel = new ViewModelProvider(this, viewModelFactory).get(MerchantViewModel.class);
            // Handle actions
            LiveDataObservers.observeAtLeast(this, Lifecycle.State.RESUMED, viewModel.action, new ActionObserver(this));

            // After recreation the id and flag come from onSaveInstanceState rather than the
            // original intent, so a merchant switched through onNewIntent survives recreation.
            if (savedInstanceState != null) {
                merchantId = savedInstanceState.getLong(STATE_MERCHANT_ID, -1L);
                historyItemNeeded = savedInstanceState.getBoolean(STATE_HISTORY_ITEM_NEEDED, false);
            }

            callToActionsLayout = findViewById(R.id.layout_activity_merchant_header_button_layout);
            visitSiteButton = findViewById(R.id.layout_activity_merchant_header_button_visit_site);
            PepperCallToActionsButton shareButton = findViewById(R.id.layout_activity_merchant_header_button_share);

            // One listener class serves both header buttons; the second argument tells them apart.
            visitSiteButton.setOnClickListener(new MerchantHeaderClickListener(this, 0));
            shareButton.setOnClickListener(new MerchantHeaderClickListener(this, 1));

            final LoaderManager loaderManager = LoaderManager.getInstance(this);
            final Loader<Cursor> loader = loaderManager.getLoader(R.id.loader_query_merchant);

            // A new query gets the merchant id as its argument. An existing loader is reattached
            // instead, and initLoader ignores the null bundle in that case, so the earlier query
            // stays in effect.
            if (loader == null) {

                final Bundle args = new Bundle(1);
                args.putLong("arg:merchant_id", merchantId);

                loaderManager.initLoader(R.id.loader_query_merchant, args, this);
            } else {
                loaderManager.initLoader(R.id.loader_query_merchant, null, this);
            }
        }
    }

    /**
     * Creates an instance of {@link Loader} to query an item.
     *
     * @param id   The loader's ID.
     * @param args The arguments.
     * @return A loader instance.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        final Loader<Cursor> loader;

        switch (id) {
            case R.id.loader_query_merchant: {

                // Queries the single merchant row by id, projecting every column that the header
                // getters and onLoadFinished read; the id comes from the bundle and defaults to
                // -1.
                loader = new ContentCursorLoader(
                        getBaseContext(), PepperContract.MERCHANTS_URI,
                        new String[]{
                                "merchants_id",
                                "merchants_name",
                                "merchants_pepper_url",
                                "merchants_external_url",
                                "merchants_description_without_line_breaks",
                                "merchants_icon_detail_uri",
                                "merchants_hero_banner_tablet_url",
                                "merchants_hero_banner_smartphone_url",
                                "merchant_statistics_active_deal_count",
                                "merchant_statistics_active_voucher_count",
                        }, "merchants_id = ?",
                        new String[]{
                                String.valueOf(args.getLong("arg:merchant_id", -1L)),
                        }, null);

                break;
            }
            default:
                throw new IllegalArgumentException("Unknown loader id: " + id);
        }

        return loader;
    }

    @Override
    public PepperCallToActionsLayout getCallToActionsLayout() {
        return callToActionsLayout;
    }

    @Override
    public RequestOptions getImageOptions() {
        // The transformations run in the listed order, starting by fitting the icon inside the
        // frame and ending with the background transformation; the same placeholder is shown while
        // loading and on failure.
        return new RequestOptions()
                .transform(new MultiTransformation<>(
                        new CenterInside(),
                        new IconTransformation(),
                        new CenterCrop(),
                        new IconBackgroundTransformation(getBaseContext())
                ))
                .placeholder(R.drawable.placeholder_merchant_image_92dp)
                .error(R.drawable.placeholder_merchant_image_92dp)
                .downsample(DownsampleStrategy.CENTER_INSIDE);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_merchant_threads, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        final Bundle args = intent.getExtras();
        // An intent without a merchant id is ignored entirely, including its tab.
        if (args == null || !args.containsKey(ARG_MERCHANT_ID)) {
            return;
        }

        long merchantId = args.getLong(ARG_MERCHANT_ID, -1L);
        // Only a different, valid id switches the merchant; the same id only changes the tab
        // below.
        if (this.merchantId != merchantId && merchantId > -1L) {
            this.merchantId = merchantId;
            historyItemNeeded = args.getBoolean(ARG_HISTORY_ITEM_NEEDED, false);

            // Push the new merchant to the pager's view model.
            final MerchantPagerViewModel pagerViewModel = viewPagerFragment.viewModelLazy.getValue();
            // An id of -1 would be sent as null; the pager's view model receives the new id
            // together with the history flag.
            final Long selectedMerchantId = this.merchantId == -1L ? null : this.merchantId;
            pagerViewModel.events.setValue(new MerchantPagerEvent.MerchantChanged(selectedMerchantId, historyItemNeeded));
            // Lets the next finished query start a fresh network fetch for the new merchant.
            reloadPending = true;

            final LoaderManager loaderManager = LoaderManager.getInstance(this);
            final Bundle loaderArgs = new Bundle(1);
            loaderArgs.putLong("arg:merchant_id", this.merchantId);

            // Unlike initLoader, restartLoader discards the old query, so the new id in loaderArgs
            // is used.
            loaderManager.restartLoader(R.id.loader_query_merchant, loaderArgs, this);

        }

        // The tab is applied for any intent that carries a merchant id, and falls back to tab 0.
        int tab = args.getInt(ARG_TAB, DEFAULT_TAB);
        viewPagerFragment.getViewPager().setCurrentItem(tab);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Refresh re-runs the merchant fetch and, when the pager exists, asks it to
                // refresh its child fragments.
                loadMerchant();

                if (viewPagerFragment != null) {
                    viewPagerFragment.refresh(viewPagerFragment.getChildFragmentManager());
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracking runs on every resume, not only on the first.
        AnalyticsUserProperties.trackScreen(this, "merchant");
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so the current merchant survives recreation.
        outState.putLong(STATE_MERCHANT_ID, merchantId);
        outState.putBoolean(STATE_HISTORY_ITEM_NEEDED, historyItemNeeded);
    }

    @Override
    public TrackingEvent getAnalyticsEvent() {
        return getAnalyticsBuilder().build();
    }

    @Override
    public TrackingEvent.Builder getAnalyticsBuilder() {
        // Each event carries the current merchant id, which is -1 if none was set.
        final TrackingEvent.Builder builder = ScreenEvents.create("screen_name", "merchant");
        builder.put("merchant_id", merchantId);
        return builder;
    }

    public void loadMerchant() {
        final LoaderManager loaderManager = LoaderManager.getInstance(this);

        final Bundle args = new Bundle(1);
        args.putLong("arg:merchant_id", merchantId);

        // initLoader builds a loader from these args only when none exists with this id; otherwise
        // the existing loader is reattached and these args are not used.
        loaderManager.initLoader(R.id.loader_get_merchant, args, apiLoaderCallbacks);
    }

    @Override
    public void showMerchantInfo() {
        // The dialog shows the full description column, not the one without line breaks that the
        // header uses, for the current merchant id.
        String selection = "merchants_id = ?";
        String[] selectionArgs = {String.valueOf(merchantId)};
        DescriptionDialog.show(
                getSupportFragmentManager(),
                PepperContract.MERCHANTS_URI,
                "merchants_name", "merchants_description",
                selection,
                selectionArgs);
    }
}
