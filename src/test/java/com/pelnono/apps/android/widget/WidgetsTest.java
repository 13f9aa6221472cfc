/*
 * Renders the app's custom views into bitmaps and feeds them synthetic touches to check visible
 * behaviour: foreground drawing, height capping, checked-state tint, the voucher outline colour,
 * and pinch-zoom with drag-pan. GraphicsMode NATIVE makes Robolectric rasterise real pixels, which
 * the draw and hasPixel helpers read back. draw measures and lays out each view at an exact size
 * before drawing, because an unmeasured view has zero size and paints nothing. touch builds
 * two-pointer MotionEvents mirrored about (200, 200), so the two fingers spread or close around
 * the centre of a 400 by 400 image.
 */
package com.pelnono.apps.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tippingcanoe.promodescuentos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    /**
     * Views are built with an Activity context, not the Application, so that they resolve
     * attributes against the activity's theme.
     */
    private final Activity context = Robolectric.setupActivity(Activity.class);

    private static Bitmap draw(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the view asks for, so pixel coordinates in
        // the tests are predictable.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Scans every pixel and compares ARGB values exactly, alpha included, so only pixels painted
     * in exactly the given colour count.
     */
    private static boolean hasPixel(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }

    @Test
    public void foregroundIsDrawnOverTheImage_alsoWhenSetAfterLayout() {
        // The foreground comes from the XML attribute and is set to the accent colour over a white
        // image.
        ForegroundImageView view = new ForegroundImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.foreground, "@color/accent").build());
        view.setImageDrawable(new ColorDrawable(Color.WHITE));
        // The centre pixel (10, 10) of the 20 by 20 bitmap must be accent, which shows the
        // foreground is painted over the image.
        assertEquals(ContextCompat.getColor(context, R.color.accent), draw(view, 20, 20).getPixel(10, 10));

        view.setForeground(new ColorDrawable(Color.RED));
        // A foreground set after the first layout must also cover the whole view.
        assertEquals(Color.RED, draw(view, 20, 20).getPixel(10, 10));

        // Without a foreground the image still draws.
        view.setForeground(null);
        assertFalse(view.willNotDraw());
    }

    @Test
    public void frameHeightIsCappedAtMaxHeight() {
        // maxHeight is set to 50px through the same attribute XML would use.
        PepperFrameLayout frame = new PepperFrameLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.maxHeight, "50px").build());
        View child = new View(context);
        child.setMinimumHeight(200);
        frame.addView(child);
        // With an unspecified height the child asks for 200, and the frame caps the measured
        // height at 50.
        frame.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(50, frame.getMeasuredHeight());
        // An exact 30 is below the 50 cap, so the frame keeps 30; the cap only ever lowers the
        // height.
        frame.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        assertEquals(30, frame.getMeasuredHeight());
    }

    @Test
    public void tintFollowsTheCheckedState() {
        TintedCheckableImageButton button = new TintedCheckableImageButton(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/ic_scissors_16dp")
                .addAttribute(R.attr.checkableTint, "@color/checkable_tint").build());
        // Without a background, the centre pixel comes only from the tinted icon.
        button.setBackground(null);
        // The unchecked colour is read first, so the final assertion can show that clicking
        // changed it.
        int unchecked = draw(button, 16, 16).getPixel(8, 8);
        // performClick toggles the checked state, which selects the checked colour from the
        // checkable_tint list.
        button.performClick();
        assertTrue(button.isChecked());
        assertEquals(ContextCompat.getColor(context, R.color.accent), draw(button, 16, 16).getPixel(8, 8));
        assertNotEquals(unchecked, ContextCompat.getColor(context, R.color.accent));
    }

    @Test
    public void voucherOutlineTakesTheExpiredColour() {
        VoucherCodeTextView voucher = new VoucherCodeTextView(context, null);
        voucher.setText("SAVE10");
        int line = ContextCompat.getColor(context, R.color.text_view_voucher_code);
        int expired = ContextCompat.getColor(context, R.color.text_view_voucher_code_expired);
        // At 200 by 60 the outline is fully drawn, so hasPixel can find its colour.
        Bitmap fresh = draw(voucher, 200, 60);
        assertTrue(hasPixel(fresh, line));
        assertFalse(hasPixel(fresh, expired));

        // Marking the voucher expired must replace the outline colour completely: the old colour
        // may not appear anywhere.
        voucher.setExpired(true);
        Bitmap old = draw(voucher, 200, 60);
        assertTrue(hasPixel(old, expired));
        assertFalse(hasPixel(old, line));
    }

    @Test
    public void pinchZoomsAndDragPans() {
        // scaleType matrix lets the view apply its own imageMatrix, which the pan check reads.
        ZoomableImageView image = new ZoomableImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/ic_scissors_16dp")
                .addAttribute(android.R.attr.scaleType, "matrix").build());
        // A plain ColorDrawable reports an intrinsic size of -1, so the overrides give it a 400 by
        // 400 size to scale, equal to the view.
        image.setImageDrawable(new ColorDrawable(Color.BLUE) {
            @Override public int getIntrinsicWidth() { return 400; }
            @Override public int getIntrinsicHeight() { return 400; }
        });
        // Laying the view out at 400 by 400 sets its size before any touch arrives.
        draw(image, 400, 400);
        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN carries only the first finger, at (230, 170).
        touch(image, t, MotionEvent.ACTION_DOWN, 170, 230);
        touch(image, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 170, 230);
        // Over 15 moves the fingers spread from about 85 px apart to about 509 px, roughly
        // sixfold, while the assertion only needs a scale above 1.5.
        for (int i = 1; i <= 15; i++) touch(image, t + 20 * i, MotionEvent.ACTION_MOVE, 170 - 10 * i, 230 + 10 * i);
        // The pointer index bits mark pointer 1 as the finger lifting, and the gesture ends with
        // pointer 0 alone.
        touch(image, t + 320, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 380);
        touch(image, t + 340, MotionEvent.ACTION_UP, 20, 380);
        assertTrue(image.scale > 1.5f);

        float[] before = new float[9];
        image.imageMatrix.getValues(before);
        // Timestamps after the pinch's events give this single-finger drag its own gesture.
        t = SystemClock.uptimeMillis() + 1000;
        image.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        // Dragging 30 px to the right must move the zoomed image right.
        image.onTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 230, 200, 0));
        float[] after = new float[9];
        image.imageMatrix.getValues(after);
        assertTrue(after[Matrix_TRANS_X] > before[Matrix_TRANS_X]);
        // The x translation stays at or below 0, so the image's left edge never moves inside the
        // view.
        assertTrue(after[Matrix_TRANS_X] <= 0);
    }

    /**
     * Index of the x translation in the nine values that Matrix.getValues fills.
     */
    private static final int Matrix_TRANS_X = android.graphics.Matrix.MTRANS_X;

    /** A two-finger event: the second finger at (x, y), the first opposite it across the centre (200, 200). */
    private static void touch(View view, long time, int action, float x, float y) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The first finger mirrors the second about the centre, so each move changes their
        // distance without moving their midpoint.
        coords[0].x = 400 - x;
        coords[0].y = 400 - y;
        coords[1].x = x;
        coords[1].y = y;
        // The pointer index bits are masked off first; DOWN and UP carry one pointer, while
        // POINTER_DOWN, POINTER_UP and MOVE carry both, e.g. ACTION_POINTER_DOWN with index 1
        // masks to ACTION_POINTER_DOWN and gets 2.
        int count = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP ? 1 : 2;
        // Apart from the pointers, the event has meta state, button state, device, edge flags,
        // source and flags all 0, and x and y precision 1.
        view.onTouchEvent(MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
