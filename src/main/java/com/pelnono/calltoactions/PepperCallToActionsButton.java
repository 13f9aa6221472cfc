package com.pelnono.calltoactions;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** One action of a header's call-to-actions row. */
public class PepperCallToActionsButton extends AppCompatButton {
    public PepperCallToActionsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
