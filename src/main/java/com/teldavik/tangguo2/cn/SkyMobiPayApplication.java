/*
 * Starts the EpsApplication pay component with the application context in Application.onCreate,
 * which Android runs before any activity is created.
 */
package com.teldavik.tangguo2.cn;

import android.app.Application;

import com.skymobi.pay.sdk.normal.zimon.EpsApplication;

public class SkyMobiPayApplication extends Application {
	private EpsApplication payApplication = new EpsApplication();

	@Override
	public void onCreate() {
		super.onCreate();
		payApplication.onStart(getApplicationContext());
	}
}
