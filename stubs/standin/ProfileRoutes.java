/*
 * Stand-in for the profile part of the platform's own game server (PF_DOMAIN and PF_LOGIN_DOMAIN in
 * com.ixnovio.platform.helper.Constants): the profile, its edits (nickname, gender, birthday,
 * password, e-mail, effect, push setting), binding an e-mail to a guest account, system messages,
 * feedback, the FAQ page and the customer-service chat. Answers carry the fields the SDK reads,
 * made from the request and from the accounts in server.users (fields as LoginRoutes keeps them),
 * where the edits are kept and read back. Per account it also keeps: "msgs" (system messages: id,
 * type, title, publish_time, from, content, pic, url, is_read) with their unread count in
 * "msg_num"; "cs_msgs" (customer-service chat: id, content, pic, is_sender, time, read) with the
 * unread count of customer service's answers in "cs_msg_num"; "feedback"; "apps" (the games, by
 * appid, that asked for the profile). A picture sent here gets an address made from its content;
 * the server answers text only, so that address does not serve the picture. Binding a third party
 * and the avatar upload are LoginRoutes'.
 */
package standin;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfileRoutes {

	private ProfileRoutes() {
	}

	public static void register(final PlatformServer server) {
		server.route("/user/profile/get", call -> {
			JSONObject user = user(server, call);
			if (user == null) {
				return PlatformServer.reply(1, "unknown user");
			}
			played(user, call.param("appid"));
			JSONObject info = new JSONObject().put("user_id", call.param("uid"))
					.put("birthday", user.optString("birthday", ""))
					.put("thumb", user.optString("thumb", ""))
					.put("nickname", encode(user.optString("nickname", "")))
					.put("email", user.optString("email", ""))
					.put("account", call.param("uid"))
					.put("sex", String.valueOf(user.optInt("sex", 0)))
					.put("user_state", String.valueOf((user.has("phone") ? 2 : 0) | (user.has("email") ? 4 : 0)));
			JSONArray partys = new JSONArray();
			JSONObject bind = user.optJSONObject("bind");
			for (Iterator<String> pids = bind == null ? null : bind.keys(); pids != null && pids.hasNext();) {
				partys.put(pids.next());
			}
			info.put("partys", partys);
			JSONArray games = new JSONArray();
			JSONArray apps = user.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				String appid = apps.getJSONObject(i).getString("app_id");
				games.put(new JSONObject().put("icon", "").put("app_id", appid).put("name", "Game " + appid));
			}
			if (user.has("msgs")) {
				user.put("msg_num", unread(user.getJSONArray("msgs")));
			}
			if (user.has("cs_msgs")) {
				int unread = 0;
				JSONArray cs = user.getJSONArray("cs_msgs");
				for (int i = 0; i < cs.length(); i++) {
					unread += cs.getJSONObject(i).optBoolean("read") ? 0 : 1;
				}
				user.put("cs_msg_num", unread);
			}
			return PlatformServer.reply(0, "ok").put("charge_mode", 0)
					.put("msg_num", user.optInt("msg_num", 0))
					.put("cs_num", user.optInt("cs_msg_num", 0))
					.put("balance", user.optLong("balance", 0))
					.put("user", info)
					.put("played_games", new JSONObject().put("games", games));
		});

		server.route("/user/conf/reset_name", call -> edit(server, call, "name", "nickname"));

		server.route("/user/conf/reset_sex", call -> {
			JSONObject answer = edit(server, call, "sex", "sex");
			JSONObject user = user(server, call);
			if (user != null && !user.optString("thumb", "").isEmpty()) {
				answer.put("thumb", user.getString("thumb"));
			}
			return answer;
		});

		server.route("/user/conf/reset_birth", call -> edit(server, call, "birth", "birthday"));

		server.route("/user/conf/reset_effect", call -> edit(server, call, "effect", "effect"));

		server.route("/push/push/update", call -> edit(server, call, "push_status", "push_status"));

		server.route("/user/conf/reset_pwd", call -> {
			JSONObject user = user(server, call);
			if (user == null) {
				return PlatformServer.reply(1, "unknown user");
			}
			String newPwd = call.param("new_pwd");
			if (newPwd == null || !user.optString("pwd", "").equals(call.param("pwd"))) {
				return PlatformServer.reply(21, "The old password is wrong.");
			}
			user.put("pwd", newPwd);
			return PlatformServer.reply(0, "ok");
		});

		server.route("/user/conf/reset_email", call -> {
			JSONObject user = user(server, call);
			if (user == null) {
				return PlatformServer.reply(1, "unknown user");
			}
			String email = call.param("email");
			if (email == null || !user.optString("pwd", "").equals(call.param("pwd"))) {
				return PlatformServer.reply(21, "The password is wrong.");
			}
			if (emailTaken(server, email, call.param("uid"))) {
				return PlatformServer.reply(22, "This e-mail is already used by another account.");
			}
			user.put("email", email);
			return PlatformServer.reply(0, "ok");
		});

		// a weak (guest) account gets an e-mail and a password and becomes a normal account
		server.route("/api/bind/bind_user", call -> {
			JSONObject user = user(server, call);
			String email = call.param("email");
			String pwd = call.param("pwd");
			if (user == null) {
				return status(PlatformServer.reply(1, "unknown user"));
			}
			if (email == null || pwd == null) {
				return status(PlatformServer.reply(23, "An e-mail and a password are needed."));
			}
			if (emailTaken(server, email, call.param("uid"))) {
				return status(PlatformServer.reply(22, "This e-mail is already used by another account."));
			}
			user.put("email", email).put("pwd", pwd).put("isweak", 0);
			return status(account(call.param("uid"), user));
		});

		server.route("/sys/msg/get_list", call -> {
			JSONObject user = user(server, call);
			if (user == null) {
				return PlatformServer.reply(1, "unknown user");
			}
			JSONArray list = new JSONArray();
			JSONArray msgs = messages(user, "msgs");
			for (int i = 0; i < msgs.length(); i++) {
				JSONObject msg = msgs.getJSONObject(i);
				list.put(new JSONObject().put("id", msg.optString("id")).put("title", msg.optString("title"))
						.put("is_read", msg.optString("is_read", "0")).put("publish_time", msg.optString("publish_time")));
			}
			return PlatformServer.reply(0, "ok").put("msgs", new JSONObject().put("msg", list));
		});

		server.route("/sys/msg/get", call -> {
			JSONObject user = user(server, call);
			if (user == null) {
				return PlatformServer.reply(1, "unknown user");
			}
			JSONArray msgs = messages(user, "msgs");
			for (int i = 0; i < msgs.length(); i++) {
				JSONObject msg = msgs.getJSONObject(i);
				if (msg.optString("id").equals(call.param("msgid"))) {
					msg.put("is_read", "1");
					user.put("msg_num", unread(msgs));
					return PlatformServer.reply(0, "ok").put("msg", new JSONObject()
							.put("type", msg.optString("type", "1")).put("title", msg.optString("title"))
							.put("publish_time", msg.optString("publish_time")).put("from", msg.optString("from"))
							.put("pic", msg.optString("pic")).put("content", msg.optString("content"))
							.put("url", msg.optString("url")));
				}
			}
			return PlatformServer.reply(24, "No such message.");
		});

		// POST: the text (url-encoded "content") and an optional picture (file "thumb")
		server.route("/sys/feedback/submit", call -> {
			JSONObject user = user(server, call);
			if (user == null) {
				return PlatformServer.reply(1, "unknown user");
			}
			JSONObject feedback = new JSONObject().put("content", decode(call.param("content")))
					.put("time", String.valueOf(System.currentTimeMillis() / 1000));
			if (call.files.containsKey("thumb")) {
				feedback.put("pic", pictureUrl(server, "feedback/" + call.param("uid"), call.files.get("thumb")));
			}
			messages(user, "feedback").put(feedback);
			return PlatformServer.reply(0, "ok");
		});

		// the FAQ, shown in a WebView
		server.route("/api/faq/getall", call -> "<html><head><meta charset=\"utf-8\"><title>FAQ</title></head><body>"
				+ "<h1>FAQ</h1><p>Questions about game " + escape(call.param("appid")) + " are answered by customer"
				+ " service in the Support tab.</p></body></html>");

		// the user's customer-service chat, the last 20 messages; reading it reads customer service's answers
		server.route("/sys/cs/get_msg", call -> {
			JSONObject user = user(server, call);
			if (user == null) {
				return PlatformServer.reply(1, "unknown user");
			}
			JSONArray all = messages(user, "cs_msgs");
			JSONArray msg = new JSONArray();
			for (int i = Math.max(0, all.length() - 20); i < all.length(); i++) {
				JSONObject one = all.getJSONObject(i);
				msg.put(new JSONObject().put("id", one.getString("id")).put("content", one.optString("content"))
						.put("pic", one.optString("pic")).put("is_sender", one.optString("is_sender"))
						.put("time", one.optString("time")));
				one.put("read", true);
			}
			user.put("cs_msg_num", 0);
			return PlatformServer.reply(0, "ok").put("msg", msg);
		});

		// POST: a text ("msg", url-encoded, with the game role fields) or a picture (file "thumb")
		server.route("/sys/cs/send_msg", call -> {
			JSONObject user = user(server, call);
			if (user == null) {
				return PlatformServer.reply(1, "unknown user");
			}
			JSONArray all = messages(user, "cs_msgs");
			String id = String.valueOf(all.length() + 1);
			JSONObject one = new JSONObject().put("id", id).put("is_sender", "1").put("read", true)
					.put("time", String.valueOf(System.currentTimeMillis() / 1000)).put("content", "").put("pic", "");
			if (call.files.containsKey("thumb")) {
				one.put("pic", pictureUrl(server, "cs/" + call.param("uid"), call.files.get("thumb")));
			} else if (call.param("msg") != null) {
				one.put("content", decode(call.param("msg")));
				for (String field : new String[] {"gameRoleId", "gameRoleName", "gameRoleLevel", "gameServerId", "gameServerName"}) {
					one.put(field, decode(call.param(field)));
				}
			} else {
				return PlatformServer.reply(25, "The message is empty.");
			}
			all.put(one);
			return PlatformServer.reply(0, "ok").put("id", Integer.parseInt(id)).put("pic", one.getString("pic"));
		});
	}

	/** The account of the request's uid, or null. */
	private static JSONObject user(PlatformServer server, PlatformServer.Call call) {
		String uid = call.param("uid");
		return uid == null ? null : server.users.get(uid);
	}

	/** Sets the account's field to the request's param: error 23 when the param is missing. */
	private static JSONObject edit(PlatformServer server, PlatformServer.Call call, String param, String field)
			throws Exception {
		JSONObject user = user(server, call);
		if (user == null) {
			return PlatformServer.reply(1, "unknown user");
		}
		String value = call.param(param);
		if (value == null || value.isEmpty()) {
			return PlatformServer.reply(23, "The " + param + " is missing.");
		}
		user.put(field, value);
		return PlatformServer.reply(0, "ok");
	}

	/** Records that the account played the game appid. */
	private static void played(JSONObject user, String appid) throws Exception {
		JSONArray apps = messages(user, "apps");
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getString("app_id").equals(appid)) {
				apps.getJSONObject(i).put("login_t", now);
				return;
			}
		}
		if (appid != null) {
			apps.put(new JSONObject().put("app_id", appid).put("reg_t", now).put("login_t", now));
		}
	}

	/** The account's list under key, made empty when it has none. */
	private static JSONArray messages(JSONObject user, String key) throws Exception {
		JSONArray list = user.optJSONArray(key);
		if (list == null) {
			list = new JSONArray();
			user.put(key, list);
		}
		return list;
	}

	private static int unread(JSONArray msgs) {
		int unread = 0;
		for (int i = 0; i < msgs.length(); i++) {
			if (!"1".equals(msgs.optJSONObject(i).optString("is_read"))) {
				unread++;
			}
		}
		return unread;
	}

	private static boolean emailTaken(PlatformServer server, String email, String uid) {
		for (Map.Entry<String, JSONObject> other : server.users.entrySet()) {
			if (!other.getKey().equals(uid) && email.equalsIgnoreCase(other.getValue().optString("email", ""))) {
				return true;
			}
		}
		return false;
	}

	/** The bind answer's account fields: uid, nickname, sex (numeric text) and the url-encoded avatar. */
	private static JSONObject account(String uid, JSONObject user) throws Exception {
		return PlatformServer.reply(0, "ok").put("uid", uid).put("nickname", user.optString("nickname", ""))
				.put("sex", String.valueOf(user.optInt("sex", 0))).put("thumb", encode(user.optString("thumb", "")));
	}

	private static JSONObject status(JSONObject status) throws Exception {
		return new JSONObject().put("status", status);
	}

	/** The address of a picture sent to the server, made from its name and content. */
	static String pictureUrl(PlatformServer server, String name, byte[] data) throws Exception {
		String hash = new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)).toString(16);
		String url = server.url() + "/files/" + name + "_" + hash + ".jpg";
		return url;
	}

	/** As the SDK's Uri.encode: UTF-8, a space as %20. */
	static String encode(String text) throws Exception {
		return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
	}

	static String decode(String text) throws Exception {
		return text == null ? "" : URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
