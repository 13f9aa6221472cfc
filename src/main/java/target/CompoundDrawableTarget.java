package target;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import coil.target.Target;

/** Coil's image as a compound drawable of the text view, on the given side. */
public class CompoundDrawableTarget implements Target {
    private final TextView view;
    private final DrawableSide side;

    public CompoundDrawableTarget(TextView view, DrawableSide side) {
        this.view = view;
        this.side = side;
    }

    @Override
    public void onStart(Drawable placeholder) {
        set(view, side.side, placeholder);
    }

    @Override
    public void onError(Drawable error) {
        set(view, side.side, error);
    }

    @Override
    public void onSuccess(Drawable result) {
        set(view, side.side, result);
    }

    /** Puts the drawable on the side (1 start, 2 top, 3 end, 4 bottom); the other sides keep theirs. */
    public static void set(TextView view, int side, Drawable drawable) {
        // All four sides are read first so the call below sets the untouched sides again
        // unchanged.
        Drawable[] drawables = view.getCompoundDrawablesRelative();
        // side is one-based, so 1 is index 0. A value outside 1..4 throws
        // ArrayIndexOutOfBoundsException.
        drawables[side - 1] = drawable;
        // The relative setter keeps start and end mirrored in right-to-left layouts, and intrinsic
        // bounds give the drawable its own size.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
