/*
 * Defines the local cache's provider authority, a content URI per table, and each table's column
 * definitions as SQL fragments keyed by table name. The static block fills TABLES once, when the
 * class loads, and the LinkedHashMap keeps the insertion order: merchants, events, groups, users,
 * threads. Loaders such as the group page's query these URIs with the column names listed here.
 */
package contract;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The local cache of API data: its tables with their columns, and their content URIs at the app's
 * provider (provider.PepperProvider).
 */
public final class PepperContract {
    /**
     * For these URIs to resolve, a provider must be registered under exactly this authority.
     */
    public static final String AUTHORITY = "com.tippingcanoe.promodescuentos.provider";
    public static final Uri MERCHANTS_URI = Uri.parse("content://" + AUTHORITY + "/merchants");
    public static final Uri USERS_URI = Uri.parse("content://" + AUTHORITY + "/users");
    public static final Uri EVENTS_URI = Uri.parse("content://" + AUTHORITY + "/events");
    public static final Uri THREADS_URI = Uri.parse("content://" + AUTHORITY + "/threads");
    public static final Uri GROUPS_URI = Uri.parse("content://" + AUTHORITY + "/groups");

    /** Table name to its columns, as screens read them. */
    public static final Map<String, String> TABLES = new LinkedHashMap<>();

    /** The user's type banner with its destination, and their badge images, as the profile reads them. */
    private static final String USER_DETAIL_COLUMNS = "badges_image_greyscale_uri_large TEXT, badges_uri_large_large TEXT, criteria_event_id TEXT, criteria_group_id TEXT, criteria_merchant_id TEXT, criteria_query TEXT, criteria_tab TEXT, criteria_user_id TEXT, destinations_additional_info_id TEXT, destinations_append_debug_info_to_body TEXT, destinations_ask_for_history_item TEXT, destinations_body TEXT, destinations_canonical_url TEXT, destinations_comment_children_id TEXT, destinations_comment_id TEXT, destinations_comment_parent_id TEXT, destinations_destination_type TEXT, destinations_event_id TEXT, destinations_extra_tracking_information TEXT, destinations_field_name TEXT, destinations_field_type TEXT, destinations_group_id TEXT, destinations_group_name TEXT, destinations_hash_code TEXT, destinations_mascotcard_campaign_id TEXT, destinations_mascotcard_campaign_url TEXT, destinations_merchant_id TEXT, destinations_pre_filled_fields_code TEXT, destinations_pre_filled_fields_description TEXT, destinations_pre_filled_fields_image_list TEXT, destinations_pre_filled_fields_title TEXT, destinations_pre_filled_fields_url TEXT, destinations_query TEXT, destinations_recipient TEXT, destinations_section TEXT, destinations_subject TEXT, destinations_tab TEXT, destinations_thread_additional_info_id TEXT, destinations_thread_id TEXT, destinations_thread_type TEXT, destinations_thread_type_id TEXT, destinations_thread_update_id TEXT, destinations_update_id TEXT, destinations_url TEXT, destinations_user_id TEXT, destinations_username TEXT, destinations_utm_referrer TEXT, destinations_utm_thread_list TEXT, destinations_web_view_screen_name TEXT, destinations_web_view_title TEXT, destinations_web_view_url TEXT, exploration_definition_analytics_screen_name TEXT, exploration_definition_filter_set_type TEXT, exploration_definition_is_feed_for_you TEXT, exploration_definition_screen_view_pixel_url TEXT, exploration_definition_section TEXT, exploration_definition_tab_set_type TEXT, exploration_definition_whereabouts TEXT, top_display_image_url TEXT, top_display_template TEXT, top_display_title TEXT, user_type_banners_background_style TEXT, user_type_banners_banner_display_type TEXT, user_type_banners_button_1_text TEXT, user_type_banners_description TEXT, user_type_banners_destination_1 TEXT, user_type_banners_expanded_by_default TEXT, user_type_banners_title TEXT, user_type_banners_title_style TEXT";

    static {
        // Each value is a column list as used in a CREATE TABLE statement: a name, then an SQLite
        // type, separated by commas. INTEGER PRIMARY KEY makes the id the row's key, so two rows
        // can't share it.
        TABLES.put("merchants", "merchants_id INTEGER PRIMARY KEY, merchants_name TEXT, merchants_description TEXT,"
                + " merchants_description_without_line_breaks TEXT, merchants_pepper_url TEXT, merchants_external_url TEXT,"
                + " merchants_icon_detail_uri TEXT, merchants_hero_banner_smartphone_url TEXT, merchants_hero_banner_tablet_url TEXT,"
                + " merchant_statistics_active_deal_count INTEGER, merchant_statistics_active_voucher_count INTEGER");
        TABLES.put("events", "events_id INTEGER PRIMARY KEY, events_title TEXT, events_description_without_line_breaks TEXT,"
                + " events_pepper_url TEXT, events_start_date INTEGER, events_icon_detail_url TEXT, events_hero_banner_smartphone_url TEXT,"
                + " events_hero_banner_table_url TEXT, events_dashboard_logos_smartphone_url TEXT, events_dashboard_logos_tablet_url TEXT,"
                + " event_statistics_active_thread_count INTEGER, event_statistics_merchant_count INTEGER");
        // The group page's header reads groups_name, groups_description, groups_pepper_url,
        // groups_hero_banner_url and groups_icon_url from this table.
        TABLES.put("groups", "groups_id INTEGER PRIMARY KEY, groups_name TEXT, groups_description TEXT, groups_pepper_url TEXT, groups_icon_url TEXT, groups_hero_banner_url TEXT,"
                + " groups_active_deal_count INTEGER, groups_active_voucher_count INTEGER, groups_thread_count INTEGER, groups_comment_count INTEGER");
        // users_id has no PRIMARY KEY, unlike the other tables' ids, so nothing in this definition
        // limits a user to one row. USER_DETAIL_COLUMNS follows the ", " that ends the
        // users_top_badges_order entry.
        TABLES.put("users", "users_id INTEGER, users_username TEXT, users_title TEXT, users_title_style TEXT, users_user_type_icon_url TEXT,"
                + " users_status TEXT, users_description TEXT, users_icon_detail_url TEXT, users_joined INTEGER, users_followable INTEGER,"
                + " users_followed INTEGER, users_messageable INTEGER, users_can_ignore INTEGER, users_ignored INTEGER, users_pepper_url TEXT,"
                + " user_statistics_deal_count INTEGER, user_statistics_follower_count INTEGER, users_top_badges_badge_id INTEGER,"
                + " users_top_badges_order INTEGER, " + USER_DETAIL_COLUMNS);
        // Flags such as threads_bookmarked and threads_expired are stored as INTEGER, since SQLite
        // has no boolean type; prices are REAL.
        TABLES.put("threads", "threads_id INTEGER PRIMARY KEY, threads_type_id INTEGER, threads_title TEXT, threads_merchant_name TEXT,"
                + " threads_price REAL, threads_next_best_price REAL, threads_temperature INTEGER, threads_vote INTEGER, threads_bookmarked INTEGER,"
                + " threads_expired INTEGER, threads_pinned INTEGER, threads_comment_count INTEGER, threads_image_url TEXT, threads_link TEXT,"
                + " threads_voucher_code TEXT, threads_posted INTEGER, threads_username TEXT, threads_description TEXT");
    }

    /**
     * The class holds only constants, so it can't be instantiated.
     */
    private PepperContract() {
    }
}
