/*
 * Image view that paints an extra drawable over everything it draws, placed by a gravity inside
 * either the whole view or its padded area. The constructor reads the foreground, gravity and area
 * choice from XML. Setters and layout callbacks only set boundsDirty, and draw() recomputes the
 * foreground's bounds from the current size the next time it runs. When the view is clickable,
 * state and hotspot changes are passed to the foreground, and verifyDrawable accepts its
 * invalidations so its animations redraw this view.
 */
package com.pelnono.apps.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatImageView;

import com.tippingcanoe.promodescuentos.R;

public class ForegroundImageView extends AppCompatImageView {
    /**
     * Reused output rectangle for Gravity.apply, so draw() allocates nothing.
     */
    public final Rect foregroundBounds;
    /**
     * Area the gravity positions the foreground in, rebuilt from the size and padding whenever
     * boundsDirty is set.
     */
    public final Rect selfBounds;
    public boolean useFullBounds;

    /**
     * Set by setForeground, setForegroundGravity, onSizeChanged and changed layouts; cleared only
     * in draw(), which repositions the foreground.
     */
    public boolean boundsDirty;

    public Drawable foreground;

    /**
     * With FILL, the foreground is stretched over the whole area regardless of its intrinsic size.
     */
    public int foregroundGravity = Gravity.FILL;

    public ForegroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        foregroundBounds = new Rect();
        selfBounds = new Rect();
        useFullBounds = true;
        boundsDirty = false;

        // In the layout editor preview, XML attributes are skipped and the defaults stay: no
        // foreground, FILL gravity, whole-view area.
        if (!isInEditMode()) {
            TypedArray styledArray = context.obtainStyledAttributes(
                    attrs, R.styleable.ForegroundImageView, 0, 0);

            // Gravity is read before setForeground runs, so the new foreground is set up with the
            // XML gravity.
            foregroundGravity = styledArray.getInt(R.styleable.ForegroundImageView_android_foregroundGravity, foregroundGravity);

            final Drawable foreground = styledArray.getDrawable(R.styleable.ForegroundImageView_android_foreground);

            if (foreground != null) {
                setForeground(foreground);
            }

            // Defaults to true when the attribute is absent; true makes draw() use the whole view
            // and ignore padding.
            useFullBounds = styledArray.getBoolean(R.styleable.ForegroundImageView_android_foregroundInsidePadding, true);

            styledArray.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The view draws first, so the foreground is painted on top of the image.
        super.draw(canvas);

        Drawable foreground = this.foreground;
        if (foreground != null) {
            if (boundsDirty) {
                boundsDirty = false;

                final Rect selfBounds = this.selfBounds;
                final Rect foregroundBounds = this.foregroundBounds;
                // Sizes come from the view's edges, and the area starts at 0,0 because the canvas
                // is in the view's own coordinates.
                final int width = getRight() - getLeft();
                final int height = getBottom() - getTop();

                if (useFullBounds) {
                    selfBounds.set(0, 0, width, height);
                } else {
                    selfBounds.set(getPaddingLeft(),
                                   getPaddingTop(),
                                   width - getPaddingRight(),
                                   height - getPaddingBottom());
                }

                // Places a box of the intrinsic size inside selfBounds by the gravity; with FILL,
                // a 200x100 view without padding gives bounds 0,0,200,100 whatever the intrinsic
                // size.
                Gravity.apply(foregroundGravity,
                              foreground.getIntrinsicWidth(),
                              foreground.getIntrinsicHeight(),
                              selfBounds,
                              foregroundBounds);
                foreground.setBounds(foregroundBounds);
            }

            foreground.draw(canvas);
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        // A hotspot is passed on only for clickable views, so a ripple foreground follows the
        // touch point only there.
        if (isClickable()) {
            Drawable foreground = this.foreground;
            if (foreground != null) {
                foreground.setHotspot(x, y);
            }
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        // State is synced only for a clickable view and a stateful foreground, for example for a
        // pressed highlight.
        if (isClickable()) {
            Drawable foreground = this.foreground;
            if (foreground != null && foreground.isStateful()) {
                foreground.setState(getDrawableState());
            }
        }
    }

    @Override
    public Drawable getForeground() {
        return foreground;
    }

    @Override
    public int getForegroundGravity() {
        return foregroundGravity;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        // Ends any running state transition on the foreground along with the view's own drawables.
        super.jumpDrawablesToCurrentState();

        Drawable foreground = this.foreground;
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // OR keeps a pending flag from a setter; a layout pass with changed false must not clear
        // it.
        boundsDirty |= changed;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        boundsDirty = true;
    }

    @Override
    public void setForeground(Drawable foreground) {
        Drawable originalForeground = this.foreground;

        // Setting the same drawable again does nothing.
        if (originalForeground != foreground) {
            if (originalForeground != null) {
                // Detaching the callback and unscheduling stop the old drawable from invalidating
                // or animating this view after it is replaced.
                originalForeground.setCallback(null);
                unscheduleDrawable(this.foreground);
            }

            this.foreground = foreground;
            boundsDirty = true;

            // A foreground needs this view to draw. The image is its own content too, so the view
            // keeps drawing when the foreground is removed.
            setWillNotDraw(false);

            if (foreground != null) {
                // With this view as the callback, the foreground's invalidations reach the view;
                // verifyDrawable accepts them.
                foreground.setCallback(this);

                if (foreground.isStateful()) {
                    // The new foreground shows the current pressed or other state at once, not
                    // only after the next state change.
                    foreground.setState(getDrawableState());
                }

                if (foregroundGravity == (Gravity.FILL)) {
                    final Rect padding = new Rect();
                    foreground.getPadding(padding);
                }
            }

            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setForegroundGravity(int foregroundGravity) {
        if (this.foregroundGravity != foregroundGravity) {
            // A missing axis is filled in: CENTER_HORIZONTAL becomes CENTER_HORIZONTAL|TOP, and
            // FILL already has bits on both axes and stays unchanged.
            if ((foregroundGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.START;
            }

            if ((foregroundGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.TOP;
            }

            this.foregroundGravity = foregroundGravity;
            // The foreground is repositioned with the new gravity on the next draw().
            boundsDirty = true;

            if (this.foregroundGravity == Gravity.FILL && foreground != null) {
                final Rect padding = new Rect();
                foreground.getPadding(padding);
            }

            requestLayout();
        }
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        // Counts the foreground as this view's own drawable, so its invalidate and schedule
        // callbacks are accepted.
        return super.verifyDrawable(who) || (who == foreground);
    }
}
