/*
 * Loads one merchant from the API and stores it in the merchants table. call requests
 * merchants/<id> on the loader's background thread. On failure it puts the task's error message
 * into errorBody. An HTTP 404 is then reported as MERCHANT_NOT_FOUND, and any other failure as the
 * task's own code. On success it inserts one row and returns 1.
 */
package loader;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import contract.PepperContract;
import network.ApiLoader;
import sync.ApiTask;

/** Fetches the merchant of arg:merchant_id with its counts and stores it in the merchants table. */
public class GetMerchantLoader extends ApiLoader {
    /**
     * Returned in place of the task's code when the request ends with HTTP 404, so callers can
     * tell a missing merchant from other failures.
     */
    public static final int MERCHANT_NOT_FOUND = 61476;

    public GetMerchantLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected int call() {
        ApiTask task = new ApiTask(getContext(), "GET", "merchants/" + args.getLong("arg:merchant_id", -1L), null);
        int code = task.execute();
        if (code != 1) {
            errorBody.putString("message", task.errorMessage);
            // Only status 404 is mapped; e.g. a 500 returns whatever code execute gave.
            return task.statusCode == 404 ? MERCHANT_NOT_FOUND : code;
        }
        JSONObject merchant = task.result;
        // The description is stored twice: as received, and with newlines turned into spaces.
        String description = merchant.optString("description", "");
        ContentValues values = new ContentValues();
        values.put("merchants_id", merchant.optLong("id"));
        values.put("merchants_name", merchant.optString("name"));
        values.put("merchants_description", description);
        values.put("merchants_description_without_line_breaks", description.replace('\n', ' '));
        values.put("merchants_pepper_url", merchant.optString("pepper_url", null));
        // The merchant's own site comes from the field "url", next to its page URL.
        values.put("merchants_external_url", merchant.optString("url", null));
        values.put("merchants_icon_detail_uri", merchant.optString("icon_url", null));
        values.put("merchants_hero_banner_smartphone_url", merchant.optString("hero_banner_smartphone_url", null));
        values.put("merchants_hero_banner_tablet_url", merchant.optString("hero_banner_tablet_url", null));
        values.put("merchant_statistics_active_deal_count", merchant.optLong("active_deal_count"));
        values.put("merchant_statistics_active_voucher_count", merchant.optLong("active_voucher_count"));
        getContext().getContentResolver().insert(PepperContract.MERCHANTS_URI, values);
        return 1;
    }
}
