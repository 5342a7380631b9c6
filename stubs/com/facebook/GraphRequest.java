/*
 * Stand-in for the Facebook SDK's GraphRequest, written from its callers (the login, bind and
 * share-bind controllers, FacebookFriendInviteController, Share) and the stand-in
 * GameRequestDialog. The real class sends the request to Facebook's Graph API; this one answers it
 * in process, on the main looper as the real callbacks arrive, from the data it holds for the
 * signed-in user (the user of the request's AccessToken):
 *   GET me (newMeRequest) and GET {user id}      the user's profile (e-mail only with "email")
 *   GET me/friends (fields, limit, offset)       a page of the friends, with summary.total_count
 *   GET me/apprequests                           the app requests sent to the user
 *   GET {request id} / DELETE {request id}       one app request / removes it
 *   POST me/apprequests (to, message, data,      sends an app request (the GameRequestDialog)
 *     action_type, object_id)
 *   POST me/og.likes (object)                    answers the new like's id; needs "publish_actions"
 * A request without a token, or for another path, answers an error and no JSON.
 * The user's profile is made from the user id; friends are only those a test adds with
 * addFriend(id, name) (test-only; nothing in the app calls it), so a new user has none.
 */
package com.facebook;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private static final List<JSONObject> friends = new ArrayList<JSONObject>();
	private static final List<JSONObject> appRequests = new ArrayList<JSONObject>();
	private static long lastId = System.currentTimeMillis();

	private final AccessToken accessToken;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				if (callback != null) {
					callback.onCompleted(response.getJSONObject(), response);
				}
			}
		});
	}

	public static void executeBatchAsync(GraphRequest... requests) {
		// Each request is posted and answered on its own; the real call sends them as one batch
		// and returns its GraphRequestAsyncTask.
		for (GraphRequest request : requests) {
			request.executeAsync();
		}
	}

	public void executeAsync() {
		// Returns nothing, where the real executeAsync returns the GraphRequestAsyncTask that runs
		// the request.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphResponse response = answer();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	/** Test-only: makes the user with this id and name a friend of whoever signs in. */
	public static synchronized void addFriend(String id, String name) {
		try {
			friends.add(profile(id, name));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private GraphResponse answer() {
		synchronized (GraphRequest.class) {
			if (accessToken == null) {
				return error(104, "An access token is required to request this resource.");
			}
			String me = accessToken.getUserId();
			String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
			String[] parts = path.split("/");
			String node = parts[0].equals("me") ? me : Uri.decode(parts[0]);
			String edge = parts.length > 1 ? parts[1] : "";
			try {
				if (edge.isEmpty()) {
					return answerNode(me, node);
				} else if (node.equals(me) && parts.length == 2) {
					if (edge.equals("friends") && httpMethod == HttpMethod.GET) {
						return answerFriends();
					} else if (edge.equals("apprequests") && httpMethod == HttpMethod.GET) {
						JSONArray data = new JSONArray();
						for (JSONObject request : appRequests) {
							if (request.getJSONObject("to").getString("id").equals(me)) {
								data.put(request);
							}
						}
						return new GraphResponse(new JSONObject().put("data", data), null);
					} else if (edge.equals("apprequests") && httpMethod == HttpMethod.POST) {
						return sendAppRequest(me);
					} else if (edge.equals("og.likes") && httpMethod == HttpMethod.POST) {
						if (!accessToken.getPermissions().contains("publish_actions")) {
							return error(200, "(#200) Requires extended permission: publish_actions");
						}
						return new GraphResponse(new JSONObject().put("id", nextId()), null);
					}
				}
				return error(2500, "Unknown path components: /" + path);
			} catch (JSONException e) {
				return error(1, e.getMessage());
			}
		}
	}

	private GraphResponse answerNode(String me, String node) throws JSONException {
		if (httpMethod == HttpMethod.GET) {
			if (node.equals(me)) {
				JSONObject user = profile(me, nameOf(me));
				if (accessToken.getPermissions().contains("email")) {
					user.put("email", "fb" + me + "@example.com");
				}
				return new GraphResponse(user, null);
			}
			for (JSONObject friend : friends) {
				if (friend.getString("id").equals(node)) {
					return new GraphResponse(new JSONObject(friend.toString()), null);
				}
			}
		}
		List<JSONObject> matches = findAppRequests(me, node);
		if (!matches.isEmpty() && httpMethod == HttpMethod.GET) {
			return new GraphResponse(new JSONObject(matches.get(0).toString()), null);
		} else if (!matches.isEmpty() && httpMethod == HttpMethod.DELETE) {
			appRequests.removeAll(matches);
			return new GraphResponse(new JSONObject().put("success", true), null);
		}
		return error(803, "(#803) Some of the aliases you requested do not exist: " + node);
	}

	/**
	 * An app request is held once per recipient, with the id "{request id}_{recipient id}"; the
	 * bare request id names the recipient copies, the signed-in user's own first.
	 */
	private static List<JSONObject> findAppRequests(String me, String id) throws JSONException {
		List<JSONObject> matches = new ArrayList<JSONObject>();
		for (JSONObject request : appRequests) {
			String requestId = request.getString("id");
			if (requestId.equals(id)) {
				matches.add(request);
				return matches;
			}
			if (requestId.startsWith(id + "_")) {
				if (request.getJSONObject("to").getString("id").equals(me)) {
					matches.add(0, request);
				} else {
					matches.add(request);
				}
			}
		}
		return matches;
	}

	private GraphResponse answerFriends() throws JSONException {
		int limit = Integer.parseInt(parameters.getString("limit", "25"));
		int offset = Integer.parseInt(parameters.getString("offset", "0"));
		String fields = parameters.getString("fields");
		JSONArray data = new JSONArray();
		for (int i = offset; i < friends.size() && i < offset + limit; i++) {
			data.put(select(friends.get(i), fields));
		}
		// The page has no paging cursors, which the real Graph API adds; callers move on with
		// offset.
		JSONObject page = new JSONObject().put("data", data);
		page.put("summary", new JSONObject().put("total_count", friends.size()));
		return new GraphResponse(page, null);
	}

	private GraphResponse sendAppRequest(String me) throws JSONException {
		String to = parameters.getString("to", "");
		if (to.isEmpty()) {
			return error(100, "(#100) Param to must be non-empty");
		}
		Context context = FacebookSdk.getApplicationContext();
		JSONObject application = new JSONObject().put("id", FacebookSdk.getApplicationId());
		if (context != null) {
			application.put("name", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String requestId = nextId();
		JSONArray recipients = new JSONArray();
		for (String recipient : to.split(",")) {
			recipient = recipient.trim();
			JSONObject request = new JSONObject().put("id", requestId + "_" + recipient);
			request.put("application", application);
			request.put("from", new JSONObject().put("id", me).put("name", nameOf(me)));
			request.put("to", new JSONObject().put("id", recipient).put("name", nameOf(recipient)));
			request.put("message", parameters.getString("message", ""));
			request.put("created_time", format.format(new Date()));
			if (parameters.containsKey("data")) {
				request.put("data", parameters.getString("data"));
			}
			if (parameters.containsKey("action_type")) {
				request.put("action_type", parameters.getString("action_type"));
				request.put("object", new JSONObject().put("id", parameters.getString("object_id")));
			}
			appRequests.add(request);
			recipients.put(recipient);
		}
		return new GraphResponse(new JSONObject().put("request", requestId).put("to", recipients), null);
	}

	private String nameOf(String id) throws JSONException {
		if (id.equals(accessToken.getUserId())) {
			return "Facebook User " + id.substring(Math.max(0, id.length() - 4));
		}
		for (JSONObject friend : friends) {
			if (friend.getString("id").equals(id)) {
				return friend.getString("name");
			}
		}
		return "";
	}

	private static JSONObject profile(String id, String name) throws JSONException {
		int space = name.indexOf(' ');
		JSONObject user = new JSONObject().put("id", id).put("name", name);
		user.put("first_name", space < 0 ? name : name.substring(0, space));
		user.put("last_name", space < 0 ? "" : name.substring(space + 1));
		user.put("link", "https://www.facebook.com/" + id);
		user.put("picture", new JSONObject().put("data",
				new JSONObject().put("url", "https://graph.facebook.com/" + id + "/picture")));
		return user;
	}

	/** Keeps the comma-separated fields asked for (and the id); all of them when none are asked. */
	private static JSONObject select(JSONObject object, String fields) throws JSONException {
		JSONObject selected = new JSONObject(object.toString());
		if (fields != null) {
			List<String> keep = Arrays.asList(("id," + fields).split(","));
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				if (!keep.contains(key)) {
					selected.remove(key);
				}
			}
		}
		return selected;
	}

	private static String nextId() {
		lastId = Math.max(lastId + 1, System.currentTimeMillis());
		return String.valueOf(lastId);
	}

	private static GraphResponse error(int code, String message) {
		return new GraphResponse(null, new FacebookRequestError(code, "OAuthException", message));
	}
}
