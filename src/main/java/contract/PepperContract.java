package contract;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The local cache of API data: its tables with their columns, and their content URIs at the app's
 * provider (provider.PepperProvider).
 */
public final class PepperContract {
    public static final String AUTHORITY = "com.tippingcanoe.promodescuentos.provider";
    public static final Uri MERCHANTS_URI = Uri.parse("content://" + AUTHORITY + "/merchants");
    public static final Uri USERS_URI = Uri.parse("content://" + AUTHORITY + "/users");
    public static final Uri EVENTS_URI = Uri.parse("content://" + AUTHORITY + "/events");
    public static final Uri THREADS_URI = Uri.parse("content://" + AUTHORITY + "/threads");
    public static final Uri GROUPS_URI = Uri.parse("content://" + AUTHORITY + "/groups");

    /** Table name to its columns, as screens read them. */
    public static final Map<String, String> TABLES = new LinkedHashMap<>();

    static {
        TABLES.put("merchants", "merchants_id INTEGER PRIMARY KEY, merchants_name TEXT, merchants_description TEXT,"
                + " merchants_description_without_line_breaks TEXT, merchants_pepper_url TEXT, merchants_external_url TEXT,"
                + " merchants_icon_detail_uri TEXT, merchants_hero_banner_smartphone_url TEXT, merchants_hero_banner_tablet_url TEXT,"
                + " merchant_statistics_active_deal_count INTEGER, merchant_statistics_active_voucher_count INTEGER");
        TABLES.put("events", "events_id INTEGER PRIMARY KEY, events_title TEXT, events_description_without_line_breaks TEXT,"
                + " events_pepper_url TEXT, events_start_date INTEGER, events_icon_detail_url TEXT, events_hero_banner_smartphone_url TEXT,"
                + " events_hero_banner_table_url TEXT, events_dashboard_logos_smartphone_url TEXT, events_dashboard_logos_tablet_url TEXT,"
                + " event_statistics_active_thread_count INTEGER, event_statistics_merchant_count INTEGER");
        TABLES.put("groups", "groups_id INTEGER PRIMARY KEY, groups_name TEXT, groups_description TEXT, groups_pepper_url TEXT, groups_icon_url TEXT, groups_hero_banner_url TEXT,"
                + " groups_active_deal_count INTEGER, groups_active_voucher_count INTEGER, groups_thread_count INTEGER, groups_comment_count INTEGER");
        TABLES.put("users", "users_id INTEGER, users_username TEXT, users_title TEXT, users_title_style TEXT, users_user_type_icon_url TEXT,"
                + " users_status TEXT, users_description TEXT, users_icon_detail_url TEXT, users_joined INTEGER, users_followable INTEGER,"
                + " users_followed INTEGER, users_messageable INTEGER, users_can_ignore INTEGER, users_ignored INTEGER, users_pepper_url TEXT,"
                + " user_statistics_deal_count INTEGER, user_statistics_follower_count INTEGER, users_top_badges_badge_id INTEGER,"
                + " users_top_badges_order INTEGER");
        TABLES.put("threads", "threads_id INTEGER PRIMARY KEY, threads_type_id INTEGER, threads_title TEXT, threads_merchant_name TEXT,"
                + " threads_price REAL, threads_next_best_price REAL, threads_temperature INTEGER, threads_vote INTEGER, threads_bookmarked INTEGER,"
                + " threads_expired INTEGER, threads_pinned INTEGER, threads_comment_count INTEGER, threads_image_url TEXT, threads_link TEXT,"
                + " threads_voucher_code TEXT, threads_posted INTEGER, threads_username TEXT, threads_description TEXT");
    }

    private PepperContract() {
    }
}
