package com.pelnono.calltoactions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The row of a header's action buttons. */
public class PepperCallToActionsLayout extends LinearLayout {
    /**
     * Only the inflation constructor exists, so the row is created from layout XML.
     */
    public PepperCallToActionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
