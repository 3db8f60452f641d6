package com.teldavik.tangguo2.cn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Tells the game that the screen went off or on, through the same flag that onStart and onStop use.
 */
public class screenLockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			Cocos2dxHelper.AAAAH(true);
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			Cocos2dxHelper.AAAAH(false);
		}
	}
}
