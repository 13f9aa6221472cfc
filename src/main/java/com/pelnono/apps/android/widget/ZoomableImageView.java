/*
 * Image view that fits its drawable centred and lets the user pinch-zoom between 1x and 4x, drag
 * and fling it, all by editing one Matrix that is pushed to the view with setImageMatrix. Touch
 * events go first to a ScaleGestureDetector, then to a GestureDetector, then to the drag handling
 * in onTouchEvent; touchMode, shared with the nested listeners and FlingRunnable, decides which of
 * them acts. fitImageToView records the fitted image size, and moves end in keepInBounds, which
 * scales that size to keep the image placed against the view. A fling runs as a Runnable reposted
 * every animation frame.
 */
package com.pelnono.apps.android.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.OverScroller;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomableImageView extends AppCompatImageView {

    // 0 = idle, 1 = drag, 2 = zoom, 3 = fling
    public int touchMode;

    /**
     * Zoom relative to the fitted image, kept between 1 and 4 by ScaleListener.
     */
    public float scale;
    /**
     * Width and height of the image at scale 1 after fitting; multiplied by scale to get the
     * current size.
     */
    public float contentWidth;
    public float contentHeight;

    /**
     * Last non-zero size seen, so onMeasure refits only when the size really changes.
     */
    public int lastViewWidth;
    public int lastViewHeight;
    /**
     * Taken from the measure spec sizes in onMeasure.
     */
    public int viewWidth;
    public int viewHeight;

    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;

    /**
     * fitImageToView replaces this with a new instance, so holders of the old one no longer affect
     * the view.
     */
    public Matrix imageMatrix;

    /**
     * Scratch array for reading the matrix's translation.
     */
    public float[] matrixValues;

    /**
     * Previous pointer position; each drag step moves by the distance from it.
     */
    public final PointF lastTouch = new PointF();
    public final PointF startTouch = new PointF();

    /**
     * Current or most recent fling; it stays set after the fling ends.
     */
    public FlingRunnable flingRunnable;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchMode = 0;
        scale = 1f;

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        gestureDetector = new GestureDetector(context, new GestureListener(this));

        imageMatrix = new Matrix();
        matrixValues = new float[9];

        setImageMatrix(imageMatrix);
    }

    /**
     * Blocks motion on an axis where the scaled image fits the view: at scale 1 a 1080-wide image
     * in a 1080-wide view gets 0.
     */
    public final float clampDelta(float delta, float measure, float size) {
        return size <= measure ? 0 : delta;
    }

    /**
     * At scale 1, the image is refitted first, so a fully zoomed-out image always returns to the
     * centred fit.
     */
    public final void keepInBounds() {
        if (scale == 1.0f) {
            fitImageToView();
        }

        imageMatrix.getValues(matrixValues);

        final float x = matrixValues[Matrix.MTRANS_X];
        final float y = matrixValues[Matrix.MTRANS_Y];

        final float deltaX = computeBoundCorrection(
                x, viewWidth, contentWidth * scale);

        final float deltaY = computeBoundCorrection(
                y, viewHeight, contentHeight * scale);

        if (deltaX != 0.0f || deltaY != 0.0f) {
            // Only the matrix object changes here; callers push it to the view with
            // setImageMatrix.
            imageMatrix.postTranslate(deltaX, deltaY);
        }
    }

    /**
     * Returns how far to shift a translation into the allowed range. A smaller image must stay
     * inside 0..measure-size; a larger one must cover the view, measure-size..0. With view 1080
     * and image 2160, value 100 gives -100 and value -1500 gives 420.
     */
    public float computeBoundCorrection(float value, float measure, float size) {
        float minCorrection;
        float maxCorrection;

        if (size <= measure) {
            minCorrection = 0.0f;
            maxCorrection = measure - size;
        } else {
            minCorrection = measure - size;
            maxCorrection = 0.0f;
        }

        if (value < minCorrection) {
            return -value + minCorrection;
        } else if (value > maxCorrection) {
            return -value + maxCorrection;
        }

        return 0.0f;
    }

    public final void fitImageToView() {
        scale = 1.0f;
        // A new matrix drops any zoom or pan.
        imageMatrix = new Matrix();

        final Drawable drawable = getDrawable();

        // Without a usable drawable, the method returns before setImageMatrix, and contentWidth
        // and contentHeight keep their earlier values.
        if (drawable == null
                || drawable.getIntrinsicWidth() == 0
                || drawable.getIntrinsicHeight() == 0) {
            return;
        }

        final int drawableWidth = drawable.getIntrinsicWidth();
        final int drawableHeight = drawable.getIntrinsicHeight();

        final float widthScale = viewWidth / (float) drawableWidth;
        final float heightScale = viewHeight / (float) drawableHeight;
        // Fit-centre, e.g. view 1080x1920 and drawable 540x540: widthScale 2, heightScale about
        // 3.56, fitScale 2. That gives a 1080x1080 image with dx 0, dy 420, and contentWidth and
        // contentHeight both 1080.
        final float fitScale = Math.min(widthScale, heightScale);

        imageMatrix.setScale(fitScale, fitScale);

        final float heightDiff = viewHeight - fitScale * drawableHeight;
        final float widthDiff = viewWidth - fitScale * drawableWidth;

        final float dy = heightDiff / 2;
        final float dx = widthDiff / 2;

        imageMatrix.postTranslate(dx, dy);

        contentWidth = viewWidth - (2 * dx);
        contentHeight = viewHeight - (2 * dy);

        setImageMatrix(imageMatrix);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec sizes are used, not the measured dimensions.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (lastViewWidth != viewWidth || lastViewHeight != viewHeight) {
            // A zero size is skipped, so fitting never divides into an empty view.
            if (viewWidth != 0 && viewHeight != 0) {
                lastViewHeight = viewHeight;
                lastViewWidth = viewWidth;

                if (scale == 1.0f) {
                    fitImageToView();
                }

                keepInBounds();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch during a fling stops it. The forced finish is seen on the runnable's next frame,
        // which clears its scroller. touchMode 0 then lets the switch below start a drag.
        if (touchMode == 3 && flingRunnable != null) {
            final OverScroller scroller = flingRunnable.scroller;
            if (scroller != null) {
                scroller.forceFinished(true);
                flingRunnable.view.postOnAnimation(flingRunnable);
            }

            touchMode = 0;

        } else {
            // The scale detector always sees the event first, and its listener sets touchMode to 2
            // while a pinch runs.
            scaleDetector.onTouchEvent(event);

            // During a pinch, only the scale applied by ScaleListener is shown, and drag handling
            // is skipped.
            if (touchMode == 2) {
                setImageMatrix(imageMatrix);
                invalidate();
                return true;
            }

            gestureDetector.onTouchEvent(event);

            // onFling has just started a fling, so this event must not also drag.
            if (touchMode == 3) {
                return true;
            }
        }

        final PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(curr);
                startTouch.set(lastTouch);
                touchMode = 1;

                break;

            case MotionEvent.ACTION_MOVE:
                // After a pinch ends, the drag restarts from the current point, so the image does
                // not jump by the distance the fingers moved.
                if (touchMode == 0) {
                    lastTouch.set(curr);
                    startTouch.set(lastTouch);
                    touchMode = 1;
                }

                // For example, with view 1080x1920 and content 1080x1080 at scale 1, a move of
                // (50, 30) is clamped to (0, 0); at scale 2 it passes and keepInBounds then limits
                // it.
                if (touchMode == 1) {
                    final float deltaX = clampDelta(
                            curr.x - lastTouch.x, viewWidth, contentWidth * scale);

                    final float deltaY = clampDelta(
                            curr.y - lastTouch.y, viewHeight, contentHeight * scale);

                    imageMatrix.postTranslate(deltaX, deltaY);

                    keepInBounds();

                    lastTouch.set(curr.x, curr.y);
                }

                break;

            case MotionEvent.ACTION_UP:
                touchMode = 0;

                break;

            // Lifting one finger of a pinch returns to idle, and the next move restarts the drag.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
        }

        setImageMatrix(imageMatrix);
        invalidate();

        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        // The superclass constructor sets an android:src drawable before this class's fields
        // exist; onMeasure fits it once the view has a size.
        if (matrixValues == null) {
            return;
        }
        // Each new drawable starts fitted at scale 1, dropping the previous zoom and pan.
        fitImageToView();
        keepInBounds();
    }


    public static class FlingRunnable implements Runnable {

        public final ZoomableImageView view;

        public OverScroller scroller;
        public int lastX;
        public int lastY;

        /**
         * Sets fling mode and starts the scroller from the current translation. The range allows
         * only positions where the image covers the view: view 1080 wide and image 2160 wide give
         * x from -1080 to 0.
         */
        public FlingRunnable(ZoomableImageView view, int velocityX, int velocityY) {
            this.view = view;

            this.view.touchMode = 3;

            scroller = new OverScroller(view.getContext());

            view.imageMatrix.getValues(view.matrixValues);

            final int startX = (int) view.matrixValues[Matrix.MTRANS_X];
            final int startY = (int) view.matrixValues[Matrix.MTRANS_Y];

            final int minX = view.viewWidth - (int) (view.contentWidth * view.scale);

            final int maxX = 0;

            final int minY = view.viewHeight - (int) (view.contentHeight * view.scale);
            final int maxY = 0;

            lastX = startX;
            lastY = startY;
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }

        @Override
        public void run() {
            // No scroller means the fling was already cleared, so the view just goes idle.
            if (scroller == null) {
                view.touchMode = 0;

                return;
            }

            if (scroller.isFinished()) {
                scroller = null;

                // Idle is set only if no other mode has begun, so a drag or pinch started
                // meanwhile is not reset.
                if (view.touchMode == 3) {
                    view.touchMode = 0;
                }

                return;
            }

            // Returns without reposting, which ends the frame loop.
            if (!scroller.computeScrollOffset()) {
                return;
            }

            final int currX = scroller.getCurrX();
            final int currY = scroller.getCurrY();

            // Moves by the change since the last applied position; lastX and lastY advance only
            // when a move is applied.
            final int dx = currX - lastX;
            final int dy = currY - lastY;

            int deltaX = (int) view.clampDelta(dx, view.viewWidth, view.contentWidth * view.scale);
            int deltaY = (int) view.clampDelta(dy, view.viewHeight, view.contentHeight * view.scale);

            if (deltaX != 0 || deltaY != 0) {
                lastX = currX;
                lastY = currY;

                view.imageMatrix.postTranslate(deltaX, deltaY);
                view.keepInBounds();
                view.setImageMatrix(view.imageMatrix);

            } else {
                // A frame with no allowed motion on either axis ends the fling; the next run sees
                // the finished scroller and goes idle.
                scroller.forceFinished(true);
            }

            // Reposted each frame until one of the early returns above stops the loop.
            view.postOnAnimation(this);
        }
    }

    public static class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        public final ZoomableImageView view;

        public ScaleListener(ZoomableImageView view) {
            this.view = view;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is multiplied into scale, and the scale is then clamped to 1..4. The
            // factor is recomputed so the matrix matches: prevScale 3.5 with factor 1.2 gives 4.2,
            // which is clamped to 4, and the factor becomes 4/3.5, about 1.143.
            float clampedScaleFactor = detector.getScaleFactor();
            final float prevScale = view.scale;
            view.scale *= clampedScaleFactor;

            if (view.scale > 4f) {
                view.scale = 4f;
                clampedScaleFactor = 4f / prevScale;
            } else if (view.scale < 1f) {
                view.scale = 1f;
                clampedScaleFactor = 1f / prevScale;
            }

            // While the scaled image still fits the view on either axis, it zooms around the view
            // centre; otherwise it zooms around the fingers' focus.
            if (view.contentWidth * view.scale <= view.viewWidth
                    || view.contentHeight * view.scale <= view.viewHeight) {
                view.imageMatrix.postScale(clampedScaleFactor,
                        clampedScaleFactor,
                        view.viewWidth / 2,
                        view.viewHeight / 2);
            } else {
                view.imageMatrix.postScale(clampedScaleFactor,
                        clampedScaleFactor,
                        detector.getFocusX(),
                        detector.getFocusY());
            }

            // At scale 1 this refits the image, so pinching fully out restores the centred fit.
            view.keepInBounds();

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Mode 2 makes onTouchEvent skip drag and fling handling until onScaleEnd sets idle.
            view.touchMode = 2;

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            view.touchMode = 0;
        }
    }

    public static class GestureListener
            extends GestureDetector.SimpleOnGestureListener {

        public final ZoomableImageView view;

        public GestureListener(ZoomableImageView view) {
            this.view = view;
        }

        @Override
        public boolean onFling(MotionEvent e1,
                               MotionEvent e2,
                               float velocityX,
                               float velocityY) {

            view.touchMode = 3;

            // A running fling is stopped the same way a touch stops it in onTouchEvent before it
            // is replaced.
            if (view.flingRunnable != null) {
                final OverScroller scroller = view.flingRunnable.scroller;

                if (scroller != null) {
                    scroller.forceFinished(true);
                    view.flingRunnable.view.postOnAnimation(view.flingRunnable);
                }
            }

            // The constructor sets touchMode to 3 again, and the runnable starts on the next
            // animation frame.
            view.flingRunnable = new FlingRunnable(view, (int) velocityX, (int) velocityY);
            view.postOnAnimation(view.flingRunnable);

            // Returns the superclass result, which doesn't affect onTouchEvent because it checks
            // touchMode instead.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
