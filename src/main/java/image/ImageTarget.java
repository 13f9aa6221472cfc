/*
 * A Glide target that puts a drawable on one side of a TextView as a compound drawable through
 * CompoundDrawableTarget.set. It shows the placeholder while loading and after clearing, and the
 * loaded image once it is ready. The width and height passed in are the size Glide loads at, since
 * a CustomTarget with fixed dimensions doesn't measure the view.
 */
package image;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import target.CompoundDrawableTarget;

/** Glide's image as a compound drawable of the text view (side 1 start, 2 top, 3 end, 4 bottom). */
public class ImageTarget extends CustomTarget<Drawable> {
    private final TextView view;
    private final int side;

    public ImageTarget(TextView view, int width, int height, int side) {
        super(width, height);
        this.view = view;
        this.side = side;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        CompoundDrawableTarget.set(view, side, resource);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // The placeholder may be null, which leaves that side without a drawable while loading.
        CompoundDrawableTarget.set(view, side, placeholder);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // Replaces the image with the placeholder, possibly null, so the view stops showing a
        // drawable Glide may reuse once it is cleared.
        CompoundDrawableTarget.set(view, side, placeholder);
    }
}
