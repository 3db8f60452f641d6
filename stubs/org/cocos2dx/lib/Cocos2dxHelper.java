/*
 * Stand-in for the native game's entry points, which live in the absent library "game". Each
 * call is logged under the tag "Cocos2dxHelper" so a run shows what reached the game.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;

public class Cocos2dxHelper {
	private static final String TAG = "Cocos2dxHelper";

	// A pay result: the pay point, 0 paid or 1 not paid, and the pay platform.
	public static void AAAAA(int index, int result, int type) {
		Log.i(TAG, "AAAAA(" + index + ", " + result + ", " + type + ")");
	}

	// A value for the game under a numbered key (online parameters, channel, device id).
	public static void AAAAB(int key, String value, Context context) {
		Log.i(TAG, "AAAAB(" + key + ", " + value + ")");
	}

	// true while the game is hidden (stopped or screen off), false while it is shown.
	public static void AAAAH(boolean hidden) {
		Log.i(TAG, "AAAAH(" + hidden + ")");
	}

	// A pay attempt failed.
	public static void AAAAX() {
		Log.i(TAG, "AAAAX()");
	}
}
