/*
 * Base for an entity page that reads its title, description, link, counts and images from one
 * cursor row whose column names the subclass supplies. It shows an error view when nothing can be
 * shown. onCreate finds the header views after the layout is set and reattaches API loaders that
 * are still running. apiLoaderCallbacks routes each finished loader to onLoadComplete or
 * onLoaderError and then discards it. bindHeader fills the header from a row, and
 * handleLoaderError only takes over the screen while the header is still blank.
 */
package base;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnono.apps.android.widget.EmptyView;
import com.pelnono.calltoactions.PepperCallToActionsLayout;
import com.tippingcanoe.promodescuentos.R;

import network.ApiLoader;

/**
 * An entity's page (merchant, group, event, profile): a header with banner, icon, title, description and two
 * counters read from a local cursor row, a pager below (in R.id.content), and API loaders that refresh the row.
 */
public abstract class HeaderActivity extends BaseActivity {
    public EmptyView emptyView;
    public boolean isTablet;
    public String pepperUrl;
    public ImageView heroBannerView;
    public ImageView iconView;
    public TextView titleView;
    public TextView descriptionView;
    public TextView dealCountView;
    public TextView voucherCountView;

    /** Runs the API loaders; each is dropped once done, so a later initLoader (refresh, retry, new id) calls again. */
    public final LoaderManager.LoaderCallbacks<Integer> apiLoaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
        @NonNull
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            return onCreateApiLoader(id, args);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Integer> loader, Integer status) {
            final int id = loader.getId();
            // The destroy is posted to the main looper, so it runs after this callback returns and
            // the handling below can still use the loader.
            new Handler(Looper.getMainLooper()).post(() -> LoaderManager.getInstance(HeaderActivity.this).destroyLoader(id));
            // Status 1 counts as success. Any other value is an error and is passed on with the
            // loader's errorBody.
            if (status == 1) {
                onLoadComplete(id, (ApiLoader) loader);
            } else {
                onLoaderError(id, (ApiLoader) loader, status, ((ApiLoader) loader).errorBody);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Integer> loader) {
        }
    };

    public abstract int getPlaceholderImageResId();
    public abstract int getHeaderBackgroundResId();
    public abstract String getNameColumn();
    public abstract String getDescriptionColumn();
    public abstract String getPepperUrlColumn();
    public abstract String getHeroBannerColumn();
    public abstract String getIconColumn();
    public abstract String getActiveDealCountColumn();
    public abstract int getDealIconResId();
    public abstract int getDealPluralsResId();
    public abstract String getActiveVoucherCountColumn();
    public abstract int getVoucherIconResId();
    public abstract int getVoucherPluralsResId();
    public abstract void onRetry();
    public abstract PepperCallToActionsLayout getCallToActionsLayout();
    public abstract RequestOptions getImageOptions();

    /** Shows the entity's full description. */
    public abstract void showMerchantInfo();

    /** The API loader ids of the page: a subclass appends its own to the array of the given length. */
    public int[] getLoaderIds(int currentLoaderIdsLength) {
        // An array of zeros of the given length. With 0 it is empty, so the base page has no
        // loaders.
        return new int[currentLoaderIdsLength];
    }

    public ApiLoader onCreateApiLoader(int id, Bundle args) {
        // Every id that a subclass starts must be handled in its override, or creation throws
        // here.
        throw new IllegalArgumentException("Unknown loader id: " + id);
    }

    public void onLoadComplete(int loaderId, ApiLoader loader) {
    }

    public void onLoaderError(int loaderId, ApiLoader loader, int statusCode, Bundle errorBody) {
        handleLoaderError(statusCode, errorBody);
    }

    /** A failed load: the error view, which retries when tapped, unless the header already shows cached data. */
    public void handleLoaderError(int statusCode, Bundle errorBody) {
        // An empty title means bindHeader has not yet succeeded. Once a row has been shown, errors
        // leave it on screen.
        if (titleView.getText().length() == 0) {
            emptyView.setType(EmptyView.Type.ERROR);
            // The status code is a format argument of the error text.
            emptyView.setText(getString(R.string.header_load_error, statusCode));
            showEmptyView();
        }
    }

    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        // Header and pager are hidden so the empty view has the screen; bindHeader shows them
        // again.
        findViewById(R.id.header).setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.GONE);
    }

    /** Shows the row in the header; false when the row has no name (nothing to show yet). */
    public boolean bindHeader(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndexOrThrow(getNameColumn()));
        // A row without a name leaves all views as they were.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        emptyView.setVisibility(View.GONE);
        findViewById(R.id.header).setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        titleView.setText(name);
        setTitle(name);
        descriptionView.setText(cursor.getString(cursor.getColumnIndexOrThrow(getDescriptionColumn())));
        pepperUrl = cursor.getString(cursor.getColumnIndexOrThrow(getPepperUrlColumn()));
        bindCount(dealCountView, cursor.getInt(cursor.getColumnIndexOrThrow(getActiveDealCountColumn())), getDealIconResId(), getDealPluralsResId());
        bindCount(voucherCountView, cursor.getInt(cursor.getColumnIndexOrThrow(getActiveVoucherCountColumn())), getVoucherIconResId(), getVoucherPluralsResId());
        Glide.with(this).load(cursor.getString(cursor.getColumnIndexOrThrow(getIconColumn()))).apply(getImageOptions()).into(iconView);
        // A null banner column means the entity has no banner. The view is hidden for a null or
        // empty URL, and Glide still receives the value.
        String banner = getHeroBannerColumn() == null ? null : cursor.getString(cursor.getColumnIndexOrThrow(getHeroBannerColumn()));
        heroBannerView.setVisibility(TextUtils.isEmpty(banner) ? View.GONE : View.VISIBLE);
        Glide.with(this).load(banner).into(heroBannerView);
        return true;
    }

    private void bindCount(TextView view, int count, int iconResId, int pluralsResId) {
        view.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        // The plural form follows count, and the count is also passed as a string argument. For
        // example, 1 picks the singular form in English and fills it with "1".
        view.setText(getResources().getQuantityString(pluralsResId, count, String.valueOf(count)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so getLayoutResId can already use it. A smallest width of
        // 600dp or more counts as a tablet.
        isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        super.onCreate(savedInstanceState);
        // The views are looked up after super.onCreate has set the layout, which must contain all
        // of these ids.
        emptyView = findViewById(R.id.header_empty_view);
        heroBannerView = findViewById(R.id.header_hero_banner);
        iconView = findViewById(R.id.header_icon);
        titleView = findViewById(R.id.header_title);
        descriptionView = findViewById(R.id.header_description);
        dealCountView = findViewById(R.id.header_deal_count);
        voucherCountView = findViewById(R.id.header_voucher_count);
        findViewById(R.id.header).setBackgroundResource(getHeaderBackgroundResId());
        iconView.setImageResource(getPlaceholderImageResId());
        descriptionView.setOnClickListener(v -> showMerchantInfo());
        emptyView.setOnClickListener(v -> {
            // Taps retry only while the view shows an error, not in other empty states.
            if (emptyView.type == EmptyView.Type.ERROR) {
                onRetry();
            }
        });
        // Loaders still running from before a configuration change are attached again.
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // getLoaderIds(0) yields the subclass's ids. initLoader on an existing id reuses that
        // loader, and a loader that has already finished delivers its result to onLoadFinished
        // again.
        for (int id : getLoaderIds(0)) {
            if (loaderManager.getLoader(id) != null) {
                loaderManager.initLoader(id, null, apiLoaderCallbacks);
            }
        }
    }
}
