/*
 * Abstract contract for a crash reporter: init with an Activity comes first, then the game reports
 * caught exceptions, tags the user and scene, and writes log lines.
 */
package com.lanberix.funcell.sdk.crash.api;

import android.app.Activity;

/**
 * What the game calls on a crash reporter. ThirdCrash is the Bugly one.
 */
public abstract class IThirdCrash {

	/**
	 * @param context, first step, must be Activity
	 */
	public abstract void init(Activity context);

	public abstract void reportCatchedException(String name, String crash);

	public abstract void setCrashUserId(String userid);

	public abstract void setCrashSceneTag(int tagid);

	public abstract void log(String tag, String type, String msg);
}
