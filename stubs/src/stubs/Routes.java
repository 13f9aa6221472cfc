package stubs;

import java.util.LinkedHashMap;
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
    }
}
