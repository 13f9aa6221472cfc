/*
 * Shows the deals of one group in a tabbed fragment. newIntent builds the launch intent, carrying
 * the group id, the starting tab and a history flag. The base class supplies entityId, and this
 * class fills in its hooks: the fragment to create and its tag, the tab to select, the screen
 * tracking event, and the count keys and icon and plural resources for deals and vouchers. On
 * creation it injects dependencies, then collects MerchantViewModel events with
 * GroupEventsCollector while the activity is resumed.
 */
package com.pelnono.apps.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import analytics.AnalyticsUserProperties;

import com.tippingcanoe.promodescuentos.R;

import common.BaseDealGroupActivity;
import common.GroupEventsCollector;
import core.ScreenEvents;

import androidx.core.os.BundleKt;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import extensions.LifecycleExtensions;

import group.GroupDealsFragment;

import injection.Injector;

import navigation.IntentBuilder;

import javax.inject.Inject;

import vm.MerchantViewModel;

import kotlin.Pair;

import an.TrackingEvent;

public class GroupDealsActivity extends BaseDealGroupActivity implements HasAndroidInjector {

	@Inject public DispatchingAndroidInjector<Object> androidInjector;
	@Inject public ViewModelProvider.Factory viewModelFactory;

	private static final int DEFAULT_TAB = 0;

	public static Intent newIntent(@NonNull final Context context, final long groupId, final int selectedTab, final boolean isHistoryItemNeeded) {
		// The group id is stored under the "extra:group_" key through IntentBuilder.withLong.
		final Intent intent = IntentBuilder.withLong(context, GroupDealsActivity.class, "com.tippingcanoe.promodescuentos.extra:group_", groupId);
		// The selected tab is stored under the order_by key, and getSelectedTab reads it back from
		// there.
		intent.putExtra("com.tippingcanoe.promodescuentos.extra:order_by", selectedTab);
		intent.putExtra("com.tippingcanoe.promodescuentos.extra:history_item_needed", isHistoryItemNeeded);
		return intent;
	}

	@Override public void onCreate(@Nullable final Bundle savedInstanceState) {
		// Injection must come before super.onCreate, since viewModelFactory is used just below and
		// the injector may be needed by fragments restored during super.onCreate.
		Injector.inject(this);
		super.onCreate(savedInstanceState);

		final MerchantViewModel merchantViewModel = new ViewModelProvider(this, viewModelFactory).get(MerchantViewModel.class);
		// Events are collected only while the activity is at least RESUMED, so any event
		// GroupEventsCollector handles can act on a visible screen.
		LifecycleExtensions.collectOn(this, Lifecycle.State.RESUMED, merchantViewModel.events, new GroupEventsCollector(this));
	}

	@Override public int getSelectedTab(final Bundle bundle) {
		final boolean containsKey = bundle.containsKey("com.tippingcanoe.promodescuentos.extra:order_by");
		// An intent built without newIntent has no order_by extra and opens on tab 0.
		if (!containsKey) {
			return DEFAULT_TAB;
		}

		// The stored order_by value is the tab: 1 maps to tab 1 and any other value, including 0,
		// maps to tab 0.
		return bundle.getInt("com.tippingcanoe.promodescuentos.extra:order_by") == 1 ? 1 : 0;
	}

	@Override public String getFragmentTag() {
		return "GroupDealViewPagerFragment";
	}

	@Override public Fragment createFragment(final long groupId, final int selectedTab, final boolean isHistoryItem) {
		final Fragment groupDealsFragment = new GroupDealsFragment();
		// The fragment receives the group id, tab and history flag under its own "arg:" keys, not
		// under the intent extra names.
		final Bundle bundle = BundleKt.bundleOf(new Pair<>("arg:group_id", groupId), new Pair<>("arg:selected_tab", selectedTab), new Pair<>("arg:history_item_needed", isHistoryItem));
		groupDealsFragment.setArguments(bundle);
		return groupDealsFragment;
	}

	@Override public TrackingEvent createScreenEvent() {
		return createScreenEventBuilder().build();
	}

	@Override public TrackingEvent.Builder createScreenEventBuilder() {
		final TrackingEvent.Builder eventBuilder = ScreenEvents.create("screen_name", "group");
		// entityId is the group id held by the base class, so each screen event is tagged with the
		// group being viewed.
		eventBuilder.put("group_id", entityId);
		return eventBuilder;
	}

	@Override public AndroidInjector<Object> androidInjector() {
		return androidInjector;
	}

	/**
	 * This and the following overrides give the base class constant keys and resources, one set
	 * for deals and one for vouchers.
	 */
	@Override public String getDealCountKey() {
		return "groups_active_deal_count";
	}

	@Override public int getDealIconRes() {
		return R.drawable.ic_deal_16dp;
	}

	@Override public int getDealPluralsRes() {
		return R.plurals.merchant_deal_group_deals;
	}

	@Override public String getVoucherCountKey() {
		return "groups_active_voucher_count";
	}

	@Override public int getVoucherIconRes() {
		return R.drawable.ic_voucher_16dp;
	}

	@Override public int getVoucherPluralsRes() {
		return R.plurals.merchant_deal_group_vouchers;
	}

	@Override public void onResume() {
		super.onResume();
		AnalyticsUserProperties.trackScreen(this, "group");
	}
}
