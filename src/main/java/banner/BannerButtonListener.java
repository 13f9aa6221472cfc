/*
 * Opens the banner button's destination URL in the browser from the given activity.
 */
package banner;

import android.app.Activity;
import android.text.TextUtils;

import kt.RightmostClickListener;
import util.UrlUtils;

/** Opens the user-type banner's destination. */
public class BannerButtonListener implements RightmostClickListener {
    private final Activity activity;

    public BannerButtonListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onRightmostButtonClick(String destinationUrl) {
        // A null or empty URL makes the click do nothing.
        if (!TextUtils.isEmpty(destinationUrl)) {
            UrlUtils.openInBrowser(activity, destinationUrl);
        }
    }
}
