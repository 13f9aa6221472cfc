/*
 * Builds a group's page on top of HeaderActivity. It takes the group id from the extras or from
 * saved state, and adds the subclass's fragment only on a fresh start. It then loads the group's
 * cached row from the groups table to bind the header, and afterwards asks the API once through
 * GetGroupLoader. The column getters map HeaderActivity's header fields onto the groups table, and
 * the counter, icon and plural getters forward to the subclass's abstract ones. entityId is shared
 * by both loaders, the saved state and the description dialog.
 */
package common;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.request.RequestOptions;
import com.pelnono.calltoactions.PepperCallToActionsLayout;
import com.tippingcanoe.promodescuentos.R;

import an.TrackingEvent;
import base.HeaderActivity;
import contract.PepperContract;
import dialog.DescriptionDialog;
import loader.ContentCursorLoader;
import loader.GetGroupLoader;
import network.ApiLoader;

/**
 * A group's page: the group of the extra group_ in the header (cached row first, then the API) and the
 * subclass's pager fragment below, with the counters that the subclass names.
 */
public abstract class BaseDealGroupActivity extends HeaderActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Prefix of every extra key read here; e.g. the group id comes from EXTRA + "group_".
     */
    private static final String EXTRA = "com.tippingcanoe.promodescuentos.extra:";

    /**
     * -1 when no id is known; the loaders then ask for groups_id -1.
     */
    public long entityId = -1L;
    /**
     * True until the first cursor result, which starts the API load; clearing it keeps later
     * cursor updates from starting it again.
     */
    private boolean reloadPending = true;

    public abstract int getSelectedTab(Bundle extras);
    public abstract String getFragmentTag();
    public abstract Fragment createFragment(long groupId, int selectedTab, boolean isHistoryItem);
    public abstract TrackingEvent createScreenEvent();
    public abstract TrackingEvent.Builder createScreenEventBuilder();
    public abstract String getDealCountKey();
    public abstract int getDealIconRes();
    public abstract int getDealPluralsRes();
    public abstract String getVoucherCountKey();
    public abstract int getVoucherIconRes();
    public abstract int getVoucherPluralsRes();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation only the id is restored, because the fragment added on the fresh start is
        // still held by the fragment manager.
        if (savedInstanceState != null) {
            entityId = savedInstanceState.getLong("state:group_id", -1L);
        } else if (getIntent().getExtras() == null) {
            finish();
            return;
        } else {
            Bundle extras = getIntent().getExtras();
            entityId = extras.getLong(EXTRA + "group_", -1L);
            // The subclass picks the starting tab from the extras; history_item_needed defaults to
            // false.
            Fragment fragment = createFragment(entityId, getSelectedTab(extras), extras.getBoolean(EXTRA + "history_item_needed", false));
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, getFragmentTag()).commit();
        }
        Bundle args = new Bundle(1);
        args.putLong("arg:group_id", entityId);
        // The cached-row query starts on every creation, including after recreation, with the id
        // as its argument.
        LoaderManager.getInstance(this).initLoader(R.id.loader_query_group, args, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("state:group_id", entityId);
    }

    public void loadGroup() {
        Bundle args = new Bundle(1);
        args.putLong("arg:group_id", entityId);
        // The request goes through apiLoaderCallbacks, whose onCreateApiLoader below builds a
        // GetGroupLoader for this id.
        LoaderManager.getInstance(this).initLoader(R.id.loader_get_group, args, apiLoaderCallbacks);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reads all columns (null projection) of the cached groups row whose groups_id matches the
        // argument, with no sort order.
        return new ContentCursorLoader(getBaseContext(), PepperContract.GROUPS_URI, null, "groups_id = ?",
                new String[]{String.valueOf(args.getLong("arg:group_id", -1L))}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor leaves the header unchanged; only the first row is bound.
        if (cursor != null && cursor.moveToFirst()) {
            bindHeader(cursor);
        }
        // The API is asked once the cached row (if any) shows.
        if (reloadPending) {
            reloadPending = false;
            loadGroup();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public int[] getLoaderIds(int currentLoaderIdsLength) {
        // The parent is asked for one more slot than requested, and loader_get_group fills the
        // last one at index currentLoaderIdsLength.
        int[] ids = super.getLoaderIds(currentLoaderIdsLength + 1);
        ids[currentLoaderIdsLength] = R.id.loader_get_group;
        return ids;
    }

    @Override
    public ApiLoader onCreateApiLoader(int id, Bundle args) {
        // Only loader_get_group is built here; any other id goes to the parent.
        return id == R.id.loader_get_group ? new GetGroupLoader(getBaseContext(), args) : super.onCreateApiLoader(id, args);
    }

    @Override
    public void onRetry() {
        loadGroup();
    }

    @Override
    public void showMerchantInfo() {
        // The dialog reads this group's name and description from the same groups table, selected
        // by entityId.
        DescriptionDialog.show(getSupportFragmentManager(), PepperContract.GROUPS_URI, "groups_name", "groups_description",
                "groups_id = ?", new String[]{String.valueOf(entityId)});
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_group;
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
        return "groups_name";
    }

    @Override
    public String getDescriptionColumn() {
        return "groups_description";
    }

    @Override
    public String getPepperUrlColumn() {
        return "groups_pepper_url";
    }

    @Override
    public String getHeroBannerColumn() {
        return "groups_hero_banner_url";
    }

    @Override
    public String getIconColumn() {
        return "groups_icon_url";
    }

    @Override
    public String getActiveDealCountColumn() {
        // The counter getters pass straight through to the subclass, so each subclass picks the
        // column and resources behind its counters.
        return getDealCountKey();
    }

    @Override
    public int getDealIconResId() {
        return getDealIconRes();
    }

    @Override
    public int getDealPluralsResId() {
        return getDealPluralsRes();
    }

    @Override
    public String getActiveVoucherCountColumn() {
        return getVoucherCountKey();
    }

    @Override
    public int getVoucherIconResId() {
        return getVoucherIconRes();
    }

    @Override
    public int getVoucherPluralsResId() {
        return getVoucherPluralsRes();
    }

    @Override
    public PepperCallToActionsLayout getCallToActionsLayout() {
        // A group page has no call-to-action layout.
        return null;
    }

    @Override
    public RequestOptions getImageOptions() {
        // The same placeholder serves while an image loads and when it fails.
        return new RequestOptions().placeholder(R.drawable.placeholder_merchant_image_92dp).error(R.drawable.placeholder_merchant_image_92dp);
    }
}
