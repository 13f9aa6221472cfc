/*
 * Holds a checked flag that callers set through Checkable, shown as state_checked in the drawable
 * state. performClick is not overridden, so a click alone leaves the flag unchanged.
 */
package com.pelnono.calltoactions;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatButton;

/** One action of a header's call-to-actions row; a toggle (such as follow) shows its checked state. */
public class PepperCallToActionsButton extends AppCompatButton implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;

    public PepperCallToActionsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again skips the drawable refresh.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The extra slot makes room for the one state merged in when the button is checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        return checked ? mergeDrawableStates(state, CHECKED_STATE) : state;
    }
}
