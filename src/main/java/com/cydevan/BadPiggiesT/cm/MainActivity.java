/*
 * Connects a Unity game to an offline payment SDK. The activity initializes the SDK when it is
 * created and forwards every lifecycle event to it. Unity calls the static and instance methods to
 * register its callback object and method names and to start login, payment and exit. The init
 * result is kept in a static flag and reported only when Unity calls CallStartLoading, and pay and
 * quit replies use the names stored by CallSetTwParam, so those setup calls must come first. SDK
 * results arrive as strings, are converted to beans, and are mapped by numeric code to Unity
 * messages or to blocking exit dialogs.
 */
package com.cydevan.BadPiggiesT.cm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.talkweb.twOfflineSdk.TwOfflineSDK;
import com.talkweb.twOfflineSdk.bean.ExitResultBean;
import com.talkweb.twOfflineSdk.bean.InitResultBean;
import com.talkweb.twOfflineSdk.bean.LoginResultBean;
import com.talkweb.twOfflineSdk.bean.PayResultBean;
import com.talkweb.twOfflineSdk.callback.TwOfflineCallback;
import com.talkweb.twOfflineSdk.carrier.CarrierManager;
import com.talkweb.twOfflineSdk.tools.Tools;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MainActivity extends UnityPlayerActivity{
	
	/**
	 * Toggled at runtime by CallNotifyMessage and read only by the pay callbacks; the result text
	 * is always printed to stdout whether or not the Toast is shown.
	 */
	private static boolean bShowDebugInfo = false;    //是否显示PAY过程中的Toast,上线打包的时候设置为false
	private Context m_context;
	private boolean bHaveOldVersion = false;
	
    //########################公用变量#######################//
	private static String packStart = "com.cydevan.BadPiggies";
	
	/**
	 * Both names are written by OldVersionInstalled on each call; oldpackname holds the derived
	 * name only when a trailing 'T' was removed.
	 */
	private String selfpackname;
	private String oldpackname;	
	/**
	 * Shared by every pay callback and overwritten with each result, so they only describe the
	 * most recent payment response.
	 */
	private String sRet,sMsgString;
	
	/**
	 * These names are supplied by Unity through CallSetTwParam and CallStartLoading and stay null
	 * until then, so any message sent earlier has no target names.
	 */
	private static String stwPayFunction,stwQuitFunction,stwPayObject;
	private static String stwRetTagSuccess,stwRetTagCancel,stwRetTagFalse,stwRetTagDefault;
	private static String stwSplashGOName,stwOnInitSuccessFunc,stwOnLoginSuccessFunc;
	/**
	 * CallNotifyMessage must receive exactly this string or the OFF string; any other message
	 * leaves bShowDebugInfo unchanged.
	 */
	private static String stwShowDebugInfo_On = "ShowDebug_ON";
	private static String stwShowDebugInfo_Off = "ShowDebug_OFF";
	
	/**
	 * Assigned in onCreate; the static entry points dereference it, so they must not be called
	 * before the activity has been created.
	 */
	public  static MainActivity m_sActivity = null;
	
	/**
	 * Written only by the init callback, so it stays false until that callback arrives; a
	 * CallStartLoading that comes earlier reports failure.
	 */
	private static boolean m_bInitedSuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// The SDK gets its onCreate hook before init, so it sees the activity before the first
		// request.
		TwOfflineSDK.onCreate(this);
		m_context = this;
		m_sActivity = this;
		
		TwOfflineSDK.init(m_sActivity, "7", new TwOfflineCallback() {
			public void onResponse(int eventCode, String result) {
				System.out.println("onResponse result is " + result);
				InitResultBean initResultBean = (InitResultBean) Tools.ToObject(result, InitResultBean.class);
				// Only code 4000 sets the flag; 4001 and every unknown code clear it.
				switch (initResultBean.code) {
				case 4000: // 初始化成功
					m_bInitedSuccess = true;
					break;
				case 4001: // 初始化失败
				default:
					m_bInitedSuccess = false;
					break;
				}
			}
		});
	}
	
	/**
	 * Copies the name of every installed package into a list and checks for an exact,
	 * case-sensitive match; a null package list yields false.
	 */
	private boolean isAvilible(Context context, String packageName) {
		//获取packagemanager   
		final PackageManager packageManager = context.getPackageManager();
		//获取所有已安装程序的包信息   
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		//用于存储所有已安装程序的包名   
		List<String> packageNames = new ArrayList<String>();   
		//从pinfo中将包名字逐一取出，压入pName list中   
		if(packageInfos != null){
			for(int i = 0; i < packageInfos.size(); i++){   
				String packName = packageInfos.get(i).packageName;   
				packageNames.add(packName);   
			}   
		}
		//判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE   
		return packageNames.contains(packageName);   
    }	
	/**
	 * Derives a sibling package name by removing a 'T' or 't' that sits just before the last dot,
	 * then asks isAvilible about it. For example, a name ending "pT.Game" has its last dot right
	 * after the 'T', so the result ends "p.Game". It returns false when the own name lacks the
	 * packStart prefix or has no such letter.
	 */
	private boolean OldVersionInstalled ()
	{
		selfpackname = this.getPackageName();				
		System.out.println(">>>>selfpacknameis " + selfpackname);
		if(selfpackname.startsWith(packStart) == false)
		{
			return false;
		}
		else
		{		
			oldpackname  =  selfpackname;
			//删除包名中的T,得到旧版本的包名
			int iLastDotIndex = selfpackname.lastIndexOf(".");
			// Because the name starts with packStart, which itself contains dots, the last dot is
			// found past index 0, so iLastDotIndex - 1 is a valid index.
			if(selfpackname.charAt(iLastDotIndex - 1) == 'T' || selfpackname.charAt(iLastDotIndex - 1) == 't')
			{
				// The text before the letter is joined with the text from the dot onward, so only
				// that single character is dropped.
				oldpackname =  oldpackname.substring(0,iLastDotIndex - 1)
					         + oldpackname.substring(iLastDotIndex, oldpackname.length());
				System.out.println(">>>>oldpackname is" + oldpackname);
				return isAvilible(this,oldpackname);
			}			
		}
		return false;
	}
	
	//响应Unity发送的调试开关消息，打开或关闭支付过程中的Toast
	public static void CallNotifyMessage(String sMsg)
	{
		// sMsg must be non-null, since equals is called on it.
		if(sMsg.equals(stwShowDebugInfo_On))
		{
			bShowDebugInfo = true;
			System.out.println("OnNotifyMsg >>>bShowDebugInfo :ON");
		}
		else if(sMsg.equals(stwShowDebugInfo_Off))
		{
			bShowDebugInfo = false;
			System.out.println("OnNotifyMsg >>>bShowDebugInfo :OFF");
		}
	}
	
	//从Unity那边得到初始化/登录的回调对象和方法，并根据初始化结果通知Unity
	public static void CallStartLoading(String sObject,String sInitfunc,String sLoginfunc)
	{
		// The names are stored before any reply is sent, because OnInitSuccess and the later
		// OnLoginSuccess read them.
		stwSplashGOName = sObject;
		stwOnInitSuccessFunc = sInitfunc;
		stwOnLoginSuccessFunc = sLoginfunc;
		
		if(m_bInitedSuccess)
		{
			m_sActivity.OnInitSuccess();
		}
		else
		{
			m_sActivity.OnInitFailed();
		}
	}
	
	protected void OnInitSuccess()
	{
		// The init notice carries an empty string as its payload; Unity only learns success from
		// which method is invoked.
		UnityPlayer.UnitySendMessage(stwSplashGOName, stwOnInitSuccessFunc, "");
	}
	
	//登陆
	protected void OnLoginSuccess()
	{
		boolean bret = OldVersionInstalled();
		// Unity gets the install check as the literal text "true" or "false".
		String ret = bret ? "true" : "false";
		
		// This second flag is "true" only when the SDK's carrier pay type string equals the CU
		// carrier type. It is sent to the fixed method "OnMonthCardOnOff" on the same object.
		String ret2 = TwOfflineSDK.getCarrierPayType().equals(CarrierManager.CarrierType.CU.toString()) ? "true" : "false";
		
		UnityPlayer.UnitySendMessage(stwSplashGOName, stwOnLoginSuccessFunc, ret);
		
		UnityPlayer.UnitySendMessage(stwSplashGOName,"OnMonthCardOnOff",ret2);		
	}
	
	/**
	 * Login runs on the UI thread of the activity that is passed in. Codes 3000 and 3006 both
	 * count as success; 3001, 3002 and every other code go to OnLoginFailed.
	 */
	public void CallSDKLogin(final Activity currentActivity) {
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				//SDK登陆
				TwOfflineSDK.login(currentActivity,new TwOfflineCallback() {
					public void onResponse(int eventCode, String result) {
						System.out.println("onResponse result is " + result);
						LoginResultBean loginResultBean = (LoginResultBean) Tools.ToObject(result,LoginResultBean.class);
						switch (loginResultBean.code) {
						case 3000: // 登陆成功
							MainActivity.this.OnLoginSuccess();
							break;
						case 3001: // 登陆失败
							MainActivity.this.OnLoginFailed();
							break;
						case 3002: // 用户点击取消
							MainActivity.this.OnLoginFailed();
							break;
						case 3006: // 试玩
							MainActivity.this.OnLoginSuccess();
							break;
						default: // 默认
							MainActivity.this.OnLoginFailed();
							break;
						}
					}
				});
			}
		});
	}
	
	protected void OnLoginFailed()
	{
		// The dialog offers only an exit button, so after a failed login the player can only end
		// the process.
		new AlertDialog.Builder(m_context).setTitle("提示")   
		.setMessage("模块挂接失败，请重新启动游戏或或者重新下载安装包")   
		.setPositiveButton("退出程序", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
				m_sActivity.finish();
			}
		})
		.show(); 
	}
	
	protected void OnInitFailed()
	{
		// The same exit-only dialog is shown when the SDK did not report 4000 before Unity asked
		// to start loading.
		new AlertDialog.Builder(m_context).setTitle("提示")   
		.setMessage("模块初始化失败，请重新启动游戏或者重新下载安装包")   
		.setPositiveButton("退出程序", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
				m_sActivity.finish();
			}
		})
		.show(); 
	}
	
	//从Unity那边得到信息并记录下来，供调用支付的时候返回给Unity
	public static void CallSetTwParam(String sObject,String sPayFunc,String sQuitFunc,String sTagSuccess,String sTagFalse,String sTagCancel,String sTagDefault)
	{
		//获取了去调用支付/退出的方法
		stwPayObject = sObject;
		// These seven values must be set before any payment or quit reply, because the reply
		// helpers and the pay callbacks build their messages from them.
		stwPayFunction = sPayFunc;
		stwQuitFunction = sQuitFunc;
		//获取了支付完成回调参数
		stwRetTagSuccess = sTagSuccess;
		stwRetTagFalse = sTagFalse;
		stwRetTagCancel = sTagCancel;
		stwRetTagDefault = sTagDefault;
	}
	
	public static void SendMessageToUnity(String sParam)
	{
		// Every reply from CallPay goes to the single object and method registered in
		// CallSetTwParam.
		UnityPlayer.UnitySendMessage(stwPayObject,stwPayFunction,sParam);
	}
	
	public static void SendQuitMessageToUnity()
	{
		UnityPlayer.UnitySendMessage(stwPayObject,stwQuitFunction,"");
	}
	
	/**
	 * 退出
	 */
	public void CallAppExit(final Activity currentActivity) {
		// The SDK's destroy request gets its answer through the callback. Only code 5000 notifies
		// Unity of the quit and ends the process; any other code leaves the game running.
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				TwOfflineSDK.destory(MainActivity.this, new TwOfflineCallback() {
					public void onResponse(int eventCode, String result) {
						System.out.println("onResponse result is " + result);
						ExitResultBean exitResultBean = (ExitResultBean) Tools.ToObject(result, ExitResultBean.class);
						switch (exitResultBean.code) {
						case 5000: // 确认退出
							MainActivity.SendQuitMessageToUnity();
							System.exit(0);
							MainActivity.this.finish();
							break;
						default:
							break;
						}
					}
				});
			}
		});
	}
	
	/**
	 * 支付
	 */
	public void CallPay(final Activity currentActivity,final String sProductID,final String sProviderID) {
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The order number is the first 17 characters of a random UUID string, the shape
				// "xxxxxxxx-xxxx-xxx", so it is new for each payment attempt.
				String orderNumber = UUID.randomUUID().toString().substring(0, 17);
				TwOfflineSDK.pay(sProviderID, orderNumber, MainActivity.this,new TwOfflineCallback() {
					public void onResponse(int eventCode, String result) {
						System.out.println("onResponse result is " + result);
						PayResultBean payResultBean = (PayResultBean) Tools.ToObject(result, PayResultBean.class);
						// Unity receives the matching registered tag followed by the product ID;
						// for example, the tag "S_" with product "p1" sends "S_p1". The product ID
						// is never passed to the SDK, which is charged with sProviderID.
						switch (payResultBean.code) {
						case 9999: // 支付成功
							sRet = stwRetTagSuccess + sProductID;
							MainActivity.SendMessageToUnity(sRet);				
							sMsgString = "twPay PAY_MSG_SUCCESS ...";
							System.out.println(sMsgString);
							if(bShowDebugInfo) Toast.makeText(MainActivity.this, sMsgString, Toast.LENGTH_LONG).show();
							break;
						case 1000: // 支付失败
							sRet = stwRetTagFalse + sProductID;
							MainActivity.SendMessageToUnity(sRet);
							sMsgString = "twPay PAY_MSG_FAILURE ...code :" + sProviderID
									+ " msg: " + payResultBean.msg;
							System.out.println(sMsgString);
							if(bShowDebugInfo) Toast.makeText(MainActivity.this, sMsgString, Toast.LENGTH_LONG).show();
							break;
						case 2000: // 取消支付
							sRet = stwRetTagCancel + sProductID;
							MainActivity.SendMessageToUnity(sRet);
							sMsgString = "twPay PAY_MSG_CANCEL ...code :" + sProviderID;
							System.out.println(sMsgString);
							if(bShowDebugInfo) Toast.makeText(MainActivity.this, sMsgString, Toast.LENGTH_LONG).show();
							break;
						default:
							sRet = stwRetTagDefault + sProductID;
							MainActivity.SendMessageToUnity(sRet);							
							sMsgString = "twPay default code :" + sProviderID
									+ " msg: " + payResultBean.msg;
							System.out.println(sMsgString);
							if(bShowDebugInfo) Toast.makeText(MainActivity.this, sMsgString, Toast.LENGTH_LONG).show();
							break;
						}
					}
				});
			}
		});
	}
	
	/**
	 * Unlike CallPay, the reply goes to the object and function the caller passes in, and the tag
	 * is followed by the provider ID. It still relies on the tags from CallSetTwParam.
	 */
	public void CallPaySingle (final Activity currentActivity, final String sProviderID,final String ObjectName,final String funcName) {
		System.out.println("CallPaySingle Start: sProviderID = " + sProviderID + "  ObjectName= " + ObjectName + "   funcName=" + funcName);
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				String orderNumber = UUID.randomUUID().toString()
						.substring(0, 17);
				TwOfflineSDK.pay(sProviderID, orderNumber, MainActivity.this,
						new TwOfflineCallback() {
							public void onResponse(int eventCode, String result) {
								System.out.println("onResponse result is " + result);
								PayResultBean payResultBean = (PayResultBean) Tools.ToObject(result, PayResultBean.class);
								switch (payResultBean.code) {
								case 9999: // 支付成功
									sRet = stwRetTagSuccess + sProviderID;
									UnityPlayer.UnitySendMessage(ObjectName,funcName,sRet);
									sMsgString = "twPay PAY_MSG_SUCCESS ...";
									System.out.println(sMsgString);
									if(bShowDebugInfo) Toast.makeText(MainActivity.this, sMsgString, Toast.LENGTH_LONG).show();
									break;
								case 1000: // 支付失败
									sRet = stwRetTagFalse + sProviderID;
									UnityPlayer.UnitySendMessage(ObjectName,funcName,sRet);									
									sMsgString = "twPay PAY_MSG_FAILURE ...code :" + sProviderID
											+ " msg: " + payResultBean.msg;
									System.out.println(sMsgString);
									if(bShowDebugInfo) Toast.makeText(MainActivity.this, sMsgString, Toast.LENGTH_LONG).show();
									break;
								case 2000: // 取消支付
									sRet = stwRetTagCancel + sProviderID;
									UnityPlayer.UnitySendMessage(ObjectName,funcName,sRet);									
									sMsgString = "twPay PAY_MSG_CANCEL ...code :" + sProviderID;
									System.out.println(sMsgString);
									if(bShowDebugInfo) Toast.makeText(MainActivity.this, sMsgString,Toast.LENGTH_LONG).show();
									break;
								default:
									sRet = stwRetTagDefault + sProviderID;
									UnityPlayer.UnitySendMessage(ObjectName,funcName,sRet);									
									sMsgString = "twPay default code :" + sProviderID
											+ " msg: " + payResultBean.msg;
									System.out.println(sMsgString);
									if(bShowDebugInfo) Toast.makeText(MainActivity.this, sMsgString, Toast.LENGTH_LONG).show();
									break;
								}
							}
						});
			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// On resume and pause the superclass runs first and the SDK is told afterwards.
		TwOfflineSDK.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		TwOfflineSDK.onPause(this);
	}
	
	@Override
	protected void onStop(){
		// On stop, restart, start and destroy the SDK is notified before the superclass call.
		TwOfflineSDK.onStop(this);
			 
		super.onStop();
	}
	 
	@Override
	protected void onRestart(){
		TwOfflineSDK.onRestart(this);
		
		super.onRestart();
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		// Intents and activity results reach the SDK before the superclass handles them, so any
		// result the SDK started gets back to it.
		TwOfflineSDK.onNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		TwOfflineSDK.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy(){
		TwOfflineSDK.onDestroy(this);
		
		super.onDestroy();
	}
	
	@Override
	protected void onStart()
	  {
	    TwOfflineSDK.onStart(this);
	    super.onStart();
	  }
}
