package com.ixnovio.platform.api.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.vending.billing.IInAppBillingService;
import com.ixnovio.platform.helper.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import testsupport.NativeSide;
import testsupport.StandIns;

/**
 * The game's own order paid through Google Play: kick9_cocos2dx_direct_charge_method {orderid,
 * productid}. The server files a platform order and answers the channel page to open; that page
 * buys the product through the billing service and answers the charge page that opened it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public class DirectChargeTest extends LoggedInGame {

	@Test
	public void unpaidStoreReportsAnError() throws Exception {
		send("kick9_cocos2dx_direct_charge_method", new JSONObject().put("orderid", "game-order-7").put("productid", "coins_550"));

		String platformOrder = runChargePages();

		JSONObject error = toNative("kick9_cocos2dx_direct_charge_error_method");
		assertEquals(4, error.getInt("code"));
		JSONObject order = account().getJSONObject("orders").getJSONObject(platformOrder);
		assertEquals(0, order.getInt("status"));
	}

	@Test
	public void purchasePaidInTheStoreCompletesTheGamesOrderOnTheNextCharge() throws Exception {
		String paidOrder = unpaidCharge("game-order-7");
		// The player paid in the store, but the platform never heard of it.
		IInAppBillingService.Stub.addOwnedPurchase(purchase(paidOrder, "coins_550"), "store-signature");

		send("kick9_cocos2dx_direct_charge_method", new JSONObject().put("orderid", "game-order-8").put("productid", "coins_550"));
		String nextOrder = runChargePages(string("k9_iab_purchase_unfinished"));

		assertEquals("game-order-7", toNative("kick9_cocos2dx_direct_charge_complete_method").getString("3rdorderid"));
		assertEquals(1, account().getJSONObject("orders").getJSONObject(paidOrder).getInt("status"));
		assertFalse("the new order was dropped", account().getJSONObject("orders").has(nextOrder));
	}

	@Test
	public void storedUnconfirmedOrderIsConfirmedOnceThenChargesGoToTheStore() throws Exception {
		String stored = unpaidCharge("game-order-7");
		PreferenceUtils.saveString(game, PreferenceUtils.PREFS_CHARGE_ORPHAN_DATA, new JSONObject().put("orderid", stored).toString());

		send("kick9_cocos2dx_direct_charge_method", new JSONObject().put("orderid", "game-order-8").put("productid", "coins_550"));
		runChargePages();
		assertEquals("game-order-7", toNative("kick9_cocos2dx_direct_charge_complete_method").getString("3rdorderid"));
		NativeSide.received.clear();

		send("kick9_cocos2dx_direct_charge_method", new JSONObject().put("orderid", "game-order-9").put("productid", "coins_550"));
		runChargePages();
		assertEquals("the store was asked, and took no payment", 4, toNative("kick9_cocos2dx_direct_charge_error_method").getInt("code"));
	}

	/** A direct charge of coins_550 for gameOrder that the store took no payment for; gives the platform order. */
	private String unpaidCharge(String gameOrder) throws Exception {
		send("kick9_cocos2dx_direct_charge_method", new JSONObject().put("orderid", gameOrder).put("productid", "coins_550"));
		String platformOrder = runChargePages();
		toNative("kick9_cocos2dx_direct_charge_error_method");
		NativeSide.received.clear();
		return platformOrder;
	}

	/** The purchase data the store signs for a product bought for a platform order. */
	private String purchase(String platformOrder, String productId) throws Exception {
		return new JSONObject().put("orderId", "GPA.1234-5678").put("packageName", game.getPackageName())
				.put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", platformOrder).put("purchaseToken", "token-" + platformOrder).toString();
	}

	/**
	 * Opens the charge page the server's answer started, then the channel page it started for a
	 * result, and hands the channel page's result back to it. Gives the platform order id.
	 */
	private String runChargePages(String... confirm) throws Exception {
		StandIns.settleUntil(() -> shadowOf(game).peekNextStartedActivity() != null, WAIT);
		Activity charge = follow(game);
		ShadowActivity.IntentForResult channelIntent = shadowOf(charge).getNextStartedActivityForResult();
		assertNotNull("the charge page opened the channel page", channelIntent);
		Activity channel = open(channelIntent.intent);
		for (String dialogText : confirm) {
			assertTrue(StandIns.settleUntil(() -> findText(dialogText) != null, WAIT));
			click(string("k9_common_dialog_ok_text"));
		}
		StandIns.settleUntil(channel::isFinishing, WAIT);
		ShadowActivity channelShadow = shadowOf(channel);
		shadowOf(charge).receiveResult(channelIntent.intent, channelShadow.getResultCode(), channelShadow.getResultIntent());
		StandIns.settle(0);
		return channelIntent.intent.getStringExtra("orderid");
	}
}
