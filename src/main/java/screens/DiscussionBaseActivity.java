/*
 * Shows one group's discussions. The base group screen's deal-count hooks get the key, icon and
 * plurals of the thread count, and its voucher-count hooks get those of the comment count, all
 * supplied by a subclass. The content is an exploration view pager listing that group's
 * discussions. The screen event is built here under screen_name group_discussions, with the
 * group's id.
 */
package screens;

import android.os.Bundle;

import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;

import com.pelnono.presentation.exploration.ExplorationThreadListViewPagerFragment;
import com.pelnono.presentation.exploration.ListType;
import com.pelnono.presentation.model.Criteria;
import com.pelnono.presentation.model.ExplorationDefinition;

import an.TrackingEvent;
import com.pelnono.analytics.model.OcularContext;
import common.BaseDealGroupActivity;
import core.ScreenEvents;
import kotlin.Pair;
import tracking.TrackingProperties;
import zk.ThreadSort;

/** A group's discussions page: its thread and comment counts in the header, its discussions in the exploration tabs. */
public abstract class DiscussionBaseActivity extends BaseDealGroupActivity {
    public long groupId;
    public boolean merchantMode;

    public abstract int getThreadCountIcon();
    public abstract int getThreadCountPlurals();
    public abstract int getCommentCountIcon();
    public abstract int getCommentCountPlurals();
    public abstract String getThreadCountKey();
    public abstract String getCommentCountKey();
    public abstract TrackingProperties buildAnalyticsEvent();
    public abstract OcularContext getOcularContext();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate has run; createScreenEventBuilder sends this value as
        // group_id.
        groupId = entityId;
    }

    @Override
    public int getSelectedTab(Bundle extras) {
        // Always the first tab unless a subclass overrides it, so createFragment sorts by
        // ThreadSort.NEW.
        return 0;
    }

    @Override
    public String getFragmentTag() {
        return "ExplorationThreadListViewPagerFragment";
    }

    @Override
    public Fragment createFragment(long groupId, int selectedTab, boolean isHistoryItem) {
        // Tab 1 sorts by last reply; any other tab sorts by newest.
        Criteria criteria = new Criteria(selectedTab == 1 ? ThreadSort.LAST_REPLIED : ThreadSort.NEW, true, 0, null, groupId);
        Fragment fragment = new ExplorationThreadListViewPagerFragment();
        fragment.setArguments(BundleKt.bundleOf(new Pair<>("arg:exploration_definition", new ExplorationDefinition.MultiList(criteria, ListType.DiscussionsFromSingleGroup)),
                new Pair<>("arg:history_item_needed", isHistoryItem)));
        return fragment;
    }

    @Override
    public TrackingEvent createScreenEvent() {
        return createScreenEventBuilder().build();
    }

    @Override
    public TrackingEvent.Builder createScreenEventBuilder() {
        return ScreenEvents.create("screen_name", "group_discussions").put("group_id", groupId);
    }

    /**
     * The deal slot shows the thread count: its key, icon and plurals all come from the
     * thread-count hooks.
     */
    @Override
    public String getDealCountKey() {
        return getThreadCountKey();
    }

    @Override
    public int getDealIconRes() {
        return getThreadCountIcon();
    }

    @Override
    public int getDealPluralsRes() {
        return getThreadCountPlurals();
    }

    /**
     * The voucher slot likewise shows the comment count.
     */
    @Override
    public String getVoucherCountKey() {
        return getCommentCountKey();
    }

    @Override
    public int getVoucherIconRes() {
        return getCommentCountIcon();
    }

    @Override
    public int getVoucherPluralsRes() {
        return getCommentCountPlurals();
    }
}
