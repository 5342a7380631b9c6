/*
 * Stand-in for the dashboard part of the platform's own game server (CHAT_DOMAIN, PF_DOMAIN and
 * FORUM_DOMAIN in com.ixnovio.platform.helper.Constants): the float menu bar, home activities,
 * hot threads and the forum pages, the user's level and time, communities, the game list, banners
 * and game detail, and the periodic pull with its cross-promotion of the other games. Answers carry
 * the fields the SDK reads, made from the request and from the accounts in server.users (fields as
 * LoginRoutes and ProfileRoutes keep them: nickname, thumb, effect, email, "msgs", "cs_msgs",
 * "apps"). The games are those the accounts have played and the apps (appid) that have called this
 * server; the forum's threads are one welcome thread per account. Image addresses are left empty,
 * which the SDK shows as its default images, except the cross-promotion's pictures: plain PNGs.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DashboardRoutes {

	/** Menu bar items by tag: 1 HOME ... 9 CHATROOM, as the float menu maps them to pages. */
	private static final String[] MENU_TEXTS = {"HOME", "FORUM", "PROFILE", "GAMES", "TOOLSET", "FAQ", "COMMUNITY",
			"NOTIFICATION", "CHATROOM"};

	private DashboardRoutes() {
	}

	public static void register(final PlatformServer server) {
		// apps (appid) that have called the server: they make up the game list
		final Set<String> games = ConcurrentHashMap.newKeySet();
		// home activities each user has read: user id -> activity ids
		final Map<String, Set<String>> readActivities = new ConcurrentHashMap<String, Set<String>>();
		// when each account's welcome thread was posted, in seconds: user id -> time
		final Map<String, Long> threadTimes = new ConcurrentHashMap<String, Long>();

		server.route("/menubar/get", call -> {
			seen(games, call);
			if (user(server, call) == null) {
				return PlatformServer.reply(1, "unknown user");
			}
			JSONArray data = new JSONArray();
			for (int i = 0; i < MENU_TEXTS.length; i++) {
				data.put(new JSONObject().put("icon", "").put("text", MENU_TEXTS[i]).put("tag", i + 1));
			}
			return PlatformServer.reply(0, "ok").put("data", data);
		});

		// the older activity list: a plain array
		server.route("/activity/get", call -> {
			seen(games, call);
			if (user(server, call) == null) {
				return PlatformServer.reply(1, "unknown user");
			}
			JSONArray data = new JSONArray();
			for (JSONObject activity : activities(server, call)) {
				data.put(new JSONObject().put("img", activity.getString("img")).put("title", activity.getString("title"))
						.put("url", activity.getString("url")).put("type", activity.getInt("type")));
			}
			return PlatformServer.reply(0, "ok").put("data", data);
		});

		server.route("/activity/get_activity", call -> {
			seen(games, call);
			String uid = call.param("uid");
			if (user(server, call) == null) {
				return PlatformServer.reply(1, "unknown user");
			}
			Set<String> read = readActivities.getOrDefault(uid, Set.of());
			JSONArray list = new JSONArray();
			int unread = 0;
			for (JSONObject activity : activities(server, call)) {
				boolean isRead = read.contains(activity.getString("id"));
				if (!isRead) {
					unread++;
				}
				list.put(activity.put("status", isRead ? 0 : 1).put("is_read", isRead ? 1 : 0));
			}
			JSONObject data = new JSONObject().put("unread_num", unread).put("status", unread > 0 ? 1 : 0)
					.put("list", list);
			return PlatformServer.reply(0, "ok").put("data", data);
		});

		server.route("/activity/set_activity_readed", call -> {
			String uid = call.param("uid");
			String id = call.param("activity_id");
			if (user(server, call) == null || id == null) {
				return PlatformServer.reply(1, "unknown user or activity");
			}
			readActivities.computeIfAbsent(uid, key -> ConcurrentHashMap.newKeySet()).add(id);
			return PlatformServer.reply(0, "ok");
		});

		server.route("/activity/page/", call -> page("Activity " + call.path.substring("/activity/page/".length()),
				"<p>This activity of game " + escape(call.param("appid")) + " runs until further notice.</p>"));

		// hot threads of the forum, read by the home page (no envelope but "code")
		server.route("/hot_note.php", call -> {
			JSONArray msg = new JSONArray();
			for (JSONObject thread : threads(server, threadTimes, call.param("appid"))) {
				msg.put(thread);
			}
			return new JSONObject().put("code", 0).put("msg", msg);
		});

		// the forum itself, shown in a WebView: the thread list, or one thread with t
		server.route("/api.php", call -> {
			String appid = call.param("appid");
			boolean guest = "1".equals(call.param("isguest"));
			String query = "&username=" + encode(call.param("username")) + "&token=" + encode(call.param("token"))
					+ "&appid=" + encode(appid) + "&key=" + encode(call.param("key")) + (guest ? "&isguest=1" : "");
			StringBuilder body = new StringBuilder();
			String t = call.param("t");
			for (JSONObject thread : threads(server, threadTimes, appid)) {
				String link = thread.getString("url").replace("viewtopic.php?", "api.php?");
				if (t == null) {
					body.append("<p><a href=\"").append(link).append(query).append("\">")
							.append(escape(thread.getString("topic_title"))).append("</a> (")
							.append(thread.getString("topic_replies")).append(" replies)</p>");
				} else if (link.endsWith("&t=" + t)) {
					body.append("<h2>").append(escape(thread.getString("topic_title"))).append("</h2><p>")
							.append(escape(thread.getString("contents"))).append("</p><p>by ")
							.append(escape(thread.getJSONObject("user_info").getString("nickname"))).append("</p>");
				}
			}
			if (guest) {
				// a guest must bind an account before posting
				body.append("<button onclick=\"android.jsMethod('isguest')\">Reply</button>");
			} else {
				body.append("<p>Signed in as ").append(escape(call.param("username"))).append("</p>");
			}
			return page("Forum of game " + escape(appid), body.toString());
		});

		// /user/plantform_time/get/{uid}/{key}/{appid}: the user's level, unread messages and looks
		server.route("/user/plantform_time/get", call -> {
			String[] parts = call.path.substring("/user/plantform_time/get".length()).split("/");
			JSONObject user = parts.length > 1 ? server.users.get(parts[1]) : null;
			if (user == null) {
				return PlatformServer.reply(1, "unknown user");
			}
			int level = user.optInt("level", 1);
			return new JSONObject().put("nickname", user.optString("nickname", ""))
					.put("thumb", user.optString("thumb", ""))
					.put("effect", user.optString("effect", "0"))
					.put("msg_num", unread(user.optJSONArray("msgs"), "is_read"))
					.put("level", level)
					.put("onlinetime", user.optLong("onlinetime", 0))
					.put("level_icon", levelIcon(level));
		});

		server.route("/community/get", call -> {
			seen(games, call);
			if (user(server, call) == null) {
				return PlatformServer.reply(1, "unknown user");
			}
			String appid = call.param("appid");
			JSONArray data = new JSONArray();
			data.put(new JSONObject().put("icon", "").put("bg_img", "").put("type", "2")
					.put("title", "Game " + appid + " players")
					.put("url", server.url() + "/community/page/" + appid));
			data.put(new JSONObject().put("icon", "").put("bg_img", "").put("type", "1")
					.put("title", "Game " + appid + " news")
					.put("url", server.url() + "/community/page/" + appid + "?news=1"));
			return PlatformServer.reply(0, "ok").put("data", data);
		});

		server.route("/community/page/", call -> {
			String appid = call.path.substring("/community/page/".length());
			StringBuilder body = new StringBuilder();
			for (JSONObject user : server.users.values()) {
				body.append("<p>").append(escape(user.optString("nickname", user.optString("user_id", "")))).append("</p>");
			}
			return page(call.param("news") != null ? "News of game " + escape(appid) : "Players of game " + escape(appid),
					body.toString());
		});

		server.route("/game/game/get_list", call -> {
			seen(games, call);
			if (user(server, call) == null) {
				return PlatformServer.reply(1, "unknown user");
			}
			JSONArray game = new JSONArray();
			for (String appid : games(server, games)) {
				game.put(new JSONObject().put("icon", "").put("app_id", appid).put("name", "Game " + appid)
						.put("user_num", players(server, appid)));
			}
			return PlatformServer.reply(0, "ok")
					.put("game", new JSONObject().put("count", String.valueOf(game.length())).put("game", game));
		});

		// banners: each game (type 1, val = app id), then the community page (type 2, val = url-encoded url)
		server.route("/ad/banner/get_glist", call -> {
			seen(games, call);
			if (user(server, call) == null) {
				return PlatformServer.reply(1, "unknown user");
			}
			JSONArray banner = new JSONArray();
			for (String appid : games(server, games)) {
				banner.put(new JSONObject().put("thumb", "").put("type", "1").put("val", appid));
			}
			banner.put(new JSONObject().put("thumb", "").put("type", "2")
					.put("val", encode(server.url() + "/community/page/" + call.param("appid"))));
			return PlatformServer.reply(0, "ok")
					.put("banners", new JSONObject().put("count", String.valueOf(banner.length())).put("banner", banner));
		});

		server.route("/game/game/get", call -> {
			seen(games, call);
			String gid = call.param("gid");
			if (user(server, call) == null || gid == null) {
				return PlatformServer.reply(1, "unknown user or game");
			}
			int players = players(server, gid);
			JSONObject game = new JSONObject().put("icon", "").put("app_id", gid).put("name", "Game " + gid)
					.put("des", "Game " + gid + " on the platform, played by " + players + " players.")
					.put("user_num", players);
			for (int i = 1; i < 6; i++) {
				game.put("pic" + i, "");
			}
			return PlatformServer.reply(0, "ok").put("game", game);
		});

		// the periodic pull: unread counts, how customer service is reached (type 0: chat) and the
		// cross-promotion: each other game, with its top (pic1), center (pic2) and bottom (pic3) pictures
		server.route("/sys/data/get", call -> {
			seen(games, call);
			JSONObject user = user(server, call);
			if (user == null) {
				return PlatformServer.reply(1, "unknown user");
			}
			JSONArray xpromo = new JSONArray();
			for (String appid : games(server, games)) {
				if (!appid.equals(call.param("appid"))) {
					JSONObject ad = new JSONObject().put("id", xpromo.length() + 1).put("app_id", appid);
					for (int i = 1; i < 4; i++) {
						ad.put("pic" + i, server.url() + "/xp/pic/" + appid + "_" + i + ".png");
					}
					xpromo.put(ad);
				}
			}
			return PlatformServer.reply(0, "ok")
					.put("sys_msg_count", String.valueOf(unread(user.optJSONArray("msgs"), "is_read")))
					.put("cs_msg_count", String.valueOf(unread(user.optJSONArray("cs_msgs"), "read")))
					.put("cs_info", new JSONObject().put("type", "0"))
					.put("xp", new JSONObject().put("xpromo", xpromo));
		});

		// /xp/pic/{appid}_{n}.png: a cross-promotion picture, a plain disc in the game's own colour
		server.route("/xp/pic/", call -> {
			String appid = call.path.substring("/xp/pic/".length()).split("_")[0];
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setColor(Color.getHSBColor(appid.hashCode() % 360 / 360f, 0.6f, 0.9f));
			graphics.fillOval(8, 8, 48, 48);
			graphics.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		});
	}

	/** The account of the request's uid, or null. */
	private static JSONObject user(PlatformServer server, PlatformServer.Call call) {
		String uid = call.param("uid");
		return uid == null ? null : server.users.get(uid);
	}

	/** The games: those the accounts have played (their "apps", kept by ProfileRoutes) and those that called. */
	private static Set<String> games(PlatformServer server, Set<String> called) throws Exception {
		Set<String> all = new LinkedHashSet<String>();
		for (JSONObject user : server.users.values()) {
			JSONArray apps = user.optJSONArray("apps");
			for (int i = 0; apps != null && i < apps.length(); i++) {
				all.add(apps.getJSONObject(i).getString("app_id"));
			}
		}
		all.addAll(called);
		return all;
	}

	/** How many accounts have played the game appid. */
	private static int players(PlatformServer server, String appid) throws Exception {
		int players = 0;
		for (JSONObject user : server.users.values()) {
			JSONArray apps = user.optJSONArray("apps");
			for (int i = 0; apps != null && i < apps.length(); i++) {
				if (appid.equals(apps.getJSONObject(i).getString("app_id"))) {
					players++;
					break;
				}
			}
		}
		return players;
	}

	/** The messages of a list (ProfileRoutes' "msgs" or "cs_msgs") whose flag is not set. */
	private static int unread(JSONArray messages, String flag) {
		int unread = 0;
		for (int i = 0; messages != null && i < messages.length(); i++) {
			Object value = messages.optJSONObject(i).opt(flag);
			if (!"1".equals(String.valueOf(value)) && !Boolean.TRUE.equals(value)) {
				unread++;
			}
		}
		return unread;
	}

	private static void seen(Set<String> games, PlatformServer.Call call) {
		String appid = call.param("appid");
		if (appid != null) {
			games.add(appid);
		}
	}

	/** The home activities of the requesting game: a page in the dashboard (type 2) and one in the browser (0). */
	private static List<JSONObject> activities(PlatformServer server, PlatformServer.Call call) throws Exception {
		String appid = call.param("appid");
		List<JSONObject> list = new ArrayList<JSONObject>();
		list.add(new JSONObject().put("id", "1").put("img", "").put("type", 2)
				.put("title", "Game " + appid + " event").put("url", server.url() + "/activity/page/1?appid=" + appid));
		list.add(new JSONObject().put("id", "2").put("img", "").put("type", 0)
				.put("title", "Game " + appid + " news").put("url", server.url() + "/activity/page/2?appid=" + appid));
		return list;
	}

	/** One welcome thread per account, by that account. */
	private static List<JSONObject> threads(PlatformServer server, Map<String, Long> threadTimes, String appid) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map.Entry<String, JSONObject> entry : server.users.entrySet()) {
			JSONObject user = entry.getValue();
			String nickname = user.optString("nickname", entry.getKey());
			int level = user.optInt("level", 1);
			JSONObject userInfo = new JSONObject().put("nickname", nickname).put("thumb", user.optString("thumb", ""))
					.put("effect", user.optString("effect", "0")).put("level_icon", levelIcon(level));
			list.add(new JSONObject().put("topic_title", "Welcome " + nickname)
					.put("contents", nickname + " joined the forum of game " + appid + ".")
					.put("topic_replies", "0").put("topic_views", "1")
					.put("topic_time", String.valueOf(threadTimes.computeIfAbsent(entry.getKey(),
							key -> System.currentTimeMillis() / 1000)))
					.put("url", "viewtopic.php?f=" + appid + "&t=" + entry.getKey())
					.put("user_info", userInfo));
		}
		return list;
	}

	/** Level icons: each crown is 64 levels, each sun 16, each moon 4, each star 1. */
	private static JSONObject levelIcon(int level) throws Exception {
		return new JSONObject().put("crown", level / 64).put("sun", level % 64 / 16).put("moon", level % 16 / 4)
				.put("stars", level % 4);
	}

	private static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
				+ body + "</body></html>";
	}

	private static String encode(String text) throws Exception {
		return URLEncoder.encode(text == null ? "" : text, "UTF-8");
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
