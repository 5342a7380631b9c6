/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (a host program, not rebuilt here). The real
 * activity runs the game's native loop on a GL surface; this one is a plain Activity that shows a
 * plain view where the game would draw, keeps the running game activity for getContext(), and runs
 * runOnGLThread's work on the main looper, after the current call returns, as the GL thread would.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

	private static Context sContext = null;
	protected FrameLayout mFrameLayout = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		mFrameLayout = new FrameLayout(this);
		View gameView = new View(this);
		gameView.setBackgroundColor(Color.rgb(20, 40, 70));
		mFrameLayout.addView(gameView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(mFrameLayout);
	}

	public void runOnGLThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
