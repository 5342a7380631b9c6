/*
 * Stand-in routes of the platform's own server for payments (CHARGE_DOMAIN): the recharge product
 * list, orders (apply, dispatch of a direct charge, confirm, cancel), the charge history, the coin
 * balance and coin transactions. Balances, orders and transactions are kept on the user's account
 * in server.users ("balance", "orders", "transactions"); order and transaction ids are numbers, as
 * the SDK reads them as longs. A store receipt is checked only for naming its own order.
 */
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayRoutes {

	/** Order status: waiting for the store, paid, cancelled. */
	private static final int PENDING = 0;
	private static final int COMPLETE = 1;
	private static final int CANCELLED = 2;

	/** Order type of a recharge-center purchase (coins to the balance) and of a direct charge. */
	private static final int TYPE_COINS = 1;

	private static final String CHANNEL_ACTIVITY = "com.ixnovio.platform.dashboard.activity.KNPlatformChannelActivity";

	/**
	 * The recharge products on sale: item id, name, coins, price and the store's product id. Public
	 * so a test can set up its own catalogue.
	 */
	public static final List<JSONObject> products = new ArrayList<JSONObject>();

	private static final AtomicLong nextId = new AtomicLong(100001);

	static {
		products.add(product("1", 100, "0.99", "coins_100"));
		products.add(product("2", 550, "4.99", "coins_550"));
		products.add(product("3", 1200, "9.99", "coins_1200"));
	}

	private PayRoutes() {
	}

	public static void register(final PlatformServer server) {
		server.route("/charge/product/get", call -> {
			JSONObject user = user(server, call);
			if (user == null) {
				return noUser();
			}
			JSONArray items = new JSONArray();
			for (JSONObject product : page(products, call)) {
				items.put(product);
			}
			return ok().put("charge_mode", 0).put("balance", user.optLong("balance"))
					.put("item_list", new JSONObject().put("items", items));
		});

		server.route("/charge/balance/get_balance", call -> {
			JSONObject user = user(server, call);
			return user == null ? noUser() : ok().put("balance", user.optLong("balance"));
		});

		server.route("/charge/router/apply_order", call -> {
			JSONObject user = user(server, call);
			if (user == null) {
				return noUser();
			}
			JSONObject product = null;
			for (JSONObject candidate : products) {
				if (candidate.getString("item_id").equals(call.param("item_id"))) {
					product = candidate;
				}
			}
			if (product == null) {
				return PlatformServer.reply(30, "no such product: " + call.param("item_id"));
			}
			JSONObject order = newOrder(user, call, TYPE_COINS, product);
			return ok().put("orderid", order.getString("order_id"));
		});

		// A direct charge: the game's own order for a store product, paid through the channel page
		// that the answered intent opens.
		server.route("/charge/router/dispatch", call -> {
			JSONObject user = user(server, call);
			if (user == null) {
				return noUser();
			}
			String productId = call.param("productid");
			JSONObject product = new JSONObject().put("item_id", "").put("item_name", String.valueOf(productId))
					.put("item_quantity", 1).put("total_price", "0").put("3rd_product_id", String.valueOf(productId));
			for (JSONObject candidate : products) {
				if (candidate.getString("3rd_product_id").equals(productId)) {
					product = candidate;
				}
			}
			int type = call.param("type") == null ? 3 : Integer.parseInt(call.param("type"));
			JSONObject order = newOrder(user, call, type, product);
			order.put("3rd_orderid", String.valueOf(call.param("thirdorderid")));
			String orderId = order.getString("order_id");
			String intent = "intent:#Intent;component=<packagename>/" + CHANNEL_ACTIVITY
					+ ";B.actionCharge=true;S.type=iab;S.orderid=" + orderId
					+ ";S.productid=" + product.getString("3rd_product_id") + ";end";
			return ok().put("orderid", orderId).put("intent", intent);
		});

		server.route("/charge/router/comfirm_order", call -> {
			JSONObject user = user(server, call);
			if (user == null) {
				return noUser();
			}
			String orderId = call.param("orderid");
			JSONObject order = orders(user).optJSONObject(String.valueOf(orderId));
			if (order == null || order.getInt("status") == CANCELLED) {
				return PlatformServer.reply(156, "no open order " + orderId);
			}
			if ("1".equals(call.param("cancel"))) {
				if (order.getInt("status") == PENDING) {
					order.put("status", CANCELLED);
				}
				return ok().put("orderid", orderId);
			}
			if (order.getInt("status") == COMPLETE) {
				return PlatformServer.reply(158, "order " + orderId + " was already processed");
			}
			String receipt = call.param("baseString");
			if (receipt != null && receipt.startsWith("{")) {
				// A Google Play receipt: signed purchase data naming the order as its payload.
				JSONObject purchase = new JSONObject(receipt);
				if (call.param("signature") == null || !orderId.equals(purchase.optString("developerPayload"))) {
					return PlatformServer.reply(157, "the receipt is not for order " + orderId);
				}
			}
			order.put("status", COMPLETE).put("time", System.currentTimeMillis() / 1000);
			JSONObject answer = ok().put("orderid", orderId).put("currency", order.getDouble("total_value"));
			if (order.getInt("type") == TYPE_COINS) {
				user.put("balance", user.optLong("balance") + order.getLong("quantity"));
				answer.put("balance", user.getLong("balance"));
			} else {
				answer.put("3rd_orderid", order.getString("3rd_orderid"));
			}
			return answer;
		});

		server.route("/charge/order/get_history", call -> {
			JSONObject user = user(server, call);
			if (user == null) {
				return noUser();
			}
			List<JSONObject> shown = new ArrayList<JSONObject>();
			JSONObject orders = orders(user);
			for (Iterator<String> ids = orders.keys(); ids.hasNext();) {
				JSONObject order = orders.getJSONObject(ids.next());
				if (order.getInt("status") != CANCELLED) {
					shown.add(order);
				}
			}
			// Newest first.
			shown.sort((a, b) -> Long.compare(Long.parseLong(b.optString("order_id")), Long.parseLong(a.optString("order_id"))));
			JSONArray answer = new JSONArray();
			for (JSONObject order : page(shown, call)) {
				answer.put(new JSONObject().put("order_id", order.getString("order_id"))
						.put("app_name", order.getString("app_name")).put("time", order.getLong("time"))
						.put("total_value", order.getDouble("total_value")).put("status", order.getInt("status"))
						.put("item_name", order.getString("item_name")).put("quantity", order.getLong("quantity")));
			}
			return ok().put("orders", answer);
		});

		server.route("/charge/order/del_history_item", call -> {
			JSONObject user = user(server, call);
			if (user == null) {
				return noUser();
			}
			Object removed = orders(user).remove(String.valueOf(call.param("orderid")));
			return removed == null ? PlatformServer.reply(31, "no such order: " + call.param("orderid")) : ok();
		});

		server.route("/billing/apply_transaction", call -> {
			JSONObject user = user(server, call);
			if (user == null) {
				return noUser();
			}
			long unitPrice = Long.parseLong(call.params.getOrDefault("unitprice", "0"));
			long quantity = Long.parseLong(call.params.getOrDefault("quantity", "0"));
			String id = String.valueOf(nextId.getAndIncrement());
			JSONObject transaction = new JSONObject().put("transaction_id", id)
					.put("third_billing_id", call.param("thirdbillingid")).put("product_id", call.param("productid"))
					.put("product_name", call.param("productname")).put("description", call.param("description"))
					.put("unit_price", unitPrice).put("quantity", quantity).put("price", unitPrice * quantity)
					.put("status", PENDING);
			transactions(user).put(id, transaction);
			return ok().put("transactionid", id).put("balance", user.optLong("balance"));
		});

		server.route("/billing/comfirm_transaction", call -> {
			JSONObject user = user(server, call);
			if (user == null) {
				return noUser();
			}
			String id = String.valueOf(call.param("transactionid"));
			JSONObject transaction = transactions(user).optJSONObject(id);
			if (transaction == null) {
				return PlatformServer.reply(40, "no such transaction: " + id);
			}
			if (transaction.getInt("status") == COMPLETE) {
				return PlatformServer.reply(41, "transaction " + id + " was already paid");
			}
			long balance = user.optLong("balance");
			if (balance < transaction.getLong("price")) {
				return PlatformServer.reply(42, "the balance " + balance + " does not cover " + transaction.getLong("price"));
			}
			user.put("balance", balance - transaction.getLong("price"));
			transaction.put("status", COMPLETE);
			return ok().put("transactionid", id).put("balance", user.getLong("balance"));
		});
	}

	private static JSONObject product(String itemId, long coins, String price, String storeId) {
		try {
			return new JSONObject().put("item_id", itemId).put("item_name", "Coins").put("item_quantity", coins)
					.put("total_price", price).put("3rd_product_id", storeId);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject newOrder(JSONObject user, PlatformServer.Call call, int type, JSONObject product) throws Exception {
		String orderId = String.valueOf(nextId.getAndIncrement());
		JSONObject order = new JSONObject().put("order_id", orderId).put("type", type)
				.put("app_name", String.valueOf(call.param("appid"))).put("time", System.currentTimeMillis() / 1000)
				.put("item_id", product.getString("item_id")).put("item_name", product.getString("item_name"))
				.put("quantity", product.getLong("item_quantity"))
				.put("total_value", Double.parseDouble(product.getString("total_price"))).put("status", PENDING);
		orders(user).put(orderId, order);
		return order;
	}

	/** The caller's account, by the "uid" the request names. */
	private static JSONObject user(PlatformServer server, PlatformServer.Call call) {
		String uid = call.param("uid");
		return uid == null ? null : server.users.get(uid);
	}

	private static JSONObject orders(JSONObject user) throws Exception {
		if (!user.has("orders")) {
			user.put("orders", new JSONObject());
		}
		return user.getJSONObject("orders");
	}

	private static JSONObject transactions(JSONObject user) throws Exception {
		if (!user.has("transactions")) {
			user.put("transactions", new JSONObject());
		}
		return user.getJSONObject("transactions");
	}

	/** The entries from "start", at most "num" of them (all when num is missing). */
	private static List<JSONObject> page(List<JSONObject> all, PlatformServer.Call call) {
		int start = Math.min(all.size(), Integer.parseInt(call.params.getOrDefault("start", "0")));
		int num = Integer.parseInt(call.params.getOrDefault("num", String.valueOf(all.size())));
		return all.subList(start, Math.min(all.size(), start + num));
	}

	private static JSONObject ok() {
		return PlatformServer.reply(0, "ok");
	}

	/** An unknown user: codes 1 to 19 make the SDK log out. */
	private static JSONObject noUser() {
		return PlatformServer.reply(2, "please log in again");
	}
}
