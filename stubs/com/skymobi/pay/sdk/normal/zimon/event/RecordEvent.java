/*
 * Stand-in for the billing SDK's event recorder, which is not in this project and no registry
 * serves. Uploading logs the event under the tag "RecordEvent".
 */
package com.skymobi.pay.sdk.normal.zimon.event;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class RecordEvent {
	private final String mId;
	private final Map<String, String> mValues = new LinkedHashMap<String, String>();

	public RecordEvent(String id) {
		mId = id;
	}

	public void put(String key, String value) {
		mValues.put(key, value);
	}

	public void upload(Context context) {
		Log.i("RecordEvent", "upload(" + mId + ", " + mValues + ")");
	}
}
