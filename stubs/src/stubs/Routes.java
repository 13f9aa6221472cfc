/*
 * Registers handlers with ApiServer by HTTP method and a path pattern whose groups give ids. Each
 * handler reads the call's body, query or path, works on the maps kept in the api.data lists and
 * answers with maps from ApiServer.object or the stored item itself. Failures are raised as
 * ApiServer.ApiError. Votes, bookmarks, hidden threads, muted members and messages change the
 * stored maps in place. The list and map helpers store an empty list or map under a missing key,
 * so merely reading a user's bookmarks adds that field to the stored user. Threads go out through
 * view, a copy without the voters map that adds merchant and author names and the caller's vote
 * and bookmark.
 */
package stubs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The calls the app makes, each doing its work on the stand-in's data. */
final class Routes {
    static final int COMMENT_PAGE = 5;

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
            checkDeal(api, thread);
            thread.putIfAbsent("group_ids", new ArrayList<>());
            thread.put("user_id", user.get("id"));
            thread.put("temperature", 0L);
            thread.put("comment_count", 0L);
            thread.put("posted", System.currentTimeMillis() / 1000);
            return api.insert("threads", thread);
        });

        // The author saves an edited deal or voucher, checked as a new one.
        api.route("PUT", "threads/(\\d+)", call -> {
            Map<String, Object> user = call.requireUser();
            Map<String, Object> thread = api.require("threads", call.id(1));
            if (!thread.get("user_id").equals(user.get("id"))) throw new ApiServer.ApiError(403, 0, "Only the author can edit a thread.");
            Map<String, Object> edited = new LinkedHashMap<>(call.body);
            edited.keySet().removeAll(List.of("id", "user_id", "temperature", "comment_count", "posted", "voters"));
            Object title = edited.getOrDefault("title", thread.get("title"));
            if (title == null || title.toString().isBlank()) throw ApiServer.ApiError.validation("title", "Give your thread a title.");
            edited.putIfAbsent("type", thread.get("type"));
            checkDeal(api, edited);
            thread.putAll(edited);
            return view(api, thread, user);
        });

        // An uploaded image (base64 in "data"), kept for the deal it goes up with.
        api.route("POST", "images", call -> {
            call.requireUser();
            if (call.string("data") == null || call.string("data").isEmpty()) throw ApiServer.ApiError.validation("image", "Choose an image.");
            Map<String, Object> image = api.insert("images", new LinkedHashMap<>(call.body));
            Object id = image.get("id");
            return ApiServer.object("image", ApiServer.object("id", String.valueOf(id), "url", api.baseUrl() + "images/" + id,
                    "slot_id", "slot-" + id, "version", 1L, "width", 0L, "height", 0L));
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
                if (q.containsKey("event_id") && !list(api.require("events", Long.parseLong(q.get("event_id"))), "thread_ids").contains(thread.get("id"))) continue;
                if (q.containsKey("query") && !((String) thread.get("title")).toLowerCase().contains(q.get("query").toLowerCase())) continue;
                if ("true".equals(q.get("hide_expired")) && Boolean.TRUE.equals(thread.get("expired"))) continue;
                if ("true".equals(q.get("hide_local")) && Boolean.TRUE.equals(thread.get("local"))) continue;
                if ("true".equals(q.get("hide_non_local")) && !Boolean.TRUE.equals(thread.get("local"))) continue;
                if (frame > 0 && now - ((Number) thread.get("posted")).longValue() > frame) continue;
                if (user != null && list(user, "hidden").contains(thread.get("id"))) continue;
                if ("true".equals(q.get("alerts")) && !matchesAlert(api, user, (String) thread.get("title"))) continue;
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
                    && !q.containsKey("group_id") && !q.containsKey("event_id") && !q.containsKey("query");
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

        // A thread as the caller sees it, with its description.
        api.route("GET", "threads/(\\d+)", call -> view(api, api.require("threads", call.id(1)), call.user()));

        // A thread's comments, oldest first, a page (from 1) at a time, with their authors' names.
        api.route("GET", "threads/(\\d+)/comments", call -> {
            long threadId = call.id(1);
            api.require("threads", threadId);
            List<Map<String, Object>> comments = new ArrayList<>();
            for (Map<String, Object> comment : api.data.get("comments")) {
                if (((Number) comment.get("thread_id")).longValue() != threadId) continue;
                Map<String, Object> view = new LinkedHashMap<>(comment);
                view.put("username", api.find("users", ((Number) comment.get("user_id")).longValue()).get("username"));
                comments.add(view);
            }
            comments.sort(Comparator.comparingLong(c -> ((Number) c.get("posted")).longValue()));
            int from = Math.min((Integer.parseInt(call.query.getOrDefault("page", "1")) - 1) * COMMENT_PAGE, comments.size());
            int to = Math.min(from + COMMENT_PAGE, comments.size());
            return ApiServer.object("comments", new ArrayList<>(comments.subList(from, to)), "has_more", to < comments.size());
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

        // The reasons a thread or a comment can be reported for.
        api.route("GET", "report_reasons", call -> ApiServer.object("reasons", List.of(
                ApiServer.object("id", "spam", "name", "Spam"), ApiServer.object("id", "offensive", "name", "Offensive"),
                ApiServer.object("id", "duplicate", "name", "Duplicate"), ApiServer.object("id", "other", "name", "Something else"))));

        // A report of a thread or a comment, kept with its reason; a reason is required.
        api.route("POST", "(threads|comments)/(\\d+)/report", call -> {
            Map<String, Object> user = call.requireUser();
            String kind = call.string("reason") == null ? null : call.path.group(1).equals("threads") ? "thread_id" : "comment_id";
            if (kind == null || call.string("reason").isBlank()) throw ApiServer.ApiError.validation("reason", "Choose a reason.");
            api.require(kind.equals("thread_id") ? "threads" : "comments", call.id(2));
            return api.insert("reports", ApiServer.object(kind, call.id(2), "reason", call.string("reason"),
                    "message", call.string("message"), "user_id", user.get("id")));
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

        // A group with its counts: active deals and vouchers, discussions and their comments.
        api.route("GET", "groups/(\\d+)", call -> group(api, api.require("groups", call.id(1))));

        // The groups that a thread belongs to.
        api.route("GET", "threads/(\\d+)/groups", call -> {
            List<Map<String, Object>> groups = new ArrayList<>();
            for (Object id : list(api.require("threads", call.id(1)), "group_ids")) groups.add(group(api, api.require("groups", ((Number) id).longValue())));
            return ApiServer.object("groups", groups);
        });

        // An event with its counts of active (not expired) threads and of their merchants.
        api.route("GET", "events/(\\d+)", call -> {
            Map<String, Object> event = new LinkedHashMap<>(api.require("events", call.id(1)));
            List<Object> merchants = new ArrayList<>();
            long active = 0;
            for (Object id : list(event, "thread_ids")) {
                Map<String, Object> thread = api.find("threads", ((Number) id).longValue());
                if (Boolean.TRUE.equals(thread.get("expired"))) continue;
                active++;
                if (thread.get("merchant_id") != null && !merchants.contains(thread.get("merchant_id"))) merchants.add(thread.get("merchant_id"));
            }
            event.put("pepper_url", event.get("url"));
            event.put("active_thread_count", active);
            event.put("merchant_count", (long) merchants.size());
            return event;
        });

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

        // The signed-in user's conversations, newest message last in each.
        api.route("GET", "conversations", call -> {
            Object me = call.requireUser().get("id");
            List<Object> mine = new ArrayList<>();
            for (Map<String, Object> conversation : api.data.get("conversations")) {
                if (!list(conversation, "user_ids").contains(me)) continue;
                Map<String, Object> copy = new LinkedHashMap<>(conversation);
                Object other = list(conversation, "user_ids").stream().filter(id -> !id.equals(me)).findFirst().orElse(me);
                copy.put("correspondent", api.find("users", ((Number) other).longValue()).get("username"));
                mine.add(copy);
            }
            return ApiServer.object("conversations", mine);
        });

        api.route("GET", "conversations/(\\d+)", call -> conversation(api, call));

        // A message to the other member, refused when one of them muted the other.
        api.route("POST", "conversations/(\\d+)/messages", call -> {
            Map<String, Object> conversation = conversation(api, call);
            Object me = call.requireUser().get("id");
            Object other = list(conversation, "user_ids").stream().filter(id -> !id.equals(me)).findFirst().orElse(me);
            if (other.equals(me)) throw new ApiServer.ApiError(403, 20021, "You cannot write to yourself.");
            if (list(api.find("users", ((Number) other).longValue()), "muted").contains(me)) throw new ApiServer.ApiError(403, 20027, "This member muted you.");
            if (list(call.requireUser(), "muted").contains(other)) throw new ApiServer.ApiError(403, 20025, "You muted this member.");
            String content = call.string("content");
            if (content == null || content.isBlank()) throw ApiServer.ApiError.validation("content", "Write a message.");
            list(conversation, "messages").add(ApiServer.object("user_id", me, "content", content, "sent", System.currentTimeMillis() / 1000));
            List<Object> unread = list(conversation, "unread_by");
            if (!unread.contains(other)) unread.add(other);
            return conversation;
        });

        // The signed-in user's keyword alerts; adding one, removing one.
        api.route("GET", "keywords", call -> {
            Object me = call.requireUser().get("id");
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> keyword : api.data.get("keywords")) {
                if (keyword.get("user_id").equals(me)) mine.add(keyword);
            }
            return ApiServer.object("keywords", mine);
        });
        api.route("POST", "keywords", call -> {
            Object me = call.requireUser().get("id");
            String label = call.string("label");
            if (label == null || label.isBlank()) throw ApiServer.ApiError.validation("label", "Give a keyword.");
            Object temperature = call.body.get("temperature");
            return api.insert("keywords", ApiServer.object("user_id", me, "label", label.trim(),
                    "temperature", temperature instanceof Number ? ((Number) temperature).longValue() : 0L, "instant_email", Boolean.TRUE.equals(call.body.get("instant_email"))));
        });
        api.route("DELETE", "keywords/(\\d+)", call -> {
            Map<String, Object> keyword = api.require("keywords", call.id(1));
            if (!keyword.get("user_id").equals(call.requireUser().get("id"))) throw new ApiServer.ApiError(404, 0, "Not found.");
            api.data.get("keywords").remove(keyword);
            return ApiServer.object("deleted", true);
        });

        // The signed-in user's notifications, newest first.
        api.route("GET", "notifications", call -> {
            Object me = call.requireUser().get("id");
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> notification : api.data.get("notifications")) {
                if (notification.get("user_id").equals(me)) mine.add(notification);
            }
            mine.sort(Comparator.comparingLong(n -> -((Number) n.get("created")).longValue()));
            return ApiServer.object("notifications", mine);
        });

        // Marks one of the signed-in user's notifications read.
        api.route("POST", "notifications/(\\d+)/read", call -> {
            Map<String, Object> notification = api.require("notifications", call.id(1));
            if (!notification.get("user_id").equals(call.requireUser().get("id"))) throw new ApiServer.ApiError(404, 0, "Not found.");
            notification.put("read", true);
            return notification;
        });
    }

    /** The conversation, if the signed-in user is in it. */
    static Map<String, Object> conversation(ApiServer api, ApiServer.Call call) throws ApiServer.ApiError {
        Map<String, Object> conversation = api.require("conversations", call.id(1));
        if (!list(conversation, "user_ids").contains(call.requireUser().get("id"))) throw new ApiServer.ApiError(404, 20028, "Not found.");
        return conversation;
    }

    /** Whether the title holds one of the user's keyword alerts. */
    static boolean matchesAlert(ApiServer api, Map<String, Object> user, String title) {
        for (Map<String, Object> keyword : api.data.get("keywords")) {
            if (user != null && keyword.get("user_id").equals(user.get("id"))
                    && title.toLowerCase().contains(((String) keyword.get("label")).toLowerCase())) return true;
        }
        return false;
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

    static Map<String, Object> group(ApiServer api, Map<String, Object> group) {
        long deals = 0, vouchers = 0, discussions = 0, comments = 0;
        for (Map<String, Object> thread : api.data.get("threads")) {
            if (!list(thread, "group_ids").contains(group.get("id"))) continue;
            boolean active = !Boolean.TRUE.equals(thread.get("expired"));
            if (active && "deal".equals(thread.get("type"))) deals++;
            if (active && "voucher".equals(thread.get("type"))) vouchers++;
            if ("discussion".equals(thread.get("type"))) {
                discussions++;
                comments += ((Number) thread.get("comment_count")).longValue();
            }
        }
        Map<String, Object> view = new LinkedHashMap<>(group);
        view.put("pepper_url", "https://www.promodescuentos.com/groups/" + group.get("id"));
        view.put("active_deal_count", deals);
        view.put("active_voucher_count", vouchers);
        view.put("thread_count", discussions);
        view.put("comment_count", comments);
        return view;
    }

    /** A deal's amounts are numbers of 0 or more, a link is http(s), a voucher has its code; a merchant named is found or added. */
    static void checkDeal(ApiServer api, Map<String, Object> thread) throws ApiServer.ApiError {
        for (String amount : new String[]{"price", "next_best_price", "shipping_costs"}) {
            Object value = thread.get(amount);
            if (value != null && (!(value instanceof Number) || ((Number) value).doubleValue() < 0)) throw ApiServer.ApiError.validation(amount, "Enter a valid amount.");
        }
        Object link = thread.get("link");
        if (link != null && !link.toString().matches("https?://\\S+")) throw ApiServer.ApiError.validation("uri", "Enter a valid link.");
        Object code = thread.get("voucher_code");
        if ("voucher".equals(thread.get("type")) && (code == null || code.toString().isBlank())) throw ApiServer.ApiError.validation("code", "Give the voucher code.");
        Object merchant = thread.remove("merchant_name");
        if (merchant == null) return;
        for (Map<String, Object> known : api.data.get("merchants")) {
            if (known.get("name").toString().equalsIgnoreCase(merchant.toString())) {
                thread.put("merchant_id", known.get("id"));
                return;
            }
        }
        thread.put("merchant_id", api.insert("merchants", ApiServer.object("name", merchant)).get("id"));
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
