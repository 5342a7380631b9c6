/*
 * One static method that builds the target package name, tries the store's URI first, and falls
 * back to the Google Play web page. Both intents carry FLAG_ACTIVITY_NEW_TASK, so a context that
 * is not an activity can start them.
 */
package com.ixnovio.platform.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixnovio.platform.KNPlatform;

/**
 * Opens a game's page in the app store.
 */
public class AppHelper {

	/**
	 * The games' packages are named like this app's own, with "k" and the game's app id in place
	 * of this app's: the store app opens on that package, or the web store when there is no store
	 * app. Amazon builds open the Amazon store.
	 */
	public static void launchGooglePlayStore(Context context, String appId) {
		// With this app's id 12 and appId 34, "com.x.k12.game" becomes "com.x.k34.game". A name
		// without a ".k12." segment is left unchanged.
		String packageName = context.getPackageName().replace(
				".k" + KNPlatform.getInstance().getAppId() + ".", ".k" + appId + ".");
		String schema = KNPlatform.getInstance().isAmazonMarket()
				? Constants.AMAZON_PLAY_WEB_SCHEMA : Constants.GOOGLE_PLAY_MARKET_SCHEMA;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schema + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// The fallback always uses the Google Play web address, Amazon builds included. A
			// failure here is not caught.
			Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GOOGLE_PLAY_WEB_SCHEMA + packageName));
			web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(web);
		}
	}
}
