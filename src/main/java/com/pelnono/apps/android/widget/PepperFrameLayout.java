/*
 * Frame layout that can cap its own height at the maxHeight XML attribute by rewriting the height
 * measure spec before normal frame measuring. When the attribute is absent, maxHeight becomes -1
 * and the parent's spec is used unchanged.
 */
package com.pelnono.apps.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tippingcanoe.promodescuentos.R;

public class PepperFrameLayout extends FrameLayout {
    public int maxHeight;

    public PepperFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        maxHeight = 400;

        final TypedArray styledAttrs =
                context.obtainStyledAttributes(attrs, R.styleable.PepperFrameLayout, 0, 0);

        try {
            // Converted to whole pixels; -1 when the attribute is not set.
            maxHeight = styledAttrs.getDimensionPixelSize(R.styleable.PepperFrameLayout_android_maxHeight, -1);

        } finally {
            styledAttrs.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec = heightMeasureSpec;

        // Zero or negative disables the cap.
        if (maxHeight > 0) {
            final int hSize = MeasureSpec.getSize(heightSpec);
            final int hMode = MeasureSpec.getMode(heightSpec);

            switch (hMode) {
                case MeasureSpec.AT_MOST:
                    // With maxHeight 300 and a parent limit of 500, the spec becomes AT_MOST 300.
                    heightSpec = MeasureSpec.makeMeasureSpec(
                            Math.min(hSize, maxHeight), MeasureSpec.AT_MOST);
                    break;

                case MeasureSpec.UNSPECIFIED:
                    // Unbounded height becomes AT_MOST maxHeight, so children cannot grow the
                    // frame past the cap.
                    heightSpec = MeasureSpec.makeMeasureSpec(
                            maxHeight, MeasureSpec.AT_MOST);
                    break;

                case MeasureSpec.EXACTLY:
                    // An exact height larger than the cap is cut down, e.g. EXACTLY 500 becomes
                    // EXACTLY 300; smaller exact heights are kept.
                    heightSpec = MeasureSpec.makeMeasureSpec(
                            Math.min(hSize, maxHeight), MeasureSpec.EXACTLY);
                    break;
            }
        }

        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
