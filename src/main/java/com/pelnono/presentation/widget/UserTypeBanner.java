/*
 * A card view that fills a title, description and one button from a cursor row and expands or
 * collapses its lower part. bind reads the row, keeps the destination URL for the button callback,
 * and applies the row's initial expanded state with animation switched off. toggleSecondHalf later
 * flips that state. setSecondHalfVisibility changes the description, button and arrow, either
 * through a constraint transition or directly. show and hide touch the title only.
 */
package com.pelnono.presentation.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tippingcanoe.promodescuentos.R;

import cj.ArrowAnimationListener;

import androidx.constraintlayout.widget.ConstraintSet;

import gj.SecondHalfClickListener;

import mo.ButtonStyle;

import androidx.transition.TransitionManager;

import vt.VisibilityToggle;

import kt.RightmostClickListener;

public class UserTypeBanner extends ConstraintLayout implements VisibilityToggle {

    public final TextView titleView;
    public final TextView descriptionView;
    public final Button rightmostButton;
    public final View arrowView;
    public final ArrowAnimationListener arrowAnimationListener;

    /**
     * When true, expanding and collapsing animate; bind clears it while applying a row's initial
     * state.
     */
    public boolean animationEnabled;
    /**
     * Written before any view changes, so toggleSecondHalf always flips from the last requested
     * state.
     */
    public boolean secondHalfVisible;
    /**
     * Set by bind and read only at click time, so each click sees the most recently bound row's
     * URL, or null before any bind.
     */
    public String destinationUrl;

    public UserTypeBanner(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        // Inflation must come first: the findViewById calls below only find these children once
        // the layout is attached to this view.
        inflate(getContext(), R.layout.row_user_type_banner, this);
        setBackgroundResource(R.drawable.bg_non_elevated_card);

        this.titleView = findViewById(R.id.user_type_banner_title);
        this.descriptionView = findViewById(R.id.user_type_banner_description);
        this.rightmostButton = findViewById(R.id.user_type_banner_rightmost_button);
        this.arrowView = findViewById(R.id.user_type_banner_arrow);
        this.arrowAnimationListener = new ArrowAnimationListener(this);

        final View firstHalfForeground = findViewById(R.id.user_type_banner_first_half_foreground);
        firstHalfForeground.setOnClickListener(new SecondHalfClickListener(this));
    }

    @Override
    public final void show() {
        titleView.setVisibility(VISIBLE);
    }

    @Override
    public final void hide() {
        // INVISIBLE keeps the title's space, so the card's height does not change.
        titleView.setVisibility(INVISIBLE);
    }

    public void setAnimationEnabled(final boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public void setRightmostButtonOnClickListener(OnClickListener listener) {
        rightmostButton.setOnClickListener(listener);
    }

    /**
     * A view holds a single click listener, so this and setRightmostButtonOnClickListener replace
     * each other; the last call wins.
     */
    public void setOnUserTypeBannerRightmostButtonClickListener(RightmostClickListener listener) {
        rightmostButton.setOnClickListener(v -> listener.onRightmostButtonClick(destinationUrl));
    }

    /** Shows the banner of the user's row (title, description, button, expanded or not); false when the user has none. */
    public boolean bind(final Cursor cursor) {
        final String title = cursor.getString(cursor.getColumnIndexOrThrow("user_type_banners_title"));
        // A null or empty title returns before any view is touched, so the previous row's text and
        // URL stay in place.
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        titleView.setText(title);
        descriptionView.setText(cursor.getString(cursor.getColumnIndexOrThrow("user_type_banners_description")));
        rightmostButton.setText(cursor.getString(cursor.getColumnIndexOrThrow("user_type_banners_button_1_text")));
        destinationUrl = cursor.getString(cursor.getColumnIndexOrThrow("destinations_url"));
        // Animation is suspended so the banner snaps to the row's state, then the caller's setting
        // is restored. Only a stored value of exactly 1 expands; 0 or 2 both collapse.
        final boolean animate = animationEnabled;
        animationEnabled = false;
        setSecondHalfVisibility(cursor.getInt(cursor.getColumnIndexOrThrow("user_type_banners_expanded_by_default")) == 1);
        animationEnabled = animate;
        return true;
    }

    public static void toggleSecondHalf(final UserTypeBanner banner) {
        banner.setSecondHalfVisibility(!banner.secondHalfVisible);
    }

    private void setSecondHalfVisibility(final boolean shouldBeVisible) {
        secondHalfVisible = shouldBeVisible;

        if (animationEnabled) {
            int visibility = shouldBeVisible ? VISIBLE : GONE;

            // Must run before the constraint change so the transition captures the starting
            // layout.
            TransitionManager.beginDelayedTransition(this, null);

            // Rotation is relative: from 0 the arrow goes to 180, and the next toggle to 360,
            // which looks like 0. The direct branch instead sets absolute angles.
            arrowView.animate()
                    .rotationBy(180f)
                    .setListener(arrowAnimationListener)
                    .start();

            final ConstraintSet layoutConstraints = new ConstraintSet();
            layoutConstraints.clone(this);
            layoutConstraints.setVisibility(R.id.user_type_banner_description, visibility);

            if (!ButtonStyle.SIMPLE.equals(null)) {
                layoutConstraints.setVisibility(R.id.user_type_banner_rightmost_button, visibility);
            }

            layoutConstraints.applyTo(this);
        } else {
            int visibility = shouldBeVisible ? VISIBLE : GONE;
            arrowView.setRotation(shouldBeVisible ? 180f : 0f);
            // GONE takes the view out of the layout, so the collapsed card shrinks.
            descriptionView.setVisibility(visibility);

            if (!ButtonStyle.SIMPLE.equals(null)) {
                rightmostButton.setVisibility(visibility);
            }
        }
    }

}
