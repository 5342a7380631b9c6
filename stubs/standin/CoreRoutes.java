/*
 * Stand-in for the platform core's part of the platform's own game server (PF_DOMAIN in
 * com.ixnovio.platform.helper.Constants): the push token that gcm.PushUtil registers after each
 * login. The token is kept on the account in server.users under "push_token". (The session update,
 * update_session, is answered by LoginRoutes.)
 */
package standin;

import com.ixnovio.platform.helper.Constants;

import org.json.JSONObject;

public final class CoreRoutes {

	private CoreRoutes() {
	}

	public static void register(final PlatformServer server) {
		// GET /sys/device/add_token + the basic parameters + /uid/{uid}/token/{token}
		server.route(Constants.GCM_TOKEN_PATH + Constants.GCM_TOKEN_METHOD, call -> {
			String uid = call.param("uid");
			String token = call.param("token");
			JSONObject user = uid == null ? null : server.users.get(uid);
			if (user == null) {
				return PlatformServer.reply(3, "Please log in again.");
			}
			if (token == null) {
				return PlatformServer.reply(-1, "No push token.");
			}
			user.put("push_token", token);
			return PlatformServer.reply(0, "ok");
		});
	}
}
