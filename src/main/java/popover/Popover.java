/*
 * Shows a short banner over a screen. show inflates the popover layout, fills in its icon, title
 * and message, and adds it to the parent at the given gravity, with top as the default. It then
 * plays the entry animation, and after DURATION milliseconds plays the exit animation and removes
 * the view. The same two Animation objects serve every banner this instance shows.
 */
package popover;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tippingcanoe.promodescuentos.R;

/** A short message over the screen (an icon, a title and a text on a colour) that slides in and goes after a while. */
public class Popover {
    private static final long DURATION = 3000L;
    private final LayoutInflater inflater;
    private final Animation in;
    private final Animation out;

    public Popover(LayoutInflater inflater, Animation in, Animation out) {
        this.inflater = inflater;
        this.in = in;
        this.out = out;
    }

    public void show(ViewGroup parent, int iconRes, int titleRes, int messageRes, int color) {
        show(parent, iconRes, titleRes, messageRes, color, Gravity.TOP);
    }

    public void show(ViewGroup parent, int iconRes, int titleRes, int messageRes, int color, int gravity) {
        // With attachToRoot false, the view is only added below, with its own layout params.
        View view = inflater.inflate(R.layout.popover, parent, false);
        view.setBackgroundColor(color);
        ((ImageView) view.findViewById(R.id.popover_icon)).setImageResource(iconRes);
        ((TextView) view.findViewById(R.id.popover_title)).setText(titleRes);
        ((TextView) view.findViewById(R.id.popover_message)).setText(messageRes);
        // The banner takes the full width and its own height, and is positioned by gravity.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        parent.addView(view, params);
        view.startAnimation(in);
        // The task is posted on the view itself, so it runs on the main thread 3000 ms later.
        view.postDelayed(() -> {
            view.startAnimation(out);
            parent.removeView(view);
        }, DURATION);
    }
}
