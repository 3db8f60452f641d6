/*
 * Stand-in for the billing and ad SDK's exit callback: the SDK calls appExit when its exit flow
 * is done.
 */
package com.skymobi.pay.sdk.normal.zimon.util;

public interface EpsAppExit {
	void appExit();
}
