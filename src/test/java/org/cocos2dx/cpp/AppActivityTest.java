/*
 * Checks that the test runtime starts the platform's Kick9Application. It also checks that
 * creating AppActivity through its full lifecycle registers it as the Cocos2dxActivity context and
 * puts a view into the content frame.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.ixnovio.platform.application.Kick9Application;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void startsWithThePlatformApplicationAndShowsTheGameView() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof Kick9Application);
		// setup takes the activity through create, start and resume, so the checks below see it as
		// it is when shown.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		assertSame(activity, Cocos2dxActivity.getContext());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertNotNull(content.getChildAt(0));
	}
}
