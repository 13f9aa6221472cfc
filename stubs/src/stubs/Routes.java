package stubs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The calls the app makes, each doing its work on the stand-in's data. */
final class Routes {
    private Routes() {
    }

    static void register(ApiServer api) {
        // Sign-in stand-in: the seeded user of that name gets a session.
        api.route("POST", "login", call -> {
            for (Map<String, Object> user : api.data.get("users")) {
                if (user.get("username").equals(call.string("username"))) return api.signIn(user);
            }
            throw new ApiServer.ApiError(404, 20035, "User not found.");
        });

        // The device with its push token and attribution ids; the answer is its id on the server.
        api.route("POST", "devices", call -> {
            Map<String, Object> user = call.user();
            Map<String, Object> device = new LinkedHashMap<>(call.body);
            device.put("user_id", user == null ? null : user.get("id"));
            return ApiServer.object("device_id", api.insert("devices", device).get("id"));
        });

        // A new thread from the signed-in user; a title is required.
        api.route("POST", "threads", call -> {
            Map<String, Object> user = call.requireUser();
            String title = call.string("title");
            if (title == null || title.isBlank()) throw ApiServer.ApiError.validation("title", "Give your thread a title.");
            Map<String, Object> thread = new LinkedHashMap<>(call.body);
            thread.putIfAbsent("type", "deal");
            thread.put("user_id", user.get("id"));
            thread.put("temperature", 0L);
            thread.put("comment_count", 0L);
            thread.put("posted", System.currentTimeMillis() / 1000);
            return api.insert("threads", thread);
        });
    
        // The thread already posted with a link, if any (the check before posting).
        api.route("GET", "threads/check", call -> {
            for (Map<String, Object> thread : api.data.get("threads")) {
                if (call.query.getOrDefault("url", "").equals(thread.get("link"))) return ApiServer.object("thread", view(api, thread, call.user()));
            }
            return ApiServer.object("thread", null);
        });

        // Threads by criteria, with the caller's vote and bookmark; deal lists get their banners,
        // sponsored items and ad slots.
        api.route("GET", "threads", call -> {
            Map<String, Object> user = call.user();
            Map<String, String> q = call.query;
            List<Map<String, Object>> threads = new ArrayList<>();
            long now = System.currentTimeMillis() / 1000;
            long[] frames = {0, 86400, 7 * 86400, 30 * 86400};
            long frame = frames[Integer.parseInt(q.getOrDefault("time_frame", "0"))];
            for (Map<String, Object> thread : api.data.get("threads")) {
                String type = (String) thread.get("type");
                boolean discussion = type.equals("discussion") || type.equals("feedback");
                if (q.containsKey("discussions") && Boolean.parseBoolean(q.get("discussions")) != discussion) continue;
                if (q.containsKey("type") && !q.get("type").equals(type)) continue;
                if (q.containsKey("merchant_id") && !String.valueOf(thread.get("merchant_id")).equals(q.get("merchant_id"))) continue;
                if (q.containsKey("user_id") && !String.valueOf(thread.get("user_id")).equals(q.get("user_id"))) continue;
                if (q.containsKey("group_id") && !((List<?>) thread.get("group_ids")).contains(Long.valueOf(q.get("group_id")))) continue;
                if (q.containsKey("query") && !((String) thread.get("title")).toLowerCase().contains(q.get("query").toLowerCase())) continue;
                if ("true".equals(q.get("hide_expired")) && Boolean.TRUE.equals(thread.get("expired"))) continue;
                if ("true".equals(q.get("hide_local")) && Boolean.TRUE.equals(thread.get("local"))) continue;
                if ("true".equals(q.get("hide_non_local")) && !Boolean.TRUE.equals(thread.get("local"))) continue;
                if (frame > 0 && now - ((Number) thread.get("posted")).longValue() > frame) continue;
                if (user != null && list(user, "hidden").contains(thread.get("id"))) continue;
                if ("true".equals(q.get("saved")) && (user == null || !list(user, "bookmarks").contains(thread.get("id")))) continue;
                threads.add(view(api, thread, user));
            }
            String sort = q.getOrDefault("sort", "temperature");
            Comparator<Map<String, Object>> order = Comparator.comparingLong(t -> -((Number) t.get(
                    sort.equals("new") ? "posted" : sort.equals("commented") || sort.equals("discussed") ? "comment_count" : "temperature")).longValue());
            threads.sort(order);
            int limit = Integer.parseInt(q.getOrDefault("limit", "50"));
            Map<String, Object> answer = ApiServer.object("has_more", threads.size() > limit, "threads", new ArrayList<>(threads.subList(0, Math.min(limit, threads.size()))));
            boolean plainDeals = "false".equals(q.get("discussions")) && !q.containsKey("merchant_id") && !q.containsKey("user_id")
                    && !q.containsKey("group_id") && !q.containsKey("query");
            List<Object> banners = new ArrayList<>(), sponsored = new ArrayList<>();
            Object viewer = user == null ? "anonymous" : user.get("id");
            for (Map<String, Object> banner : plainDeals ? api.data.get("banners") : List.<Map<String, Object>>of()) {
                if (list(banner, "hidden_by").contains(viewer)) continue;
                Map<String, Object> copy = new LinkedHashMap<>(banner);
                copy.put("pixel_url", api.baseUrl() + "banners/" + banner.get("hash") + "/pixel");
                banners.add(copy);
            }
            for (Map<String, Object> item : plainDeals ? api.data.get("sponsored") : List.<Map<String, Object>>of()) {
                Map<String, Object> copy = new LinkedHashMap<>(item);
                copy.put("thread", view(api, api.find("threads", ((Number) item.get("thread_id")).longValue()), user));
                sponsored.add(copy);
            }
            answer.put("banners", banners);
            answer.put("sponsored", sponsored);
            answer.put("ad_positions", plainDeals ? List.of(5L) : List.of());
            return answer;
        });

        // A vote moves the temperature by 10 degrees each way; voting again the same way changes nothing.
        api.route("POST", "threads/(\\d+)/vote", call -> {
            Map<String, Object> user = call.requireUser();
            Map<String, Object> thread = api.require("threads", call.id(1));
            Map<String, Object> voters = map(thread, "voters");
            long direction = Long.parseLong(call.string("direction")) > 0 ? 1 : -1;
            long previous = ((Number) voters.getOrDefault(String.valueOf(user.get("id")), 0L)).longValue();
            thread.put("temperature", ((Number) thread.get("temperature")).longValue() + 10 * (direction - previous));
            voters.put(String.valueOf(user.get("id")), direction);
            return view(api, thread, user);
        });

        // Bookmarks toggle in the user's saved threads.
        api.route("POST", "threads/(\\d+)/bookmark", call -> {
            Map<String, Object> user = call.requireUser();
            Object id = api.require("threads", call.id(1)).get("id");
            List<Object> bookmarks = list(user, "bookmarks");
            if (!bookmarks.remove(id)) bookmarks.add(id);
            return ApiServer.object("bookmarked", bookmarks.contains(id));
        });

        // Hides a pinned thread from the user's lists.
        api.route("POST", "threads/(\\d+)/hide", call -> {
            Map<String, Object> user = call.requireUser();
            Map<String, Object> thread = api.require("threads", call.id(1));
            if (!Boolean.TRUE.equals(thread.get("pinned"))) throw new ApiServer.ApiError(400, 0, "Only pinned threads can be hidden.");
            list(user, "hidden").add(thread.get("id"));
            return ApiServer.object("hidden", true);
        });

        // The merchants, by name.
        api.route("GET", "merchants", call -> {
            List<Map<String, Object>> merchants = new ArrayList<>();
            for (Map<String, Object> merchant : api.data.get("merchants")) merchants.add(merchant(api, merchant));
            merchants.sort(Comparator.comparing(m -> (String) m.get("name")));
            return ApiServer.object("merchants", merchants);
        });

        // A merchant with its counts of active (not expired) deals and vouchers.
        api.route("GET", "merchants/(\\d+)", call -> merchant(api, api.require("merchants", call.id(1))));

        api.route("POST", "banners/([\\w-]+)/hide", call -> {
            Map<String, Object> user = call.user();
            list(banner(api, call.path.group(1)), "hidden_by").add(user == null ? "anonymous" : user.get("id"));
            return ApiServer.object("hidden", true);
        });

        // The banner's impression pixel.
        api.route("GET", "banners/([\\w-]+)/pixel", call -> {
            Map<String, Object> banner = banner(api, call.path.group(1));
            banner.put("impressions", ((Number) banner.get("impressions")).longValue() + 1);
            return ApiServer.object();
        });
    }

