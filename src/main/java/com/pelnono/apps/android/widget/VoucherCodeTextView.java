/*
 * Text view that draws a dashed outline with rounded corners around its text, broken on the top
 * edge by a scissors icon near the left. Sizes, colours, the paint and two tinted copies of the
 * icon are prepared once in the constructor. onDraw chooses the icon and line colour by the
 * expired flag, which setExpired changes before it requests a redraw. The path and arc rectangle
 * fields are reused and rebuilt on every draw.
 */
package com.pelnono.apps.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.tippingcanoe.promodescuentos.R;

import util.DrawableUtils;

public class VoucherCodeTextView extends AppCompatTextView {

    public final int lineColor;
    public final int expiredLineColor;
    /**
     * Y of the outline's top edge; the icon is drawn from y 0, independently of this line.
     */
    public final int lineTop;
    public final int scissorsLeft;
    /**
     * The icon's right edge; the outline starts here and ends at scissorsLeft, leaving a gap for
     * the icon.
     */
    public final int scissorsRight;

    /**
     * Shared stroke paint; its path effect and colour are set on each draw.
     */
    public final Paint paint;

    public Drawable scissorsDrawable;
    public Drawable expiredScissorsDrawable;
    public DashPathEffect dashEffect;

    public boolean expired;

    public Path path = new Path();
    public RectF arcRect = new RectF();

    /**
     * Size of the square each corner arc is drawn in, so the visible corner radius is half this
     * value.
     */
    public int cornerRadius;

    public VoucherCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);

        // Draws into a software layer, so the dashed path is drawn by the software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        final Resources resources = getResources();

        final float dashSize = resources.getDimension(R.dimen.text_view_voucher_code_dash_size);
        final float spaceSize = resources.getDimension(R.dimen.text_view_voucher_code_space_size);
        final float strokeWidth = resources.getDimension(R.dimen.text_view_voucher_code_stroke_width);

        cornerRadius = resources.getDimensionPixelSize(R.dimen.text_view_voucher_corner_radius);

        lineColor = ContextCompat.getColor(context, R.color.text_view_voucher_code);
        expiredLineColor = ContextCompat.getColor(context, R.color.text_view_voucher_code_expired);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // Alternating dash and gap lengths, with the pattern starting at phase 0.
        dashEffect = new DashPathEffect(new float[]{dashSize, spaceSize}, 0);

        scissorsDrawable = DrawableUtils.getDrawable(context, R.drawable.ic_scissors_16dp);
        // SRC_IN keeps the icon's shape from its alpha and replaces its colours with the line
        // colour.
        scissorsDrawable.setColorFilter(lineColor, PorterDuff.Mode.SRC_IN);

        expiredScissorsDrawable = DrawableUtils.getDrawable(context, R.drawable.ic_scissors_16dp);
        expiredScissorsDrawable.setColorFilter(expiredLineColor, PorterDuff.Mode.SRC_IN);

        lineTop = resources.getDimensionPixelSize(R.dimen.text_view_voucher_code_line_top);
        scissorsLeft = resources.getDimensionPixelSize(R.dimen.text_view_voucher_code_scissors_left);
        scissorsRight = scissorsLeft + scissorsDrawable.getIntrinsicWidth();

        final int scissorsTop = 0;
        final int scissorsBottom = scissorsDrawable.getIntrinsicHeight();

        // Bounds are fixed here at the top-left, so the icon keeps its place when the view is
        // resized.
        scissorsDrawable.setBounds(scissorsLeft, scissorsTop, scissorsRight, scissorsBottom);
        expiredScissorsDrawable.setBounds(scissorsLeft, scissorsTop, scissorsRight, scissorsBottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Text is drawn first; the icon and outline go on top of it.
        super.onDraw(canvas);

        final Drawable drawable =
                expired ? expiredScissorsDrawable : scissorsDrawable;
        drawable.draw(canvas);

        paint.setPathEffect(dashEffect);
        paint.setColor(expired ? expiredLineColor : lineColor);

        // Left, right and bottom edges are inset by the stroke width so the stroke is not cut off
        // at the canvas edge; the top edge uses lineTop instead.
        final int l = (int) paint.getStrokeWidth();
        final int r = (int) (canvas.getWidth() - paint.getStrokeWidth());
        final int b = (int) (canvas.getHeight() - paint.getStrokeWidth());

        // Dashed outline with rounded corners, starting and ending at the scissors icon
        path.reset();
        path.moveTo(scissorsRight, lineTop);
        path.lineTo(r - cornerRadius / 2, lineTop);

        arcRect.top = lineTop;
        arcRect.left = r - cornerRadius;
        arcRect.bottom = lineTop + cornerRadius;
        arcRect.right = r;

        // forceMoveTo starts each arc as a new contour at its start point, which matches where the
        // previous line ended. With cornerRadius 16, the line stops at r-8, and the arc in the
        // oval from r-16 to r starts at its top centre (r-8, lineTop) and ends at (r, lineTop+8).
        path.arcTo(arcRect, 270, 90, true);

        path.lineTo(r, b - cornerRadius / 2);

        arcRect.top = b - cornerRadius;
        arcRect.left = r - cornerRadius;
        arcRect.bottom = b;
        arcRect.right = r;

        path.arcTo(arcRect, 0, 90, true);

        path.lineTo(l + cornerRadius / 2, b);

        arcRect.top = b - cornerRadius;
        arcRect.left = l;
        arcRect.bottom = b;
        arcRect.right = l + cornerRadius;

        path.arcTo(arcRect, 90, 90, true);

        path.lineTo(l, lineTop + cornerRadius / 2);

        arcRect.top = lineTop;
        arcRect.left = l;
        arcRect.bottom = lineTop + cornerRadius;
        arcRect.right = l + cornerRadius;

        path.arcTo(arcRect, 180, 90, true);

        // Ends at the icon's left edge, so the dashed line stops on both sides of the scissors.
        path.lineTo(scissorsLeft, lineTop);

        canvas.drawPath(path, paint);
    }

    /**
     * Switches icon and line colour on the next draw.
     */
    public void setExpired(boolean expired) {
        this.expired = expired;
        invalidate();
    }
}
