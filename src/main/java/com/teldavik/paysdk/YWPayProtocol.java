package com.teldavik.paysdk;

import android.content.Context;
import android.os.Handler;

/**
 * A pay platform: set up once with the handler that takes its results, then asked to pay.
 */
public interface YWPayProtocol {
	void onInit(Context context, Handler callback);

	void onPay(Context context, int index, String channel, int chance);
}
