/*
 * A click listener that, on every click, toggles the second half of the banner it was built with
 * through UserTypeBanner.toggleSecondHalf. The clicked view itself is ignored, so one instance can
 * be set on any view.
 */
package gj;

import android.view.View;

import com.pelnono.presentation.widget.UserTypeBanner;

/** Expands or collapses the banner's second half. */
public class SecondHalfClickListener implements View.OnClickListener {
    private final UserTypeBanner banner;

    public SecondHalfClickListener(UserTypeBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onClick(View view) {
        UserTypeBanner.toggleSecondHalf(banner);
    }
}
