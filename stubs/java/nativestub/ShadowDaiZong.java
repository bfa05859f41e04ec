/*
 * Under Robolectric, each @Implementation here runs in place of DaiZong's static method with the
 * same signature, so a test's report calls reach only NativeLog, whatever their arguments.
 */
package nativestub;

import android.app.Activity;

import com.fennolor.daizong.DaiZong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the reporting library's native code behind DaiZong (a Robolectric shadow). Each
 * call is logged; the boolean calls accept.
 */
@Implements(DaiZong.class)
public class ShadowDaiZong {
    @Implementation
    protected static void dzInit(String appId, String apiKey) {
        NativeLog.call("dzInit", appId, apiKey);
    }

    @Implementation
    protected static void initZLSDK() {
        NativeLog.call("initZLSDK");
    }

    @Implementation
    protected static boolean dzZLSetSdkParams(String appId, String pkgName, String versionName, String svnVersion) {
        NativeLog.call("dzZLSetSdkParams", appId, pkgName, versionName, svnVersion);
        return true;
    }

    @Implementation
    protected static void reSetAdjustId(String adid, String adjustInfo) {
        NativeLog.call("reSetAdjustId", adid, adjustInfo);
    }

    @Implementation
    protected static void reSetDeviceId(String deviceId, String deviceIdMd5) {
        NativeLog.call("reSetDeviceId", deviceId, deviceIdMd5);
    }

    @Implementation
    protected static void reSetGoogleAdId(String gaid) {
        NativeLog.call("reSetGoogleAdId", gaid);
    }

    @Implementation
    protected static void dzSetRoleLevel(int roleLevel) {
        NativeLog.call("dzSetRoleLevel", roleLevel);
    }

    @Implementation
    protected static void dzSetUserId(String userId) {
        NativeLog.call("dzSetUserId", userId);
    }

    @Implementation
    protected static void reSetOAID(String oaid) {
        NativeLog.call("reSetOAID", oaid);
    }

    @Implementation
    protected static void reSetGpuType(String gpuType) {
        NativeLog.call("reSetGpuType", gpuType);
    }

    @Implementation
    protected static void dzSetRoleId(String roleId) {
        NativeLog.call("dzSetRoleId", roleId);
    }

    @Implementation
    protected static void setActivity(Activity context) {
        NativeLog.call("setActivity", context);
    }

    @Implementation
    protected static boolean dzLogStepLogReport(String stepCode, String infoId, String drawId) {
        NativeLog.call("dzLogStepLogReport", stepCode, infoId, drawId);
        return true;
    }

    @Implementation
    protected static boolean dzLogDeviceActive(String gameId, String actToken, String draw) {
        NativeLog.call("dzLogDeviceActive", gameId, actToken, draw);
        return true;
    }

    @Implementation
    protected static boolean dzLogZLSDKStepLogReport(String stepCode, String stepTable, String stepNumber, String info) {
        NativeLog.call("dzLogZLSDKStepLogReport", stepCode, stepTable, stepNumber, info);
        return true;
    }

    @Implementation
    protected static boolean dzLogEvent(String at, String eventTable) {
        NativeLog.call("dzLogEvent", at, eventTable);
        return true;
    }
}
