/*
 * Hosts the Cocos2d-x game activity and bridges its native code to payment, analytics and
 * advertising SDKs. Native code calls the static BBBB and BBBD, which turn ids into handler
 * messages. The handler dispatches them to YWPayInteface pay and UI events, to UMGameAgent level
 * and item statistics, or to the EpsEntry exit flow. Values travel the other way as well: remote
 * flags, pay SDK configs tagged with a carrier code, and the channel are pushed into
 * Cocos2dxHelper.AAAAB under numeric keys. onCreate must run before native calls take effect,
 * because mHandler stays null until then.
 */
package com.teldavik.tangguo2.cn;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.skymobi.pay.sdk.normal.zimon.EpsEntry;
import com.skymobi.pay.sdk.normal.zimon.event.RecordEvent;
import com.skymobi.pay.sdk.normal.zimon.util.EpsAppExit;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.teldavik.paysdk.YWPayInteface;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class sugarlegend extends Cocos2dxActivity {
	
	public static  final int REQUEST_TYPE = 2014;
    /**
     * Static so that the static entry points BBBB and BBBD can reach it; while it is null, their
     * calls are dropped silently.
     */
    private static Handler mHandler = null;
    /**
     * Read once in onCreate and forwarded to native code on every resume when it is non-empty.
     */
    private String mChannel = null;
    private screenLockReceiver mScreenLockReceiver = null;
    
    static {
        // Runs when the class is first initialized, so the native library is loaded before the
        // activity creates its view.
        System.loadLibrary("game");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	this.mChannel = YWPayInteface.getChanel(sugarlegend.this);

    	mHandler = new Handler() 
    	{
    		@Override
			public void handleMessage(Message msg) 
    		{
    			// arg2 packs the chance in the low byte and the type in the next byte
    			int chance = msg.arg2 & 0xff;
    			// For example, marker 0x0305 gives chance 5 and type 3; bits above the second byte
    			// are discarded.
    			int type = ((msg.arg2)>>8) & 0xff;
    			
    			// The what codes come from BBBB and BBBD. Pay actions pass only the chance, UI
    			// events pass both chance and type, and arg1 carries the item index in each case.
    			switch(msg.what)
    			{
    			case 100:
    				YWPayInteface.onPayAction(YWPayInteface.YW_PAYSDK_TYPE_SKY, msg.arg1, chance, sugarlegend.this);
    				break;
    			case 102:
    				YWPayInteface.onPayAction(YWPayInteface.YW_PAYSDK_TYPE_GDING, msg.arg1, chance, sugarlegend.this);
    				break;
    			case 103:
    				YWPayInteface.onPayAction(YWPayInteface.YW_PAYSDK_TYPE_YXJD, msg.arg1, chance, sugarlegend.this);
    				break;
    			case 109:
    				YWPayInteface.onPayAction(YWPayInteface.YW_PAYSDK_TYPE_LT, msg.arg1, chance, sugarlegend.this);
    				break;
    			case 120:
    				YWPayInteface.onEvent(YWPayInteface.YW_PAYSDK_TYPE_UIOPEN, msg.arg1, chance, type, sugarlegend.this);
    				break;
    			case 121:
    				YWPayInteface.onEvent(YWPayInteface.YW_PAYSDK_TYPE_UICONFIRM, msg.arg1, chance, type, sugarlegend.this);
    				break;
    			case 122:
    				YWPayInteface.onEvent(YWPayInteface.YW_PAYSDK_TYPE_UICANCEL, msg.arg1, chance, type, sugarlegend.this);
    				break;
    			case 1230:
    				onExit();
    				break;
    			case 101:
    				// Here arg1 selects the statistic and arg2 is the plain level number, not
    				// packed, so kind 1 with level 12 starts "level-12".
    				switch(msg.arg1)
    				{
    				case 1:
    					UMGameAgent.startLevel("level-"+msg.arg2);
    					break;
    				case 2:
    					UMGameAgent.finishLevel("level-"+msg.arg2);
    					break;
    				case 3:
    					UMGameAgent.failLevel("level-" + msg.arg2);
    					break;
    				case 4:
    					UMGameAgent.onEvent(sugarlegend.this, "useItem1", "level-"+msg.arg2);
    					break;
    				case 5:
    					UMGameAgent.onEvent(sugarlegend.this, "useItem2", "level-"+msg.arg2);
    					break;
    				case 6:
    					UMGameAgent.onEvent(sugarlegend.this, "useItem3", "level-"+msg.arg2);
    					break;
    				case 7:
    					UMGameAgent.onEvent(sugarlegend.this, "useItem4", "level-"+msg.arg2);
    					break;
    				case 8:
    					UMGameAgent.onEvent(sugarlegend.this, "useItem5", "level-"+msg.arg2);
    					break;
    				case 9:
    					UMGameAgent.onEvent(sugarlegend.this, "clickHELP");
    					break;
    				}
    				break;
    			}
			}
		};
		
		YWPayInteface.onPayInit(this);
		UMGameAgent.init(this);
		
		// Forwards each non-empty online parameter to native code under its own numeric key.
		// data.getString throws when a key is absent, so the first missing key skips every later
		// key, including the pay SDK configs.
		UMGameAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {       
		    @Override  
		    public void onDataReceived(JSONObject data) {
		    	
				try {
					if ( data != null )
					{
						String jsonString;
						jsonString = data.getString("showFeeBeforeExit");
						if (jsonString != null && jsonString.length() != 0) {
							Cocos2dxHelper.AAAAB(1, jsonString, sugarlegend.this);
						}
						
						jsonString = data.getString("showPayUIAtMainScene");
						if (jsonString != null && jsonString.length() != 0) {
							Cocos2dxHelper.AAAAB(2, jsonString, sugarlegend.this);
						}
						
						jsonString = data.getString("showPayUIAtLevelBegin");
						if (jsonString != null && jsonString.length() != 0) {
							Cocos2dxHelper.AAAAB(3, jsonString, sugarlegend.this);
						}
						
						jsonString = data.getString("changePayUIFont");
						if (jsonString != null && jsonString.length() != 0) {
							Cocos2dxHelper.AAAAB(7, jsonString, sugarlegend.this);
						}
						
						jsonString = data.getString("showPayUIAtStartGame");
						if (jsonString != null && jsonString.length() != 0) {
							Cocos2dxHelper.AAAAB(8, jsonString, sugarlegend.this);
						}
						
						jsonString = data.getString("showPayUITimesAtMainScene");
						if (jsonString != null && jsonString.length() != 0) {
							Cocos2dxHelper.AAAAB(9, jsonString, sugarlegend.this);
						}
						
						jsonString = data.getString("showConfirmView");
						if (jsonString != null && jsonString.length() != 0) {
							Cocos2dxHelper.AAAAB(10, jsonString, sugarlegend.this);
						}
						
						jsonString = data.getString("isForbidShowSurprise");
						if (jsonString != null && jsonString.length() != 0) {
							Cocos2dxHelper.AAAAB(11, jsonString, sugarlegend.this);
						}
						
						String configjson = data.getString("configPaySDK");
						// Each of the three configPaySDK blocks parses a JSON object, adds a
						// simoperator field and forwards the result, so {"a":1} with a cu
						// subscriber becomes {"a":1,"simoperator":"cu"} under key 4. Malformed
						// JSON throws and ends processing of the remaining keys.
						JSONObject configObj = new JSONObject(configjson);
						String simoperator = getSimOperator();
						if (simoperator.length() != 0) {
							configObj.put("simoperator", simoperator);
						} else {
							configObj.put("simoperator", "cm");
						}
						
						jsonString = configObj.toString();
						if (jsonString != null && jsonString.length() != 0) {
							Cocos2dxHelper.AAAAB(4, jsonString, sugarlegend.this);
						}
						configjson = data.getString("configPaySDK2");
						configObj = new JSONObject(configjson);
						simoperator = getSimOperator();
						if (simoperator.length() != 0) {
							configObj.put("simoperator", simoperator);
						} else {
							configObj.put("simoperator", "cm");
						}
						
						jsonString = configObj.toString();
						if (jsonString != null && jsonString.length() != 0) {
							Cocos2dxHelper.AAAAB(12, jsonString, sugarlegend.this);
						}
						configjson = data.getString("configPaySDK3");
						configObj = new JSONObject(configjson);
						simoperator = getSimOperator();
						if (simoperator.length() != 0) {
							configObj.put("simoperator", simoperator);
						} else {
							configObj.put("simoperator", "cm");
						}
						
						jsonString = configObj.toString();
						if (jsonString != null && jsonString.length() != 0) {
							Cocos2dxHelper.AAAAB(13, jsonString, sugarlegend.this);
						}
						
						jsonString = data.getString("FailNumChangePayPoint");
						if (jsonString != null && jsonString.length() != 0) {
							Cocos2dxHelper.AAAAB(14, jsonString, sugarlegend.this);
						}
						
						jsonString = data.getString("PayNumRoll");
						if (jsonString != null && jsonString.length() != 0) {
							Cocos2dxHelper.AAAAB(15, jsonString, sugarlegend.this);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		});
    			
		// Listens for screen on and off broadcasts for as long as the activity lives; onDestroy
		// unregisters it.
		mScreenLockReceiver = new screenLockReceiver();
		IntentFilter recevierFilter = new IntentFilter();
		recevierFilter.addAction("android.intent.action.SCREEN_ON");
		recevierFilter.addAction("android.intent.action.SCREEN_OFF");
		
		this.registerReceiver(mScreenLockReceiver, recevierFilter);
		
		this.startApp();
		this.start();
    }

    private void start() {
    	EpsEntry mEpsEntry = EpsEntry.getInstance();
		// The callback returns early for 2001 and 2002 and otherwise reaches only an empty
		// default, so the advertisement result leaves app state unchanged.
		mEpsEntry.showSpotAdv(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 2002 || msg.what == 2001) {
					return;
				}
				switch (msg.what) {
				default:
					break;
				}
			}
		});
	}

	/**
	 * Uploads a type 1 record event with action 1 at launch; exitApp sends the same type with
	 * action 2.
	 */
	public void startApp() {
		RecordEvent event = new RecordEvent("1");
		event.put("action", "1");
		event.upload(this);
	}

	public void exitApp() {
		RecordEvent event = new RecordEvent("1");
		event.put("action", "2");
		event.upload(this);
	}
	
	protected void onExit() {
		// The activity finishes only when the SDK invokes appExit.
		EpsEntry.getInstance().exitApp(this, new EpsAppExit() {

			@Override
			public void appExit() {
                sugarlegend.this.finish(); 
			}
		});
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	UMGameAgent.onResume(this);
    	// Refreshes the online configuration, whose values arrive through the listener registered
    	// in onCreate, so remote flags can change on each resume.
    	UMGameAgent.updateOnlineConfig(this);
    	
    	if (mChannel != null && mChannel.length() != 0)
    	{
    		Cocos2dxHelper.AAAAB(5, mChannel, this);
    	}
    	// The device id sent to native code under key 6 is always empty.
    	String deviceid = "";
    	Cocos2dxHelper.AAAAB(6, deviceid, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMGameAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Native code gets false when the activity becomes visible and true, from onStop, when it
		// is hidden.
		Cocos2dxHelper.AAAAH(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Cocos2dxHelper.AAAAH(true);
	}

	@Override
	protected void onDestroy() {
		// The null check skips unregistering when no receiver was created.
		if ( mScreenLockReceiver != null )
			this.unregisterReceiver(mScreenLockReceiver);
		super.onDestroy();

		this.exitApp();
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
    
	// Called from native code; posts a pay-related message to the UI handler
	public static void BBBB( int id, int index, int marker) 
	{
		if (mHandler != null) 
		{
			Message msg = null;
			
			// Only ids 1, 2, 3, 9, 20, 21, 22 and 1230 map to handler codes; any other id leaves
			// msg null and is ignored.
			if (id == 1) {
				msg = mHandler.obtainMessage(100);
			} else if (id == 2) {
				msg = mHandler.obtainMessage(102);
			} else if (id == 3) {
				msg = mHandler.obtainMessage(103);
			} else if (id == 9) {
				msg = mHandler.obtainMessage(109);
			} else if (id == 20) {
				msg = mHandler.obtainMessage(120);
			} else if (id == 21) {
				msg = mHandler.obtainMessage(121);
			} else if (id == 22) {
				msg = mHandler.obtainMessage(122);
			} else if (id == 1230) {
				msg = mHandler.obtainMessage(1230);
			}
			
			if (msg != null) 
			{
				// index becomes arg1, and marker stays packed in arg2 for the handler to split
				// into chance and type.
				msg.arg1 = index;
				msg.arg2 = marker;
				// Queues the message so it runs on the thread that created mHandler, which is the
				// UI thread in onCreate.
				mHandler.sendMessage(msg);
			}
		}
	}
	
	// Called from native code; posts a level/statistics message to the UI handler
	public static void BBBD(int kind, int level)
	{
		if(mHandler!=null)
		{
			// Code 101 routes to the statistics branch of the handler, with kind and level passed
			// unchanged.
			Message msg = mHandler.obtainMessage(101);
			msg.arg1 = kind;
			msg.arg2 = level;
			mHandler.sendMessage(msg);
		}
	}
	
	private String getSimOperator()
	{
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the subscriber id and maps it to a carrier code by substring match against fixed
		// codes.
		String simOperator = telephonyManager.getSubscriberId();
		String modeString = "";
		if (simOperator != null) {
			if (simOperator.contains("46000") || simOperator.contains("46002") || simOperator.contains("46007")) {
				modeString = "cm";
			} else if (simOperator.contains("46001") || simOperator.contains("46006")) {
				modeString = "cu";
			} else if (simOperator.contains("46003") || simOperator.contains("46005") || simOperator.contains("46011")) {
				modeString = "ct";
			}
		}
		// No match, or a null subscriber id, leaves the empty literal, so the method always
		// returns cm, cu or ct.
		if (modeString == "") {
			modeString = "cm";
		}
		return modeString;
	}
}
