/*
 * Search results screen built on the shared search base class. It adds dependency injection, a
 * merchant view model whose actions are handled while the screen is resumed, screen tracking, and
 * a home action. newIntent packs the query and every filter into an ACTION_SEARCH intent, and none
 * of those filter extras are read in this class.
 */
package com.pelnono.apps.android.app.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.pelnono.apps.android.api.object.PepperGroup;
import com.pelnono.apps.android.presentation.MainActivity;

import analytics.AnalyticsUserProperties;

import core.ActionObserver;
import core.BaseSearchActivity;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import injection.Injector;

import javax.inject.Inject;

import util.LiveDataObservers;

import vm.MerchantViewModel;

/**
 * Provides search results.
 */
public class SearchResultsActivity extends BaseSearchActivity implements HasAndroidInjector {

    /**
     * Extra keys written only by newIntent; this class itself reads none of them.
     */
    private static final String ARG_SEARCH_TYPE = "com.tippingcanoe.promodescuentos.extra:search_type";
    private static final String ARG_ORDER_BY = "com.tippingcanoe.promodescuentos.extra:order_by";
    private static final String ARG_TYPE_THREAD_ID = "com.tippingcanoe.promodescuentos.extra:type_thread_id";
    private static final String ARG_GROUP = "com.tippingcanoe.promodescuentos.extra:group";
    private static final String ARG_MERCHANT_ID = "com.tippingcanoe.promodescuentos.extra:merchant_id";
    private static final String ARG_MERCHANT_NAME = "com.tippingcanoe.promodescuentos.extra:merchant_name";
    private static final String ARG_SHOW_EXPIRED = "com.tippingcanoe.promodescuentos.extra:show_expired";
    private static final String ARG_SHOW_LOCAL = "com.tippingcanoe.promodescuentos.extra:show_local";
    private static final String ARG_SHOW_CLEARANCE = "com.tippingcanoe.promodescuentos.extra:show_clearance";

    @Inject
    public ViewModelProvider.Factory viewModelFactory;

    @Inject
    public DispatchingAndroidInjector<Object> androidInjector;

    /**
     * @return A new instance of {@link Intent}.
     */
    public static Intent newIntent(final Context context, final String query, final long type, final int orderBy, final long typeThreadId,
                                   final PepperGroup group, final long merchantId, final String merchantName, final boolean withExpired, final boolean withLocal, final boolean withClearance) {
        final Intent intent = new Intent(context, SearchResultsActivity.class);
        // ACTION_SEARCH together with SearchManager.QUERY follows the platform's search intent
        // convention.
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        intent.putExtra(ARG_SEARCH_TYPE, type);
        intent.putExtra(ARG_ORDER_BY, orderBy);
        intent.putExtra(ARG_TYPE_THREAD_ID, typeThreadId);
        intent.putExtra(ARG_GROUP, group);
        intent.putExtra(ARG_MERCHANT_ID, merchantId);
        intent.putExtra(ARG_MERCHANT_NAME, merchantName);
        intent.putExtra(ARG_SHOW_EXPIRED, withExpired);
        intent.putExtra(ARG_SHOW_LOCAL, withLocal);
        intent.putExtra(ARG_SHOW_CLEARANCE, withClearance);
        return intent;
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Injection comes before super.onCreate so viewModelFactory is set before it is used
        // below, and androidInjector is ready before any fragment asks this activity for it.
        Injector.inject(this);
        super.onCreate(savedInstanceState);

        // Retrieve view model
        final MerchantViewModel viewModel = new ViewModelProvider(this, viewModelFactory).get(MerchantViewModel.class);
        // Handle actions
        LiveDataObservers.observeAtLeast(this, Lifecycle.State.RESUMED, viewModel.action, new ActionObserver(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracking runs on every resume.
        AnalyticsUserProperties.trackScreen(this, "search_results");
    }

    @Override
    public void navigateHome() {
        // Home returns to the main screen and clears the activities above it only when a query is
        // present; with an empty query nothing happens.
        if (!TextUtils.isEmpty(query)) {
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }


}
