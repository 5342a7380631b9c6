package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity. The engine's activity hosts the game; JniInterface and
 * AdVidioRequester reach this one through Cocos2dxActivity.getContext().
 */
public class AppActivity extends Cocos2dxActivity {
}
