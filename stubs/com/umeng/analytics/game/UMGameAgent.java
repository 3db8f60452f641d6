/*
 * Stand-in for the analytics SDK's game agent, which is not in this project and no registry
 * serves. Each event and level call is logged under the tag "UMGameAgent". The online parameters
 * come from the JSON file that the system property "umeng.onlineconfig" names; with none, or an
 * unreadable one, no callback comes, as when offline.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UMGameAgent {
	private static final String TAG = "UMGameAgent";
	private static UmengOnlineConfigureListener mListener = null;

	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		mListener = listener;
	}

	public static void updateOnlineConfig(Context context) {
		String path = System.getProperty("umeng.onlineconfig");
		if (path == null || mListener == null) {
			return;
		}
		JSONObject data;
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			Log.w(TAG, "updateOnlineConfig: " + e);
			return;
		}
		Log.i(TAG, "updateOnlineConfig: " + data);
		mListener.onDataReceived(data);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void startLevel(String level) {
		Log.i(TAG, "startLevel(" + level + ")");
	}

	public static void finishLevel(String level) {
		Log.i(TAG, "finishLevel(" + level + ")");
	}

	public static void failLevel(String level) {
		Log.i(TAG, "failLevel(" + level + ")");
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent(" + eventId + ")");
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "onEvent(" + eventId + ", " + label + ")");
	}

	public static void onEvent(Context context, String eventId, Map<String, String> values) {
		Log.i(TAG, "onEvent(" + eventId + ", " + values + ")");
	}

	public static void pay(double money, double coin, int source) {
		Log.i(TAG, "pay(" + money + ", " + coin + ", " + source + ")");
	}
}
