/*
 * Hosts the game in the engine's activity and hands each Android life-cycle callback to two
 * platform singletons: KNPlatformLifeCycle and the KNABPlatform banner module. onCreate runs in a
 * fixed order: the engine's setup, then registration with the bridge helper, then the platform's
 * onCreate, then the banner module's init before its own onCreate. Results for the rewarded video
 * are turned into a message for native code here. Every other activity result goes to the
 * platform's life cycle.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import com.ixnovio.platform.KNPlatformLifeCycle;
import com.ixnovio.platform.adbanner.KNABInitConfiguration;
import com.ixnovio.platform.adbanner.KNABPlatform;
import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity. The engine's activity hosts the game; JniInterface and
 * AdVidioRequester reach this one through Cocos2dxActivity.getContext(). It hands itself to the
 * platform's bridge and to the ad banner module, and passes its life cycle to the platform.
 */
public class AppActivity extends Cocos2dxActivity {

	/** The game's app id on the platform, the number after "k" in its application id. */
	private static final String APP_ID = "3000000024";

	/** Request code of the rewarded video that AdVidioRequester starts. */
	private static final int REWARDED_VIDEO_REQUEST = 173;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The engine's own setup runs first, so the activity exists as an engine activity before
		// the helper and the platform receive it.
		super.onCreate(savedInstanceState);
		// The bridge helper keeps this activity. Everything after this line in onCreate runs with
		// the helper already set.
		KNPlatformCocos2dxHelper.getInstance().setActivity(this);
		KNPlatformLifeCycle.getInstance().onCreate(this, savedInstanceState);

		// The banner module gets its app id and the production server mode, and init must come
		// before its onCreate call below.
		KNABInitConfiguration configuration = new KNABInitConfiguration();
		configuration.setAppId(APP_ID);
		configuration.setServerMode(KNABInitConfiguration.KNABServerMode.PRODUCTION);
		KNABPlatform.getInstance().init(this, configuration);
		KNABPlatform.getInstance().onCreate(this);
	}

	/**
	 * Both modules get resume, pause and destroy. Only the banner module gets start and stop, and
	 * only the platform's life cycle gets new intents and other activity results.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		KNABPlatform.getInstance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		KNPlatformLifeCycle.getInstance().onResume(this);
		KNABPlatform.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		KNPlatformLifeCycle.getInstance().onPause(this);
		KNABPlatform.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		KNABPlatform.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		KNPlatformLifeCycle.getInstance().onDestroy(this);
		KNABPlatform.getInstance().onDestory();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		KNPlatformLifeCycle.getInstance().onNewIntent(this, intent);
	}

	/**
	 * The rewarded video's outcome goes to native code: 1 when it was watched to the end, -1
	 * otherwise, as AdVidioRequester reports its failures.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch makes sure a result goes to exactly one handler. The video's request code
		// never reaches KNPlatformLifeCycle, and the platform's own request codes never reach
		// native code.
		if (requestCode == REWARDED_VIDEO_REQUEST) {
			if (resultCode == RESULT_OK) {
				JniInterface.getedResultMessage(1, "Video finished");
			} else {
				JniInterface.getedResultMessage(-1, "Video not finished");
			}
		} else {
			KNPlatformLifeCycle.getInstance().onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
