/*
 * Builds the signed GET URL that applies for a coin transaction. Transaction.purchaseItem calls
 * setBasicParams(), copies a BillingItem into the setters, then calls toUrl(). toPath() signs with
 * calcSig(), then adds pack()'s base parameters followed by the buyer, billing and product
 * segments.
 */
package com.ixnovio.platform.api.requestmodel;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request that opens a coin transaction for a game item: "apply_transaction" under
 * TRANSACTION_PATH. The server answers the transaction id and the user's balance.
 */
public class ApplyTransactionModel extends BaseRequestModel {
	private String uid;
	private String token;
	private String thirdBillingId;
	private String productId;
	private String productName;
	/**
	 * Coins for one item. Unit price and quantity are sent separately; Transaction multiplies them
	 * only for the price it shows.
	 */
	private long unitPrice;
	private long quantity;
	private String description;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setThirdBillingId(String thirdBillingId) {
		this.thirdBillingId = thirdBillingId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setUnitPrice(long unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(method)}{nonce}{token})
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		// Same signature scheme as the other request models. Only the hashed method name differs,
		// so this sig is bound to the apply method.
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5(Constants.APPLY_TRANSACTION_METHOD.getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		sb.append("{").append(token).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it. Texts are encoded, as they may hold any
		// character.
		calcSig();
		StringBuilder sb = new StringBuilder();
		// Segments follow this fixed order. For example, unit price 5 and quantity 3 give
		// "/unitprice/5/quantity/3", and a product name "Gold Pack" becomes "Gold%20Pack". The uid
		// and the two numbers are appended without escaping.
		sb.append(pack())
		.append("/uid/").append(uid)
		.append("/thirdbillingid/").append(Uri.encode(thirdBillingId, "UTF-8"))
		.append("/productid/").append(Uri.encode(productId, "UTF-8"))
		.append("/productname/").append(Uri.encode(productName, "UTF-8"))
		.append("/unitprice/").append(unitPrice)
		.append("/quantity/").append(quantity)
		.append("/description/").append(Uri.encode(description, "UTF-8"));
		return sb.toString();
	}

	public String toUrl() {
		// The sig is computed on every call, so the URL reflects the field values set just before
		// it.
		return Constants.CHARGE_DOMAIN + Constants.TRANSACTION_PATH + Constants.APPLY_TRANSACTION_METHOD + toPath();
	}
}
