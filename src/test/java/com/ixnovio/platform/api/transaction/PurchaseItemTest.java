/*
 * Tests the native purchase-item message against the logged-in account that LoggedInGame provides.
 * The balance is set on the server's account record, the purchase is sent, the price dialog is
 * confirmed or cancelled, and then the reply to native and the balance are checked. The price the
 * dialog shows is the unit price times the quantity, 120 × 2 = 240, and each test picks its
 * balance around that total.
 */
package com.ixnovio.platform.api.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnovio.platform.api.charge.LoggedInGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.NativeSide;
import testsupport.StandIns;

/**
 * The game sells an item for platform coins: kick9_cocos2dx_transaction_purchase_item_method. The
 * player confirms the price in a dialog, and the server takes the coins from the balance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public class PurchaseItemTest extends LoggedInGame {

	// Two swords at 120 each; the billing id, product and description go to the bridge unchanged
	// in every test.
	private static JSONObject sword() throws Exception {
		return new JSONObject().put("thirdbillingid", "game-bill-3").put("productid", "sword").put("productname", "Sword")
				.put("unitprice", 120).put("quantity", 2).put("description", "a sharp sword");
	}

	@Test
	public void confirmedPurchaseIsPaidFromTheBalance() throws Exception {
		// 500 covers the 240 price and should leave 500 − 240 = 260.
		account().put("balance", 500);

		send("kick9_cocos2dx_transaction_purchase_item_method", sword());
		assertTrue("the price is shown", StandIns.settleUntil(() -> findText("240") != null, WAIT));
		click(string("k9_openapi_transaction_ok"));

		String transactionId = toNative("kick9_cocos2dx_transaction_purchase_item_complete_method").getString("transactionid");
		assertEquals(260, account().getLong("balance"));
		// The transaction id from the complete reply keys the server's transaction record, whose
		// status must be 1.
		assertEquals(1, account().getJSONObject("transactions").getJSONObject(transactionId).getInt("status"));
	}

	@Test
	public void cancelledPurchaseTakesNoCoins() throws Exception {
		account().put("balance", 500);

		send("kick9_cocos2dx_transaction_purchase_item_method", sword());
		// Cancelling leaves the balance at 500 and sends only the cancel reply, never the complete
		// one.
		click(string("k9_openapi_transaction_cancel"));

		toNative("kick9_cocos2dx_transaction_purchase_item_cancel_method");
		assertEquals(500, account().getLong("balance"));
		assertFalse(sentToNative().contains("kick9_cocos2dx_transaction_purchase_item_complete_method"));
	}

	@Test
	public void paymentTheServerRefusesIsReportedWithItsCode() throws Exception {
		account().put("balance", 500);
		send("kick9_cocos2dx_transaction_purchase_item_method", sword());
		assertTrue(StandIns.settleUntil(() -> findText("240") != null, WAIT));
		// Meanwhile the coins were spent elsewhere.
		account().put("balance", 100);

		// The balance dropped to 100 after the 240 price was shown but before OK, so the server
		// refuses at payment time; its code 42 reaches native and the balance stays at 100.
		click(string("k9_openapi_transaction_ok"));

		JSONObject error = toNative("kick9_cocos2dx_transaction_purchase_item_error_method");
		assertEquals(42, error.getInt("code"));
		assertFalse(sentToNative().contains("kick9_cocos2dx_transaction_purchase_item_complete_method"));
		assertEquals(100, account().getLong("balance"));
	}

	@Test
	public void tooFewCoinsIsReportedAsAnError() throws Exception {
		// 200 is below the 240 price, so an insufficient-money dialog shows instead of the price,
		// and dismissing it sends code -8 with no coins taken.
		account().put("balance", 200);

		send("kick9_cocos2dx_transaction_purchase_item_method", sword());
		assertTrue(StandIns.settleUntil(() -> findText(string("k9_openapi_transaction_insuffient_money")) != null, WAIT));
		click(string("k9_common_dialog_ok_text"));

		assertEquals(-8, toNative("kick9_cocos2dx_transaction_purchase_item_error_method").getInt("code"));
		assertEquals(200, account().getLong("balance"));
	}
}
