/*
 * Stand-in for the billing and ad SDK's start-up hook, which is not in this project and no
 * registry serves. Starting it only logs, under the tag "EpsApplication".
 */
package com.skymobi.pay.sdk.normal.zimon;

import android.content.Context;
import android.util.Log;

public class EpsApplication {

	public void onStart(Context context) {
		Log.i("EpsApplication", "onStart(" + context.getPackageName() + ")");
	}
}
