/*
 * Stand-in for the offline carrier billing SDK, which its maker ships and no registry serves. No
 * billing or sign-in service is present: init answers 4000, login 3000, exit 5000, and a payment
 * is never made (1000). The carrier is read from the SIM of the activity given to init. The
 * lifecycle hooks only print their names.
 */
package com.talkweb.twOfflineSdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.talkweb.twOfflineSdk.callback.TwOfflineCallback;
import com.talkweb.twOfflineSdk.carrier.CarrierManager.CarrierType;

public class TwOfflineSDK {
	private static Activity activity;

	public static void init(Activity currentActivity, String appId, TwOfflineCallback callback) {
		activity = currentActivity;
		answer(callback, 4000, null);
	}

	public static void login(Activity currentActivity, TwOfflineCallback callback) {
		answer(callback, 3000, null);
	}

	public static void pay(String providerId, String orderNumber, Activity currentActivity, TwOfflineCallback callback) {
		answer(callback, 1000, "no billing service is present");
	}

	public static void destory(Activity currentActivity, TwOfflineCallback callback) {
		answer(callback, 5000, null);
	}

	private static void answer(TwOfflineCallback callback, int code, String msg) {
		callback.onResponse(code, "{\"code\":" + code + (msg == null ? "" : ",\"msg\":\"" + msg + "\"") + "}");
	}

	/** The carrier of the SIM, by its MCC and MNC, or "" for any other operator. */
	public static String getCarrierPayType() {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		switch (String.valueOf(telephony.getSimOperator())) {
		case "46001": case "46006": case "46009":
			return CarrierType.CU.toString();
		case "46000": case "46002": case "46004": case "46007": case "46008":
			return CarrierType.CM.toString();
		case "46003": case "46005": case "46011":
			return CarrierType.CT.toString();
		default:
			return "";
		}
	}

	public static void onCreate(Activity currentActivity) { System.out.println("TwOfflineSDK.onCreate"); }
	public static void onStart(Activity currentActivity) { System.out.println("TwOfflineSDK.onStart"); }
	public static void onResume(Activity currentActivity) { System.out.println("TwOfflineSDK.onResume"); }
	public static void onPause(Activity currentActivity) { System.out.println("TwOfflineSDK.onPause"); }
	public static void onStop(Activity currentActivity) { System.out.println("TwOfflineSDK.onStop"); }
	public static void onRestart(Activity currentActivity) { System.out.println("TwOfflineSDK.onRestart"); }
	public static void onDestroy(Activity currentActivity) { System.out.println("TwOfflineSDK.onDestroy"); }
	public static void onNewIntent(Intent intent) { System.out.println("TwOfflineSDK.onNewIntent"); }

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("TwOfflineSDK.onActivityResult " + requestCode + " " + resultCode);
	}
}
