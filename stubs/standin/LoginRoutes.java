/*
 * Stand-in for the login part of the platform's own game server (PF_LOGIN_DOMAIN, PF_DOMAIN and
 * OPEN_PF_DOMAIN in com.ixnovio.platform.helper.Constants): pre-login, login by account, token,
 * guest (easy), SSO and third-party account, logout and session ids, sign-up by e-mail and by
 * phone, forgotten passwords, binding a third-party account, the profile upload after sign-up, the
 * people API, the Facebook id lookup and the start report. Accounts live in server.users (user id
 * -> JSONObject) with the fields user_id, nickname, sex ("0" other, "1" male, "2" female), thumb,
 * email, phone, pwd (the password as the SDK sends it: md5 of "kick9:" + password), isweak (1 for
 * a guest), login_token, session_id and bind (party id -> that party's user id). Sign-ups are
 * kept, logins check the password, tokens and session ids are made here and checked.
 */
package standin;

import com.ixnovio.platform.KNInitConfiguration;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LoginRoutes {

	/**
	 * The verify codes the server would send by SMS or e-mail: phone number or e-mail address -> the
	 * last code sent there.
	 */
	public static final Map<String, String> sentCodes = new ConcurrentHashMap<String, String>();

	/** What the pre-login request answers as "ver" and "announce"; none unless a test sets them. */
	public static JSONObject ver;
	public static JSONObject announce;

	private static final SecureRandom RANDOM = new SecureRandom();

	private LoginRoutes() {
	}

	public static void register(final PlatformServer server) {
		// the avatar files uploaded: user id -> the image, as /user/thumb/ answers it
		final Map<String, byte[]> thumbs = new ConcurrentHashMap<String, byte[]>();

		server.route("/sys/prelg/get", call -> new JSONObject()
				.put("ver", ver == null ? JSONObject.NULL : ver)
				.put("announce", announce == null ? JSONObject.NULL : announce));

		// the user name is an e-mail address or the 8-digit user id of a guest
		server.route("/api/lg/lg_np", call -> {
			String username = call.param("username");
			JSONObject user = find(server, "email", username);
			if (user == null) {
				user = find(server, "user_id", username);
			}
			if (user == null) {
				return status(31, "This account does not exist.");
			}
			if (!user.optString("pwd").equals(call.param("pwd"))) {
				return status(32, "The password is wrong.");
			}
			return login(user, false);
		});

		server.route("/api/lg/lg_t", call -> {
			JSONObject user = byToken(server, call);
			return user == null ? status(3, "Please log in again.") : login(user, false);
		});

		server.route("/api/lg/sso_lg", call -> {
			JSONObject user = byToken(server, call);
			return user == null ? status(3, "Please log in again.") : login(user, false);
		});

		server.route("/api/lg/logout", call -> {
			JSONObject user = byToken(server, call);
			if (user != null) {
				user.remove("login_token");
				user.remove("session_id");
			}
			return PlatformServer.reply(0, "ok");
		});

		server.route("/api/lg/update_session", call -> {
			JSONObject user = byToken(server, call);
			if (user == null) {
				return PlatformServer.reply(3, "Please log in again.");
			}
			user.put("session_id", random(32));
			return PlatformServer.reply(0, "ok").put("session_id", user.getString("session_id"))
					.put("expire_t", String.valueOf(now() + 3600));
		});

		// a new guest: the account name is its user id, the password is made here and sent back once
		server.route("/api/elg/easy_lg", call -> {
			JSONObject user = newUser(server);
			String pwd = random(8);
			user.put("pwd", md5("kick9:" + pwd)).put("isweak", 1).put("nickname", "Guest" + user.getString("user_id"));
			JSONObject reply = login(user, true);
			reply.getJSONObject("status").put("account", user.getString("user_id")).put("pwd", pwd);
			return reply;
		});

		server.route("/api/reg/email_reg", call -> {
			String email = call.param("email");
			if (email == null || find(server, "email", email) != null) {
				return status(21, "This e-mail address is already registered.");
			}
			JSONObject user = newUser(server);
			user.put("email", email).put("pwd", call.param("pwd")).put("nickname", email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')));
			return login(user, true);
		});

		server.route("/api/reg/phone_reg", call -> {
			String phone = call.param("phone");
			if (phone == null || find(server, "phone", phone) != null) {
				return status(22, "This phone number is already registered.");
			}
			sentCodes.put(phone, code());
			JSONObject reply = status(0, "The verify code has been sent.");
			reply.getJSONObject("status").put("interval", 60);
			return reply;
		});

		server.route("/api/reg/phone_verify", call -> {
			String phone = call.param("phone");
			if (phone == null || !sentCodes.containsKey(phone) || !sentCodes.get(phone).equals(call.param("code"))) {
				return status(23, "The verify code is wrong.");
			}
			if (find(server, "phone", phone) != null) {
				return status(22, "This phone number is already registered.");
			}
			sentCodes.remove(phone);
			JSONObject user = newUser(server);
			user.put("phone", phone).put("pwd", call.param("pwd")).put("nickname", phone);
			return login(user, true);
		});

		server.route("/api/pwd/get_verify_code", call -> {
			String name = call.param("name");
			if (name == null || (find(server, "email", name) == null && find(server, "phone", name) == null)) {
				return status(31, "This account does not exist.");
			}
			sentCodes.put(name, code());
			return status(0, "The verify code has been sent.");
		});

		server.route("/api/pwd/reset_pwd", call -> {
			String name = call.param("name");
			JSONObject user = name == null ? null : find(server, "email", name);
			if (user == null && name != null) {
				user = find(server, "phone", name);
			}
			if (user == null || !sentCodes.containsKey(name) || !sentCodes.get(name).equals(call.param("code"))) {
				return status(23, "The verify code is wrong.");
			}
			sentCodes.remove(name);
			user.put("pwd", call.param("pwd"));
			return status(0, "Your password has been reset.");
		});

		// login with a third-party account: the first login makes a platform account bound to it
		server.route("/api/plg/lg", call -> {
			String pid = call.param("pid");
			String puid = call.param("puid");
			if (pid == null || puid == null) {
				return status(1, "No third-party account.");
			}
			JSONObject user = boundTo(server, pid, puid);
			if (user != null) {
				return login(user, false);
			}
			user = newUser(server);
			user.put("bind", new JSONObject().put(pid, puid));
			profile(user, call);
			return login(user, true);
		});

		server.route("/api/bind/bind_party", call -> {
			JSONObject user = user(server, call);
			String pid = call.param("pid");
			String puid = call.param("puid");
			if (user == null || pid == null || puid == null) {
				return status(3, "Please log in again.");
			}
			JSONObject other = boundTo(server, pid, puid);
			if (other != null && other != user) {
				return status(29, "This account is bound to another user.");
			}
			if (!user.has("bind")) {
				user.put("bind", new JSONObject());
			}
			user.getJSONObject("bind").put(pid, puid);
			user.put("isweak", 0);
			profile(user, call);
			JSONObject reply = status(0, "ok");
			reply.getJSONObject("status").put("uid", user.getString("user_id"))
					.put("nickname", user.optString("nickname")).put("sex", user.optString("sex", "0"))
					.put("thumb", user.optString("thumb"));
			return reply;
		});

		// the third-party profile: the SDK sends it as URI-encoded Base64
		server.route("/api/bind/save_tp_info", call -> {
			JSONObject user = user(server, call);
			String pid = call.param("pid");
			String userinfo = call.param("userinfo");
			if (user == null || pid == null || userinfo == null) {
				return PlatformServer.reply(3, "Please log in again.");
			}
			if (!user.has("tp_info")) {
				user.put("tp_info", new JSONObject());
			}
			byte[] text = Base64.getMimeDecoder().decode(URLDecoder.decode(userinfo, "UTF-8"));
			user.getJSONObject("tp_info").put(pid, new String(text, StandardCharsets.UTF_8));
			return PlatformServer.reply(0, "ok");
		});

		// the profile after sign-up (nickname and sex, sent URI-encoded) and the avatar file "thumb"
		server.route("/user/info_upload/upload", call -> {
			JSONObject user = user(server, call);
			if (user == null) {
				return PlatformServer.reply(1, "Please log in again.");
			}
			if (call.params.containsKey("nickname")) {
				user.put("nickname", URLDecoder.decode(call.params.get("nickname").replace("+", "%2B"), "UTF-8"));
			}
			if (call.params.containsKey("sex")) {
				user.put("sex", call.params.get("sex"));
			}
			JSONObject reply = PlatformServer.reply(0, "ok").put("wel_msg", "Welcome, " + user.optString("nickname") + "!");
			if (call.files.containsKey("thumb")) {
				thumbs.put(user.getString("user_id"), call.files.get("thumb"));
				user.put("thumb", server.url() + "/user/thumb/uid/" + user.getString("user_id") + "/t/" + System.currentTimeMillis());
				reply.put("thumb", user.getString("thumb"));
			}
			return reply;
		});

		server.route("/user/thumb", call -> {
			byte[] thumb = call.param("uid") == null ? null : thumbs.get(call.param("uid"));
			return thumb == null ? PlatformServer.reply(404, "No such avatar.") : thumb;
		});

		// kuid "me" is the asking user; the session id must be the user's current one
		server.route("/user/get", call -> {
			JSONObject me = user(server, call);
			if (me == null || !me.optString("session_id").equals(call.param("sessionid"))) {
				return PlatformServer.reply(4, "Your session has expired. Please log in again.");
			}
			String kuid = call.param("kuid");
			JSONObject user = kuid == null || kuid.equals("me") ? me : server.users.get(kuid);
			if (user == null) {
				return PlatformServer.reply(20, "No such user.");
			}
			JSONObject bind = user.optJSONObject("bind");
			JSONObject bindInfo = new JSONObject()
					.put("fb", bind != null && bind.has(KNInitConfiguration.facebookPid) ? 1 : 0)
					.put("gplus", bind != null && bind.has(KNInitConfiguration.googlePlusPid) ? 1 : 0)
					.put("twitter", bind != null && bind.has(KNInitConfiguration.twitterPid) ? 1 : 0);
			return PlatformServer.reply(0, "ok").put("user", new JSONObject()
					.put("user_id", user.getString("user_id"))
					.put("nickname", user.optString("nickname"))
					.put("sex", user.optString("sex", "0"))
					.put("birthday", user.optString("birthday"))
					.put("thumb", user.optString("thumb"))
					.put("first_region", user.optString("first_region", "{}"))
					.put("last_region", user.optString("last_region", "{}"))
					.put("bind_info", bindInfo));
		});

		// Facebook ids (a URI-encoded Base64 JSON array in "content") -> user ids of the accounts bound to them
		server.route("/api/fb/get_k9ids", call -> {
			String content = call.param("content");
			if (user(server, call) == null || content == null) {
				return PlatformServer.reply(3, "Please log in again.");
			}
			JSONArray ids = new JSONArray(new String(Base64.getMimeDecoder().decode(URLDecoder.decode(content, "UTF-8")),
					StandardCharsets.UTF_8));
			JSONObject data = new JSONObject();
			for (int i = 0; i < ids.length(); i++) {
				JSONObject user = boundTo(server, KNInitConfiguration.facebookPid, ids.getString(i));
				if (user != null) {
					data.put(ids.getString(i), user.getString("user_id"));
				}
			}
			return PlatformServer.reply(0, "ok").put("data", data);
		});

		server.route("/api/start/init", call -> PlatformServer.reply(0, "ok"));
	}

	/** The login answer: {"status": {...}} with the account, a login token and a new session id. */
	private static JSONObject login(JSONObject user, boolean isNew) throws Exception {
		if (!user.has("login_token")) {
			user.put("login_token", random(32));
		}
		user.put("session_id", random(32));
		int state = (user.has("phone") ? 2 : 0) | (user.has("email") ? 4 : 0);
		JSONObject reply = status(0, "ok");
		JSONObject status = reply.getJSONObject("status");
		status.put("uid", user.getString("user_id"))
				.put("nickname", user.optString("nickname"))
				.put("login_token", user.getString("login_token"))
				.put("expire_t1", String.valueOf(now() + 30 * 24 * 3600))
				.put("session_id", user.getString("session_id"))
				.put("expire_t2", String.valueOf(now() + 3600))
				.put("isweak", user.optInt("isweak", 0))
				.put("weak_pop_time_limit", 24)
				.put("user_state", String.valueOf(state));
		if (isNew) {
			status.put("isnew", 1);
		}
		return reply;
	}

	private static JSONObject status(int error, String msg) throws Exception {
		return new JSONObject().put("status", PlatformServer.reply(error, msg));
	}

	/** A new account with the next 8-digit user id. */
	private static JSONObject newUser(PlatformServer server) throws Exception {
		synchronized (server.users) {
			String uid = String.valueOf(10000001 + server.users.size());
			JSONObject user = new JSONObject().put("user_id", uid).put("sex", "0").put("isweak", 0);
			server.users.put(uid, user);
			return user;
		}
	}

	/** The nickname, sex and avatar a third-party login or bind sends; "0" stands for none. */
	private static void profile(JSONObject user, PlatformServer.Call call) throws Exception {
		String nickname = call.param("nickname");
		if (nickname != null && !nickname.equals("0") && user.optString("nickname").isEmpty()) {
			user.put("nickname", nickname);
		}
		if (!user.has("nickname")) {
			user.put("nickname", "Player" + user.getString("user_id"));
		}
		if (call.param("sex") != null) {
			user.put("sex", call.param("sex"));
		}
		String thumb = call.param("thumb");
		if (thumb != null && !thumb.equals("0") && user.optString("thumb").isEmpty()) {
			user.put("thumb", thumb);
		}
	}

	/** The account of the request's uid, or null. */
	private static JSONObject user(PlatformServer server, PlatformServer.Call call) {
		String uid = call.param("uid");
		return uid == null ? null : server.users.get(uid);
	}

	/** The account of the request's uid when login_token is its token, or null. */
	private static JSONObject byToken(PlatformServer server, PlatformServer.Call call) {
		JSONObject user = user(server, call);
		String token = call.param("login_token");
		return user != null && token != null && token.equals(user.optString("login_token", null)) ? user : null;
	}

	private static JSONObject find(PlatformServer server, String field, String value) {
		return server.userBy(field, value);
	}

	/** The account bound to the third-party account puid of party pid, or null. */
	private static JSONObject boundTo(PlatformServer server, String pid, String puid) {
		for (JSONObject user : server.users.values()) {
			JSONObject bind = user.optJSONObject("bind");
			if (bind != null && puid.equals(bind.optString(pid, null))) {
				return user;
			}
		}
		return null;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String code() {
		return String.valueOf(100000 + RANDOM.nextInt(900000));
	}

	private static String random(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
