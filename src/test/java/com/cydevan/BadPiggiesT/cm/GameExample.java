/*
 * The game's part, for trying the activity: Android (Robolectric here) launches MainActivity from
 * its launcher entry, and the calls below stand for the game's scripts. CallAppExit ends the
 * process, as it does in the app. Its name keeps it out of the test run; README.md gives the
 * command that starts it.
 */
package com.cydevan.BadPiggiesT.cm;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	public void play() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

		MainActivity.CallNotifyMessage("ShowDebug_ON");
		MainActivity.CallSetTwParam("Shop", "OnPayResult", "OnQuit", "Success_", "Failed_", "Cancel_", "Default_");
		MainActivity.CallStartLoading("Splash", "OnInitSuccess", "OnLoginSuccess");
		activity.CallSDKLogin(activity);
		activity.CallPay(activity, "coins100", "001");
		activity.CallPaySingle(activity, "002", "Level", "OnUnlock");
		activity.CallAppExit(activity);
	}
}
