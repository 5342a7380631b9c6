/*
 * Callback with two no-argument outcomes: completion or error.
 */
package com.ixnovio.platform.dashboard.recharge.alliance;

public interface KNPlatformAllianceFinishChargeListener {
	public void onComplete();
	public void onError();
}
