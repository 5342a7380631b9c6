/*
 * Sends each Facebook job from the native side over the bridge and checks the replies NativeSide
 * records. GraphRequest here keeps static friends and appRequests lists that setUp empties, and
 * the platform server starts fresh for every test. Jobs with a screen start
 * KNPlatformShareActivity, which openStartedScreen builds the way the system would; the others
 * answer directly. Helpers log in a guest player, sign in to Facebook, bind another account to a
 * Facebook id, and run Graph requests to the end by waiting on their callbacks.
 */
package com.ixnovio.platform.api.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.PopupWindow;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.LikeView;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.share.activity.KNPlatformShareActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.PlatformServer;
import testsupport.NativeSide;
import testsupport.StandIns;

/** The game's Facebook jobs through the bridge: sharing, invites, friends, requests and the like button. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public class FacebookSocialTest {

	private PlatformServer server;
	private AppActivity game;

	@Before
	public void startGame() throws Exception {
		NativeSide.received.clear();
		// Logging out drops any access token left by an earlier test, so tests that never sign in
		// really run with no Facebook session.
		LoginManager.getInstance().logOut();
		// the stand-in Graph keeps its friends and requests for the whole run: start each test with none
		for (String name : new String[] {"friends", "appRequests"}) {
			// The lists are private static fields, so reflection is the only way in. Without
			// clearing them, friends and requests from one test would appear in the next.
			Field field = GraphRequest.class.getDeclaredField(name);
			field.setAccessible(true);
			((List<?>) field.get(null)).clear();
		}
		server = StandIns.startServer();
		// The game starts with a plain explicit intent. Only the request-link test builds it from
		// a view intent instead.
		game = startGame(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// ---- sharing

	@Test
	public void shareLinkPostsAndTellsNative() throws Exception {
		// The link share carries a url, title and description. The test expects a complete reply
		// and the share screen finishing itself.
		send("facebook_share_method", "{\"type\":\"1\",\"contentUrl\":\"https://www.example.com/game\","
				+ "\"contentTitle\":\"My game\",\"contentDescription\":\"Play it\"}");
		Activity share = openStartedScreen(game);

		assertNotNull(NativeSide.awaitReply("facebook_share_complete_method"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void shareVideoPostsAndTellsNative() throws Exception {
		send("facebook_share_method", "{\"type\":\"3\",\"videoUrl\":\"/sdcard/replay.mp4\",\"contentTitle\":\"Replay\"}");
		openStartedScreen(game);

		assertNotNull(NativeSide.awaitReply("facebook_share_complete_method"));
		// reply with start index 0 looks through every message recorded so far. Null means no
		// share error was sent alongside the complete reply.
		assertNull(NativeSide.reply("facebook_share_error_method", 0));
	}

	@Test
	public void sharePhotosWithoutAPhotoIsAnError() throws Exception {
		// A photo share given only a url has no photo to post. The test expects error code -1005,
		// no complete reply, and the screen finishing.
		send("facebook_share_method", "{\"type\":\"2\",\"contentUrl\":\"https://www.example.com/game\"}");
		Activity share = openStartedScreen(game);

		JSONObject error = NativeSide.awaitReply("facebook_share_error_method");
		assertEquals(-1005, error.getInt("code"));
		assertNull(NativeSide.reply("facebook_share_complete_method", 0));
		assertTrue(share.isFinishing());
	}

	// ---- invites

	@Test
	public void friendInviteSendsTheRequestToTheFriend() throws Exception {
		signInToFacebook();
		// addFriend puts the friend into GraphRequest's list, so the invite's to id is a known
		// friend.
		GraphRequest.addFriend("200001", "Ann Friend");

		send("facebook_friend_invite_method", "{\"title\":\"Join\",\"message\":\"Come play\",\"data\":\"gift-7\",\"to\":\"200001\"}");
		openStartedScreen(game);

		// The returned requestId is read back with a Graph GET. This shows the request was stored
		// with the chosen recipient and the data the game passed.
		String requestId = NativeSide.awaitReply("facebook_friend_invite_complete_method").getString("requestId");
		JSONObject sent = graph(AccessToken.getCurrentAccessToken(), requestId, HttpMethod.GET).getJSONObject();
		assertEquals("200001", sent.getJSONObject("to").getString("id"));
		assertEquals("gift-7", sent.getString("data"));
	}

	@Test
	public void friendInviteWithoutFacebookSignsInAndBindsThePlayerFirst() throws Exception {
		String uid = login();
		GraphRequest.addFriend("200001", "Ann Friend");

		send("facebook_friend_invite_method", "{\"message\":\"Come play\",\"to\":\"200001\"}");
		openStartedScreen(game);

		assertNotNull(NativeSide.awaitReply("facebook_friend_invite_complete_method").getString("requestId"));
		// Only the platform login ran, with no Facebook session. After the invite the player's
		// server record must hold the Facebook user id under the facebookPid key of its bind
		// object.
		assertEquals(AccessToken.getCurrentAccessToken().getUserId(),
				server.users.get(uid).getJSONObject("bind").getString(KNInitConfiguration.facebookPid));
	}

	@Test
	public void friendInviteToNobodyIsCancelled() throws Exception {
		signInToFacebook();

		// With no to field the invite has no recipient. The test expects error code -7 and the
		// share screen finishing.
		send("facebook_friend_invite_method", "{\"message\":\"Come play\"}");
		Activity share = openStartedScreen(game);

		JSONObject error = NativeSide.awaitReply("facebook_friend_invite_error_method");
		assertEquals(-7, error.getInt("code"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void appInviteTellsNative() throws Exception {
		send("facebook_app_invite_method", "{\"appLinkUrl\":\"https://fb.me/123\",\"previewImageUrl\":\"https://www.example.com/p.png\"}");
		// With both a link and a preview image the share screen opens, replies complete and
		// finishes.
		Activity share = openStartedScreen(game);

		assertNotNull(NativeSide.awaitReply("facebook_app_invite_complete_method"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void appInviteWithoutAPreviewImageIsRefused() throws Exception {
		// Without previewImageUrl the error with code -6 comes before any screen starts, so the
		// game started no activity.
		send("facebook_app_invite_method", "{\"appLinkUrl\":\"https://fb.me/123\"}");

		JSONObject error = NativeSide.awaitReply("facebook_app_invite_error_method");
		assertEquals(-6, error.getInt("code"));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void openingTheGameFromAFriendsRequestHandsItsGiftAndDataToNative() throws Exception {
		// Signing in only learns the player's Facebook id. The session is then dropped, the
		// request is sent with the friend's token, and the game reopens with no session.
		signInToFacebook();
		String me = AccessToken.getCurrentAccessToken().getUserId();
		LoginManager.getInstance().logOut();
		String requestId = sendRequestToMe(me, "gift-9");

		// The game is rebuilt from a view intent whose query carries request_ids and content. From
		// content "gift:obj42" the objectid obj42 must reach native, and the request's data gift-9
		// must follow. Afterwards the request must be gone from Graph.
		game = startGame(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://apps.example.com/game?request_ids=" + requestId + "&content=gift:obj42")));
		login();
		openStartedScreen(game);

		assertEquals("obj42", NativeSide.awaitReply("on_facebook_friend_invite_gift_method").getString("objectid"));
		assertEquals("gift-9", NativeSide.awaitReply("on_facebook_friend_invite_data_method").getString("data"));
		// the request is used up
		assertTrue(StandIns.settleUntil(() -> graph(AccessToken.getCurrentAccessToken(), requestId, HttpMethod.GET)
				.getError() != null, 5000));
	}

	// ---- friends

	@Test
	public void friendListGivesTheFriendsFromTheOffsetOn() throws Exception {
		signInToFacebook();
		GraphRequest.addFriend("200001", "Ann Friend");
		GraphRequest.addFriend("200002", "Bob Friend");
		GraphRequest.addFriend("200003", "Cat Friend");

		// With three friends, limit 2 from offset 1 skips Ann and gives Bob and Cat. The reply's
		// offset is 1 + 2 = 3, and total counts this page, 2, not all three friends.
		send("facebook_get_friend_list_method", "{\"limit\":\"2\",\"offset\":\"1\"}");

		JSONObject page = NativeSide.awaitReply("facebook_get_friend_list_complete_method");
		JSONArray friends = page.getJSONArray("result");
		assertEquals(2, friends.length());
		assertEquals("200002", friends.getJSONObject(0).getString("id"));
		assertEquals("Bob Friend", friends.getJSONObject(0).getString("name"));
		// The test expects first_name to be the first word of the name and picture to be the Graph
		// picture url of the id.
		assertEquals("Bob", friends.getJSONObject(0).getString("first_name"));
		assertEquals("https://graph.facebook.com/200002/picture", friends.getJSONObject(0).getString("picture"));
		assertEquals("200003", friends.getJSONObject(1).getString("id"));
		assertEquals("3", page.getString("offset"));
		assertEquals("2", page.getString("total"));
	}

	@Test
	public void authFriendListGivesOnlyFriendsWithAnAccount() throws Exception {
		login();
		signInToFacebook();
		GraphRequest.addFriend("200001", "Ann Friend");
		GraphRequest.addFriend("200002", "Bob Friend");
		// Only Ann's Facebook id is bound to an account on the server. The list must keep her
		// alone and add her account id as k9id.
		String annsAccount = playerBoundTo("200001");

		send("facebook_auth_friend_list_method", null);

		JSONObject list = NativeSide.awaitReply("facebook_auth_friend_list_complete_method");
		assertEquals("1", list.getString("total"));
		JSONObject ann = list.getJSONArray("result").getJSONObject(0);
		assertEquals("200001", ann.getString("id"));
		assertEquals(annsAccount, ann.getString("k9id"));
	}

	@Test
	public void findKick9IdsGivesTheAccountsOfTheFacebookIds() throws Exception {
		login();
		String annsAccount = playerBoundTo("200001");

		send("find_kick9id_from_facebookid_method", "{\"fb_ids\":[\"200001\",\"200002\"]}");

		// The result's data is itself a JSON string mapping each bound Facebook id to its account
		// id. Unbound ids are left out, and error holds the string "0".
		JSONObject result = NativeSide.awaitReply("find_kick9id_from_facebookid_complete_method").getJSONObject("result");
		assertEquals("0", result.getString("error"));
		JSONObject data = new JSONObject(result.getString("data"));
		assertEquals(annsAccount, data.getString("200001"));
		assertFalse(data.has("200002"));
	}

	@Test
	public void findKick9IdsWhenTheServerFailsIsAnError() throws Exception {
		login();
		// Every call to this endpoint now throws on the server. The test expects the error reply
		// with code 1 and no complete reply.
		server.route("/api/fb/get_k9ids", call -> {
			throw new IllegalStateException("database down");
		});

		// Here fb_ids is a string holding a JSON array, not an array as in the test before.
		send("find_kick9id_from_facebookid_method", "{\"fb_ids\":\"[\\\"200001\\\"]\"}");

		assertEquals(1, NativeSide.awaitReply("find_kick9id_from_facebookid_error_method").getInt("code"));
		assertNull(NativeSide.reply("find_kick9id_from_facebookid_complete_method", 0));
	}

	// ---- requests

	@Test
	public void getFacebookRequestListsTheRequestsSentToThePlayer() throws Exception {
		signInToFacebook();
		// sendRequestToMe posts as friend 200001, so the list must hold one request from that id
		// with its data.
		sendRequestToMe(AccessToken.getCurrentAccessToken().getUserId(), "gift-9");

		send("get_facebook_request_method", null);

		JSONArray requests = NativeSide.awaitReply("get_facebook_request_complete_method").getJSONArray("result");
		assertEquals(1, requests.length());
		assertEquals("200001", requests.getJSONObject(0).getJSONObject("from").getString("id"));
		assertEquals("gift-9", requests.getJSONObject(0).getString("data"));
	}

	@Test
	public void getFacebookRequestDetailGivesTheRequest() throws Exception {
		signInToFacebook();
		String requestId = sendRequestToMe(AccessToken.getCurrentAccessToken().getUserId(), "gift-9");

		send("facebook_get_request_detail_method", "{\"requestId\":\"" + requestId + "\"}");

		JSONObject detail = NativeSide.awaitReply("facebook_get_request_detail_complete_method");
		assertEquals("gift-9", detail.getString("data"));
		// result is a JSON string of the request, parsed here to read its sender.
		assertEquals("200001", new JSONObject(detail.getString("result")).getJSONObject("from").getString("id"));
	}

	@Test
	public void getFacebookRequestDetailWithoutFacebookIsAnError() throws Exception {
		// This test never signs in to Facebook, and the detail request fails with code -3.
		send("facebook_get_request_detail_method", "{\"requestId\":\"123\"}");

		assertEquals(-3, NativeSide.awaitReply("facebook_get_request_detail_error_method").getInt("code"));
	}

	@Test
	public void deleteFacebookRequestRemovesIt() throws Exception {
		signInToFacebook();
		String requestId = sendRequestToMe(AccessToken.getCurrentAccessToken().getUserId(), "gift-9");

		send("facebook_delete_request_method", "{\"requestId\":\"" + requestId + "\"}");

		assertNotNull(NativeSide.awaitReply("facebook_delete_request_complete_method"));
		// After the delete, a Graph GET of the same id answers with an error.
		assertNotNull(graph(AccessToken.getCurrentAccessToken(), requestId, HttpMethod.GET).getError());
	}

	@Test
	public void deleteFacebookRequestThatFacebookRefusesIsAnError() throws Exception {
		signInToFacebook();

		// Request 123 was never created, so Facebook refuses the delete and only the error reply
		// comes.
		send("facebook_delete_request_method", "{\"requestId\":\"123\"}");

		assertNotNull(NativeSide.awaitReply("facebook_delete_request_error_method"));
		assertNull(NativeSide.reply("facebook_delete_request_complete_method", 0));
	}

	// ---- like button

	@Test
	public void likeButtonShowsAndAClickAsksToPublishTheLike() throws Exception {
		signInToFacebook();

		// Position and size come in the params. Idling the main looper lets the popup be shown
		// before it is looked up.
		send("facebook_create_like_button_method", "{\"left\":10,\"top\":20,\"width\":120,\"height\":40,"
				+ "\"url\":\"https://www.facebook.com/example\"}");
		shadowOf(Looper.getMainLooper()).idle();

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		LikeView like = (LikeView) popup.getContentView();
		// The session so far has read permissions only. Clicking must end with publish_actions
		// among the token's permissions.
		like.likeButton.performClick();
		assertTrue(StandIns.settleUntil(
				() -> AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"), 5000));

		// The hide message must dismiss the same popup once the main looper has run.
		send("facebook_hide_like_button_method", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
	}

	// ---- helpers

	private AppActivity startGame(Intent intent) {
		// setup() runs create, start and resume. Init with the sandbox server type and
		// set_callback are then sent, so the bridge is ready before any test message.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
		send("init_method", "{\"appid\":\"3000000024\",\"appkey\":\"test-key\",\"region\":\"us\",\"servertype\":\"sandbox\"}");
		send("set_callback_method", null);
		return activity;
	}

	private static void send(String method, String params) {
		// Every method name gets the kick9_cocos2dx_ prefix, and params are pasted in as raw JSON
		// text, so callers pass valid JSON or null.
		KNPlatformCocos2dxHelper.handleMessageFromNative("{\"kick9_cocos2dx_method\":\"kick9_cocos2dx_" + method + "\""
				+ (params == null ? "" : ",\"kick9_cocos2dx_params\":" + params) + "}");
	}

	/** A guest login, as the login screen's quick start makes it; returns the new player's id. */
	private String login() throws Exception {
		// The search starts at the current count of received messages, so a finish_login reply
		// from an earlier login cannot end the wait.
		int before = NativeSide.received.size();
		LoginController.getInstance().easyLogin(game, null, true);
		assertTrue(StandIns.settleUntil(() -> NativeSide.reply("finish_login_method", before) != null, 10000));
		return NativeSide.reply("finish_login_method", before).getString("userid");
	}

	/** The player signs in to Facebook on this device. */
	private void signInToFacebook() {
		// The requested read permissions include user_friends. The wait ends once the SDK holds a
		// current token.
		LoginManager.getInstance().logInWithReadPermissions(game, Arrays.asList("public_profile", "email", "user_friends"));
		assertTrue(StandIns.settleUntil(() -> AccessToken.getCurrentAccessToken() != null, 5000));
	}

	/** Another player, whose account is bound to the given Facebook id; returns the account's id. */
	private String playerBoundTo(String facebookId) throws Exception {
		// The account is written straight into the server's users. Its bind record holds the
		// Facebook id under KNInitConfiguration.facebookPid, the same key the invite test reads
		// back.
		String uid = "19000001";
		server.users.put(uid, new JSONObject().put("user_id", uid).put("nickname", "Ann")
				.put("bind", new JSONObject().put(KNInitConfiguration.facebookPid, facebookId)));
		return uid;
	}

	/** Friend 200001 sends the player an app request with the given data; returns its id. */
	private String sendRequestToMe(String me, String data) {
		GraphRequest.addFriend("200001", "Ann Friend");
		Bundle parameters = new Bundle();
		parameters.putString("to", me);
		parameters.putString("message", "A gift for you");
		parameters.putString("data", data);
		// The post uses a token for friend 200001 with no permissions, so the request goes from
		// that friend to me. optString gives an empty id if the response has no request field.
		AccessToken friend = new AccessToken("friend-token", "200001", Collections.<String>emptySet());
		GraphResponse sent = graph(friend, "me/apprequests", HttpMethod.POST, parameters);
		return sent.getJSONObject().optString("request");
	}

	private static GraphResponse graph(AccessToken token, String path, HttpMethod method) {
		return graph(token, path, method, null);
	}

	private static GraphResponse graph(AccessToken token, String path, HttpMethod method, Bundle parameters) {
		// executeAsync answers through its callback, so the response is kept in an
		// AtomicReference. The helper waits up to five seconds and fails the test if none comes.
		AtomicReference<GraphResponse> answer = new AtomicReference<GraphResponse>();
		new GraphRequest(token, path, parameters, method, answer::set).executeAsync();
		assertTrue(StandIns.settleUntil(() -> answer.get() != null, 5000));
		return answer.get();
	}


	/** Opens the share screen that from started, as the system would. */
	private static Activity openStartedScreen(Activity from) {
		// Idling the main looper first runs the queued work that starts the screen. The started
		// intent must name KNPlatformShareActivity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(KNPlatformShareActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(KNPlatformShareActivity.class, next).setup().get();
	}
}
