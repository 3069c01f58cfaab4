/*
 * Wraps the Bugly crash reporter behind a lazily created singleton whose state is all static. init
 * stores the Activity, then reads funcellconfig.xml from the app assets to get the channel, the
 * app id and a packed flag. Only if that flag and the runtime switch are both on does it schedule
 * CrashReport initialization on the UI thread. That initialization uses a strategy built from the
 * package name, version name and device id. The report, user id and scene tag calls also hop to
 * the UI thread through the stored Activity, so init must run first; log forwards straight to
 * BuglyLog.
 */
package com.lanberix.funcell.sdk.crash.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ThirdCrash extends IThirdCrash{
	
	private static String TAG = "ThirdCrash";
	
	/**
	 * Set only by init and read by nearly every other method, so calls made before init
	 * dereference null.
	 */
	private static Activity mContext = null;
	private static String mAppId;
	private static String mPlatformType;
	/**
	 * Starts false and is set only from a crash element, so reporting stays off when the config
	 * lacks one.
	 */
	private static boolean isPackBugly = false;
	/**
	 * Only init consults this switch through getBuglyEnable, so it must be set before init to have
	 * any effect.
	 */
	private static boolean isBuglyEnable = true;
	
	public static ThirdCrash thirdCrash = null;
	/**
	 * Synchronized so two threads cannot each create an instance; the object carries no state of
	 * its own.
	 */
	public static synchronized ThirdCrash Instance(){
		if(thirdCrash == null){
			thirdCrash = new ThirdCrash();
		}
		return thirdCrash;
	}
	
	/**
	 * Only direct element children of the root are examined, and an absent attribute reads as an
	 * empty string. Only the exact text "enable" turns the flag on, so "Enable" or a missing
	 * status leaves it false. Any parse or asset error is printed, and the fields keep their
	 * earlier values.
	 */
	public static void readConfig(){
		try (InputStream in = mContext.getAssets().open("funcellconfig.xml")) {
			DocumentBuilderFactory factory;
			DocumentBuilder builder;
			Document document;
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			document = builder.parse(in);
			Element root = document.getDocumentElement();// 获得根节点
			NodeList list = root.getChildNodes();// 获得子节点
			for (int i = 0; i < list.getLength(); i++) {// 遍历
				if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) list.item(i);
					if (element.getNodeName().equals("platform")) {
						mPlatformType = element.getAttribute("platformType");
					} else if(element.getNodeName().equals("crash")){
						mAppId = element.getAttribute("appId");
						isPackBugly = element.getAttribute("status").equals("enable") ? true : false;
					}
				}
			}
		} catch (Exception e) {
			System.err.println(e);
		}
	}
	
	private static boolean getBuglyEnable(){
		return isPackBugly && isBuglyEnable;
	}
	
	public static void setBuglyEnable(boolean bEnable){
		isBuglyEnable = bEnable;
	}
	
	/**
	 * Falls back to a fixed placeholder string if the package lookup fails, so the strategy always
	 * gets a version.
	 */
	private static String getVersion() {
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "未知";
		}
	}
	
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	private static CrashReport.UserStrategy getUserStrategy(Activity context){
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		strategy.setAppChannel(mPlatformType);
		strategy.setAppPackageName(mContext.getPackageName());
		strategy.setAppVersion(getVersion());
		// The value is in milliseconds, so 10000 is the 10 second delay.
		strategy.setAppReportDelay(10000);//设置延时为10s
		strategy.setDeviceID(getImei(context));
		strategy.setEnableANRCrashMonitor(true);
		strategy.setEnableNativeCrashMonitor(true);
		return strategy;
	}
	
	/**
	 * @param context, first step, must be Activity
	 */
	public void init(Activity context){
		mContext = context;
		readConfig();
		// Stops here when the config did not enable reporting or setBuglyEnable(false) ran
		// earlier.
		if(!getBuglyEnable()){
			return;
		}
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CrashReport.initCrashReport(mContext,mAppId,false,getUserStrategy(mContext));
			}
		});
		Log.i(TAG, "init ThirdCrash mAppId:" + mAppId);
	}
	
	/**
	 * The name only goes to the log; the crash text becomes the message of a new Throwable, so the
	 * reported stack is that of this runnable.
	 */
	public void reportCatchedException(String name,String crash){
		Log.e(TAG, "reportCatchedException:" + name);
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CrashReport.postCatchedException(new Throwable(crash));
			}
		});
	}
	
	public void setCrashUserId(String userid){
		Log.e(TAG, "setCrashUserId:" + userid);
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CrashReport.setUserId(userid);
			}
		});
	}
	
	public void setCrashSceneTag(int tagid){
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CrashReport.setUserSceneTag(mContext, tagid);
			}
		});
	}
	
	/**
	 * The type letter is matched ignoring case; any other value, including an empty one, is logged
	 * at error level.
	 */
	public void log(String tag,String type,String msg){
		if (type.equalsIgnoreCase("v")) {
			BuglyLog.v(tag, msg);
		} else if (type.equalsIgnoreCase("d")) {
			BuglyLog.d(tag, msg);
		} else if (type.equalsIgnoreCase("i")) {
			BuglyLog.i(tag, msg);
		} else if (type.equalsIgnoreCase("w")) {
			BuglyLog.w(tag, msg);
		} else {
			BuglyLog.e(tag, msg);
		}
	}
}
