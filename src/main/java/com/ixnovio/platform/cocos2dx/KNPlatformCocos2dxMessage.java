/*
 * A plain pair of a reflected Method and its argument array, with no logic of its own; callers set
 * both public fields directly.
 */
package com.ixnovio.platform.cocos2dx;

import java.lang.reflect.Method;

/**
 * A call of the native side to run on the helper's thread: the helper method and its arguments.
 */
public class KNPlatformCocos2dxMessage {

	public Method methodToCall;

	public Object[] methodParams;
}
