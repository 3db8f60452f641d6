/*
 * Builds a signed order string for the SkyPay SDK from a pay-point index, starts the payment, and
 * turns the SDK's key=value reply into a success or fail message for the handler given to onInit.
 * onPay and onEvent store the index, chance and activity in instance fields, and mPayHandler and
 * getHashMap read them later, so a reply is reported against the most recently set index. onInit
 * must run before any reply arrives, because the reply handler posts to mMainHandler. Each step
 * also logs an analytics event through UMGameAgent.
 */
package com.teldavik.paysdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.skymobi.pay.sdk.normal.zimon.EpsEntry;
import com.skymobi.pay.sdk.normal.zimon.util.SkyPaySignerInfo;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class SkyPayer implements YWPayProtocol
{
	/**
	 * Created on the first getInstance call and reused afterwards, so the pay fields below carry
	 * over from one payment to the next.
	 */
	private static SkyPayer mInstance = null;
	public static SkyPayer getInstance() {
		if (mInstance == null) {
			mInstance = new SkyPayer();
		}
		return mInstance;
	}

	private String mOrderInfo = null;
	private Handler mMainHandler = null;
	private Activity mActivity = null;
	private EpsEntry mEpsEntry = null;
	/**
	 * Set by onPay and onEvent, and read when the asynchronous reply arrives and in getHashMap.
	 */
	private int mPayIndex = 0;
	private int mPayChance = 0;

	/**
	 * Indexed by pay point with slot 0 empty, so valid indices run from 1 to 18; orderDescArray
	 * and paySkyPrice have the same 19 slots.
	 */
	private static String[] paySkyName = new String[] {
		"",//0
		"商店4元",//1
		"商店6元",//2
		"商店10元",//3
		"商店15元",//4
		"商店30元",//5
		"新手特权10元",//6
		"钻石礼包10元",//7
		"限时特惠10元",//8
		"过关礼包10元",//9
		"每日有礼10元",//10
		" 畅玩宝盒",//11
		"棒棒糖",//12
		"染色糖",//13
		"颠倒糖",//14
		"跳跳糖",//15
		"炸弹糖",//16
		"退出礼包",//17
		"惊喜大礼"//18
	};

	/**
	 * The entry for the pay index is appended to the order string as orderDesc.
	 */
	private static String orderDescArray[] = {
		"", 
		"钻石不够，玩的不爽？现在买40个钻石，立即再赠送10个，一共仅需N.NN元", //1
		"钻石不够，玩的不爽？现在买60个钻石，立即再赠送20个，一共仅需N.NN元", //2
		"钻石不够，玩的不爽？现在买100个钻石，立即再赠送60个，一共仅需N.NN元", //3
		"钻石不够，玩的不爽？现在买150个钻石，立即再赠送100个，一共仅需N.NN元", //4
		"钻石不够，玩的不爽？现在买300个钻石，立即再赠送300个，一共仅需N.NN元", //5
		"特价钻石，快快领取。赠送超强道具70个钻石、1个棒棒糖、1个染色糖、1个颠倒糖、1个跳跳糖、1个炸弹糖，一共仅需N.NN元", //6
		"快来补充一些钻石吧~钻石多多，畅玩游戏。立即领取还可赠送120个钻石、1个炸弹糖、1个颠倒糖，一共仅需N.NN元", //7
		"超值组合、限时领取，1个棒棒糖、1个染色糖、1个颠倒糖、1个跳跳糖、1个炸弹糖，额外赠送60个钻石，一共仅需N.NN元", //8
		"直接挑战下一关，赠送超强道具，50个钻石、1个跳跳糖、1个染色糖，一共仅需N.NN元", //9
		"每天只能领取一次哦！甜蜜惊喜、快快收下，50个钻石、2个棒棒糖、2个颠倒糖、2个炸弹糖，一共仅需N.NN元", //10
		"畅玩游戏不发愁，领取2个棒棒糖、2个染色糖、2个颠倒糖、1个跳跳糖、2个炸弹糖，一共仅需N.NN元", //11
		"补充棒棒糖，40个钻石、8个棒棒糖，一共仅需N.NN元", //12
		"补充变色糖，40个钻石、6个棒棒糖，一共仅需N.NN元", //13
		"补充颠倒糖，40个钻石、8个棒棒糖，一共仅需N.NN元", //14
		"补充跳跳糖，40个钻石、4个棒棒糖，一共仅需N.NN元", //15
		"补充炸弹糖，40个钻石、5个棒棒糖，一共仅需N.NN元",//16
		"有道具更好玩，领取2个棒棒糖、2个染色糖、2个颠倒糖、1个跳跳糖、2个炸弹糖，一共仅需N.NN元",//17
		"惊喜大礼，惊喜连连！含60钻石、魔法锤X1、仙女棒X1、颠倒X1、染色剂X1、炸弹X1，仅需N.NN元"//18
	};

	// 各计费点价格(单位为：分)
	private static int[] paySkyPrice = new int[] { 0, 
		400,600,1000,1500,3000,
		1000,1000,1000,1000,1000
		,1000,1000,1000,1000,1000,1000,  1000,1000};

	@Override
	public void onInit(Context context, Handler callback) {
		// The context is cast to Activity, so passing any other Context throws ClassCastException.
		mMainHandler = callback;
		mActivity = (Activity)context;
	}

	@Override
	public void onPay(Context context, int index, String channel, int chance) {
		mPayIndex = index;
		mActivity = (Activity)context;
		mPayChance = chance;
		// The issue event is logged before the SDK is called, so it is counted even if startPay
		// fails.
		UMGameAgent.onEvent(context, "sky-issuePay", getHashMap(""));

		mEpsEntry = EpsEntry.getInstance();
		String merchantId = "YOUR_MERCHANT_ID";
		String merchantPasswd = "YOUR_MERCHANT_PASSWORD";
		String appId = "YOUR_APP_ID";
		String paymethod = "sms";
		// 以开机时长作为订单号
		String orderId=SystemClock.elapsedRealtime() + "";
		String appName="喵喵大冒险-全民消消乐宠物版"; // 应用名称
		String appVersion="104";   // 应用版本
		String systemId="300024";
		String channelId=channel;
		// For example, index 3 gives the string "1000". An index outside 1 to 18 throws
		// ArrayIndexOutOfBoundsException here.
		String price=paySkyPrice[index] + "";       // 商品价格(单位为：分 如果对外显示，请转换为元)
		String payType="1";       // 商品类型

		SkyPaySignerInfo signPay = new SkyPaySignerInfo();
		signPay.setMerchantPasswd(merchantPasswd);
		signPay.setMerchantId(merchantId);
		signPay.setAppId(appId);
		signPay.setAppName(appName);
		signPay.setAppVersion(appVersion);
		signPay.setPayType(payType);
		signPay.setPrice(price);
		signPay.setOrderId(orderId);
		String payPointNum=index+""; // 商品计费点
		String gameType="0";    // 游戏类型
		// The signed parameters are appended as the final raw segment of orderInfo.
		String sign=signPay.getOrderString(); // 签名后的订单参数

		// 按“KEY=Value”格式拼接订单信息
		String orderInfo="payMethod=" + paymethod+"&"
							+"systemId"+"="+systemId+"&"
							+"channelId" + "=" + channelId+ "&"
							+"payPointNum" + "=" + payPointNum+ "&"
							+"gameType" + "=" + gameType+ "&"
							+ "useAppUI=" + true+ "&" + sign;

		// The description is appended after the signed segment without URL encoding.
		String orderDesc = orderDescArray[index];
		orderInfo = orderInfo + "&orderDesc=" + orderDesc;
		// The SDK delivers its result to mPayHandler, not to the caller.
		mEpsEntry.startPay(mActivity, orderInfo, mPayHandler);
	}

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs SkyPayer, so that
     * thread needs a Looper.
     */
    private Handler mPayHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);

		switch(msg.what)
		{
    		// Only what 1000 is handled; any other message is ignored and sends nothing to
    		// mMainHandler.
    		case 1000:
    			String retInfo = (String)msg.obj;
    			Map<String,String> map = new HashMap<String,String>();

    			// 返回结果格式为 key=value&key=value...
    			String[] arrRet = retInfo.split("&");
    			for(int i=0;i<arrRet.length;i++){
    				// The limit of 2 keeps any later '=' in the value, e.g. "a=b=c" gives key "a"
    				// and value "b=c".
    				String[] keyValue = arrRet[i].split("=", 2);
    				map.put(keyValue[0],keyValue[1]);
    			}

    			Message thisMessage = null;
    			int payCallbackParam;
    			// A msg_code of 100 means the SDK returned a pay status; any other code falls
    			// through to the error_code branch below.
    			if(Integer.parseInt(map.get("msg_code"))==100){
    				if(map.get("pay_status") != null){
    					int payStatus = Integer.parseInt(map.get("pay_status"));
    					int payPrice = Integer.parseInt(map.get("pay_price"));
    					// Defaults to 0 when the reply has no error_code.
    					int err_code = 0;
    					if(map.get("error_code")!= null) {
    						err_code = Integer.parseInt(map.get("error_code"));
    					}
    					switch(payStatus){
    					// Only status 102 counts as success.
    					case 102:
    						payCallbackParam = YWPayInteface.YW_PAYSDK_RESULT_SUCCESS;
							thisMessage = mMainHandler.obtainMessage(payCallbackParam);
							thisMessage.arg1 = mPayIndex;
							thisMessage.arg2 = YWPayInteface.YW_PAYSDK_TYPE_SKY;
							UMGameAgent.onEvent(mActivity, "sky-paySuccess", getHashMap(""));
							// The price is converted with integer division, e.g. 400 gives 4 and
							// 1500 gives 15.
							UMGameAgent.pay(paySkyPrice[mPayIndex]/100, paySkyPrice[mPayIndex]/100, 5);
    						break;
    					default:
    						payCallbackParam = YWPayInteface.YW_PAYSDK_RESULT_FAIL;
							Cocos2dxHelper.AAAAX();
							thisMessage = mMainHandler.obtainMessage(payCallbackParam);
							thisMessage.arg1 = mPayIndex;
							thisMessage.arg2 = YWPayInteface.YW_PAYSDK_TYPE_SKY;
							UMGameAgent.onEvent(mActivity, "sky-payFailOther", getHashMap(err_code+""));					
    					}
    				}
    				else {
    					// With no pay_status, the failure is logged with reason "99".
    					payCallbackParam = YWPayInteface.YW_PAYSDK_RESULT_FAIL;
    					Cocos2dxHelper.AAAAX();
						thisMessage = mMainHandler.obtainMessage(payCallbackParam);
						thisMessage.arg1 = mPayIndex;
						thisMessage.arg2 = YWPayInteface.YW_PAYSDK_TYPE_SKY;
						UMGameAgent.onEvent(mActivity, "sky-payFailOther", getHashMap("99"));					
    					}
    			}
				else {
					payCallbackParam = YWPayInteface.YW_PAYSDK_RESULT_FAIL;
					thisMessage = mMainHandler.obtainMessage(payCallbackParam);
					thisMessage.arg1 = mPayIndex;
					thisMessage.arg2 = YWPayInteface.YW_PAYSDK_TYPE_SKY;
					// In this branch error_code is required. 503 logs a cancel, 508 only calls
					// AAAAX, and any other code calls AAAAX and logs the code. All three report a
					// failure.
					int err_code = Integer.parseInt((map.get("error_code")));
					if(err_code==503){
						UMGameAgent.onEvent(mActivity, "sky-payCancel", getHashMap(""));
					}
					else if(err_code==508){
						Cocos2dxHelper.AAAAX();
					}
					else{
						Cocos2dxHelper.AAAAX();
						UMGameAgent.onEvent(mActivity, "sky-payFailOther", getHashMap(err_code+""));
					}
				}
				// Every branch above sets thisMessage, so each 1000 reply sends exactly one
				// result.
				mMainHandler.sendMessage(thisMessage);
    		}
    	}
    };
    
	/**
	 * Builds the analytics attributes from the pay-point name and the chance label. The reason is
	 * added only for a non-empty err, e.g. "99" gives "sky:99". mPayChance must stay within 0 to
	 * 12 for payCode.
	 */
	private HashMap<String,String> getHashMap(String err)
	{
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("计费点名称", paySkyName[mPayIndex]);
		data.put("弹出时机", YWPayInteface.payCode[mPayChance]);

		if (err.length() != 0)
			data.put("错误原因", "sky:" + err);
		return data;
	}

	/**
	 * Records the index, chance and activity for later getHashMap calls. An eventID other than the
	 * three UI ids logs nothing.
	 */
	public void onEvent(int eventID, int index, int chance, Activity act) {
		mPayIndex = index;
		mPayChance = chance;
		mActivity = act;
		if (eventID == YWPayInteface.YW_PAYSDK_TYPE_UIOPEN)
			UMGameAgent.onEvent(act, "UIOpen", getHashMap(""));
		else if (eventID == YWPayInteface.YW_PAYSDK_TYPE_UICONFIRM)
			UMGameAgent.onEvent(act, "UIConfirm", getHashMap(""));
		else if (eventID == YWPayInteface.YW_PAYSDK_TYPE_UICANCEL)
			UMGameAgent.onEvent(act, "UICancel", getHashMap(""));
	}
}
