/*
 * Drives the merchant screens under Robolectric against a stub API server that each test instance
 * starts and that is stopped after each test. The tests open MerchantActivity for a merchant id
 * and read its header views. They switch view pager tabs and wait until each tab's thread list
 * view model reaches Loaded, then read the titles from that list's adapter. One test follows the
 * filter round trip: the menu starts the filter activity for a result, the test builds that
 * activity from the captured intent, and its result intent goes back to the merchant screen. A
 * last test checks that the merchants list returns the id of the tapped row.
 */
package com.pelnono.apps.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnono.apps.android.widget.EmptyView;
import com.pelnono.presentation.filter.ThreadFilterActivity;
import com.pelnono.presentation.thread.ThreadListFragment;
import com.tippingcanoe.promodescuentos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import bp.ThreadDisplayModel;
import cn.DelegateAdapter;
import en.ListItem;
import stubs.ApiServer;
import testing.StandIn;
import zo.ThreadState;

@RunWith(RobolectricTestRunner.class)
public class MerchantActivityTest {
    /**
     * JUnit creates a new instance for every test method, so every test gets a fresh server from
     * this initializer, and stop() shuts it down afterwards.
     */
    private final ApiServer api = StandIn.start();

    /**
     * The empty constructor declares throws Exception because Java lets a field initializer throw
     * a checked exception only when every constructor declares it.
     */
    public MerchantActivityTest() throws Exception {
    }

    @After
    public void stop() {
        api.stop();
    }

    private static MerchantActivity open(long merchantId) {
        // The intent comes from the activity's own factory with merchantId, and 0 and false are
        // passed through as given; setup() takes the activity through create, start and resume
        // before it is returned.
        Intent intent = MerchantActivity.newIntent(RuntimeEnvironment.getApplication(), merchantId, 0, false);
        return Robolectric.buildActivity(MerchantActivity.class, intent).setup().get();
    }

    /** The thread list of the tab now shown, once loaded. */
    private static ThreadListFragment page(MerchantActivity activity, int tab) throws InterruptedException {
        // Passing false for smoothScroll switches tabs at once, so the page fragment for that tab
        // can attach without waiting for an animation.
        activity.viewPagerFragment.getViewPager().setCurrentItem(tab, false);
        // current() is evaluated again on each check because the page fragment may only exist
        // after the switch, and a page with a view can still be Loading.
        StandIn.waitFor(() -> current(activity) != null && current(activity).viewModel.getState().getValue() instanceof ThreadState.Loaded);
        return current(activity);
    }

    private static ThreadListFragment current(MerchantActivity activity) {
        // The pager fragment sits in viewPagerFragment's child manager under a fixed tag, and each
        // page sits in the pager's child manager under "f" plus its position, for example "f1" for
        // tab 1.
        Fragment pager = activity.viewPagerFragment.getChildFragmentManager().findFragmentByTag("ExplorationThreadListViewPagerFragment");
        Fragment page = pager.getChildFragmentManager().findFragmentByTag("f" + activity.viewPagerFragment.getViewPager().getCurrentItem());
        // Returns null until the page is a ThreadListFragment whose view has been created, so
        // callers can poll on it.
        return page instanceof ThreadListFragment && page.getView() != null ? (ThreadListFragment) page : null;
    }

    private static List<String> titles(ThreadListFragment fragment) {
        List<String> titles = new ArrayList<>();
        // The adapter items are generic ListItems, and only the ThreadDisplayModel ones add a
        // title, so any other kind of row is skipped.
        for (ListItem item : ((DelegateAdapter) fragment.getRecyclerView().getAdapter()).getItems()) {
            if (item instanceof ThreadDisplayModel) titles.add(((ThreadDisplayModel) item).getData().getTitle());
        }
        return titles;
    }

    @Test
    public void showsTheMerchantAndItsThreadsAndFiltersOutExpiredDeals() throws Exception {
        MerchantActivity activity = open(1);
        TextView title = activity.findViewById(R.id.header_title);
        // The header fills in asynchronously, so the test waits for the name before it checks the
        // counts beside it.
        StandIn.waitFor(() -> "TechStore".contentEquals(title.getText()));
        assertEquals("TechStore", title.getText().toString());
        assertEquals("2 deals", ((TextView) activity.findViewById(R.id.header_deal_count)).getText().toString());
        assertEquals("0 vouchers", ((TextView) activity.findViewById(R.id.header_voucher_count)).getText().toString());
        assertTrue(activity.findViewById(R.id.layout_activity_merchant_header_button_visit_site).isEnabled());

        // Tab 1 is checked before tab 0, so each call to page() switches the pager and waits for
        // that tab to load.
        assertEquals(List.of("Which TV brand do you trust?"), titles(page(activity, 1)));
        ThreadListFragment deals = page(activity, 0);
        // Before any filter, the deals tab lists four threads, and the expired one is among them.
        assertEquals(4, titles(deals).size());
        assertTrue(titles(deals).contains("Old TV 32 inch"));

        // The filter menu opens the filter screen; its "hide expired" reloads the deals tab without the expired deal.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_filter_results));
        // The filter menu item starts the filter screen for a result, and this call takes that
        // request from the shadow's queue.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ThreadFilterActivity.class.getName(), request.intent.getComponent().getClassName());
        // The filter activity is built from the same intent the merchant screen sent, so it starts
        // from the filter values that intent carries.
        Activity filters = Robolectric.buildActivity(ThreadFilterActivity.class, request.intent).setup().get();
        ((CheckBox) filters.findViewById(R.id.filter_hide_expired)).setChecked(true);
        filters.findViewById(R.id.filter_apply).performClick();
        // The filter screen's result intent goes back to the merchant screen as RESULT_OK, as if
        // the filter screen had returned it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        // The test waits for Loading first so the next wait can't succeed on the Loaded state left
        // over from before the reload.
        StandIn.waitFor(() -> deals.viewModel.getState().getValue() instanceof ThreadState.Loading);
        StandIn.waitFor(() -> deals.viewModel.getState().getValue() instanceof ThreadState.Loaded);
        // After hide expired, two of the four deals remain.
        assertEquals(List.of("Laptop 14 inch 16GB", "Smart TV 55 inch 4K"), titles(deals));
    }

    @Test
    public void anUnknownMerchantShowsNotFound() throws Exception {
        // The stub server has no merchant with this id, so the header switches to its empty view.
        MerchantActivity activity = open(999999);
        EmptyView empty = activity.findViewById(R.id.header_empty_view);
        StandIn.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(EmptyView.Type.MERCHANT_NOT_FOUND, empty.type);
        assertEquals("Merchant not found", empty.getText().toString());
    }

    @Test
    public void theMerchantsListReturnsTheTappedMerchant() throws Exception {
        // MerchantsActivity is built without an intent.
        ActivityController<MerchantsActivity> controller = Robolectric.buildActivity(MerchantsActivity.class).setup();
        MerchantsActivity activity = controller.get();
        ListView list = activity.findViewById(android.R.id.list);
        // The adapter is set asynchronously, so the test waits for it to exist and hold two rows.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 0 is the plain string "HomeMart".
        assertEquals("HomeMart", list.getAdapter().getItem(0));
        // This clicks row 1 with position 1 and id 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The -1 default would show that the extra is missing, and 1 is the id of the tapped
        // merchant.
        assertEquals(1L, shadowOf(activity).getResultIntent().getLongExtra("com.tippingcanoe.promodescuentos.extra:merchant_id", -1));
    }
}
