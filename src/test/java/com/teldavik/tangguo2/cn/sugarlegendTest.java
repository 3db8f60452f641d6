/*
 * Drives the sugarlegend activity under Robolectric and checks each feature only through the log
 * lines that later calls leave, read back per tag with ShadowLog. Every test but the first calls
 * launch, then enters the game's static entry points BBBB or BBBD or sends a broadcast, and idles
 * the main looper so posted handler messages run before the logs are read. Pay results are posted
 * straight to the SkyPayer handler by payResult. Online parameters reach the activity on resume
 * from a temporary JSON file that a system property names.
 */
package com.teldavik.tangguo2.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.teldavik.paysdk.SkyPayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each feature entered where the native game or the system enters, read where its results arrive:
 * the logs of the game's entry points (Cocos2dxHelper) and of the SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class sugarlegendTest {
	/**
	 * Order matters: onlineConfig(n) takes the first n keys, so the missing-key test depends on
	 * it, and the three configPaySDK keys get a JSON value instead of their own name.
	 */
	private static final String[] ONLINE_KEYS = {"showFeeBeforeExit", "showPayUIAtMainScene",
		"showPayUIAtLevelBegin", "changePayUIFont", "showPayUIAtStartGame", "showPayUITimesAtMainScene",
		"showConfirmView", "isForbidShowSurprise", "configPaySDK", "configPaySDK2", "configPaySDK3",
		"FailNumChangePayPoint", "PayNumRoll"};

	/**
	 * Holds the JSON files written by resumeWithOnlineConfig; JUnit deletes them after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by launch and used by the lifecycle tests and resumeWithOnlineConfig.
	 */
	private ActivityController<sugarlegend> controller;

	@Test
	public void launchesThroughTheManifest() {
		Application app = RuntimeEnvironment.getApplication();
		// Resolves the launcher intent from the merged manifest, so this fails if sugarlegend is
		// not the launcher activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(sugarlegend.class.getName(), launch.getComponent().getClassName());
		sugarlegend activity = Robolectric.buildActivity(sugarlegend.class, launch).setup().get();

		// Nothing was cleared before this point, so the start-up hook must have logged exactly
		// once across application start and setup.
		assertTrue(app instanceof SkyMobiPayApplication);
		assertEquals(1, logs("EpsApplication").size());
		GLSurfaceView view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(view instanceof Cocos2dxGLSurfaceView);
		// Reads the view's private config chooser by field name and compares each colour, depth
		// and stencil size as text.
		Object sizes = ReflectionHelpers.getField(view, "mEGLConfigChooser");
		for (String[] size : new String[][] {{"mRedSize", "5"}, {"mGreenSize", "6"}, {"mBlueSize", "5"},
				{"mAlphaSize", "0"}, {"mDepthSize", "16"}, {"mStencilSize", "8"}}) {
			// The field name is the assertion message, so a failure names the size that differs.
			assertEquals(size[0], size[1], ReflectionHelpers.getField(sizes, size[0]).toString());
		}
		List<String> game = logs("Cocos2dxHelper");
		// Only order is checked here: the shown flag must be sent before the channel value.
		assertTrue(game.indexOf("AAAAH(false)") < game.indexOf("AAAAB(5, sky)"));
		// The value under key 6 must be the last call the game receives during launch.
		assertEquals(game.size() - 1, game.indexOf("AAAAB(6, )"));
		assertEquals(Arrays.asList("upload(1, {action=1})"), logs("RecordEvent"));
		assertEquals(1, logs("EpsEntry").size());
	}

	@Test
	public void skyPayOrderIsAnsweredUnpaid() {
		launch();
		// With the unpaid answer from EpsEntry, this pay point is expected to yield an sms order
		// priced 600, then a failure and result 1.
		sugarlegend.BBBB(1, 2, 0x0101);
		// Runs the result message that startPay posted; without it the game logs would still be
		// empty.
		idle();

		String order = logs("EpsEntry").get(0);
		// Only the fixed prefix and the price and sign fields are compared, not the rest of the
		// order.
		assertTrue(order, order.startsWith("startPay(payMethod=sms&systemId=300024&channelId=sky&payPointNum=2&"));
		assertTrue(order, order.contains("&price=600&") && order.contains("&sign="));
		assertEquals(Arrays.asList("AAAAX()", "AAAAA(2, 1, 1)"), logs("Cocos2dxHelper"));
		List<String> events = logs("UMGameAgent");
		assertTrue(events.get(0), events.get(0).startsWith("onEvent(sky-issuePay, "));
		assertTrue(events.get(1), events.get(1).startsWith("onEvent(sky-payFailOther, ")
			&& events.get(1).contains("计费点名称=商店6元") && events.get(1).contains("弹出时机=商店"));
	}

	@Test
	public void payResultsReachTheGame() {
		launch();
		sugarlegend.BBBB(1, 5, 2);
		idle();
		// The private handler is read by name; payResult posts message 1000 to it with the result
		// string, as EpsEntry.startPay does.
		Handler payHandler = ReflectionHelpers.getField(SkyPayer.getInstance(), "mPayHandler");

		// Status 102 counts as paid: result 0, one paySuccess event, and pay_price 3000 is
		// expected to arrive as pay(30.0, 30.0, 5).
		assertEquals(Arrays.asList("AAAAA(5, 0, 1)"), payResult(payHandler, "msg_code=100&pay_status=102&pay_price=3000"));
		assertEquals(Arrays.asList("onEvent(sky-paySuccess", "pay(30.0, 30.0, 5)"), eventNames());
		// A pay_note whose value holds its own '=' and an empty order_id must still parse as paid.
		assertEquals(Arrays.asList("AAAAA(5, 0, 1)"),
			payResult(payHandler, "msg_code=100&pay_status=102&pay_note=a=b&pay_price=3000&order_id="));

		// msg_code 100 with no pay_status is a failure: AAAAX first, and the event reason carries
		// sky:99.
		assertEquals(Arrays.asList("AAAAX()", "AAAAA(5, 1, 1)"), payResult(payHandler, "msg_code=100"));
		assertTrue(logs("UMGameAgent").get(0).contains("错误原因=sky:99"));

		// Error 503 is treated as a cancel, with no AAAAX and a payCancel event; 600 below is a
		// plain failure with its code in the reason.
		assertEquals(Arrays.asList("AAAAA(5, 1, 1)"), payResult(payHandler, "msg_code=101&error_code=503"));
		assertEquals(Arrays.asList("onEvent(sky-payCancel"), eventNames());

		assertEquals(Arrays.asList("AAAAX()", "AAAAA(5, 1, 1)"), payResult(payHandler, "msg_code=101&error_code=600"));
		assertTrue(logs("UMGameAgent").get(0).contains("错误原因=sky:600"));
	}

	@Test
	public void payUiEventsOfTheSkyPlatformAreRecorded() {
		launch();
		// The same pay point under ids 20, 21 and 22 must log UIOpen, UIConfirm and UICancel; the
		// fourth call, with a different third argument, must log no event.
		sugarlegend.BBBB(20, 4, 0x0105);
		sugarlegend.BBBB(21, 4, 0x0105);
		sugarlegend.BBBB(22, 4, 0x0105);
		sugarlegend.BBBB(20, 4, 0x0205);
		idle();

		assertEquals(Arrays.asList("onEvent(UIOpen", "onEvent(UIConfirm", "onEvent(UICancel"), eventNames());
		String open = logs("UMGameAgent").get(0);
		assertTrue(open, open.contains("计费点名称=商店15元") && open.contains("弹出时机=颠倒糖"));
	}

	@Test
	public void levelStatisticsByKind() {
		launch();
		// Eleven calls at level 12 are expected to produce nine lines, so two of the kinds log
		// nothing.
		for (int kind = 0; kind <= 10; kind++) {
			sugarlegend.BBBD(kind, 12);
		}
		idle();

		assertEquals(Arrays.asList("startLevel(level-12)", "finishLevel(level-12)", "failLevel(level-12)",
			"onEvent(useItem1, level-12)", "onEvent(useItem2, level-12)", "onEvent(useItem3, level-12)",
			"onEvent(useItem4, level-12)", "onEvent(useItem5, level-12)", "onEvent(clickHELP)"), logs("UMGameAgent"));
	}

	@Test
	public void idsOfPlatformsNotCarriedReachNothing() {
		launch();
		// None of these ids may reach the game, the analytics agent or the billing entry.
		for (int id : new int[] {2, 3, 9, 4}) {
			sugarlegend.BBBB(id, 1, 1);
		}
		idle();

		assertEquals(0, logs("Cocos2dxHelper").size() + logs("UMGameAgent").size() + logs("EpsEntry").size());
	}

	@Test
	public void onlineConfigIsForwardedOnResume() throws Exception {
		launch();
		List<String> game = resumeWithOnlineConfig(onlineConfig(ONLINE_KEYS.length), "460010123456789");

		List<String> expected = new ArrayList<String>();
		// The game key each ONLINE_KEYS entry arrives under, in ONLINE_KEYS order, not numeric
		// order; for example entry 8, configPaySDK, arrives as key 4 with a simoperator field
		// added.
		int[] keys = {1, 2, 3, 7, 8, 9, 10, 11, 4, 12, 13, 14, 15};
		for (int i = 0; i < keys.length; i++) {
			String value = ONLINE_KEYS[i].startsWith("configPaySDK") ? "{\"pay\":\"sky\",\"simoperator\":\"cu\"}" : ONLINE_KEYS[i];
			expected.add("AAAAB(" + keys[i] + ", " + value + ")");
		}
		// The channel and the key 6 value follow the online values.
		expected.addAll(Arrays.asList("AAAAB(5, sky)", "AAAAB(6, )"));
		assertEquals(expected, game);
	}

	@Test
	public void onlineConfigStopsAtTheFirstMissingKey() throws Exception {
		launch();
		// With only two keys present, forwarding stops at the third, and the channel and key 6
		// still follow.
		assertEquals(Arrays.asList("AAAAB(1, showFeeBeforeExit)", "AAAAB(2, showPayUIAtMainScene)",
			"AAAAB(5, sky)", "AAAAB(6, )"), resumeWithOnlineConfig(onlineConfig(2), null));
	}

	@Test
	public void simOperatorFromTheSubscriberId() throws Exception {
		launch();
		String[][] cases = {{"460020123456789", "cm"}, {"460060123456789", "cu"}, {"460110123456789", "ct"},
			{"310260123456789", "cm"}, {null, "cm"}};
		for (String[] c : cases) {
			// Index 8 is configPaySDK's line, forwarded under key 4.
			String pay = resumeWithOnlineConfig(onlineConfig(ONLINE_KEYS.length), c[0]).get(8);
			assertEquals(c[0], "AAAAB(4, {\"pay\":\"sky\",\"simoperator\":\"" + c[1] + "\"})", pay);
		}
	}

	@Test
	public void exitFinishesTheActivity() {
		sugarlegend activity = launch();
		// EpsEntry.exitApp calls appExit at once, so the activity must be finishing after one
		// idle.
		sugarlegend.BBBB(1230, 0, 0);
		idle();

		assertTrue(activity.isFinishing());
	}

	@Test
	public void screenOffAndOnReachTheGame() {
		launch();
		// Expects a receiver registered by the activity to turn screen off into AAAAH(true) and
		// screen on into AAAAH(false).
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();

		assertEquals(Arrays.asList("AAAAH(true)", "AAAAH(false)"), logs("Cocos2dxHelper"));
	}

	@Test
	public void pauseStopAndDestroy() {
		launch();
		controller.pause();
		// Logs are not cleared between steps, so each list also proves the earlier steps logged
		// nothing else under that tag.
		assertEquals(Arrays.asList("onPause"), logs("UMGameAgent"));
		controller.stop();
		assertEquals(Arrays.asList("AAAAH(true)"), logs("Cocos2dxHelper"));
		controller.destroy();
		assertEquals(Arrays.asList("upload(1, {action=2})"), logs("RecordEvent"));

		// After destroy the receiver must be gone: a screen-off broadcast no longer reaches the
		// game.
		ShadowLog.clear();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertEquals(0, logs("Cocos2dxHelper").size());
	}

	// Launches the activity as the launcher does, then forgets what the launch logged.
	private sugarlegend launch() {
		controller = Robolectric.buildActivity(sugarlegend.class).setup();
		ShadowLog.clear();
		return controller.get();
	}

	private static void idle() {
		// Runs every message posted to the main looper, including pay results and broadcasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		// Message text only, in logging order; a tag never used gives an empty list.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	// The analytics events logged, each cut before its values.
	private static List<String> eventNames() {
		List<String> names = new ArrayList<String>();
		for (String event : logs("UMGameAgent")) {
			// Splitting at the first comma or closing parenthesis keeps "onEvent(name"; other
			// lines such as pay(...) stay whole.
			names.add(event.startsWith("onEvent(") ? event.split("[,)]")[0] : event);
		}
		return names;
	}

	private static List<String> payResult(Handler payHandler, String result) {
		// Clearing first means the returned list holds only what this one result caused.
		ShadowLog.clear();
		payHandler.obtainMessage(1000, result).sendToTarget();
		idle();
		return logs("Cocos2dxHelper");
	}

	// The first count online keys, each with its own name as value; the pay configs a JSON object.
	private static JSONObject onlineConfig(int count) throws Exception {
		JSONObject config = new JSONObject();
		for (int i = 0; i < count; i++) {
			config.put(ONLINE_KEYS[i], ONLINE_KEYS[i].startsWith("configPaySDK") ? "{\"pay\":\"sky\"}" : ONLINE_KEYS[i]);
		}
		return config;
	}

	// Pauses and resumes with the online parameters served from a file; returns what the game got.
	private List<String> resumeWithOnlineConfig(JSONObject config, String subscriberId) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
		// Set before resuming, since the tests expect the sim operator to be read during resume.
		shadowOf(controller.get().getSystemService(TelephonyManager.class)).setSubscriberId(subscriberId);
		// Keeps the earlier value so the finally block restores it even if pause or resume throws.
		String given = System.setProperty("umeng.onlineconfig", file.getPath());
		try {
			controller.pause();
			// Cleared after pause so only what resume sends remains.
			ShadowLog.clear();
			controller.resume();
		} finally {
			if (given == null) {
				System.clearProperty("umeng.onlineconfig");
			} else {
				System.setProperty("umeng.onlineconfig", given);
			}
		}
		return logs("Cocos2dxHelper");
	}
}
