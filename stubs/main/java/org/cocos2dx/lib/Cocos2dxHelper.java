/*
 * Stand-in for the cocos2d-x engine's helper; its sound engine is native, so playing an effect
 * only logs it.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
	public static void playEffectWithPitch(String path, float pitch, float pan, float gain, int loop) {
		Log.i("Cocos2dxHelper", "playEffect " + path);
	}
}