    static Map<String, Object> banner(ApiServer api, String hash) throws ApiServer.ApiError {
        for (Map<String, Object> banner : api.data.get("banners")) {
            if (banner.get("hash").equals(hash)) return banner;
        }
        throw new ApiServer.ApiError(404, 0, "Not found.");
    }

    static Map<String, Object> merchant(ApiServer api, Map<String, Object> merchant) {
        long deals = 0, vouchers = 0;
        for (Map<String, Object> thread : api.data.get("threads")) {
            if (!merchant.get("id").equals(thread.get("merchant_id")) || Boolean.TRUE.equals(thread.get("expired"))) continue;
            if ("deal".equals(thread.get("type"))) deals++;
            if ("voucher".equals(thread.get("type"))) vouchers++;
        }
        Map<String, Object> view = new LinkedHashMap<>(merchant);
        view.put("pepper_url", "https://www.promodescuentos.com/merchants/" + merchant.get("id"));
        view.put("active_deal_count", deals);
        view.put("active_voucher_count", vouchers);
        return view;
    }

    /** The thread as the caller sees it: with merchant and author names, their vote and bookmark. */
    static Map<String, Object> view(ApiServer api, Map<String, Object> thread, Map<String, Object> user) {
        Map<String, Object> view = new LinkedHashMap<>(thread);
        view.remove("voters");
        Object merchantId = thread.get("merchant_id");
        view.put("merchant_name", merchantId == null ? null : api.find("merchants", ((Number) merchantId).longValue()).get("name"));
        view.put("username", api.find("users", ((Number) thread.get("user_id")).longValue()).get("username"));
        view.put("vote", user == null ? 0L : map(thread, "voters").getOrDefault(String.valueOf(user.get("id")), 0L));
        view.put("bookmarked", user != null && list(user, "bookmarks").contains(thread.get("id")));
        return view;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> item, String key) {
        return (List<Object>) item.computeIfAbsent(key, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Map<String, Object> item, String key) {
        return (Map<String, Object>) item.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }
}
