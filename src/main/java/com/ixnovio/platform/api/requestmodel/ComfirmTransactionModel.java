/*
 * Builds the signed GET URL that confirms a transaction id returned by the apply step.
 * Transaction.comfirmTransaction calls setBasicParams(), sets uid, token and the id, then calls
 * toUrl(). toPath() signs first and appends the two segments after pack()'s text.
 */
package com.ixnovio.platform.api.requestmodel;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request that confirms an applied coin transaction, which pays it from the user's balance:
 * "comfirm_transaction" under TRANSACTION_PATH.
 */
public class ComfirmTransactionModel extends BaseRequestModel {
	private String uid;
	private String token;
	private String transactionId;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(method)}{nonce}{token})
	 */
	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		// Hashing this method's name ties the sig to the confirm call. It therefore differs from
		// the apply sig even with the same token and nonce.
		sb.append("{").append(SigHelper.MD5(Constants.COMFIRM_TRANSACTION_METHOD.getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		sb.append("{").append(token).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	private String toPath() {
		// The sig is set first, because pack() sends it.
		calcSig();
		// The transaction id goes in unescaped, as Transaction takes it from the apply reply.
		return pack() + "/uid/" + uid + "/transactionid/" + transactionId;
	}

	public String toUrl() {
		return Constants.CHARGE_DOMAIN + Constants.TRANSACTION_PATH + Constants.COMFIRM_TRANSACTION_METHOD + toPath();
	}
}
