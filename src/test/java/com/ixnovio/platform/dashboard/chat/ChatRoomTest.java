/*
 * Drives the dashboard's chat room page against the room that ChatRoutes keeps for the test
 * server. Setup stores one message from bob before ann logs in and opens the page, so every test
 * starts with a room of exactly one message. say adds further messages the way the server stores
 * them, while shown, field and send read and work the on-screen list, input and send button. Each
 * check waits either on the room's message list or on the rows the list adapter builds.
 */
package com.ixnovio.platform.dashboard.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.profile.DashboardTestBase;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import standin.ChatRoutes;
import testsupport.StandIns;

/** The chat room (ChatView): it shows the room's messages, sends the player's, receives others'; emoji. */
public class ChatRoomTest extends DashboardTestBase {

	private JSONObject bob;
	private ChatRoutes.Room room;
	private KNPlatformDashboardActivity dashboard;

	@Before
	public void openChatRoom() throws Exception {
		bob = account("bob@mail.example", "secret1");
		account("ann@mail.example", "secret1");
		room = ChatRoutes.room(server);
		// Bob's message is stored before ann logs in, so it has to arrive with the page's first
		// fetch, not with a later poll.
		say(bob, "Hi all");
		logIn("ann@mail.example", "secret1");
		// as the dashboard's float menu opens the chat room
		Intent intent = new Intent(game, KNPlatformDashboardActivity.class);
		intent.putExtra("page", KNPlatformDashboardActivity.PAGE.CHATROOM.ordinal());
		game.startActivity(intent);
		dashboard = (KNPlatformDashboardActivity) follow(game);
	}

	/** Another player's message in the room, as the server keeps it. */
	private void say(JSONObject user, String text) throws Exception {
		// The next id is one past the count, the same rule the send route uses, so ids stay 1, 2,
		// 3 while only these paths add messages.
		say(user, room.messages.size() + 1, text);
	}

	private void say(JSONObject user, int id, String text) throws Exception {
		// Locks the synchronized list itself, the lock the server routes also take to copy or
		// append, so this add never interleaves with them.
		synchronized (room.messages) {
			room.messages.add(new JSONObject().put("id", id).put("user_id", user.getString("user_id"))
					.put("type", 2).put("content", text).put("pic", "").put("time", String.valueOf(System.currentTimeMillis() / 1000)));
		}
	}

	private int shown(String text) {
		ListView list = list(content(dashboard));
		int count = 0;
		// Asks the adapter for a fresh row at each position (no recycled view) and counts rows
		// whose texts include text; a missing list counts 0, and a duplicated row counts 2.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			count += row != null && texts(row).contains(text) ? 1 : 0;
		}
		return count;
	}

	private EditText field() {
		return views(content(dashboard), EditText.class).get(0);
	}

	/**
	 * The view showing the send label is not the clickable one; its parent carries the click.
	 */
	private void send() {
		((View) text(content(dashboard), string(dashboard, "k9_profile_chat_send_text")).getParent()).performClick();
	}

	@Test
	public void roomShowsMessagesSendsAndReceives() throws Exception {
		assertTrue(StandIns.settleUntil(() -> shown("Hi all") == 1, 15000));

		field().setText("Hello Bob");
		send();
		// Checked without waiting: the sent text must already be a row before the server answers.
		assertEquals(1, shown("Hello Bob"));
		assertTrue(StandIns.settleUntil(() -> room.messages.size() == 2, 10000));
		assertEquals("Hello Bob", room.messages.get(1).getString("content"));

		say(bob, "Welcome Ann");
		assertTrue(StandIns.settleUntil(() -> shown("Welcome Ann") == 1, 15000));
		// Still one row after later polls, so the server's copy of ann's message must not add a
		// second row.
		assertEquals(1, shown("Hello Bob"));
	}

	@Test
	public void messagesPastSixteenMillionEachKeepTheirRow() throws Exception {
		assertTrue(StandIns.settleUntil(() -> shown("Hi all") == 1, 15000));

		// Three consecutive ids from 16777216 (2^24) on; each must get its own row, so the three
		// counts must add up to 3.
		say(bob, 16777216, "First");
		say(bob, 16777217, "Second");
		say(bob, 16777218, "Third");

		assertTrue(StandIns.settleUntil(() -> shown("First") + shown("Second") + shown("Third") == 3, 15000));
	}

	@Test
	public void emojiPickedFromThePanelIsSent() throws Exception {
		ViewGroup panel = (ViewGroup) field().getParent();
		for (int i = 0; i < panel.getChildCount(); i++) {
			// Clicks each child of the input's parent that holds an ImageView without being one,
			// which picks out the emoji toggle.
			if (!views(panel.getChildAt(i), ImageView.class).isEmpty() && !(panel.getChildAt(i) instanceof ImageView)) {
				panel.getChildAt(i).performClick();
			}
		}
		assertTrue(StandIns.settleUntil(() -> !views(content(dashboard), GridView.class).isEmpty(), 15000));
		List<GridView> pages = views(content(dashboard), GridView.class);
		GridView faces = pages.get(0);
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		assertEquals("[smile]", field().getText().toString());

		send();
		assertTrue(StandIns.settleUntil(() -> room.messages.size() == 2, 10000));
		assertEquals("[smile]", room.messages.get(1).getString("content"));
	}

	@Test
	public void blankMessageIsNotSent() throws Exception {
		field().setText("  ");
		send();

		StandIns.settle(500);
		// Two spaces trim to nothing, so the empty-message toast shows and the room keeps only its
		// first message.
		assertEquals(string(dashboard, "k9_profile_chat_empty_text"), toast());
		assertEquals(1, room.messages.size());
	}
}
