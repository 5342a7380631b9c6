/*
 * Stand-in for Twitter's sign-in service (twitter.com, not reached here): the OAuth 1.0a calls and
 * users/show.json that the real twitter4j library makes for TwitterLoginController and
 * TwitterBindController. testsupport.StandIns points twitter4j's server addresses (its
 * twitter4j.oauth.*URL and twitter4j.restBaseURL system properties) at these paths. A request token
 * is kept with the callback it was asked for; on the authentication page the stand-in user approves
 * at once, and the answer redirects to that callback with the token and a verifier; the access
 * token for a known verifier carries the user's id and screen name, a wrong verifier is refused;
 * users/show.json answers that user. Users are kept in memory (id -> the JSON users/show.json
 * answers); the stand-in user is made at the first approval, with an id made from the time (as
 * Twitter's ids are), and is the same on every later one.
 */
package standin;

import java.net.URI;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class TwitterRoutes {

	private TwitterRoutes() {
	}

	public static void register(final PlatformServer server) {
		final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
		// request token -> its callback, and after approval its verifier and user id
		final Map<String, JSONObject> requestTokens = new ConcurrentHashMap<String, JSONObject>();

		server.route("/twitter/oauth/request_token", call -> {
			String token = random();
			requestTokens.put(token, new JSONObject().put("callback", call.param("oauth_callback")));
			return "oauth_token=" + token + "&oauth_token_secret=" + random() + "&oauth_callback_confirmed=true";
		});

		server.route("/twitter/oauth/authenticate", call -> {
			String token = call.param("oauth_token");
			JSONObject requested = token == null ? null : requestTokens.get(token);
			if (requested == null) {
				throw new IllegalArgumentException("Unknown request token.");
			}
			synchronized (users) {
				if (users.isEmpty()) {
					long id = System.currentTimeMillis();
					users.put(String.valueOf(id), new JSONObject().put("id", id)
							.put("name", "Player " + id).put("screen_name", "player" + id)
							.put("profile_image_url", server.url() + "/twitter/profile_images/" + id + ".png"));
				}
			}
			String verifier = random();
			requested.put("verifier", verifier).put("user_id", users.keySet().iterator().next());
			String callback = requested.getString("callback");
			return new URI(callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + verifier);
		});

		server.route("/twitter/oauth/access_token", call -> {
			String verifier = call.param("oauth_verifier");
			for (Map.Entry<String, JSONObject> requested : requestTokens.entrySet()) {
				if (verifier != null && verifier.equals(requested.getValue().optString("verifier", null))) {
					requestTokens.remove(requested.getKey());
					JSONObject user = users.get(requested.getValue().getString("user_id"));
					return "oauth_token=" + user.getString("id") + "-" + random() + "&oauth_token_secret=" + random()
							+ "&user_id=" + user.getString("id") + "&screen_name=" + user.getString("screen_name");
				}
			}
			throw new IllegalArgumentException("Invalid oauth_verifier.");
		});

		server.route("/twitter/1.1/users/show.json", call -> {
			JSONObject user = call.param("user_id") == null ? null : users.get(call.param("user_id"));
			if (user == null) {
				throw new IllegalArgumentException("User not found.");
			}
			return user;
		});
	}

	private static String random() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
