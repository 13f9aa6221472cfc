/*
 * Turns a link into the intent of the screen that shows it, as a loader action. loadAction reads
 * the link from the args, always copies it into the result, and asks intentFor for an intent only
 * when the host is the app's own. intentFor tries the id pages first, then the password reset
 * page, search and the saved list; the first that fits wins, and no fit gives action 0.
 * needsSignIn repeats the saved-list test so a caller can check it before loading.
 */
package deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnono.apps.android.app.activity.DealThreadActivity;
import com.pelnono.apps.android.app.activity.EventActivity;
import com.pelnono.apps.android.app.activity.GroupDealsActivity;
import com.pelnono.apps.android.app.activity.MerchantActivity;
import com.pelnono.apps.android.app.activity.SearchResultsActivity;
import com.pelnono.apps.android.app.activity.SetNewPasswordActivity;
import com.pelnono.apps.android.app.activity.UserProfileActivity;
import com.pelnono.presentation.model.Criteria;
import com.pelnono.presentation.model.ExplorationDefinition;
import com.pelnono.presentation.thread.ThreadListActivity;
import com.tippingcanoe.promodescuentos.R;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import loader.ActionLoader;
import zk.ThreadSort;
import zo.ThreadListViewModel;

/**
 * Maps a link of the app's site (host R.string.web_host) to the screen that shows it: action 1 with
 * "arg:intents"; any other link is action 0 with its "arg:uri". Pages end in their id: /deals/{slug}-{id},
 * /merchants/{id}, /groups/{id}, /events/{slug}-{id}, /profile/{id}; /reset-password/{token}; /search?q={query}; /saved (the signed-in user's saved deals).
 */
public class DeepLinkLoader extends ActionLoader {
    /**
     * Matched against the whole segment: optional text up to a hyphen, then 1 to 18 digits, so the
     * id always fits a long. The greedy prefix runs to the last hyphen: "tv-4k-123" gives 123,
     * "123" gives 123, and "tv-abc" fails.
     */
    private static final Pattern TRAILING_ID = Pattern.compile("(?:.*-)?(\\d{1,18})");

    public DeepLinkLoader(Context context, Bundle args) {
        super(context, args);
    }

    /** Whether the link is of the site and shows what only a signed-in user has. */
    public static boolean needsSignIn(Context context, Uri uri) {
        // True only for exactly one segment, "saved"; a null uri or another host fails in isOwn
        // before the path is looked at.
        return isOwn(context, uri) && uri.getPathSegments().equals(Collections.singletonList("saved"));
    }

    private static boolean isOwn(Context context, Uri uri) {
        // An exact, case-sensitive match with the string resource; a null uri counts as foreign.
        return uri != null && context.getString(R.string.web_host).equals(uri.getHost());
    }

    @Override
    protected int loadAction(Bundle data) {
        final Uri uri = args.getParcelable("arg:uri");
        data.putParcelable("arg:uri", uri);
        // A foreign link never reaches intentFor, and the uri is already in data whichever action
        // follows.
        final Intent intent = isOwn(getContext(), uri) ? intentFor(getContext(), uri) : null;
        if (intent == null) {
            return 0;
        }
        // Action 1 always carries exactly one intent.
        data.putParcelableArray("arg:intents", new Intent[]{intent});
        return 1;
    }

    private static Intent intentFor(Context context, Uri uri) {
        final List<String> path = uri.getPathSegments();
        final String page = path.isEmpty() ? "" : path.get(0);
        // Id pages need exactly two segments; any other count feeds in the empty string, which
        // never matches because the pattern needs a digit.
        final Matcher idMatcher = TRAILING_ID.matcher(path.size() == 2 ? path.get(1) : "");
        if (idMatcher.matches()) {
            final long id = Long.parseLong(idMatcher.group(1));
            // An unknown page with a numeric second segment falls through the switch, so
            // /reset-password/123 still reaches the token check below.
            switch (page) {
                case "deals":
                    return new Intent(context, DealThreadActivity.class).putExtra(DealThreadActivity.EXTRA_THREAD_ID, id);
                case "merchants":
                    return MerchantActivity.newIntent(context, id, 0, false);
                case "groups":
                    return GroupDealsActivity.newIntent(context, id, 0, false);
                case "events":
                    return new Intent(context, EventActivity.class).putExtra("com.tippingcanoe.promodescuentos.extra:event_id", id);
                case "profile":
                    return new Intent(context, UserProfileActivity.class).putExtra("com.tippingcanoe.promodescuentos.extra:user_id", id);
            }
        }
        if (path.size() == 2 && page.equals("reset-password")) {
            // The token is the raw second segment, passed on as it is.
            return new Intent(context, SetNewPasswordActivity.class).putExtra("com.tippingcanoe.promodescuentos.extra:token", path.get(1));
        }
        final String query = uri.getQueryParameter("q");
        // Needs exactly one segment and a q that is neither null nor empty.
        if (path.size() == 1 && page.equals("search") && !TextUtils.isEmpty(query)) {
            return SearchResultsActivity.newIntent(context, query, 0, 0, 0, null, 0, null, true, true, true);
        }
        if (needsSignIn(context, uri)) {
            return new Intent(context, ThreadListActivity.class).putExtra("com.pelnono.presentation.extra:exploration_definition",
                    (Parcelable) new ExplorationDefinition.SingleList(new Criteria(ThreadSort.NEW, null, ThreadListViewModel.SOURCE_SAVED)));
        }
        // Any other path, such as the bare root, yields no intent and so action 0.
        return null;
    }
}
