/*
 * Stand-in for the chat room and tool set part of the platform's own game server (CHAT_DOMAIN in
 * com.ixnovio.platform.helper.Constants): the room's messages (receive and send), the keyword
 * effects ("smilies") and the tool set. Answers carry the fields the SDK reads, made from the
 * request and from the accounts in server.users. Each server has one room (room(server)): its
 * messages are the ones sent to it; its effects are the ones the operator (a test) adds to
 * room(server).effects; the tool set lists the games (appid) that have played, as the profile
 * records them in each account's "apps".
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatRoutes {

	/** One chat room: its messages in the order sent, the keyword effects, and who polled when. */
	public static final class Room {
		/** id, user_id, type (2 a user's message; 3 horn, 4 gift, 5 card), content, pic, time, ext_info. */
		public final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<JSONObject>());
		/** id, key (the keyword), url (the falling picture), ext, time (seconds it was added). */
		public final List<JSONObject> effects = Collections.synchronizedList(new ArrayList<JSONObject>());
		final Map<String, Long> polled = new ConcurrentHashMap<String, Long>();
	}

	private static final Map<PlatformServer, Room> rooms = Collections.synchronizedMap(new WeakHashMap<PlatformServer, Room>());

	private ChatRoutes() {
	}

	/** The server's chat room. */
	public static Room room(PlatformServer server) {
		synchronized (rooms) {
			Room room = rooms.get(server);
			if (room == null) {
				room = new Room();
				rooms.put(server, room);
			}
			return room;
		}
	}

	public static void register(final PlatformServer server) {
		final Room room = room(server);

		// history 0: the messages after id (the last 20 when id is 0); history 1: the 20 before id
		server.route("/chat/get_message", call -> {
			String uid = call.param("uid");
			if (uid == null || !server.users.containsKey(uid)) {
				return PlatformServer.reply(1, "unknown user");
			}
			long now = System.currentTimeMillis();
			room.polled.put(uid, now);
			int online = 0;
			for (long time : room.polled.values()) {
				online += now - time < 30000 ? 1 : 0;
			}
			int id = call.param("id") == null ? 0 : (int) Double.parseDouble(call.param("id"));
			boolean history = "1".equals(call.param("history"));
			List<JSONObject> all;
			synchronized (room.messages) {
				all = new ArrayList<JSONObject>(room.messages);
			}
			List<JSONObject> chosen = new ArrayList<JSONObject>();
			for (JSONObject message : all) {
				int messageId = message.getInt("id");
				if (history ? messageId < id : id == 0 || messageId > id) {
					chosen.add(message);
				}
			}
			if (history || id == 0) {
				chosen = chosen.subList(Math.max(0, chosen.size() - 20), chosen.size());
			} else {
				chosen = chosen.subList(0, Math.min(20, chosen.size()));
			}
			JSONArray data = new JSONArray();
			for (JSONObject message : chosen) {
				String sender = message.getString("user_id");
				JSONObject user = server.users.get(sender);
				boolean own = sender.equals(uid);
				int type = message.getInt("type");
				JSONObject one = new JSONObject().put("id", message.getInt("id"))
						.put("type", own && type == 2 ? 1 : type).put("is_sender", own ? "1" : "0")
						.put("content", message.optString("content")).put("pic", message.optString("pic"))
						.put("time", message.getString("time")).put("user_id", sender)
						.put("thumb", user == null ? "" : user.optString("thumb", ""))
						.put("nick_name", user == null ? "" : user.optString("nickname", ""));
				if (message.has("ext_info")) {
					one.put("ext_info", message.getJSONObject("ext_info"));
				}
				data.put(one);
			}
			return PlatformServer.reply(0, "ok").put("online_users", online).put("data", data);
		});

		// POST: a text ("msg", url-encoded, with the sender's "android_send_id") or a picture (file "thumb")
		server.route("/chat/send_message", call -> {
			String uid = call.param("uid");
			if (uid == null || !server.users.containsKey(uid)) {
				return PlatformServer.reply(1, "unknown user");
			}
			JSONObject message = new JSONObject().put("user_id", uid).put("type", 2)
					.put("time", String.valueOf(System.currentTimeMillis() / 1000)).put("content", "").put("pic", "");
			if (call.files.containsKey("thumb")) {
				message.put("pic", ProfileRoutes.pictureUrl(server, "chat/" + uid, call.files.get("thumb")));
			} else if (call.param("msg") != null && !ProfileRoutes.decode(call.param("msg")).trim().isEmpty()) {
				message.put("content", ProfileRoutes.decode(call.param("msg")));
			} else {
				return PlatformServer.reply(25, "The message is empty.");
			}
			synchronized (room.messages) {
				message.put("id", room.messages.size() + 1);
				room.messages.add(message);
			}
			JSONObject answer = PlatformServer.reply(0, "ok").put("id", message.getInt("id"));
			if (call.param("android_send_id") != null) {
				answer.put("android_send_id", call.param("android_send_id"));
			}
			if (!message.getString("pic").isEmpty()) {
				answer.put("pic", message.getString("pic"));
			}
			return answer;
		});

		// the effects added after time (seconds; all without it); error 1: nothing new
		server.route("/chat/get_smilies", call -> {
			String uid = call.param("uid");
			if (uid == null || !server.users.containsKey(uid)) {
				return PlatformServer.reply(1, "unknown user");
			}
			long since = call.param("time") == null ? -1 : (long) Double.parseDouble(call.param("time"));
			JSONArray data = new JSONArray();
			synchronized (room.effects) {
				for (JSONObject effect : room.effects) {
					if (effect.optLong("time", 0) > since) {
						data.put(new JSONObject().put("_id", new JSONObject().put("$id", effect.getString("id")))
								.put("key", effect.getString("key")).put("url", effect.getString("url"))
								.put("ext", effect.optString("ext", "")));
					}
				}
			}
			if (data.length() == 0) {
				return PlatformServer.reply(1, "no new effects");
			}
			return PlatformServer.reply(0, "ok").put("data", data);
		});

		// the tool set: the games played on the platform, each opened in the store by its id
		server.route("/toolset/", call -> {
			String uid = call.param("uid");
			if (uid == null || !server.users.containsKey(uid)) {
				return PlatformServer.reply(1, "unknown user");
			}
			Set<String> games = new LinkedHashSet<String>();
			int players = 0;
			for (JSONObject user : server.users.values()) {
				JSONArray apps = user.optJSONArray("apps");
				players++;
				for (int i = 0; apps != null && i < apps.length(); i++) {
					games.add(apps.getJSONObject(i).getString("app_id"));
				}
			}
			if (call.param("appid") != null) {
				games.add(call.param("appid"));
			}
			JSONArray data = new JSONArray();
			for (String appid : games) {
				data.put(new JSONObject().put("icon", "").put("title", "Game " + appid)
						.put("content", "Game " + appid + " on the platform of " + players + " players.")
						.put("url", "market://details?id=" + appid));
			}
			return PlatformServer.reply(0, "ok").put("data", data);
		});
	}
}
