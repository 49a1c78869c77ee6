/*
 * Tests that drive MainActivity as Android launches it from its launcher entry, with UnityPlayer
 * statically mocked so each message to the game can be checked. TwOfflineSDK is mocked only where
 * a test needs other answers; otherwise the stub's fixed answers apply (init 4000, login 3000, pay
 * 1000, exit 5000). The debug switch and callback names are set through static calls, so their
 * settings outlive a test; setUp sets them again before each test. tearDown closes every static
 * mock that was opened.
 */
package com.cydevan.BadPiggiesT.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.view.View;

import com.talkweb.twOfflineSdk.TwOfflineSDK;
import com.talkweb.twOfflineSdk.callback.TwOfflineCallback;
import com.unity3d.player.UnityPlayer;

import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;
import org.mockito.MockedStatic;
import org.mockito.stubbing.Answer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Each job through MainActivity as Android launches it; the game's side is a static mock of UnityPlayer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Opened in every test, so each UnitySendMessage is recorded instead of printed.
	 */
	private MockedStatic<UnityPlayer> unity;
	/** Opened by the tests that need another answer than the stand-in's. */
	private MockedStatic<TwOfflineSDK> sdk;

	@Before
	public void setUp() {
		// A static mock is bound to this thread until closed; tearDown must close it, or the next
		// test's mockStatic of the same class fails.
		unity = mockStatic(UnityPlayer.class);
		// Debug off, so pays show no toasts; assertEachPayAnswerSendsItsTag counts zero toasts.
		MainActivity.CallNotifyMessage("ShowDebug_OFF");
		// The last four arguments are the success, failure, cancel and default tags, in that
		// order, which assertEachPayAnswerSendsItsTag pairs with pay answer codes.
		MainActivity.CallSetTwParam("Shop", "OnPay", "OnQuit", "S_", "F_", "C_", "D_");
	}

	@After
	public void tearDown() {
		unity.close();
		// JUnit builds a new instance per test, so sdk is null unless this test called sdk().
		if (sdk != null) sdk.close();
	}

	/**
	 * Resolves the launcher intent from the manifest and checks it names MainActivity before
	 * running it through create, start and resume.
	 */
	private static ActivityController<MainActivity> launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	/**
	 * Call this before launch() when calls made during onCreate must be stubbed or recorded.
	 */
	private MockedStatic<TwOfflineSDK> sdk() {
		if (sdk == null) sdk = mockStatic(TwOfflineSDK.class);
		return sdk;
	}

	/** The SDK's answer to the callback at that argument index. */
	private static Answer<Void> reply(int callbackIndex, int code) {
		// Example: reply(2, 4001) on init(activity, appId, callback) calls the callback at
		// argument 2 with 4001 and {"code":4001,"msg":"m"}. The callback sits at index 1 for login
		// and destory and index 3 for pay.
		return call -> {
			call.<TwOfflineCallback>getArgument(callbackIndex).onResponse(code, "{\"code\":" + code + ",\"msg\":\"m\"}");
			return null;
		};
	}

	private static void assertExitOnlyDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reset so a later call finds no stale dialog and fails if no new one was shown.
		ShadowAlertDialog.reset();
		assertEquals("提示", shadowOf(dialog).getTitle());
		assertEquals("退出程序", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// Only the exit button stays visible.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
	}

	@Test
	public void launchInitsSdkSoStartLoadingReportsInit() {
		// The unmocked stub answers init with 4000, which the activity takes as success.
		launch();
		MainActivity.CallStartLoading("Splash", "OnInit", "OnLogin");
		unity.verify(() -> UnityPlayer.UnitySendMessage("Splash", "OnInit", ""));
	}

	@Test
	public void lifecycleReachesSdkInOrder() {
		// The mock's default does nothing, so init's callback never fires; "7" is the app id init
		// receives.
		sdk();
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		Intent intent = new Intent("next");
		controller.pause().stop().restart().resume().newIntent(intent);
		activity.startActivityForResult(intent, 5);
		// Delivers result code 6 for request 5, expected to reach the SDK as onActivityResult(5,
		// 6, intent).
		shadowOf(activity).receiveResult(intent, 6, intent);
		controller.pause().stop().destroy();

		// onStart, onResume, onPause and onStop each occur twice, and in-order verification
		// matches them one after another.
		InOrder order = inOrder(TwOfflineSDK.class);
		order.verify(sdk, () -> TwOfflineSDK.onCreate(activity));
		order.verify(sdk, () -> TwOfflineSDK.init(eq(activity), eq("7"), any()));
		order.verify(sdk, () -> TwOfflineSDK.onStart(activity));
		order.verify(sdk, () -> TwOfflineSDK.onResume(activity));
		order.verify(sdk, () -> TwOfflineSDK.onPause(activity));
		order.verify(sdk, () -> TwOfflineSDK.onStop(activity));
		order.verify(sdk, () -> TwOfflineSDK.onRestart(activity));
		order.verify(sdk, () -> TwOfflineSDK.onStart(activity));
		order.verify(sdk, () -> TwOfflineSDK.onResume(activity));
		order.verify(sdk, () -> TwOfflineSDK.onNewIntent(intent));
		order.verify(sdk, () -> TwOfflineSDK.onActivityResult(5, 6, intent));
		order.verify(sdk, () -> TwOfflineSDK.onPause(activity));
		order.verify(sdk, () -> TwOfflineSDK.onStop(activity));
		order.verify(sdk, () -> TwOfflineSDK.onDestroy(activity));
	}

	@Test
	public void debugSwitchTurnsPayToastsOnAndOff() {
		MainActivity activity = launch().get();
		MainActivity.CallNotifyMessage("ShowDebug_ON");
		// A message other than the two switch values leaves debug on.
		MainActivity.CallNotifyMessage("other");
		activity.CallPay(activity, "p1", "prov9");
		// The stub's pay answers 1000; the toast shows the provider id and the stub's message.
		assertEquals("twPay PAY_MSG_FAILURE ...code :prov9 msg: no billing service is present", ShadowToast.getTextOfLatestToast());
		MainActivity.CallNotifyMessage("ShowDebug_OFF");
		// The match is case-sensitive, so debug stays off and the count stays at 1.
		MainActivity.CallNotifyMessage("ShowDebug_on");
		activity.CallPaySingle(activity, "prov9", "Level", "OnBuy");
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void startLoadingBeforeInitSucceededShowsExitDialog() {
		sdk();
		// Neither 4001 nor 4 counts as a successful init; launching once per code shows one dialog
		// each.
		for (int code : new int[] {4001, 4}) {
			sdk.when(() -> TwOfflineSDK.init(any(), any(), any())).thenAnswer(reply(2, code));
			launch();
			MainActivity.CallStartLoading("Splash", "OnInit", "OnLogin");
			assertExitOnlyDialog();
		}
		unity.verifyNoInteractions();
	}

	@Test
	public void loginSendsOldVersionAndMonthCardFlags() {
		MainActivity activity = launch().get();
		// 46001 makes the stub report CU, for which the test expects the month card flag true.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperator("46001");
		MainActivity.CallStartLoading("Splash", "OnInit", "OnLogin");
		activity.CallSDKLogin(activity);
		unity.verify(() -> UnityPlayer.UnitySendMessage("Splash", "OnLogin", "false"));
		unity.verify(() -> UnityPlayer.UnitySendMessage("Splash", "OnMonthCardOnOff", "true"));
	}

	@Test
	public void trialLoginSeesInstalledOldVersionAndOtherCarrier() {
		MainActivity activity = launch().get();
		// With this package installed the test expects OnLogin to send "true".
		PackageInfo old = new PackageInfo();
		old.packageName = "com.cydevan.BadPiggies.cm";
		old.applicationInfo = new ApplicationInfo();
		old.applicationInfo.packageName = old.packageName;
		shadowOf(activity.getPackageManager()).installPackage(old);
		// 3006 is expected to log in like the stub's 3000.
		sdk().when(() -> TwOfflineSDK.login(any(), any())).thenAnswer(reply(1, 3006));
		sdk.when(TwOfflineSDK::getCarrierPayType).thenReturn("CM");
		MainActivity.CallStartLoading("Splash", "OnInit", "OnLogin");
		activity.CallSDKLogin(activity);
		unity.verify(() -> UnityPlayer.UnitySendMessage("Splash", "OnLogin", "true"));
		unity.verify(() -> UnityPlayer.UnitySendMessage("Splash", "OnMonthCardOnOff", "false"));
	}

	@Test
	public void failedLoginShowsExitDialogAndSendsNothing() {
		MainActivity activity = launch().get();
		// Each of these login answers is expected to show the exit dialog.
		for (int code : new int[] {3001, 3002, 3}) {
			sdk().when(() -> TwOfflineSDK.login(any(), any())).thenAnswer(reply(1, code));
			activity.CallSDKLogin(activity);
			assertExitOnlyDialog();
		}
		unity.verifyNoInteractions();
	}

	/** Pays once for each answer, with the debug switch off, and checks what is sent and charged. */
	private void assertEachPayAnswerSendsItsTag(Runnable pay, String object, String function, String id) {
		// Paired by index: 9999 sends S_, 1000 F_, 2000 C_ and any other code, here 9, D_.
		int[] codes = {9999, 1000, 2000, 9};
		String[] tags = {"S_", "F_", "C_", "D_"};
		for (int i = 0; i < codes.length; i++) {
			sdk().when(() -> TwOfflineSDK.pay(any(), any(), any(), any())).thenAnswer(reply(3, codes[i]));
			pay.run();
			// Example: the first round of CallPay sends "S_p1".
			String sent = tags[i] + id;
			unity.verify(() -> UnityPlayer.UnitySendMessage(object, function, sent));
		}
		ArgumentCaptor<String> orders = ArgumentCaptor.forClass(String.class);
		// Four rounds, four pay calls, each charging the provider id.
		sdk.verify(() -> TwOfflineSDK.pay(eq("prov9"), orders.capture(), any(), any()), times(4));
		Set<String> fresh = new HashSet<>();
		for (String order : orders.getAllValues()) {
			// Every order number is 17 characters long and no two are alike.
			assertEquals(17, order.length());
			fresh.add(order);
		}
		assertEquals(4, fresh.size());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void payChargesProviderAndSendsTagWithProduct() {
		MainActivity activity = launch().get();
		assertEachPayAnswerSendsItsTag(() -> activity.CallPay(activity, "p1", "prov9"), "Shop", "OnPay", "p1");
	}

	@Test
	public void singlePayChargesProviderAndSendsTagWithProvider() {
		MainActivity activity = launch().get();
		assertEachPayAnswerSendsItsTag(() -> activity.CallPaySingle(activity, "prov9", "Level", "OnBuy"), "Level", "OnBuy", "prov9");
	}

	@Test
	public void confirmedExitSendsQuitAndEndsProcess() {
		MainActivity activity = launch().get();
		// checkExit throws instead of letting System.exit end the test JVM, and its message
		// carries the status; checkPermission is left empty so the finally block can remove this
		// manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission permission) {
			}
		});
		try {
			assertEquals("exit 0", assertThrows(SecurityException.class, () -> activity.CallAppExit(activity)).getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// The stub's exit answer 5000 counts as confirmed, so OnQuit is sent before the exit.
		unity.verify(() -> UnityPlayer.UnitySendMessage("Shop", "OnQuit", ""));
	}

	@Test
	public void otherExitAnswerKeepsGameRunning() {
		MainActivity activity = launch().get();
		// Any exit answer other than confirmation must neither message the game nor finish the
		// activity.
		sdk().when(() -> TwOfflineSDK.destory(any(), any())).thenAnswer(reply(1, 5001));
		activity.CallAppExit(activity);
		unity.verifyNoInteractions();
		assertFalse(activity.isFinishing());
	}
}
