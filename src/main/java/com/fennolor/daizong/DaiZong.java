/*
 * Declares static native entry points whose bodies come from a native library; calling one before
 * that library is linked throws UnsatisfiedLinkError. Within this package's logging code,
 * LogUpload calls dzZLSetSdkParams to register app parameters and dzLogZLSDKStepLogReport to send
 * each queued entry.
 */
package com.fennolor.daizong;

import android.app.Activity;

public class DaiZong {
	public static native void dzInit(String APP_ID, String API_KEY);
	public static native void initZLSDK();
	/**
	 * LogUpload treats true as acceptance and stops re-registering; false keeps log entries
	 * queued.
	 */
	public static native boolean dzZLSetSdkParams(String app_id,
			String pkg_name, String version_name, String svn_version);

	public static native void reSetAdjustId(String adid, String adjust_info);

	public static native void reSetDeviceId(String deviceId, String deviceId_md5);

	public static native void reSetGoogleAdId(String gaid);

	/**
	 * 赋值
	 * 
	 * @param roleLevel
	 *            角色等级(int)
	 */
	public static native void dzSetRoleLevel(int roleLevel);

	/**
	 * 赋值
	 * 
	 * @param userId
	 *            用户id(String)
	 */
	public static native void dzSetUserId(String userId);

	/**
	 * 重新设置 OAID
	 */
	public static native void reSetOAID(String oaid);
	/**
	 * 重新设置 GPU TYPE
	 */
    public static native void reSetGpuType(String gpuType);
	/**
	 * 赋值
	 * 
	 * @param roleId
	 *            角色id(String)
	 */
	public static native void dzSetRoleId(String roleId);

	/**
	 * 设置activity环境
	 */
	public static native void setActivity(Activity context);

	public static native boolean dzLogStepLogReport(String step_code,
			String infoId, String drawId);

	public static native boolean dzLogDeviceActive(String gameId,
			String actToken, String draw);

	/**
	 * LogUpload passes the log tag as step_code, empty strings as step_table and step_number, and
	 * the message as info.
	 */
	public static native boolean dzLogZLSDKStepLogReport(String step_code,String step_table,
														   String step_number,String info);

	public static native boolean dzLogEvent(String AT, String event_table);
}
