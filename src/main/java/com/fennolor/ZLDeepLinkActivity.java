/*
 * Forwards an incoming launch intent to another activity and passes the intent's URI to native
 * code. onCreate stores the intent in a static field and calls handleIntent. handleIntent reads a
 * class name from this activity's TARGET_ACTIVITY manifest meta-data, starts that class with the
 * incoming extras, and then finishes. The URI reaches native onDeepLink only through DoDeepLink,
 * which clears the stored intent so each launch's URI is delivered at most once. On the first
 * forward only the inited flag is set; on later forwards DoDeepLink runs straight away.
 */
package com.fennolor;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class ZLDeepLinkActivity extends Activity {

    private static final String TAG = "ZLDeepLinkActivity";
    /**
     * Static, so it outlives each finished instance and stays true for the rest of the process
     * after the first successful forward.
     */
    private static boolean inited = false;
    /**
     * Written on every onCreate and cleared by DoDeepLink.
     */
    private static Intent appIntent = null;

    public static void DoDeepLink()
    {
        Log.i(TAG, "DoDeepLink get called.");
        if(appIntent != null)
        {
            Uri data = appIntent.getData();
            // Cleared before dispatch, so a second call for the same launch only logs the null
            // warning and does not resend the URI.
            appIntent = null;
            if (data != null) {
                onDeepLink(data.toString());
                return;
            }
            else {
                Log.w(TAG, "DoDeepLink uri is null.");
            }
        }
        else
        {
            Log.w(TAG, "DoDeepLink appIntent is null.");
        }
    }

    private void handleIntent(){
        Uri data = appIntent.getData();
        String url = data != null ? data.toString() : "";
        Log.i(TAG, "handleIntent get called. url = " + url);

        try{
            Log.i(TAG, inited ? "GameActivity already inited." : "GameActivity not inited.");
            PackageManager packageManager = getPackageManager();
            ComponentName componentName = getComponentName();
            // GET_META_DATA is needed; without it metaData is null and nothing is started.
            ActivityInfo info = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);

            if(info.metaData != null) {
                String targetAct = info.metaData.getString("TARGET_ACTIVITY");
                // A missing TARGET_ACTIVITY key gives null here, so Class.forName throws; that
                // error is only logged, and inited stays unchanged.
                Class<?> c=Class.forName(targetAct);

                Intent _intent = new Intent(this, c);
                // This copies extras only, not the data URI, so the target activity gets the URI
                // through DoDeepLink rather than through its intent.
                _intent.putExtras(getIntent());
                startActivity(_intent);
                // First launch: inited is false, so the URI stays in appIntent for a later
                // DoDeepLink call. Later launches: inited is true, so the URI is sent at once.
                if(inited)
                {
                    DoDeepLink();
                    return;
                }
                inited = true;
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            Log.e(TAG, "Start MainActivity Error", e);
        }
        catch (Throwable e){
            Log.e(TAG, "Start MainActivity Error", e);
        }
    }

    private static boolean isRunningForeground(Context paramContext) {
        ActivityManager activityManager = (ActivityManager)paramContext.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        if (appProcessList != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
                // Both conditions must hold: foreground importance, and a process name equal to
                // the app's main process name.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(paramContext.getApplicationInfo().processName))
                    return true;
            }
        }
        return false;
    }

    /**
     * Implemented through JNI, so its native library must be loaded before DoDeepLink sends a URI.
     */
    public static native void onDeepLink(String url);

    /** 设置tasks中app到最前面 */
    private static void setTopApp(Context context) {
        Log.i(TAG, "setTopApp");

        // 已经在最前面
        if (isRunningForeground(context)) {
            Log.i(TAG, "isRunningForeground return true");
            return;
        }

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 获得当前运行的task(任务)
        List<ActivityManager.RunningTaskInfo> taskInfoList = mActivityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
            // 找到本应用的 task，并将它切换到前台
            if (taskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                mActivityManager.moveTaskToFront(taskInfo.id, 0);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both paths call finish, so this activity never stays open after forwarding.
        try{
            appIntent = getIntent();
            handleIntent();
            finish();
        }
        catch (Throwable e){
            e.printStackTrace();
            finish();
        }
    }
}
