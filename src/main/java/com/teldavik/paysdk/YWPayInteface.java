/*
 * Static bridge between the game and its payment providers. onPayInit stores the Cocos2dx activity
 * and gives SkyPayer this class's handler. onPayAction and onEvent record the index, chance and
 * type, and dispatch only for the SKY type. Result messages from SkyPayer reach mPayHandler, which
 * maps them to 0 or 1 and runs Cocos2dxHelper.AAAAA on the GL thread. onPayInit must run first,
 * since sendPayResult uses YW_Activity.
 */
package com.teldavik.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class YWPayInteface {
	// 支付平台序号
	public static final int YW_PAYSDK_TYPE_SKY = 1;
	public static final int YW_PAYSDK_TYPE_GDING = 2;
	public static final int YW_PAYSDK_TYPE_MM = 3;
	public static final int YW_PAYSDK_TYPE_CMG = 4;
	public static final int YW_PAYSDK_TYPE_YXJD = 5;
	public static final int YW_PAYSDK_TYPE_LT = 9;

	// 支付结果
	public static final int YW_PAYSDK_RESULT_SUCCESS = 1;
	public static final int YW_PAYSDK_RESULT_FAIL = 2;

	// 其他事件
	public static final int YW_PAYSDK_TYPE_UIOPEN = 120;		//某个界面被弹出
	public static final int YW_PAYSDK_TYPE_UICONFIRM = 121;		//点击支付
	public static final int YW_PAYSDK_TYPE_UICANCEL = 122;		//支付界面关闭
	

	/**
	 * Overwritten by every entry point, and must be non-null before sendPayResult runs.
	 */
	public static Cocos2dxActivity YW_Activity = null;

//协议参数
	public static int YW_PAY_INDEX = 0;
	public static int YW_PAY_TYPE = 0;
	public static int YW_PAY_CHANCE = 0;//弹出时机
	/**
	 * Labels indexed by the chance value, read by SkyPayer.getHashMap.
	 */
	public static String[] payCode = {"",
		"商店",       //1
		"退出",       //2
		"炸弹糖",     //3
		"染色糖",     //4
		"颠倒糖",     //5
		"首页",       //6
		"失败界面",   //7
		"签到",       //8
		"随机",       //9
		"点击购买",   //10
		"棒棒糖",     //11
		"跳跳糖"      //12
	};

	
	static public String[] payJd = {"", "001", "002", "003", "004", "005", "006", "007", "008", "009","010","011","012","013","014","015","015","015","015"};

	public static void onPayInit(Context ctx) {
		YW_Activity = (Cocos2dxActivity) ctx;
		SkyPayer.getInstance().onInit(ctx, mPayHandler);
	}

	public static void onPayAction(int type, int index, int chance, Activity ctx) {
		YW_PAY_INDEX = index;
		YW_PAY_CHANCE = chance;
		YW_Activity = (Cocos2dxActivity) ctx;
		YW_PAY_TYPE = type;
		// For any type other than SKY, only the static fields are updated.
		switch (type) {
			case YW_PAYSDK_TYPE_SKY:
				SkyPayer.getInstance().onPay(ctx, index, getChanel(ctx), YW_PAY_CHANCE);
				break;
			default:
				break;
		}
	}

	public static void onEvent(int eventID, int index, int chance, int type, Activity ctx) {
		YW_PAY_INDEX = index;
		YW_PAY_CHANCE = chance;
		YW_Activity = (Cocos2dxActivity) ctx;
		if (type == YW_PAYSDK_TYPE_SKY)
			SkyPayer.getInstance().onEvent(eventID, index, chance, ctx);
	}

	private static Handler mPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what holds the status, arg1 the pay index and arg2 the provider type.
			onPayCallback(msg.arg1, msg.what, msg.arg2);
		};
	};

	public static void onPayCallback(int index, int status, int type)
	{
		// Success maps to 0 and failure to 1; any other status is dropped without a callback.
		if (status == YW_PAYSDK_RESULT_SUCCESS)
			sendPayResult(index, 0, type);
		else if (status == YW_PAYSDK_RESULT_FAIL)
			sendPayResult(index, 1, type);
	}

	/**
	 * Reads the UMENG_CHANNEL meta-data and falls back to "000000" when it is absent or any
	 * exception occurs, including a null metaData bundle.
	 */
	public static String getChanel(Context ctx) {
		String CHANNELID = "000000";
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(
				ctx.getPackageName(), PackageManager.GET_META_DATA);
			Object value = appInfo.metaData.get("UMENG_CHANNEL");
			if (value != null)
				CHANNELID = value.toString();
		}
		catch (Exception e)
		{
		}
		return CHANNELID;
	}

	public static void sendPayResult(final int index, final int result, final int type) {
		// AAAAA is queued to run on the Cocos2dx GL thread rather than the thread that handled the
		// message.
		YW_Activity.runOnGLThread(new Runnable() {
				@Override
				public void run(){
					Cocos2dxHelper.AAAAA(index, result, type);
				}
			});
	}
}
