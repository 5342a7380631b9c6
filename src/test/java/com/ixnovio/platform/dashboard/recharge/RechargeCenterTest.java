/*
 * Tests the recharge center that the game opens through the native bridge, working against the
 * test platform server and the billing service. openRechargeCenter registers a Play Store package
 * and a market handler, sends the dashboard call and follows the started activity. tapRow,
 * rowShowing and assertShown find views by their text and walk up to the clickable or
 * long-clickable row. Server state is read through account(), which holds the balance and an
 * orders map keyed by platform order id, with status 0 after an unpaid store purchase and 1 once
 * credited. History tests install their own history route and count requests in pagesAsked.
 */
package com.ixnovio.platform.dashboard.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.charge.LoggedInGame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

import standin.PlatformServer;
import testsupport.NativeSide;
import testsupport.StandIns;

/**
 * The recharge center the game opens with kick9_cocos2dx_dashboard_method {page: rechargecenter}:
 * the server's coin products with the player's balance, buying coins through Google Play, and the
 * purchase history behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public class RechargeCenterTest extends LoggedInGame {

	private Activity dashboard;
	// Counts calls to the history route that openHistoryOfTwo installs; atomic because the route
	// bumps it while the test reads it.
	private final AtomicInteger pagesAsked = new AtomicInteger();

	@Test
	public void showsTheServersProductsAndTheBalance() throws Exception {
		account().put("balance", 40);

		openRechargeCenter();

		assertShown("You have 40 coins");
		assertShown("100 Coins");
		assertShown("$ 0.99");
		assertShown("1200 Coins");
		assertShown("$ 9.99");
	}

	@Test
	public void buyingWhenTheStoreTakesNoPaymentShowsTheStoresAnswer() throws Exception {
		account().put("balance", 40);
		openRechargeCenter();

		tapRow("550 Coins");

		// "Item unavailable" is the store's answer shown to the player; the order the server filed
		// for this tap stays at status 0, and the balance stays 40.
		assertTrue(StandIns.settleUntil(() -> findText("Item unavailable") != null, WAIT));
		JSONObject order = account().getJSONObject("orders").getJSONObject(onlyOrderId());
		assertEquals(0, order.getInt("status"));
		assertEquals(40, account().getLong("balance"));
	}

	@Test
	public void purchasePaidInTheStoreIsCreditedOnTheNextBuy() throws Exception {
		account().put("balance", 40);
		openRechargeCenter();
		tapRow("550 Coins");
		// Dismisses the failure dialog; at this point the tap's order is the only one, so
		// onlyOrderId finds it.
		click(string("k9_common_dialog_ok_text"));
		// This id becomes the purchase's developerPayload below, which ties the owned purchase to
		// the order filed for the failed tap.
		String paidOrder = onlyOrderId();
		// The player paid in the store, but the platform never heard of it.
		IInAppBillingService.Stub.addOwnedPurchase(new JSONObject().put("orderId", "GPA.2222-3333")
				.put("packageName", game.getPackageName()).put("productId", "coins_550")
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", paidOrder).put("purchaseToken", "token-" + paidOrder).toString(), "store-signature");

		tapRow("550 Coins");
		assertTrue(StandIns.settleUntil(() -> findText(string("k9_iab_purchase_unfinished")) != null, WAIT));
		click(string("k9_common_dialog_ok_text"));

		assertTrue(StandIns.settleUntil(() -> findText(string("k9_iab_purchase_succesfully")) != null, WAIT));
		// The 40 from the start plus the 550 coins of the order paid in the store gives 590.
		assertEquals(590, account().getLong("balance"));
		assertShown("You have 590 coins");
		assertEquals(1, account().getJSONObject("orders").getJSONObject(paidOrder).getInt("status"));
	}

	@Test
	public void refusedSessionShowsTheServersMessageThenLogsOut() throws Exception {
		// With the uid gone from the server's users, the session is refused; the page shows the
		// server's message and, after OK, the native side is told of the logout.
		server.users.remove(uid);

		openRechargeCenter();

		assertTrue(StandIns.settleUntil(() -> findText("please log in again") != null, WAIT));
		click(string("k9_common_dialog_ok_text"));
		toNative("kick9_cocos2dx_finish_logout_method");
	}

	@Test
	public void historyListsThePlayersOrdersNewestFirst() throws Exception {
		openRechargeCenter();
		tapRow("100 Coins");
		// Waiting for the first order before the second tap fixes which order is newer on the
		// server.
		ordersOnServer(1);
		tapRow("1200 Coins");
		ordersOnServer(2);

		openHistory();

		View first = rowShowing("1200 Coins");
		View second = rowShowing("100 Coins");
		assertTrue("the newest order comes first", first.getTop() < second.getTop());
		assertNotNull(findText(first, string("k9_recharge_history_processing"), true));
		assertNotNull(findText(first, "-$9.99", false));
	}

	@Test
	public void deletingAHistoryItemRemovesItHereAndOnTheServer() throws Exception {
		openRechargeCenter();
		tapRow("100 Coins");
		String order = onlyOrderId();
		openHistory();

		rowShowing("100 Coins").performLongClick();
		StandIns.settle(0);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string("k9_recharge_history_delete_item"), options.getListView().getAdapter().getItem(0));
		shadowOf(options.getListView()).performItemClick(0);

		// Passes once the row has left the screen; the server's orders map must also have lost the
		// order id.
		assertTrue(StandIns.settleUntil(() -> findText(screen(), "100 Coins", false) == null, WAIT));
		assertFalse(account().getJSONObject("orders").has(order));
	}

	@Test
	public void cancellingTheRetryOfAFailedPageLetsTheNextScrollAskAgain() throws Exception {
		ListView list = openHistoryOfTwo(true);

		// The failed later page brings up a retry dialog; after cancelling it, the next layout of
		// the list must still request that page.
		click(string("k9_common_dialog_cancel_text"));
		int before = pagesAsked.get();
		scroll(list);

		assertTrue("the next page is asked for again", StandIns.settleUntil(() -> pagesAsked.get() > before, WAIT));
	}

	@Test
	public void historyThatFitsTheScreenStopsAskingAtItsEnd() throws Exception {
		ListView list = openHistoryOfTwo(false);

		for (int frame = 0; frame < 5; frame++) {
			StandIns.settle(200);
			scroll(list);
		}

		// The first request (start "0") returns two orders and the second returns none; the
		// following five layouts must not ask again, so the count stops at 2.
		assertEquals("the first page and one empty page", 2, pagesAsked.get());
	}

	@Test
	public void historyFetchesStartNoRequestThreadsOfTheirOwn() throws Exception {
		openRechargeCenter();
		// Creates the shared queue first, so its dispatcher threads are already in the before
		// count and only threads started by the history would raise it.
		Volley.getInstance().getRequestQueue(game);
		int before = requestThreads();

		openHistory();
		StandIns.settle(300);

		assertTrue("no new request threads", requestThreads() <= before);
	}

	/** The live network threads of all request queues. */
	private static int requestThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Matched on the class's simple name, so a NetworkDispatcher thread of any queue in
			// the process is counted.
			count += thread.isAlive() && thread.getClass().getSimpleName().equals("NetworkDispatcher") ? 1 : 0;
		}
		return count;
	}

	/** The player moves the list, which lays it out again as a phone does. */
	private static void scroll(View list) {
		// Measures and lays the list out again at its current size and bounds, so whatever the
		// list does during layout runs once more, as on a new frame.
		list.requestLayout();
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/**
	 * Opens the history from a server with two orders on the first page, whose later pages are
	 * empty, or fail when laterPagesFail; pagesAsked counts the pages asked for. Gives the list.
	 */
	private ListView openHistoryOfTwo(boolean laterPagesFail) throws Exception {
		server.route("/charge/order/get_history", call -> {
			pagesAsked.incrementAndGet();
			JSONArray orders = new JSONArray();
			// Only start "0" gets orders, newest id 1002 first; any other start returns an empty
			// page or, with laterPagesFail, throws so the request fails.
			if ("0".equals(call.param("start"))) {
				orders.put(historyOrder("1002", "1200 Coins")).put(historyOrder("1001", "100 Coins"));
			} else if (laterPagesFail) {
				throw new IllegalStateException("the server is down");
			}
			return PlatformServer.reply(0, "ok").put("orders", orders);
		});
		openRechargeCenter();
		openHistory();
		View list = rowShowing("100 Coins");
		// Walks up the parents from the row until it reaches the ListView that holds it.
		while (!(list instanceof ListView)) {
			list = (View) list.getParent();
		}
		return (ListView) list;
	}

	private static JSONObject historyOrder(String id, String item) throws Exception {
		return new JSONObject().put("order_id", id).put("app_name", "Pay Test").put("time", 1700000000L)
				.put("total_value", 0.99).put("status", 1).put("item_name", item).put("quantity", 1);
	}

	/** The game opens the recharge center, on a phone whose Play Store takes in-app purchases. */
	private void openRechargeCenter() throws Exception {
		// Registers the Play Store package and an activity for a market search intent, so the
		// device looks like one with a store that takes in-app purchases.
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		store.versionName = "5.0.31";
		shadowOf(game.getPackageManager()).installPackage(store);
		ResolveInfo storePage = new ResolveInfo();
		storePage.activityInfo = new ActivityInfo();
		storePage.activityInfo.packageName = "com.android.vending";
		storePage.activityInfo.name = "com.android.vending.AssetBrowserActivity";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=foo")), storePage);

		send("kick9_cocos2dx_dashboard_method", new JSONObject().put("page", "rechargecenter"));
		// Waits until the game activity has started the dashboard before following it.
		StandIns.settleUntil(() -> shadowOf(game).peekNextStartedActivity() != null, WAIT);
		dashboard = follow(game);
		StandIns.settle(0);
	}

	private void openHistory() {
		tapRow(string("k9_recharge_history"));
		StandIns.settleUntil(() -> findText(screen(), string("k9_recharge_history_order_id_label"), false) != null, WAIT);
	}

	private View screen() {
		return dashboard.getWindow().getDecorView();
	}

	private void assertShown(String text) {
		assertTrue("the page shows \"" + text + "\"", StandIns.settleUntil(() -> findText(screen(), text, true) != null, WAIT));
	}

	/** Taps the list row that shows text, as the player would. */
	private void tapRow(String text) {
		assertShown(text);
		View row = findText(screen(), text, true);
		// Walks up from the text view to the first ancestor with a click listener, which is the
		// row the player taps.
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		StandIns.settle(0);
	}

	/** The history row (the view with the long-press menu) that shows text. */
	private View rowShowing(String text) {
		View row = findText(screen(), text, false);
		assertNotNull("a history row shows \"" + text + "\"", row);
		// Same walk, but stops at the first long-clickable ancestor, the row that carries the
		// long-press menu.
		while (!row.isLongClickable()) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** Waits until the player has count orders on the server. */
	private void ordersOnServer(int count) {
		assertTrue(count + " orders on the server", StandIns.settleUntil(
				() -> account().optJSONObject("orders") != null && account().optJSONObject("orders").length() == count, WAIT));
	}

	/** The id of the one order the player has on the server, once it is there. */
	private String onlyOrderId() throws Exception {
		ordersOnServer(1);
		// With exactly one order in the map, its first key is that order's id.
		return account().getJSONObject("orders").keys().next();
	}
}
