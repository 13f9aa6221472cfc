package profile;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import base.HeaderActivity;
import coil.Coil;
import coil.request.ImageRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import contract.PepperContract;
import dialog.DescriptionDialog;
import network.ApiLoader;
import placeholder.PlaceholderRenderer;
import screen.TrackedScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's page on the entity header: the name, avatar, description and the deal and follower counts of the
 * users row; shimmer placeholders until the row is there; the API loaders' results by code.
 */
public abstract class ProfileHeaderActivity extends HeaderActivity implements TrackedScreen {
    /** True until the first cursor starts the network load; set again when another user is shown. */
    public boolean reloadPending = true;
    /**
     * Views that got a placeholder background, so bindHeader can clear them.
     */
    private final List<View> placeholderViews = new ArrayList<>();

    public abstract String getDealCountColumn();
    public abstract String getFollowerCountColumn();
    public abstract int getFollowerIconResId();
    public abstract int getFollowerPluralsResId();
    /** The kind of entity (1: user). */
    public abstract int getHeaderLayoutType();
    public abstract void applyPlaceholders(PlaceholderRenderer renderer);
    /** The user's details past the common header. */
    public abstract void bindUserDetails(Cursor cursor);

    /**
     * -1 unless a subclass gives the id. showMerchantInfo's users_id query uses it.
     */
    public long getEntityId() {
        return -1L;
    }

    /** A Coil request for the avatar, in place of Glide's options; null to load it with Glide. */
    public ImageRequest createAvatarRequest() {
        return null;
    }

    /** Every result of the page's API loaders, by code (1: done). */
    public void onApiLoaderResult(int id, ApiLoader loader, int resultCode, Bundle result) {
        // Only code 1 is success; every other code goes to handleLoaderError.
        if (resultCode != 1) {
            handleLoaderError(resultCode, result);
        }
    }

    public void onApiLoaderReset(int id, ApiLoader loader) {
    }

    @Override
    public void onLoadComplete(int loaderId, ApiLoader loader) {
        // A completed load arrives as code 1, with the loader's errorBody as its bundle.
        onApiLoaderResult(loaderId, loader, 1, loader.errorBody);
    }

    @Override
    public void onLoaderError(int loaderId, ApiLoader loader, int statusCode, Bundle errorBody) {
        // The status code is passed on as is, so any value other than 1 counts as an error.
        onApiLoaderResult(loaderId, loader, statusCode, errorBody);
    }

    @Override
    public RequestOptions getImageOptions() {
        return new RequestOptions();
    }

    @Override
    public String getNameColumn() {
        return "users_username";
    }

    @Override
    public String getHeroBannerColumn() {
        return null;
    }

    @Override
    public String getActiveDealCountColumn() {
        return getDealCountColumn();
    }

    /**
     * The header's deal and voucher slots show the user's deal and follower counts.
     */
    @Override
    public String getActiveVoucherCountColumn() {
        return getFollowerCountColumn();
    }

    @Override
    public int getVoucherIconResId() {
        return getFollowerIconResId();
    }

    @Override
    public int getVoucherPluralsResId() {
        return getFollowerPluralsResId();
    }

    @Override
    public void showMerchantInfo() {
        DescriptionDialog.show(getSupportFragmentManager(), PepperContract.USERS_URI, "users_username", "users_description",
                "users_id = ?", new String[]{String.valueOf(getEntityId())});
    }

    /** Binds the header, then the user's details; false while the row has no user. */
    @Override
    public boolean bindHeader(Cursor cursor) {
        // While the row has no user, the placeholders stay.
        if (!super.bindHeader(cursor)) {
            return false;
        }
        // Clears the backgrounds set in onPostCreate, then forgets those views so a later bind
        // does not touch them again.
        for (View view : placeholderViews) {
            view.setBackground(null);
        }
        placeholderViews.clear();
        removePlaceholders();
        ImageRequest avatar = createAvatarRequest();
        if (avatar != null) {
            // Glide's pending load is cleared first, so it cannot later overwrite the avatar that
            // Coil loads.
            Glide.with(this).clear(iconView);
            Coil.imageLoader(this).enqueue(avatar.newBuilder().data(cursor.getString(cursor.getColumnIndexOrThrow(getIconColumn()))).target(iconView).build());
        }
        bindUserDetails(cursor);
        return true;
    }

    /** The content is there (the placeholders are off): shows the call-to-actions. */
    public void removePlaceholders() {
        if (getCallToActionsLayout() != null) {
            getCallToActionsLayout().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Placeholders go on only if no title was bound before this point and the activity is not
        // finishing.
        if (!isFinishing() && titleView.getText().length() == 0) {
            applyPlaceholders((view, style) -> {
                // Only the start colour is painted.
                view.setBackgroundColor(style.startColor);
                placeholderViews.add(view);
            });
        }
    }
}
