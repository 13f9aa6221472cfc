/*
 * Reads a colour state list from the checkableTint attribute through the theme and applies it once
 * as the tint of the drawable present at construction. The colour then follows that drawable's
 * state. The typed array is recycled in finally, even if tinting throws.
 */
package com.pelnono.apps.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.tippingcanoe.promodescuentos.R;

public class TintedCheckableImageButton extends CheckableImageButton {

    public ColorStateList tintList;

    public TintedCheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        final TypedArray tintedArray =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.TintedCheckableImageButton, 0, 0);

        try {
            tintList = tintedArray.getColorStateList(R.styleable.TintedCheckableImageButton_checkableTint);
            getDrawable().setTintList(tintList);

        } finally {
            tintedArray.recycle();
        }
    }
}
