/*
 * Stand-in for the analytics SDK's online-parameter callback, which is not in this project and no
 * registry serves.
 */
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
