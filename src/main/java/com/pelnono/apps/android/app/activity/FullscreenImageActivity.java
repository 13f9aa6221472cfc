/*
 * Displays a single image, given by an intent URL extra, centred in a fullscreen layout. Once the
 * ImageView has been laid out, FullscreenImageLoader loads the image into it. When the is_gif
 * extra is set, onDestroy stops any running animation and clears the drawable.
 */
package com.pelnono.apps.android.app.activity;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewKt;

import analytics.AnalyticsUserProperties;

import base.BaseActivity;

import com.tippingcanoe.promodescuentos.R;

import common.FullscreenImageLoader;

/**
 * A single Activity that displays a fullscreen image.
 */
public class FullscreenImageActivity extends BaseActivity {

	public ImageView imageView;
	public boolean isGif;

	@Override public int getLayoutResId() {
		return com.tippingcanoe.promodescuentos.R.layout.activity_fullscreen_image;
	}

	@Override public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageView = findViewById(R.id.image);
		final Bundle bundle = getIntent().getExtras();
		// A missing view, missing extras or a missing URL key all close the screen at once. The
		// return keeps the rest of onCreate from running with nothing to show.
		if (imageView == null || bundle == null || !bundle.containsKey("com.tippingcanoe.promodescuentos.extra:image_url")) {
			finish();
			return;
		}

		final String imageUrl = bundle.getString("com.tippingcanoe.promodescuentos.extra:image_url");
		// isGif defaults to false, so the onDestroy cleanup is skipped unless the caller sets it
		// explicitly.
		isGif = bundle.getBoolean("com.tippingcanoe.promodescuentos.extra:is_gif", false);

		// The width is fixed to the item_empty_view_image_height dimension, the height wraps the
		// content, and the view is centred in its FrameLayout parent.
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				getResources().getDimensionPixelSize(com.tippingcanoe.promodescuentos.R.dimen.item_empty_view_image_height),
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		imageView.setLayoutParams(layoutParams);
		// The loader is deferred until the view has been laid out, so it runs only after the
		// ImageView has its final size.
		ViewKt.doOnLayout(imageView, new FullscreenImageLoader(this, imageUrl));
	}

	@Override public void onResume() {
		super.onResume();
		AnalyticsUserProperties.trackScreen(this, "image_full_screen");
	}

	@Override public void onDestroy() {
		// The null check covers an early finish in onCreate, where isGif stays false anyway.
		if (isGif && imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof Animatable) {
				((Animatable) drawable).stop();
			}
			// Clearing the drawable detaches the animated image from the view before the activity
			// is torn down.
			imageView.setImageDrawable(null);
		}
		super.onDestroy();
	}
}
