package cj;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.pelnono.presentation.widget.UserTypeBanner;

/** After the banner's arrow turned, sets its angle to the state's (0 collapsed, 180 expanded), so turns never add up. */
public class ArrowAnimationListener extends AnimatorListenerAdapter {
    private final UserTypeBanner banner;

    public ArrowAnimationListener(UserTypeBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The state is read at the animation's end, so secondHalfVisible must already be switched
        // when the turn starts.
        banner.arrowView.setRotation(banner.secondHalfVisible ? 180f : 0f);
    }
}
