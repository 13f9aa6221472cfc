package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The calls of the user profiles: a user, follow and mute, messages, the profile edit and the password reset. */
final class UserRoutes {
    private UserRoutes() {
    }

    static void register(ApiServer api) {
        api.route("GET", "users/(\\d+)", call -> view(api, api.require("users", call.id(1)), call.user()));

        // Follow (follow true) or unfollow; 409 when already so.
        api.route("POST", "users/(\\d+)/follow", call -> toggle(api, call, "followers", "follow", true,
                "You already follow this member.", "You don't follow this member."));

        // Mute (mute true) or unmute, kept in the signed-in user's muted list; 409 when already so.
        api.route("POST", "users/(\\d+)/mute", call -> toggle(api, call, "muted", "mute", false,
                "You already muted this member.", "You have not muted this member."));

        api.route("GET", "users/(\\d+)/badges", call -> ApiServer.object("badges", Routes.list(api.require("users", call.id(1)), "badges")));

        // The signed-in user's own editable fields, and their save.
        api.route("GET", "users/(\\d+)/profile", call -> editable(api.require("users", call.id(1)), call.requireUser()));
        api.route("PUT", "users/(\\d+)/profile", call -> {
            Map<String, Object> user = editable(api.require("users", call.id(1)), call.requireUser());
            String title = call.string("title");
            if (title == null || title.isBlank()) throw ApiServer.ApiError.validation("title", "Give yourself a title.");
            user.put("title", title);
            user.put("description", call.string("description"));
            return view(api, user, user);
        });

        // A message to the member: in the conversation of the two, started when there is none.
        api.route("POST", "users/(\\d+)/messages", call -> {
            Map<String, Object> me = call.requireUser();
            Object other = api.require("users", call.id(1)).get("id");
            if (other.equals(me.get("id"))) throw new ApiServer.ApiError(403, 20021, "You cannot write to yourself.");
            if (Routes.list(api.find("users", call.id(1)), "muted").contains(me.get("id"))) throw new ApiServer.ApiError(403, 20027, "This member muted you.");
            String content = call.string("content");
            if (content == null || content.isBlank()) throw ApiServer.ApiError.validation("content", "Write a message.");
            Map<String, Object> conversation = null;
            for (Map<String, Object> known : api.data.get("conversations")) {
                if (Routes.list(known, "user_ids").containsAll(List.of(me.get("id"), other))) conversation = known;
            }
            if (conversation == null) conversation = api.insert("conversations", ApiServer.object("user_ids", new ArrayList<>(List.of(me.get("id"), other))));
            Routes.list(conversation, "messages").add(ApiServer.object("user_id", me.get("id"), "content", content, "sent", System.currentTimeMillis() / 1000));
            if (!Routes.list(conversation, "unread_by").contains(other)) Routes.list(conversation, "unread_by").add(other);
            return conversation;
        });

        // A new password for the user of a reset token; the token serves once.
        api.route("POST", "password_resets/execute", call -> {
            Map<String, Object> reset = null;
            for (Map<String, Object> known : api.data.get("reset_tokens")) {
                if (known.get("token").equals(call.string("token"))) reset = known;
            }
            if (reset == null) throw new ApiServer.ApiError(400, 20033, "This reset link is not valid any more.");
            String password = call.string("password");
            if (password == null || password.length() < 8) throw ApiServer.ApiError.validation("password", "Use at least 8 characters.");
            api.find("users", ((Number) reset.get("user_id")).longValue()).put("password", password);
            api.data.get("reset_tokens").remove(reset);
            return ApiServer.object("reset", true);
        });
    }

    /** Adds the other to (or removes them from) a list: the target's followers, or the caller's muted. */
    private static Map<String, Object> toggle(ApiServer api, ApiServer.Call call, String key, String flag, boolean listOfTarget,
                                              String already, String not) throws ApiServer.ApiError {
        Map<String, Object> me = call.requireUser();
        Map<String, Object> user = api.require("users", call.id(1));
        if (user == me) throw new ApiServer.ApiError(400, 0, "That is you.");
        List<Object> list = Routes.list(listOfTarget ? user : me, key);
        Object id = (listOfTarget ? me : user).get("id");
        boolean on = Boolean.parseBoolean(call.string(flag));
        if (on == list.contains(id)) throw new ApiServer.ApiError(409, 0, on ? already : not);
        if (on) list.add(id); else list.remove(id);
        return view(api, user, me);
    }

    private static Map<String, Object> editable(Map<String, Object> user, Map<String, Object> me) throws ApiServer.ApiError {
        if (user != me) throw new ApiServer.ApiError(403, 0, "You can only edit your own profile.");
        return user;
    }

    /** The user as the caller sees them: counts, and whether the caller follows, can message or muted them. */
    static Map<String, Object> view(ApiServer api, Map<String, Object> user, Map<String, Object> me) {
        boolean other = me != null && me != user;
        long deals = 0;
        for (Map<String, Object> thread : api.data.get("threads")) {
            if (user.get("id").equals(thread.get("user_id")) && "deal".equals(thread.get("type"))) deals++;
        }
        Map<String, Object> view = ApiServer.object("id", user.get("id"), "username", user.get("username"), "title", user.get("title"),
                "title_style", user.get("title_style"), "status", user.get("status"), "description", user.get("description"),
                "avatar_url", user.get("avatar_url"), "joined", user.get("joined"), "badges", Routes.list(user, "badges"),
                "type_banner", user.get("type_banner"), "pepper_url", "https://www.promodescuentos.com/profile/" + user.get("id"));
        view.put("followable", other);
        view.put("followed", other && Routes.list(user, "followers").contains(me.get("id")));
        view.put("messageable", other && !Routes.list(user, "muted").contains(me.get("id")));
        view.put("can_ignore", other);
        view.put("ignored", other && Routes.list(me, "muted").contains(user.get("id")));
        view.put("deal_count", deals);
        view.put("follower_count", (long) Routes.list(user, "followers").size());
        return view;
    }
}
