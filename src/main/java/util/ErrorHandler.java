package util;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tippingcanoe.promodescuentos.R;

import an.TrackingEvent;

/** Shows an API call's error (the API's message, else a generic one) and logs it with the screen's event. */
public final class ErrorHandler {
    private ErrorHandler() {
    }

    public static void handle(Activity activity, int resultCode, Bundle result, TrackingEvent event) {
        // A null bundle, or one with no or an empty message, falls back to the generic text with
        // the result code.
        String message = result == null ? null : result.getString("message");
        Toast.makeText(activity, TextUtils.isEmpty(message) ? activity.getString(R.string.header_load_error, resultCode) : message, Toast.LENGTH_LONG).show();
        // Logged at debug level only.
        logging.Logger.DEFAULT.debug("ErrorHandler", resultCode + " " + event);
    }
}
