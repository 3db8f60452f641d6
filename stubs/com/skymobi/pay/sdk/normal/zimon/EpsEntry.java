/*
 * Stand-in for the billing and ad SDK's entry point, which is not in this project and no registry
 * serves. There is no billing here: every order is answered unpaid, there are no ads, and the
 * exit flow exits at once. Calls are logged under the tag "EpsEntry".
 */
package com.skymobi.pay.sdk.normal.zimon;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.skymobi.pay.sdk.normal.zimon.util.EpsAppExit;

public class EpsEntry {
	private static final String TAG = "EpsEntry";
	// The message that carries a pay result string to the caller's handler.
	private static final int MSG_PAY_RESULT = 1000;
	// The pay status of an order that was not paid.
	private static final String PAY_STATUS_NOT_PAID = "101";

	private static EpsEntry mInstance = null;

	public static EpsEntry getInstance() {
		if (mInstance == null) {
			mInstance = new EpsEntry();
		}
		return mInstance;
	}

	// Answers on the handler, as key=value&key=value, with the order's own price.
	public void startPay(Activity activity, String orderInfo, Handler handler) {
		Log.i(TAG, "startPay(" + orderInfo + ")");
		String price = "0";
		for (String pair : orderInfo.split("&")) {
			if (pair.startsWith("price=")) {
				price = pair.substring("price=".length());
			}
		}
		String result = "msg_code=100&pay_status=" + PAY_STATUS_NOT_PAID + "&pay_price=" + price;
		handler.obtainMessage(MSG_PAY_RESULT, result).sendToTarget();
	}

	public void showSpotAdv(Activity activity, Handler handler) {
		Log.i(TAG, "showSpotAdv: no ad");
	}

	public void exitApp(Activity activity, EpsAppExit appExit) {
		Log.i(TAG, "exitApp");
		appExit.appExit();
	}
}
