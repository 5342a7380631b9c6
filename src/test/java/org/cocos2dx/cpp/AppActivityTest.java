package org.cocos2dx.cpp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void startsAndShowsTheGameView() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		assertSame(activity, Cocos2dxActivity.getContext());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertNotNull(content.getChildAt(0));
	}
}
